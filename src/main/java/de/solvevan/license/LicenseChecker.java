/*
 * Checks a license file for the product and reports the outcome either as the return value 1 or as
 * a LicenseException. validateLicense first rebuilds the shared LicenseLog with environment
 * details. It then gets the file through the CachedLicenseFile cache and maps the State it returns
 * to an exception message. The log is written to the error log only when the check fails.
 * readLicense uses the same cache to hand out the parsed license data, and the instance field
 * active is separate from these static checks.
 */
package de.solvevan.license;

import de.solvevan.license.check.CachedLicenseFile;
import de.solvevan.license.check.LicenseLog;
import de.solvevan.license.check.State;

public class LicenseChecker {
	

	private static int codeZero 	= 0;
	private static int codeOne 		= 1;
	private static int codeTwo 		= 2;
	private static int codeThree 	= 3;
	private static int codeFour 	= 4;
	private static int codeNine 	= 9;
	private static String productName = "LUIS ePayment";
	private static String sharedServerName = "LUIS ePayment SharedTerminalServer";
	
	public boolean active;
	
	private static int verifyLicense(String realFileName,
			String productName) throws LicenseException {
		return validateLicense(realFileName, productName, null, null, null);
	}//verifyLicense
	
	private static int verifyLicenseSimple(String fileName,
										   String name) throws LicenseException {
		return validateLicense(fileName, name, null, null, null);
	}//verifyLicenseSimple
	
	/**
	 * Validates the license file for the given product.
	 * Returns 1 if the license is valid, otherwise a LicenseException is thrown.
	 * The user country is not passed on to the validation.
	 */
	public static final int validateLicense(String realFileName, String productName,
			String userCountry, String userLanguage, String userName) throws LicenseException {

		// The log is static and shared, so it is cleared first; a successful check leaves the
		// collected lines in the buffer until the next reset, since only failures flush it.
		LicenseLog.reset();
		LicenseLog.append2(" ");
		LicenseLog.append2("----------------------------------");
		LicenseLog.append2("  LUIS JavaLicense");
		LicenseLog.append2("----------------------------------");
		LicenseLog.append2("  userCountry.....: "
				+ System.getProperty("user.country"));
		LicenseLog.append2("  userLanguage....: "
				+ System.getProperty("user.language"));
		LicenseLog.append2("  userName........: "
				+ System.getProperty("user.name"));
		LicenseLog.append2("  osArchitecture..: " + System.getProperty("os.arch"));
		LicenseLog.append2("  osName..........: " + System.getProperty("os.name"));
		LicenseLog.append2("----------------------------------");
		LicenseLog.append2("  filename........: " + realFileName);
		try {
			CachedLicenseFile licenseFile = CachedLicenseFile.open(realFileName);
			// Each present argument is trimmed and a null passes through unchanged; the country
			// slot is always null, whatever userCountry holds.
			State status = licenseFile.validate((productName == null) ? null
					: productName.trim(), null, (userLanguage == null) ? null
					: userLanguage.trim(), (userName == null) ? null : userName
					.trim());

			LicenseLog.append2("----------------------------------");

			switch (status) {
			case VALID:
				return 1;
			case UNKNOWN:
				throw new LicenseException(
						"Unknown State. Call Nordwind Software AG for a valid license file.");
			case EXPIRED:
				throw new LicenseException(
				"License is expired. Call Nordwind Software AG for a valid license file.");
			case INVALID_ENVIRONMENT:
				throw new LicenseException(
				"License is not valid for this environment. Call Nordwind Software AG for a valid license file.");
			case MANIPULATED:
				throw new LicenseException(
						"License is not valid. It has been manipulated. Call Nordwind Software AG for a valid license file.");
			case INVALID:
				throw new LicenseException(
						"License is invalid. Call Nordwind Software AG for a valid license file.");
			default:
				throw new LicenseException(
						"License is invalid. Call Nordwind Software AG for a valid license file.");
			}
		} catch (LicenseException e) {
			// Flushing before the rethrow writes the environment and file lines gathered above to
			// the error log for every failed check, whether the State was mapped to an exception
			// or opening the file failed.
			LicenseLog.flush();
			throw e;
		} catch (Throwable e) {
			LicenseLog.flush();
			// Unchecked errors, such as a NumberFormatException from a missing MaxClients entry
			// while the file is first read, are wrapped so that callers only have to handle
			// LicenseException.
			throw new LicenseException(e);
		}
	}//validateLicense

	
	public static final LicenseInfo readLicense(String licenseFileName)
			throws LicenseException {
		// Because open caches by absolute path, this returns the data parsed on the first open of
		// that file; later edits on disk are not re-read here.
		CachedLicenseFile licenseFile = CachedLicenseFile.open(licenseFileName);
		return licenseFile.getLicenseInfo();
	}
	
	
	public LicenseChecker() {
	}//LicenseChecker constructor
	
	public LicenseChecker(boolean active) {
		this.active = true;
		this.active = false;
	}//LicenseChecker constructor
	
	
	//Setter-Getter
	public void setActive(boolean active) {
		this.active = active;
	}//setActive

	public boolean getActive() {
		return this.active;
	}//getActive()
	
}//Klasse LicenseChecker
