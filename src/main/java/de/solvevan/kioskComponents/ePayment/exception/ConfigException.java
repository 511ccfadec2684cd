/*
 * Configuration errors; the one-argument constructor uses PayException's protected form, which
 * passes an empty detail, so errorText is just the table text.
 */
package de.solvevan.kioskComponents.ePayment.exception;

/**
 Klasse fuer Exceptions ueber Konfigurationsfehler
 */
public class ConfigException extends PayException
{
	private static final long serialVersionUID = 8205502384555557580L;

	public	ConfigException(int int_ErrorID)
	{
		super(int_ErrorID);
	}

	public	ConfigException(int int_ErrorID, String strErrorDetails)
	{
		super(int_ErrorID, strErrorDetails);
	}
}
