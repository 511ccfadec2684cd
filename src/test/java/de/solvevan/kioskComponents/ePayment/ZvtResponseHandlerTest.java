/*
 * Drives ZvtResponseHandler.processResponse with hand-built terminal frames and a
 * ZvtPaymentResponse that has no device. It checks the code returned for each kind of answer, the
 * fields copied into the TerminalStatusInfo and the completion flag. It also checks the exceptions
 * raised for abort and busy replies. The first test reuses one response object across several
 * frames, so each later assertion sees the state the earlier frames left behind.
 */
package de.solvevan.kioskComponents.ePayment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

import de.solvevan.kioskComponents.ePayment.exception.AbortException;
import de.solvevan.kioskComponents.ePayment.exception.TerminalBusyException;

class ZvtResponseHandlerTest {

	private final DeviceConfiguration cfg = mock(DeviceConfiguration.class);

	private static String frame(int... bytes) {
		char[] c = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			c[i] = (char) bytes[i];
		}
		return new String(c);
	}

	/** ACK, intermediate status, status information and completion fill the terminal status. */
	@Test
	void parsesTerminalAnswers() throws Exception {
		ZvtPaymentResponse pr = new ZvtPaymentResponse(cfg, null);

		// A bare acknowledgement 80 00 returns -1 and leaves nothing to check.
		assertEquals(-1, ZvtResponseHandler.processResponse(pr, frame(0x80, 0x00), cfg));

		String interim = frame(0x04, 0xFF, 0x02, 0x0A, 0x30);
		assertEquals(1, ZvtResponseHandler.processResponse(pr, interim, cfg));
		assertEquals(interim, pr.getText());
		// The timeout 30 comes from the intermediate frame's last byte 0x30, read as BCD.
		assertEquals(30, pr.getStatusInfo().getTimeout());

		// amount 12.34, trace 42, time 14:30:15, date 24.12., card 6712345678, result 00
		assertEquals(3, ZvtResponseHandler.processResponse(pr, frame(0x04, 0x0F, 28,
				0x04, 0, 0, 0, 0, 0x12, 0x34, 0x0B, 0, 0, 0x42, 0x0C, 0x14, 0x30, 0x15, 0x0D, 0x12, 0x24,
				0x22, 0xF0, 0xF5, 0x67, 0x12, 0x34, 0x56, 0x78, 0x27, 0x00), cfg));
		// The length byte 28 matches the payload of the frame above: 7 bytes for the amount, 4 for
		// the trace, 4 for the time, 3 for the date, 8 for the card and 2 for the result.
		TerminalStatusInfo tsi = pr.getStatusInfo();
		assertEquals(1234L, tsi.getTotalAmount());
		assertEquals(42, tsi.getTraceNr());
		assertEquals("6712345678", tsi.getCardNr());
		assertEquals(Calendar.DECEMBER, tsi.getCalendar().get(Calendar.MONTH));
		assertEquals(24, tsi.getCalendar().get(Calendar.DAY_OF_MONTH));
		assertEquals(14, tsi.getCalendar().get(Calendar.HOUR_OF_DAY));

		// The completion 06 0F returns 0 and sets the complete flag on the same response that the
		// earlier frames filled.
		assertEquals(0, ZvtResponseHandler.processResponse(pr, frame(0x06, 0x0F, 0x00), cfg));
		assertTrue(pr.isComplete());
	}

	/** A field after a TLV container (here receipt number 7) is still read. */
	@Test
	void parsesFieldAfterTlvContainer() throws Exception {
		ZvtPaymentResponse pr = new ZvtPaymentResponse(cfg, null);
		// The length byte 9 covers the container 06 03 08 01 07 (5 bytes) and the trace field 0B
		// 00 00 42 (4 bytes). Both the receipt number inside the container and the trace after it
		// must therefore be parsed.
		ZvtResponseHandler.processResponse(pr, frame(0x04, 0x0F, 9,
				0x06, 0x03, 0x08, 0x01, 0x07, 0x0B, 0, 0, 0x42), cfg);
		assertEquals(7, pr.getStatusInfo().getReceiptNr());
		assertEquals(42, pr.getStatusInfo().getTraceNr());
	}

	/** An abort (06 1E) and a busy reply (84 9C) raise their mapped exceptions. */
	@Test
	void abortAndBusyRaiseMappedExceptions() {
		ZvtPaymentResponse aborted = new ZvtPaymentResponse(cfg, null);
		assertThrows(AbortException.class,
				() -> ZvtResponseHandler.processResponse(aborted, frame(0x06, 0x1E, 0x01, 0x6C), cfg));
		// Even though the abort throws, its second byte 0x6C is already stored as the error code,
		// so a caller can read it after catching the exception.
		assertEquals(0x6C, aborted.getStatusInfo().getErrorCode());

		ZvtPaymentResponse busy = new ZvtPaymentResponse(cfg, null);
		assertThrows(TerminalBusyException.class,
				() -> ZvtResponseHandler.processResponse(busy, frame(0x84, 0x9C), cfg));
	}
}
