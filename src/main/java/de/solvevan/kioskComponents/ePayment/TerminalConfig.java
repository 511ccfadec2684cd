/*
 * Holds one payment terminal's settings in memory as plain fields, grouped by topic: technical
 * data, merchant data, timing, application options, interface, GSM, LAN, USB-HID and status. The
 * constructor stores the terminal connection and then passes the remote configuration to
 * applyRemoteConfig. After that, callers read and change values through the Configuration getters
 * and setters, which store and return the fields with no checks or conversion. save hands the
 * whole object to the connection's saveConfig.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.CryptingException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.sharedTerminal.RemoteConfig;

import java.util.Date;

/**
 * Final, so none of these getters or setters can be overridden; the ConfigException declared on
 * several of them is never thrown by their bodies, since each only reads or writes a field.
 */
public final class TerminalConfig extends DeviceConfiguration implements Configuration {

	/*
	 * --- Technische Daten ---
	 */
	private TerminalConnection terminalConnection = null;

	/**
	 * {@link Configuration#isSimulation()}
	 */
	private boolean simulation;

	/**
	 * {@link Configuration#getLogfile()}
	 */
	private String logfile;
	
	/**
	 * {@link Configuration#getLicenseFile()}
	 */
	private String licenseFile;

	/**
	 * {@link Configuration#getMerchantJournal()}
	 */
	private String merchantJournal;

	/**
	 * {@link Configuration#isMerchantJournalEncrypted()}
	 */
	private boolean merchantJournalEncrypted;

	/**
	 * {@link Configuration#getDevice()}
	 */
	private String device;

	/**
	 * {@link Configuration#getDeviceProtocol()}
	 */
	private String deviceProtocol;

	/**
	 * {@link Configuration#getNetworkConnection()}
	 */
	private String networkConnection;

	/**
	 * {@link Configuration#getCardReaderConnection()}
	 */
	private String cardReaderConnection;

	/**
	 * {@link Configuration#getPinpadConnection()}
	 */
	private String pinpadConnection;

	/**
	 * {@link Configuration#getDeviceConnector()}
	 */
	private String deviceConnector;

	/**
	 * {@link Configuration#getTerminalID()}
	 */
	private String terminalID;

	/*
	 * --- Haendlerdaten ---
	 */

	/**
	 * {@link Configuration#getMerchantPIN()}
	 */
	private String merchantPIN;

	/**
	 * {@link Configuration#getServicePIN()}
	 */
	private String servicePIN;

	/**
	 * {@link Configuration#getVUNr()}
	 */
	private String vuNr;

	/*
	 * --- Zeitwerte ---
	 */

	/**
	 * {@link Configuration#getTimeout()}
	 */
	private int timeout;

	/**
	 * {@link Configuration#getTimeoutISOLayer()}
	 */
	private int timeoutISOLayer;

	/**
	 * {@link Configuration#getLowBusyCounter()}
	 */
	private int lowBusyCounter;

	/**
	 * {@link Configuration#getHighBusyCounter()}
	 */
	private int highBusyCounter;

	/*
	 * --- Anwendungseinstellungen ---
	 */

	/**
	 * {@link Configuration#getRemovalProtectionCheck()}
	 */
	private boolean removalProtectionCheck;

	/**
	 * {@link Configuration#getUseInternalPrinter()}
	 */
	private boolean useInternalPrinter;

	/**
	 * {@link Configuration#getAllowAdministration()}
	 */
	private boolean allowAdministration;

	/**
	 * {@link Configuration#getMerchantData1()}
	 */
	private String merchantData1;

	/**
	 * {@link Configuration#getMerchantData2()}
	 */
	private String merchantData2;

	/**
	 * {@link Configuration#getMerchantData3()}
	 */
	private String merchantData3;

	/**
	 * {@link Configuration#getMerchantData4()}
	 */
	private String merchantData4;

	/**
	 * {@link Configuration#getMerchantData5()}
	 */
	private String merchantData5;

	/**
	 * {@link Configuration#getCurrency()}
	 */
	private String currency;

	/**
	 * {@link Configuration#getAllowedCards()}
	 */
	private String allowedCards;

	/**
	 * {@link Configuration#getMaxPINTries()}
	 */
	private int maxPINTries;

	/**
	 * {@link Configuration#getPINBlacklist()}
	 */
	private String pinBlacklist;

	/**
	 * {@link Configuration#isDisplayMessages()}
	 */
	private boolean displayMessages;

	/**
	 * {@link Configuration#getDisplayLanguage()}
	 */
	private String displayLanguage;

	/**
	 * {@link Configuration#getDisplayTimeShowText()}
	 */
	private int displayTimeShowText;

	/*
	 * --- Schnittstellenparameter ---
	 */

	/**
	 * {@link Configuration#getSerialPort()}
	 */
	private String serialPort;

	/**
	 * {@link Configuration#getSerialPortBaudrate()}
	 */
	private int serialPortBaudrate;

	/**
	 * {@link Configuration#getSerialPortDataBits()}
	 */
	private int serialPortDataBits;

	/**
	 * {@link Configuration#getSerialPortParity()}
	 */
	private String serialPortParity;

	/**
	 * {@link Configuration#getSerialPortStopBits()}
	 */
	private double serialPortStopBits;

	/*
	 * --- GSM - Anschluss ---
	 */

	/**
	 * {@link Configuration#getPhoneNr1()}
	 */
	private String phoneNr1;

	/**
	 * {@link Configuration#getDatexpNr1()}
	 */
	private String datexpNr1;

	/**
	 * {@link Configuration#getPhoneNr2()}
	 */
	private String phoneNr2;

	/**
	 * {@link Configuration#getDatexpNr2()}
	 */
	private String datexpNr2;

	/**
	 * {@link Configuration#getPhonePrefix()}
	 */
	private String phonePrefix;

	/**
	 * {@link Configuration#getIsdnUserData()}
	 */
	private String isdnUserData;

	/*
	 * --- LAN - Anschluss ---
	 */

	/**
	 * {@link Configuration#getLanIP1()}
	 */
	private String lanIP1;

	/**
	 * {@link Configuration#getLanIP2()}
	 */
	private String lanIP2;

	/**
	 * {@link Configuration#getLanPort1()}
	 */
	private String lanPort1;

	/**
	 * {@link Configuration#getLanPort2()}
	 */
	private String lanPort2;

	/**
	 * {@link Configuration#getLanIPLocal()}
	 */
	private String lanIPLocal;

	/**
	 * {@link Configuration#getLanPortLocal()}
	 */
	private int lanPortLocal;

	/**
	 * {@link Configuration#getLanSubnetMask()}
	 */
	private String lanSubnetMask;

	/**
	 * {@link Configuration#getLanGateway()}
	 */
	private String lanGateway;

	/*
	 * --- USB - HID Parameter ---
	 */

	/**
	 * {@link Configuration#getUSBVendorID()}
	 */
	private int usbVendorID;

	/**
	 * {@link Configuration#getUSBProductID()}
	 */
	private int usbProductID;

	/**
	 * {@link Configuration#getUSBEndpointRead()}
	 */
	private int usbEndpointRead;

	/**
	 * {@link Configuration#getUSBEndpointWrite()}
	 */
	private int usbEndpointWrite;

	/*
	 * --- Status ---
	 */

	/**
	 * {@link Configuration#getLastReconciliation()}
	 */
	private Date lastReconciliation;

	public TerminalConfig(RemoteConfig remoteConfig, TerminalConnection devConn) throws ConfigException {
		// Assigned before applyRemoteConfig runs, so the connection is already in place while
		// remoteConfig is applied; a null devConn is stored as is and only fails later, when save
		// dereferences it.
		terminalConnection = devConn;
		// A ConfigException thrown here leaves the constructor, so the caller never gets a
		// half-built instance; any field that nothing sets keeps its Java default of null, 0, 0.0
		// or false.
		applyRemoteConfig(remoteConfig);
	}

	/**
	 * Speichert die Konfiguration ueber die Terminalverbindung.
	 * 
	 * @throws PayException
	 */
	@Override
	public final void save() throws PayException {
		// Passes this object itself, so saveConfig sees the current field values; a PayException
		// from the connection propagates unchanged, and a null connection gives a
		// NullPointerException.
		terminalConnection.saveConfig(this);
	}

	/**
	 * Noch nicht implementiert.
	 */
	@Override
	public final void reload() {
	}

	/**
	 * {@link Configuration#copy(Configuration)}
	 */
	@Override
	final public void copy(Configuration cfg) throws ConfigException {
		// Noch nicht implementiert.
	}

	/**
	 * {@link Configuration#getConfigFile()}
	 */
	@Override
	final public String getConfigFile() {
		// Returns null in every case, so code that asks this configuration for a file path must
		// handle null.
		return null;
	}

	/**
	 * {@link Configuration#getMerchantData1()}
	 */
	@Override
	final public String getMerchantData1() {
		// The five merchant data slots are independent fields; each getter returns its stored
		// reference, null if nothing has stored one.
		return merchantData1;
	}

	/**
	 * {@link Configuration#getMerchantData2()}
	 */
	@Override
	final public String getMerchantData2() {
		return merchantData2;
	}

	/**
	 * {@link Configuration#getMerchantData3()}
	 */
	@Override
	final public String getMerchantData3() {
		return merchantData3;
	}

	/**
	 * {@link Configuration#getMerchantData4()}
	 */
	@Override
	final public String getMerchantData4() {
		return merchantData4;
	}

	/**
	 * {@link Configuration#getMerchantData5()}
	 */
	@Override
	final public String getMerchantData5() {
		return merchantData5;
	}

	/**
	 * {@link Configuration#setMerchantData(String, String, String, String, String)}
	 */
	@Override
	final public void setMerchantData(final String merchantData1, final String merchantData2, final String merchantData3, final String merchantData4,
			final String merchantData5) {
		// All five slots are overwritten together: to change one, pass the current values of the
		// other four, since a null argument clears its slot rather than keeping the old value.
		this.merchantData1 = merchantData1;
		this.merchantData2 = merchantData2;
		this.merchantData3 = merchantData3;
		this.merchantData4 = merchantData4;
		this.merchantData5 = merchantData5;
	}

	/**
	 * {@link Configuration#getDatexpNr1()}
	 */
	@Override
	final public String getDatexpNr1() {
		// Paired with phoneNr1 for the first line; both change only together, through
		// setPhoneConnection.
		return datexpNr1;
	}

	/**
	 * {@link Configuration#getDatexpNr2()}
	 */
	@Override
	final public String getDatexpNr2() {
		return datexpNr2;
	}

	/**
	 * {@link Configuration#getPhoneNr1()}
	 */
	@Override
	final public String getPhoneNr1() {
		return phoneNr1;
	}

	/**
	 * {@link Configuration#getPhoneNr2()}
	 */
	@Override
	final public String getPhoneNr2() {
		return phoneNr2;
	}

	/**
	 * {@link Configuration#getPhonePrefix()}
	 */
	@Override
	final public String getPhonePrefix() {
		// The prefix is kept apart from both numbers and is not joined to them here; prefix "0"
		// and number "123" stay two separate strings.
		return phonePrefix;
	}

	/**
	 * {@link Configuration#setPhoneConnection(String, String, String, String, String)}
	 */
	@Override
	final public void setPhoneConnection(final String phoneNr1, final String datexpNr1,
			final String phoneNr2, final String datexpNr2, final String phonePrefix) {
		this.phoneNr1 = phoneNr1;
		this.datexpNr1 = datexpNr1;
		this.phoneNr2 = phoneNr2;
		this.datexpNr2 = datexpNr2;
		this.phonePrefix = phonePrefix;
	}

	/**
	 * {@link Configuration#getIsdnUserData()}
	 */
	@Override
	final public String getIsdnUserData() {
		return isdnUserData;
	}

	/**
	 * {@link Configuration#setIsdnUserData(String)}
	 */
	@Override
	final public void setIsdnUserData(String isdnUserData) {
		// Stored independently of the phone numbers, so setPhoneConnection leaves this value
		// untouched and the reverse.
		this.isdnUserData = isdnUserData;
	}

	/**
	 * {@link Configuration#getLanIP1()}
	 */
	@Override
	final public String getLanIP1() throws ConfigException {
		// Declared to throw ConfigException, yet it only returns the field; callers still have to
		// catch or declare the exception.
		return lanIP1;
	}

	/**
	 * {@link Configuration#getLanIP2()}
	 */
	@Override
	final public String getLanIP2() throws ConfigException {
		return lanIP2;
	}

	/**
	 * {@link Configuration#getLanPort1()}
	 */
	@Override
	final public String getLanPort1() throws ConfigException {
		// Remote ports are Strings while the local port is an int, so no numeric check happens
		// here; "8080" and "abc" are both accepted.
		return lanPort1;
	}

	/**
	 * {@link Configuration#getLanPort2()}
	 */
	@Override
	final public String getLanPort2() throws ConfigException {
		return lanPort2;
	}

	/**
	 * {@link Configuration#setLANConnection(String, String, String, String)}
	 */
	@Override
	final public void setLANConnection(String lanIP1, String lanPort1, String lanIP2, String lanPort2) {
		// Parameters arrive as IP, port, IP, port, but the fields are written IPs first; each
		// value still lands in its matching field, so the order of these four lines does not
		// matter.
		this.lanIP1 = lanIP1;
		this.lanIP2 = lanIP2;
		this.lanPort1 = lanPort1;
		this.lanPort2 = lanPort2;
	}

	/**
	 * {@link Configuration#getLanIPLocal()}
	 */
	@Override
	final public String getLanIPLocal() throws ConfigException {
		return lanIPLocal;
	}

	/**
	 * {@link Configuration#setLanIPLocal(String)}
	 */
	@Override
	final public void setLanIPLocal(String lanIPLocal) {
		this.lanIPLocal = lanIPLocal;
	}

	/**
	 * {@link Configuration#getLanPortLocal()}
	 */
	@Override
	final public int getLanPortLocal() throws ConfigException {
		// Holds 0 unless a value has been set, because int fields start at 0.
		return lanPortLocal;
	}

	/**
	 * {@link Configuration#setLanPortLocal(int)}
	 */
	@Override
	final public void setLanPortLocal(int lanPortLocal) {
		// No range check, so values outside 0 to 65535, such as -1 or 70000, are stored as given.
		this.lanPortLocal = lanPortLocal;
	}

	/**
	 * {@link Configuration#getLanSubnetMask()}
	 */
	@Override
	final public String getLanSubnetMask() {
		// Unlike the other LAN getters, this one declares no ConfigException, so callers need no
		// try block for it.
		return lanSubnetMask;
	}

	/**
	 * {@link Configuration#setLanSubnetMask(String)}
	 */
	@Override
	final public void setLanSubnetMask(String lanSubnetMask) {
		this.lanSubnetMask = lanSubnetMask;
	}

	/**
	 * {@link Configuration#getLanGateway()}
	 */
	@Override
	final public String getLanGateway() throws ConfigException {
		return lanGateway;
	}

	/**
	 * {@link Configuration#setLanGateway(String)}
	 */
	@Override
	final public void setLanGateway(String lanGateway) {
		this.lanGateway = lanGateway;
	}

	/**
	 * {@link Configuration#getAllowedCards()}
	 */
	@Override
	final public String getAllowedCards() {
		// The card list is kept as one string and is not parsed here, so its format is set
		// entirely by whoever supplies it.
		return allowedCards;
	}

	/**
	 * {@link Configuration#setAllowedCards(String)}
	 */
	@Override
	final public void setAllowedCards(final String allowedCards) {
		this.allowedCards = allowedCards;
	}

	/**
	 * {@link Configuration#getMerchantJournal()}
	 */
	@Override
	final public String getMerchantJournal() {
		// Holds only the journal path; whether the journal is encrypted is tracked in
		// merchantJournalEncrypted, and setting one does not change the other.
		return merchantJournal;
	}

	/**
	 * {@link Configuration#setMerchantJournal(String)}
	 */
	@Override
	final public void setMerchantJournal(final String merchantJournal) {
		this.merchantJournal = merchantJournal;
	}

	/**
	 * {@link Configuration#getMerchantPIN()}
	 */
	@Override
	final public String getMerchantPIN() throws ConfigException {
		// Returns the PIN string exactly as stored, with no masking or decoding.
		return merchantPIN;
	}

	/**
	 * {@link Configuration#setMerchantPIN(String)}
	 */
	@Override
	final public void setMerchantPIN(final String merchantPIN) {
		// Stored without a length or digit check; "12" and "abcd" are accepted alike.
		this.merchantPIN = merchantPIN;
	}

	/**
	 * {@link Configuration#getServicePIN()}
	 */
	@Override
	final public String getServicePIN() throws ConfigException {
		return servicePIN;
	}

	/**
	 * {@link Configuration#setServicePIN(String)}
	 */
	@Override
	final public void setServicePIN(final String servicePIN) {
		// Kept apart from the merchant PIN; setting one never changes the other.
		this.servicePIN = servicePIN;
	}

	/**
	 * {@link Configuration#getTerminalID()}
	 */
	@Override
	final public String getTerminalID() throws ConfigException {
		return terminalID;
	}

	/**
	 * {@link Configuration#setTerminalID(String)}
	 */
	@Override
	final public void setTerminalID(final String terminalID) throws ConfigException {
		// The ID is stored unchanged, including null or empty, and the declared ConfigException is
		// never thrown by this body.
		this.terminalID = terminalID;
	}

	/**
	 * {@link Configuration#getTimeout()}
	 */
	@Override
	final public int getTimeout() {
		return timeout;
	}

	/**
	 * {@link Configuration#setTimeout(int)}
	 */
	@Override
	final public void setTimeout(int timeout) {
		// Stored as the raw int given; this class applies no unit conversion and no default, so 0
		// stays 0.
		this.timeout = timeout;
	}

	/**
	 * {@link Configuration#getTimeoutISOLayer()}
	 */
	@Override
	final public int getTimeoutISOLayer() {
		return timeoutISOLayer;
	}

	/**
	 * {@link Configuration#setTimeoutISOLayer(int)}
	 */
	@Override
	final public void setTimeoutISOLayer(int timeoutISOLayer) {
		// Separate from the general timeout; changing one leaves the other as it was.
		this.timeoutISOLayer = timeoutISOLayer;
	}

	/**
	 * {@link Configuration#getSerialPort()}
	 */
	@Override
	final public String getSerialPort() {
		return serialPort;
	}

	/**
	 * {@link Configuration#setSerialPort(String)}
	 */
	@Override
	final public void setSerialPort(final String serialPort) {
		// The port name is stored verbatim, e.g. "COM1"; nothing here checks that such a port
		// exists.
		this.serialPort = serialPort;
	}

	/**
	 * {@link Configuration#getDevice()}
	 */
	@Override
	final public String getDevice() {
		return device;
	}

	/**
	 * {@link Configuration#setDevice(String)}
	 */
	@Override
	final public void setDevice(String terminalType) {
		// The argument named terminalType is what fills the device field, so getDevice returns
		// exactly what setDevice received.
		this.device = terminalType;
	}

	/**
	 * {@link Configuration#getDeviceProtocol()}
	 */
	@Override
	final public String getDeviceProtocol() {
		return deviceProtocol;
	}

	/**
	 * {@link Configuration#setDeviceProtocol(String)}
	 */
	@Override
	final public void setDeviceProtocol(String terminalProtocol) {
		// As with setDevice, the parameter named terminalProtocol is stored in deviceProtocol
		// without change.
		this.deviceProtocol = terminalProtocol;
	}

	/**
	 * {@link Configuration#getNetworkConnection()}
	 */
	@Override
	final public String getNetworkConnection() {
		return (networkConnection);
	}

	/**
	 * {@link Configuration#setNetworkConnection(String)}
	 */
	@Override
	final public void setNetworkConnection(final String networkConnection) {
		// Network, card reader and PIN pad connections are three independent fields; setting one
		// never changes the others.
		this.networkConnection = networkConnection;
	}

	/**
	 * {@link Configuration#getCardReaderConnection()}
	 */
	@Override
	final public String getCardReaderConnection() {
		return (cardReaderConnection);
	}

	/**
	 * {@link Configuration#setCardReaderConnection(String)}
	 */
	@Override
	final public void setCardReaderConnection(final String cardReaderConnection) {
		this.cardReaderConnection = cardReaderConnection;
	}

	/**
	 * {@link Configuration#getPinpadConnection()}
	 */
	@Override
	final public String getPinpadConnection() {
		return (pinpadConnection);
	}

	/**
	 * {@link Configuration#setPinpadConnection(String)}
	 */
	@Override
	final public void setPinpadConnection(final String pinpadConnection) {
		this.pinpadConnection = pinpadConnection;
	}

	/**
	 * {@link Configuration#isDisplayMessages()}
	 */
	@Override
	final public boolean isDisplayMessages() {
		return displayMessages;
	}

	/**
	 * {@link Configuration#setDisplayMessages(boolean)}
	 */
	@Override
	final public void setDisplayMessages(boolean displayMessages) {
		// The flag starts as false, and within this class only this setter changes it.
		this.displayMessages = displayMessages;
	}

	/**
	 * {@link Configuration#getDisplayLanguage()}
	 */
	@Override
	final public String getDisplayLanguage() {
		return displayLanguage;
	}

	/**
	 * {@link Configuration#setDisplayLanguage(String)}
	 */
	@Override
	final public void setDisplayLanguage(String language) {
		// The language is kept as the string given, e.g. "de" or "en"; no list of codes is
		// checked.
		this.displayLanguage = language;
	}

	/**
	 * {@link Configuration#getMaxPINTries()}
	 */
	@Override
	final public int getMaxPINTries() {
		return (maxPINTries);
	}

	/**
	 * {@link Configuration#setMaxPINTries(int)}
	 */
	@Override
	final public void setMaxPINTries(final int maxPINTries) {
		// Zero or negative counts are stored as given; nothing here enforces a minimum number of
		// tries.
		this.maxPINTries = maxPINTries;
	}

	/**
	 * {@link Configuration#getPINBlacklist()}
	 */
	@Override
	final public String getPINBlacklist() {
		return (pinBlacklist);
	}

	/**
	 * {@link Configuration#setPINBlacklist(String)}
	 */
	@Override
	final public void setPINBlacklist(final String pinBlacklist) {
		// The blacklist is one string and is not split or compared against any PIN in this class.
		this.pinBlacklist = pinBlacklist;
	}

	/**
	 * {@link Configuration#getDisplayTimeShowText()}
	 */
	@Override
	final public int getDisplayTimeShowText() {
		return displayTimeShowText;
	}

	/**
	 * {@link Configuration#setDisplayTimeShowText(int)}
	 */
	@Override
	final public void setDisplayTimeShowText(int dts) {
		// No bounds check, so a negative display time is stored as given.
		displayTimeShowText = dts;
	}

	/**
	 * {@link Configuration#getUseInternalPrinter()}
	 */
	@Override
	final public boolean getUseInternalPrinter() {
		return useInternalPrinter;
	}

	/**
	 * {@link Configuration#setUseInternalPrinter(boolean)}
	 */
	@Override
	final public void setUseInternalPrinter(boolean uip) {
		// Stored as given; no other member of this class reads this flag.
		useInternalPrinter = uip;
	}

	/**
	 * {@link Configuration#getAllowAdministration()}
	 */
	@Override
	final public boolean getAllowAdministration() {
		return allowAdministration;
	}

	/**
	 * {@link Configuration#setAllowAdministration(boolean)}
	 */
	@Override
	final public void setAllowAdministration(boolean b) {
		allowAdministration = b;
	}

	/**
	 * {@link Configuration#getLicenseFile()}
	 */
	@Override
	final public String getLicenseFile() throws ConfigException {
		return (licenseFile);
	}

	/**
	 * {@link Configuration#setLicenseFile(String)}
	 */
	@Override
	final public void setLicenseFile(final String licenseFile) throws ConfigException {
		// The path is stored without checking that the file exists; the declared ConfigException
		// is never thrown by this body.
		this.licenseFile = licenseFile;
	}

	/**
	 * {@link Configuration#getSerialPortBaudrate()}
	 */
	@Override
	final public int getSerialPortBaudrate() {
		return serialPortBaudrate;
	}

	/**
	 * {@link Configuration#setSerialPortBaudrate(int)}
	 */
	@Override
	final public void setSerialPortBaudrate(final int serialPortBaudrate) {
		// Any int is accepted, e.g. 9600 or 0; the value is not matched against a list of rates
		// here.
		this.serialPortBaudrate = serialPortBaudrate;
	}

	/**
	 * {@link Configuration#getSerialPortDataBits()}
	 */
	@Override
	final public int getSerialPortDataBits() {
		return serialPortDataBits;
	}

	/**
	 * {@link Configuration#setSerialPortDataBits(int)}
	 */
	@Override
	final public void setSerialPortDataBits(final int serialPortDataBits) {
		// No check ties data bits to parity or stop bits; each of the three serial values is set
		// on its own.
		this.serialPortDataBits = serialPortDataBits;
	}

	/**
	 * {@link Configuration#getSerialPortParity()}
	 */
	@Override
	final public String getSerialPortParity() {
		return serialPortParity;
	}

	/**
	 * {@link Configuration#setSerialPortParity(String)}
	 */
	@Override
	final public void setSerialPortParity(String serialPortParity) {
		// Parity is kept as free text, not as an enum, so spelling and case are whatever the
		// caller passed.
		this.serialPortParity = serialPortParity;
	}

	/**
	 * {@link Configuration#getSerialPortStopBits()}
	 */
	@Override
	final public double getSerialPortStopBits() {
		return serialPortStopBits;
	}

	/**
	 * {@link Configuration#setSerialPortStopBits(double)}
	 */
	@Override
	final public void setSerialPortStopBits(double serialPortStopBits) {
		// Kept as a double, so a fractional count such as 1.5 can be stored as is.
		this.serialPortStopBits = serialPortStopBits;
	}

	/**
	 * {@link Configuration#getRemovalProtectionCheck()}
	 */
	@Override
	final public boolean getRemovalProtectionCheck() {
		return removalProtectionCheck;
	}

	/**
	 * {@link Configuration#setRemovalProtectionCheck(boolean)}
	 */
	@Override
	final public void setRemovalProtectionCheck(boolean removalProtectionCheck) {
		// Stored as given and read back unchanged; this class takes no action on the flag.
		this.removalProtectionCheck = removalProtectionCheck;
	}

	/**
	 * {@link Configuration#getDeviceConnector()}
	 */
	@Override
	final public String getDeviceConnector() {
		return deviceConnector;
	}

	/**
	 * {@link Configuration#setDeviceConnector(String)}
	 */
	@Override
	final public void setDeviceConnector(String deviceConnector) {
		// Independent of device and deviceProtocol; changing the connector leaves both as they
		// were.
		this.deviceConnector = deviceConnector;
	}

	/**
	 * {@link Configuration#getLowBusyCounter()}
	 */
	@Override
	final public int getLowBusyCounter() {
		return lowBusyCounter;
	}

	/**
	 * {@link Configuration#setLowBusyCounter(int)}
	 */
	@Override
	final public void setLowBusyCounter(int val) {
		// No check ties the low counter to the high one; setting low to 5 and high to 3 is
		// accepted.
		lowBusyCounter = val;
	}

	/**
	 * {@link Configuration#getHighBusyCounter()}
	 */
	@Override
	final public int getHighBusyCounter() {
		return highBusyCounter;
	}

	/**
	 * {@link Configuration#setHighBusyCounter(int)}
	 */
	@Override
	final public void setHighBusyCounter(int val) {
		// Written on its own, so a caller updating both counters needs two calls and may see one
		// changed before the other.
		highBusyCounter = val;
	}

	/**
	 * {@link Configuration#getLastReconciliation()}
	 */
	@Override
	final public Date getLastReconciliation() {
		// Returns the same Date object that was stored, not a copy, so a caller that modifies it
		// changes this configuration's value too.
		return lastReconciliation;
	}

	/**
	 * {@link Configuration#setLastReconciliation(Date)}
	 */
	@Override
	final public void setLastReconciliation(Date val) {
		// Keeps a reference to the caller's Date; later changes to that object show through
		// getLastReconciliation.
		lastReconciliation = val;
	}

	/**
	 * {@link Configuration#getVUNr()}
	 */
	@Override
	final public String getVUNr() {
		return vuNr;
	}

	/**
	 * {@link Configuration#setVUNr(String)}
	 */
	@Override
	final public void setVUNr(String val) {
		// Stored as a String, so leading zeros such as in "0012" are kept.
		vuNr = val;
	}

	/**
	 * {@link Configuration#getLogfile()}
	 */
	@Override
	final public String getLogfile() {
		return logfile;
	}

	/**
	 * {@link Configuration#setLogfile(String)}
	 */
	@Override
	final public void setLogfile(String val) {
		// Only the path is stored; no file is opened or created here.
		logfile = val;
	}

	/**
	 * {@link Configuration#isSimulation()}
	 */
	@Override
	final public boolean isSimulation() {
		return simulation;
	}

	/**
	 * {@link Configuration#setSimulation(boolean)}
	 */
	@Override
	final public void setSimulation(boolean val) {
		// Stored as given; this class reads the flag only in isSimulation.
		simulation = val;
	}

	/**
	 * {@link Configuration#isMerchantJournalEncrypted()}
	 */
	@Override
	final public boolean isMerchantJournalEncrypted() {
		return merchantJournalEncrypted;
	}

	/**
	 * {@link Configuration#setMerchantJournalEncrypted(boolean)}
	 */
	@Override
	final public void setMerchantJournalEncrypted(boolean val) {
		// Changing this flag neither moves nor converts the journal file named by merchantJournal.
		merchantJournalEncrypted = val;
	}

	/**
	 * {@link Configuration#decryptMerchantJournal(String)}
	 */
	@Override
	final public void decryptMerchantJournal(String journalPassword) throws ConfigException, CryptingException {
		// Noch nicht implementiert.
	}

	/**
	 * {@link Configuration#decryptMerchantJournal(String, String)}
	 */
	@Override
	final public void decryptMerchantJournal(String fileName, String journalPassword) throws ConfigException, CryptingException {
		// Noch nicht implementiert.
	}

	/**
	 * {@link Configuration#getCurrency()}
	 */
	@Override
	final public String getCurrency() {
		return currency;
	}

	/**
	 * {@link Configuration#setCurrency(String)}
	 */
	@Override
	final public void setCurrency(String currency) {
		// Kept as the string given, so "EUR" and "978" are both accepted unchanged.
		this.currency = currency;
	}

	/*
	 * --- USB - HID - Parameter Methoden
	 */

	/**
	 * {@link Configuration#getUSBVendorID()}
	 */
	@Override
	final public int getUSBVendorID() {
		return usbVendorID;
	}

	/**
	 * {@link Configuration#setUSBVendorID(int)}
	 */
	@Override
	final public void setUSBVendorID(int val) {
		// Stored as a plain int, so hex 0x1234 and decimal 4660 are the same value; no range check
		// is made.
		usbVendorID = val;
	}

	/**
	 * {@link Configuration#getUSBProductID()}
	 */
	@Override
	final public int getUSBProductID() {
		return usbProductID;
	}

	/**
	 * {@link Configuration#setUSBProductID(int)}
	 */
	@Override
	final public void setUSBProductID(int val) {
		// Like the vendor ID, any int is accepted, including values above 0xFFFF.
		usbProductID = val;
	}

	/**
	 * {@link Configuration#getUSBEndpointRead()}
	 */
	@Override
	final public int getUSBEndpointRead() {
		return usbEndpointRead;
	}

	/**
	 * {@link Configuration#setUSBEndpointRead(int)}
	 */
	@Override
	final public void setUSBEndpointRead(int val) {
		// The read and write endpoints are separate fields and may hold the same number.
		usbEndpointRead = val;
	}

	/**
	 * {@link Configuration#getUSBEndpointWrite()}
	 */
	@Override
	final public int getUSBEndpointWrite() {
		return usbEndpointWrite;
	}

	/**
	 * {@link Configuration#setUSBEndpointWrite(int)}
	 */
	@Override
	final public void setUSBEndpointWrite(int val) {
		// Stored as given; nothing here checks that it differs from the read endpoint.
		usbEndpointWrite = val;
	}

}
