/*
 * Checked exception used throughout the license code to report a missing, unreadable or rejected
 * license, carrying either a message or a wrapped cause.
 */
package de.solvevan.license;

/**
 * Class for license exceptions.
 *
 */
public class LicenseException extends Exception {
	private static final long serialVersionUID = 4576313052692493153L;

	/**
	 * Constructor
	 */
	public LicenseException() {
		super();
	}

	/**
	 * Constructor
	 */
	public LicenseException(String message) {
		super(message);
	}

	/**
	 * Constructor
	 */
	public LicenseException(Throwable t) {
		super(t);
	}

	/**
	 * Constructor
	 */
	private LicenseException(String message, Throwable t) {
		super(message, t);
	}
}
