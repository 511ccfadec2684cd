/*
 * Tests that PayMedia takes its date and time from a TerminalStatusInfo. A missing calendar leaves
 * both null without breaking toString, and an afternoon time comes out on the 24-hour clock.
 */
package de.solvevan.kioskComponents.ePayment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class PayMediaTest {

	@Test
	void resultWithoutDateGivesNoDateAndTime() {
		// The cast picks the DeviceConfiguration constructor among the overloads.
		TerminalStatusInfo result = new TerminalStatusInfo((DeviceConfiguration) null);
		result.setCalendar(null);
		PayMedia media = new PayMedia();
		media.set(result);

		assertNull(media.getDate());
		assertNull(media.getTime());
		assertNotNull(media.toString());
	}

	@Test
	void afternoonTimeIsGivenOnTheTwentyFourHourClock() {
		TerminalStatusInfo result = new TerminalStatusInfo((DeviceConfiguration) null);
		// Using the formatter's own time zone keeps 14:30 from being shifted when it is formatted.
		// The month argument 2 is March, since Calendar counts months from zero.
		GregorianCalendar afternoon = new GregorianCalendar(DataConverter.shortTimeFormat.getTimeZone());
		afternoon.set(2024, 2, 5, 14, 30);
		result.setCalendar(afternoon);
		PayMedia media = new PayMedia();
		media.set(result);

		assertEquals("14:30", media.getTime());
	}
}
