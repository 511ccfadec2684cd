package de.solvevan.kioskComponents.ePayment;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.ArgumentCaptor;

class IndirectPinpadTest {

	private static final String ACK = "\u0080\u0000";

	/** Final answer of the terminal: nine leading characters, then the pad's answer. */
	private static String answer(String data) {
		return "\u0005\u0002\u0000\u0005\u0002\u0060\u00f0\u00f0\u00f0" + data;
	}

	@TempDir
	Path dir;

	@Test
	void showsTextAndTakesPinRefusingBlacklisted() throws Exception {
		Path blacklist = Files.writeString(dir.resolve("blacklist.txt"), "1234\n");
		DeviceConfiguration config = mock(DeviceConfiguration.class);
		when(config.getMaxPINTries()).thenReturn(2);
		when(config.getDevice()).thenReturn("Artema Modular");
		when(config.getPINBlacklist()).thenReturn(blacklist.toString());
		AbstractSession session = mock(AbstractSession.class);
		when(session.getConfig()).thenReturn(config);
		AbstractDriver driver = mock(AbstractDriver.class);
		when(driver.getConfig()).thenReturn(config);
		String ok = answer("");
		// open, setText, 1st try (select, PIN 1234, release, error text),
		// 2nd try (select, PIN, PIN again, release, accepted text), close
		when(driver.receiveData()).thenReturn(ACK, ok, ACK, ok,
				ACK, ok, ACK, answer("1234"), ACK, ok, ACK, ok,
				ACK, ok, ACK, answer("4711"), ACK, answer("4711"), ACK, ok, ACK, ok,
				ACK, ok);
		PINPad pad = new PinpadAdapter(session, new IndirectPinpad(session, driver));

		pad.connect();
		assertTrue(pad.isConnected());
		pad.setText((short) 3);
		String pin = pad.getCustomerPIN((short) 30, new PINConstraints("NONE", (short) 4, (short) 6, true, "en"));
		pad.disconnect();

		assertEquals("4711", pin);
		assertFalse(pad.isConnected());
		verify(driver).acquireDriver(1, 10);
		verify(driver).releaseDriver();
		ArgumentCaptor<short[]> sent = ArgumentCaptor.forClass(short[].class);
		verify(driver, atLeastOnce()).sendData(sent.capture());
		List<short[]> frames = sent.getAllValues();
		assertArrayEquals(PinpadCommands.openTransparentConnection(), frames.get(0));
		assertArrayEquals(PinpadCommands.showDisplayCdf((short) 3), frames.get(2));
		assertArrayEquals(PinpadCommands.closeTransparentConnection(true), frames.get(frames.size() - 2));
	}
}
