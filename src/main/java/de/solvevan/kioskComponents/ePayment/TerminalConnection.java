/*
 * Client side of a remote service reached over Java RMI. It finds the object bound as
 * 'PayRemoteAccess' in the registry at host:port and forwards configuration and reservation calls
 * to it, tagging each call with this machine's IP address. The constructor does one lookup so that
 * an unreachable service fails at construction, and every later call looks the stub up again
 * instead of caching it. loadConfig or saveConfig records the terminal ID that requestTerminal,
 * releaseTerminal and isTerminalReleased then use, so one of them must run first or those calls
 * send a null ID. Remote failures are turned into PayException by rethrowAsPayException.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.sharedTerminal.PayRemoteAccess;
import de.solvevan.kioskComponents.ePayment.sharedTerminal.RemoteConfig;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public final class TerminalConnection
{
  private static final String emptyLabel = "";
  private static final String emptySuffix = "";
  /**
   * The local address sent as the first argument of every remote call; it stays null if it cannot
   * be determined.
   */
  private String clientIp;
  private String host;
  private int port;
  /**
   * Set by loadConfig and saveConfig; it is null until one of them runs.
   */
  private String terminalId;
  /**
   * Set to 360 by the constructor and sent with each request; nothing in this class changes it
   * afterwards.
   */
  private int timeout;
  
  public TerminalConnection(final String host, final int port) throws PayException {
    this.terminalId = null;
    this.timeout = 360;
    this.clientIp = null;
    this.host = null;
    // These defaults are overwritten below once host is checked; 1099 is the standard RMI registry
    // port, but the port argument always replaces it.
    this.port = 1099;
    // A null host is rejected before any network work; code 34 is used for every exception this
    // class creates.
    if (host == null) {
      throw new ConfigException(34, "The paramater host is null.");
    }
    this.host = host;
    this.port = port;
    try {
      this.clientIp = CallTrace.getLocalHostAddress();
    }
    catch (IOException ex) {
      Log.warn("Unable to determine the client IP address.");
    }
    Log.debug("\t\tlocating Java RMI registry on " + host + ":" + this.port + " and lookup 'PayRemoteAccess" + "'");
    try {
      // The returned stub is thrown away; the lookup only proves that the registry and the binding
      // can be reached, so a RemoteException or CommunicationException surfaces here rather than
      // on first use.
      this.lookupRemoteAccess();
    }
    catch (RemoteException remoteException) {
      rethrowAsPayException(remoteException);
    }
  }
  
  private PayRemoteAccess lookupRemoteAccess() throws CommunicationException, RemoteException {
    Log.debug("\t\tlocating Java RMI registry on " + this.host + ":" + this.port);
    // getRegistry builds a local reference without contacting the host, so an unreachable registry
    // only shows up as a RemoteException from lookup.
    final Registry registry = LocateRegistry.getRegistry(this.host, this.port);
    if (registry == null) {
      throw new CommunicationException(34, "Unable to locate Java RMI registry on " + this.host + ":" + this.port + ".");
    }
    PayRemoteAccess stub;
    try {
      Log.debug("\t\tquerying registry for 'PayRemoteAccess'");
      stub = (PayRemoteAccess)registry.lookup("PayRemoteAccess");
    }
    catch (NotBoundException ex) {
      throw new CommunicationException(34, ex.toString());
    }
    if (stub == null) {
      throw new CommunicationException(34, "Unable to lookup 'PayRemoteAccess' on Java RMI registry " + this.host + ":" + this.port + ".");
    }
    return stub;
  }
  private String fetchVersion() throws RemoteException, PayException {
    String version = null;
    try {
      Log.info("\t-->STS: getVersion(" + this.clientIp + ")");
      // A null version means the service returned none for this client; it is logged as 'NOT
      // found' and returned as null.
      version = this.lookupRemoteAccess().getVersion(this.clientIp);
      Log.info("" + ((version == null) ? "NOT found" : "found"));
    }
    catch (RemoteException remoteException) {
      rethrowAsPayException(remoteException);
    }
    return version;
  }
  
  public final TerminalConfig loadConfig(final String terminalId) throws PayException {
    TerminalConfig terminalConfig = null;
    try {
      // Stored before the remote call, so the ID is kept even if getConfig fails.
      this.terminalId = terminalId;
      Log.info("\t-->STS: getConfig(" + this.clientIp + ", " + terminalId + ")");
      final RemoteConfig config = this.lookupRemoteAccess().getConfig(this.clientIp, terminalId);
      Log.info("" + ((config == null) ? "null" : config.toString()));
      // The TerminalConfig is built with a reference to this connection; a null RemoteConfig is
      // passed on as is, and the log line above shows it as 'null'.
      terminalConfig = new TerminalConfig(config, this);
    }
    catch (RemoteException remoteException) {
      // rethrowAsPayException always throws, so this catch never falls through, and a failed call
      // never returns the null initial value.
      rethrowAsPayException(remoteException);
    }
    return terminalConfig;
  }
  
  public final void saveConfig(final TerminalConfig terminalConfig) throws PayException {
    try {
      // A null terminalConfig fails here with a NullPointerException before anything is sent; the
      // ID taken from it replaces the stored one.
      this.terminalId = terminalConfig.getTerminalID();
      final DeviceConfiguration deviceConfig = terminalConfig;
      // Every setting is copied field by field into a fresh RemoteConfig, so a new configuration
      // setting is sent only if a line for it is added here.
      final RemoteConfig config = new RemoteConfig();
      config.setDevice(deviceConfig.getDevice());
      config.setDeviceProtocol(deviceConfig.getDeviceProtocol());
      config.setNetworkConnection(deviceConfig.getNetworkConnection());
      config.setCardReaderConnection(deviceConfig.getCardReaderConnection());
      config.setPinpadConnection(deviceConfig.getPinpadConnection());
      config.setDeviceConnector(deviceConfig.getDeviceConnector());
      config.setTerminalID(deviceConfig.getTerminalID());
      config.setMerchantPIN(deviceConfig.getMerchantPIN());
      config.setServicePIN(deviceConfig.getServicePIN());
      config.setVuNr(deviceConfig.getVUNr());
      config.setTimeout(deviceConfig.getTimeout());
      config.setTimeoutISOLayer(deviceConfig.getTimeoutISOLayer());
      config.setLowBusyCounter(deviceConfig.getLowBusyCounter());
      config.setHighBusyCounter(deviceConfig.getHighBusyCounter());
      config.setCheckRemovalProtection(deviceConfig.getRemovalProtectionCheck());
      config.setUseInternalPrinter(deviceConfig.getUseInternalPrinter());
      config.setAllowAdministration(deviceConfig.getAllowAdministration());
      config.setMerchantData1(deviceConfig.getMerchantData1());
      config.setMerchantData2(deviceConfig.getMerchantData2());
      config.setMerchantData3(deviceConfig.getMerchantData3());
      config.setMerchantData4(deviceConfig.getMerchantData4());
      config.setMerchantData5(deviceConfig.getMerchantData5());
      config.setCurrency(deviceConfig.getCurrency());
      config.setAllowedCards(deviceConfig.getAllowedCards());
      config.setMerchantJournal(deviceConfig.getMerchantJournal());
      config.setMerchantJournalEncrypted(deviceConfig.isMerchantJournalEncrypted());
      config.setMaxPINTries(deviceConfig.getMaxPINTries());
      config.setPinBlacklist(deviceConfig.getPINBlacklist());
      config.setDisplayMessages(deviceConfig.isDisplayMessages());
      config.setDisplayLanguage(deviceConfig.getDisplayLanguage());
      config.setDisplayTimeShowText(deviceConfig.getDisplayTimeShowText());
      config.setSerialPort(deviceConfig.getSerialPort());
      config.setSerialPortBaudrate(deviceConfig.getSerialPortBaudrate());
      config.setSerialPortDataBits(deviceConfig.getSerialPortDataBits());
      config.setSerialPortParity(deviceConfig.getSerialPortParity());
      config.setSerialPortStopBits(deviceConfig.getSerialPortStopBits());
      config.setUSBVendorID(deviceConfig.getUSBVendorID());
      config.setUSBProductID(deviceConfig.getUSBProductID());
      config.setUSBEndpointRead(deviceConfig.getUSBEndpointRead());
      config.setUSBEndpointWrite(deviceConfig.getUSBEndpointWrite());
      // The five ISDN call slots take the numbers in this order: PhoneNr1, DatexpNr1, PhoneNr2,
      // DatexpNr2, then PhonePrefix.
      config.setIsdnCall1(deviceConfig.getPhoneNr1());
      config.setIsdnCall2(deviceConfig.getDatexpNr1());
      config.setIsdnCall3(deviceConfig.getPhoneNr2());
      config.setIsdnCall4(deviceConfig.getDatexpNr2());
      config.setIsdnCall5(deviceConfig.getPhonePrefix());
      config.setIsdnUserData(deviceConfig.getIsdnUserData());
      config.setLanIP1(deviceConfig.getLanIP1());
      config.setLanIP2(deviceConfig.getLanIP2());
      config.setLanPort1(deviceConfig.getLanPort1());
      config.setLanPort2(deviceConfig.getLanPort2());
      config.setLanIPLocal(deviceConfig.getLanIPLocal());
      config.setLanPortLocal(deviceConfig.getLanPortLocal());
      config.setLanSubnetMask(deviceConfig.getLanSubnetMask());
      config.setLanGateway(deviceConfig.getLanGateway());
      config.setLastReconciliation(deviceConfig.getLastReconciliation());
      final RemoteConfig remoteConfig = config;
      Log.info("\t-->STS: setConfig(" + this.clientIp + ", " + this.terminalId + ", cfg)");
      this.lookupRemoteAccess().setConfig(this.clientIp, this.terminalId, remoteConfig);
      Log.info("");
    }
    catch (RemoteException remoteException) {
      rethrowAsPayException(remoteException);
    }
  }
  
  public final int requestTerminal() throws PayException {
    // Uses the stored terminal ID and the fixed timeout; the int the service returns is passed
    // back unchanged.
    return this.sendRequest(this.terminalId, this.timeout);
  }
  
  private int sendRequest(final String s, final int n) throws PayException {
    int request = 0;
    try {
      Log.info("\t-->STS: request(" + this.clientIp + ", " + s + ", " + n + ")");
      request = this.lookupRemoteAccess().request(this.clientIp, s, n);
      Log.info("" + request);
    }
    catch (RemoteException remoteException) {
      rethrowAsPayException(remoteException);
    }
    return request;
  }
  
  public final void releaseTerminal() throws PayException {
    final String terminalId = this.terminalId;
    try {
      Log.info("\t-->STS: release(" + this.clientIp + ", " + terminalId + ")");
      // Releases the ID stored by loadConfig or saveConfig; the stored ID is not cleared
      // afterwards, so isTerminalReleased can still ask about it.
      this.lookupRemoteAccess().release(this.clientIp, terminalId);
      Log.info("");
    }
    catch (RemoteException remoteException) {
      rethrowAsPayException(remoteException);
    }
  }
  
  /**
   * Works like releaseTerminal, but for an ID the caller supplies instead of the stored one.
   */
  private void releaseSession(final String s) throws PayException {
    try {
      Log.info("\t-->STS: release(" + this.clientIp + ", " + s + ")");
      this.lookupRemoteAccess().release(this.clientIp, s);
      Log.info("");
    }
    catch (RemoteException remoteException) {
      rethrowAsPayException(remoteException);
    }
  }
  
  public final boolean isTerminalReleased() throws PayException {
    return this.checkReleased(this.terminalId);
  }
  
  private boolean checkReleased(final String s) throws PayException {
    // The true default is never returned on failure, because rethrowAsPayException always throws.
    boolean released = true;
    try {
      Log.info("" + this.clientIp + ", " + s + ")");
      released = this.lookupRemoteAccess().isReleased(this.clientIp, s);
      Log.info("");
    }
    catch (RemoteException remoteException) {
      rethrowAsPayException(remoteException);
    }
    return released;
  }
  
  // rethrows the first PayException found in the cause chain, otherwise wraps the remote error
  private static void rethrowAsPayException(final RemoteException cause) throws PayException {
    // The walk starts at the RemoteException itself and follows getCause until it runs out. For
    // example, a RemoteException whose cause is a PayException rethrows that PayException
    // unchanged, with its own code.
    Throwable current = cause;
    do {
      if (current instanceof PayException) {
        throw (PayException)current;
      }
    } while ((current = current.getCause()) != null);
    // When the chain holds no PayException, the remote error's text is kept in a
    // CommunicationException with code 34.
    throw new CommunicationException(34, cause.toString());
  }
}
