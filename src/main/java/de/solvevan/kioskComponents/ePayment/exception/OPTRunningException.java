/*
 * Extends ZVTReservedException, so a catch of that type also receives it; both constructors
 * forward the ID, optional details and optional response unchanged.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

/**
 Klasse fuer Exceptions ueber Abschlussinformationen
 */
public class OPTRunningException extends ZVTReservedException
{
	private static final long serialVersionUID = -2147159618940586898L;

	public	OPTRunningException(int int_ErrorID, String strErrorDetails, PaymentMessage antwort)
	{
		super(int_ErrorID, strErrorDetails, antwort);
	}

	public	OPTRunningException(int int_ErrorID, PaymentMessage antwort)
	{
		super(int_ErrorID, antwort);
	}
}
