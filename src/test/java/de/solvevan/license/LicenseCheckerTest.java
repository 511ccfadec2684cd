/*
 * Checks that LicenseChecker.validateLicense throws LicenseException for the product "ePayment"
 * both when the licence file does not exist and when it holds only plain text.
 */
package de.solvevan.license;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseCheckerTest {

	@TempDir
	Path dir;

	@Test
	void refusesMissingAndInvalidLicenceFiles() throws Exception {
		Path missing = dir.resolve("missing.lic");
		assertThrows(LicenseException.class,
				() -> LicenseChecker.validateLicense(missing.toString(), "ePayment", null, null, null));

		// The file exists here, so this second case exercises a failure on its content rather than
		// on its absence.
		Path garbage = Files.writeString(dir.resolve("garbage.lic"), "this is no licence\n");
		assertThrows(LicenseException.class,
				() -> LicenseChecker.validateLicense(garbage.toString(), "ePayment", null, null, null));
	}
}
