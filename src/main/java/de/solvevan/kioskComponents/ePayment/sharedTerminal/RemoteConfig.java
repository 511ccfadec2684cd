/*
 * Holds the terminal settings that PayRemoteAccess hands out through getConfig and accepts through
 * setConfig, so instances cross the RMI boundary by Java serialization and each side works on its
 * own copy. Every field is a plain value behind a getter and setter; nothing is validated or
 * derived, so ranges and formats are whatever the writer stores. Most accessors are synchronized
 * on the instance, letting several threads share one object, and toString and describe build a
 * short summary from the identifying and connection fields.
 */
package de.solvevan.kioskComponents.ePayment.sharedTerminal;

import java.io.Serializable;
import java.util.Date;

/**
 * This class represents the configuration that can be read and set remotely.
 */
public class RemoteConfig implements Serializable {

	/**
	 * Fixed so that a config serialized by one side of the RMI link still deserializes on the
	 * other after compatible changes to the class; both sides must carry the same value, or
	 * reading the object fails with an InvalidClassException.
	 */
	private static final long serialVersionUID = -4865512147652108437L;

	/**
	 * Reported as simulation= in toString; false until set.
	 */
	private boolean isSimulation;
	private String logFile;
	private String licenseFile;
	/**
	 * Strings left without an initializer are null as well, ints start at 0, booleans at false and
	 * lastReconciliation at null, so a new config returns these defaults until its setters run.
	 */
	private String device = null;
	private String deviceProtocol = null;
	private String networkConnection = null;
	private String cardReaderConnection = null;
	private String pinpadConnection = null;
	private String deviceConnector;
	/**
	 * Appears as tid= in toString, alongside device, deviceProtocol and deviceConnector.
	 */
	private String terminalID = null;
	/**
	 * Both PINs are kept as plain strings and travel with the object whenever it is serialized;
	 * toString and describe leave them out.
	 */
	private String merchantPIN = null;
	private String servicePIN = null;
	private String vuNr = null;
	/**
	 * No unit or range is enforced for either timeout: any int, zero or negative included, is
	 * stored and returned as given.
	 */
	private int timeout;
	private int timeoutISOLayer;
	/**
	 * Two independent counters; nothing here checks that the low one stays below the high one.
	 */
	private int lowBusyCounter;
	private int highBusyCounter;
	private boolean checkRemovalProtection;
	private boolean useInternalPrinter;
	private boolean allowAdministration;
	private String merchantData1;
	private String merchantData2;
	private String merchantData3;
	private String merchantData4;
	private String merchantData5;
	private String currency;
	private String allowedCards;
	private String merchantJournal;
	private boolean merchantJournalEncrypted;
	private int maxPINTries;
	private String pinBlacklist;
	private boolean displayMessages;
	private String displayLanguage;
	private int displayTimeShowText;
	/**
	 * The five serial fields line up with the parameters of SerialDriver.openComPort (port,
	 * baudrate, dataBits, parity, stopBits); there dataBits is narrowed to short and a null or
	 * empty port is rejected with a CommunicationException.
	 */
	private String serialPort;
	private int serialPortBaudrate;
	private int serialPortDataBits;
	private String serialPortParity;
	private double serialPortStopBits;
	private String isdnCall1;
	private String isdnCall2;
	private String isdnCall3;
	private String isdnCall4;
	private String isdnCall5;
	private String isdnUserData;
	/**
	 * lanPort1 and lanPort2 are strings while lanPortLocal is an int, so the remote ports carry
	 * whatever text the writer sets; only lanIPLocal and lanPortLocal appear in toString.
	 */
	private String lanIP1;
	private String lanIP2;
	private String lanPort1;
	private String lanPort2;
	private String lanIPLocal;
	private int lanPortLocal;
	private String lanSubnetMask;
	private String lanGateway;
	/**
	 * USB identifiers and endpoints are kept as plain ints with no range check; their accessors
	 * use the capitalised USB prefix.
	 */
	private int usbVendorID;
	private int usbProductID;
	private int usbEndpointRead;
	private int usbEndpointWrite;
	private Date lastReconciliation;

	/**
	 * The synchronized accessors lock this instance, so each single read or write is atomic and
	 * seen by other threads that lock it; a run of several calls is not atomic, so a caller that
	 * needs, say, port and baudrate to match must hold the object's monitor across them, which
	 * works because the monitor is reentrant.
	 */
	public synchronized boolean isSimulation() {
		return isSimulation;
	}

	public synchronized void setSimulation(boolean isSimulation) {
		this.isSimulation = isSimulation;
	}

	/**
	 * Paths such as the log and license file are stored verbatim; no file is opened or checked
	 * here.
	 */
	public synchronized String getLogFile() {
		return logFile;
	}

	public synchronized void setLogFile(String logFile) {
		this.logFile = logFile;
	}

	public synchronized String getLicenseFile() {
		return licenseFile;
	}

	public synchronized void setLicenseFile(String licenseFile) {
		this.licenseFile = licenseFile;
	}

	public synchronized String getDevice() {
		return device;
	}

	public synchronized void setDevice(String device) {
		this.device = device;
	}

	public synchronized String getDeviceProtocol() {
		return deviceProtocol;
	}

	public synchronized void setDeviceProtocol(String deviceProtocol) {
		this.deviceProtocol = deviceProtocol;
	}

	public synchronized String getNetworkConnection() {
		return networkConnection;
	}

	public synchronized void setNetworkConnection(String networkConnection) {
		this.networkConnection = networkConnection;
	}

	public synchronized String getCardReaderConnection() {
		return cardReaderConnection;
	}

	public synchronized void setCardReaderConnection(String cardReaderConnection) {
		this.cardReaderConnection = cardReaderConnection;
	}

	public synchronized String getPinpadConnection() {
		return pinpadConnection;
	}

	public synchronized void setPinpadConnection(String pinpadConnection) {
		this.pinpadConnection = pinpadConnection;
	}

	public synchronized String getDeviceConnector() {
		return deviceConnector;
	}

	public synchronized void setDeviceConnector(String deviceConnector) {
		this.deviceConnector = deviceConnector;
	}

	public synchronized String getTerminalID() {
		return terminalID;
	}

	public synchronized void setTerminalID(String terminalID) {
		this.terminalID = terminalID;
	}

	public synchronized String getMerchantPIN() {
		return merchantPIN;
	}

	public synchronized void setMerchantPIN(String merchantPIN) {
		this.merchantPIN = merchantPIN;
	}

	public synchronized String getServicePIN() {
		return servicePIN;
	}

	public synchronized void setServicePIN(String servicePIN) {
		this.servicePIN = servicePIN;
	}

	public synchronized String getVuNr() {
		return vuNr;
	}

	public synchronized void setVuNr(String vuNr) {
		this.vuNr = vuNr;
	}

	public synchronized int getTimeout() {
		return timeout;
	}

	/**
	 * Only stores the value; unlike SerialDriver.setTimeout it touches no port and applies whether
	 * or not anything is open.
	 */
	public synchronized void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public synchronized int getTimeoutISOLayer() {
		return timeoutISOLayer;
	}

	public synchronized void setTimeoutISOLayer(int timeoutISOLayer) {
		this.timeoutISOLayer = timeoutISOLayer;
	}

	public synchronized int getLowBusyCounter() {
		return lowBusyCounter;
	}

	public synchronized void setLowBusyCounter(int lowBusyCounter) {
		this.lowBusyCounter = lowBusyCounter;
	}

	public synchronized int getHighBusyCounter() {
		return highBusyCounter;
	}

	public synchronized void setHighBusyCounter(int highBusyCounter) {
		this.highBusyCounter = highBusyCounter;
	}

	public synchronized boolean isCheckRemovalProtection() {
		return checkRemovalProtection;
	}

	public synchronized void setCheckRemovalProtection(boolean checkRemovalProtection) {
		this.checkRemovalProtection = checkRemovalProtection;
	}

	public synchronized boolean isUseInternalPrinter() {
		return useInternalPrinter;
	}

	public synchronized void setUseInternalPrinter(boolean useInternalPrinter) {
		this.useInternalPrinter = useInternalPrinter;
	}

	public synchronized boolean isAllowAdministration() {
		return allowAdministration;
	}

	public synchronized void setAllowAdministration(boolean allowAdministration) {
		this.allowAdministration = allowAdministration;
	}

	public synchronized String getMerchantData1() {
		return merchantData1;
	}

	public synchronized void setMerchantData1(String merchantData1) {
		this.merchantData1 = merchantData1;
	}

	public synchronized String getMerchantData2() {
		return merchantData2;
	}

	public synchronized void setMerchantData2(String merchantData2) {
		this.merchantData2 = merchantData2;
	}

	public synchronized String getMerchantData3() {
		return merchantData3;
	}

	public synchronized void setMerchantData3(String merchantData3) {
		this.merchantData3 = merchantData3;
	}

	public synchronized String getMerchantData4() {
		return merchantData4;
	}

	public synchronized void setMerchantData4(String merchantData4) {
		this.merchantData4 = merchantData4;
	}

	public synchronized String getMerchantData5() {
		return merchantData5;
	}

	public synchronized void setMerchantData5(String merchantData5) {
		this.merchantData5 = merchantData5;
	}

	public synchronized String getCurrency() {
		return currency;
	}

	public synchronized void setCurrency(String currency) {
		this.currency = currency;
	}

	public synchronized String getAllowedCards() {
		return allowedCards;
	}

	public synchronized void setAllowedCards(String allowedCards) {
		this.allowedCards = allowedCards;
	}

	public synchronized String getMerchantJournal() {
		return merchantJournal;
	}

	public synchronized void setMerchantJournal(String merchantJournal) {
		this.merchantJournal = merchantJournal;
	}

	public synchronized boolean isMerchantJournalEncrypted() {
		return merchantJournalEncrypted;
	}

	public synchronized void setMerchantJournalEncrypted(boolean merchantJournalEncrypted) {
		this.merchantJournalEncrypted = merchantJournalEncrypted;
	}

	public synchronized int getMaxPINTries() {
		return maxPINTries;
	}

	/**
	 * Stored as given; nothing here counts attempts or rejects zero or negative limits.
	 */
	public synchronized void setMaxPINTries(int maxPINTries) {
		this.maxPINTries = maxPINTries;
	}

	public synchronized String getPinBlacklist() {
		return pinBlacklist;
	}

	public synchronized void setPinBlacklist(String pinBlacklist) {
		this.pinBlacklist = pinBlacklist;
	}

	public synchronized boolean isDisplayMessages() {
		return displayMessages;
	}

	public synchronized void setDisplayMessages(boolean displayMessages) {
		this.displayMessages = displayMessages;
	}

	public synchronized String getDisplayLanguage() {
		return displayLanguage;
	}

	public synchronized void setDisplayLanguage(String displayLanguage) {
		this.displayLanguage = displayLanguage;
	}

	public synchronized int getDisplayTimeShowText() {
		return displayTimeShowText;
	}

	public synchronized void setDisplayTimeShowText(int displayTimeShowText) {
		this.displayTimeShowText = displayTimeShowText;
	}

	public synchronized String getSerialPort() {
		return serialPort;
	}

	public synchronized void setSerialPort(String serialPort) {
		this.serialPort = serialPort;
	}

	public synchronized int getSerialPortBaudrate() {
		return serialPortBaudrate;
	}

	/**
	 * SerialDriver documents 9600 and 115200 as the expected speeds, but this setter accepts any
	 * int.
	 */
	public synchronized void setSerialPortBaudrate(int serialPortBaudrate) {
		this.serialPortBaudrate = serialPortBaudrate;
	}

	public synchronized int getSerialPortDataBits() {
		return serialPortDataBits;
	}

	public synchronized void setSerialPortDataBits(int serialPortDataBits) {
		this.serialPortDataBits = serialPortDataBits;
	}

	public synchronized String getSerialPortParity() {
		return serialPortParity;
	}

	/**
	 * SerialDriver.openComPort uses only the first character of this string as the parity, falling
	 * back to 'N' when it is null or empty, so "Even" and "E" both give 'E'.
	 */
	public synchronized void setSerialPortParity(String serialPortParity) {
		this.serialPortParity = serialPortParity;
	}

	public synchronized double getSerialPortStopBits() {
		return serialPortStopBits;
	}

	/**
	 * A double so that 1.5 stop bits can be expressed next to 1.0 and 2.0, the values SerialDriver
	 * documents.
	 */
	public synchronized void setSerialPortStopBits(double serialPortStopBits) {
		this.serialPortStopBits = serialPortStopBits;
	}

	public synchronized String getIsdnCall1() {
		return isdnCall1;
	}

	public synchronized void setIsdnCall1(String isdnCall1) {
		this.isdnCall1 = isdnCall1;
	}

	public synchronized String getIsdnCall2() {
		return isdnCall2;
	}

	public synchronized void setIsdnCall2(String isdnCall2) {
		this.isdnCall2 = isdnCall2;
	}

	public synchronized String getIsdnCall3() {
		return isdnCall3;
	}

	public synchronized void setIsdnCall3(String isdnCall3) {
		this.isdnCall3 = isdnCall3;
	}

	public synchronized String getIsdnCall4() {
		return isdnCall4;
	}

	public synchronized void setIsdnCall4(String isdnCall4) {
		this.isdnCall4 = isdnCall4;
	}

	public synchronized String getIsdnCall5() {
		return isdnCall5;
	}

	public synchronized void setIsdnCall5(String isdnCall5) {
		this.isdnCall5 = isdnCall5;
	}

	public synchronized String getLanIP1() {
		return lanIP1;
	}

	/**
	 * The ISDN user-data pair sits between the LAN IP accessors but behaves like any other field.
	 */
	public synchronized void setIsdnUserData(String isdnUserData) {
		this.isdnUserData = isdnUserData;
	}

	public synchronized String getIsdnUserData() {
		return isdnUserData;
	}

	public synchronized void setLanIP1(String lanIP1) {
		this.lanIP1 = lanIP1;
	}

	public synchronized String getLanIP2() {
		return lanIP2;
	}

	public synchronized void setLanIP2(String lanIP2) {
		this.lanIP2 = lanIP2;
	}

	public synchronized String getLanPort1() {
		return lanPort1;
	}

	public synchronized void setLanPort1(String lanPort1) {
		this.lanPort1 = lanPort1;
	}

	public synchronized String getLanPort2() {
		return lanPort2;
	}

	public synchronized void setLanPort2(String lanPort2) {
		this.lanPort2 = lanPort2;
	}

	public synchronized String getLanIPLocal() {
		return lanIPLocal;
	}

	public synchronized void setLanIPLocal(String lanIPLocal) {
		this.lanIPLocal = lanIPLocal;
	}

	public synchronized int getLanPortLocal() {
		return lanPortLocal;
	}

	public synchronized void setLanPortLocal(int lanPortLocal) {
		this.lanPortLocal = lanPortLocal;
	}

	public synchronized String getLanSubnetMask() {
		return lanSubnetMask;
	}

	public synchronized void setLanSubnetMask(String lanSubnetMask) {
		this.lanSubnetMask = lanSubnetMask;
	}

	public synchronized String getLanGateway() {
		return lanGateway;
	}

	public synchronized void setLanGateway(String lanGateway) {
		this.lanGateway = lanGateway;
	}

	public synchronized Date getLastReconciliation() {
		return lastReconciliation;
	}

	/**
	 * Keeps the caller's Date itself rather than a copy, so later changes to that object show
	 * through getLastReconciliation, and changing the returned Date changes this config too.
	 */
	public synchronized void setLastReconciliation(Date lastReconciliation) {
		this.lastReconciliation = lastReconciliation;
	}

	/**
	 * The USB accessors carry no synchronized modifier: int reads and writes are still atomic, but
	 * a value set from one thread is not guaranteed to become visible to another unless the
	 * threads synchronize by other means.
	 */
	public int getUSBVendorID() {
		return usbVendorID;
	}

	public void setUSBVendorID(int iUSBVendorID) {
		usbVendorID = iUSBVendorID;
	}

	public int getUSBProductID() {
		return usbProductID;
	}

	public void setUSBProductID(int iUSBProductID) {
		usbProductID = iUSBProductID;
	}

	public int getUSBEndpointRead() {
		return usbEndpointRead;
	}

	public void setUSBEndpointRead(int iUSBEndpointRead) {
		usbEndpointRead = iUSBEndpointRead;
	}

	public int getUSBEndpointWrite() {
		return usbEndpointWrite;
	}

	public void setUSBEndpointWrite(int iUSBEndpointWrite) {
		usbEndpointWrite = iUSBEndpointWrite;
	}
	
	@Override
	public String toString() {
		RemoteConfig config = this;
		return "RemoteConfig(" +
			"tid=" + config.getTerminalID() + ", device=" + config.getDevice() +
			", deviceProtocol=" + config.getDeviceProtocol() + ", deviceConnector=" + config.getDeviceConnector() +
			" (" + (config.getLanIPLocal() != null ?
					(config.getLanIPLocal() + ":" + config.getLanPortLocal()) : (config.getSerialPort() != null ? config.getSerialPort() : "")) + ")" +
			", simulation=" + config.isSimulation() +
			")";
	}

	/**
	 * Produces the same text toString returns, reading the fields through this object's own
	 * getters, with the same LAN-then-serial fallback for the endpoint in parentheses.
	 */
	private String describe() {
		return "RemoteConfig(" +
			"tid=" + getTerminalID() + ", device=" + getDevice() +
			", deviceProtocol=" + getDeviceProtocol() + ", deviceConnector=" + getDeviceConnector() +
			" (" + (getLanIPLocal() != null ?
					(getLanIPLocal() + ":" + getLanPortLocal()) : (getSerialPort() != null ? getSerialPort() : "")) + ")" +
			", simulation=" + isSimulation() +
			")";
	}
}
