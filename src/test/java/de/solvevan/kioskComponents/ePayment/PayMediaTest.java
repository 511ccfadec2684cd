package de.solvevan.kioskComponents.ePayment;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class PayMediaTest {

	@Test
	void resultWithoutDateGivesNoDateAndTime() {
		TerminalStatusInfo result = new TerminalStatusInfo((DeviceConfiguration) null);
		result.setCalendar(null);
		PayMedia media = new PayMedia();
		media.set(result);

		assertNull(media.getDate());
		assertNull(media.getTime());
		assertNotNull(media.toString());
	}
}
