/*
 * Validates a license held as a Properties map against the running environment and against values
 * the caller supplies, and each check returns a State and writes one line to LicenseLog.
 * Subclasses supply two fingerprints and a verify method that calls the protected checks in their
 * own order and stops at the first result that is not VALID. The fingerprints are hex digests of
 * selected license fields, and checkManipulation compares them with the stored Code1 and Code2
 * values. checkClientCount also writes back into the shared properties, keeping a daily roster of
 * client ids under ClientList and that day's midday timestamp under Code3.
 */
package de.solvevan.license.check;

import de.solvevan.license.LicenseException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

/**
 * Every check reads the one properties map passed to the constructor, and checkClientCount is the
 * only method here that modifies it.
 */
abstract class AbstractLicenseCheck {
	
	private static String								MD2_ALGORITHM			= "MD2";
	private static String								MD5_ALGORITHM			= "MD5";
	private static String								SHA1_ALGORITHM			= "SHA-1";
	private static String								SHA256_ALGORITHM		= "SHA-256";
	private static String								SHA384_ALGORITHM		= "SHA-384";
	private static String								SHA512_ALGORITHM		= "SHA-512";
	
	protected Properties								properties				= null;
	/**
	 * Pattern day.month.two-digit-year, used here only to print today's date in the expiration log
	 * line; parsing goes through LicenseFileBase.dateFormat instead.
	 */
	private static SimpleDateFormat						DATE_FORMAT				= new SimpleDateFormat("dd.MM.yy");
	/**
	 * Every roster entry in ClientList ends with this character, so the number of separators
	 * equals the number of stored ids, e.g. "b,a," holds two.
	 */
	private static final char							LIST_SEPARATOR			= ',';
	
	/**
	 * A null map is rejected with LicenseException, so later checks can read properties without
	 * testing for null.
	 */
	AbstractLicenseCheck(Properties properties) throws LicenseException {
		if (properties == null) {
			throw new LicenseException("No valid properties found. " + "Call Example Corp for a propper license.");
		} else {
			this.properties = properties;
		}
	}
	
	/**
	 * checkManipulation expects the MD5 fingerprint to equal Code1 and the SHA-256 fingerprint to
	 * equal Code2, and each subclass chooses which fields feed them.
	 */
	abstract String md5Fingerprint() throws LicenseException;
	abstract String sha256Fingerprint() throws LicenseException;
	/**
	 * Arguments are the caller's product, license holder, client id and device; implementations
	 * return the first State that is not VALID.
	 */
	abstract State verify(String product, String licenseHolder, String clientId, String device) throws LicenseException;
	
	// compares the computed fingerprints with the codes stored in the license
	protected final State checkManipulation() throws LicenseException {
		// A missing fingerprint or stored code yields INVALID rather than MANIPULATED, so a
		// license without Code1 or Code2 counts as malformed, not as altered.
		String md5 = md5Fingerprint();
		String sha256 = sha256Fingerprint();
		String code1 = properties.getProperty("Code1");
		String code2 = properties.getProperty("Code2");
		
		if (md5 == null || sha256 == null || code1 == null || code2 == null) {
			LicenseLog.append2("  manipulated.....: unable to define");
			return State.INVALID;
		}
		
		// Both codes must match and String.equals is case-sensitive, so the stored codes must use
		// the same lowercase hex that hexDigest produces.
		if (md5.equals(properties.get("Code1")) && sha256.equals(properties.get("Code2"))) {
			LicenseLog.append2("  manipulated.....: no");
			return State.VALID;
		} else {
			LicenseLog.append2("  manipulated.....: yes");
			return State.MANIPULATED;
		}
	}
	
	/**
	 * Compares the caller's product with Product, ignoring case; a missing Product entry is
	 * INVALID, and product must be non-null because compareToIgnoreCase throws on a null argument.
	 */
	protected final State checkProduct(String product) {
		String property = properties.getProperty("Product");
		LicenseLog.append2("  product.........: " + product + " [should be: " + property + "]");
		if (property == null) {
			return State.INVALID;
		} else if (property.compareToIgnoreCase(product) != 0) {
			return State.INVALID;
		} else {
			return State.VALID;
		}
	}
	
	/**
	 * Unlike checkProduct, a null licenseHolder skips the comparison and passes as long as the
	 * license names any holder; only a present holder that differs, ignoring case, is INVALID.
	 */
	protected final State checkLicenseHolder(String licenseHolder) {
		String property = properties.getProperty("LicenseHolder");
		if (licenseHolder == null) {
			LicenseLog.append2("  license holder..: " + property);	
		} else {
			LicenseLog.append2("  license holder..: " + licenseHolder + " [license granted to: " + property + "]");
		}
		if (property == null) {
			return State.INVALID;
		} else if (licenseHolder != null && property.compareToIgnoreCase(licenseHolder) != 0) {
			return State.INVALID;
		} else {
			return State.VALID;
		}
	}
	
	/**
	 * Without an ExpiredDate entry the license never expires; otherwise the parsed date is
	 * compared with the current instant and the result is EXPIRED once that instant is after it.
	 */
	protected final State checkExpiration() throws LicenseException {
		String property = properties.getProperty("ExpiredDate");
		LicenseLog.append2("  date............: " + DATE_FORMAT.format(new Date()) + " [expires: " + property + "]");
		if (property != null) {
			Date nowDate = new Date();
			Date expiredDate = null;
			if ((expiredDate = parseExpiredDate()) == null) {
				return State.INVALID;
			} else if (nowDate.after(expiredDate)) {
				return State.EXPIRED;
			}
		}
		return State.VALID;
	}
	
	/**
	 * Enforced only when MAC-Address is set, and it reads the interface bound to the local host
	 * address; if no interface or hardware address is found, or the lookup throws, the result is
	 * INVALID, while a different address gives INVALID_ENVIRONMENT.
	 */
	protected final State checkMacAddress() throws LicenseException {
		String property = null;
		if ((property = properties.getProperty("MAC-Address")) != null) {
			String macAddress = null;
			try {
				InetAddress localhost = InetAddress.getLocalHost();
				NetworkInterface networkInterface = NetworkInterface.getByInetAddress(localhost);
				byte[] hardwareAddress = networkInterface == null ? null : networkInterface.getHardwareAddress();
				if (hardwareAddress != null) {
					StringBuilder macSb = new StringBuilder();
					for (int i = 0; i < hardwareAddress.length; i++) {
						// %02X prints each byte as two uppercase hex digits of its unsigned value,
						// with a dash after every byte but the last, e.g. 0A-1B-2C-3D-4E-F0; the
						// comparison below ignores case.
						macSb.append(String.format("%02X%s", hardwareAddress[i], (i < hardwareAddress.length - 1) ? "-" : ""));
					}
					macAddress = macSb.toString();
				}
			} catch (IOException e) {
				// The failure is only logged; macAddress stays null and the check below turns that
				// into INVALID.
				LicenseLog.append2(e.toString());
			}
			LicenseLog.append2("  MAC address.....: " + macAddress + " [should be: " + property + "]");
			if (macAddress == null) {
				return State.INVALID;
			} else if (!macAddress.equalsIgnoreCase(property)) {
				return State.INVALID_ENVIRONMENT;
			}
		}
		return State.VALID;
	}

	/**
	 * Skipped when UserCountry is absent; INVALID when the JVM's user.country is missing,
	 * INVALID_ENVIRONMENT on a mismatch ignoring case.
	 */
	protected final State checkUserCountry() {
		String property = null;
		if ((property = properties.getProperty("UserCountry")) != null) {
			String userCountry = System.getProperty("user.country");
			LicenseLog.append2("  userCountry.....: " + userCountry + " [should be: " + property + "]");
			if (userCountry == null) {
				return State.INVALID;
			} else if (!userCountry.equalsIgnoreCase(property)) {
				return State.INVALID_ENVIRONMENT;
			}
		}
		return State.VALID;
	}
	
	/**
	 * Same rule as checkUserCountry, applied to UserLanguage and user.language.
	 */
	protected final State checkUserLanguage() {
		String property = null;
		if ((property = properties.getProperty("UserLanguage")) != null) {
			String userLanguage = System.getProperty("user.language");
			LicenseLog.append2("  userLanguage....: " + userLanguage + " [should be: " + property + "]");
			if (userLanguage == null) {
				return State.INVALID;
			} else if (!userLanguage.equalsIgnoreCase(property)) {
				return State.INVALID_ENVIRONMENT;
			}
		}
		return State.VALID;
	}
	
	/**
	 * Same rule as checkUserCountry, applied to UserName and user.name.
	 */
	protected final State checkUserName() {
		String property = null; 
		if ((property = properties.getProperty("UserName")) != null) {
			String userName = System.getProperty("user.name");
			LicenseLog.append2("  userName........: " + userName + " [should be: " + property + "]");
			if (userName == null) {
				return State.INVALID;
			} else if (!userName.equalsIgnoreCase(property)) {
				return State.INVALID_ENVIRONMENT;
			}
		}
		return State.VALID;
	}
	
	/**
	 * Same rule as checkUserCountry, applied to OsArch and os.arch.
	 */
	protected final State checkOsArchitecture() {
		String property = null;
		if ((property = properties.getProperty("OsArch")) != null) {
			String osArch = System.getProperty("os.arch");
			LicenseLog.append2("  osArchitecture..: " + osArch + " [should be: " + property + "]");
			if (osArch == null) {
				return State.INVALID;
			} else if (!osArch.equalsIgnoreCase(property)) {
				return State.INVALID_ENVIRONMENT;
			}
		}
		return State.VALID;
	}

	/**
	 * Prefix match instead of equality, with both sides lower-cased, so a license value "windows"
	 * accepts an os.name of "Windows 10".
	 */
	protected final State checkOsName() {
		String property = null;
		if ((property = properties.getProperty("OsName")) != null) {
			String osName = System.getProperty("os.name").toLowerCase();
			LicenseLog.append2("  osName..........: " + osName + " [should be: " + property + "]");
			if (osName == null) {
				return State.INVALID;
			} else if (!osName.startsWith(property.toLowerCase())) {
				return State.INVALID_ENVIRONMENT;
			}
		}
		return State.VALID;
	}
	
	/**
	 * Allows up to eight device names, Device1 to Device8. With none present any device passes,
	 * null included; otherwise the device must equal one of them ignoring case, and
	 * equalsIgnoreCase is false for an absent entry, so gaps in the numbering do no harm.
	 */
	protected final State checkDevices(String device) {
		String property1 = properties.getProperty("Device1");
		String property2 = properties.getProperty("Device2");
		String property3 = properties.getProperty("Device3");
		String property4 = properties.getProperty("Device4");
		String property5 = properties.getProperty("Device5");
		String property6 = properties.getProperty("Device6");
		String property7 = properties.getProperty("Device7");
		String property8 = properties.getProperty("Device8");
		// Each present entry is logged followed by ", ", and absent entries are left out.
		LicenseLog.append2("  devices.........: " + device + " [allowed devices: {"
				+ (property1 == null?"":property1+", ")
				+ (property2 == null?"":property2+", ")
				+ (property3 == null?"":property3+", ")
				+ (property4 == null?"":property4+", ")
				+ (property5 == null?"":property5+", ")
				+ (property6 == null?"":property6+", ")
				+ (property7 == null?"":property7+", ")
				+ (property8 == null?"":property8+", ")
				+ "} ]");
		if (property1 == null && property2 == null && property3 == null && property4 == null
				&& property5 == null && property6 == null && property7 == null && property8 == null) {
			return State.VALID;
		} else if (device == null) {
			return State.INVALID;
		} else if (!(device.equalsIgnoreCase(property1) || device.equalsIgnoreCase(property2) || device.equalsIgnoreCase(property3)
				|| device.equalsIgnoreCase(property4) || device.equalsIgnoreCase(property5) || device.equalsIgnoreCase(property6)
				|| device.equalsIgnoreCase(property7) || device.equalsIgnoreCase(property8))) {
			return State.INVALID;
		}
		return State.VALID;
	}

	protected final State checkClientCount(String clientId) {
		// Applies only to a non-null clientId when isSharedTerminalServer holds; every other call
		// is VALID without touching the roster.
		if (clientId != null && isSharedTerminalServer()) {
			int numberOfClients = 0;
			String clientList = properties.getProperty("ClientList");
			String timestamp = null;
			String timestamp_of_list = properties.getProperty("Code3");
			int mc = 0;
			// check maxClients property
			if ((mc = Integer.parseInt(properties.getProperty("MaxClients"))) <= 0) {
				// MaxClients must parse to a positive integer; Integer.parseInt throws
				// NumberFormatException when the entry is missing or not numeric.
				return State.INVALID;
			}
			// timestamp of today at 12:00:00:000; it changes once a day and then resets the clientList property
			Calendar now = null;
			// Setting the time to 12:00:00.000 local time gives the same millisecond value for
			// every call on the same day, so comparing it as a string with Code3 detects a change
			// of day.
			now = Calendar.getInstance();
			now.set(Calendar.HOUR_OF_DAY, 12);
			now.set(Calendar.MINUTE, 0);
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);
			Date midday = new Date(now.getTime().getTime());
			timestamp = Long.toString(midday.getTime());
			if (// timestamp is missing
			(timestamp_of_list == null) 
			// timestamp had been set but belongs to another day
			|| (timestamp_of_list != null && !timestamp.equalsIgnoreCase(timestamp_of_list))) {
				// reset clientList
				properties.put("ClientList", "");
				// A null clientList sends this call into the initial-state branch below, which
				// starts a new roster with this clientId.
				clientList = null;
			}
			// Code3 is rewritten on every counted call, so after this line it holds today's midday
			// value.
			properties.put("Code3", timestamp);
			// inital state -> add this clientId
			if (clientList == null) {
				// For example, clientId "a" produces ClientList "a,", with a count of 1.
				String newClientList = clientId + LIST_SEPARATOR;
				properties.put("ClientList", newClientList);
				LicenseLog.append2("  current clients.: "
						+ "1 [" + "max. allowed: " + mc
						+ ", connected clients: {" + newClientList + "} ]");
				return State.VALID;
			}
			// count number of connected clients
			for (int i = 0; i < clientList.length(); i++) {
				if (clientList.charAt(i) == LIST_SEPARATOR) numberOfClients++;
			}
			// check if this clientId was allready hooked, if it is not add this clientId
			if (clientList.indexOf(clientId) == -1) {
				// With MaxClients 2 and roster "b,a,", a third id gives 3 > 2 and is refused as
				// INVALID, leaving the roster unchanged.
				if (numberOfClients + 1 > mc) {
					LicenseLog.append2("  current clients.: " + (numberOfClients + 1) + ": " + clientId
							+ " [max. allowed: " + mc + ", connected clients: {" + clientList + "} ]");
					return State.INVALID;
				}
				// New ids go to the front: adding "c" to "b," gives "c,b,".
				String newClientList = clientId + LIST_SEPARATOR + clientList;
				properties.put("ClientList", newClientList);
				LicenseLog.append2("  current clients.: " + (numberOfClients + 1) + ": " + clientId
						+ " [max. allowed: " + mc + ", connected clients: {" + newClientList + "} ]");
				return State.VALID;
			} else {
				LicenseLog.append2("  current clients.: " + (numberOfClients) + ": " + clientId
						+ " [max. allowed: " + mc + ", connected clients: {" + clientList + "} ]");
				// A known id is not added again and passes, unless the stored roster already holds
				// more entries than MaxClients, which is reported as MANIPULATED.
				if (numberOfClients > mc) {
					return State.MANIPULATED;
				} else {
					return State.VALID;
				}
			}
		}
		return State.VALID;
	}
	
	/**
	 * Compares Product with one fixed product name, ignoring case; only that product gets client
	 * counting in checkClientCount.
	 */
	protected final boolean isSharedTerminalServer() {
		String property = null;
		if ((property = properties.getProperty("Product")) != null) {
			if ("LUIS ePayment SharedTerminalServer".equalsIgnoreCase(property)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Digests string.getBytes() in the platform default charset and appends the result as
	 * lowercase hex; an algorithm name the platform cannot supply becomes LicenseException.
	 */
	protected static String hexDigest(String algorithm, String string) throws LicenseException {
		MessageDigest md;
		StringBuffer result = new StringBuffer();
		try {
			md = MessageDigest.getInstance(algorithm);
			md.reset();
			byte[] bytes = md.digest(string.getBytes());
			for (byte b : bytes) {
				if ((0xff & b) < 0x0a) {
					result.append("0");
				}
				result.append(Integer.toHexString((0xff & b)));
			}
		} catch (NoSuchAlgorithmException e) {
			throw new LicenseException("Wrong Algorithm. Call Example Corp for a propper license.");
		}
		return result.toString();
	}
	
	/**
	 * A ParseException becomes LicenseException, so a malformed ExpiredDate aborts verification
	 * instead of producing a State.
	 */
	private final Date parseExpiredDate() throws LicenseException {
		try {
			return LicenseFileBase.dateFormat.parse(properties.getProperty("ExpiredDate"));
		} catch (ParseException e) {
			throw new LicenseException("Can't parse expired date. "
					+ "Call Example Corp for a propper license.");
		}
	}

}
