/*
 * Intermediate UserException subtype over the blacklist, equal and length PIN exceptions, so one
 * catch of it covers those three; constructors only forward.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

public class UserPinException extends UserException {
	private static final long serialVersionUID = 5035324251925392995L;

	public UserPinException(int errorCode, PaymentMessage action) {
		super(errorCode, action);
	}

	public UserPinException(int errorCode, String message, PaymentMessage action) {
		super(errorCode, message, action);
	}
}
