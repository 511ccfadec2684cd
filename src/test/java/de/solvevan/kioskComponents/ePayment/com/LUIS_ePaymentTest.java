/*
 * Runs the LUIS_ePayment facade in simulation mode against a copy of example/simulation.cfg in a
 * temporary directory, so each test gets its own file. Most tests log in first through loggedIn().
 * The refused-job test shows that a job before login throws LoginFirstException with error 101.
 * Payment takes two steps: payment() opens a transaction that commit() or rollback() then closes.
 * The card reader and PIN pad tests connect those devices from the configuration path without a
 * login.
 */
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

import de.solvevan.kioskComponents.ePayment.PINConstraints;
import de.solvevan.kioskComponents.ePayment.PINPad;
import de.solvevan.kioskComponents.ePayment.PayConfiguration;
import de.solvevan.kioskComponents.ePayment.PayMedia;
import de.solvevan.kioskComponents.ePayment.PaySession;
import de.solvevan.kioskComponents.ePayment.exception.LoginFirstException;
import de.solvevan.kioskComponents.ePayment.exception.NoTransactionException;
import de.solvevan.kioskComponents.ePayment.exception.ParameterException;

/**
 * The host-facing jobs in simulation mode, with the configuration the README example ships.
 */
class LUIS_ePaymentTest {

	@TempDir
	Path dir;

	/**
	 * Files.copy fails if the target already exists, so config() runs at most once per test. The
	 * source path is relative, so the working directory must contain example/simulation.cfg.
	 */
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
		// Committing returns the media with return code 0, the paid amount 1234 and a date.
		assertEquals(0, paid.getTerminalReturnCode());
		assertEquals(1234L, paid.getAmount());
		assertNotNull(paid.getDate());
	}

	@Test
	void paymentWithRollback() throws Exception {
		LUIS_ePayment ePayment = loggedIn();
		ePayment.payment(1234, false);

		PayMedia rolledBack = ePayment.rollback();
		assertEquals(1234L, rolledBack.getAmount());
		// After rollback the media still carries the amount, and the terminal ID reads 00000000.
		// Nothing is left to commit.
		assertEquals("00000000", rolledBack.getTerminalID());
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
		// initialStartup takes the configuration path itself and needs no prior login.
		assertNotNull(new LUIS_ePayment().initialStartup(config()));
	}

	@Test
	void resetAndResetTerminalID() throws Exception {
		LUIS_ePayment ePayment = loggedIn();
		ePayment.reset();
		ePayment.resetTerminalID();
		// Neither reset nor resetTerminalID ends the logged-in session.
		assertTrue(ePayment.isLoggedIn());
	}

	@Test
	void cardReader() throws Exception {
		LUIS_ePayment ePayment = new LUIS_ePayment();
		ePayment.connectCardReader(config());
		assertTrue(ePayment.isConnectedCardReader());

		// The simulated reader accepts the card and reports magnetic tracks but no chip, so both
		// magnetic reads return data.
		assertTrue(ePayment.expectCard(30));
		assertTrue(ePayment.isCardInserted());
		assertFalse(ePayment.cardHasChip());
		assertTrue(ePayment.cardHasMagneticTracks());
		assertNotNull(ePayment.readMotorisedMagneticCard());
		assertNotNull(ePayment.readWhileEjectMagneticCard());
		ePayment.ejectCard();
		ePayment.setRGB(0x00FF00);

		ePayment.disconnectCardReader();
		assertFalse(ePayment.isConnectedCardReader());
	}

	@Test
	void pinpad() throws Exception {
		String config = config();
		LUIS_ePayment ePayment = new LUIS_ePayment();
		ePayment.connectPinpad(config);
		ePayment.setText((short) 1);
		assertTrue(ePayment.isConnectedPinpad());
		ePayment.disconnectPinpad();
		assertFalse(ePayment.isConnectedPinpad());

		// LUIS_ePayment does not expose the PIN entry; a caller takes the pad from the session
		PINPad pad = new PaySession().getPinpad(new PayConfiguration(config));
		pad.connect();
		// With timeout 30 the simulated pad returns six asterisks. Timeout 0 with default
		// constraints raises ParameterException with error 17.
		assertEquals("******", pad.getCustomerPIN((short) 30, new PINConstraints("NONE", (short) 4, (short) 6, true, "en")));
		ParameterException ex = assertThrows(ParameterException.class, () -> pad.getCustomerPIN((short) 0, new PINConstraints()));
		assertEquals(17, ex.errorID);
		pad.disconnect();
	}
}
