/*
 * A CommandException subtype whose constructors forward unchanged; callers can distinguish it by
 * type, since the errorText depends only on the ID, details and response passed in.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

/** Wird geworfen, wenn das EFT-Terminal gerade eine Diebstahlsicherungsfunktion durchführt.
*/
public class RemovalProtectionRunningException extends CommandException 
{
	private static final long serialVersionUID = -6924109237974169126L;

	public RemovalProtectionRunningException(int errorCode, String msg, PaymentMessage antwort) 
	{
		super(errorCode, msg, antwort);
	}

	public RemovalProtectionRunningException(int errorCode, PaymentMessage antwort) 
	{
		super(errorCode, antwort);
	}
}
