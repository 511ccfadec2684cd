/*
 * UserPinException subtype, sibling of the PIN length and PIN equal exceptions; constructors pass
 * error code, optional message and PaymentMessage through unchanged.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

public class UserPinBlacklistException extends UserPinException {
	private static final long serialVersionUID = 6729441589859857401L;

	public UserPinBlacklistException(int errorCode, PaymentMessage action) {
		super(errorCode, action);
	}

	public UserPinBlacklistException(int errorCode, String message, PaymentMessage action) {
		super(errorCode, message, action);
	}
}
