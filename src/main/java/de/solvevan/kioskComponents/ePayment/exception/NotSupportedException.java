/*
 * Extends FirmwareCorruptException, so a catch of FirmwareCorruptException also receives it;
 * constructors forward unchanged, so a null response leaves errorCode at 0.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

/**
 Klasse fuer Exceptions ueber Abschlussinformationen
 */
public class NotSupportedException extends FirmwareCorruptException 
{
	private static final long serialVersionUID = -4410078617002454779L;

	public	NotSupportedException(int int_ErrorID, String strErrorDetails, PaymentMessage antwort)
	{
		super(int_ErrorID, strErrorDetails, antwort);
	}

	public	NotSupportedException(int int_ErrorID, PaymentMessage antwort)
	{
		super(int_ErrorID, antwort);
	}
}
