package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.LoginFirstException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;

/**
 * Class <code>PaySession</code> implements communication with the local device.
 */
public class PaySession extends AbstractSession {
  
  /**
   * Replaces the configuration store on every call. A terminal kept from an earlier login is not
   * rebuilt with the new store.
   */
  private void applyConfiguration(PayConfiguration arg0) throws PayException {
    this.config = arg0.getStore();
  }
  
  /**
   * Final, so subclasses cannot change what logout and initialStartup clear through super.clear().
   */
  @Override
  protected final void clear() {
    super.clear();
  }
  
  /**
   * Makes necessary settings and returns the used device instance.
   * 
   * @param arg0
   *          Wrapper-Object for configuration to use
   * @return instance of used driver-object
   */
  public PayTerminal login(PayConfiguration arg0) throws PayException {
    // The trace text is built before the null check, so a null configuration is traced as "null"
    // instead of failing here.
    CallTrace x = new CallTrace("PaySession.login("
        + (arg0 == null ? "null" : String.valueOf(arg0.getTerminalID())) + ")");
    try {
      DataConverter.assertNotNull(arg0);
      
      applyConfiguration(arg0);
      
      // return instance of used driver
      if (this.terminal == null) {
        // The terminal is created once and reused by later logins. Only a failed login below drops
        // it.
        this.terminal = TerminalFactory.createTerminal(this.config, this);
      }
      
      try {
        this.terminal.login();
      }
      catch (PayException ex) {
        // Dropping the instance after a failed login makes the next login create a fresh terminal
        // instead of retrying a broken one.
        this.terminal = null;
        throw ex;
      }
      
      return this.terminal;
      
    }
    catch (PayException th) {
      // A PayException is logged and rethrown as is. Any other Throwable, Errors included, is
      // logged and wrapped below, so callers only ever catch PayException.
      Log.error(th);
      throw th;
    }
    catch (Throwable th) {
      Log.error(th);
      throw new PayException(th);
    }
    finally {
      // Runs on every exit. After a failed login it traces null.
      x.exit(this.terminal);
    }
  }
  
  /**
   * Logs out the used device instance, if logged in, and clears the session.
   */
  @Override
  public void logout() throws PayException {
    CallTrace x = new CallTrace("PaySession.logout()");
    try {
      
      // logout terminal
      if ((this.terminal != null) && (this.terminal.isLoggedIn())) {
        try {
          // A LoginFirstException means the terminal is already logged out, so it is swallowed and
          // the session is still cleared.
          this.terminal.logout();
        }
        catch (LoginFirstException ex) {
          // ignore
        }
      }
      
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
      // Clears the session even when the terminal logout throws.
      super.clear();
      x.exit();
    }
  }
  
  /**
   * Performs an initial startup refreshing the parameters of the terminal.
   * 
   * @param arg0
   *          Wrapper-Object for configuration to use
   * @return result of activity
   */
  public PayResult initialStartup(PayConfiguration arg0) throws PayException {
    CallTrace x = new CallTrace("PaySession.initialStartup()");
    // Startup uses a newly created terminal, not the logged-in one. The session is cleared in
    // finally on success and failure alike. On failure ret stays null and the trace exit records
    // null.
    PayResult ret = null;
    try {
      DataConverter.assertNotNull(arg0);
      
      // Apply configuration store
      applyConfiguration(arg0);
      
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
      super.clear();
      x.exit(ret);
    }
  }
  
  /**
   * Sets the language on the device.
   * 
   * @param arg0
   *          Wrapper-Object for configuration to use
   * @param arg1
   *          Language code
   */
  public void setLanguage(PayConfiguration arg0, String arg1) throws PayException {
    CallTrace x = new CallTrace("PaySession.setLanguage(" + arg1 + ")");
    try {
      // Both arguments are checked before the language is lowercased. The lowercased code stays in
      // the session for terminals created later.
      DataConverter.assertBothNotNull(arg0, arg1);
      
      // Apply configuration store
      applyConfiguration(arg0);
      
      // save language for connecting terminal
      this.language = arg1.toLowerCase();
      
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
   * Returns interface class instance on local device for hardware of cardreader.
   * 
   * @param arg0
   *          Wrapper-Object for configuration to use
   * @return instance of used driver-object
   */
  public CardReader getCardReader(PayConfiguration arg0) throws PayException {
    CallTrace x = new CallTrace("PaySession.getCardReader()");
    try {
      DataConverter.assertNotNull(arg0);
      
      // Apply configuration store
      applyConfiguration(arg0);
      
      // return instance of used driver
      CardReader ret = TerminalFactory.createCardReader(this.config, null, this);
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
      x.exit();
    }
  }
  
  /**
   * Returns interface class instance on local device for hardware of pinpad.
   * 
   * @param arg0
   *          Wrapper-Object for configuration to use
   * @return instance of used driver-object
   */
  public PINPad getPinpad(PayConfiguration arg0) throws PayException {
    CallTrace x = new CallTrace("PaySession.getPinpad()");
    PINPad ret = null;
    try {
      DataConverter.assertNotNull(arg0);
      
      // Apply configuration store
      applyConfiguration(arg0);
      
      // return instance of used driver
      ret = TerminalFactory.createPinPad(this.config, null, this);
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
