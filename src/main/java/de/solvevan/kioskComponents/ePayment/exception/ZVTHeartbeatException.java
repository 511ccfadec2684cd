/*
 * CommandException subtype that callers can catch separately; both constructors pass error code,
 * optional message and the PaymentMessage action through unchanged.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

public class ZVTHeartbeatException extends CommandException {
	private static final long serialVersionUID = -6033435170261658725L;

	public ZVTHeartbeatException(int errorCode, String message, PaymentMessage action) {
		super(errorCode, message, action);
	}

	public ZVTHeartbeatException(int errorCode, PaymentMessage action) {
		super(errorCode, action);
	}
}
