/*
 * A PayException subtype with one constructor; the matching table entry is ERR_HAENDLERJOURNAL
 * (12), though any ID the caller passes is accepted.
 */
package de.solvevan.kioskComponents.ePayment.exception;

/**
 Klasse fuer Exceptions ueber das Haendlerjournal
 */
public class MerchantJournalException extends PayException
{
	private static final long serialVersionUID = -7879907501214464219L;

	public	MerchantJournalException(int int_ErrorID, String strErrorDetails)
	{
		super(int_ErrorID, strErrorDetails);
	}
}
