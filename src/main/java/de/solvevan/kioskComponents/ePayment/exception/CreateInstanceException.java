/*
 * A CommunicationException subtype, so catching CommunicationException also catches it; the
 * detail-only constructor likewise uses ERR_EFT.
 */
package de.solvevan.kioskComponents.ePayment.exception;

/**
 Klasse fuer Exceptions beim Erzeugen einer Instanz
 */
public class CreateInstanceException extends CommunicationException
{
	private static final long serialVersionUID = 7858131473909265133L;

	public	CreateInstanceException(int int_ErrorID, String strErrorDetails)
	{
		super(int_ErrorID, strErrorDetails);
	}

	/**
	 * Passes no details, leaving errorText as the table text for the ID.
	 */
	public	CreateInstanceException(int int_ErrorID)
	{
		super(int_ErrorID);
	}

	public	CreateInstanceException(String strErrorDetails)
	{
		super(PayException.ERR_EFT, strErrorDetails);
	}
}
