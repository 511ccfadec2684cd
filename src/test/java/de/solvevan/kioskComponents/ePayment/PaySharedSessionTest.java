/*
 * Runs PaySharedSession against a SharedTerminalServer started on a free local port with a
 * terminal configuration file. The client file holds only the server address and port, so the
 * terminal settings must come from the server. The server refuses the job for want of a licence,
 * and no server at all gives a CommunicationException with errorID 34.
 */
package de.solvevan.kioskComponents.ePayment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.LicenseException;
import de.solvevan.kioskComponents.ePayment.sharedTerminal.server.SharedTerminalServer;

/**
 * PaySharedSession against the replacement shared-terminal server, started here on a free local
 * port. No licence file exists, so the server refuses every terminal.
 */
class PaySharedSessionTest {

	@TempDir
	Path dir;

	private final PaySharedSession session = new PaySharedSession();

	private static int freePort() throws Exception {
		// Port 0 lets the operating system pick a free port. The socket is closed on return, so
		// the port can be bound again.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private String write(String name, String content) throws Exception {
		return Files.write(dir.resolve(name), content.getBytes(StandardCharsets.ISO_8859_1)).toString();
	}

	private PayConfiguration client(int port) throws Exception {
		return new PayConfiguration(write("client.cfg", "SharedTerminalIP=127.0.0.1\nSharedTerminalPort=" + port + "\n"));
	}

	/** The configuration comes from the server; the job is refused there for want of a licence. */
	@Test
	void loginGetsServerConfigurationAndIsRefusedWithoutLicence() throws Exception {
		int port = freePort();
		// PortLocal gets a second free port, different from the one the server listens on.
		String terminal = write("terminal.cfg", "TerminalID=12345678\nDevice=ZVT\nDeviceProtocol=ZVT\nDeviceConnector=LAN\n"
				+ "NetworkConnection=LAN\nIPLocal=127.0.0.1\nPortLocal=" + freePort() + "\nIPGateway=127.0.0.1\nIPSubnetMask=255.0.0.0\n"
				+ "IP1=127.0.0.2\nPORT1=1001\nIP2=127.0.0.3\nPORT2=1002\nMerchantPIN=918273\nServicePIN=445566\n"
				+ "LicenseFile=" + dir.resolve("license.dat") + "\n");
		SharedTerminalServer server = SharedTerminalServer.start(port, terminal);
		// The finally block stops the server even when an assertion fails, freeing the port.
		try {
			assertThrows(LicenseException.class, () -> session.login(client(port), "12345678"));
			// Even though login failed, session.config already holds the terminal settings the
			// server sent.
			assertEquals("12345678", session.config.getTerminalID());
			assertEquals("127.0.0.1", session.config.getLanIPLocal());
		} finally {
			server.stop();
		}
	}

	@Test
	void noServerGivesCommunicationException34() throws Exception {
		// Nothing listens on the port just freed, so the connection attempt fails.
		PayConfiguration config = client(freePort());
		CommunicationException ex = assertThrows(CommunicationException.class, () -> session.login(config, "12345678"));
		assertEquals(34, ex.errorID);
	}
}
