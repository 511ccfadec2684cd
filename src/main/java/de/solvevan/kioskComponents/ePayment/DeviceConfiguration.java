/*
 * Adds derived operations on top of the getters and setters this class calls on itself, which are
 * declared through Configuration and implemented by subclasses. PINs pass through StringCrypter on
 * the way in and out, and a fixed fallback value stands in whenever decryption yields null. A
 * newline-separated text is split into the five merchant data fields, stored in one call and then
 * persisted with save(). toRemoteConfig copies every stored value into a RemoteConfig, and
 * applyRemoteConfig writes them back through the same setters. toString assembles those same
 * values into one multi-line report.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.CryptingException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.sharedTerminal.RemoteConfig;

import java.util.Date;

/**
 * Abstract class for {@link Configuration}.
 * Part of the Device-classes of the payment terminal.
 */
public abstract class DeviceConfiguration implements Configuration {

    private static String warningNotSet = "" +
            "***** WARNING: Value NOT set! *****";

    /**
     * Default Constructor.
     */
    protected DeviceConfiguration() {
    }

    ////////////////
    // Merchant PIN
    ////////////////

    /**
     * Gets the Merchant PIN in decrypted form.
     * If the decryption fails, the default PIN "000000" is returned.
     */
    public final String getDecryptedMerchantPIN() throws ConfigException {

        // decryptPIN swallows a CryptingException and returns null, so a failed decryption is
        // never reported to the caller and yields the fallback value below.
        String s = decryptPIN(getMerchantPIN());
        return s != null ? s : "000000";
    }

    /**
     * Gets the Service PIN in decrypted form.
     * If the decryption fails, the default PIN "445566" is returned.
     */
    public final String getDecryptedServicePIN() throws ConfigException {

        // Same path as the merchant PIN; only the fallback value differs.
        String s = decryptPIN(getServicePIN());
        return s != null ? s : "445566";
    }

    /**
     * Sets the Merchant PIN in encrypted form.
     *
     * @exception ConfigException, if PIN is null or too long.
     */
    public final void setMerchantPINEncrypted(String pin) throws ConfigException {

        // Checked before the length test so that pin.length() cannot throw a NullPointerException.
        if (pin == null) {
            throw new ConfigException(31, "PIN is null.");
        }
        // Uses the same limit as encryptPIN, so encryptPIN never returns null here because of
        // length; 127 characters pass and 128 are rejected.
        if (pin.length() >= 128) {
            throw new ConfigException(31, "PIN is too large (must be <128)");
        }
        // If the crypter throws, encryptPIN returns null and that null is what gets stored.
        setMerchantPIN(encryptPIN(pin));
    }

    /**
     * Sets the Service PIN in encrypted form.
     *
     * @exception ConfigException, if PIN is null or too long.
     */
    public final void setServicePINEncrypted(String pin) throws ConfigException {

        // Same checks as setMerchantPINEncrypted, applied to the service PIN.
        if (pin == null) {
            throw new ConfigException(31, "PIN is null.");
        }
        if (pin.length() >= 128) {
            throw new ConfigException(31, "PIN is too large (must be <128)");
        }
        setServicePIN(encryptPIN(pin));
    }

    /**
     * Encrypts a PIN String.
     * If the pin is null or has an unappropriate length or the encryption fails,
     * a null String is returned.
     */
    public static final String encryptPIN(String pin) {

        // rc stays null in three cases: pin is null, pin has 128 or more characters, or the
        // crypter throws.
        String rc = null;
        try {
            if (pin != null && pin.length() < 128) {
                // A new StringCrypter is created for each call, so calls share no crypter state.
                rc = new StringCrypter().encrypt(pin);
            }
        } catch (CryptingException e) {
            // The failure is only printed to standard output and is not rethrown; callers see
            // nothing but the null result.
            System.out.println("    WARNING CryptingException: " + e.toString());
        }
        return rc;
    }

    /**
     * Decrypts a PIN String.
     * If the decryption fails, a null String is returned.
     */
    private static String decryptPIN(String encryptedPin) {

        // The input is handed to the crypter without a null check, so what happens on null input
        // is up to StringCrypter.
        String rc = null;
        try {
            rc = new StringCrypter().decrypt(encryptedPin);
        } catch (CryptingException e) {
            // As in encryptPIN, the failure is printed and turned into a null result.
            System.out.println("    WARNING CryptingException: " + e.toString());
        }
        return rc;
    }

    /**
     * imports the merchantData from a String to this DeviceConfiguration.
     * @param merchantData String in form of MerchantData 1 + "\n" +
     * MerchantData 2 + "\n" + MerchantData 3 + "\n" + MerchantData 4 + "\n" +
     * MerchantData 5
     */
    public final void importMerchantData(String merchantData, boolean keepEmptyFields) throws PayException {

        // Null or empty input returns early, so the stored merchant data stays unchanged and
        // save() is not called.
        if (merchantData == null || merchantData.length() == 0) {
            //kein Exception werfen
            return;
        }

        // Fields start empty, so a field with no matching line in the input counts as empty in the
        // keepEmptyFields step.
        String md1 = "";
        String md2 = "";
        String md3 = "";
        String md4 = "";
        String md5 = "";

        // i1 marks where the current field starts and i2 the newline that ends it.
        int i1 = 0;
        int i2 = 0;

        // Splits at no more than four newlines. For example, "A\nB" gives md1="A", md2="B" and md3
        // to md5 empty, while "A\n\nC\nD\nE\nF" gives md2 empty and md5="E\nF".
        int i = merchantData.indexOf('\n');
        if (i >= 0) {
           md1 = merchantData.substring(0, i);
           i1 = i + 1;
           if ((i2 = merchantData.indexOf('\n', i1)) >= 0) {
               md2 = merchantData.substring(i1, i2);
               i1 = i2 + 1;
               if ((i2 = merchantData.indexOf('\n', i1)) >= 0) {
                   md3 = merchantData.substring(i1, i2);
                   i1 = i2 + 1;
                   if ((i2 = merchantData.indexOf('\n', i1)) >= 0) {
                       md4 = merchantData.substring(i1, i2);
                       // The fifth field takes everything after the fourth newline, so any further
                       // lines remain inside md5.
                       md5 = merchantData.substring(i2 + 1);
                   } else {
                       // No fourth newline, so the rest of the text is field 4 and md5 stays
                       // empty.
                       md4 = merchantData.substring(i1);
                   }
               } else {
                   // No third newline, so the rest of the text is field 3.
                   md3 = merchantData.substring(i1);
               }
           } else {
               // No second newline, so the rest of the text is field 2.
               md2 = merchantData.substring(i1);
           }
        } else {
           // No newline at all, so the whole text becomes field 1.
           md1 = merchantData.substring(0);
        }

        // With keepEmptyFields, an empty field keeps its stored value, so the input "\nX" changes
        // only field 2. Without it, empty fields overwrite the stored ones.
        if (keepEmptyFields) {
            if (md1.length() == 0) {
                md1 = getMerchantData1();
            }
            if (md2.length() == 0) {
                md2 = getMerchantData2();
            }
            if (md3.length() == 0) {
                md3 = getMerchantData3();
            }
            if (md4.length() == 0) {
                md4 = getMerchantData4();
            }
            if (md5.length() == 0) {
                md5 = getMerchantData5();
            }
        }

        // All five fields are set in one call and then persisted. Because save() comes afterwards,
        // a failure in setMerchantData leaves nothing saved.
        setMerchantData(md1, md2, md3, md4, md5);
        save();
    }

    /**
     * compareTo(...) != 0 means "not equal", so only the exact string "00000000" and null are
     * rejected; any other string, including "0000000" with seven zeros, counts as valid.
     */
    public static final boolean isValidTerminalID(String terminalID) {

        return terminalID != null && terminalID.compareTo("00000000") != 0;
    }

    /**
     * Reads the stored terminal ID and applies the same rule as isValidTerminalID.
     */
    public final boolean hasTerminalID() throws ConfigException {

        return isValidTerminalID(getTerminalID());
    }

    /**
     * The total timeout is three times the ISO-layer timeout, in the same unit. For example, 30
     * gives 90, and toString labels both timeouts in seconds.
     */
    public final int getTotalTimeout() {
        return 3 * getTimeoutISOLayer();
    }

    /**
     * Returns a descriptive String representation.
     */
    @Override
    public String toString() {
        // Builds the whole report in one chain of appends, with each line ended by
        // FileUtil.LINE_SEPARATOR. The PINs are printed as stored, not decrypted.
        try {
            return new StringBuilder().append("++++++++++ DeviceConfiguration ++++++++++").append(FileUtil.LINE_SEPARATOR).append("TERMINAL").append(FileUtil.LINE_SEPARATOR).append("   ID .....................: ").append(getTerminalID()).append(FileUtil.LINE_SEPARATOR).append("   device .................: ").append(getDevice()).append(FileUtil.LINE_SEPARATOR).append("      connector to PC .....: ").append(getDeviceConnector()).append(FileUtil.LINE_SEPARATOR).append("         protocol .........: ").append(getDeviceProtocol()).append(FileUtil.LINE_SEPARATOR).append("      connectors ..........: ").append(FileUtil.LINE_SEPARATOR).append("         RS232").append(FileUtil.LINE_SEPARATOR).append("            COM port ......: ").append(getSerialPort()).append(FileUtil.LINE_SEPARATOR).append("            baudrate ......: ").append(getSerialPortBaudrate()).append(FileUtil.LINE_SEPARATOR).append("            data bits .....: ").append(getSerialPortDataBits()).append(FileUtil.LINE_SEPARATOR).append("            parity ........: ").append(getSerialPortParity()).append(FileUtil.LINE_SEPARATOR).append("            stop bits .....: ").append(getSerialPortStopBits()).append(FileUtil.LINE_SEPARATOR).append("         USB").append(FileUtil.LINE_SEPARATOR).append("            vendor ID .....: ").append(getUSBVendorID()).append(FileUtil.LINE_SEPARATOR).append("            product ID ....: ").append(getUSBProductID()).append(FileUtil.LINE_SEPARATOR).append("            endpoint read .: ").append(getUSBEndpointRead()).append(FileUtil.LINE_SEPARATOR).append("            endpoint write.: ").append(getUSBEndpointWrite()).append(FileUtil.LINE_SEPARATOR).append("         LAN").append(FileUtil.LINE_SEPARATOR).append("            local IP ......: ").append(getLanIPLocal()).append(FileUtil.LINE_SEPARATOR).append("            local port ....: ").append(getLanPortLocal()).append(FileUtil.LINE_SEPARATOR).append("            subnetMask ....: ").append(getLanSubnetMask()).append(FileUtil.LINE_SEPARATOR).append("            gateway IP ....: ").append(getLanGateway()).append(FileUtil.LINE_SEPARATOR).append("   network configuration ..: ").append(getNetworkConnection()).append(FileUtil.LINE_SEPARATOR).append("   card reader connection .: ").append(getCardReaderConnection()).append(FileUtil.LINE_SEPARATOR).append("   pinpad connection ......: ").append(getPinpadConnection()).append(FileUtil.LINE_SEPARATOR).append("   use internal printer ...: ").append(getUseInternalPrinter()).append(FileUtil.LINE_SEPARATOR).append("   allowed cards ..........: ").append(getAllowedCards()).append(FileUtil.LINE_SEPARATOR).append("PROVIDER").append(FileUtil.LINE_SEPARATOR).append("   ISDN").append(FileUtil.LINE_SEPARATOR).append("      1.Phone .............: ").append(getPhoneNr1()).append(FileUtil.LINE_SEPARATOR).append("      1.Datex/P ...........: ").append(getDatexpNr1()).append(FileUtil.LINE_SEPARATOR).append("      2.Phone .............: ").append(getPhoneNr2()).append(FileUtil.LINE_SEPARATOR).append("      2.Datex/P ...........: ").append(getDatexpNr2()).append(FileUtil.LINE_SEPARATOR).append("      phone prefix ........: ").append(getPhonePrefix()).append(FileUtil.LINE_SEPARATOR).append("   LAN").append(FileUtil.LINE_SEPARATOR).append("      1.IP ................: ").append(getLanIP1()).append(FileUtil.LINE_SEPARATOR).append("      1.Port ..............: ").append(getLanPort1()).append(FileUtil.LINE_SEPARATOR).append("      2.IP ................: ").append(getLanIP2()).append(FileUtil.LINE_SEPARATOR).append("      2.Port ..............: ").append(getLanPort2()).append(FileUtil.LINE_SEPARATOR).append("FILES").append(FileUtil.LINE_SEPARATOR).append("   config file ............: ").append(getConfigFile()).append(FileUtil.LINE_SEPARATOR).append("   license file ...........: ").append(getLicenseFile()).append(FileUtil.LINE_SEPARATOR).append("   log4j config file ......: ").append(getLogfile()).append(FileUtil.LINE_SEPARATOR).append("   merchant journal .......: ").append(getMerchantJournal()).append((isMerchantJournalEncrypted() ? " [encrypted]" : " [not encrypted]")).append(FileUtil.LINE_SEPARATOR).append("   pin blacklist ..........: ").append(getPINBlacklist()).append(FileUtil.LINE_SEPARATOR).append("PIN").append(FileUtil.LINE_SEPARATOR).append("   merchant PIN ...........: ").append(getMerchantPIN()).append(FileUtil.LINE_SEPARATOR).append("   service PIN ............: ").append(getServicePIN()).append(FileUtil.LINE_SEPARATOR).append("   max PIN tries ..........: ").append(getMaxPINTries()).append(FileUtil.LINE_SEPARATOR).append("TIMING").append(FileUtil.LINE_SEPARATOR).append("   timeout ................: ").append(getTimeout()).append(" sec").append(FileUtil.LINE_SEPARATOR).append("   timeout ISO layer ......: ").append(getTimeoutISOLayer()).append(" sec").append(FileUtil.LINE_SEPARATOR).append("   time to show texts .....: ").append(getDisplayTimeShowText()).append(" sec").append(FileUtil.LINE_SEPARATOR).append("DISPLAY").append(FileUtil.LINE_SEPARATOR).append("   messages ...............: ").append(isDisplayMessages()).append(FileUtil.LINE_SEPARATOR).append("   language ...............: ").append(getDisplayLanguage()).append(FileUtil.LINE_SEPARATOR).append("   allow administration ...: ").append(getAllowAdministration()).append(FileUtil.LINE_SEPARATOR).append("TEST").append(FileUtil.LINE_SEPARATOR).append("   simulation .............: ").append(isSimulation()).append(FileUtil.LINE_SEPARATOR).append("   merchant data 1 ........: ").append(getMerchantData1()).append(FileUtil.LINE_SEPARATOR).append("   merchant data 2 ........: ").append(getMerchantData2()).append(FileUtil.LINE_SEPARATOR).append("   merchant data 3 ........: ").append(getMerchantData3()).append(FileUtil.LINE_SEPARATOR).append("   merchant data 4 ........: ").append(getMerchantData4()).append(FileUtil.LINE_SEPARATOR).append("   merchant data 5 ........: ").append(getMerchantData5()).append(FileUtil.LINE_SEPARATOR).append("---------- DeviceConfiguration ----------").append(FileUtil.LINE_SEPARATOR).toString();
        } catch (ConfigException e) {
            // If any getter throws a ConfigException, the whole report is replaced by that
            // exception's text.
            return e.toString();
        }
    }

    /** creates a RemoteConfig from this DeviceConfiguration. */
    public final RemoteConfig toRemoteConfig() throws ConfigException {
        // Fills a new RemoteConfig from the current values; nothing is saved or changed on this
        // object.
        RemoteConfig rc = new RemoteConfig();
        rc.setDevice(getDevice());
        rc.setDeviceProtocol(getDeviceProtocol());
        rc.setNetworkConnection(getNetworkConnection());
        rc.setCardReaderConnection(getCardReaderConnection());
        rc.setPinpadConnection(getPinpadConnection());
        rc.setDeviceConnector(getDeviceConnector());
        rc.setTerminalID(getTerminalID());
        // The PINs are passed in their stored form; getDecryptedMerchantPIN and
        // getDecryptedServicePIN are not involved.
        rc.setMerchantPIN(getMerchantPIN());
        rc.setServicePIN(getServicePIN());
        rc.setVuNr(getVUNr());
        rc.setTimeout(getTimeout());
        rc.setTimeoutISOLayer(getTimeoutISOLayer());
        rc.setLowBusyCounter(getLowBusyCounter());
        rc.setHighBusyCounter(getHighBusyCounter());
        rc.setCheckRemovalProtection(getRemovalProtectionCheck());
        rc.setUseInternalPrinter(getUseInternalPrinter());
        rc.setAllowAdministration(getAllowAdministration());
        rc.setMerchantData1(getMerchantData1());
        rc.setMerchantData2(getMerchantData2());
        rc.setMerchantData3(getMerchantData3());
        rc.setMerchantData4(getMerchantData4());
        rc.setMerchantData5(getMerchantData5());
        rc.setCurrency(getCurrency());
        rc.setAllowedCards(getAllowedCards());
        rc.setMerchantJournal(getMerchantJournal());
        rc.setMerchantJournalEncrypted(isMerchantJournalEncrypted());
        rc.setMaxPINTries(getMaxPINTries());
        rc.setPinBlacklist(getPINBlacklist());
        rc.setDisplayMessages(isDisplayMessages());
        rc.setDisplayLanguage(getDisplayLanguage());
        rc.setDisplayTimeShowText(getDisplayTimeShowText());
        rc.setSerialPort(getSerialPort());
        rc.setSerialPortBaudrate(getSerialPortBaudrate());
        rc.setSerialPortDataBits(getSerialPortDataBits());
        rc.setSerialPortParity(getSerialPortParity());
        rc.setSerialPortStopBits(getSerialPortStopBits());
        rc.setUSBVendorID(getUSBVendorID());
        rc.setUSBProductID(getUSBProductID());
        rc.setUSBEndpointRead(getUSBEndpointRead());
        rc.setUSBEndpointWrite(getUSBEndpointWrite());
        // The five ISDN slots are filled in this order: phone 1, Datex/P 1, phone 2, Datex/P 2,
        // phone prefix. applyRemoteConfig passes call 1 to call 5 in the same order to
        // setPhoneConnection, so a round trip keeps each value in its slot.
        rc.setIsdnCall1(getPhoneNr1());
        rc.setIsdnCall2(getDatexpNr1());
        rc.setIsdnCall3(getPhoneNr2());
        rc.setIsdnCall4(getDatexpNr2());
        rc.setIsdnCall5(getPhonePrefix());
        rc.setIsdnUserData(getIsdnUserData());
        rc.setLanIP1(getLanIP1());
        rc.setLanIP2(getLanIP2());
        rc.setLanPort1(getLanPort1());
        rc.setLanPort2(getLanPort2());
        rc.setLanIPLocal(getLanIPLocal());
        rc.setLanPortLocal(getLanPortLocal());
        rc.setLanSubnetMask(getLanSubnetMask());
        rc.setLanGateway(getLanGateway());
        // The Date is passed on as returned by the getter, without copying.
        rc.setLastReconciliation(getLastReconciliation());
        return rc;
    }

    /** fills this object with values from a {@link RemoteConfig}. */
    public final void applyRemoteConfig(RemoteConfig rc) throws ConfigException {

        // Overwrites every field with the remote values. Unlike importMerchantData, it does not
        // call save(), so the result is not persisted here.
        this.setDevice(copyString(rc.getDevice()));
        this.setDeviceProtocol(copyString(rc.getDeviceProtocol()));
        this.setNetworkConnection(copyString(rc.getNetworkConnection()));
        this.setCardReaderConnection(copyString(rc.getCardReaderConnection()));
        this.setPinpadConnection(copyString(rc.getPinpadConnection()));
        this.setDeviceConnector(copyString(rc.getDeviceConnector()));
        this.setTerminalID(copyString(rc.getTerminalID()));
        // The PINs are taken as already-stored values and are not passed through encryptPIN.
        this.setMerchantPIN(copyString(rc.getMerchantPIN()));
        this.setServicePIN(copyString(rc.getServicePIN()));
        this.setVUNr(copyString(rc.getVuNr()));
        this.setTimeout(copyInt(rc.getTimeout()));
        this.setTimeoutISOLayer(copyInt(rc.getTimeoutISOLayer()));
        this.setLowBusyCounter(copyInt(rc.getLowBusyCounter()));
        this.setHighBusyCounter(copyInt(rc.getHighBusyCounter()));
        this.setRemovalProtectionCheck(copyBoolean(rc.isCheckRemovalProtection()));
        this.setUseInternalPrinter(copyBoolean(rc.isUseInternalPrinter()));
        this.setAllowAdministration(copyBoolean(rc.isAllowAdministration()));
        // The merchant data has no keep-empty handling here, so empty or null remote values
        // replace the stored ones.
        this.setMerchantData(copyString(rc.getMerchantData1()), copyString(rc.getMerchantData2()), copyString(rc.getMerchantData3()), copyString(rc.getMerchantData4()), copyString(rc.getMerchantData5()));
        this.setCurrency(copyString(rc.getCurrency()));
        this.setAllowedCards(copyString(rc.getAllowedCards()));
        this.setMaxPINTries(copyInt(rc.getMaxPINTries()));
        this.setPINBlacklist(copyString(rc.getPinBlacklist()));
        this.setDisplayMessages(copyBoolean(rc.isDisplayMessages()));
        this.setDisplayLanguage(copyString(rc.getDisplayLanguage()));
        this.setDisplayTimeShowText(copyInt(rc.getDisplayTimeShowText()));
        this.setSerialPort(copyString(rc.getSerialPort()));
        this.setSerialPortBaudrate(copyInt(rc.getSerialPortBaudrate()));
        this.setSerialPortDataBits(copyInt(rc.getSerialPortDataBits()));
        this.setSerialPortParity(copyString(rc.getSerialPortParity()));
        this.setSerialPortStopBits(copyDouble(rc.getSerialPortStopBits()));
        // Passes the five ISDN values in the order toRemoteConfig filled them.
        this.setPhoneConnection(copyString(rc.getIsdnCall1()), copyString(rc.getIsdnCall2()), copyString(rc.getIsdnCall3()), copyString(rc.getIsdnCall4()), copyString(rc.getIsdnCall5()));
        this.setIsdnUserData(copyString(rc.getIsdnUserData()));
        this.setLANConnection(copyString(rc.getLanIP1()), copyString(rc.getLanPort1()), copyString(rc.getLanIP2()), copyString(rc.getLanPort2()));
        this.setLanIPLocal(copyString(rc.getLanIPLocal()));
        this.setLanPortLocal(copyInt(rc.getLanPortLocal()));
        this.setLanSubnetMask(copyString(rc.getLanSubnetMask()));
        this.setLanGateway(copyString(rc.getLanGateway()));
        // Date is mutable, so a copy keeps later changes to the RemoteConfig's Date from reaching
        // this configuration.
        this.setLastReconciliation(copyDate(rc.getLastReconciliation()));
    }

    /**
     * Returns a distinct String instance with the same characters; null stays null.
     */
    private static String copyString(String s) {

        return s == null ? null : new String(s);
    }

    private static Date copyDate(Date d) {

        // Builds a new Date with the same millisecond value; null stays null.
        return d == null ? null : new Date(d.getTime());
    }

    /**
     * Primitives are passed by value, so this helper and the two below return their argument
     * unchanged.
     */
    private static int copyInt(int i) {

        return i;
    }

    private static boolean copyBoolean(boolean b) {

        return b;
    }

    private static double copyDouble(double d) {

        return d;
    }
}
