/*
 * Holds one PaymentResponse and one TerminalStatusInfo, both null at first. set stores its
 * argument in the field whose type it matches and ignores anything else, including null.
 */
package de.solvevan.kioskComponents.ePayment;

abstract class ObjectBinder {

	protected PaymentResponse terminalLink;
	protected TerminalStatusInfo eventSink;
	public ObjectBinder() {
		terminalLink = null;
		eventSink = null;
	}

	public void set(Object arg) {
		if (arg instanceof PaymentResponse) {
			terminalLink = (PaymentResponse) arg;
		} else if (arg instanceof TerminalStatusInfo) {
			eventSink = (TerminalStatusInfo) arg;
		}
	}
}
