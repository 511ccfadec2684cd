/*
 * Extends NoAckException rather than PasswordException, so it is caught together with
 * NoAckException and CommandException but not by a PasswordException handler.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

/** Wird geworfen, wenn am PinPad ein falsches Passwort angegeben wurde. 
 */
public class PasswordExceptionPinpad extends NoAckException 
{
	private static final long serialVersionUID = -1179633914964775832L;

	public PasswordExceptionPinpad(int errorCode, String msg, PaymentMessage antwort) 
	{
		super(errorCode, msg, antwort);
	}
	
	public PasswordExceptionPinpad(int errorCode, PaymentMessage antwort) 
	{
		super(errorCode, antwort);
	}
}
