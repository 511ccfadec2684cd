/*
 * UserPinException subtype with no fields of its own; each constructor hands error code, optional
 * message and the PaymentMessage action straight upward.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

public class UserPinLengthException extends UserPinException {
	private static final long serialVersionUID = -6416767788559071886L;

	public UserPinLengthException(int errorCode, PaymentMessage action) {
		super(errorCode, action);
	}

	public UserPinLengthException(int errorCode, String message, PaymentMessage action) {
		super(errorCode, message, action);
	}
}
