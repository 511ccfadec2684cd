/*
 * Opens license files through a static cache keyed by absolute path, so each file is read once per
 * process and later calls reuse that parsed copy. Construction loads the properties and builds a
 * LicenseInfo. validate then picks a check class from the Version property and turns every
 * exception into State.INVALID. After the 1.3 and later checks it writes the properties back to
 * the file when the check reports a shared terminal server.
 */
package de.solvevan.license.check;

import de.solvevan.license.LicenseException;
import de.solvevan.license.LicenseInfo;

import java.io.File;
import java.util.HashMap;

/**
 * Class for working with and caching the license.
 * Extends {@link LicenseFileStore} and contains an instance of {@link LicenseInfo}.
 */
public final class CachedLicenseFile extends LicenseFileStore
{
	/** Cached license files by absolute path */
	private static HashMap cache = new HashMap();
	
	private LicenseInfo licenseInfo = null;
	
	private CachedLicenseFile(String fileName) throws LicenseException
	{
		filePath = fileName;
		licenseInfo = readLicenseInfo();
	}
	
	/**
	 * Returns the cached license file for the given name, reading it on first access.
	 */
	public static final CachedLicenseFile open(String fileName) throws LicenseException
	{
		if ( fileName == null )
		{
			throw new LicenseException( "No license file name given. Check your configuration." );
		}

		File file = new File( fileName );
		// Using the absolute path makes different relative names for the same file share one cache
		// entry.
		String key = file.getAbsolutePath();		
		boolean exists = file.exists() && file.isFile();
		boolean readable = file.canRead();
		boolean writeable = file.canWrite();
		
		LicenseLog.append2( "  filename absolut: " + key );
		// The status is logged before any read, so a missing file still shows in the license log
		// even though the constructor then throws and nothing is cached.
		LicenseLog.append2( "  filename status.: " + (
				exists
				? readable
				  ? writeable
				    ? "exists, readable, writable)"
				    : "exists, readable, NOT writable)"
				  : "exists, NOT readable)"
				: "NOT existent)" ) );
		
		CachedLicenseFile result = (CachedLicenseFile)cache.get( key );
		
		// Entries are never removed or refreshed, so edits to the file after the first open are
		// not picked up.
		if ( result == null )
		{
			result = new CachedLicenseFile( fileName );
			cache.put( key, result );
		}

		return result;
	}
	
	public final LicenseInfo getLicenseInfo()
	{
		return licenseInfo;
	}
	
	/**
	 * Validates the license depending on the version of the license file.
	 */
	public final State validate
		(
				String productName, 
				String userCountry, 
				String userLanguage, 
				String userName 
		) 
		throws LicenseException
	{
		if ( properties == null ) 
		{
			return State.INVALID;
		}

		String version = properties.getProperty( "Version" );
		
		if ( version == null ) 
		{
			return State.INVALID;
		}			
			
		try
		{
			// The version values carry a trailing space; a file written by LicenseFileStore holds
			// "1.4 " and so reaches the last branch.
			if ( version.equals( "1.2 " ) )
			{
				BasicLicenseCheck licenseCheck = new BasicLicenseCheck( properties );
				return licenseCheck.verify( productName, userCountry, userLanguage, userName );
			}
			else if ( version.equals( "1.3 " ) )
			{
				AbstractLicenseCheck licenseCheck = new ClientLicenseCheck( properties );
				State state = licenseCheck.verify( productName, userCountry, userLanguage, userName );
				
				if ( licenseCheck.isSharedTerminalServer() )
				{
					save();
				}
				return state;
			}
			else
			{
				AbstractLicenseCheck licenseCheck = new ConstrainedLicenseCheck( properties );
				State state = licenseCheck.verify( productName, userCountry, userLanguage, userName );
				
				if ( licenseCheck.isSharedTerminalServer() )
				{
					save();
				}
				return state;
			}
		}
		catch ( LicenseException ex )
		{
			return State.INVALID;
		}
		catch ( Throwable ex )
		{
			return State.INVALID;
		}
	}

}
