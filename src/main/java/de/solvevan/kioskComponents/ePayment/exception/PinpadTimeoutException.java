/*
 * A CommandException subtype; ERR_PINPAD (27) gives the table text "PINPad error." when passed,
 * and the response, if given, adds its command name.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

/** Wird geworfen, wenn das PinPad einen Timeout liefert.
*/
public class PinpadTimeoutException extends CommandException 
{
	private static final long serialVersionUID = -6153457869490624106L;

	public PinpadTimeoutException(int errorCode, String msg, PaymentMessage antwort) 
	{
		super(errorCode, msg, antwort);
	}

	public PinpadTimeoutException(int errorCode, PaymentMessage antwort) 
	{
		super(errorCode, antwort);
	}
}
