package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;

/**
 * Class <code>PaySharedSession</code> implements communication with the remote device.
 */
public class PaySharedSession extends AbstractSession {
  
  /**
   * Together these fields key the cached connection and server configuration. clear() resets all
   * three, so the next call reconnects.
   */
  private PayConfiguration configuration = null;
  private String terminalId = null;
  
  private TerminalConnection client = null;
  
  /**
   * A new connection is opened and the configuration is reloaded from the server only when nothing
   * is cached, or when the configuration (compared with equals) or the terminal id differs.
   * Otherwise the cached config is kept.
   */
  private void applyConfiguration(PayConfiguration arg0, String arg1) throws PayException {
    // initialise on first use or when the arguments changed
    if (this.configuration == null || this.terminalId == null || this.client == null
        || !this.configuration.equals(arg0) || !this.terminalId.equals(arg1)) {
      // save arguments
      this.configuration = arg0;
      // a cached terminal is bound to the previous connection and configuration
      this.terminal = null;
      // A null terminal id leaves terminalId null, so the condition above stays true and every
      // later call reconnects and reloads the configuration.
      this.terminalId = arg1;
      
      // create client stub
      this.client = new TerminalConnection(this.configuration.getSharedTerminalIP(), this.configuration
          .getSharedTerminalPort());
      if (this.client == null) {
        throw new CommunicationException(34, "Unable to create a ClientremoteAccess object.");
      }
      
      // get start parameters from server
      this.config = this.client.loadConfig(arg1);
      // These local settings override the values loaded from the server. Simulation, log file and
      // merchant journal always come from the caller's configuration.
      this.config.setSimulation(this.configuration.isSimulation());
      this.config.setLogfile(this.configuration.getLogfile());
      this.config.setMerchantJournal(this.configuration.getMerchantJournal());
      this.config.setMerchantJournalEncrypted(this.configuration.isMerchantJournalEncrypted());
      Log.info(this.config.toString());
    }
  }
  
  @Override
  protected final void clear() {
    Log.debug("\t\tPaySharedSession.clear()");
    
    // Dropping the cached configuration, id and client forces applyConfiguration to reconnect and
    // reload on the next call.
    super.clear();
    this.configuration = null;
    this.terminalId = null;
    this.client = null;
  }
  
  private TerminalConnection getClient() {
    return this.client;
  }
  
  /**
   * Makes necessary settings and returns the used device instance.
   * 
   * @param arg0
   *          Wrapper-Object for configuration to use
   * @param arg1
   *          Id of remote terminal
   * @return instance of used driver-object
   */
  public PayTerminal login(PayConfiguration arg0, String arg1) throws PayException {
    // Configuration and id are traced before the null check, so null arguments appear as "null" in
    // the trace.
    CallTrace x = new CallTrace("PaySharedSession.login(" + arg1 + ", ePayServer="
        + (arg0 == null ? "null" : (arg0.getSharedTerminalIP() + ":" + arg0.getSharedTerminalPort())) + ")");
    
    try {
      DataConverter.assertBothNotNull(arg0, arg1);
      
      // apply configuration store and create client for remote communication
      applyConfiguration(arg0, arg1);
      
      // create terminal instance, if missing
      if (this.terminal == null) {
        // Only the login terminal is created with the remote client. initialStartup and
        // setLanguage create theirs without it.
        this.terminal = TerminalFactory.createTerminal(this.config, this, this.client);
      }
      
      try {
        this.terminal.login();
      }
      catch (PayException ex) {
        // Dropping the instance after a failed login makes the next login create a fresh terminal.
        this.terminal = null;
        throw ex;
      }
      
      return this.terminal;
    }
    catch (PayException th) {
      Log.error(th);
      throw th;
    }
    catch (Throwable th) {
      Log.error(th);
      throw new PayException(th);
    }
    finally {
      x.exit(this.terminal);
    }
  }
  
  /**
   * Traces the logout; the remote device stays logged in.
   */
  @Override
  public void logout() throws PayException {
    // Nothing is sent and nothing is cleared. The connection and terminal stay cached, so a later
    // login with the same arguments reuses them.
    CallTrace trace = new CallTrace("PaySharedSession.logout(" + this.terminalId + ")");
    trace.exit();
  }
  
  /**
   * Performs an initial startup refreshing the parameters of the terminal.
   * 
   * @param arg0
   *          Wrapper-Object for configuration to use
   * @param arg1
   *          Id of remote terminal
   * @return result of activity
   */
  public PayResult initialStartup(PayConfiguration arg0, String arg1) throws PayException {
    CallTrace x = new CallTrace("PaySharedSession.initialStartup(" + arg1 + ", ePayServer="
        + (arg0 == null ? "null" : (arg0.getSharedTerminalIP() + ":" + arg0.getSharedTerminalPort())) + ")");
    
    // Startup uses a new terminal created without the remote client. clear() in finally then drops
    // the cached connection, so the next call reconnects and reloads the configuration.
    PayResult ret = null;
    try {
      DataConverter.assertBothNotNull(arg0, arg1);
      
      // Apply configuration store
      applyConfiguration(arg0, arg1);
      
      // create terminal instance
      PayTerminal t = TerminalFactory.createTerminal(this.config, this);
      
      // refresh the terminal parameters
      ret = t.initialStartup(this.listener);
      return ret;
    }
    catch (PayException th) {
      Log.error(th);
      throw th;
    }
    catch (Throwable th) {
      Log.error(th);
      throw new PayException(th);
    }
    finally {
      // This is the subclass clear(), so the connection, configuration and terminal id are reset
      // as well, not just the base session.
      clear();
      x.exit(ret);
    }
  }
  
  /**
   * Sets the language on the device.
   * 
   * @param arg0
   *          Wrapper-Object for configuration to use
   * @param arg1
   *          Id of remote terminal
   * @param arg2
   *          Language code
   */
  public void setLanguage(PayConfiguration arg0, String arg1, String arg2) throws PayException {
    CallTrace x = new CallTrace("PaySharedSession.setLanguage(" + arg2 + ", " + arg1
        + ", ePayServer="
        + (arg0 == null ? "null" : (arg0.getSharedTerminalIP() + ":" + arg0.getSharedTerminalPort())) + ")");
    
    try {
      DataConverter.assertBothNotNull(arg0, arg2);
      
      // apply configuration store and create client for remote communication
      applyConfiguration(arg0, arg1);
      
      // save language for connecting terminal
      this.language = arg2.toLowerCase();
      
      // set the language on the terminal
      TerminalFactory.createTerminal(this.config, this).setLanguage(this.language, this.listener); 
    }
    catch (PayException th) {
      Log.error(th);
      throw th;
    }
    catch (Throwable th) {
      Log.error(th);
      throw new PayException(th);
    }
    finally {
      x.exit();
    }
  }
  
  /**
   * Returns interface class instance on remote device for hardware of cardreader.
   * 
   * @param arg0
   *          Wrapper-Object for configuration to use
   * @param arg1
   *          Id of remote terminal
   * @return instance of used driver-object
   */
  public CardReader getCardReader(PayConfiguration arg0, String arg1) throws PayException {
    CallTrace x = new CallTrace("PaySharedSession.getCardReader(" + arg1 + ", ePayServer="
        + (arg0 == null ? "null" : (arg0.getSharedTerminalIP() + ":" + arg0.getSharedTerminalPort())) + ")");
    
    CardReader ret = null;
    try {
      // Only the configuration is checked. A null terminal id still reaches applyConfiguration and
      // the server configuration request.
      DataConverter.assertNotNull(arg0);
      
      // apply configuration store and create client for remote communication
      applyConfiguration(arg0, arg1);
      
      // return instance of client
      ret = TerminalFactory.createCardReader(this.config, this.client, this);
      // The cached connection is handed to the factory, so the reader works against the remote
      // device.
      return ret;
    }
    catch (PayException th) {
      Log.error(th);
      throw th;
    }
    catch (Throwable th) {
      Log.error(th);
      throw new PayException(th);
    }
    finally {
      // No clear() here. The connection stays cached for later calls with the same arguments.
      x.exit(ret);
    }
  }
  
  /**
   * Returns interface class instance on remote device for hardware of pinpad.
   * 
   * @param arg0
   *          Wrapper-Object for configuration to use
   * @param arg1
   *          Id of remote terminal
   * @return instance of used driver-object
   */
  public PINPad getPinpad(PayConfiguration arg0, String arg1) throws PayException {
    CallTrace x = new CallTrace("PaySharedSession.getPinpad(" + arg1 + ", ePayServer="
        + (arg0 == null ? "null" : (arg0.getSharedTerminalIP() + ":" + arg0.getSharedTerminalPort())) + ")");
    
    PINPad ret = null;
    try {
      DataConverter.assertNotNull(arg0);
      
      // apply configuration store and create client for remote communication
      applyConfiguration(arg0, arg1);
      
      // return instance of client
      ret = TerminalFactory.createPinPad(this.config, this.client, this);
      return ret;
    }
    catch (PayException th) {
      Log.error(th);
      throw th;
    }
    catch (Throwable th) {
      Log.error(th);
      throw new PayException(th);
    }
    finally {
      x.exit(ret);
    }
  }
}
