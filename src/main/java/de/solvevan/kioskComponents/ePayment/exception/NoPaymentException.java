/*
 * A CommandException subtype; its int becomes errorID and selects errorText, while the response,
 * when non-null, supplies errorCode and the appended command name.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

/** Wird geworfen, wenn keine Zahlung erfolgt ist.
 */
public class NoPaymentException extends CommandException 
{
	private static final long serialVersionUID = -1394874760717767418L;

	public NoPaymentException(int errorCode, String msg, PaymentMessage antwort) 
	{
		super(errorCode, msg, antwort);
	}

	public NoPaymentException(int errorCode, PaymentMessage antwort) 
	{
		super(errorCode, antwort);
	}
}
