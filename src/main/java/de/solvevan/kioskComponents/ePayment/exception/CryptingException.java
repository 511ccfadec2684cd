/*
 * Encryption and decryption failures; the detail-only constructor defaults to ERR_CRYPTING (300),
 * whose table text is "Error while using a cryptography algorithm."
 */
package de.solvevan.kioskComponents.ePayment.exception;

/**
 Klasse fuer Exceptions ueber Verschluesselung/Entschluesselung
 */
public class CryptingException extends PayException
{
	private static final long serialVersionUID = -2057206977349259207L;

	public	CryptingException(int int_ErrorID, String strErrorDetails)
	{
		super(int_ErrorID, strErrorDetails);
	}

	/**
	 * Null details skip the Detail suffix.
	 */
	public	CryptingException(int int_ErrorID)
	{
		super(int_ErrorID, null);
	}

	public	CryptingException(String strErrorDetails)
	{
		super(PayException.ERR_CRYPTING, strErrorDetails);
	}
}
