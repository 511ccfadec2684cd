/*
 * CommunicationException subtype carrying an error code and optional message; unlike the command
 * exceptions it takes no PaymentMessage.
 */
package de.solvevan.kioskComponents.ePayment.exception;

public class TimeoutException extends CommunicationException {
	private static final long serialVersionUID = 1061134009092575420L;

	public final static int VERY_QUICK_TIMEOUT = 2;
	public final static int QUICK_TIMEOUT = 5;

	public TimeoutException(int errorCode, String message) {
		super(errorCode, message);
	}

	public TimeoutException(int errorCode) {
		super(errorCode);
	}

	/**
	 * Supplies the fixed error code 13 when only a message is given.
	 */
	public TimeoutException(String message) {
		super(13, message);
	}
}
