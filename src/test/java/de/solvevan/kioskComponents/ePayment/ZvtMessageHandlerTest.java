/*
 * Feeds hand-built ZVT frames to ZvtMessageHandler.processMessage over a mocked configuration. It
 * checks the code returned for each message kind and what lands in a ZvtTerminalMessage: the
 * response, the text or the customer receipt. It also checks that a display message reaches a
 * listener and that a cancelled conclusion throws. frame() turns each int into one char of the
 * same value, so a byte such as 0xFC reaches the handler as char U+00FC.
 */
package de.solvevan.kioskComponents.ePayment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import org.junit.jupiter.api.Test;

import de.solvevan.kioskComponents.ePayment.exception.CancelPaymentException;

class ZvtMessageHandlerTest {

	private final DeviceConfiguration cfg = mock(DeviceConfiguration.class);

	private static String frame(int... bytes) {
		char[] c = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			c[i] = (char) bytes[i];
		}
		return new String(c);
	}

	/** Conclusion, intermediate message, print line and display text of a Krone terminal. */
	@Test
	void turnsKroneMessagesIntoResponseAndReceipt() throws Exception {
		ZvtTerminalMessage msg = new ZvtTerminalMessage(cfg);
		// The conclusion returns 0. The amount bytes 12 34 come back as 1234 and the trace bytes
		// 00 00 42 as 42, so the handler reads both as BCD digits.
		assertEquals(0, ZvtMessageHandler.processMessage(msg,
				frame(0x08, 0x20, 0, 0, 0, 0x04, 0, 0, 0, 0, 0x12, 0x34, 0x0B, 0, 0, 0x42), cfg));
		assertEquals(1234L, msg.getResponse().getTotalAmount());
		assertEquals(42, msg.getResponse().getTraceNr());
		assertEquals(0, msg.getResponse().getErrorCode());

		ZvtTerminalMessage interim = new ZvtTerminalMessage(cfg);
		String text = frame(0x08, 0x30, 0, 0, 0, 0x04, 0, 0, 0, 0, 0x05, 0x00);
		// The intermediate message returns 1 and keeps the whole frame as its text. Its trailing
		// bytes 05 00 give the amount 500, the same BCD reading as the conclusion.
		assertEquals(1, ZvtMessageHandler.processMessage(interim, text, cfg));
		assertEquals(text, interim.getText());
		assertEquals(500L, interim.getResponse().getTotalAmount());

		ZvtTerminalMessage print = new ZvtTerminalMessage(cfg);
		assertEquals(2, ZvtMessageHandler.processMessage(print,
				frame(0x04, 0x01, 0x78, 0xF0, 0xF0, 0xF7, 0x1F, 0x2C, 0x04, 'S', 'A', 'L', 'E'), cfg));
		// The print line returns 2, and its text after the header bytes starts the customer
		// receipt held in the message settings.
		assertTrue(print.getSettings().getCustomerReceipt().startsWith("SALE"));

		PayMessageListener listener = mock(PayMessageListener.class);
		// The display text reaches the listener through the EventQueue singleton, so the queue is
		// started first. verify waits up to two seconds for that asynchronous call, and the
		// finally block stops the queue even when the check fails.
		EventQueue.getInstance().start();
		try {
			ZvtTerminalMessage display = new ZvtTerminalMessage(listener, cfg);
			assertEquals(9, ZvtMessageHandler.processMessage(display,
					frame(0x06, 0x07, 0, 0, 0, 0, 5, 0, 'B', 'i', 't', 't', 'e'), cfg));
			verify(listener, timeout(2000)).setDisplayMessage(eq("Bitte"), eq(5));
		} finally {
			EventQueue.getInstance().stop();
		}
	}

	/** A conclusion with error class 1 and code FC 38 is a cancelled payment. */
	@Test
	void cancelledConclusionRaisesCancelPayment() throws Exception {
		ZvtTerminalMessage msg = new ZvtTerminalMessage(cfg);
		assertThrows(CancelPaymentException.class,
				() -> ZvtMessageHandler.processMessage(msg, frame(0x08, 0x20, 0x01, 0xFC, 0x38), cfg));
	}
}
