/*
 * CommandException subtype that is the parent of the abort, timeout and PIN exceptions here; its
 * constructors only forward error code, message and action.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

public class UserException extends CommandException {
	private static final long serialVersionUID = -4915664458957520282L;

	public UserException(int errorCode, PaymentMessage action) {
		super(errorCode, action);
	}

	public UserException(int errorCode, String message, PaymentMessage action) {
		super(errorCode, message, action);
	}
}
