/*
 * UserException subtype with no state of its own; each constructor forwards error code, optional
 * message and the PaymentMessage action to UserException.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

public class UserAbortException extends UserException {
	private static final long serialVersionUID = -3024263664305842461L;

	public UserAbortException(int errorCode, PaymentMessage action) {
		super(errorCode, action);
	}

	public UserAbortException(int errorCode, String message, PaymentMessage action) {
		super(errorCode, message, action);
	}
}
