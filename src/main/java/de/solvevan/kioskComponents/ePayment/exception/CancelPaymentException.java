/*
 * A CommandException subtype whose constructors forward unchanged, so the int selects errorText
 * from PayException's table and a non-null response appends its command name.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

/** Wird geworfen, wenn ein Kartenzahlungsvorgang abgebrochen wird.
*/
public class CancelPaymentException extends CommandException 
{
	private static final long serialVersionUID = -2523473206763613656L;

	public CancelPaymentException(int errorCode, String msg, PaymentMessage antwort) 
	{
		super(errorCode, msg, antwort);
	}

	public CancelPaymentException(int errorCode, PaymentMessage antwort) 
	{
		super(errorCode, antwort);
	}
}
