/*
 * Wraps a key/value configuration file for a card payment terminal behind typed getters and
 * setters. setDefaults registers every key with its default value and help text. The overridden
 * afterLoad then checks the mandatory entries for the chosen network connection and protocol, and
 * onInit replaces both PINs by their encrypted form; toString prints a status report. All three
 * step aside once a shared terminal IP is set. Values are copied in from a Configuration or a
 * RemoteConfig and out to a RemoteConfig, the Call1 to Call4 slots being mapped per device type,
 * and buildPropertiesText lays out the written file by section.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.sharedTerminal.RemoteConfig;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.TreeSet;

/**********************************************************************************************
 *  Configuration file wrapper class.
 **********************************************************************************************/
public final class EpaymentConfig extends SharedTerminalConfiguration {

	/** Default values. */
	private static String   defaultLicenseFile      = "./AcmePayLicense.dat";
	/**
	 * All-zero placeholder terminal ID. checkConfigPath treats a stored value equal to it like a
	 * missing entry and replaces it, and a passed value equal to it never raises a terminal ID
	 * mismatch.
	 */
	private static String   defaultTerminalId       = "00000000";
	/**
	 * Fallbacks returned by getLowBusyCounter and getHighBusyCounter when the stored text cannot
	 * be parsed as an int; they are also the defaults registered in setDefaults.
	 */
	private static int      defaultLowBusyCounter   = 3;
	private static int      defaultHighBusyCounter  = 15;
	private static String   defaultDevice           = "MAT7000";
	private static String   defaultDeviceProtocol   = "KRONE";
	private static String   defaultCardReaderConnection = "Controller";
	private static String   defaultPinpadConnection = "Controller";
	private static String   defaultComPort          = "COM1";
	/**
	 * Fallback of getTimeoutMat7000 for a missing or unparsable value, and its registered default.
	 * toRemoteConfig, describeConfig and the status report all read that timeout through the
	 * getter, so they see this value when the entry is broken.
	 */
	private static int      defaultTimeoutMat7000   = 65;
	private static int      defaultTimeout          = 30;
	private static String   defaultArchivePath      = "./";
	private static String   defaultPinBlacklist     = "blacklist.cfg";
	private static boolean  defaultDisplayMessages  = true;
	private static String   defaultDisplayLanguage  = "de";
	private static int      defaultMaxPinTries      = 3;
	private static int      defaultDisplayTimeShowText = 3;
	private static Date     defaultLastCashCrop     = new Date(0); // date = 0L means 01.01.1970-00:00.00
	private static boolean  defaultCheckRemovalProtection = false;
	private static String   defaultSubnetMask         = "255.255.255.0";
	
	/**
	 * Network connection names compared with equalsIgnoreCase in afterLoad. The ISDN and serial
	 * ISDN names select the ISDN branch, the LAN name selects the local address checks;
	 * defaultNetworkConnection only serves as the default registered in setDefaults.
	 */
	private static String   defaultNetworkConnection  ="ISDN";
	private static String   lanNetworkConnection      ="LAN";
	private static String   isdnViaSerialConnection   ="ISDNviaSeriell";
	private static String   defaultIsdnConnection     ="ISDN";
	private static boolean  defaultUseInternalPrinter = false;
	private static boolean  defaultAllowAdministration = true;
	private static int      defaultSerialPortBaudrate = 9600;
	private static int      defaultSerialPortDataBits = 8;
	private static String   defaultSerialPortParity   = "N";
	private static double   defaultSerialPortStopBits = 1;
	private static String   defaultDeviceConnector    = "RS232";
	private static int      defaultPortLocal          = 20007;
	private static int      defaultSharedTerminalPort = 1099;
	
	/**
	 * Each ...Key field names one entry of the properties file. The ...Description beside it is
	 * the help text passed with every setValue, setInt, setBoolean, setDate or setDouble call for
	 * that key, so a key is written with the same text wherever it is set.
	 */
	private static String licenseFileKey = "LicenseFile";
	private static final String licenseFileDescription = 
		"Mandatory. Defines the full filename (use " +
		"'/'" +
		" instead of " +
		"'\\'" +
		") of the AcmePay license file. Default = ." +
		"/AcmePayLicense.dat." + "";
	/**
	 * Read through getMandatoryValue by getDevice and by the four ISDN number getters and
	 * setIsdnNumbers, where its value selects the Call slot mapping.
	 */
	private static String deviceKey = "Device";
	private static final String deviceDescription = 
		"Mandatory. Specifies the type of the EFT. Possible values are {Artema Modular, MAT7000, Artema Hybrid, iCT250, iWL250, iPP480, H5000, VX520,"+
		" VX680, OPP-C60, UX100, ZVT}";
	private static String deviceProtocolKey = "DeviceProtocol";
	private static final String deviceProtocolDescription = 
		"Mandatory. Defines the kind of protocol to communicate with the EFT. Possible values are {ZVT, KRONE}. Default=KRONE.";

	private static String networkConnectionKey = "NetworkConnection";
	private static final String networkConnectionDescription = 
		"Mandatory. Definition of the kind of connection to the network provider. Possible values are {LAN, ISDN, ISDNviaSeriell}.";
	private static String cardReaderConnectionKey = "CardReaderConnection";
	private static final String cardReaderConnectionDescription = 
		"Specifies the way, the card reader is connected to the EFT. Possible values are {Controller, PINPad, PC}";
	private static String pinpadConnectionKey = "PinpadConnection";
	private static final String pinpadConnectionDescription = 
		"Specifies the way, the PINpad is connected to the EFT. Possible values are {Controller}";

	private static String terminalIdKey = "TerminalID";
	private static String terminalIdDescription = 
		"Mandatory. The 8-digit ID of the EFT. Set this field to 00000000 if you dont't know it. " +
		"It will be replaced with the current EFT's ID. " +
		"An eft ID is necessary during eft initialisation.";	
	private static String vuNrKey = "VU_Nr";
	private static final String vuNrDescription = null;
	private static String timeoutKey = "Timeout";
	private static String timeoutDescription = 
		"The timeout in seconds for a network command. Default = 30.";
	private static String timeoutMat7000Key = "TimeoutMat7000";
	private static String timeoutMat7000Description = 
		"The timeout in seconds for the low level communication with the device (RS232 or TCP/IP) . Default = 65.";
	/**
	 * Both busy counters are stored with setInt but read back with Integer.parseInt and a
	 * fallback, so a malformed entry in the file does not stop their getters.
	 */
	private static String lowBusyCounterKey = "LowBusyCounter";
	private static final String lowBusyCounterDescription = 
		"A timeout counter for intermediate messages of normal running commands. " + 
		"Because intermediate messages arrive on must EFT every 60 sec, " +
		"this is a timeout in unit of minutes as well. " +
		"Default=3.";
	private static String highBusyCounterKey = "HighBusyCounter";
	private static final String highBusyCounterDescription = 
		"A timeout counter for intermediate messages of long running commands. " + 
		"Because intermediate messages arrive on most EFT every 60 sec, " +
		"this is a timeout in unit of minutes as well. " +
		"Default=15.";
	
	/**
	 * The five Call entries hold ISDN numbers whose meaning depends on the device. getPhoneNr1,
	 * getDatexpNr1, getPhoneNr2, getDatexpNr2 and setIsdnNumbers map Call1 to Call4 per device
	 * type, while Call5 holds the phone prefix for every device.
	 */
	private static final String call1Key = "Call1";
	private static final String call1Description = 
		"Mandatory. 1.ISDN phone number of the networkprovider. Value of 'NetworkConnection' must be set to 'ISDN' or 'ISDNviaSeriell'.";
	private static final String call2Key = "Call2";
	private static final String call2Description = 
		"Mandatory. 2.Datex-P number of the network provider. Value of 'NetworkConnection' must be set to 'ISDN' or 'ISDNviaSeriell'.";
	private static final String call3Key = "Call3";
	private static final String call3Description = 
		"Mandatory. 2.ISDN phone number of the networkprovider. Value of 'NetworkConnection' must be set to 'ISDN' or 'ISDNviaSeriell'.";
	private static final String call4Key = "Call4";
	private static final String call4Description = 
		"Mandatory. 2.Datex-P number of the network provider. Value of 'NetworkConnection' must be set to 'ISDN' or 'ISDNviaSeriell'.";
	private static final String call5Key = "Call5";
	private static final String call5Description = 
		"Mandatory. Phone prefix, if EFT is connected to a phone system. Value of 'NetworkConnection' must be set to 'ISDN' or 'ISDNviaSeriell'.";	
	private static final String ip1Key = "IP1";
	private static final String ip1Description =
		"Mandatory for KRONE protocol. 1.IP of the network provider. Value of 'NetworkConnection' must be set to 'LAN'.";
	private static final String ip2Key = "IP2";
	private static final String ip2Description =
		"Mandatory for KRONE protocol. 2.IP of the network provider. Value of 'NetworkConnection' must be set to 'LAN'.";
	private static final String port1Key = "PORT1";
	private static final String port1Description =
		"Mandatory for KRONE protocol. 1.Port of the network provider. Value of 'NetworkConnection' must be set to 'LAN'.";
	private static final String port2Key = "PORT2";
	private static final String port2Description =
		"Mandatory for KRONE protocol. 2.Port of the network provider. Value of 'NetworkConnection' must be set to 'LAN'.";
	private static final String ipLocalKey = "IPLocal";
	private static final String ipLocalDescription = 
		"Mandatory. Local IP of the EFT (DHCP is not supported). Value of 'NetworkConnection' must be set to 'LAN'.";
	private static final String portLocalKey = "PortLocal";
	private static final String portLocalDescription =
		"Mandatory. Local port of the EFT (DHCP is not supported). " +
		"Typical values: {ZVT protocol: 20007; KRONE protocol: 22000; Ingenico: 5577; CCV: 20007). "+
		"Default= 20007.";
	
	
	/**
	 * Unlike the other LAN address entries this one gets a non-empty default in setDefaults, yet
	 * getLanSubnetMask, toRemoteConfig and the status report still read it as mandatory.
	 */
	private static final String ipSubnetMaskKey = "IPSubnetMask";
	private static final String ipSubnetMaskDescription = 
		"Subnet Mask of EFT (DHCP is not supported). DEFAULT=255.255.255.0. Value of 'NetworkConnection' must be set to 'LAN'.";
	
	private static final String ipGatewayKey = "IPGateway";
	private static final String ipGatewayDescription = 
		"Mandatory. Gateway IP of EFT (DHCP is not supported). Value of 'NetworkConnection' must be set to 'LAN'.";
	/**
	 * Read and written as plain text with getValue and setValue; applyConfiguration fills it from
	 * the source's ISDN user data.
	 */
	private static String userDataKey = "UserData";
	private static final String userDataDescription = 
		"Specifies the Datex-P connection. Value of 'NetworkConnection' must be set to 'ISDN' or 'ISDNviaSeriell'.";
	private static String merchantData1Key = "MerchantData1";
	private static final String merchantData1Description = 
		"Internal value. Do not change.";
	private static String merchantData2Key = "MerchantData2";
	private static final String merchantData2Description = 
		"Internal value. Do not change.";
	private static String merchantData3Key = "MerchantData3";
	private static final String merchantData3Description = 
		"Internal value. Do not change.";
	private static String merchantData4Key = "MerchantData4";
	private static final String merchantData4Description = 
		"Internal value. Do not change.";
	private static String merchantData5Key = "MerchantData5";
	private static final String merchantData5Description = 
		"Internal value. Do not change.";
	/**
	 * The value loaded for this key, like the one for ServicePIN, is replaced by the output of
	 * DeviceConfiguration.encryptPIN in onInit, so later reads return the encrypted form.
	 */
	private static String merchantPinKey = "MerchantPIN";
	private static String merchantPinDescription = 
		"Mandatory. The merchant password of the EFT.";
	private static String servicePinKey = "ServicePIN";
	private static String servicePinDescription = 
		"Mandatory. The service password of the EFT.";
	private static String currencyKey = "Currency";
	private static final String currencyDescription = 
		"Configures the currency of the EFT as a hexadecimal value. " +
		"See ISO-4217 for further details (EUR=0x0978, GBP=0x826).";
	private static String cardKey = "Card";
	private static String cardDescription = null;
	private static String archivePathKey = "ArchivePath";
	private static final String archivePathDescription = 
		"Internal value. Do not change.";
	private static String maxPinTriesKey = "MaxPINTries";
	private static final String maxPinTriesDescription = 
		"Internal value. Do not change.";
	private static String pinBlacklistKey = "PINBlacklist";
	private static final String pinBlacklistDescription = 
		"Internal value. Do not change.";
	private static String displayTimeShowTextKey = "DisplayTimeShowText";
	private static final String displayTimeShowTextDescription = 
		"Internal value. Do not change.";
	/**
	 * The serial port settings are read with getInt, getValue and getDouble, without the parse
	 * fallback that the timeout and busy counter getters use.
	 */
	private static String serialPortBaudrateKey = "SerialPortBaudrate";
	private static final String serialPortBaudrateDescription = 
		"Defines the baudrate. Possible values = {9600, 115200}. Default=9600.";
	private static String serialPortDataBitsKey = "SerialPortDataBits";
	private static final String serialPortDataBitsDescription = 
		"Defines the amount of data bits. Possible values = {5, 6, 7, 8}. Default=8.";
	private static String serialPortParityKey = "SerialPortParity";
	private static final String serialPortParityDescription = 
		"Defines the parity. Possible values = {'N'=none, 'O=odd, 'E'=even, 'M'=mark, 'S'=space}. Default='N'.";
	private static String serialPortStopBitsKey = "SerialPortStopBits";
	private static final String serialPortStopBitsDescription = 
		"Defines the amount of stop bits. Possible values = {1.0, 1.5, 2.0}. Default for KRONE protocol = 1.0. Default for EFT protocol = 2.0.";
	private static String usbVendorIdKey = "USBVendorID";
	private static final String usbVendorIdDescription = 
		"Defines the vendorID of the USB device (2 byte unsigned integer). Known values: {Artema Hybrid: 5162 (=0x142A)}";
	private static String usbProductIdKey = "USBProductID";
	private static final String usbProductIdDescription = 
		"Defines the productID of the USB device (2 byte unsigned integer). Known values: {Artema Hybrid: 3 (=0x0003}.";
	private static String usbEndpointReadKey = "USBEndpointRead";
	private static final String usbEndpointReadDescription = 
		"The endpoint address (1 byte) for read commands. Known values: {Artema Hybrid: 130 (=0x82)}.";
	private static String usbEndpointWriteKey = "USBEndpointWrite";
	private static final String usbEndpointWriteDescription = 
		"The endpoint address (1 byte) for read commands. Known values: {Artema Hybrid: 1 (=0x01)}.";
	private static String comPortKey = "COMPort";
	private static String comPortDescription =
		"The COM port of the EFT. Samples: COM1, /dev/ttyS1.";
	/**
	 * Stored with setBoolean and read with getBoolean by isDisplayMessages, toRemoteConfig and the
	 * status report.
	 */
	private static String displayMessagesKey = "DisplayMessages";
	private static final String displayMessagesDescription =
		"Configures the EFT to send display messages (=true) or not (=false) during transactions. " +
		"These display messages are then available in AcmePay, or not. " +
		"Default=true.";
	private static String displayLanguageKey = "DisplayLanguage";
	private static final String displayLanguageDescription = 
		"Defines the language of the display texts on the EFT. " + 
		"Default=de. " + 
		"Samples: en, de, fr, it (see http://ftp.ics.uci.edu/pub/ietf/http/related/iso639.txt)";
	/**
	 * Stored with setDate and read with getDate. applyConfiguration and applyRemoteConfig fill it
	 * from the source's last reconciliation date, and toRemoteConfig hands it back as the last
	 * reconciliation.
	 */
	private static String lastCashCropKey = "LastCashCrop";
	private static final String lastCashCropDescription = 
		"Internal value. Do not change.";
	
	private static String checkRemovalProtectionKey = "CheckRemovalProtection";
	private static final String checkRemovalProtectionDescription = 
		"Boolean flag to activate (=true) or deactivate (=false) the state request on the PINPad after a payment transaction. " +
		"Default=false.";
	private static String useInternalPrinterKey = "UseInternalPrinter";
	private static final String useInternalPrinterDescription = 
		"Boolean flag to activate (=true) or deactivate (=false) the internal printer of the EFT. " + 
		"Default=false.";
	private static String allowAdministrationKey = "AllowAdministration";
	private static final String allowAdministrationDescription = 
		"Boolean flag to allow (=true) or deny (=false) the administration functions on the EFT keyboard. " +
		"Default=true.";
	/**
	 * Mandatory: getDeviceConnector and toRemoteConfig read it through getMandatoryValue, and
	 * afterLoad calls the getter so that a missing entry throws.
	 */
	private static String deviceConnectorKey = "DeviceConnector";
	private static final String deviceConnectorDescription = 
		"The way, the eft is connected to AcmePay. This is a mandatory field. " +
		"Possible values are {RS232, USB, LAN}. " +
		"Default=RS232.";
	
	
	/**
	 * Sets all configuration entries with their default values and descriptions.
	 */
	@Override
	protected final void setDefaults()
	{
		// The inherited entries are registered first. Every entry below is then added with its
		// default and help text, an empty string where no default exists.
		super.setDefaults();
		
        setValue(licenseFileKey, defaultLicenseFile, licenseFileDescription);
        setValue(terminalIdKey, defaultTerminalId, terminalIdDescription);
        
        // VU_Nr and Card are registered with a null description, so they carry no help text.
        setValue(vuNrKey, "", vuNrDescription);
        // Timeout is registered with setInt here, while setTimeout later writes it as text through
        // setValue; getTimeout reads it with getInt either way.
        setInt(timeoutKey, defaultTimeout, timeoutDescription);
        setInt(timeoutMat7000Key, defaultTimeoutMat7000, timeoutMat7000Description);
               
        // All Call and provider LAN entries start empty. afterLoad reads the provider LAN ones
        // through getMandatoryValue only when NetworkConnection is LAN and the protocol is the
        // default, so other setups can leave them unset.
        setValue(call1Key, "", call1Description);
        setValue(call2Key, "", call2Description);
        setValue(call3Key, "", call3Description);
        setValue(call4Key, "", call4Description);
        setValue(call5Key, "", call5Description);
        setValue(ip1Key, "", ip1Description);
        setValue(ip2Key, "", ip2Description);
        setValue(port1Key, "", port1Description);
        setValue(port2Key, "", port2Description);
        setValue(ipLocalKey, "", ipLocalDescription);
        // The local port is the only port stored as an int and is read back through
        // getMandatoryInt; the provider ports PORT1 and PORT2 are plain strings.
        setInt(portLocalKey,defaultPortLocal,portLocalDescription);
        setValue(ipSubnetMaskKey, defaultSubnetMask, ipSubnetMaskDescription);
        setValue(ipGatewayKey, "", ipGatewayDescription);
        
        // ArchivePath is registered and written to the file, but no getter for it exists in this
        // class.
        setValue(archivePathKey, defaultArchivePath, archivePathDescription);
        setValue(pinBlacklistKey, defaultPinBlacklist, pinBlacklistDescription);
        setValue(userDataKey, "", userDataDescription);
        setValue(merchantPinKey, "", merchantPinDescription);
        setValue(servicePinKey, "", servicePinDescription);
        setValue(currencyKey, "", currencyDescription);
        setValue(cardKey, "", cardDescription);
        setValue(comPortKey, defaultComPort, comPortDescription);
        // Booleans, ints, doubles and the date go through the matching typed setter so that the
        // getBoolean, getInt, getDouble and getDate reads find a value they can convert.
        setBoolean(displayMessagesKey, defaultDisplayMessages, displayMessagesDescription);
        setValue(displayLanguageKey, defaultDisplayLanguage, displayLanguageDescription);
        setInt(lowBusyCounterKey, defaultLowBusyCounter, lowBusyCounterDescription);
        setInt(highBusyCounterKey, defaultHighBusyCounter, highBusyCounterDescription);

        setValue(merchantData1Key, "", merchantData1Description);
        setValue(merchantData2Key, "", merchantData2Description);
        setValue(merchantData3Key, "", merchantData3Description);
        setValue(merchantData4Key, "", merchantData4Description);
        setValue(merchantData5Key, "", merchantData5Description);
        // Device, protocol and network connection are registered with defaults here, and afterLoad
        // later reads all three as mandatory entries.
        setValue(deviceKey, defaultDevice, deviceDescription);
        setValue(deviceProtocolKey, defaultDeviceProtocol, deviceProtocolDescription);
        setValue(networkConnectionKey,defaultNetworkConnection,networkConnectionDescription);
        setValue(cardReaderConnectionKey,defaultCardReaderConnection,cardReaderConnectionDescription);
        setValue(pinpadConnectionKey,defaultPinpadConnection,pinpadConnectionDescription);

        setInt(maxPinTriesKey, defaultMaxPinTries, maxPinTriesDescription);
        setInt(displayTimeShowTextKey, defaultDisplayTimeShowText, displayTimeShowTextDescription);
        // The default is the epoch, new Date(0), as the comment on defaultLastCashCrop states.
        setDate(lastCashCropKey, defaultLastCashCrop, lastCashCropDescription);
        setBoolean(checkRemovalProtectionKey, defaultCheckRemovalProtection, checkRemovalProtectionDescription);

        setBoolean(useInternalPrinterKey, defaultUseInternalPrinter, useInternalPrinterDescription);
        setBoolean(allowAdministrationKey, defaultAllowAdministration, allowAdministrationDescription);
        
        // Serial port defaults: baud rate 9600, 8 data bits, parity N and 1.0 stop bits, the last
        // as a double.
        setInt(serialPortBaudrateKey, defaultSerialPortBaudrate, serialPortBaudrateDescription);
        setInt(serialPortDataBitsKey, defaultSerialPortDataBits, serialPortDataBitsDescription);
        setValue(serialPortParityKey, defaultSerialPortParity, serialPortParityDescription);
        setDouble(serialPortStopBitsKey, defaultSerialPortStopBits, serialPortStopBitsDescription);
        
        // The device connector defaults to RS232 and is read as mandatory by afterLoad and
        // toRemoteConfig.
        setValue(deviceConnectorKey, defaultDeviceConnector, deviceConnectorDescription);
        
        // The two shared terminal entries use literal key names, repeated as literals in
        // buildPropertiesText, so renaming one means changing both places.
        setValue("SharedTerminalIP", "",
                "Mandatory for sharedTerminalServer. Defines the IP of the machine, where AcmePay SharedTerminalServer is running. If this value is set, AcmePay is running in SharedTerminalServer mode.");
        setInt("SharedTerminalPort", defaultSharedTerminalPort,
                "Mandatory for sharedTerminalServer. Sets the port of the Java RMI registry, where AcmePay SharedTerminalServer is running. Default= 1099.");
        
        // USB entries default to 0 and are stored as ints. applyConfiguration copies only vendor
        // and product ID, while applyRemoteConfig and toRemoteConfig also carry both endpoints.
        setInt(usbVendorIdKey, 0, usbVendorIdDescription);
        setInt(usbProductIdKey, 0, usbProductIdDescription);
        setInt(usbEndpointReadKey, 0, usbEndpointReadDescription);
        setInt(usbEndpointWriteKey, 0, usbEndpointWriteDescription);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param configFile is the configuration file to use.
	 * @throws ConfigException if error occurs.
	 */
	public EpaymentConfig(String configFile) throws ConfigException
	{
		// No state of its own is set up here; every value lives in the inherited key/value store
		// that the setters below write to.
		super(configFile);
	}
	
	
	/**
	 * Applies all values from the passed Configuration to this configuration.
	 * 
	 * @param configuration is the configuration.
	 * @throws ConfigException if error occurs.
	 */
	public final void applyConfiguration(Configuration configuration) throws ConfigException {
		// Copies each setting from the passed Configuration into this one through the typed
		// setters and reconciles the terminal ID last. Config file name and simulation flag are
		// taken over before anything else.
		this.setConfigFile(configuration.getConfigFile());
		setSimulation(configuration.isSimulation());
		
        this.setLogConfig(configuration.getLogfile());
        // validateConfigFile stores the license file before checking it, so the path is kept even
        // when it is empty or the file does not exist; the exception is dropped here and copying
        // goes on.
        try {this.validateConfigFile(configuration.getLicenseFile());} catch(ConfigException error) {}
        this.setAllowAdministration(configuration.getAllowAdministration());
        this.setAllowedCards(configuration.getAllowedCards());
        this.setCardReaderConnection(configuration.getCardReaderConnection());
        // The source's serial port name becomes the COMPort entry.
        this.setComPort(configuration.getSerialPort());
        // The device must be set before setIsdnNumbers further down, because that method reads the
        // device entry to decide which Call slot receives which number.
        this.setDevice(configuration.getDevice());
        this.setDeviceConnector(configuration.getDeviceConnector());
        this.setDeviceProtocol(configuration.getDeviceProtocol());
        this.setDisplayLanguage(configuration.getDisplayLanguage());
        this.setDisplayMessages(configuration.isDisplayMessages());
        this.setLanGateway(configuration.getLanGateway());
        this.setHighBusyCounter(configuration.getHighBusyCounter());
        // Arguments are passed as IP1, port 1, IP2, port 2, which matches the parameter order of
        // setLanProviders.
        this.setLanProviders(configuration.getLanIP1(), configuration.getLanPort1(), configuration.getLanIP2(), configuration.getLanPort2());
        // The source's last reconciliation date becomes the LastCashCrop entry.
        this.setLastCashCrop(configuration.getLastReconciliation());
        
        this.setLanIPLocal(configuration.getLanIPLocal());
        this.setLanPortLocal(configuration.getLanPortLocal());
        this.setLowBusyCounter(configuration.getLowBusyCounter());
        this.setMaxPinTries(configuration.getMaxPINTries());
        // Passes false for allowEmpty, the same value setMerchantData passes; the five values are
        // written as given.
        this.setMerchantDataWithFlag(configuration.getMerchantData1(), configuration.getMerchantData2(), configuration.getMerchantData3(), configuration.getMerchantData4(), configuration.getMerchantData5(), false);
        this.setMerchantPin(configuration.getMerchantPIN());
        this.setNetworkConnection(configuration.getNetworkConnection());
        // Arguments come in phone 1, Datex-P 1, phone 2, Datex-P 2, prefix order, which
        // setIsdnNumbers maps to Call slots using the device set above.
        this.setIsdnNumbers(configuration.getPhoneNr1(), configuration.getDatexpNr1(), configuration.getPhoneNr2(), configuration.getDatexpNr2(), configuration.getPhonePrefix());
        this.setUserData(configuration.getIsdnUserData());
        this.setPinBlacklist(configuration.getPINBlacklist());
        this.setPinpadConnection(configuration.getPinpadConnection());
        this.setCheckRemovalProtection(configuration.getRemovalProtectionCheck());
        this.setSerialPortBaudrate(configuration.getSerialPortBaudrate());
        this.setSerialPortDataBits(configuration.getSerialPortDataBits());
        this.setSerialPortParity(configuration.getSerialPortParity());
        this.setSerialPortStopBits(configuration.getSerialPortStopBits());
        this.setServicePin(configuration.getServicePIN());
        this.setLanSubnetMask(configuration.getLanSubnetMask());
        this.setTimeout(configuration.getTimeout());
        // The source's ISO layer timeout is stored under the TimeoutMat7000 key, the same pairing
        // that toRemoteConfig and applyRemoteConfig use.
        this.setTimeoutMat7000(configuration.getTimeoutISOLayer());
        this.setDisplayTimeShowText(configuration.getDisplayTimeShowText());
        this.setUsbProductId(configuration.getUSBProductID());
        this.setUsbVendorId(configuration.getUSBVendorID());
        this.setUseInternalPrinter(configuration.getUseInternalPrinter());
        this.setVuNr(configuration.getVUNr());
        // Runs last: on a terminal ID conflict it throws after all other values were already
        // applied, and when the file defines no ID it stores the passed one and rewrites the
        // config file through writeConfigFile.
        this.checkConfigPath(configuration.getTerminalID());		
	}
	
	/**
	 * Checks the values just loaded. Throws a ConfigException if a mandatory value is missing or invalid.
	 * Nothing is checked when a shared terminal IP is set.
	 */
	@Override
	protected final void afterLoad() throws ConfigException 
	{
		// Superclass checks run first, so they apply even in shared terminal mode, where every
		// check below is skipped.
		super.afterLoad();
		
		// With a shared terminal IP set no local device values are required, so nothing further is
		// validated.
		if (hasSharedTerminalIp())
		{
			return;
		}
		
		// buildHeaderText already throws unless TerminalID is exactly eight digits;
		// DeviceConfiguration.isValidTerminalID then applies its own test to the same value.
		String terminalId = buildHeaderText();
		if (!DeviceConfiguration.isValidTerminalID(terminalId))
		{
			throw new ConfigException(31,
					"Mandatory key 'TerminalID' is set but has invalid value in config file. This value MUST be changed to an 8-digit value like 12345678.");
		}
		
		// require to have all necessary values set from config file here. Exceptions are raised otherwise.
		getDevice();
		// These calls only raise exceptions for missing entries; their results are discarded.
		getDeviceConnector();
		getDeviceProtocol();
		getNetworkConnection();
		getMerchantPin();
		getServicePin();
		// The license file entry must be present, but unlike validateConfigFile no existence check
		// on disk is made here.
		getMandatoryValue(licenseFileKey);
		
		// The comparisons are case-insensitive, so lan or isdn in the file select the same
		// branches; any other value skips both branches and no network entry is checked.
		String networkConnection = getNetworkConnection();
		String deviceProtocol = getDeviceProtocol();
		if( networkConnection.equalsIgnoreCase(defaultIsdnConnection) || networkConnection.equalsIgnoreCase(isdnViaSerialConnection) )
		{
			// getPhoneNr1 and the other ISDN getters read the Call entries through getValue, not
			// getMandatoryValue, so empty Call entries are accepted in this branch.
			this.getPhoneNr1();
			this.getPhoneNr2();
			this.getDatexpNr1();
			this.getDatexpNr2();
		}
		else if (networkConnection.equalsIgnoreCase(lanNetworkConnection))
		{
			// network LAN access
			this.getLanIPLocal();
			// The local port, IP and gateway are required for any LAN protocol.
			this.getLanPortLocal();
			this.getLanGateway();
			// Provider IPs and ports are required only for the protocol named by
			// defaultDeviceProtocol; with any other protocol over LAN only the local IP, port and
			// gateway must be set.
			if (deviceProtocol.equalsIgnoreCase(defaultDeviceProtocol))
			{
				this.getLanIP1();
				this.getLanIP2();
				this.getLanPort1();
				this.getLanPort2();
			}
		}
	}
	
	/**
	 * Checks that at least one complete pair of Call* entries is set and no pair is only half set.
	 * @throws ConfigException if the check fails.
	 */
	private void validateIsdnCalls() throws ConfigException
	{
		// Reads all four Call entries raw, without the per-device mapping of getPhoneNr1 and the
		// other ISDN getters.
		String call1 = this.getValue(call1Key);
		String call2 = this.getValue(call2Key);
		String call3 = this.getValue(call3Key);
		String call4 = this.getValue(call4Key);
		// Fails when Call1 and Call3 are both empty, when Call2 and Call4 are both empty, or when
		// Call1 or Call3 is set while its partner Call2 or Call4 is empty. Example: Call1=a,
		// Call2=b, Call3 and Call4 empty passes; Call1 empty, Call2=b, Call3=c, Call4 empty fails
		// on the last test.
		if( 
			((call1==null||call1.length()==0)&&(call3==null||call3.length()==0))
			||((call2==null||call2.length()==0)&&(call4==null||call4.length()==0))
			||((call1!=null&&call1.length()>0)&&(call2==null||call2.length()==0))
			||((call3!=null&&call3.length()>0)&&(call4==null||call4.length()==0))   
		)
		{
			throw new ConfigException(31,
					"Mandatory keys 'Call1', 'Call2'. 'Call3', 'Call4' have no value in config file. These values MUST be set, when 'NetworkConnection' is set to 'ISDN' or 'ISDNviaSeriell'.");
		}
	}
	
	/**
	 * Returns the license file entry.
	 * @return the license file.
	 * @throws ConfigException if the entry is not set.
	 */
	public final String resetState() throws ConfigException
	{
		// Returns the LicenseFile entry read through getMandatoryValue and changes no state.
		return getMandatoryValue(licenseFileKey);
	}
	
	/**
	 * Sets the license file and checks that it is not empty and exists.
	 * @param licenseFile is the license file.
	 * @throws ConfigException if error occurs.
	 */
	public final void validateConfigFile(String licenseFile) throws ConfigException
	{
		
        // The value is stored before any check, so a null, empty or missing path still ends up in
        // the configuration and the caller learns of it only through the exception.
        setValue(licenseFileKey, licenseFile, licenseFileDescription);
        if( licenseFile == null || licenseFile.length() == 0 )
        {
			throw new ConfigException(31, "Mandatory key 'LicenseFile' MUST NOT be empty.");
        }

		// File.exists is also true for a directory, so a path naming a directory passes; a
		// relative path is resolved against the process working directory.
		File licensePath = new File(licenseFile);
		if (!licensePath.exists() )
		{
			throw new ConfigException(31, "Mandatory key 'LicenseFile' MUST evaluate to an existing file.");
		}
		
	}
	
	/**
	 * Convenience method. Ensures, TerminalId is valid.
	 * @return the TerminalId.
	 * @throws ConfigException if error occurs.
	 */
	public final String buildHeaderText() throws ConfigException 
	{
		// Validates and returns the TerminalID entry: it must be exactly eight characters, each
		// passing Character.isDigit. Example: 1234567 fails the length test, 1234567A fails the
		// digit test, 12345678 is returned.
		String terminalId = this.getMandatoryValue(terminalIdKey);
		if (terminalId.length()!=8) 
		{
			throw new ConfigException(31,
					"Mandatory key 'TerminalID' has no value in config file. This value MUST be of 8 digits.");
		}
		boolean hasChar = false;
		
		// The loop stops at the first non-digit. Character.isDigit also accepts digits from other
		// Unicode scripts, so such characters pass here.
		for ( int i=0; i<terminalId.length() && hasChar==false; i++)
		{
			if (!Character.isDigit(terminalId.charAt(i)))				
			{
				hasChar = true;
			}
		}

		if (hasChar) 
		{
			throw new ConfigException(31,
					"Mandatory key 'TerminalID' has no digits in config file. This value MUST be of 8 digits.");
		}
		return terminalId;
	}
	
	/**
	 * Takes the passed terminal ID into the config file if the file does not define one,
	 * else checks that both terminal IDs match.
	 * @param terminalId is the terminalId.
	 * @throws ConfigException if error occurs. 
	 */
	public final void checkConfigPath(String terminalId) throws ConfigException 
	{
		// Only null and the length are checked here, not that every character is a digit.
		if( (terminalId==null)||(terminalId.length()!=8) )
		{
			throw new ConfigException(31, "Mandatory key 'TerminalID' MUST be of 8 digits.");
		}
		
		String cfgTerminalId = this.getValue(terminalIdKey);

		// take the terminalID, if configFile does not define one.
		if( (cfgTerminalId == null)||cfgTerminalId.equals(defaultTerminalId) )
		{
			this.setValue(terminalIdKey, terminalId, terminalIdDescription);
			this.writeConfigFile();
		}
		// check terminalID, if configFile defines one.
		else 
		{
			// A passed placeholder never conflicts, so a stored real ID survives an uninitialised
			// terminal; only two different real IDs throw. Example: stored 12345678 with passed
			// 87654321 throws, stored 12345678 with passed 00000000 keeps the stored ID and writes
			// nothing.
			if( !terminalId.equals(defaultTerminalId) && !cfgTerminalId.equals(terminalId) )
			{
			// throw conflict exception
				throw new ConfigException(31,
					"Entry in config file '" + getConfigFile() + "' for key TerminalID" + " = " + cfgTerminalId
					+ " differs from tid " + terminalId
					+ " in eft. This has to be changed manually. If eft is not initialised, set its terminalID to '00000000"
					+ "'. Stopping here.");
			}
		}
	}
	
	
	public final String getVuNr() 
	{
		// VU_Nr is optional and passes through as plain text.
		return this.getValue(vuNrKey);
	}
	public final void setVuNr(String VUNr)
	{
		this.setValue(vuNrKey, VUNr, vuNrDescription);
	}
	
	public final int getTimeout() {
	
		// Read with getInt and no fallback, unlike getTimeoutMat7000; setTimeout writes the number
		// as text through setValue.
		return this.getInt(timeoutKey);
	}
	public final void setTimeout(int timeOut) 
	{
		this.setValue(timeoutKey, String.valueOf(timeOut), timeoutDescription);
	}
	
	public final int getTimeoutMat7000() {
		
		int timeoutMat7000;
		try
		{
			// Integer.parseInt throws NumberFormatException for null, empty or non-numeric text,
			// so a missing or malformed entry yields defaultTimeoutMat7000, 65 seconds, instead of
			// an exception.
			timeoutMat7000 = Integer.parseInt(this.getValue(timeoutMat7000Key));
		}
		catch(NumberFormatException e)
		{
			timeoutMat7000 = defaultTimeoutMat7000;
		}
		return timeoutMat7000;
	}
	public final void setTimeoutMat7000(int timeOut) 
	{
		// Written as text through setValue; the getter parses it back.
		this.setValue(timeoutMat7000Key, String.valueOf(timeOut), timeoutMat7000Description);
	}
	
	public final int getLowBusyCounter() 
	{
		int lowBusyCounter;
		try
		{
			// Same parse with fallback as getTimeoutMat7000: abc or an empty entry yields
			// defaultLowBusyCounter, 3, and leading or trailing blanks also fail Integer.parseInt
			// and give the fallback.
			lowBusyCounter = Integer.parseInt(this.getValue(lowBusyCounterKey));
		}
		catch(NumberFormatException e)
		{
			lowBusyCounter = defaultLowBusyCounter;
		}
		return lowBusyCounter;
	}
	
	public final void setLowBusyCounter(int lowBusyCounter) {
		this.setInt(lowBusyCounterKey, lowBusyCounter, lowBusyCounterDescription);
	}
	
	public final int getHighBusyCounter() 
	{
		int highBusyCounter;
		try
		{
			// Any NumberFormatException yields defaultHighBusyCounter, 15.
			highBusyCounter = Integer.parseInt(this.getValue(highBusyCounterKey));
		}
		catch(NumberFormatException e)
		{
			highBusyCounter = defaultHighBusyCounter;
		}
		return highBusyCounter;
	}
	
	public final void setHighBusyCounter(int highBusyCounter) 
	{
		this.setInt(highBusyCounterKey, highBusyCounter, highBusyCounterDescription);
	}
	
	public final String getPhoneNr1() throws ConfigException 
	{
		String nr;
		// The device entry decides which Call slot holds this number: for the two device names
		// tested below, compared case-insensitively, the first phone number is Call1, for any
		// other device it is Call2. getMandatoryValue runs first, so a missing device entry throws
		// before any Call entry is read.
		String eftType = this.getMandatoryValue(deviceKey);
		if( eftType != null && eftType.compareToIgnoreCase("Artema Modular") == 0 )
		{
			nr = this.getValue(call1Key);		
		}
		else if( eftType != null && eftType.compareToIgnoreCase("Artema Modular MDB") == 0 )
		{
			nr = this.getValue(call1Key);
		}
		else
		{
			nr = this.getValue(call2Key);
		}
		return nr;
	}
	
	public final String getPhoneNr2() throws ConfigException 
	{
		String nr;
		// Second phone number: Call3 for the two tested device names, Call4 for any other device.
		String eftType = this.getMandatoryValue(deviceKey);
		if( eftType != null && eftType.compareToIgnoreCase("Artema Modular") == 0 )
		{
			nr = this.getValue(call3Key);		
		}
		else if( eftType != null && eftType.compareToIgnoreCase("Artema Modular MDB") == 0 )
		{
			nr = this.getValue(call3Key);
		}
		else
		{
			nr = this.getValue(call4Key);
		}
		return nr;
	}
	
	public final String getDatexpNr1() throws ConfigException 
	{
		String nr;
		// First Datex-P number: Call2 for the two tested device names, Call1 for any other device,
		// the mirror of getPhoneNr1.
		String eftType = this.getMandatoryValue(deviceKey);
		if( eftType != null && eftType.compareToIgnoreCase("Artema Modular") == 0 )
		{
			nr = this.getValue(call2Key);		
		}
		else if( eftType != null && eftType.compareToIgnoreCase("Artema Modular MDB") == 0 )
		{
			nr = this.getValue(call2Key);		
		}
		else
		{
			nr = this.getValue(call1Key);
		}
		return nr;
	}
	
	public final String getDatexpNr2() throws ConfigException 
	{
		String nr;
		// Second Datex-P number: Call4 for the two tested device names, Call3 for any other
		// device.
		String eftType = this.getMandatoryValue(deviceKey);
		if( eftType != null && eftType.compareToIgnoreCase("Artema Modular") == 0 )
		{
			nr = this.getValue(call4Key);		
		}
		else if( eftType != null && eftType.compareToIgnoreCase("Artema Modular MDB") == 0 )
		{
			nr = this.getValue(call4Key);		
		}
		else
		{
			nr = this.getValue(call3Key);
		}
		return nr;
	}

	/**
	 * Call5 is the prefix for every device, so no device lookup is made and no exception is
	 * declared.
	 */
	public final String getPhonePrefix() {
		return this.getValue(call5Key);
	}
	

	public final void setIsdnNumbers(String phoneNr1,String  datexpNr1,String  phoneNr2,String  datexpNr2,String  phonePrefix) throws ConfigException
	{
		// Inverse of the four getters above, so writing with one device and reading with another
		// swaps phone and Datex-P numbers. Example: for a device outside the tested names,
		// setIsdnNumbers(p1, d1, p2, d2, x) stores Call1=d1, Call2=p1, Call3=d2, Call4=p2, and
		// getPhoneNr1 then returns p1 from Call2.
		String eftType = this.getMandatoryValue(deviceKey);
		if( eftType != null && (eftType.compareToIgnoreCase("Artema Modular") == 0 || eftType.compareToIgnoreCase("Artema Modular MDB") == 0) )		
		{
			this.setValue(call1Key, phoneNr1, call1Description);		
			this.setValue(call2Key, datexpNr1, call2Description);		
			this.setValue(call3Key, phoneNr2, call3Description);		
			this.setValue(call4Key, datexpNr2, call4Description);		
			this.setValue(call5Key, phonePrefix, call5Description);
		}
		else
		{
			this.setValue(call1Key, datexpNr1, call1Description);		
			this.setValue(call2Key, phoneNr1, call2Description);		
			this.setValue(call3Key, datexpNr2, call3Description);		
			this.setValue(call4Key, phoneNr2, call4Description);		
			this.setValue(call5Key, phonePrefix, call5Description);		
		}
	}
	
	// Provider no. 1
	public final String getLanIP1() throws ConfigException {
		
		// The provider addresses and ports are read through getMandatoryValue, so each getter
		// throws when its entry is not set; afterLoad relies on this for LAN with the default
		// protocol.
		return this.getMandatoryValue(ip1Key);
	}
	// Provider no. 2
	public final String getLanIP2() throws ConfigException {
			   
		return this.getMandatoryValue(ip2Key);
	}
	// Port no. 1
	public final String getLanPort1() throws ConfigException {
			
		return this.getMandatoryValue(port1Key);
	}
	// Port no. 2
	public final String getLanPort2() throws ConfigException {
		
		return this.getMandatoryValue(port2Key);
	}
	
	/**
	 * Convenience method. Sets all 4 config entries for both providers at the same time.
	 * @param ip1 is the ip1.
	 * @param port1 is the port1.
	 * @param ip2 is the ip2.
	 * @param port2 is the port2.
	 */
	public final void setLanProviders(String ip1, String port1, String ip2, String port2)
	{
			// The four values are stored as given, ports as strings, and are checked only when
			// afterLoad or a getter later reads them through getMandatoryValue.
			this.setValue(ip1Key, ip1, ip1Description);
			this.setValue(ip2Key, ip2, ip2Description);
			this.setValue(port1Key, port1, port1Description);
			this.setValue(port2Key, port2, port2Description);
	}
	
	
	public final String getLanIPLocal() throws ConfigException {	
		// Mandatory for LAN; afterLoad calls this getter to make a missing local IP throw.
		return this.getMandatoryValue(ipLocalKey);
	}
	public final void setLanIPLocal(String ipLocal) 
	{
		this.setValue(ipLocalKey, ipLocal, ipLocalDescription);
	}
	
	public final int getLanPortLocal() throws ConfigException {
		// Read through getMandatoryInt, the int counterpart of the mandatory reads above; the
		// setter stores it with setInt.
		return this.getMandatoryInt(portLocalKey);
	}
	public final void setLanPortLocal(int portLocal) 
	{
		this.setInt(portLocalKey, portLocal, portLocalDescription);
	}
	
	public final String getLanGateway() throws ConfigException
	{
		// Mandatory for LAN, read by afterLoad in the LAN branch whatever the protocol.
		return this.getMandatoryValue(ipGatewayKey);
	}
	public final void setLanGateway(String ipGatewayLocal) {
			
		this.setValue(ipGatewayKey, ipGatewayLocal, ipGatewayDescription);
	}

	public final String getLanSubnetMask() throws ConfigException
	{
		// Read as mandatory even though setDefaults registers a default for it.
		return this.getMandatoryValue(ipSubnetMaskKey);
	}
	public final void setLanSubnetMask(String ipSubnetMask) {
			
		this.setValue(ipSubnetMaskKey, ipSubnetMask, ipSubnetMaskDescription);
	}
	
	
	public final String getMerchantPin() throws ConfigException 
	{
		// After onInit has run this returns the value produced by DeviceConfiguration.encryptPIN,
		// not the text from the file.
		return this.getMandatoryValue(merchantPinKey);
	}
	public final void setMerchantPin(String merchantPin) 
	{
		this.setValue(merchantPinKey, merchantPin, merchantPinDescription);
	}
	
	public final String getServicePin() throws ConfigException
	{	
		return this.getMandatoryValue(servicePinKey);
	}
	public final void setServicePin(String servicePin) 
	{
		this.setValue(servicePinKey, servicePin, servicePinDescription);
	}
	


	
	/**
	 * Replaces merchant and service pin by their encrypted form. Skipped when a shared terminal IP is set.
	 */
	@Override
	protected final void onInit()
	{
		// The early return also skips super.onInit, so in shared terminal mode neither the
		// inherited init nor the PIN encryption runs.
		if (hasSharedTerminalIp())
		{
			return;
		}
		super.onInit();
		
			// Both PINs are read, encrypted and written back under the same keys, replacing the
			// clear values in the configuration, with the description passed again on each write.
			String merchantPin = DeviceConfiguration.encryptPIN(this.getValue(merchantPinKey));
			String servicePin = DeviceConfiguration.encryptPIN(this.getValue(servicePinKey));
			this.setValue(merchantPinKey, merchantPin, merchantPinDescription);
			this.setValue(servicePinKey, servicePin, servicePinDescription);
	}
	
	
	
	public final boolean isCheckRemovalProtection()
	{
		// Stored with setBoolean, default false, and copied both ways by applyConfiguration,
		// applyRemoteConfig and toRemoteConfig.
		return getBoolean(checkRemovalProtectionKey);
	}
	public final void setCheckRemovalProtection(boolean check) 
	{
		setBoolean(checkRemovalProtectionKey, check, checkRemovalProtectionDescription);
	}
	
	
	public final String getAllowedCards() 
	{
		// The Card entry holds the allowed cards; getter and setter pass the text through
		// unchanged.
		return this.getValue(cardKey);
	}
	public final void setAllowedCards(String allowedCards) 
	{
		this.setValue(cardKey, allowedCards, cardDescription);
	}
	
	
	public final String getComPort()
	{
		// The COMPort entry carries the serial port name, filled from getSerialPort in
		// applyConfiguration and applyRemoteConfig.
		return this.getValue(comPortKey);
	}
	public final void setComPort(String serialPort)
	{
		this.setValue(comPortKey, serialPort, comPortDescription);
	}
	

	public final String getUserData()
	{
		return this.getValue(userDataKey);
	}
	public final void setUserData(String userData)
	{
		this.setValue(userDataKey, userData, userDataDescription);
	}
	
	
	public final String getCurrency() 
	{
		// The currency is kept as text; applyRemoteConfig and toRemoteConfig copy it, but
		// applyConfiguration does not.
		return this.getValue(currencyKey);
	}
	public final void setCurrency(String currency) 
	{
		this.setValue(currencyKey, currency, currencyDescription);
	}
	
	
	public final String getMerchantData1() 
	{
		return this.getValue(merchantData1Key);
	}
	public final String getMerchantData2() 
	{
		return this.getValue(merchantData2Key);
	}
	public final String getMerchantData3() 
	{
		return this.getValue(merchantData3Key);
	}
	public final String getMerchantData4() 
	{
		return this.getValue(merchantData4Key);
	}
	public final String getMerchantData5() 
	{
		return this.getValue(merchantData5Key);
	}
	public final void setMerchantData(String merchantData1,String merchantData2,String merchantData3,String merchantData4,String merchantData5)
	{
		// Delegates with allowEmpty set to false, the same value applyConfiguration passes.
		this.setMerchantDataWithFlag(merchantData1, merchantData2, merchantData3, merchantData4, merchantData5, false);
	}
	public final void setMerchantDataWithFlag(String merchantData1,String merchantData2,String merchantData3,String merchantData4,String merchantData5, boolean allowEmpty)
	{
		// The five values are written in order under MerchantData1 to MerchantData5.
		this.setValue(merchantData1Key, merchantData1, merchantData1Description);
		this.setValue(merchantData2Key, merchantData2, merchantData2Description);
		this.setValue(merchantData3Key, merchantData3, merchantData3Description);
		this.setValue(merchantData4Key, merchantData4, merchantData4Description);
		this.setValue(merchantData5Key, merchantData5, merchantData5Description);
	}
	
	/**
	 * Just returns a large String with all config values AS THEY ARE from the config file.
	 * @return the String.
	 * @throws ConfigException if error occurs.
	 */
	private String describeConfig() throws ConfigException
	{
		// Unlike buildStatusReport, which shows an error marker instead, any missing mandatory
		// entry makes this method throw, so it returns text only for a fully set configuration.
		StringBuffer sb = new StringBuffer();
		// Uses the system line separator, while buildStatusReport and buildPropertiesText use
		// FileUtil.LINE_SEPARATOR.
		String lineSep = (String)System.getProperty("line.separator");
		// buildHeaderText validates the terminal ID as well, so an invalid ID also stops the
		// description.
		sb.append("TerminalID              = "+this.buildHeaderText());
		sb.append(lineSep+"Simulation              = "+this.isSimulation());
		sb.append(lineSep+ "VuNr                    = "+this.getValue(vuNrKey));
		// The EFT timeout shown is the parsed TimeoutMat7000 value with its fallback, not the
		// network Timeout entry.
		sb.append(lineSep+ "Timeout EFT             = "+this.getTimeoutMat7000()+" sec"); 
		sb.append(lineSep+ "Device                  = "+this.getMandatoryValue(deviceKey));
		sb.append(lineSep+ "Device protocol         = "+this.getMandatoryValue(deviceProtocolKey));
		
		sb.append(lineSep+ "Connection CardReader   = "+this.getValue(cardReaderConnectionKey));
		sb.append(lineSep+ "           Pinpad       = "+this.getValue(pinpadConnectionKey));
		sb.append(lineSep+ "           Network      = "+this.getValue(networkConnectionKey));
		
		// All LAN address entries are required here even when the network connection is ISDN.
		sb.append(lineSep+ "LAN IP                  = "+this.getMandatoryValue(ipLocalKey));
		sb.append(lineSep+ "    SubnetMask          = "+this.getMandatoryValue(ipSubnetMaskKey));
		sb.append(lineSep+ "    Gateway             = "+this.getMandatoryValue(ipGatewayKey));

		// Phone and Datex-P numbers go through the per-device Call mapping, while the prefix and
		// user data are read raw.
		sb.append(lineSep+ "ISDN 1.Phone + X25      = "+this.getPhoneNr1()+" | "+this.getDatexpNr1());
		sb.append(lineSep+ "     2.Phone + X25      = "+this.getPhoneNr2()+" | "+this.getDatexpNr2());
		sb.append(lineSep+ "     Phone prefix       = "+this.getValue(call5Key));
		sb.append(lineSep+ "     X25 user data      = "+this.getValue(userDataKey));
		
		sb.append(lineSep+ "Provider 1.IP + Port    = "+this.getMandatoryValue(ip1Key)+" : "+this.getMandatoryValue(port1Key));
		sb.append(lineSep+ "         2.IP + Port    = "+this.getMandatoryValue(ip2Key)+" : "+this.getMandatoryValue(port2Key));
		// The five MerchantData entries are labelled Druckdaten_1 to Druckdaten_5 in this text.
		sb.append(lineSep+ "Druckdaten_1            = "+this.getValue(merchantData1Key));
		sb.append(lineSep+ "Druckdaten_2            = "+this.getValue(merchantData2Key));
		sb.append(lineSep+ "Druckdaten_3            = "+this.getValue(merchantData3Key));
		sb.append(lineSep+ "Druckdaten_4            = "+this.getValue(merchantData4Key));
		sb.append(lineSep+ "Druckdaten_5            = "+this.getValue(merchantData5Key));
		sb.append(lineSep+ "PIN entry attempts      = "+this.getInt(maxPinTriesKey));
		sb.append(lineSep+ "          blacklist     = "+this.getValue(pinBlacklistKey));
		
		sb.append(lineSep+ "Display show time       = "+this.getInt(displayTimeShowTextKey)+" sec");
		sb.append(lineSep+ "Display language        = "+this.getValue(displayLanguageKey));
		
		return sb.toString();
	}

	public final boolean isDisplayMessages() {
            
		return this.getBoolean(displayMessagesKey);
	}
	public final void setDisplayMessages(boolean displayMessages) {
		
		this.setBoolean(displayMessagesKey, displayMessages, displayMessagesDescription);
	}
	
	public final String getDisplayLanguage() {
		
		return this.getValue(displayLanguageKey);
	}
	public final void setDisplayLanguage(String displayLanguage)
	{
		this.setValue(displayLanguageKey, displayLanguage, displayLanguageDescription);
	}
	
	public final String getDevice() throws ConfigException {
		
		// getDevice, getDeviceProtocol and getNetworkConnection read mandatory entries; afterLoad
		// calls them for the exception alone.
		return this.getMandatoryValue(deviceKey);
	}
	public final void setDevice(String device) {
		
		this.setValue(deviceKey, device, deviceDescription);
	}
        public final String getDeviceProtocol() throws ConfigException {
                
            return this.getMandatoryValue(deviceProtocolKey);
        }
	public final void setDeviceProtocol(String deviceProtocol) {
		
	    this.setValue(deviceProtocolKey, deviceProtocol, deviceProtocolDescription);
        }
        
        public final String getNetworkConnection() throws ConfigException {
            
            return this.getMandatoryValue(networkConnectionKey);
        }
	public final void setNetworkConnection(String networkConnection) {
		
	    this.setValue(networkConnectionKey, networkConnection, networkConnectionDescription);
        }
        public final String getCardReaderConnection() {
            
            // Card reader and PIN pad connection are optional reads with getValue, so no exception
            // is declared.
            return this.getValue(cardReaderConnectionKey);
        }
	public final void setCardReaderConnection(String cardReaderConnection) {
		
	    this.setValue(cardReaderConnectionKey, cardReaderConnection, cardReaderConnectionDescription);
        }
        public final String getPinpadConnection() {
            
            return this.getValue(pinpadConnectionKey);
        }
	public final void setPinpadConnection(String pinpadConnection) {
		
	    this.setValue(pinpadConnectionKey, pinpadConnection, pinpadConnectionDescription);
        }
	
	

	public final int getMaxPinTries() {
		
	    // Read with getInt; the default of 3 comes from setDefaults.
	    return this.getInt(maxPinTriesKey);
	}
	public final void setMaxPinTries(int maxPinTries) {
		
	    this.setInt(maxPinTriesKey, maxPinTries, maxPinTriesDescription);
	}
	
	public final int getDisplayTimeShowText() {
	    
	    return this.getInt(displayTimeShowTextKey);
	}
	public final void setDisplayTimeShowText(int displayTimeShowText) {
		
	    this.setInt(displayTimeShowTextKey, displayTimeShowText, displayTimeShowTextDescription);
	}
	
	
	public final String getPinBlacklist()
	{
	    return this.getValue(pinBlacklistKey);
	}
	public final void setPinBlacklist(String pinBlacklist) {
	    		
	    this.setValue(pinBlacklistKey, pinBlacklist, pinBlacklistDescription);
	}
	
	
	public final Date getLastCashCrop() 
	{
	    // Returns the date read with getDate; the registered default is the epoch.
	    return getDate(lastCashCropKey);
	}
	public final void setLastCashCrop(Date lastCashCrop)
	{
	    this.setDate(lastCashCropKey, lastCashCrop, lastCashCropDescription);
	}
	
	

	public final boolean isUseInternalPrinter() 
	{ 
	    return getBoolean(useInternalPrinterKey);    
	}
	public final void setUseInternalPrinter(boolean useInternalPrinter)
	{
	    this.setBoolean(useInternalPrinterKey, useInternalPrinter, useInternalPrinterDescription);
	}

	
	public final boolean isAllowAdministration() 
	{
	    return getBoolean(allowAdministrationKey);    
	}
	public final void setAllowAdministration(boolean allowAdministration)
	{
	    this.setBoolean(allowAdministrationKey, allowAdministration, allowAdministrationDescription);
	}
	
	public final int getSerialPortBaudrate() 
	{
	    return getInt(serialPortBaudrateKey);    
	}
	public final void setSerialPortBaudrate(int baudrate)
	{
	    this.setInt(serialPortBaudrateKey, baudrate, serialPortBaudrateDescription);
	}

	public final int getSerialPortDataBits() 
	{
	    return getInt(serialPortDataBitsKey);    
	}
	public final void setSerialPortDataBits(int dataBits)
	{
	    this.setInt(serialPortDataBitsKey, dataBits, serialPortDataBitsDescription);
	}

	public final String getSerialPortParity() 
	{
	    return this.getValue(serialPortParityKey);    
	}
	public final void setSerialPortParity(String parity)
	{
	    this.setValue(serialPortParityKey, parity, serialPortParityDescription);
	}
	
	public final double getSerialPortStopBits() 
	{
	    // Read with getDouble, so a file value such as 1.5 keeps its fraction.
	    return getDouble(serialPortStopBitsKey);    
	}
	public final void setSerialPortStopBits(double stopBits)
	{
	    this.setDouble(serialPortStopBitsKey, stopBits, serialPortStopBitsDescription);
	}
	
	public final String getDeviceConnector()throws ConfigException
	{
	    // Mandatory read, unlike the other connection getters.
	    return getMandatoryValue(deviceConnectorKey);    
	}
	public final void setDeviceConnector(String deviceConnector)
	{
	    this.setValue(deviceConnectorKey, deviceConnector, deviceConnectorDescription);
	}
	
	public final int getUsbVendorId()
	{
		// USB IDs are plain ints defaulting to 0; applyConfiguration sets only vendor and product
		// ID.
		return this.getInt(usbVendorIdKey);
	}
	public final void setUsbVendorId(int vendorId)
	{
		this.setInt(usbVendorIdKey, vendorId, usbVendorIdDescription);
	}

	public final int getUsbProductId()
	{
		return this.getInt(usbProductIdKey);
	}
	public final void setUsbProductId(int productId)
	{
		this.setInt(usbProductIdKey, productId, usbProductIdDescription);
	}

	public final int getUsbEndpointRead()
	{
		return this.getInt(usbEndpointReadKey);
	}
	public final void setUsbEndpointRead(int endpointRead)
	{
		this.setInt(usbEndpointReadKey, endpointRead, usbEndpointReadDescription);
	}
	
	public final int getUsbEndpointWrite()
	{
		return this.getInt(usbEndpointWriteKey);
	}
	public final void setUsbEndpointWrite(int endpointWrite)
	{
		this.setInt(usbEndpointWriteKey, endpointWrite, usbEndpointWriteDescription);
	}
	

	
	/* ___________________________________
	 *  remote settings
	 */
	
	/**
	 * Returns a RemoteConfig with all relevant values from this loaded config file.
	 * @return the RemoteConfig.
	 * @throws ConfigException if error occurs.
	 */
	private RemoteConfig toRemoteConfig() throws ConfigException
	{
		// Builds a RemoteConfig from the current entries. Every LAN address and port is read as
		// mandatory whatever the network connection, so any missing one makes this method throw.
		RemoteConfig rc = new RemoteConfig();
		
		rc.setDevice(this.getMandatoryValue(deviceKey));
		rc.setDeviceProtocol(this.getMandatoryValue(deviceProtocolKey));
		rc.setNetworkConnection(this.getMandatoryValue(networkConnectionKey));
		rc.setCardReaderConnection(this.getValue(cardReaderConnectionKey));
		rc.setPinpadConnection(this.getValue(pinpadConnectionKey));
		rc.setDeviceConnector(this.getMandatoryValue(deviceConnectorKey));
		// The terminal ID passes through buildHeaderText, so a value that is not eight digits
		// throws here.
		rc.setTerminalID(this.buildHeaderText());
		rc.setMerchantPIN(this.getMandatoryValue(merchantPinKey));
		rc.setServicePIN(this.getMandatoryValue(servicePinKey));
		rc.setVuNr(this.getValue(vuNrKey));
		// The network timeout is read raw with getInt, while the ISO layer timeout uses
		// getTimeoutMat7000 and its fallback of 65.
		rc.setTimeout(this.getInt(timeoutKey));
		rc.setTimeoutISOLayer(this.getTimeoutMat7000());
		rc.setLowBusyCounter(this.getLowBusyCounter());
		rc.setHighBusyCounter(this.getHighBusyCounter());
		// Booleans are read with getBoolean directly rather than through the is... getters, which
		// return the same reads.
		rc.setCheckRemovalProtection(this.getBoolean(checkRemovalProtectionKey));
		rc.setUseInternalPrinter(this.getBoolean(useInternalPrinterKey));
		rc.setAllowAdministration(this.getBoolean(allowAdministrationKey));
		rc.setMerchantData1(this.getValue(merchantData1Key));
		rc.setMerchantData2(this.getValue(merchantData2Key));
		rc.setMerchantData3(this.getValue(merchantData3Key));
		rc.setMerchantData4(this.getValue(merchantData4Key));
		rc.setMerchantData5(this.getValue(merchantData5Key));
		rc.setCurrency(this.getValue(currencyKey));
		rc.setAllowedCards(this.getValue(cardKey));
		rc.setMaxPINTries(this.getInt(maxPinTriesKey));
		rc.setPinBlacklist(this.getValue(pinBlacklistKey));
		rc.setDisplayMessages(this.getBoolean(displayMessagesKey));
		rc.setDisplayLanguage(this.getValue(displayLanguageKey));
		rc.setDisplayTimeShowText(this.getInt(displayTimeShowTextKey));
		rc.setSerialPort(this.getValue(comPortKey));
		rc.setSerialPortBaudrate(this.getInt(serialPortBaudrateKey));
		rc.setSerialPortDataBits(this.getInt(serialPortDataBitsKey));
		rc.setSerialPortParity(this.getValue(serialPortParityKey));
		rc.setSerialPortStopBits(this.getDouble(serialPortStopBitsKey));
		rc.setUSBVendorID(this.getInt(usbVendorIdKey));
		rc.setUSBProductID(this.getInt(usbProductIdKey));
		rc.setUSBEndpointRead(this.getInt(usbEndpointReadKey));
		rc.setUSBEndpointWrite(this.getInt(usbEndpointWriteKey));
		
		// The Call entries are read through the device-dependent phone and Datex-P mapping, in the
		// order applyRemoteConfig hands them to setIsdnNumbers.
		rc.setIsdnCall1(this.getPhoneNr1());
		rc.setIsdnCall2(this.getDatexpNr1());
		rc.setIsdnCall3(this.getPhoneNr2());
		rc.setIsdnCall4(this.getDatexpNr2());
		rc.setIsdnCall5(this.getPhonePrefix());
		rc.setIsdnUserData(this.getValue(userDataKey));
		
		// Provider IPs and ports travel as strings, the local port as an int.
		rc.setLanIP1(this.getMandatoryValue(ip1Key));
		rc.setLanIP2(this.getMandatoryValue(ip2Key));
		rc.setLanPort1(this.getMandatoryValue(port1Key));
		rc.setLanPort2(this.getMandatoryValue(port2Key));
		rc.setLanIPLocal(this.getMandatoryValue(ipLocalKey));
		// The local port is read through getMandatoryInt, the same as getLanPortLocal.
		rc.setLanPortLocal(this.getMandatoryInt(portLocalKey));
		rc.setLanSubnetMask(this.getMandatoryValue(ipSubnetMaskKey));
		rc.setLanGateway(this.getMandatoryValue(ipGatewayKey));

		// LastCashCrop is handed over as the remote last reconciliation date.
		rc.setLastReconciliation(this.getDate(lastCashCropKey));
		
		return rc;
	}
	
	
	/**
	 * Just assigns all passed RemoteConfig values to this config.
	 * @param remoteConfig is the RemoteConfig.
	 * @throws ConfigException if error occurs.
	 */
	private void applyRemoteConfig(RemoteConfig remoteConfig) throws ConfigException
	{
		// The device is set first because setIsdnNumbers further down reads it to map the Call
		// slots, so the Call values produced by toRemoteConfig land back in the right slots.
		this.setDevice(remoteConfig.getDevice());
		this.setDeviceProtocol(remoteConfig.getDeviceProtocol());
		this.setNetworkConnection(remoteConfig.getNetworkConnection());
		this.setCardReaderConnection(remoteConfig.getCardReaderConnection());
		this.setPinpadConnection(remoteConfig.getPinpadConnection());
		this.setDeviceConnector(remoteConfig.getDeviceConnector());
		// checkConfigPath may rewrite the config file or throw on a terminal ID conflict; when it
		// throws, every value below keeps its previous state while the device entries above are
		// already changed.
		this.checkConfigPath(remoteConfig.getTerminalID());
		this.setMerchantPin(remoteConfig.getMerchantPIN());
		this.setServicePin(remoteConfig.getServicePIN());
		this.setVuNr(remoteConfig.getVuNr());
		this.setTimeout(remoteConfig.getTimeout());
		this.setTimeoutMat7000(remoteConfig.getTimeoutISOLayer());
		this.setLowBusyCounter(remoteConfig.getLowBusyCounter());
		this.setHighBusyCounter(remoteConfig.getHighBusyCounter());
		this.setCheckRemovalProtection(remoteConfig.isCheckRemovalProtection());
		this.setUseInternalPrinter(remoteConfig.isUseInternalPrinter());
		this.setAllowAdministration(remoteConfig.isAllowAdministration());
		this.setUserData(remoteConfig.getIsdnUserData());
		this.setMerchantData(
			remoteConfig.getMerchantData1(), 
			remoteConfig.getMerchantData2(), 
			remoteConfig.getMerchantData3(), 
			remoteConfig.getMerchantData4(), 
			remoteConfig.getMerchantData5());
		// The currency is taken over here, whereas applyConfiguration leaves it as it was.
		this.setCurrency(remoteConfig.getCurrency());
		this.setAllowedCards(remoteConfig.getAllowedCards());
		this.setMaxPinTries(remoteConfig.getMaxPINTries());
		this.setPinBlacklist(remoteConfig.getPinBlacklist());
		this.setDisplayMessages(remoteConfig.isDisplayMessages());
		this.setDisplayLanguage(remoteConfig.getDisplayLanguage());
		this.setDisplayTimeShowText(remoteConfig.getDisplayTimeShowText());
		this.setComPort(remoteConfig.getSerialPort());
		this.setSerialPortBaudrate(remoteConfig.getSerialPortBaudrate());
		this.setSerialPortDataBits(remoteConfig.getSerialPortDataBits());
		this.setSerialPortParity(remoteConfig.getSerialPortParity());
		this.setSerialPortStopBits(remoteConfig.getSerialPortStopBits());
		this.setUsbVendorId(remoteConfig.getUSBVendorID());
		this.setUsbProductId(remoteConfig.getUSBProductID());
		// Both USB endpoints are copied here, unlike in applyConfiguration.
		this.setUsbEndpointRead(remoteConfig.getUSBEndpointRead());
		this.setUsbEndpointWrite(remoteConfig.getUSBEndpointWrite());
		
		// The Call values arrive in phone 1, Datex-P 1, phone 2, Datex-P 2, prefix order, the
		// order in which toRemoteConfig reads them, so a round trip with the same device returns
		// each number to its original slot.
		this.setIsdnNumbers(
				remoteConfig.getIsdnCall1(), 
				remoteConfig.getIsdnCall2(), 
				remoteConfig.getIsdnCall3(), 
				remoteConfig.getIsdnCall4(), 
				remoteConfig.getIsdnCall5());
		this.setUserData(remoteConfig.getIsdnUserData());
		
		// RemoteConfig LAN values are passed as IP1, port 1, IP2, port 2 to match setLanProviders.
		this.setLanProviders(
				remoteConfig.getLanIP1(), 
				remoteConfig.getLanPort1(), 
				remoteConfig.getLanIP2(),
				remoteConfig.getLanPort2());
		this.setLanIPLocal(remoteConfig.getLanIPLocal());
		// The local port is an int on both sides and is stored through setInt.
		this.setLanPortLocal(remoteConfig.getLanPortLocal());
		this.setLanSubnetMask(remoteConfig.getLanSubnetMask());
		this.setLanGateway(remoteConfig.getLanGateway());

		this.setLastCashCrop(remoteConfig.getLastReconciliation());
	}
	
	
	/* ___________________________________
	 *  properties file resolution
	 */
	@Override
	protected final String buildPropertiesText()
	{
		// Lays out the properties file text section by section with indents of four, eight and
		// twelve spaces.
		String tab = "    ";
		String tab1 = tab + tab;
		String tab2 = tab + tab + tab;
		String tab3 = tab + tab + tab + tab;

		// Collects every key in a TreeSet; each formatLine call below is handed this set, and keys
		// still in it after the layout are appended at the end.
		TreeSet keysNotProcessed = new TreeSet();
		for (Enumeration keys=this.getKeys(); keys.hasMoreElements();)
		{
			keysNotProcessed.add((String)keys.nextElement());
		}
		
		// fill the string buffer
		String propertiesText = FileUtil.LINE_SEPARATOR 
			+ "#----------------------" + FileUtil.LINE_SEPARATOR 
			+ "# Device configuration" + FileUtil.LINE_SEPARATOR 
			+ "#----------------------" + FileUtil.LINE_SEPARATOR 
			+ tab + "#-----------------" + FileUtil.LINE_SEPARATOR 
			+ tab + "# Common settings" + FileUtil.LINE_SEPARATOR 
			+ tab + "#-----------------" + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, terminalIdKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, deviceKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, allowAdministrationKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, currencyKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, displayLanguageKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, useInternalPrinterKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, timeoutKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, timeoutMat7000Key, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ tab + "#---------------------------" + FileUtil.LINE_SEPARATOR 
			+ tab + "# Interface ePayment <-> PC" + FileUtil.LINE_SEPARATOR 
			+ tab + "#---------------------------" + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, deviceProtocolKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, deviceConnectorKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ tab1 + "#-------" + FileUtil.LINE_SEPARATOR 
			+ tab1 + "# RS232" + FileUtil.LINE_SEPARATOR 
			+ tab1 + "#-------" + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, comPortKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, serialPortBaudrateKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, serialPortDataBitsKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, serialPortParityKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, serialPortStopBitsKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ tab1 + "#-----" + FileUtil.LINE_SEPARATOR 
			+ tab1 + "# USB" + FileUtil.LINE_SEPARATOR 
			+ tab1 + "#-----" + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, usbEndpointReadKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, usbEndpointWriteKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, usbProductIdKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, usbVendorIdKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ tab1 + "#-----" + FileUtil.LINE_SEPARATOR 
			+ tab1 + "# LAN" + FileUtil.LINE_SEPARATOR 
			+ tab1 + "#-----" + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, ipLocalKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, portLocalKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, ipGatewayKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, ipSubnetMaskKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ tab + "#--------------------------------------" + FileUtil.LINE_SEPARATOR 
			+ tab + "# Interface device <-> networkProvider" + FileUtil.LINE_SEPARATOR 
			+ tab + "#--------------------------------------" + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, networkConnectionKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ tab1 + "#------" + FileUtil.LINE_SEPARATOR 
			+ tab1 + "# ISDN" + FileUtil.LINE_SEPARATOR 
			+ tab1 + "#------" + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, call1Key, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, call2Key, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, call3Key, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, call4Key, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, call5Key, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, userDataKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ tab1 + "#-----" + FileUtil.LINE_SEPARATOR 
			+ tab1 + "# LAN" + FileUtil.LINE_SEPARATOR 
			+ tab1 + "#-----" + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, ip1Key, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, ip2Key, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, port1Key, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab2, port2Key, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ tab + "#---------------------------------" + FileUtil.LINE_SEPARATOR 
			+ tab + "# Interface device <-> cardReader" + FileUtil.LINE_SEPARATOR 
			+ tab + "#---------------------------------" + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, cardReaderConnectionKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ tab + "#-----------------------------" + FileUtil.LINE_SEPARATOR 
			+ tab + "# Interface device <-> PINPad" + FileUtil.LINE_SEPARATOR 
			+ tab + "#-----------------------------" + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, pinpadConnectionKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ tab + "#----------" + FileUtil.LINE_SEPARATOR 
			+ tab + "# Security" + FileUtil.LINE_SEPARATOR 
			+ tab + "#----------" + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, merchantPinKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, servicePinKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			
			+ "#-------------------" + FileUtil.LINE_SEPARATOR 
			+ "# ePayment settings" + FileUtil.LINE_SEPARATOR 
			+ "#-------------------" + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab, "Simulation", keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab, checkRemovalProtectionKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab, displayMessagesKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ tab + "#-------" + FileUtil.LINE_SEPARATOR 
			+ tab + "# Files" + FileUtil.LINE_SEPARATOR 
			+ tab + "#-------" + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, licenseFileKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, "LogConfig", keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, "MerchantJournal", keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, "MerchantJournalEncryption", keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, pinBlacklistKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ tab + "#----------" + FileUtil.LINE_SEPARATOR 
			+ tab + "# Internal" + FileUtil.LINE_SEPARATOR 
			+ tab + "#----------" + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, highBusyCounterKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, lowBusyCounterKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, archivePathKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			
			+ formatLine(tab1, displayTimeShowTextKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, lastCashCropKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, maxPinTriesKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, merchantData1Key, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, merchantData2Key, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, merchantData3Key, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, merchantData4Key, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, merchantData5Key, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, cardKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, vuNrKey, keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			
			+ tab + "#----------------------" + FileUtil.LINE_SEPARATOR 
			+ tab + "# SharedTerminalServer" + FileUtil.LINE_SEPARATOR 
			+ tab + "#----------------------" + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, "SharedTerminalIP", keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ formatLine(tab1, "SharedTerminalPort", keysNotProcessed) + FileUtil.LINE_SEPARATOR 
			+ FileUtil.LINE_SEPARATOR;
		
		// Keys whose names no section above lists are written under an Unused heading so they are
		// not lost from the file.
		StringBuffer keysNotDescribed = new StringBuffer();
		if(!keysNotProcessed.isEmpty())
		{
			keysNotDescribed.append(
				"#----------" + FileUtil.LINE_SEPARATOR 
				+ "# Unused" + FileUtil.LINE_SEPARATOR
				+ "#---------" + FileUtil.LINE_SEPARATOR);
			// The loop can only end when formatLine removes the key it formats from
			// keysNotProcessed, since nothing else in the loop shrinks the set; first() yields the
			// keys in ascending string order.
			while(!keysNotProcessed.isEmpty())
			{ 
				keysNotDescribed.append(formatLine(tab, (String)keysNotProcessed.first(), keysNotProcessed) + FileUtil.LINE_SEPARATOR);
			}
		}
		
		// The unused section, possibly empty, follows the last section.
		propertiesText += keysNotDescribed.toString(); 
		return propertiesText;
	}
	
	/* ___________________________________
	 *  status report
	 */
	
	/**
	 * Returns multiline description of this configuration object.
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString()
	{
		// In shared terminal mode the superclass text is returned instead of the local device
		// report.
		if (hasSharedTerminalIp())
		{
			return super.toString();
		}
		
		return buildStatusReport();
	}
	
	private String buildStatusReport()
	{
		// Each mandatory entry is read in its own try block so that one missing value shows the
		// error marker in its place instead of hiding the whole report.
		String hdr = "++++++++++ PayConfiguration ++++++++++";
		String ftr = "---------- PayConfiguration ----------";
		String lineSep = FileUtil.LINE_SEPARATOR;
	        String terminal = "   ";
	        String provider = "   ";
	        String provider_ISDN = "      ";
	        String provider_LAN = "      ";
	        String files = "   ";
	        String pin = "   ";
	        String timing = "   ";
	        String display = "   ";
	        String test = "   ";
	        // Marker shown for any mandatory value that could not be read.
	        String unknownValue = "***** ERROR: Mandatory value NOT set! *****";
	        String tid=unknownValue, e003=unknownValue, e023=unknownValue, e025=unknownValue, e027=unknownValue, e029=unknownValue,
			  e031=unknownValue, e033=unknownValue, e035=unknownValue, e037=unknownValue, e039=unknownValue, e041=unknownValue,
			  e043=unknownValue, e045=unknownValue, e047=unknownValue, e901=unknownValue;
		
		// a value that cannot be read keeps the error marker
		try { tid = this.buildHeaderText(); } catch(ConfigException e) {}
		try { e003 =this.getMandatoryValue(deviceKey); } catch(ConfigException e) {}
		try { e023 =this.getMandatoryValue(deviceConnectorKey); } catch(ConfigException e) {}
		try { e025 =this.getMandatoryValue(deviceProtocolKey); } catch(ConfigException e) {}
		try { e027 =this.getMandatoryValue(networkConnectionKey); } catch(ConfigException e) {}
		try { e029 =this.getMandatoryValue(ip1Key); } catch(ConfigException e) {}
		try { e031 =this.getMandatoryValue(ip2Key); } catch(ConfigException e) {}
		try { e033 =this.getMandatoryValue(port1Key); } catch(ConfigException e) {}
		try { e035 =this.getMandatoryValue(port2Key); } catch(ConfigException e) {}
		try { e037 =this.getMandatoryValue(ipLocalKey); } catch(ConfigException e) {}
		// The local port is read through getMandatoryInt and printed as a decimal number.
		try { e039 =Integer.toString(this.getMandatoryInt(portLocalKey)); } catch(ConfigException e) {}
		try { e041 =this.getMandatoryValue(ipGatewayKey); } catch(ConfigException e) {}
		try { e043 =this.getMandatoryValue(ipSubnetMaskKey); } catch(ConfigException e) {}
		try { e045 =this.getMandatoryValue(merchantPinKey); } catch(ConfigException e) {}
		try { e047 =this.getMandatoryValue(servicePinKey); } catch(ConfigException e) {}
		try { e901 =this.getMandatoryValue(licenseFileKey); } catch(ConfigException e) {}

		String statusReport = "";
		try 
		{
			// The ISDN number getters run inside this try: if the device entry is missing,
			// getPhoneNr1 throws and the whole report is replaced by the exception text, despite
			// the per-value markers above.
			statusReport = hdr+lineSep
			       +"TERMINAL"+lineSep
			       +terminal+"ID .....................: "+tid+lineSep
			       +terminal+"device .................: "+e003+lineSep
			       +terminal+"   connector to PC .....: "+e023+lineSep
			       +terminal+"      protocol .........: "+e025+lineSep
			       +terminal+"   connectors ..........: "+lineSep
			       +terminal+"      RS232"+lineSep
			       +terminal+"         COM port ......: "+this.getValue(comPortKey)+lineSep
			       +terminal+"         baudrate ......: "+this.getInt(serialPortBaudrateKey)+lineSep
			       +terminal+"         data bits .....: "+this.getInt(serialPortDataBitsKey)+lineSep
			       +terminal+"         parity ........: "+this.getValue(serialPortParityKey)+lineSep
			       +terminal+"         stop bits .....: "+this.getDouble(serialPortStopBitsKey)+lineSep
			       + terminal+"      USB"+lineSep
			       + terminal+"         vendor ID .....: "+this.getInt(usbVendorIdKey)+lineSep
			       + terminal+"         product ID ....: "+this.getInt(usbProductIdKey)+lineSep
			       + terminal+"         endpoint read .: "+this.getInt(usbEndpointReadKey)+lineSep
			       + terminal+"         endpoint write.: "+this.getInt(usbEndpointWriteKey)+lineSep
			       
			       + terminal+"      LAN"+lineSep
			       + terminal+"         local IP ......: "+e037+lineSep
			       + terminal+"         local port ....: "+e039+lineSep
			       + terminal+"         subnetMask ....: "+e043+lineSep
			       + terminal+"         gateway IP ....: "+e041+lineSep
			       + terminal+"card reader connection .: "+this.getValue(cardReaderConnectionKey)+lineSep
			       + terminal+"pinpad connection ......: "+this.getValue(pinpadConnectionKey)+lineSep
			       + terminal+"use internal printer ...: "+this.getBoolean(useInternalPrinterKey)+lineSep
			       + terminal+"allowed cards ..........: "+this.getValue(cardKey)+lineSep
			       + "PROVIDER"+lineSep
			       + provider+"network connector.... ..: "+e027+lineSep
			       + provider+"ISDN"+lineSep
			       + provider_ISDN+"1.Phone .............: "+this.getPhoneNr1()+lineSep
			       + provider_ISDN+"1.Datex/P ...........: "+this.getDatexpNr1()+lineSep
			       + provider_ISDN+"2.Phone .............: "+this.getPhoneNr2()+lineSep
			       + provider_ISDN+"2.Datex/P ...........: "+this.getDatexpNr2()+lineSep
			       + provider_ISDN+"phone prefix ........: "+this.getValue(call5Key)+lineSep
			       + provider+"LAN"+lineSep
			       + provider_LAN+"1.IP ................: "+e029+lineSep
			       + provider_LAN+"1.Port ..............: "+e033+lineSep
			       + provider_LAN+"2.IP ................: "+e031+lineSep
			       + provider_LAN+"2.Port ..............: "+e035+lineSep
			       + "FILES"+lineSep
			       + files+"config file ............: "+this.getConfigFile()+lineSep
			       + files+"license file ...........: "+e901+lineSep
			       + files+"log4j config file ......: "+this.getLogConfig()+lineSep
			       + files+"merchant journal .......: "+this.getMerchantJournal()+(this.isMerchantJournalEncrypted() ? " [encrypted]" : " [not encrypted]")+lineSep
			       + files+"pin blacklist ..........: "+this.getValue(pinBlacklistKey)+lineSep
			       + "PIN"+lineSep
			       + pin+"merchant PIN ...........: "+e045+lineSep
			       + pin+"service PIN ............: "+e047+lineSep
			       + pin+"max PIN tries ..........: "+this.getInt(maxPinTriesKey)+lineSep
			       + "TIMING"+lineSep
			       + timing+"timeout ................: "+this.getInt(timeoutKey)+" sec"+lineSep
			       + timing+"timeout ISO layer ......: "+this.getTimeoutMat7000()+" sec"+lineSep
			       + timing+"time to show texts .....: "+this.getInt(displayTimeShowTextKey)+" sec"+lineSep
			       + "DISPLAY"+lineSep
			       + display+"messages ...............: "+this.getBoolean(displayMessagesKey)+lineSep
			       + display+"language ...............: "+this.getValue(displayLanguageKey)+lineSep
			       + display+"allow administration ...: "+this.getBoolean(allowAdministrationKey)+lineSep
			       + "TEST"+lineSep
			       + test+"simulation .............: "+this.isSimulation()+lineSep
			       + test+"merchant data 1 ........: "+this.getValue(merchantData1Key)+lineSep
			       + test+"merchant data 2 ........: "+this.getValue(merchantData2Key)+lineSep
			       + test+"merchant data 3 ........: "+this.getValue(merchantData3Key)+lineSep
			       + test+"merchant data 4 ........: "+this.getValue(merchantData4Key)+lineSep
			       + test+"merchant data 5 ........: "+this.getValue(merchantData5Key)+lineSep
			       +ftr+lineSep;
		} 
		catch(ConfigException e)
		{
			// The exception text replaces the whole report, so toString returns text rather than
			// throwing a ConfigException.
			statusReport = e.toString();
		}

		return statusReport;
	}

}
