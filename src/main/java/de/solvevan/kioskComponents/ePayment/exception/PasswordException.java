/*
 * A CommandException subtype; PasswordExceptionPinpad extends NoAckException instead, so a catch
 * of this type does not receive it.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

/** Wird geworfen, wenn ein falsches Passwort angegeben wurde. 
 */
public class PasswordException extends CommandException 
{
	private static final long serialVersionUID = -3835332381350585494L;

	public PasswordException(int errorCode, String msg, PaymentMessage antwort) 
	{
		super(errorCode, msg, antwort);
	}

	public PasswordException(int errorCode, PaymentMessage antwort) 
	{
		super(errorCode, antwort);
	}
}
