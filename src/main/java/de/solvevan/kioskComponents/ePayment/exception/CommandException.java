/*
 * Base for errors tied to a terminal reply: the ID and details go to PayException, then a non-null
 * reply sets errorCode and appends its command name to errorText. PayException logs inside its own
 * constructor, before this step, so the log entry lacks both additions.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;
import de.solvevan.kioskComponents.ePayment.DataConverter;

/**
 Klasse fuer Exceptions ueber Abschlussinformationen
 */
public class CommandException extends PayException 
{
	private static final long serialVersionUID = -8453924595649737165L;
	private final PaymentMessage antwort;
	public int errorCode = 0;

	public	CommandException(int int_ErrorID, String strErrorDetails, PaymentMessage antwort)
	{
		super(int_ErrorID, strErrorDetails);
		this.antwort = antwort;
		applyResponse(antwort);
	}

	public	CommandException(int int_ErrorID, PaymentMessage antwort)
	{
		super(int_ErrorID, null);
		this.antwort = antwort;
		applyResponse(antwort);
	}

	private void applyResponse(PaymentMessage antwort)
	{
		if (antwort != null)
		{
			this.errorCode = antwort.getLength();
			this.errorText += " " + antwort.getCommandName();
		}
	}
	
	public final PaymentMessage	getAntwort()
	{
		return this.antwort;
	}
	
	@Override
	public String toString ()
	{
		// Adds errorCode, formatted by DataConverter, to PayException's form; errorCode is 0
		// without a reply.
		return this.getClass ().getSimpleName() + ": " + this.errorText + " (errorID=" + this.errorID + ", errorCode=" + DataConverter.intToHexLiteral (errorCode) + ")";
	}
}
