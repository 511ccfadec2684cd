/*
 * A CommandException subtype; PayException maps ERR_OFFLINE (4) to "Online payment failed.",
 * though the ID used is whatever the caller passes.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

/** Wird geworfen, wenn die Online-Zahlung nicht erfolgreich beendet werden konnte. 
 */
public class OnlineFailedException extends CommandException 
{
	private static final long serialVersionUID = 5128755065935760891L;

	public OnlineFailedException(int errorCode, String msg, PaymentMessage antwort) 
	{
		super(errorCode, msg, antwort);
	}

	/**
	 * Null details, so no Detail suffix.
	 */
	public OnlineFailedException(int errorCode, PaymentMessage antwort) 
	{
		super(errorCode, antwort);
	}
}
