package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

/** Wird geworfen, wenn ein Kommando vom Terminal nicht bestätigt wird.
 */
public class NoAckException extends CommandException 
{
	private static final long serialVersionUID = 2837798971357235088L;

	/**
	 * This is the superclass of NotLoggedInException and PasswordExceptionPinpad. Catch those
	 * first, or this handler absorbs them.
	 */
	public NoAckException(int errorCode, String msg, PaymentMessage antwort) 
	{
		super(errorCode, msg, antwort);
	}

	public NoAckException(int errorCode, PaymentMessage antwort) 
	{
		super(errorCode, antwort);
	}

}
