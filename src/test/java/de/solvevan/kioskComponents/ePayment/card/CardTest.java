package de.solvevan.kioskComponents.ePayment.card;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import de.solvevan.kioskComponents.ePayment.CreditCard;

class CardTest {

	/** Record as ChipCard's parser reads it: header, one unread byte, ATR, then tagged fields. */
	private static final char[] HEALTH_RECORD = {
			0x60, 0x00, 0x00, 0x00, 0x80, 0x00,
			0x00,
			0xA2, 0x13, 0x10, 0x91,
			'a', 0x02, 0x4F, 0x00,
			0x60, 0x03, 'K', 'V', 'K',
			0x00, 0x00 };

	@Test
	void healthCardIsValidOnlyForAnIntactRecord() {
		assertTrue(new HealthCard(HEALTH_RECORD).isValid());
		// Storage data cut short: its length byte promises more than the record holds.
		assertFalse(new HealthCard(Arrays.copyOf(HEALTH_RECORD, HEALTH_RECORD.length - 4)).isValid());
	}

	@Test
	void magneticCardReadsCardTypeAndHolderNameFromTrack1() {
		// IIN from index 3, holder name between '^' (padded to 26 characters).
		String track1 = "%B 4111111111111111^MUSTERMANN/ERIKA          ^2512101";
		CreditCard credit = new CreditCard();
		credit.setTrack(1, "-\u00F0\u00F5\u00F4" + track1);

		MagneticCard card = new MagneticCard(credit);

		assertEquals(10, card.getCardType());
		assertEquals("MUSTERMANN", card.getSurname());
		assertEquals("ERIKA", card.getForname());
	}

	@Test
	void magneticCardHolderNameFollowsTrack1SetAfterReading() {
		MagneticCard card = new MagneticCard();
		assertEquals("", card.getSurname());

		card.setTrack1("%B 4111111111111111^MUSTERMANN/ERIKA          ^2512101".getBytes(StandardCharsets.ISO_8859_1));

		assertEquals("MUSTERMANN", card.getSurname());
		assertEquals("ERIKA", card.getForname());
	}
}
