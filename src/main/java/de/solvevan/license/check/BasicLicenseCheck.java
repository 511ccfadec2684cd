/*
 * Verifies a basic license: product, holder, expiry and the optional environment settings, with no
 * device or client limits. Both fingerprints hash the same pipe-joined fields, lower-cased, and
 * the SHA-256 one also includes the stored Code1, so it depends on the MD5 code the license
 * carries. verify runs the checks in a fixed order and returns the first State that is not VALID,
 * with the manipulation check last.
 */
package de.solvevan.license.check;

import de.solvevan.license.LicenseException;

import java.util.Properties;

final class BasicLicenseCheck extends AbstractLicenseCheck {

	BasicLicenseCheck(Properties properties) throws LicenseException {
		super(properties);
	}
	
	@Override
	final String md5Fingerprint() throws LicenseException {
		String result = null;
		if (properties == null) {
			return null;
		}
		// A missing key turns into the text "null" through string concatenation, so the digest
		// stays deterministic, and lower-casing makes the codes ignore the case of the field
		// values.
		result = hexDigest("MD5",
				(	properties.getProperty("Product")			+ '|' + 
					properties.getProperty("LicenseHolder")		+ '|' + 
					properties.getProperty("ExpiredDate")		+ '|' +
					properties.getProperty("MAC-Address")		+ '|' +
					properties.getProperty("UserCountry")		+ '|' +
					properties.getProperty("UserLanguage")		+ '|' +
					properties.getProperty("UserName")			+ '|' +
					properties.getProperty("OsArch")			+ '|' +
					properties.getProperty("OsName")			+ '|' +
					properties.getProperty("Version")
				).toLowerCase());
		return result;
	}
	
	@Override
	final String sha256Fingerprint() throws LicenseException {
		// Code1 sits between OsName and Version, so a change to the stored MD5 code also changes
		// the SHA-256 code that Code2 must match.
		String result = hexDigest("SHA-256",
				(	properties.getProperty("Product")			+ '|' + 
					properties.getProperty("LicenseHolder")		+ '|' + 
					properties.getProperty("ExpiredDate")		+ '|' +
					properties.getProperty("MAC-Address")		+ '|' +
					properties.getProperty("UserCountry")		+ '|' +
					properties.getProperty("UserLanguage")		+ '|' +
					properties.getProperty("UserName")			+ '|' +
					properties.getProperty("OsArch")			+ '|' +
					properties.getProperty("OsName")			+ '|' +
					properties.getProperty("Code1")				+ '|' +
					properties.getProperty("Version")
				).toLowerCase());
		return result;
	}

	@Override
	final State verify(String product, String licenseHolder, String clientId, String device) throws LicenseException {
		State status = State.INVALID;
		// Field comparisons run before the hashing in checkManipulation, and the first failure
		// decides the result, e.g. an expired license returns EXPIRED even if it was also altered.
		if ((status = checkProduct(product)) != State.VALID) {
			return status;
		} else if ((status = checkLicenseHolder(licenseHolder)) != State.VALID) {
			return status;
		} else if ((status = checkExpiration()) != State.VALID) {
			return status;
		} else if ((status = checkMacAddress()) != State.VALID) {
			return status;
		} else if ((status = checkUserCountry()) != State.VALID) {
			return status;
		} else if ((status = checkUserLanguage()) != State.VALID) {
			return status;
		} else if ((status = checkUserName()) != State.VALID) {
			return status;
		} else if ((status = checkOsArchitecture()) != State.VALID) {
			return status;
		} else if ((status = checkOsName()) != State.VALID) {
			return status;
		} else if ((status = checkManipulation()) != State.VALID) {
			return status;
		}
		return State.VALID;
	}

}
