/*
 * A CommandException subtype; PayException's table has ERR_LAST_OFFLINE_TRANS (21) for this case,
 * but the ID actually used is whatever the caller passes to the constructor.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

/** Wird geworfen, wenn die bevorstehende offline-Transaktion die letzte mögliche ist. 
*/
public class LastOfflineTransactionException extends CommandException 
{
	private static final long serialVersionUID = 9198739439862164081L;

	public LastOfflineTransactionException(int errorCode, String msg, PaymentMessage antwort) 
	{
		super(errorCode, msg, antwort);
	}

	public LastOfflineTransactionException(int errorCode, PaymentMessage antwort) 
	{
		super(errorCode, antwort);
	}
}
