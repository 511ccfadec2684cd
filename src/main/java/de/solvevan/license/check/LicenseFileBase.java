/*
 * Base state for the license file classes: a Properties table that LicenseFileStore loads and
 * saves, the path it works on, and a shared date format. It also lists the file's key names and
 * version strings as constants, most of which reappear as literals in LicenseFileStore.
 */
package de.solvevan.license.check;

import java.text.DateFormat;
import java.util.Properties;

/**
 * Class that contains basic information needed for working with a license file.
 */
public class LicenseFileBase 
{
	private static String licenseHeader = 	"############################################################\r\n"
											+ "#\r\n"
											+ "#    LUIS license file\r\n"
											+ "#    -----------------\r\n"
											+ "#    Do not change or manipulate in any way.\r\n"
											+ "#    If you have software problems, contact us for a valid license.\r\n"
											+ "#\r\n"
											+ "#    Copyright by Nordwind Software AG\r\n"
											+ "#                 Musterstrasse 1\r\n"
											+ "#                 D-00000 Musterstadt\r\n"
											+ "#                 Germany\r\n"
											+ "#                 +49 (000) 0000000-0\r\n"
											+ "#                 http://www.nordwind-software.example\r\n"
											+ "############################################################\r\n";

	private static String version10 = "1.0 ";

	private static String version11 = "1.1 ";

	private static String version12 = "1.2 ";

	private static String version13 = "1.3 ";

	private static String version14 = "1.4 ";
	
	private static String version14Legacy = "1.4 ";
	
	private static String loopbackName = "lo";
	
	private static String ethernetName = "eth0";
	
	//version key
	private static String versionKey = "Version";
	
	private static String productKey = "Product";
		
	/** owner of license */
	private static String licenseHolderKey = "LicenseHolder";
	
	private static String expiredDateKey = "ExpiredDate";
	
	private static String macAddressKey = "MAC-Address";
	
	private static String userCountryKey = "UserCountry";
	
	private static String userLanguageKey = "UserLanguage";
	
	private static String userNameKey = "UserName";
	
	private static String osArchKey = "OsArch";
	
	private static String osNameKey = "OsName";
	
	private static String code1Key = "Code1";
	
	private static String code2Key = "Code2";

	/** maximum number of clients */
	private static String maxClientsKey = "MaxClients";
	private static String clientListKey = "ClientList";
	private static String code3Key = "Code3";

	
	private static String device1Key = "Device1"; 
	private static String device2Key = "Device2"; 
	private static String device3Key = "Device3"; 
	private static String device4Key = "Device4"; 
	private static String device5Key = "Device5"; 
	private static String device6Key = "Device6"; 
	private static String device7Key = "Device7"; 
	private static String device8Key = "Device8"; 

	private static String constraintsKey = "Constraints";


	/**
	 * Short date style of the default locale, used both to write and to parse ExpiredDate; a file
	 * written under another locale may not parse, which readLicenseInfo turns into a null expiry.
	 */
	static DateFormat dateFormat = DateFormat.getDateInstance( DateFormat.SHORT );
	
	private static String dateOnlyPattern = "yyyy-MM-dd";
	
	private static String timeOnlyPattern = "HH:mm:ss";
	
	private static String dateTimePattern = dateOnlyPattern + " " + timeOnlyPattern;
	
	/**
	 * Cleared and refilled on each load and each write, and read directly by
	 * CachedLicenseFile.validate and the check classes, so it holds the last file state this
	 * instance loaded or wrote.
	 */
	protected Properties properties = new Properties();
	
	/**
	 * Must be set by the subclass before any load or store, since both open this path.
	 */
	protected String filePath = null;
}//LicenseFileBase
