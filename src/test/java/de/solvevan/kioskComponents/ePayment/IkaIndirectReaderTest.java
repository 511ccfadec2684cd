package de.solvevan.kioskComponents.ePayment;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

import de.solvevan.kioskComponents.ePayment.card.MagneticCard;

class IkaIndirectReaderTest {

	private static final String ACK = "\u0080\u0000";

	/** Final answer of the terminal: nine leading characters, then the reader's answer. */
	private static String answer(String data) {
		return "\u0005\u0003\u0000\u0005\u0003\u0060\u00f0\u00f0\u00f0" + data;
	}

	@Test
	void waitsForCardReadsTrackAndEjects() throws Exception {
		DeviceConfiguration config = mock(DeviceConfiguration.class);
		AbstractSession session = mock(AbstractSession.class);
		AbstractDriver driver = mock(AbstractDriver.class);
		when(driver.getConfig()).thenReturn(config);
		String ok = answer("");
		String noTrack = answer("\u0000\u0000");
		// open, card type 0x97, tracks 1-3, status "card in", eject, remove, status "no card",
		// then the two resets and the close of disconnect
		when(driver.receiveData()).thenReturn(ACK, ok, ACK, answer("\u0000\u0097"),
				ACK, noTrack, ACK, answer("\u0000\u0000;4711"), ACK, noTrack,
				ACK, answer("\u0000\u0000\u0004"), ACK, ok, ACK, ok, ACK, answer("\u0000\u0000\u0000"),
				ACK, ok, ACK, ok, ACK, ok);
		CardReader reader = new SessionCardReader(session, new IkaIndirectReader(session, driver));

		reader.connect();
		assertTrue(reader.expectCard(30));
		assertTrue(reader.cardHasChip());
		MagneticCard card = reader.readMotorisedMagneticCard();
		reader.ejectCard();
		reader.disconnect();

		assertArrayEquals(new byte[] { 0xB, 4, 7, 1, 1 }, card.getTrack2());
		verify(driver).releaseDriver();
		ArgumentCaptor<short[]> sent = ArgumentCaptor.forClass(short[].class);
		verify(driver, atLeastOnce()).sendData(sent.capture());
		List<short[]> frames = sent.getAllValues();
		assertArrayEquals(PinpadCommands.openTransparentConnection(), frames.get(0));
		assertArrayEquals(IkaReaderSession.sendRequestCard((short) 4, 30), frames.get(2));
		assertArrayEquals(IkaReaderSession.sendGetMagnData((short) 4, 2), frames.get(6));
	}
}
