/*
 * A distinct NoAckException subtype that callers can catch on its own; both constructors forward
 * error code, optional message and PaymentMessage action unchanged.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.PaymentMessage;

public class TerminalBusyException extends NoAckException {
	private static final long serialVersionUID = 4491458687382628248L;

	public TerminalBusyException(int errorCode, String message, PaymentMessage action) {
		super(errorCode, message, action);
	}

	public TerminalBusyException(int errorCode, PaymentMessage action) {
		super(errorCode, action);
	}
}
