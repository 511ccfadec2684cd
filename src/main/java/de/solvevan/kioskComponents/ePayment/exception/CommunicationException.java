/*
 * Communication failures; the detail-only constructor files them under ERR_EFT, whose table text
 * is prefixed to the detail in errorText.
 */
package de.solvevan.kioskComponents.ePayment.exception;

/**
 Klasse fuer Exceptions im Kommunikationsbereich
 */
public class CommunicationException extends PayException
{
	private static final long serialVersionUID = 6920714669916911761L;

	public	CommunicationException(int int_ErrorID, String strErrorDetails)
	{
		super(int_ErrorID, strErrorDetails);
	}

	public	CommunicationException(int int_ErrorID)
	{
		super(int_ErrorID, null);
	}

	/**
	 * Example: a detail "timeout" gives errorText "ISO-library error. Detail: timeout".
	 */
	public	CommunicationException(String strErrorDetails)
	{
		super(PayException.ERR_EFT, strErrorDetails);
	}
}
