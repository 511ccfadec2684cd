package de.solvevan.kioskComponents.ePayment;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class IkaDirectReaderTest {

	@Test
	void waitsForCardReadsTracksAndEjects() throws Exception {
		AbstractDriver driver = mock(AbstractDriver.class);
		// reader answers: card type 0x97 (chip and tracks), three track answers, status "card in",
		// eject, status "no card", then the two resets of disconnect
		when(driver.receiveData()).thenReturn("\u0000\u0097", "\u0000\u0000", "\u0000\u0000", "\u0000\u0000",
				"\u0000\u0000\u0004", "\u0000\u0000", "\u0000\u0000\u0000", "\u0000\u0000");
		AbstractSession session = mock(AbstractSession.class);
		CardReader reader = new SessionCardReader(session, new IkaDirectReader(session, driver));

		reader.connect();
		assertTrue(reader.isConnected());
		assertTrue(reader.expectCard(30));
		assertTrue(reader.cardHasChip());
		assertTrue(reader.cardHasMagneticTracks());
		assertNotNull(reader.readMotorisedMagneticCard());
		reader.ejectCard();
		reader.disconnect();

		assertFalse(reader.isConnected());
		verify(driver).acquireDriver(1, 10);
		verify(driver).releaseDriver();
		ArgumentCaptor<short[]> sent = ArgumentCaptor.forClass(short[].class);
		verify(driver, atLeastOnce()).sendData(sent.capture());
		List<short[]> frames = sent.getAllValues();
		assertArrayEquals(IkaReaderSession.sendRequestCard((short) 4, 30), frames.get(0));
		assertArrayEquals(IkaReaderSession.sendEjectCard((short) 4), frames.get(5));
		assertArrayEquals(IkaReaderSession.sendResetCard((short) 1), frames.get(frames.size() - 1));
	}

	@Test
	void disconnectWithoutConnectLeavesConnectionOfOtherReader() throws Exception {
		AbstractDriver driver = mock(AbstractDriver.class);
		// the two resets of the disconnect that really closes
		when(driver.receiveData()).thenReturn("\u0000\u0000");
		AbstractSession session = mock(AbstractSession.class);
		CardReader holder = new SessionCardReader(session, new IkaDirectReader(session, driver));
		CardReader other = new SessionCardReader(session, new IkaDirectReader(session, driver));

		holder.connect();
		other.disconnect();
		verify(driver, never()).releaseDriver();
		holder.disconnect();

		verify(driver).releaseDriver();
	}
}
