/*
 * Single shared store that reads or writes a license at a path named per call. Each helper sets
 * the inherited filePath first, because the load and store steps in LicenseFileStore open whatever
 * path that field holds.
 */
package de.solvevan.license.check;

import de.solvevan.license.LicenseException;
import de.solvevan.license.LicenseInfo;

/**
 * Extends {@link LicenseFileStore}.
 * Contains standard methods to read and write a license file.
 */
public final class DefaultLicenseFile extends LicenseFileStore
{
	private DefaultLicenseFile() throws LicenseException
	{
	}

	private static DefaultLicenseFile instance = null;
	
	private static DefaultLicenseFile getInstance() throws LicenseException
	{
		if ( instance == null )
		{
			instance = new DefaultLicenseFile();
		}
		
		return instance;
	}
	
	private void writeLicenseTo(String fileName, LicenseInfo licenseInfo) throws LicenseException
	{
		filePath = fileName;
		writeLicenseInfo(licenseInfo);
	}
	
	private LicenseInfo readLicenseFrom(String fileName) throws LicenseException
	{
		filePath = fileName;
		return readLicenseInfo();
	}
}
