/*
 * Moves license data between a LicenseInfo and the properties file at filePath. readLicenseInfo
 * loads the file and copies the known keys into a new LicenseInfo. writeLicenseInfo rebuilds the
 * properties from a LicenseInfo, adds two fingerprints and stores the result, while save stores
 * the current properties unchanged. Every method is synchronized on the instance, and the methods
 * call each other reentrantly under that same lock.
 */
package de.solvevan.license.check;

import de.solvevan.license.LicenseException;
import de.solvevan.license.LicenseInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Class for reading and storing license relevant information in a file.
 * Extends {@link LicenseFileBase}.
 */
public class LicenseFileStore extends LicenseFileBase
{
	/**
	 * Loads the license file and returns its content.
	 */
	protected final synchronized LicenseInfo readLicenseInfo() throws LicenseException
	{
		// Any IOException becomes a LicenseException here, so nothing below runs without a loaded
		// file.
		loadFile();	

		LicenseInfo licenseInfo = new LicenseInfo();

		licenseInfo.setProduct( properties.getProperty( "Product" ) );

		licenseInfo.setLicenseHolder( properties.getProperty( "LicenseHolder" ) );

		String expiredDate = properties.getProperty( "ExpiredDate" );
		
		if ( expiredDate != null )
		{
			// A date that does not parse leaves the expiry null, and the read carries on.
			try
			{
				licenseInfo.setExpiredDate( dateFormat.parse(  expiredDate ) );
			}
			catch ( Throwable e )
			{
			}
			
		}

		licenseInfo.setMacAddress( properties.getProperty( "MAC-Address" ) );
		
		licenseInfo.setUserCountry( properties.getProperty( "UserCountry" ) );

		licenseInfo.setUserLanguage( properties.getProperty( "UserLanguage" ) );

		licenseInfo.setUserName( properties.getProperty( "UserName" ) );

		licenseInfo.setOsArch( properties.getProperty( "OsArch" ) );

		licenseInfo.setOsName( properties.getProperty( "OsName" ) );
		
		// MaxClients is required: a missing or non-numeric entry makes parseInt throw
		// NumberFormatException, which escapes as an unchecked exception rather than as a
		// LicenseException.
		licenseInfo.setMaxClients( Integer.parseInt(properties.getProperty( "MaxClients" ) ) );
		
		// These writes land in the LicenseInfo itself because getDevices returns its internal
		// array; an absent key leaves its slot null.
		licenseInfo.getDevices() [0] = properties.getProperty( "Device1" );
		licenseInfo.getDevices() [1] = properties.getProperty( "Device2" );
		licenseInfo.getDevices() [2] = properties.getProperty( "Device3" );
		licenseInfo.getDevices() [3] = properties.getProperty( "Device4" );
		licenseInfo.getDevices() [4] = properties.getProperty( "Device5" );
		licenseInfo.getDevices() [5] = properties.getProperty( "Device6" );
		licenseInfo.getDevices() [6] = properties.getProperty( "Device7" );
		licenseInfo.getDevices() [7] = properties.getProperty( "Device8" );
		
		licenseInfo.setConstraints( properties.getProperty( "Constraints" ) );
		
		return licenseInfo;
	}
	
	/**
	 * Writes the license information together with its fingerprints to the file.
	 */
	protected final synchronized void writeLicenseInfo(LicenseInfo licenseInfo) throws LicenseException
	{
		// Clearing first drops keys left from an earlier load, such as an old Code1 or Device5, so
		// only values present in licenseInfo are written.
		properties.clear();

		// The version is fixed, so a file written here is later checked by the
		// ConstrainedLicenseCheck branch of CachedLicenseFile.validate.
		properties.setProperty( "Version",  "1.4 " );

		String product = licenseInfo.getProduct();
		
		if ( product != null )
		{
			properties.setProperty( "Product", product );
		}
		
		String licenseHolder = licenseInfo.getLicenseHolder();
		
		if ( licenseHolder != null )
		{
			properties.setProperty( "LicenseHolder", licenseHolder );
		}		

		Date expiredDate = licenseInfo.getExpiredDate();
		
		if ( expiredDate != null )
		{
			properties.setProperty( "ExpiredDate", expiredDate == null ? null : dateFormat.format( expiredDate ) );
		}
		
		String macAddress = licenseInfo.getMacAddress();
		
		if ( macAddress != null )
		{
			properties.setProperty( "MAC-Address", macAddress );
		}
		
		String userCountry = licenseInfo.getUserCountry();
		
		if ( userCountry != null )
		{
			properties.setProperty( "UserCountry", userCountry );
		}
		
		String userLanguage = licenseInfo.getUserLanguage();
		
		if ( userLanguage != null )
		{
			properties.setProperty( "UserLanguage", userLanguage );
		}
		
		String userName = licenseInfo.getUserName();
		
		if ( userName != null )
		{
			properties.setProperty( "UserName", userName );
		}
		
		String osArch = licenseInfo.getOsArch();
		
		if ( osArch != null )
		{
			properties.setProperty( "OsArch", osArch );
		}
		
		String osName = licenseInfo.getOsName();
		
		if ( osName != null )
		{
			properties.setProperty( "OsName", osName );
		}
		
		// Unlike the optional fields, this key is always written, which keeps the parseInt in
		// readLicenseInfo from failing on files made here.
		properties.setProperty( "MaxClients", Integer.toString( licenseInfo.getMaxClients()) );

		String device1 = licenseInfo.getDevices()[0];
		if(device1 != null) {
			properties.setProperty( "Device1",device1 );
		}
		String device2 = licenseInfo.getDevices()[1];
		if(device2 != null) {
			properties.setProperty( "Device2",device2 );
		}
		String device3 = licenseInfo.getDevices()[2];
		if(device3 != null) {
			properties.setProperty( "Device3",device3 );
		}
		String device4 = licenseInfo.getDevices()[3];
		if(device4 != null) {
			properties.setProperty( "Device4", device4 );
		}
		String device5 = licenseInfo.getDevices()[4];
		if(device5 != null) {
			properties.setProperty( "Device5", device5 );
		}
		String device6 = licenseInfo.getDevices()[5];
		if(device6 != null) {
			properties.setProperty( "Device6", device6 );
		}
		String device7 = licenseInfo.getDevices()[6];
		if(device7 != null) {
			properties.setProperty( "Device7", device7 );
		}
		String device8 = licenseInfo.getDevices()[7];
		if(device8 != null) {
			properties.setProperty( "Device8", device8 );
		}
		
		String constraints = licenseInfo.getConstraints();
		
		if ( constraints != null )
		{
			properties.setProperty( "Constraints", constraints );
		}
		// The check object receives this same table after every data key is set and before the
		// Code keys exist; Code1 is added before the second fingerprint is requested, so
		// reordering these lines changes what the check object sees.
		AbstractLicenseCheck licenseCheck = new ConstrainedLicenseCheck( properties );

		properties.setProperty( "Code1",  licenseCheck.md5Fingerprint() );

		properties.setProperty( "Code2",  licenseCheck.sha256Fingerprint() );
		
		storeFile();
	}
	
	/**
	 * Writes the current properties to the license file.
	 */
	protected final synchronized void save() throws LicenseException
	{
		// Writes the table as it stands, without reloading or adding fingerprints, which lets
		// CachedLicenseFile persist the properties after a shared terminal server check.
		storeFile();
	}
	
	private final synchronized void loadFile() throws LicenseException
	{
		// Cleared so that keys missing from the file do not survive from a previous load.
		properties.clear();

		try 
		{
			FileInputStream in = new FileInputStream( filePath );
			properties.load( in );
			in.close();
		}
		catch ( IOException ex ) 
		{
			throw new LicenseException( "No license found. Call Nordwind Software for a proper license." );
		}
	}
	
	private final synchronized void storeFile() throws LicenseException
	{
		try 
		{
			FileOutputStream out = new FileOutputStream( filePath );
			// Overwrites the whole file; the header text goes in as a comment ahead of the
			// entries, and Properties.store adds its own timestamp comment as well.
			properties.store( out, "############################################################\r\n"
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
					+ "############################################################\r\n" );
			out.flush();
			out.close();
		}
		catch ( IOException ex ) 
		{
			throw new LicenseException( "Error wile writing license file " + filePath + ". " + ex.toString() );
		}	
	}
}
