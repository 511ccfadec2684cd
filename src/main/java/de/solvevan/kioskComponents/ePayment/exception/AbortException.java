package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

/** Wird geworfen, wenn der Benutzer den Vorgang an der Terminaltastatur oder am PinPad abbricht.
*/
public class AbortException extends CommandException 
{
	private static final long serialVersionUID = -2777129243392131460L;

	/**
	 * The errorCode argument becomes errorID. A non-null response sets the errorCode field and
	 * appends its command name.
	 */
	public AbortException(int errorCode, String msg, PaymentMessage antwort) 
	{
		super(errorCode, msg, antwort);
	}

	public AbortException(int errorCode, PaymentMessage antwort) 
	{
		super(errorCode, antwort);
	}
}
