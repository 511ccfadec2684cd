/*
 * License errors; the detail-only constructor defaults to ERR_LICENSE (500), so a detail "expired"
 * gives errorText "License error. Detail: expired".
 */
package de.solvevan.kioskComponents.ePayment.exception;

/**
 Klasse fuer Exceptions ueber Lizenzfehler
 */
public class LicenseException extends PayException
{
	private static final long serialVersionUID = 3596213913228741829L;

	public	LicenseException(int int_ErrorID, String strErrorDetails)
	{
		super(int_ErrorID, strErrorDetails);
	}

	/**
	 * Null details leave only the table text.
	 */
	public	LicenseException(int int_ErrorID)
	{
		super(int_ErrorID, null);
	}

	public	LicenseException(String strErrorDetails)
	{
		super(PayException.ERR_LICENSE, strErrorDetails);
	}
}
