/*
 * A CommandException subtype whose constructors forward unchanged; the response may be null, in
 * which case errorCode stays 0 and no command name is appended.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

/**
 Wird geworfen, wenn das Terminal gerade eine Diagnose durchfuehrt.
 */
public class DiagnoseRunningException extends CommandException
{
	private static final long serialVersionUID = -4083909083426584949L;

	public	DiagnoseRunningException(int int_ErrorID, String strErrorDetails, PaymentMessage antwort)
	{
		super(int_ErrorID, strErrorDetails, antwort);
	}

	public	DiagnoseRunningException(int int_ErrorID, PaymentMessage antwort)
	{
		super(int_ErrorID, antwort);
	}
}
