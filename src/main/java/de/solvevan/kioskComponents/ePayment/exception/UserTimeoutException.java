/*
 * UserException subtype that only gives the case its own type; both constructors forward error
 * code, optional message and PaymentMessage unchanged.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

public class UserTimeoutException extends UserException {
	private static final long serialVersionUID = 7025228399207915608L;

	public UserTimeoutException(int errorCode, PaymentMessage action) {
		super(errorCode, action);
	}

	public UserTimeoutException(int errorCode, String message, PaymentMessage action) {
		super(errorCode, message, action);
	}
}
