/*
 * A CommandException subtype with no members of its own beyond forwarding constructors; its
 * response, if given, is available through getAntwort.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

/**
 Klasse fuer Exceptions ueber Abschlussinformationen
 */
public class ListenFirstException extends CommandException
{
	private static final long serialVersionUID = -3090891111271594130L;

	public	ListenFirstException(int int_ErrorID, String strErrorDetails, PaymentMessage antwort)
	{
		super(int_ErrorID, strErrorDetails, antwort);
	}

	/**
	 * Null details: errorText is the table text only.
	 */
	public	ListenFirstException(int int_ErrorID, PaymentMessage antwort)
	{
		super(int_ErrorID, antwort);
	}
}
