package de.solvevan.kioskComponents.ePayment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;

import java.io.ByteArrayInputStream;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class TcpConnectionTest {

	@Test
	void readsFrameWithLongHeader() throws Exception {
		TcpConnection tcp = mock(TcpConnection.class, CALLS_REAL_METHODS);
		doReturn(1).when(tcp).getResponseTimeout();
		// 16 16 80 00 10 00: long header announcing 4096 data bytes
		byte[] frame = new byte[6 + 4096];
		frame[0] = 0x16;
		frame[1] = 0x16;
		frame[2] = (byte) 0x80;
		frame[4] = 0x10;
		tcp.socket = new Socket();
		tcp.inputStream = new ByteArrayInputStream(frame);

		assertEquals(4096, tcp.receiveData().length());
	}
}
