/*
 * Presents one Configuration view over two storage backends, choosing between them once by probing
 * the file for a shared-terminal IP. The shared settings go to whichever backend is active: file
 * path, save, reload, simulation, log file, merchant journal and its decryption, and the
 * shared-terminal IP and port. All other device, line, PIN and serial settings exist only in the
 * properties backend. In shared mode their getters return null or a fixed default and most of
 * their setters do nothing. The copy method pulls each of those settings from another
 * Configuration into the properties backend.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.CryptingException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;

import java.util.Date;

/**
 * Routes every Configuration call to one of two backends: the shared-terminal configuration or
 * the properties-based EpaymentConfig. The backend is chosen once in the constructor and never
 * changed later.
 */
public final class ConfigurationDelegate extends DeviceConfiguration implements Configuration {

    /**
     * Exactly one of propertiesConfig and sharedConfig is non-null once construction succeeds. Both
     * are assigned only in the constructor, so the mode stays fixed for the life of the object.
     */
    private EpaymentConfig propertiesConfig = null;

    /**
     * Keeps the same instance that passed the IP probe in the constructor, so shared mode never
     * reads the file a second time.
     */
    private SharedTerminalConfiguration sharedConfig = null;

    /**
     * <p>
     * Liest die Konfigurations-Datei. Enthält sie eine Shared-Terminal-IP,
     * wird die Shared-Terminal-Konfiguration verwendet, sonst die Properties-Konfiguration.
     * </p>
     * 
     * @param configFile
     *            URL auf die Konfigurations-Datei.
     * @param strict
     *            Wird nicht ausgewertet.
     * 
     * @throws ConfigException
     *             Wird geworfen, wenn die Konfiguration nicht gelesen werden
     *             konnte.
     */
    public ConfigurationDelegate(String configFile, boolean strict) throws ConfigException {
        // The superclass is fully built before any file access, so a failed read below throws out
        // of an otherwise initialised object that the caller never receives.
        super();
        // The file is always parsed as shared-terminal configuration first, just to test for the
        // IP. In properties mode the same file is read a second time by EpaymentConfig, and this
        // shared-terminal instance is discarded.
        SharedTerminalConfiguration shared = new SharedTerminalConfiguration(configFile);
        // The probe result alone picks the mode. A file that yields an IP gives shared mode, and
        // any other file gives properties mode, even if that second read later fails.
        if (shared.hasSharedTerminalIp()) {
            this.sharedConfig = shared;
        } else {
            // An exception thrown here ends construction, so the caller gets no delegate, with or
            // without a usable backend.
            this.propertiesConfig = new EpaymentConfig(configFile);
        }
    }

    /**
     * Persists through the active backend only. A PayException from the write reaches the caller
     * unchanged, and nothing is written for the inactive backend.
     */
    @Override
    public final void save() throws PayException {
        if (this.sharedConfig != null) {
            this.sharedConfig.writeConfigFile();
        } else {
            this.propertiesConfig.writeConfigFile();
        }
    }

    /**
     * Re-reads through the active backend. The mode chosen at construction is not probed again, so
     * the backend stays the same even if the file now differs.
     */
    @Override
    public final void reload() {
        if (this.sharedConfig != null) {
            this.sharedConfig.reloadConfig();
        } else {
            this.propertiesConfig.reloadConfig();
        }
    }

    @Override
    public final String getConfigFile() {
        // The else branches throughout rely on the one-backend rule. When sharedConfig is null,
        // propertiesConfig is non-null, so no further null check is needed.
        if (this.sharedConfig != null) {
            return this.sharedConfig.getConfigFile();
        }
        return this.propertiesConfig.getConfigFile();
    }

    /**
     * Both backends answer this, so the call works in either mode. In properties mode the value
     * comes from that backend's own data, not from the discarded probe instance.
     */
    public final String getSharedTerminalIp() {
        if (this.sharedConfig != null) {
            return this.sharedConfig.getSharedTerminalIp();
        }
        return this.propertiesConfig.getSharedTerminalIp();
    }

    /**
     * Storing an IP changes only the backend's value. The fields that select the mode are not
     * touched, so later calls keep routing to the same backend.
     */
    public final void setSharedTerminalIp(String ip) {
        if (this.sharedConfig != null) {
            this.sharedConfig.setSharedTerminalIp(ip);
        } else {
            this.propertiesConfig.setSharedTerminalIp(ip);
        }
    }

    /**
     * Like the IP, the port is available from both backends and is read from the active one.
     */
    public final int getSharedTerminalPort() {
        if (this.sharedConfig != null) {
            return this.sharedConfig.getSharedTerminalPort();
        }
        return this.propertiesConfig.getSharedTerminalPort();
    }

    /**
     * Writes the port into the active backend only; call save to persist it.
     */
    public final void setSharedTerminalPort(int port) {
        if (this.sharedConfig != null) {
            this.sharedConfig.setSharedTerminalPort(port);
        } else {
            this.propertiesConfig.setSharedTerminalPort(port);
        }
    }

    /**
     * Reports the backend's current value, which setSharedTerminalIp can change. It therefore does
     * not reliably tell which backend this object uses.
     */
    public final boolean hasSharedTerminalIp() {
        if (this.sharedConfig != null) {
            return this.sharedConfig.hasSharedTerminalIp();
        }
        return propertiesConfig.hasSharedTerminalIp();
    }

    /**
     * The text comes entirely from the active backend, so it shows nothing about which mode was
     * chosen.
     */
    @Override
    public final String toString() {
        if (sharedConfig != null) {
            return sharedConfig.toString();
        }
        return this.propertiesConfig.toString();
    }

    /**
     * Simulation is one of the settings both backends store, so it is never defaulted.
     */
    @Override
    public final boolean isSimulation() {
        if (this.sharedConfig != null) {
            return this.sharedConfig.isSimulation();
        }
        return this.propertiesConfig.isSimulation();
    }

    @Override
    public final void setSimulation(boolean simulation) {
        if (this.sharedConfig != null) {
            this.sharedConfig.setSimulation(simulation);
        } else {
            this.propertiesConfig.setSimulation(simulation);
        }
    }

    /**
     * The Configuration name "log file" maps to the backends' log-config value in both modes.
     */
    @Override
    public final String getLogfile() {
        if (this.sharedConfig != null) {
            return this.sharedConfig.getLogConfig();
        }
        return propertiesConfig.getLogConfig();
    }

    /**
     * Stores the value as the backend's log config. getLogfile returns it from the same field.
     */
    @Override
    public final void setLogfile(String logfile) {
        if (this.sharedConfig != null) {
            this.sharedConfig.setLogConfig(logfile);
        } else {
            this.propertiesConfig.setLogConfig(logfile);
        }
    }

    /**
     * Journal settings exist in both backends and are therefore always forwarded, never replaced
     * by null.
     */
    @Override
    public final String getMerchantJournal() {
        if (this.sharedConfig != null) {
            return this.sharedConfig.getMerchantJournal();
        }
        return this.propertiesConfig.getMerchantJournal();
    }

    @Override
    public final void setMerchantJournal(String merchantJournal) {
        if (this.sharedConfig != null) {
            this.sharedConfig.setMerchantJournal(merchantJournal);
        } else {
            this.propertiesConfig.setMerchantJournal(merchantJournal);
        }
    }

    /**
     * Forwards the encryption flag from whichever backend holds the journal settings.
     */
    @Override
    public final boolean isMerchantJournalEncrypted() {
        if (this.sharedConfig != null) {
            return this.sharedConfig.isMerchantJournalEncrypted();
        }
        return this.propertiesConfig.isMerchantJournalEncrypted();
    }

    @Override
    public final void setMerchantJournalEncrypted(boolean encrypted) {
        if (this.sharedConfig != null) {
            this.sharedConfig.setMerchantJournalEncrypted(encrypted);
        } else {
            this.propertiesConfig.setMerchantJournalEncrypted(encrypted);
        }
    }

    /**
     * Instance variant: the backend decrypts the journal named in its own settings into the given
     * output file, so it depends on the configured journal path.
     */
    @Override
    public final void decryptMerchantJournal(String outputFileName) throws ConfigException, CryptingException {
        if (this.sharedConfig != null) {
            this.sharedConfig.decryptMerchantJournal(outputFileName);
        } else {
            this.propertiesConfig.decryptMerchantJournal(outputFileName);
        }
    }

    /**
     * Static variant: both source and target are passed in. The mode only decides which class's
     * static routine runs, and no instance state is read.
     */
    @Override
    public final void decryptMerchantJournal(String merchantJournal, String targetFile) throws ConfigException,
            CryptingException {
        if (this.sharedConfig != null) {
            SharedTerminalConfiguration.decryptMerchantJournal(merchantJournal, targetFile);
        } else {
            EpaymentConfig.decryptMerchantJournal(merchantJournal, targetFile);
        }
    }

    @Override
    public final void copy(Configuration src) throws ConfigException {
        // Copying happens only in properties mode. In shared mode the call returns without touching
        // anything, and no exception is thrown.
        if (this.propertiesConfig != null) {
            EpaymentConfig dst = this.propertiesConfig;
            // The config file path is set first, before any other setting reaches dst.
            dst.setConfigFile(src.getConfigFile());
            dst.setSimulation(src.isSimulation());
            dst.setLogConfig(src.getLogfile());
            // The license value is passed through validateConfigFile. A ConfigException from this
            // step is caught, so copying carries on with the remaining settings.
            try {
                dst.validateConfigFile(src.getLicenseFile());
            } catch (ConfigException e) {
                // Empty
            }
            // If src is a delegate in shared mode, its getters give defaults here. For example dst
            // receives allow-administration true, timeout 30, baud rate 9600 and null for string
            // settings such as allowed cards.
            dst.setAllowAdministration(src.getAllowAdministration());
            dst.setAllowedCards(src.getAllowedCards());
            dst.setCardReaderConnection(src.getCardReaderConnection());
            dst.setComPort(src.getSerialPort());
            dst.setDevice(src.getDevice());
            dst.setDeviceConnector(src.getDeviceConnector());
            dst.setDeviceProtocol(src.getDeviceProtocol());
            dst.setDisplayLanguage(src.getDisplayLanguage());
            dst.setDisplayMessages(src.isDisplayMessages());
            dst.setLanGateway(src.getLanGateway());
            dst.setHighBusyCounter(src.getHighBusyCounter());
            // Both LAN provider endpoints are set in one call, in the order IP1, port1, IP2,
            // port2, matching setLANConnection.
            dst.setLanProviders(src.getLanIP1(), src.getLanPort1(), src.getLanIP2(), src
                    .getLanPort2());
            dst.setLastCashCrop(src.getLastReconciliation());
            dst.setLanIPLocal(src.getLanIPLocal());
            dst.setLanPortLocal(src.getLanPortLocal());
            dst.setLowBusyCounter(src.getLowBusyCounter());
            dst.setMaxPinTries(src.getMaxPINTries());
            // Uses the flag-taking merchant-data setter with false as the last argument, not the
            // five-argument setMerchantData that the interface method forwards to.
            dst.setMerchantDataWithFlag(src.getMerchantData1(), src.getMerchantData2(), src
                    .getMerchantData3(), src.getMerchantData4(), src.getMerchantData5(), false);
            dst.setMerchantPin(src.getMerchantPIN());
            dst.setNetworkConnection(src.getNetworkConnection());
            // Argument order is phone 1, datexp 1, phone 2, datexp 2, prefix. This is the same
            // order setPhoneConnection passes to setIsdnNumbers.
            dst.setIsdnNumbers(src.getPhoneNr1(), src.getDatexpNr1(), src.getPhoneNr2(), src
                    .getDatexpNr2(), src.getPhonePrefix());
            dst.setUserData(src.getIsdnUserData());
            dst.setPinBlacklist(src.getPINBlacklist());
            dst.setPinpadConnection(src.getPinpadConnection());
            dst.setCheckRemovalProtection(src.getRemovalProtectionCheck());
            dst.setSerialPortBaudrate(src.getSerialPortBaudrate());
            dst.setSerialPortDataBits(src.getSerialPortDataBits());
            dst.setSerialPortParity(src.getSerialPortParity());
            dst.setSerialPortStopBits(src.getSerialPortStopBits());
            dst.setServicePin(src.getServicePIN());
            dst.setLanSubnetMask(src.getLanSubnetMask());
            dst.setTimeout(src.getTimeout());
            // The ISO-layer timeout of the interface is stored under the backend's Mat7000 timeout
            // name.
            dst.setTimeoutMat7000(src.getTimeoutISOLayer());
            dst.setDisplayTimeShowText(src.getDisplayTimeShowText());
            dst.setUsbProductId(src.getUSBProductID());
            dst.setUsbVendorId(src.getUSBVendorID());
            // Currency and the USB endpoint values are not among the copied settings, so dst keeps
            // its own values for them.
            dst.setUseInternalPrinter(src.getUseInternalPrinter());
            dst.setVuNr(src.getVUNr());
            // Runs last. If it or any earlier src getter throws ConfigException, the settings
            // already applied stay in dst, because nothing is rolled back.
            dst.checkConfigPath(src.getTerminalID());
        }
    }

    @Override
    public final String getMerchantData1() {
        // The settings from here on exist only in the properties backend. In shared mode the
        // object-typed getters return null instead of a value.
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getMerchantData1();
    }

    /**
     * Same pattern as data slot 1: null in shared mode, otherwise slot 2 from the properties
     * backend.
     */
    @Override
    public final String getMerchantData2() {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getMerchantData2();
    }

    @Override
    public final String getMerchantData3() {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getMerchantData3();
    }

    @Override
    public final String getMerchantData4() {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getMerchantData4();
    }

    @Override
    public final String getMerchantData5() {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getMerchantData5();
    }

    @Override
    public final void setMerchantData(String merchantData1, String merchantData2,
            String merchantData3, String merchantData4, String merchantData5) {
        propertiesConfig.setMerchantData(merchantData1, merchantData2, merchantData3, merchantData4,
                merchantData5);
    }

    /**
     * Declares ConfigException, but in shared mode it returns null at once and never throws.
     */
    @Override
    public final String getDatexpNr1() throws ConfigException {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getDatexpNr1();
    }

    @Override
    public final String getDatexpNr2() throws ConfigException {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getDatexpNr2();
    }

    /**
     * Phone numbers, like the datexp numbers, are stored only in properties mode and come back
     * null in shared mode.
     */
    @Override
    public final String getPhoneNr1() throws ConfigException {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getPhoneNr1();
    }

    @Override
    public final String getPhoneNr2() throws ConfigException {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getPhoneNr2();
    }

    /**
     * The prefix is the fifth value given to setIsdnNumbers by setPhoneConnection and by copy.
     */
    @Override
    public final String getPhonePrefix() {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getPhonePrefix();
    }

    @Override
    public final void setPhoneConnection(String isdnNumber1, String isdnAdditional1,
            String isdnNumber2, String isdnAdditional2, String isdnPrefix) throws ConfigException {
        // In shared mode the property-only setters do nothing and report no error, so the value is
        // silently lost there.
        if (propertiesConfig != null) {
            propertiesConfig.setIsdnNumbers(isdnNumber1, isdnAdditional1, isdnNumber2,
                    isdnAdditional2, isdnPrefix);
        }
    }

    /**
     * The interface's ISDN user data is stored under the backend's plain user-data name.
     */
    @Override
    public final String getIsdnUserData() {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getUserData();
    }

    /**
     * This is a no-op in shared mode, so getIsdnUserData keeps returning null there.
     */
    @Override
    public final void setIsdnUserData(String isdnUserData) {
        if (propertiesConfig != null) {
            propertiesConfig.setUserData(isdnUserData);
        }
    }

    @Override
    public final String getLanIP1() throws ConfigException {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getLanIP1();
    }

    @Override
    public final String getLanIP2() throws ConfigException {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getLanIP2();
    }

    /**
     * LAN provider ports are handled as strings, unlike the local LAN port, which is an int.
     */
    @Override
    public final String getLanPort1() throws ConfigException {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getLanPort1();
    }

    @Override
    public final String getLanPort2() throws ConfigException {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getLanPort2();
    }

    /**
     * All four values go to the backend in one call. In shared mode all four are dropped together.
     */
    @Override
    public final void setLANConnection(String lanIP1, String lanPort1, String lanIP2,
            String lanPort2) {
        if (propertiesConfig != null) {
            propertiesConfig.setLanProviders(lanIP1, lanPort1, lanIP2, lanPort2);
        }
    }

    @Override
    public final String getLanIPLocal() throws ConfigException {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getLanIPLocal();
    }

    @Override
    public final void setLanIPLocal(String ip) {
        if (propertiesConfig != null) {
            propertiesConfig.setLanIPLocal(ip);
        }
    }

    /**
     * In shared mode this returns the fixed default 20007 rather than null, because the return
     * type is a primitive int.
     */
    @Override
    public final int getLanPortLocal() throws ConfigException {
        return propertiesConfig == null ? 20007 : propertiesConfig.getLanPortLocal();
    }

    @Override
    public final void setLanPortLocal(int port) {
        if (propertiesConfig != null) {
            propertiesConfig.setLanPortLocal(port);
        }
    }

    @Override
    public final String getLanSubnetMask() throws ConfigException {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getLanSubnetMask();
    }

    @Override
    public final void setLanSubnetMask(String ip) {
        if (propertiesConfig != null) {
            propertiesConfig.setLanSubnetMask(ip);
        }
    }

    @Override
    public final String getLanGateway() throws ConfigException {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getLanGateway();
    }

    @Override
    public final void setLanGateway(String ip) {
        if (propertiesConfig != null) {
            propertiesConfig.setLanGateway(ip);
        }
    }

    @Override
    public final String getAllowedCards() {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getAllowedCards();
    }

    @Override
    public final void setAllowedCards(String allowedCards) {
        if (propertiesConfig != null) {
            propertiesConfig.setAllowedCards(allowedCards);
        }
    }

    @Override
    public final String getMerchantPIN() throws ConfigException {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getMerchantPin();
    }

    @Override
    public final void setMerchantPIN(String merchantPin) {
        if (propertiesConfig != null) {
            propertiesConfig.setMerchantPin(merchantPin);
        }
    }

    @Override
    public final String getServicePIN() throws ConfigException {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getServicePin();
    }

    @Override
    public final void setServicePIN(String servicePin) {
        if (propertiesConfig != null) {
            propertiesConfig.setServicePin(servicePin);
        }
    }

    /**
     * The value returned as terminal ID is what the backend's buildHeaderText produces, not a
     * stored field read back unchanged.
     */
    @Override
    public final String getTerminalID() throws ConfigException {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.buildHeaderText();
    }

    /**
     * A new terminal ID is handed to checkConfigPath, which may throw ConfigException. In shared
     * mode nothing is called and nothing is thrown.
     */
    @Override
    public final void setTerminalID(String terminalId) throws ConfigException {
        if (propertiesConfig != null) {
            propertiesConfig.checkConfigPath(terminalId);
        }
    }

    /**
     * Fixed default of 30 in shared mode. In properties mode the backend's stored timeout is
     * returned.
     */
    @Override
    public final int getTimeout() {
        return propertiesConfig == null ? 30 : propertiesConfig.getTimeout();
    }

    /**
     * The value is forwarded unchanged, and no range is checked here.
     */
    @Override
    public final void setTimeout(int milliseconds) {
        if (propertiesConfig != null) {
            propertiesConfig.setTimeout(milliseconds);
        }
    }

    /**
     * Fixed default of 65 in shared mode. Otherwise the value is read from the backend's Mat7000
     * timeout.
     */
    @Override
    public final int getTimeoutISOLayer() {
        return propertiesConfig == null ? 65 : propertiesConfig.getTimeoutMat7000();
    }

    @Override
    public final void setTimeoutISOLayer(int milliseconds) {
        if (propertiesConfig != null) {
            propertiesConfig.setTimeoutMat7000(milliseconds);
        }
    }

    /**
     * The interface's serial port is the backend's COM port setting.
     */
    @Override
    public final String getSerialPort() {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getComPort();
    }

    @Override
    public final void setSerialPort(String serialPort) {
        if (propertiesConfig != null) {
            propertiesConfig.setComPort(serialPort);
        }
    }

    /**
     * Device, protocol and connector all follow the properties-only pattern and return null in
     * shared mode.
     */
    @Override
    public final String getDevice() throws ConfigException {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getDevice();
    }

    @Override
    public final void setDevice(String device) {
        if (propertiesConfig != null) {
            propertiesConfig.setDevice(device);
        }
    }

    @Override
    public final String getDeviceProtocol() throws ConfigException {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getDeviceProtocol();
    }

    @Override
    public final void setDeviceProtocol(String deviceProtocol) {
        if (propertiesConfig != null) {
            propertiesConfig.setDeviceProtocol(deviceProtocol);
        }
    }

    @Override
    public final String getNetworkConnection() throws ConfigException {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getNetworkConnection();
    }

    @Override
    public final void setNetworkConnection(String networkConnection) {
        if (propertiesConfig != null) {
            propertiesConfig.setNetworkConnection(networkConnection);
        }
    }

    @Override
    public final String getCardReaderConnection() {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getCardReaderConnection();
    }

    @Override
    public final void setCardReaderConnection(String cardReaderConnection) {
        if (propertiesConfig != null) {
            propertiesConfig.setCardReaderConnection(cardReaderConnection);
        }
    }

    @Override
    public final String getPinpadConnection() {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getPinpadConnection();
    }

    @Override
    public final void setPinpadConnection(String pinpadConnection) {
        if (propertiesConfig != null) {
            propertiesConfig.setPinpadConnection(pinpadConnection);
        }
    }

    /**
     * Defaults to true in shared mode, so messages count as shown when no properties backend
     * exists.
     */
    @Override
    public final boolean isDisplayMessages() {
        return propertiesConfig == null ? true : propertiesConfig.isDisplayMessages();
    }

    @Override
    public final void setDisplayMessages(boolean displayMessages) {
        if (propertiesConfig != null) {
            propertiesConfig.setDisplayMessages(displayMessages);
        }
    }

    @Override
    public final String getDisplayLanguage() {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getDisplayLanguage();
    }

    @Override
    public final void setDisplayLanguage(String displayLanguage) {
        if (propertiesConfig != null) {
            propertiesConfig.setDisplayLanguage(displayLanguage);
        }
    }

    /**
     * Fixed default of 3 PIN attempts in shared mode.
     */
    @Override
    public final int getMaxPINTries() {
        return propertiesConfig == null ? 3 : propertiesConfig.getMaxPinTries();
    }

    @Override
    public final void setMaxPINTries(int maxPINTries) {
        if (propertiesConfig != null) {
            propertiesConfig.setMaxPinTries(maxPINTries);
        }
    }

    @Override
    public final String getPINBlacklist() {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getPinBlacklist();
    }

    @Override
    public final void setPINBlacklist(String pinBlacklist) {
        if (propertiesConfig != null) {
            propertiesConfig.setPinBlacklist(pinBlacklist);
        }
    }

    /**
     * Fixed default of 3 in shared mode, the same number as the PIN-tries default.
     */
    @Override
    public final int getDisplayTimeShowText() {
        return propertiesConfig == null ? 3 : propertiesConfig.getDisplayTimeShowText();
    }

    @Override
    public final void setDisplayTimeShowText(int displayTimeShowText) {
        if (propertiesConfig != null) {
            propertiesConfig.setDisplayTimeShowText(displayTimeShowText);
        }
    }

    /**
     * Defaults to false in shared mode, which is the opposite of the allow-administration default.
     */
    @Override
    public final boolean getUseInternalPrinter() {
        return propertiesConfig == null ? false : propertiesConfig.isUseInternalPrinter();
    }

    @Override
    public final void setUseInternalPrinter(boolean useInternalPrinter) {
        if (propertiesConfig != null) {
            propertiesConfig.setUseInternalPrinter(useInternalPrinter);
        }
    }

    /**
     * Defaults to true in shared mode.
     */
    @Override
    public final boolean getAllowAdministration() {
        return propertiesConfig == null ? true : propertiesConfig.isAllowAdministration();
    }

    @Override
    public final void setAllowAdministration(boolean allowAdministration) {
        if (propertiesConfig != null) {
            propertiesConfig.setAllowAdministration(allowAdministration);
        }
    }

    /**
     * The license value is whatever the backend's resetState returns, so a read goes through that
     * method each time.
     */
    @Override
    public final String getLicenseFile() throws ConfigException {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.resetState();
    }

    /**
     * Hands the value to validateConfigFile, the same call copy uses, and lets its ConfigException
     * reach the caller.
     */
    @Override
    public final void setLicenseFile(String licenseFileUrl) throws ConfigException {
        if (propertiesConfig != null) {
            propertiesConfig.validateConfigFile(licenseFileUrl);
        }
    }

    /**
     * In shared mode the serial settings fall back to 9600 baud, 8 data bits and 1 stop bit, with
     * parity null.
     */
    @Override
    public final int getSerialPortBaudrate() {
        return propertiesConfig == null ? 9600 : propertiesConfig.getSerialPortBaudrate();
    }

    @Override
    public final void setSerialPortBaudrate(int serialPortBaudrate) {
        if (propertiesConfig != null) {
            propertiesConfig.setSerialPortBaudrate(serialPortBaudrate);
        }
    }

    @Override
    public final int getSerialPortDataBits() {
        return propertiesConfig == null ? 8 : propertiesConfig.getSerialPortDataBits();
    }

    @Override
    public final void setSerialPortDataBits(int serialPortDataBits) {
        if (propertiesConfig != null) {
            propertiesConfig.setSerialPortDataBits(serialPortDataBits);
        }
    }

    @Override
    public final String getSerialPortParity() {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getSerialPortParity();
    }

    @Override
    public final void setSerialPortParity(String serialPortParity) {
        if (propertiesConfig != null) {
            propertiesConfig.setSerialPortParity(serialPortParity);
        }
    }

    /**
     * Stop bits are a double, so the type allows non-integer counts. The shared-mode default is 1.
     */
    @Override
    public final double getSerialPortStopBits() {
        return propertiesConfig == null ? 1 : propertiesConfig.getSerialPortStopBits();
    }

    @Override
    public final void setSerialPortStopBits(double serialPortStopBits) {
        if (propertiesConfig != null) {
            propertiesConfig.setSerialPortStopBits(serialPortStopBits);
        }
    }

    /**
     * Defaults to false in shared mode.
     */
    @Override
    public final boolean getRemovalProtectionCheck() {
        return propertiesConfig == null ? false : propertiesConfig.isCheckRemovalProtection();
    }

    @Override
    public final void setRemovalProtectionCheck(boolean removalProtectionCheck) {
        if (propertiesConfig != null) {
            propertiesConfig.setCheckRemovalProtection(removalProtectionCheck);
        }
    }

    @Override
    public final String getDeviceConnector() throws ConfigException {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getDeviceConnector();
    }

    @Override
    public final void setDeviceConnector(String deviceConnector) {
        if (propertiesConfig != null) {
            propertiesConfig.setDeviceConnector(deviceConnector);
        }
    }

    /**
     * Shared-mode default of 3, below the high busy counter's default of 15.
     */
    @Override
    public final int getLowBusyCounter() {
        return propertiesConfig == null ? 3 : propertiesConfig.getLowBusyCounter();
    }

    @Override
    public final void setLowBusyCounter(int lowBusyCounter) {
        if (propertiesConfig != null) {
            propertiesConfig.setLowBusyCounter(lowBusyCounter);
        }
    }

    /**
     * Shared-mode default of 15.
     */
    @Override
    public final int getHighBusyCounter() {
        return propertiesConfig == null ? 15 : propertiesConfig.getHighBusyCounter();
    }

    @Override
    public final void setHighBusyCounter(int highBusyCounter) {
        if (propertiesConfig != null) {
            propertiesConfig.setHighBusyCounter(highBusyCounter);
        }
    }

    /**
     * The interface's last reconciliation is the backend's last-cash-crop date, and it is null in
     * shared mode.
     */
    @Override
    public final Date getLastReconciliation() {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getLastCashCrop();
    }

    /**
     * Passed to the backend as given. Null is not checked here.
     */
    @Override
    public final void setLastReconciliation(Date lastReconciliation) {
        if (propertiesConfig != null) {
            propertiesConfig.setLastCashCrop(lastReconciliation);
        }
    }

    @Override
    public final String getVUNr() {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getVuNr();
    }

    @Override
    public final void setVUNr(String vuNr) {
        if (propertiesConfig != null) {
            propertiesConfig.setVuNr(vuNr);
        }
    }

    /**
     * Currency is properties-only and is not transferred by copy, so it must be set on its own.
     */
    @Override
    public final String getCurrency() {
        if (propertiesConfig == null) {
            return null;
        }
        return propertiesConfig.getCurrency();
    }

    @Override
    public final void setCurrency(String currency) {
        if (propertiesConfig != null) {
            propertiesConfig.setCurrency(currency);
        }
    }

    /**
     * All four USB values default to 0 in shared mode.
     */
    @Override
    public final int getUSBVendorID() {
        return propertiesConfig == null ? 0 : propertiesConfig.getUsbVendorId();
    }

    @Override
    public final void setUSBVendorID(int vendorid) {
        if (propertiesConfig != null) {
            propertiesConfig.setUsbVendorId(vendorid);
        }
    }

    @Override
    public final int getUSBProductID() {
        return propertiesConfig == null ? 0 : propertiesConfig.getUsbProductId();
    }

    @Override
    public final void setUSBProductID(int productid) {
        if (propertiesConfig != null) {
            propertiesConfig.setUsbProductId(productid);
        }
    }

    /**
     * USB endpoints are available here but are not transferred by copy.
     */
    @Override
    public final int getUSBEndpointRead() {
        return propertiesConfig == null ? 0 : propertiesConfig.getUsbEndpointRead();
    }

    @Override
    public final void setUSBEndpointRead(int endpoint) {
        if (propertiesConfig != null) {
            propertiesConfig.setUsbEndpointRead(endpoint);
        }
    }

    /**
     * Same shared-mode default of 0 as the other USB values.
     */
    @Override
    public final int getUSBEndpointWrite() {
        return propertiesConfig == null ? 0 : propertiesConfig.getUsbEndpointWrite();
    }

    @Override
    public final void setUSBEndpointWrite(int endpoint) {
        if (propertiesConfig != null) {
            propertiesConfig.setUsbEndpointWrite(endpoint);
        }
    }

}
