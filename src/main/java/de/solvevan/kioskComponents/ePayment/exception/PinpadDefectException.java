package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

/** Wird geworfen, wenn das PinPad defekt ist oder nicht erkannt wird.
*/
public class PinpadDefectException extends CommandException 
{
	private static final long serialVersionUID = -4224199388463472734L;

	/**
	 * errorText gets " Detail: msg" for a non-empty msg, then a space and the response's command
	 * name.
	 */
	public PinpadDefectException(int errorCode, String msg, PaymentMessage antwort) 
	{
		super(errorCode, msg, antwort);
	}

	public PinpadDefectException(int errorCode, PaymentMessage antwort) 
	{
		super(errorCode, antwort);
	}
}
