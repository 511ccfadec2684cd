/*
 * Both constructors pass straight to CommandException; catching this type separates the
 * reconciliation-needed case from other terminal command errors.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

/** Wird geworfen, wenn ein Kassenabschluss erforderlich ist. 
 */
public class CashCropNeededException extends CommandException 
{
	private static final long serialVersionUID = -7561313449333037593L;

	public CashCropNeededException(int errorCode, String msg, PaymentMessage antwort) 
	{
		super(errorCode, msg, antwort);
	}

	/**
	 * Null details leave errorText as the table text for the given ID.
	 */
	public CashCropNeededException(int errorCode, PaymentMessage antwort) 
	{
		super(errorCode, antwort);
	}
}
