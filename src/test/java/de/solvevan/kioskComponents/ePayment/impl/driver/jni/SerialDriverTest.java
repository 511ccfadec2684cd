package de.solvevan.kioskComponents.ePayment.impl.driver.jni;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.TimeoutException;

/** The device plays on the far end of a socat pseudo-terminal pair. */
class SerialDriverTest {

	private static final String LIBRARY = "LUIS_ZVTProtocol.linux64";

	@TempDir
	Path dir;

	@Test
	void sendsBlockReceivesAnswerAndTimesOut() throws Exception {
		Path port = dir.resolve("port");
		Path device = dir.resolve("device");
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port,
				"pty,raw,echo=0,link=" + device).start();
		SerialDriver driver = SerialDriver.getInstance(LIBRARY);
		try (AutoCloseable stop = socat::destroy) {
			for (int i = 0; i < 250 && (!Files.exists(port) || !Files.exists(device)); i++)
				Thread.sleep(20);
			driver.openComPort(port.toString(), 9600, 8, "N", 1.0, 1);
			try (RandomAccessFile dev = new RandomAccessFile(device.toFile(), "rw")) {
				driver.sendBlock(new short[] {0x06, 0xD1, 0x00});
				byte[] request = new byte[3];
				dev.readFully(request);
				assertArrayEquals(new byte[] {0x06, (byte) 0xD1, 0x00}, request);

				dev.write(new byte[] {(byte) 0x80, 0x00, 0x00});
				assertEquals("\u0080\u0000\u0000", driver.receiveBlock());
				assertThrows(TimeoutException.class, driver::receiveBlock);
			}
		} finally {
			driver.closeComPort();
		}
	}

	@Test
	void missingPortGivesCode13() {
		CommunicationException e = assertThrows(CommunicationException.class, () -> SerialDriver
				.getInstance(LIBRARY).openComPort(dir.resolve("none").toString(), 9600, 8, "N", 1.0, 1));
		assertEquals(13, e.errorID);
	}
}
