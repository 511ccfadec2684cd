/*
 * Parameter errors; e.g. ERR_PARAMETER (17) with detail "amount" gives errorText "Parameter error.
 * Detail: amount".
 */
package de.solvevan.kioskComponents.ePayment.exception;

/**
 Klasse fuer Exceptions ueber Parameterfehler
 */
public class ParameterException extends PayException
{
	private static final long serialVersionUID = 6896201211450033393L;

	/**
	 * Empty details: no Detail suffix.
	 */
	public	ParameterException(int int_ErrorID)
	{
		super(int_ErrorID);
	}

	public	ParameterException(int int_ErrorID, String strErrorDetails)
	{
		super(int_ErrorID, strErrorDetails);
	}
}
