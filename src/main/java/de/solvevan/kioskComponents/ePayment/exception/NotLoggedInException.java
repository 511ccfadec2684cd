/*
 * Extends NoAckException, so code catching NoAckException or CommandException also receives it;
 * both constructors forward unchanged, with an optionally null response.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

/** Wird geworfen, wenn am EFT-Terminal kein Kassenpersonal angemeldet ist. 
*/
public class NotLoggedInException extends NoAckException 
{
	private static final long serialVersionUID = 3755565318765102992L;

	public NotLoggedInException(int errorCode, String msg, PaymentMessage antwort) 
	{
		super(errorCode, msg, antwort);
	}

	public NotLoggedInException(int errorCode, PaymentMessage antwort) 
	{
		super(errorCode, antwort);
	}
}
