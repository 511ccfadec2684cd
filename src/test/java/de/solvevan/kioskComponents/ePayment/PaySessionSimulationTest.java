/*
 * Drives PaySession in simulation mode as a caller would. Each test copies example/simulation.cfg
 * into its temporary directory, sets a SampleMessageListener, logs in and runs one PayTerminal
 * job. The checks look at the returned transaction's state, the PayMedia result, and the receipt
 * or display text the listener received. The last test uses a non-simulated file whose licence
 * file does not exist, and login must be refused.
 */
package de.solvevan.kioskComponents.ePayment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.solvevan.kioskComponents.ePayment.com.SampleMessageListener;
import de.solvevan.kioskComponents.ePayment.exception.LicenseException;
import de.solvevan.kioskComponents.ePayment.exception.PasswordException;

/**
 * The PayTerminal jobs in simulation mode, through PaySession as a caller uses it.
 */
class PaySessionSimulationTest {

	/**
	 * An empty category array is passed wherever a job requires product categories.
	 */
	private static final ProductCategory[] NONE = new ProductCategory[0];

	@TempDir
	Path dir;

	/**
	 * JUnit Jupiter creates a new test instance for each test by default, so every test starts
	 * with a fresh session and listener.
	 */
	private final PaySession session = new PaySession();
	private final SampleMessageListener listener = new SampleMessageListener();

	private PayConfiguration config() throws Exception {
		// The path is relative to the working directory. Files.copy throws if the target already
		// exists, so config may be called only once per test.
		return new PayConfiguration(Files.copy(Paths.get("example/simulation.cfg"), dir.resolve("simulation.cfg")).toString());
	}

	private PayTerminal login() throws Exception {
		// The listener is set before login so that messages sent during login and the jobs reach
		// it.
		session.setListener(listener);
		return session.login(config());
	}

	@Test
	void paymentWithoutCard() throws Exception {
		PayMedia result = new PayMedia();
		PayTransaction tx = login().paymentWithoutCard(1000, 978, "0001", 0, 0, NONE, new PayMedia());
		// Commit fills the passed result, which must then report return code 0 while the
		// transaction is no longer open.
		tx.commit(result);

		assertTrue(tx.isCommitted());
		assertFalse(tx.isOpen());
		assertEquals(0, result.getTerminalReturnCode());
	}

	@Test
	void refundAndRefundWithoutCard() throws Exception {
		PayTerminal terminal = login();
		// Refunds are returned still open, since nothing commits them here.
		assertTrue(terminal.refund(500, 978, new PayMedia()).isOpen());
		assertTrue(terminal.refundWithoutCard(500, 978, "0001", 0, 0, NONE, new PayMedia()).isOpen());
	}

	@Test
	void reversal() throws Exception {
		assertNotNull(login().reversal(1, 1000, new PayMedia()));
		// A simulated reversal must hand a non-empty receipt to the listener.
		assertFalse(listener.getReceiptMessage().isEmpty());
	}

	@Test
	void reservationIncreaseAndBooking() throws Exception {
		PayTerminal terminal = login();
		assertTrue(terminal.reservation(1000, 978, NONE, new PayMedia()).isOpen());
		// The reservation of 1000 is raised to 1500, and that amount is then booked and committed.
		assertTrue(terminal.increaseReservation(1, 1000, 1500, "0001", NONE, new PayMedia()).isOpen());

		PayTransaction booking = terminal.booking(1, 1500, 2026, 12, "0001", Boolean.TRUE, NONE, new PayMedia());
		booking.commit(new PayMedia());
		assertTrue(booking.isCommitted());
	}

	@Test
	void reconciliationSetsLastReconciliationDate() throws Exception {
		PayTerminal terminal = login();
		// The time is taken before the job, so a reconciliation date stamped during the job is at
		// or after it.
		long before = System.currentTimeMillis();

		assertNotNull(terminal.reconciliation());
		assertTrue(terminal.getLastReconciliationDate() >= before);
	}

	@Test
	void settingsSendSystemInfoReceipt() throws Exception {
		assertNotNull(login().settings());
		assertFalse(listener.getReceiptMessage().isEmpty());
	}

	@Test
	void printJobs() throws Exception {
		PayTerminal terminal = login();
		assertNotNull(terminal.printReceipt("receipt"));
		assertNotNull(terminal.printLastReceipt());
		assertNotNull(terminal.printReceiptNr(1, 2));
	}

	@Test
	void selftest() throws Exception {
		assertNotNull(login().selftest());
	}

	@Test
	void setDateTime() throws Exception {
		login().setDateTime(2026, 12, 17, 12, 0, 0);
	}

	@Test
	void changeMerchantPinRefusesWrongOldPin() throws Exception {
		PayTerminal terminal = login();
		// The first change accepts 000000 as the old PIN and sets 123456. Passing 000000 again is
		// then refused, and 123456 is accepted as the old PIN.
		terminal.changeMerchantPin("000000", "123456");

		assertThrows(PasswordException.class, () -> terminal.changeMerchantPin("000000", "654321"));
		terminal.changeMerchantPin("123456", "654321");
	}

	@Test
	void setLanguage() throws Exception {
		// No login is needed, and the language code given in upper case is kept in lower case.
		session.setLanguage(config(), "EN");
		assertEquals("en", session.getLanguage());
	}

	@Test
	void callMaintenanceCenter() throws Exception {
		login().callMaintenanceCenter("test");
		// The simulated job names itself in the text shown on the listener's display.
		assertTrue(listener.getDisplayMessage().contains("callMaintenanceCenter"));
	}

	@Test
	void traceInfoAndVersion() throws Exception {
		assertFalse(login().getTraceInfo().isEmpty());
		assertEquals("5.10.1510.30", PaySession.getVersion());
	}

	@Test
	void readChipCardAndMagneticCard() throws Exception {
		PayTerminal terminal = login();
		assertNotNull(terminal.readChipCard((short) 1));
		assertNotNull(terminal.readMagneticCard((short) 10));
	}

	@Test
	void loginWithoutValidLicenceIsRefused() throws Exception {
		// Simulation is off and LicenseFile points into the temporary directory at a file that is
		// never created.
		Path cfg = Files.writeString(dir.resolve("zvt.cfg"), "Simulation=false\nTerminalID=12345678\nDevice=ZVT\n"
				+ "DeviceProtocol=ZVT\nDeviceConnector=LAN\nNetworkConnection=ISDN\nMerchantPIN=000000\n"
				+ "ServicePIN=000000\nLicenseFile=" + dir.resolve("missing.lic") + "\n");

		assertThrows(LicenseException.class, () -> session.login(new PayConfiguration(cfg.toString())));
	}
}
