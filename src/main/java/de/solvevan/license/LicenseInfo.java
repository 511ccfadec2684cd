/*
 * Holds the values read from or written to a license file, through accessors that LicenseFileStore
 * uses to copy them to and from property keys. Every String setter trims its input and keeps null
 * as null, so stored text never carries surrounding whitespace. toString renders the stored
 * values, except clientList and code3, as a fixed text block.
 */
package de.solvevan.license;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class for storing and showing license relevant information.
 */
public final class LicenseInfo {

	private String product = null;

	private String licenseHolder = null;

	private Date expiredDate = null;

	private String macAddress = null;

	private String userCountry = null;

	private String userLanguage = null;

	private String userName = null;
	
	private String osArch = null;

	private String osName = null;
	/**
	 * Defaults to 1 until a file or a caller sets another count; no range check is made, so zero
	 * or negative values are kept as given.
	 */
	private int maxClients = 1 ;
	private String clientList = null;
	private String code3 = null;

	/**
	 * Always eight slots, matching the Device1 to Device8 keys; unset slots stay null.
	 */
	private String [] devices = new String [] {null, null, null, null, null, null, null, null};
	
	private String constraints = null;
	
	

	public final Date getExpiredDate() {
		return expiredDate;
	}

	public final void setExpiredDate(Date newDate) {
		this.expiredDate = newDate;
	}

	public final String getLicenseHolder() {
		return this.licenseHolder;
	}

	public final void setLicenseHolder(String value) {
		this.licenseHolder = (value == null) ? null : value.trim();
	}

	public final String getMacAddress() {
		return this.macAddress;
	}

	public final void setMacAddress(String value) {
		this.macAddress = (value == null) ? null : value.trim();
	}

	public final String getOsArch() {
		return this.osArch;
	}

	public final void setOsArch(String value) {
		this.osArch = (value == null) ? null : value.trim();
	}

	public final String getOsName() {
		return this.osName;
	}

	public final void setOsName(String value) {
		this.osName = (value == null) ? null : value.trim();
	}

	public final String getProduct() {
		return this.product;
	}

	public final void setProduct(String value) {
		this.product = (value == null) ? null : value.trim();
	}

	public final String getUserCountry() {
		return this.userCountry;
	}

	public final void setUserCountry(String value) {
		this.userCountry = (value == null) ? null : value.trim();
	}

	public final String getUserLanguage() {
		return this.userLanguage;
	}

	public final void setUserLanguage(String value) {
		this.userLanguage = (value == null) ? null : value.trim();
	}

	public final String getUserName() {
		return this.userName;
	}

	public final void setUserName(String value) {
		this.userName = (value == null) ? null : value.trim();
	}
	
	public final int getMaxClients() {
		return this.maxClients;
	}

	public final void setMaxClients(int max_clients) {
		this.maxClients = max_clients;
	}
	
	private String getClientList() {
		return this.clientList;
	}

	private void setClientList(String value) {
		this.clientList = (value == null) ? null : value.trim();
	}

	private String getCode3() {
		return this.code3;
	}

	private void setCode3(String value) {
		this.code3 = (value == null) ? null : value.trim();
	}
	
	/**
	 * Returns the internal array itself, not a copy, so LicenseFileStore fills the slots by index
	 * through this getter, and any caller can change them the same way.
	 */
	public final String[] getDevices() {
		return devices;
	}
	
	
	
	public final String getConstraints() {
		return this.constraints;
	}

	public final void setConstraints(String value) {
		this.constraints = (value == null) ? null : value.trim();
	}
	

	/**
	 * Renders a multi-line String object containing all of the license
	 * information.
	 * 
	 * @return A multi-line String object containing all of the license
	 *         information.
	 */
	public final String toString() {
		// The month appears as an abbreviated name taken from the default locale, so the expiry
		// text depends on where it is printed.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MMM.yyyy");

		return

		"==================================================\n"

				+ "        L U I S   l i c e n s e   i n f o\n"

				+ "==================================================\n"

				+ "    product.........: " + this.product

				+ "\n    license holder..: " + this.licenseHolder
				
				+ "\n    expired.........: "
				+ ((this.expiredDate == null) ? "\n"
						: (dateFormat.format(this.expiredDate) + "\n"))

				+ "    MAC address.....: " + this.macAddress

				+ "\n    maxClients......: " + this.maxClients

				+ "\n    devices.........: " + (this.devices[0] == null ? "" : this.devices[0]) + ", "
						+ (this.devices[1] == null ? "" : this.devices[1]) + ", "
						+ (this.devices[2] == null ? "" : this.devices[2]) + ", "
						+ (this.devices[3] == null ? "" : this.devices[3]) + ", "
						+ (this.devices[4] == null ? "" : this.devices[4]) + ", "
						+ (this.devices[5] == null ? "" : this.devices[5]) + ", "
						+ (this.devices[6] == null ? "" : this.devices[6]) + ", "
						+ (this.devices[7] == null ? "" : this.devices[7])

				+ "\n    userCountry.....: " + this.userCountry

				+ "\n    userLanguage....: " + this.userLanguage

				+ "\n    userName........: " + this.userName

				+ "\n    osArchitecture..: " + this.osArch

				+ "\n    osName..........: " + this.osName			

				+ "\n    constraints.....: " + ((this.constraints == null) ? "" : this.constraints)

				+ "\n==================================================";
	}
}//LicenseInfo
