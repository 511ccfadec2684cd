/*
 * Contract for the payment terminal settings that a session reads through getConfig(). It groups
 * merchant data, phone, ISDN and LAN connection data, PINs, terminal identity, timeouts, serial
 * and USB link parameters, display options, journal encryption and reconciliation state.
 * Implementations can persist the values with save() and read them back with reload(). Getters
 * that declare ConfigException can fail on read, while the plain getters cannot report a failure.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.CryptingException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;

import java.util.Date;

public abstract interface Configuration
{
  /**
   * Only save() declares PayException; reload() reports no failure to the caller.
   */
  public abstract void save()
    throws PayException;
  
  public abstract void reload();
  
  public abstract String getConfigFile();
  
  /**
   * Takes over the settings of another configuration and signals problems with ConfigException.
   */
  public abstract void copy(Configuration other)
    throws ConfigException;
  
  public abstract String getMerchantData1();
  
  public abstract String getMerchantData2();
  
  public abstract String getMerchantData3();
  
  public abstract String getMerchantData4();
  
  public abstract String getMerchantData5();
  
  /**
   * All five merchant data fields are set in one call, while each has its own getter.
   */
  public abstract void setMerchantData(String merchantData1, String merchantData2, String merchantData3, String merchantData4, String merchantData5);
  
  public abstract String getDatexpNr1()
    throws ConfigException;
  
  public abstract String getDatexpNr2()
    throws ConfigException;
  
  public abstract String getPhoneNr1()
    throws ConfigException;
  
  public abstract String getPhoneNr2()
    throws ConfigException;
  
  public abstract String getPhonePrefix();
  
  /**
   * The two Datex-P numbers, the two phone numbers and the dial prefix are set together. Every
   * value except the prefix has a getter that can throw ConfigException.
   */
  public abstract void setPhoneConnection(String datexpNr1, String datexpNr2, String phoneNr1, String phoneNr2, String phonePrefix)
    throws ConfigException;
  
  public abstract String getIsdnUserData();
  
  public abstract void setIsdnUserData(String isdnUserData);
  
  public abstract String getLanIP1()
    throws ConfigException;
  
  public abstract String getLanIP2()
    throws ConfigException;
  
  public abstract String getLanPort1()
    throws ConfigException;
  
  public abstract String getLanPort2()
    throws ConfigException;
  
  /**
   * Both remote LAN endpoints are passed as strings, ports included, whereas the local port below
   * is an int.
   */
  public abstract void setLANConnection(String lanIP1, String lanIP2, String lanPort1, String lanPort2);
  
  public abstract String getLanIPLocal()
    throws ConfigException;
  
  public abstract void setLanIPLocal(String lanIPLocal);
  
  /**
   * Local network settings (IP, port, subnet mask, gateway) have individual setters, but only
   * their getters declare ConfigException.
   */
  public abstract int getLanPortLocal()
    throws ConfigException;
  
  public abstract void setLanPortLocal(int lanPortLocal);
  
  public abstract String getLanSubnetMask()
    throws ConfigException;
  
  public abstract void setLanSubnetMask(String lanSubnetMask);
  
  public abstract String getLanGateway()
    throws ConfigException;
  
  public abstract void setLanGateway(String lanGateway);
  
  public abstract String getAllowedCards();
  
  public abstract void setAllowedCards(String allowedCards);
  
  public abstract String getMerchantJournal();
  
  public abstract void setMerchantJournal(String merchantJournal);
  
  /**
   * Merchant PIN, service PIN, terminal ID and license file can fail on both read and write,
   * unlike most other settings.
   */
  public abstract String getMerchantPIN()
    throws ConfigException;
  
  public abstract void setMerchantPIN(String merchantPIN)
    throws ConfigException;
  
  public abstract String getServicePIN()
    throws ConfigException;
  
  public abstract void setServicePIN(String servicePIN)
    throws ConfigException;
  
  public abstract String getTerminalID()
    throws ConfigException;
  
  public abstract void setTerminalID(String terminalID)
    throws ConfigException;
  
  public abstract int getTimeout();
  
  public abstract void setTimeout(int timeout);
  
  public abstract int getTimeoutISOLayer();
  
  public abstract void setTimeoutISOLayer(int timeoutISOLayer);
  
  public abstract String getCurrency();
  
  public abstract void setCurrency(String currency);
  
  public abstract String getSerialPort();
  
  public abstract void setSerialPort(String serialPort);
  
  public abstract String getDevice()
    throws ConfigException;
  
  public abstract void setDevice(String device);
  
  public abstract String getDeviceProtocol()
    throws ConfigException;
  
  public abstract void setDeviceProtocol(String deviceProtocol);
  
  public abstract String getNetworkConnection()
    throws ConfigException;
  
  public abstract void setNetworkConnection(String networkConnection);
  
  public abstract String getCardReaderConnection();
  
  public abstract void setCardReaderConnection(String cardReaderConnection);
  
  public abstract String getPinpadConnection();
  
  public abstract void setPinpadConnection(String pinpadConnection);
  
  public abstract boolean isDisplayMessages();
  
  public abstract void setDisplayMessages(boolean displayMessages);
  
  public abstract String getDisplayLanguage();
  
  public abstract void setDisplayLanguage(String displayLanguage);
  
  /**
   * PIN entry limits: the maximum number of tries and a blacklist kept as a single string.
   */
  public abstract int getMaxPINTries();
  
  public abstract void setMaxPINTries(int maxPINTries);
  
  public abstract String getPINBlacklist();
  
  public abstract void setPINBlacklist(String pinBlacklist);
  
  public abstract int getDisplayTimeShowText();
  
  public abstract void setDisplayTimeShowText(int displayTimeShowText);
  
  public abstract boolean getUseInternalPrinter();
  
  public abstract void setUseInternalPrinter(boolean useInternalPrinter);
  
  public abstract boolean getAllowAdministration();
  
  public abstract void setAllowAdministration(boolean allowAdministration);
  
  public abstract String getLicenseFile()
    throws ConfigException;
  
  public abstract void setLicenseFile(String licenseFile)
    throws ConfigException;
  
  /**
   * Serial line parameters. Stop bits are a double so that the fractional value of 1.5 used by
   * serial ports can be stored.
   */
  public abstract int getSerialPortBaudrate();
  
  public abstract void setSerialPortBaudrate(int baudrate);
  
  public abstract int getSerialPortDataBits();
  
  public abstract void setSerialPortDataBits(int dataBits);
  
  public abstract String getSerialPortParity();
  
  public abstract void setSerialPortParity(String parity);
  
  public abstract double getSerialPortStopBits();
  
  public abstract void setSerialPortStopBits(double stopBits);
  
  public abstract boolean getRemovalProtectionCheck();
  
  public abstract void setRemovalProtectionCheck(boolean removalProtectionCheck);
  
  public abstract String getDeviceConnector()
    throws ConfigException;
  
  public abstract void setDeviceConnector(String deviceConnector);
  
  /**
   * Two int counters, a low one and a high one, each with a getter and setter.
   */
  public abstract int getLowBusyCounter();
  
  public abstract void setLowBusyCounter(int lowBusyCounter);
  
  public abstract int getHighBusyCounter();
  
  public abstract void setHighBusyCounter(int highBusyCounter);
  
  /**
   * Date of the last reconciliation, stored so implementations can keep it across save() and
   * reload().
   */
  public abstract Date getLastReconciliation();
  
  public abstract void setLastReconciliation(Date lastReconciliation);
  
  public abstract String getVUNr();
  
  public abstract void setVUNr(String vuNr);
  
  public abstract String getLogfile();
  
  public abstract void setLogfile(String logfile);
  
  public abstract boolean isSimulation();
  
  public abstract void setSimulation(boolean simulation);
  
  public abstract boolean isMerchantJournalEncrypted();
  
  public abstract void setMerchantJournalEncrypted(boolean merchantJournalEncrypted);
  
  /**
   * Both overloads need a password and may fail with ConfigException or CryptingException. The
   * second one names the journal file explicitly instead of using the configured one.
   */
  public abstract void decryptMerchantJournal(String password)
    throws ConfigException, CryptingException;
  
  public abstract void decryptMerchantJournal(String password, String journalFile)
    throws ConfigException, CryptingException;
  
  /**
   * USB device identity and the endpoint numbers used for reading and writing, all kept as ints.
   */
  public abstract int getUSBVendorID();
  
  public abstract void setUSBVendorID(int vendorID);
  
  public abstract int getUSBProductID();
  
  public abstract void setUSBProductID(int productID);
  
  public abstract int getUSBEndpointRead();
  
  public abstract void setUSBEndpointRead(int endpointRead);
  
  public abstract int getUSBEndpointWrite();
  
  public abstract void setUSBEndpointWrite(int endpointWrite);
  
  /**
   * Redeclared here so that every implementation must provide its own text form.
   */
  public abstract String toString();
}
