/*
 * Sends one data block over a CapiConnection, expects receive to return the same bytes, and checks
 * that the connection can be used again after disconnect.
 */
package de.solvevan.kioskComponents.ePayment;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.capi.capi20.CapiException;
import org.junit.jupiter.api.Test;

class CapiConnectionTest {

	@Test
	void connectSendReceiveDisconnect() throws Exception {
		CapiConnection conn = new CapiConnection();
		conn.connect("0", "01234567890", "12345678901", "POSK");

		byte[] block = {8, 0, 32, 56, 0, 0, 0, (byte) 0x80, 23, 2, 80};
		conn.sendData(block);
		assertArrayEquals(block, conn.receive());

		conn.disconnect();
		assertThrows(CapiException.class, () -> conn.sendData(block));

		// Connecting again with the same arguments must restore sending and receiving.
		conn.connect("0", "01234567890", "12345678901", "POSK");
		conn.sendData(block);
		assertArrayEquals(block, conn.receive());
		conn.disconnect();
	}
}
