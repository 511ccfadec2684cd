/*
 * CommandException subtype with no state of its own; each constructor forwards error code,
 * optional message and PaymentMessage to CommandException.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

public class ZVTReservedException extends CommandException {
	private static final long serialVersionUID = 8894454644608429649L;

	public ZVTReservedException(int errorCode, String message, PaymentMessage action) {
		super(errorCode, message, action);
	}

	public ZVTReservedException(int errorCode, PaymentMessage action) {
		super(errorCode, action);
	}
}
