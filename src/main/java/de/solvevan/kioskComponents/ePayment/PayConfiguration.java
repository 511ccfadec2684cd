package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.CryptingException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;

import java.util.Date;

/**
 * Solution via delegation pattern.
 */
public class PayConfiguration implements Configuration {

    /**
     * Every Configuration call is forwarded to this delegate. Both constructors assign it, so it
     * is non-null once construction returns. No setter in this class checks its argument except
     * setServicePIN; all other values go to the store unchanged.
     */
    private ConfigurationDelegate store = null;

    /**
     * Creates a new Configuration object. No file is given.<br>
     * Equivalent to PayConfiguration(null).
     * 
     * @throws ConfigException
     */
    public PayConfiguration() throws ConfigException {
        // A null file name also skips the logging in the other constructor.
        this(null);
    }

    /**
     * Creates a new Configuration object. Data is set from the given file.
     * 
     * @throws ConfigException
     *             if the configuration cannot be created.
     */
    public PayConfiguration(String fileName) throws ConfigException {
        super();
        // only create the store if not yet done
        if (store == null) {
            // The store is created before logging because toString() reads from the store.
            store = new ConfigurationDelegate(fileName, true);

            // log the loaded configuration when a file was given
            if ((fileName != null) && (fileName.length() != 0)) {
                // An empty file name is treated like null, and nothing is logged.
                Log.info(toString());
            }
        }
    }

    // package visibility delegate

    final ConfigurationDelegate getStore() {
        // Returns the delegate itself, not a copy, so changes made through it show in this object.
        return store;
    }

    //
    // interface Configuration
    //

    /**
     * Makes this configuration a copy of the given one.<br>
     */
    @Override
    public void copy(Configuration config) throws ConfigException {
        // The copy goes into the existing store, and the store field is not replaced.
        store.copy(config);
    }

    /**
     * Saves the current configuration.
     */
    @Override
    public void save() throws PayException {
        store.save();
    }

    /**
     * Reloads the saved configuration.
     */
    @Override
    public void reload() {
        // Declares no exception, so callers get no checked failure from a reload, unlike save().
        store.reload();
    }

    /**
     * Gets the name of the configuration file.
     */
    @Override
    public String getConfigFile() {
        return store.getConfigFile();
    }

    /**
     * @return the first merchant data string.
     */
    @Override
    public String getMerchantData1() {
        return store.getMerchantData1();
    }

    /**
     * @return the second merchant data string.
     */
    @Override
    public String getMerchantData2() {
        return store.getMerchantData2();
    }

    /**
     * @return the third merchant data string.
     */
    @Override
    public String getMerchantData3() {
        return store.getMerchantData3();
    }

    /**
     * @return the fourth merchant data string.
     */
    @Override
    public String getMerchantData4() {
        return store.getMerchantData4();
    }

    /**
     * @return the fifth merchant data string.
     */
    @Override
    public String getMerchantData5() {
        return store.getMerchantData5();
    }

    /**
     * Sets the five merchant data strings.
     */
    @Override
    public void setMerchantData(String data1, String data2, String data3,
            String data4, String data5) {
        // The argument order matches getMerchantData1 to getMerchantData5. All five are Strings,
        // so a swapped order still compiles.
        store.setMerchantData(data1, data2, data3, data4, data5);
    }

    /**
     * The DATEX-P number of the clearing host.
     * 
     * @return the number.
     */
    @Override
    public String getDatexpNr1() throws ConfigException {
        return store.getDatexpNr1();
    }

    /**
     * The DATEX-P number of the clearing backup host.
     * 
     * @return the number.
     */
    @Override
    public String getDatexpNr2() throws ConfigException {
        return store.getDatexpNr2();
    }

    /**
     * The phone number of the clearing host.
     * 
     * @return the number.
     */
    @Override
    public String getPhoneNr1() throws ConfigException {
        return store.getPhoneNr1();
    }

    /**
     * The phone number of the clearing backup host.
     * 
     * @return the number.
     */
    @Override
    public String getPhoneNr2() throws ConfigException {
        return store.getPhoneNr2();
    }

    /**
     * Prefix for phone connections.
     * 
     * @return the prefix.
     */
    @Override
    public String getPhonePrefix() {
        return store.getPhonePrefix();
    }

    /**
     * Sets the phone connection data.
     * 
     * @param phoneNr1
     *            the phone number of the clearing host.
     * @param phoneNr2
     *            the phone number of the clearing backup host.
     * @param datexpNr1
     *            DATEX-P number for the clearing host.
     * @param datexpNr2
     *            DATEX-P number for the clearing backup host.
     * @param prefix
     *            prefix for phone connections.
     */
    @Override
    public void setPhoneConnection(String phoneNr1, String phoneNr2,
            String datexpNr1, String datexpNr2, String prefix)
            throws ConfigException {
        // All five arguments are Strings, so swapping their order compiles but stores each value
        // under the wrong getter. The store takes each phone number followed by its DATEX-P
        // number, and the prefix comes last.
        store.setPhoneConnection(phoneNr1, datexpNr1, phoneNr2, datexpNr2,
                prefix);
    }

    /**
     * The ISDN user data.
     * 
     * @return the data.
     */
    @Override
    public String getIsdnUserData() {
        return store.getIsdnUserData();
    }

    /**
     * @param userData
     *            the new user data.
     */
    @Override
    public void setIsdnUserData(String userData) {
        store.setIsdnUserData(userData);
    }

    /**
     * IP address 1 of TCP/IP clearing host (if any).
     * 
     * @return the IP number.
     */
    @Override
    public String getLanIP1() throws ConfigException {
        return store.getLanIP1();
    }

    /**
     * IP address 2 of TCP/IP clearing host (if any).
     * 
     * @return the IP number.
     */
    @Override
    public String getLanIP2() throws ConfigException {
        return store.getLanIP2();
    }

    /**
     * Port 1 of TCP/IP clearing host (if any).
     * 
     * @return the port.
     */
    @Override
    public String getLanPort1() throws ConfigException {
        return store.getLanPort1();
    }

    /**
     * Port 2 of TCP/IP clearing host (if any).
     * 
     * @return the port.
     */
    @Override
    public String getLanPort2() throws ConfigException {
        return store.getLanPort2();
    }

    /**
     * Sets the IP addresses of clearing hosts when connected via TCP/IP.
     * 
     * @param ip1
     *            IP address 1 of TCP/IP clearing host (if any).
     * @param ip2
     *            IP address 2 of TCP/IP clearing host (if any).
     * @param port1
     *            Port 1 of TCP/IP clearing host (if any).
     * @param port2
     *            Port 2 of TCP/IP clearing host (if any).
     */
    @Override
    public void setLANConnection(String ip1, String ip2, String port1,
            String port2) {
        // The order is ip1, ip2, port1, port2; the store takes ip1, port1, ip2, port2. Ports are
        // Strings here, while the local port is an int.
        store.setLANConnection(ip1, port1, ip2, port2);
    }

    /**
     * Local IP address when connected via TCP/IP.
     * 
     * @return the local IP address.
     */
    @Override
    public String getLanIPLocal() throws ConfigException {
        return store.getLanIPLocal();
    }

    /**
     * Sets the local IP address when connected via TCP/IP.
     * 
     * @param ip
     *            the local IP address.
     */
    @Override
    public void setLanIPLocal(String ip) {
        store.setLanIPLocal(ip);
    }

    /**
     * Local port of the IP client.
     * 
     * @return the port.
     */
    @Override
    public int getLanPortLocal() throws ConfigException {
        // Returns an int, unlike the String ports of the clearing hosts.
        return store.getLanPortLocal();
    }

    /**
     * Local port of the IP client.
     * 
     * @param port
     *            the port.
     */
    @Override
    public void setLanPortLocal(int port) {
        store.setLanPortLocal(port);
    }

    /**
     * Subnet mask of the local LAN.
     * 
     * @return local subnet mask.
     */
    @Override
    public String getLanSubnetMask() throws ConfigException {
        return store.getLanSubnetMask();
    }

    /**
     * Subnet mask of the local LAN.
     * 
     * @param mask
     *            the new subnet mask.
     */
    @Override
    public void setLanSubnetMask(String mask) {
        store.setLanSubnetMask(mask);
    }

    /**
     * Gateway of the local LAN.
     * 
     * @return the gateway.
     */
    @Override
    public String getLanGateway() throws ConfigException {
        return store.getLanGateway();
    }

    /**
     * Gateway of the local LAN.
     * 
     * @param gateway
     *            the new gateway.
     */
    @Override
    public void setLanGateway(String gateway) {
        store.setLanGateway(gateway);
    }

    /**
     * The cards that are accepted.
     * 
     * @return the allowed cards.
     */
    @Override
    public String getAllowedCards() {
        return store.getAllowedCards();
    }

    /**
     * Sets the cards that are accepted.
     * 
     * @param allowedCards
     *            the allowed cards.
     */
    @Override
    public void setAllowedCards(String allowedCards) {
        store.setAllowedCards(allowedCards);
    }

    /**
     * The path to the merchant journal.
     * 
     * @return the journal.
     */
    @Override
    public String getMerchantJournal() {
        return store.getMerchantJournal();
    }

    /**
     * @param merchantJournal
     *            path for the merchant journal.
     */
    @Override
    public void setMerchantJournal(String merchantJournal) {
        store.setMerchantJournal(merchantJournal);
    }

    /**
     * The merchant PIN.
     * 
     * @return the PIN.
     */
    @Override
    public String getMerchantPIN() throws ConfigException {
        return store.getMerchantPIN();
    }

    /**
     * @param merchantPIN
     *            the new merchant PIN.
     */
    @Override
    public void setMerchantPIN(String merchantPIN) throws ConfigException {
        // Encryption is left to the store here. setServicePIN checks and encrypts before storing.
        store.setMerchantPINEncrypted(merchantPIN);
    }

    /**
     * The service PIN.
     * 
     * @return the PIN.
     */
    @Override
    public String getServicePIN() throws ConfigException {
        return store.getServicePIN();
    }

    /**
     * Sets the new service PIN.
     * 
     * @param servicePIN
     *            the new PIN.
     * @throws ConfigException
     *             if the PIN is null or has 128 or more characters.
     */
    @Override
    public void setServicePIN(String servicePIN) throws ConfigException {
        // Both checks run before encryption, so a null or oversized PIN never reaches encryptPIN.
        // Both failures use code 31.
        if (servicePIN == null) {
            throw new ConfigException(31, "PIN is null.");
        }
        // The limit is 127 characters: 127 passes and 128 throws.
        if (servicePIN.length() >= 128) {
            throw new ConfigException(31, "PIN is too large (must be <128)");
        }
        // The store receives only the encrypted form, never the plain PIN.
        store.setServicePIN(DeviceConfiguration.encryptPIN(servicePIN));
    }

    /**
     * The terminal ID.
     * 
     * @return the terminal ID.
     */
    @Override
    public String getTerminalID() throws ConfigException {
        return store.getTerminalID();
    }

    /**
     * @param terminalID
     *            the value to set.
     * @throws ConfigException
     *             when TerminalID is not valid.
     */
    @Override
    public void setTerminalID(String terminalID) throws ConfigException {
        store.setTerminalID(terminalID);
    }

    /**
     * The timeout for device responses.
     * 
     * @return the timeout.
     */
    @Override
    public int getTimeout() {
        return store.getTimeout();
    }

    /**
     * @param timeout
     *            the timeout to set.
     */
    @Override
    public void setTimeout(int timeout) {
        store.setTimeout(timeout);
    }

    /**
     * The timeout for ISO layer.
     * 
     * @return the timeout.
     */
    @Override
    public int getTimeoutISOLayer() {
        return store.getTimeoutISOLayer();
    }

    /**
     * @param timeoutISOLayer
     *            the timeout to set.
     */
    @Override
    public void setTimeoutISOLayer(int timeoutISOLayer) {
        store.setTimeoutISOLayer(timeoutISOLayer);
    }

    /**
     * @return the serial port.
     */
    @Override
    public String getSerialPort() {
        return store.getSerialPort();
    }

    /**
     * Sets the serial port.
     * 
     * @param port
     *            the new value to set.
     */
    @Override
    public void setSerialPort(String port) {
        store.setSerialPort(port);
    }

    /**
     * This getter method is used to call Config class for getting the value of
     * device parameter.
     * 
     * @return the device
     */
    @Override
    public String getDevice() throws ConfigException {
        return store.getDevice();
    }

    /**
     * This setter method is used to call Config class for setting the value of
     * device parameter.
     * 
     * @param device
     */
    @Override
    public void setDevice(String device) {
        store.setDevice(device);
    }

    /**
     * This getter method is used to call Config class for getting the value of
     * deviceProtocol parameter.
     * 
     * @return the deviceProtocol
     */
    @Override
    public String getDeviceProtocol() throws ConfigException {
        return store.getDeviceProtocol();
    }

    /**
     * This setter method is used to call Config class for setting the value of
     * deviceProtocol parameter.
     * 
     * @param deviceProtocol
     */
    @Override
    public void setDeviceProtocol(String deviceProtocol) {
        store.setDeviceProtocol(deviceProtocol);
    }

    /**
     * This getter method is used to call Config class for getting the value of
     * networkConnection parameter.
     * 
     * @return the networkConnection
     */
    @Override
    public String getNetworkConnection() throws ConfigException {
        return store.getNetworkConnection();
    }

    /**
     * This setter method is used to call Config class for setting the value of
     * networkConnection parameter.
     * 
     * @param networkConnection
     */
    @Override
    public void setNetworkConnection(String networkConnection) {
        store.setNetworkConnection(networkConnection);
    }

    /**
     * This getter method is used to call Config class for getting the value of
     * cardreader parameter.
     * 
     * @return the cardReaderConnection
     */
    @Override
    public String getCardReaderConnection() {
        return store.getCardReaderConnection();
    }

    /**
     * This setter method is used to call Config class for setting the value of
     * cardreader parameter.
     * 
     * @param connection
     */
    @Override
    public void setCardReaderConnection(String connection) {
        store.setCardReaderConnection(connection);
    }

    /**
     * This getter method is used to call Config class for getting the value of
     * pinpad parameter.
     * 
     * @return the pinpadConnection
     */
    @Override
    public String getPinpadConnection() {
        return store.getPinpadConnection();
    }

    /**
     * This setter method is used to call Config class for setting the value of
     * pinpad parameter.
     * 
     * @param pinpadConnection
     */
    @Override
    public void setPinpadConnection(String pinpadConnection) {
        store.setPinpadConnection(pinpadConnection);
    }

    /**
     * This getter method is used to call Config class for getting the value of
     * displaymessages parameter.
     * 
     * @return the displayMessages
     */
    @Override
    public boolean isDisplayMessages() {
        return store.isDisplayMessages();
    }

    /**
     * This setter method is used to call Config class for setting the value of
     * displaymessages parameter.
     * 
     * @param displayMessages
     */
    @Override
    public void setDisplayMessages(boolean displayMessages) {
        store.setDisplayMessages(displayMessages);
    }

    /**
     * This getter method is used to call Config class for getting the value of
     * language parameter.
     * 
     * @return the displayLanguage
     */
    @Override
    public String getDisplayLanguage() {
        return store.getDisplayLanguage();
    }

    /**
     * This setter method is used to call Config class for setting the value of
     * language parameter.
     * 
     * @param displayLanguage
     */
    @Override
    public void setDisplayLanguage(String displayLanguage) {
        store.setDisplayLanguage(displayLanguage);
    }

    /**
     * This getter method is used to call Config class for getting the value of
     * maxpintries parameter.
     * 
     * @return the maxPINTries
     */
    @Override
    public int getMaxPINTries() {
        return store.getMaxPINTries();
    }

    /**
     * This setter method is used to call Config class for setting the value of
     * maxpintries parameter.
     * 
     * @param maxPINTries
     */
    @Override
    public void setMaxPINTries(int maxPINTries) {
        store.setMaxPINTries(maxPINTries);
    }

    /**
     * This getter method is used to call Config class for getting the value of
     * pinblacklist parameter.
     * 
     * @return the PINBlacklist
     */
    @Override
    public String getPINBlacklist() {
        return store.getPINBlacklist();
    }

    /**
     * This setter method is used to call Config class for setting the value of
     * pinblacklist parameter.
     * 
     * @param pinBlacklist
     */
    @Override
    public void setPINBlacklist(String pinBlacklist) {
        store.setPINBlacklist(pinBlacklist);
    }

    /**
     * This getter method is used to call Config class for getting the value of
     * displaytimeshowtext parameter.
     * 
     * @return the displayTimeShowText
     */
    @Override
    public int getDisplayTimeShowText() {
        return store.getDisplayTimeShowText();
    }

    /**
     * This setter method is used to call Config class for setting the value of
     * displaytimeshowtext parameter.
     * 
     * @param displayTimeShowText
     */
    @Override
    public void setDisplayTimeShowText(int displayTimeShowText) {
        store.setDisplayTimeShowText(displayTimeShowText);
    }

    /**
     * This getter method is used to call Config class for getting the value of
     * internprinter parameter.
     * 
     * @return the useInternalPrinter
     */
    @Override
    public boolean getUseInternalPrinter() {
        return store.getUseInternalPrinter();
    }

    /**
     * This setter method is used to call Config class for setting the value of
     * internprinter parameter.
     * 
     * @param useInternalPrinter
     */
    @Override
    public void setUseInternalPrinter(boolean useInternalPrinter) {
        store.setUseInternalPrinter(useInternalPrinter);
    }

    /**
     * This getter method is used to call Config class for getting the value of
     * administration parameter.
     * 
     * @return the allowAdministration
     */
    @Override
    public boolean getAllowAdministration() {
        return store.getAllowAdministration();
    }

    /**
     * This setter method is used to call Config class for setting the value of
     * administration parameter.
     * 
     * @param allowAdministration
     */
    @Override
    public void setAllowAdministration(boolean allowAdministration) {
        store.setAllowAdministration(allowAdministration);
    }

    /**
     * This getter method is used to call Config class for getting the value of
     * licence parameter.
     * 
     * @return the licenseFile
     */
    @Override
    public String getLicenseFile() throws ConfigException {
        return store.getLicenseFile();
    }

    /**
     * This setter method is used to call Config class for setting the value of
     * licence parameter.
     * 
     * @param licenseFile
     */
    @Override
    public void setLicenseFile(String licenseFile) throws ConfigException {
        store.setLicenseFile(licenseFile);
    }

    /**
     * This getter method is used to call Config class for getting the value of
     * serialportbaudrate parameter.
     * 
     * @return the serialPortBaudrate
     */
    @Override
    public int getSerialPortBaudrate() {
        return store.getSerialPortBaudrate();
    }

    /**
     * This setter method is used to call Config class for setting the value of
     * serialportbaudrate parameter.
     * 
     * @param serialPortBaudrate
     */
    @Override
    public void setSerialPortBaudrate(int serialPortBaudrate) {
        store.setSerialPortBaudrate(serialPortBaudrate);
    }

    /**
     * This getter method is used to call Config class for getting the value of
     * serialportdatabits parameter.
     * 
     * @return the serialPortDataBits
     */
    @Override
    public int getSerialPortDataBits() {
        return store.getSerialPortDataBits();
    }

    /**
     * This setter method is used to call Config class for setting the value of
     * serialportdatabits parameter.
     * 
     * @param serialPortDataBits
     */
    @Override
    public void setSerialPortDataBits(int serialPortDataBits) {
        store.setSerialPortDataBits(serialPortDataBits);
    }

    /**
     * This getter method is used to call Config class for getting the value of
     * serialportparity parameter.
     * 
     * @return the serialPortParity
     */
    @Override
    public String getSerialPortParity() {
        return store.getSerialPortParity();
    }

    /**
     * This setter method is used to call Config class for setting the value of
     * serialportparity parameter.
     * 
     * @param serialPortParity
     */
    @Override
    public void setSerialPortParity(String serialPortParity) {
        store.setSerialPortParity(serialPortParity);
    }

    /**
     * This getter method is used to call Config class for getting the value of
     * serialportstopbits parameter.
     * 
     * @return the serialPortStopBits
     */
    @Override
    public double getSerialPortStopBits() {
        return store.getSerialPortStopBits();
    }

    /**
     * This setter method is used to call Config class for setting the value of
     * serialportstopbits parameter.
     * 
     * @param serialPortStopBits
     */
    @Override
    public void setSerialPortStopBits(double serialPortStopBits) {
        store.setSerialPortStopBits(serialPortStopBits);
    }

    /**
     * This getter method is used to call Config class for getting the value of
     * removalprotectioncheck parameter.
     * 
     * @return the removalProtectionCheck
     */
    @Override
    public boolean getRemovalProtectionCheck() {
        return store.getRemovalProtectionCheck();
    }

    /**
     * This setter method is used to call Config class for setting the value of
     * removalprotectioncheck parameter.
     * 
     * @param removalProtectionCheck
     */
    @Override
    public void setRemovalProtectionCheck(boolean removalProtectionCheck) {
        store.setRemovalProtectionCheck(removalProtectionCheck);
    }

    /**
     * This getter method is used to call Config class for getting the value of
     * deviceConnector parameter.
     * 
     * @return the deviceConnector
     */
    @Override
    public String getDeviceConnector() throws ConfigException {
        return store.getDeviceConnector();
    }

    /**
     * This setter method is used to call Config class for setting the value of
     * deviceConnector parameter.
     * 
     * @param deviceConnector
     */
    @Override
    public void setDeviceConnector(String deviceConnector) {
        store.setDeviceConnector(deviceConnector);
    }

    /**
     * This getter method is used to call Config class for getting the value of
     * logfile parameter.
     * 
     * @return the logfile
     */
    @Override
    public String getLogfile() {
        return store.getLogfile();
    }

    /**
     * This setter method is used to call Config class for setting the value of
     * logfile parameter.
     * 
     * @param logfile
     */
    @Override
    public void setLogfile(String logfile) {
        store.setLogfile(logfile);
    }

    /**
     * @return the simulation
     */
    @Override
    public boolean isSimulation() {
        return store.isSimulation();
    }

    /**
     * @param simulation
     *            the simulation to set
     */
    @Override
    public void setSimulation(boolean simulation) {
        store.setSimulation(simulation);
    }

    /**
     * Checks if the merchant journal is encrypted or not.
     * 
     * @return true if encrypted false otherwise.
     */
    @Override
    public boolean isMerchantJournalEncrypted() {
        return store.isMerchantJournalEncrypted();
    }

    /**
     * @param encrypted
     *            whether the merchant journal is encrypted.
     */
    @Override
    public void setMerchantJournalEncrypted(boolean encrypted) {
        store.setMerchantJournalEncrypted(encrypted);
    }

    /**
     * Tries to decrypt the journal with the given pin.
     * 
     * @param pin
     *            the pin to decrypt the journal.
     * @throws ConfigException
     *             if there is a problem with the configuration.
     * @throws CryptingException
     *             when the journal cannot be decrypted.
     */
    @Override
    public void decryptMerchantJournal(String pin) throws ConfigException,
            CryptingException {
        // Uses the journal location known to the store. The overload below takes an explicit
        // backup file instead.
        store.decryptMerchantJournal(pin);
    }

    /**
     * Tries to decrypt this backup of the journal with the given pin.
     * 
     * @param pin
     *            the pin to decrypt the journal.
     * @param backupFileName
     *            full path to file.
     * @throws ConfigException
     *             if there is a problem with the configuration.
     * @throws CryptingException
     *             when the journal cannot be decrypted.
     */
    @Override
    public void decryptMerchantJournal(String pin, String backupFileName)
            throws ConfigException, CryptingException {
        // backupFileName is a full path and is passed to the store unchanged.
        store.decryptMerchantJournal(pin, backupFileName);
    }

    /**
     * Gets the value of the low busy counter.
     * 
     * @return the counter.
     */
    @Override
    public int getLowBusyCounter() {
        return store.getLowBusyCounter();
    }

    /**
     * Sets the value of the low busy counter.
     * 
     * @param counter
     *            the value to set for lowBusyCounter.
     */
    @Override
    public void setLowBusyCounter(int counter) {
        store.setLowBusyCounter(counter);
    }

    /**
     * Gets the value of the high busy counter.
     * 
     * @return the counter.
     */
    @Override
    public int getHighBusyCounter() {
        return store.getHighBusyCounter();
    }

    /**
     * Sets the value of the high busy counter.
     * 
     * @param counter
     *            the value to set for highBusyCounter.
     */
    @Override
    public void setHighBusyCounter(int counter) {
        store.setHighBusyCounter(counter);
    }

    /**
     * Gets the date of the last reconciliation.
     * 
     * @return the last reconciliation.
     */
    @Override
    public Date getLastReconciliation() {
        return store.getLastReconciliation();
    }

    /**
     * Sets the date of the last reconciliation.
     * 
     * @param date
     *            the new date.
     */
    @Override
    public void setLastReconciliation(Date date) {
        store.setLastReconciliation(date);
    }

    /**
     * @return the VU number.
     */
    @Override
    public String getVUNr() {
        return store.getVUNr();
    }

    /**
     * @param vUNr
     *            the VU number to set
     */
    @Override
    public void setVUNr(String vUNr) {
        store.setVUNr(vUNr);
    }

    /**
     * @return the currency.
     */
    @Override
    public String getCurrency() {
        return store.getCurrency();
    }

    /**
     * @param currency
     *            the currency to set
     */
    @Override
    public void setCurrency(String currency) {
        store.setCurrency(currency);
    }

    /**
     * The USB values are passed straight through with no range check here, so a negative int is
     * forwarded as is.
     */
    @Override
    public int getUSBVendorID() {
        return store.getUSBVendorID();
    }

    @Override
    public void setUSBVendorID(int vendorId) {
        store.setUSBVendorID(vendorId);
    }

    @Override
    public int getUSBProductID() {
        return store.getUSBProductID();
    }

    @Override
    public void setUSBProductID(int productId) {
        store.setUSBProductID(productId);
    }

    @Override
    public int getUSBEndpointRead() {
        return store.getUSBEndpointRead();
    }

    @Override
    public void setUSBEndpointRead(int endpoint) {
        store.setUSBEndpointRead(endpoint);
    }

    @Override
    public int getUSBEndpointWrite() {
        return store.getUSBEndpointWrite();
    }

    @Override
    public void setUSBEndpointWrite(int endpoint) {
        store.setUSBEndpointWrite(endpoint);
    }

    /**
     * The file constructor logs this string, so whatever the store prints ends up in the log.
     */
    @Override
    public String toString() {
        return store.toString();
    }

    /**
     * @return the IP address of the shared terminal.
     */
    public String getSharedTerminalIP() {
        return store.getSharedTerminalIp();
    }

    /**
     * @param connectionString
     *            the IP address of the shared terminal.
     */
    public void setSharedTerminalIP(String connectionString) {
        store.setSharedTerminalIp(connectionString);
    }

    /**
     * @return the port number of the shared terminal.
     */
    public int getSharedTerminalPort() {
        return store.getSharedTerminalPort();
    }

    /**
     * @param productId
     *            the port number of the shared terminal.
     */
    public void setSharedTerminalPort(int productId) {
        store.setSharedTerminalPort(productId);
    }

    /**
     * @return whether this is a shared configuration.
     */
    public boolean isSharedConfig() {
        return store.hasSharedTerminalIp();
    }

}
