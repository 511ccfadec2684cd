/*
 * Runs each PayTerminal job against a real ZvtTransaction and ZVTEFTDevice whose driver is a
 * Mockito mock. Every frame the code sends is recorded in sent as spaced uppercase hex, and each
 * receive takes the next frame queued in answers. A test queues its answers, calls a job and
 * compares the exact command bytes. When the queue runs dry the driver throws TimeoutException.
 * Once the last frame sent is HOLD, the driver keeps returning STATUS every 20 ms instead. login()
 * clears sent, so most tests see only their own commands.
 */
package de.solvevan.kioskComponents.ePayment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;

import de.solvevan.kioskComponents.ePayment.exception.AbortException;
import de.solvevan.kioskComponents.ePayment.exception.NoAckException;
import de.solvevan.kioskComponents.ePayment.exception.NotLoggedInException;
import de.solvevan.kioskComponents.ePayment.exception.PasswordException;
import de.solvevan.kioskComponents.ePayment.exception.TerminalBusyException;
import de.solvevan.kioskComponents.ePayment.exception.TimeoutException;

/**
 * Every PayTerminal job on a ZVT terminal, built as TerminalFactory does, with a mocked driver that
 * answers in ZVT frames.
 */
class ZvtTerminalTest {

	static final String ACK = frame(0x80, 0, 0);
	/** completion with BMP 01 (timeout 30 s) */
	static final String DONE = frame(6, 0x0F, 2, 1, 30);
	/** status information: amount 12.34, trace 42 */
	static final String STATUS = frame(4, 0x0F, 11, 4, 0, 0, 0, 0, 0x12, 0x34, 0x0B, 0, 0, 0x42);
	/**
	 * HOLD is compared with hex() output of the last sent frame, so it must keep the uppercase,
	 * space-separated form.
	 */
	static final String HOLD = "84 9C 00";

	@TempDir
	Path dir;
	DeviceConfiguration cfg;
	final Deque<String> answers = new ArrayDeque<>();
	final List<String> sent = new ArrayList<>();
	PayTerminal terminal;

	static String frame(int... bytes) {
		StringBuilder sb = new StringBuilder();
		for (int b : bytes)
			sb.append((char) b);
		return sb.toString();
	}

	/**
	 * Each short becomes at least two uppercase hex digits, with single spaces in between; for
	 * example {0x06, 0x00} gives "06 00". Every expected frame in the assertions uses this form.
	 */
	static String hex(short[] apdu) {
		StringBuilder sb = new StringBuilder();
		for (short s : apdu)
			sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", s));
		return sb.toString();
	}

	/** print line (06 D1) with control byte 0 */
	static String printLine(String text) {
		// The length byte counts the control byte plus the text. For example, "Online" yields 06
		// D1 07 00 followed by its six characters.
		return frame(6, 0xD1, text.length() + 1, 0) + text;
	}

	@BeforeEach
	void setUp() throws Exception {
		Path file = dir.resolve("pay.cfg");
		// Values written here reappear in the expected frames: the bytes 12 34 56 match
		// MerchantPIN and 09 78 after 49 match Currency. Changing these values changes those
		// bytes.
		Files.writeString(file, "TerminalID=12345678\nDevice=ZVT\nDeviceProtocol=ZVT\nDeviceConnector=LAN\nNetworkConnection=LAN\n"
				+ "IPLocal=192.168.0.10\nPortLocal=20007\nIPGateway=192.168.0.1\nMerchantPIN=123456\nServicePIN=445566\n"
				+ "Currency=0978\nUseInternalPrinter=true\nLicenseFile=" + dir.resolve("license.dat") + "\n");
		cfg = new PayConfiguration(file.toString()).getStore();
		AbstractDriver driver = mock(AbstractDriver.class);
		when(driver.getConfig()).thenReturn(cfg);
		doAnswer(i -> sent.add(hex((short[]) i.getArgument(0)))).when(driver).sendData(any());
		when(driver.receiveData()).thenAnswer(i -> {
			// the terminal repeats its status information while the cash register holds it
			if (!sent.isEmpty() && sent.get(sent.size() - 1).equals(HOLD)) {
				Thread.sleep(20);
				return STATUS;
			}
			// poll returns null on an empty deque, which becomes a TimeoutException. A test that
			// queues too few answers therefore fails inside the job instead of blocking.
			String next = answers.poll();
			if (next == null)
				throw new TimeoutException("no more frames");
			return next;
		});
		AbstractSession session = mock(AbstractSession.class);
		// The session hands out a mocked listener, so jobs that report messages to it get a
		// non-null target.
		when(session.getListener()).thenReturn(mock(PayMessageListener.class));
		terminal = new PayTerminalImpl(session,
				new ZvtTransaction(new ZVTEFTDevice(driver, new DeviceSettings(cfg.getTerminalID())), cfg));
	}

	void answer(String... frames) {
		for (String f : frames)
			answers.add(f);
	}

	/**
	 * Queues exactly the acknowledgement and completion a login consumes. Then sent is emptied, so
	 * later assertions index from the job's own first command.
	 */
	void login() throws Exception {
		answer(ACK, DONE);
		terminal.login();
		sent.clear();
	}

	@Test
	void loginAndLogout() throws Exception {
		answer(ACK, DONE, ACK);
		terminal.login();
		assertTrue(terminal.isLoggedIn());
		terminal.logout();
		assertFalse(terminal.isLoggedIn());
		assertEquals("06 00 1C 12 34 56 98 09 78 03 03 06 12 26 08 0A 02 06 D1 0A 02 06 D3 27 03 14 01 01 12 01 24", sent.get(0));
		// After the login frame come the 80 00 00 the code sends for DONE and then the logout
		// command 06 02 00.
		assertEquals(List.of("80 00 00", "06 02 00"), sent.subList(1, 3));
	}

	@Test
	void paymentCommitConfirmsTheGoodsIssue() throws Exception {
		login();
		answer(ACK, STATUS, DONE);
		PayMedia media = new PayMedia();
		PayTransaction tx = terminal.payment(1234, 1, media);
		tx.commit(media);
		assertTrue(tx.isCommitted());
		assertEquals(List.of("06 01 0C 04 00 00 00 00 12 34 49 09 78 19 34", HOLD), sent.subList(0, 2));
		// After HOLD the driver keeps returning STATUS until commit sends another frame, so DONE
		// is consumed only after commit, and the job ends with two 80 00 00 frames.
		assertEquals(List.of("80 00 00", "80 00 00"), sent.subList(sent.size() - 2, sent.size()));
	}

	@Test
	void paymentWithoutCardRollbackRefusesTheGoodsIssue() throws Exception {
		login();
		// Here the abort 06 1E follows STATUS. sent then contains 84 FF 00, the same frame sent
		// later in reply to unacknowledged commands.
		answer(ACK, STATUS, frame(6, 0x1E, 1, 0x6C));
		PayMedia media = new PayMedia();
		PayTransaction tx = terminal.paymentWithoutCard(1234, 1, "4711", 12, 2030, new ProductCategory[0], media);
		tx.rollback(media);
		assertFalse(tx.isCommitted());
		// The checks pin only the start of the frame, with the amount and currency, and its end,
		// which carries the card number 4711 as 47 11.
		assertTrue(sent.get(0).startsWith("06 01 14 04 00 00 00 00 12 34 49 09 78 19 34 0E"), sent.get(0));
		assertTrue(sent.get(0).endsWith("22 00 02 47 11"), sent.get(0));
		assertTrue(sent.contains("84 FF 00"));
	}

	@Test
	void refund() throws Exception {
		login();
		answer(ACK, STATUS, DONE);
		PayMedia media = new PayMedia();
		terminal.refund(500, 1, media).commit(media);
		// Unlike the payment frame, the refund frame puts the password bytes 12 34 56 right after
		// the length, and the amount 500 appears as 05 00.
		assertEquals("06 31 0F 12 34 56 04 00 00 00 00 05 00 49 09 78 19 34", sent.get(0));
	}

	@Test
	void reversalByReceiptNumber() throws Exception {
		login();
		answer(ACK, DONE);
		assertNotNull(terminal.reversal(77, 500, new ProductCategory[0], new PayMedia()));
		// The receipt number 77 shows up as the byte 77, and the amount 500 as 05 00.
		assertEquals("06 30 10 12 34 56 87 00 77 04 00 00 00 00 05 00 49 09 78", sent.get(0));
	}

	@Test
	void reservationAndBooking() throws Exception {
		login();
		answer(ACK, STATUS, DONE);
		PayMedia media = new PayMedia();
		terminal.reservation(5000, 1, new ProductCategory[0], media).commit(media);
		assertEquals("06 22 12 04 00 00 00 00 50 00 49 09 78 19 34 06 04 1F 06 01 02", sent.get(0));
		sent.clear();
		answer(ACK, STATUS, DONE);
		terminal.booking(4200, 5000, 1, 42, "A1", true, new ProductCategory[0], media).commit(media);
		// In the booking frame, 42 00 is the amount 4200, 00 00 42 is the trace 42 and 41 31 are
		// the ASCII characters of A1.
		assertEquals("06 24 1D 04 00 00 00 00 42 00 49 09 78 0B 00 00 42 3B 41 31 00 00 00 00 00 00 06 04 1F 06 01 05", sent.get(0));
	}

	@Test
	void endOfDay() throws Exception {
		login();
		answer(ACK, DONE);
		assertNotNull(terminal.reconciliation());
		// Reconciliation sends one command with the password and acknowledges DONE, and afterwards
		// the last reconciliation date is above zero.
		assertEquals(List.of("06 50 03 12 34 56", "80 00 00"), sent);
		assertTrue(terminal.getLastReconciliationDate() > 0);
	}

	@Test
	void turnoverTotals() throws Exception {
		login();
		answer(ACK, DONE);
		assertNotNull(terminal.turnoverTotals());
		assertEquals("06 10 03 12 34 56", sent.get(0));
	}

	@Test
	void diagnose() throws Exception {
		// diagnose runs without login(), so the queue holds only its own acknowledgement and
		// completion.
		answer(ACK, DONE);
		assertNotNull(terminal.diagnose((short) 1));
		assertEquals("06 70 05 06 03 1B 01 02", sent.get(0));
	}

	@Test
	void settingsAndFirmwareSettings() throws Exception {
		login();
		answer(ACK, DONE, ACK, DONE);
		assertNotNull(terminal.settings());
		assertNotNull(terminal.firmwareSettings());
		// settings and firmwareSettings send the same 06 1A 00, each followed by the
		// acknowledgement of its completion.
		assertEquals(List.of("06 1A 00", "80 00 00", "06 1A 00", "80 00 00"), sent);
	}

	@Test
	void firmwareSettingsReadTheSystemDataValuesWhole() throws Exception {
		login();
		answer(ACK, printLine("Amtsholung: 0"), printLine("Terminal-ID     51090039"), printLine("Online"),
				printLine("RufNr.1: 51522867011/19492408927301"), printLine("RufNr.2: 45/066219650"), DONE);
		PayFirmwareSettings firmware = terminal.firmwareSettings();
		assertEquals("0", firmware.getPhonePrefix());
		assertEquals("51522867011", firmware.getDatexP1_online());
		assertEquals("45", firmware.getDatexP2_online());
	}

	@Test
	void resetLogsInAgain() throws Exception {
		login();
		answer(ACK, DONE, ACK, DONE);
		// DataConverter keeps its real methods except sleepMillis, which returns at once, so reset
		// waits no real time. The static mock ends with the try block.
		try (MockedStatic<DataConverter> time = mockStatic(DataConverter.class, CALLS_REAL_METHODS)) {
			time.when(() -> DataConverter.sleepMillis(anyLong())).thenAnswer(i -> null);
			terminal.reset();
		}
		assertEquals("06 18 00", sent.get(0));
		// Index 1 holds the acknowledgement of reset's DONE, so the new login frame comes at index
		// 2.
		assertTrue(sent.get(2).startsWith("06 00"), sent.get(2));
	}

	@Test
	void resetTerminalID() throws Exception {
		login();
		answer(ACK, DONE);
		terminal.resetTerminalID();
		assertEquals("06 1B 03 12 34 56", sent.get(0));
	}

	@Test
	void initialStartup() throws Exception {
		// Eight acknowledgement and completion pairs are queued, one for each command in the
		// expected list of eight.
		for (int i = 0; i < 8; i++)
			answer(ACK, DONE);
		assertNotNull(terminal.initialStartup(null));
		List<String> commands = sent.stream().filter(f -> !f.startsWith("80")).map(f -> f.substring(0, 5)).toList();
		assertEquals(List.of("06 00", "08 30", "06 1B", "06 1B", "06 93", "06 70", "06 70", "06 70"), commands);
		// One of the 06 1B frames carries the configured TerminalID 12345678 after the password
		// bytes.
		assertTrue(sent.contains("06 1B 08 12 34 56 29 12 34 56 78"));
	}

	@Test
	void setLanguage() throws Exception {
		answer(ACK, DONE);
		terminal.setLanguage("EN", null);
		// No login precedes setLanguage, and the frame carries EN as 01.
		assertEquals("08 30 01 01", sent.get(0));
	}

	@Test
	void printReceiptText() throws Exception {
		login();
		answer(ACK);
		assertNotNull(terminal.printReceipt("AB\nC"));
		// The text AB\nC is split at the newline into two lines, 41 42 and 43, each with its own
		// length byte.
		assertEquals("06 D3 0E 06 0C 25 0A 07 02 41 42 07 01 43 09 01 80", sent.get(0));
	}

	@Test
	void printLastReceiptAndReceiptNr() throws Exception {
		login();
		answer(ACK, DONE, ACK, DONE);
		assertNotNull(terminal.printLastReceipt());
		assertNotNull(terminal.printReceiptNr(3, 5));
		assertEquals("06 20 09 12 34 56 06 04 1F 01 01 01", sent.get(0));
		// Index 2 skips the acknowledgement at index 1. The receipt range 3 to 5 appears as 01 03
		// and 01 05.
		assertEquals("06 20 11 12 34 56 06 0C 1F 01 01 01 1F 02 01 03 1F 03 01 05", sent.get(2));
	}

	@Test
	void selftest() throws Exception {
		login();
		answer(ACK, DONE);
		assertNotNull(terminal.selftest());
		assertEquals("06 79 00", sent.get(0));
	}

	@Test
	void setDateTime() throws Exception {
		login();
		answer(ACK, DONE);
		terminal.setDateTime(2026, 12, 17, 11, 5, 9);
		// The date and time 2026-12-17 11:05:09 become 26 12 17 and 11 05 09, so the year keeps
		// only its last two digits.
		assertEquals("06 91 0B 12 34 56 AA 26 12 17 0C 11 05 09", sent.get(0));
	}

	@Test
	void changeMerchantPin() throws Exception {
		login();
		// A wrong old PIN is refused before anything is sent. With the right one, the new PIN is
		// both sent and stored in the configuration.
		assertThrows(PasswordException.class, () -> terminal.changeMerchantPin("999999", "654321"));
		assertTrue(sent.isEmpty());
		answer(ACK, DONE);
		terminal.changeMerchantPin("123456", "654321");
		assertEquals("06 95 06 12 34 56 65 43 21", sent.get(0));
		assertEquals("654321", cfg.getDecryptedMerchantPIN());
	}

	@Test
	void changeMerchantPinNotLoggedInKeepsThePin() throws Exception {
		login();
		// The terminal answers 84 6B instead of an acknowledgement, and the stored PIN stays
		// 123456.
		answer(frame(0x84, 0x6B, 0), ACK, DONE);
		assertThrows(NotLoggedInException.class, () -> terminal.changeMerchantPin("123456", "654321"));
		assertEquals("123456", cfg.getDecryptedMerchantPIN());
	}

	@Test
	void callMaintenanceCenter() throws Exception {
		login();
		answer(ACK, ACK);
		terminal.callMaintenanceCenter("0800");
		assertEquals(List.of("06 E0 0B 25 09 07 04 30 38 30 30 09 01 00", "06 E0 00"), sent);
	}

	@Test
	void abortGivesAbortException() throws Exception {
		login();
		answer(ACK, frame(6, 0x1E, 1, 0x6C));
		assertThrows(AbortException.class, () -> terminal.payment(100, 1, new PayMedia()));
	}

	@Test
	void requestedEndOfDayRunsInTheBackground() throws Exception {
		// The cash-crop flag is static and outlives the test. The loop polls up to 5 s (100 × 50
		// ms) until the flag is cleared and ZvtCashCropThread is done, so the background
		// reconciliation appears at index 2, after the login and its acknowledgement.
		FinalMessage.setCashCropNeeded(true);
		answer(ACK, DONE, ACK, DONE);
		terminal.login();
		for (int i = 0; i < 100 && (FinalMessage.isCashCropNeeded() || ZvtCashCropThread.isRunning()); i++)
			Thread.sleep(50);
		assertFalse(FinalMessage.isCashCropNeeded());
		assertEquals("06 50 03 12 34 56", sent.get(2));
	}

	@Test
	void commandWithoutAcknowledgementIsRepeatedThreeTimes() throws Exception {
		login();
		String interim = frame(4, 0xFF, 0);
		answer(interim, interim, interim);
		assertThrows(NoAckException.class, () -> terminal.selftest());
		// Each 04 FF answer is met with 84 FF 00 and the command is sent again. After three
		// attempts NoAckException follows.
		assertEquals(List.of("06 79 00", "84 FF 00", "06 79 00", "84 FF 00", "06 79 00", "84 FF 00"), sent);
	}

	@Test
	void busyTerminalGivesTerminalBusyException() throws Exception {
		login();
		String busy = frame(0x84, 0xA0, 0);
		answer(busy, busy, busy);
		// As with the missing acknowledgement above, three answers are queued, here the busy frame
		// 84 A0.
		assertThrows(TerminalBusyException.class, () -> terminal.turnoverTotals());
	}
}
