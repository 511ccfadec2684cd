/*
 * Both constructors forward to CommandException; the table entry ERR_NETDIAGNOSE_NEEDED (5) gives
 * the text "Network diagnose necessary." when the caller passes that ID.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

/** Wird geworfen, wenn eine Netzdiagnose erforderlich ist. 
 */
public class NetdiagnoseNeededException extends CommandException 
{
	private static final long serialVersionUID = -3590987037981068508L;

	public NetdiagnoseNeededException(int errorCode, String msg, PaymentMessage antwort) 
	{
		super(errorCode, msg, antwort);
	}

	public NetdiagnoseNeededException(int errorCode, PaymentMessage antwort) 
	{
		super(errorCode, antwort);
	}
}
