/*
 * UserPinException subtype that a caller can catch apart from its siblings; both constructors
 * forward error code, optional message and PaymentMessage unchanged.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

public class UserPinEqualException extends UserPinException {
	private static final long serialVersionUID = 4942454345155612872L;

	public UserPinEqualException(int errorCode, PaymentMessage action) {
		super(errorCode, action);
	}

	public UserPinEqualException(int errorCode, String message, PaymentMessage action) {
		super(errorCode, message, action);
	}
}
