package de.solvevan.kioskComponents.ePayment.exception;

/**
 Wird geworfen, wenn das Geraet gesperrt ist.
 */
public final class ResourceLockedException extends PayException 
{
	private static final long serialVersionUID = -5159123817547320549L;

	/**
	 * This class is final and has no response. The caller chooses the errorID, so ERR_RESOURCE is
	 * not implied.
	 */
	public	ResourceLockedException(int int_ErrorID, String strErrorDetails)
	{
		super(int_ErrorID, strErrorDetails);
	}
}
