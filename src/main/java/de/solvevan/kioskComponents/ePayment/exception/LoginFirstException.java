package de.solvevan.kioskComponents.ePayment.exception;

/**
 Wird geworfen, wenn zuerst eine Anmeldung erforderlich ist.
 */
public class LoginFirstException extends PayException
{
	private static final long serialVersionUID = 7018281350699739188L;

	/**
	 * There is no response here, so only errorID and the detail text are set.
	 */
	public	LoginFirstException(int int_ErrorID, String strErrorDetails)
	{
		super(int_ErrorID, strErrorDetails);
	}
}
