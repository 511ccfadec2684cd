/*
 * A PayException subtype, not a CommandException, so it carries no terminal response; its single
 * constructor needs an ID and details.
 */
package de.solvevan.kioskComponents.ePayment.exception;

/**
 Wird geworfen, wenn keine Transaktion vorliegt.
 */
public class NoTransactionException extends PayException 
{
	private static final long serialVersionUID = -8804871311454209526L;

	public NoTransactionException(int errorCode, String msg) 
	{
		super(errorCode, msg);
	}
}
