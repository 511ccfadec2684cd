/*
 * NoAckException subtype with no state of its own; each constructor forwards error code, optional
 * message and the PaymentMessage action unchanged to NoAckException.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

public class UnknownCommandException extends NoAckException {
	private static final long serialVersionUID = 1433818468286281070L;

	public UnknownCommandException(int errorCode, String message, PaymentMessage action) {
		super(errorCode, message, action);
	}

	public UnknownCommandException(int errorCode, PaymentMessage action) {
		super(errorCode, action);
	}
}
