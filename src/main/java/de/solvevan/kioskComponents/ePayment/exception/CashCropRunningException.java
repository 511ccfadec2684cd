/*
 * A CommandException subtype with no state of its own; its int argument becomes errorID, not the
 * public errorCode field, which only a response sets.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

/** Wird geworfen, wenn das Terminal gerade einen Kassenabschluss durchführt. 
 */
public class CashCropRunningException extends CommandException 
{
	private static final long serialVersionUID = -1828127385632221510L;

	public CashCropRunningException(int errorCode, String msg, PaymentMessage antwort) 
	{
		super(errorCode, msg, antwort);
	}

	public CashCropRunningException(int errorCode, PaymentMessage antwort) 
	{
		super(errorCode, antwort);
	}
}
