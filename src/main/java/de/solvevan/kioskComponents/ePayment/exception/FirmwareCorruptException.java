/*
 * A CommandException subtype that NotSupportedException extends, so a catch of this type also
 * receives not-supported errors.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

/** Wird geworfen, wenn das EFT-Terminal einen Firmware-Fehler meldet.
 */
public class FirmwareCorruptException extends CommandException 
{
	private static final long serialVersionUID = 5720187290915370015L;

	public FirmwareCorruptException(int errorCode, String msg, PaymentMessage antwort) 
	{
		super(errorCode, msg, antwort);
	}

	/**
	 * Without details, errorText holds only the table text and command name.
	 */
	public FirmwareCorruptException(int errorCode, PaymentMessage antwort) 
	{
		super(errorCode, antwort);
	}
}
