package de.solvevan.kioskComponents.ePayment.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.api.parallel.Execution;
import org.junit.jupiter.api.parallel.ExecutionMode;

import de.solvevan.kioskComponents.ePayment.PayMedia;
import de.solvevan.kioskComponents.ePayment.exception.LoginFirstException;
import de.solvevan.kioskComponents.ePayment.exception.NoTransactionException;

/**
 * The host-facing jobs in simulation mode, with the configuration the README example ships. The
 * simulated jobs sleep for real, so the tests run concurrently.
 */
@Execution(ExecutionMode.CONCURRENT)
class LUIS_ePaymentTest {

	@TempDir
	Path dir;

	private String config() throws Exception {
		return Files.copy(Paths.get("example/simulation.cfg"), dir.resolve("simulation.cfg")).toString();
	}

	private LUIS_ePayment loggedIn() throws Exception {
		LUIS_ePayment ePayment = new LUIS_ePayment();
		ePayment.login(config());
		return ePayment;
	}

	@Test
	void loginAndLogout() throws Exception {
		LUIS_ePayment ePayment = loggedIn();
		assertTrue(ePayment.isLoggedIn());

		ePayment.logout();
		assertFalse(ePayment.isLoggedIn());
	}

	@Test
	void jobBeforeLoginIsRefused() {
		LoginFirstException ex = assertThrows(LoginFirstException.class, () -> new LUIS_ePayment().payment(100, false));
		assertEquals(101, ex.errorID);
	}

	@Test
	void paymentWithCommit() throws Exception {
		LUIS_ePayment ePayment = loggedIn();
		ePayment.payment(1234, false);

		PayMedia paid = ePayment.commit();
		assertEquals(0, paid.getTerminalReturnCode());
		assertEquals(1234L, paid.getAmount());
		assertNotNull(paid.getDate());
	}

	@Test
	void paymentWithRollback() throws Exception {
		LUIS_ePayment ePayment = loggedIn();
		ePayment.payment(1234, false);

		assertNotNull(ePayment.rollback().toString());
		assertThrows(NoTransactionException.class, ePayment::commit);
	}

	@Test
	void turnoverTotals() throws Exception {
		assertNotNull(loggedIn().turnoverTotals());
	}

	@Test
	void diagnose() throws Exception {
		LUIS_ePayment ePayment = loggedIn();
		assertNotNull(ePayment.diagnose(ePayment.DIAGNOSE_NORMAL));
	}

	@Test
	void firmwareSettings() throws Exception {
		LUIS_ePayment ePayment = loggedIn();
		assertNotNull(ePayment.settings());
		// the simulated terminal has no firmware data; the getters read the cached settings
		assertNull(ePayment.settingsTerminalVersion());
		assertNull(ePayment.settingsPhonePrefix());
	}

	@Test
	void initialStartup() throws Exception {
		assertNotNull(new LUIS_ePayment().initialStartup(config()));
	}

	@Test
	void resetAndResetTerminalID() throws Exception {
		LUIS_ePayment ePayment = loggedIn();
		ePayment.reset();
		ePayment.resetTerminalID();
		assertTrue(ePayment.isLoggedIn());
	}
}
