package de.solvevan.kioskComponents.ePayment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.ArgumentCaptor;

import de.solvevan.kioskComponents.ePayment.card.HealthCard;
import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.NotSupportedException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;

/**
 * Krone jobs through PayTerminalImpl, KroneTransaction and EftDevice, built as TerminalFactory
 * builds them, on a mocked driver that answers with Krone frames.
 */
class KroneTerminalTest {

	private static final String ACK = "\u0080\u0000\u0000";
	private static final String DONE = "\u0008\u0020\u0000\u0000\u0000";
	/** conclusion carrying a pinpad TLV container with one data byte 0 at index 9 */
	private static final String DATA = "\u0008\u0020\u0000\u0000\u0000\u0060\u00f0\u00f0\u00f1\u0000";

	@TempDir
	Path dir;

	private DeviceConfiguration cfg;
	private AbstractDriver driver;

	@BeforeEach
	void setUp() throws Exception {
		Path file = dir.resolve("pay.cfg");
		Files.write(file, ("TerminalID=12345678\nDevice=UX100\nDeviceProtocol=KRONE\nDeviceConnector=LAN\n"
				+ "NetworkConnection=LAN\nIPLocal=192.168.0.10\nPortLocal=20007\nIPGateway=192.168.0.1\nIP1=10.0.0.1\nIP2=10.0.0.2\nPORT1=1001\nPORT2=1002\nMerchantPIN=918273\nServicePIN=445566\nLicenseFile=./license.dat\n"
				+ "MerchantJournal=" + dir.resolve("journal.xml").toString().replace('\\', '/') + "\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		cfg = new ConfigurationDelegate(file.toString(), true);
		driver = mock(AbstractDriver.class);
		when(driver.getConfig()).thenReturn(cfg);
	}

	private PayTerminal terminal(EftDevice device) throws Exception {
		return new PayTerminalImpl(mock(AbstractSession.class), new KroneTransaction(device, cfg));
	}

	private PayTerminal loggedIn(String... frames) throws Exception {
		PayTerminal t = terminal(new EftDevice(driver, new TerminalIdentity(cfg.getTerminalID())));
		answer(ACK, DONE);
		t.login();
		answer(frames);
		return t;
	}

	private void answer(String... frames) throws Exception {
		when(driver.receiveData()).thenReturn(frames[0], Arrays.copyOfRange(frames, 1, frames.length));
	}

	private List<short[]> sent() throws Exception {
		ArgumentCaptor<short[]> cmd = ArgumentCaptor.forClass(short[].class);
		verify(driver, atLeastOnce()).sendData(cmd.capture());
		return cmd.getAllValues();
	}

	/** the last command sent before the acknowledgements, as class and instruction */
	private void assertCommand(int cls, int ins) throws Exception {
		List<short[]> frames = sent();
		for (int i = frames.size() - 1; i >= 0; i--) {
			short[] f = frames.get(i);
			if (!Arrays.equals(f, CommandCodes.commandCode36)) {
				assertEquals(cls, f[0]);
				assertEquals(ins, f[1]);
				return;
			}
		}
		throw new AssertionError("no command sent");
	}

	private String journal() throws Exception {
		return new String(Files.readAllBytes(dir.resolve("journal.xml")), StandardCharsets.ISO_8859_1);
	}

	@Test
	void loginAndLogout() throws Exception {
		PayTerminal t = loggedIn(ACK, DONE);
		assertTrue(t.isLoggedIn());
		assertEquals(6, sent().get(0)[0]);
		assertEquals(0, sent().get(0)[1]);
		t.logout();
		assertFalse(t.isLoggedIn());
		assertCommand(0x06, 0x02);
	}

	@Test
	void paymentCommitAcknowledgesTheConclusionAndJournalsThePayment() throws Exception {
		PayTerminal t = loggedIn(ACK, DONE);
		PayTransaction tx = t.payment(1234, 1, new PayMedia());
		assertNotNull(tx);
		assertCommand(0x06, 0x01);
		tx.commit(new PayMedia());
		assertTrue(tx.isCommitted());
		assertTrue(Arrays.equals(CommandCodes.commandCode36, sent().get(sent().size() - 1)));
		assertTrue(journal().contains("<payment "));
		// the removal protection check is off, so its thread must not stay marked as running
		for (int i = 0; i < 50 && RemovalProtectionThread.isRunning(); i++) {
			Thread.sleep(100);
		}
		assertFalse(RemovalProtectionThread.isRunning());
	}

	@Test
	void paymentRollbackRejectsTheConclusion() throws Exception {
		PayTerminal t = loggedIn(ACK, DONE);
		PayTransaction tx = t.payment(1234, 1, new PayMedia());
		tx.rollback(new PayMedia());
		assertFalse(tx.isCommitted());
		assertTrue(Arrays.equals(CommandCodes.commandCode37, sent().get(sent().size() - 1)));
	}

	@Test
	void failedCommitIsRethrownByLaterCommitAndRollback() throws Exception {
		PayTerminal t = loggedIn(ACK, DONE);
		PayTransaction tx = t.payment(1234, 1, new PayMedia());
		doThrow(new CommunicationException(1, "line down")).when(driver).sendData(any());
		PayException failure = assertThrows(PayException.class, () -> tx.commit(new PayMedia()));
		assertSame(failure, assertThrows(PayException.class, () -> tx.commit(new PayMedia())));
		assertSame(failure, assertThrows(PayException.class, () -> tx.rollback(new PayMedia())));
	}

	@Test
	void paymentWithoutGoodsIssueIsJournalledAsPayment() throws Exception {
		PayTerminal t = terminal(new KronenNoTransactionEftDevice(driver, new TerminalIdentity(cfg.getTerminalID())));
		answer(ACK, DONE, ACK, DONE);
		t.login();
		assertNull(t.payment(500, 1, new PayMedia()));
		assertCommand(0x06, 0x01);
		assertTrue(journal().contains("<payment "));
		assertFalse(journal().contains("<refund "));
	}

	@Test
	void refund() throws Exception {
		assertNull(loggedIn(ACK, DONE).refund(700, 1, new PayMedia()));
		assertCommand(0x06, 0x31);
		assertTrue(journal().contains("<refund "));
	}

	@Test
	void busyTerminalRefusesSelftestWithCode22() throws Exception {
		PayTerminal t = loggedIn("\u0084\u0015\u0000");
		CommunicationException e = assertThrows(CommunicationException.class, () -> t.selftest());
		assertEquals(22, e.errorID);
	}

	@Test
	void reservationAndBooking() throws Exception {
		PayTerminal t = loggedIn(ACK, DONE);
		assertNull(t.reservation(5000, 1, new ProductCategory[0], new PayMedia()));
		assertCommand(0x06, 0x22);
		assertNull(t.booking(4200, 5000, 1, 77, "A0000000043060", Boolean.FALSE, new ProductCategory[0], new PayMedia()));
		assertCommand(0x06, 0x24);
	}

	@Test
	void reversal() throws Exception {
		assertNotNull(loggedIn(ACK, DONE).reversal(12, 1234, new PayMedia()));
		assertCommand(0x06, 0x30);
	}

	@Test
	void endOfDayAndTotals() throws Exception {
		PayTerminal t = loggedIn(ACK, DONE);
		assertNotNull(t.reconciliation());
		assertCommand(0x06, 0x50);
		assertNotNull(t.turnoverTotals());
		assertCommand(0x06, 0x10);
	}

	@Test
	void diagnose() throws Exception {
		assertNotNull(loggedIn(ACK, DONE).diagnose((short) 2));
		assertCommand(0x06, 0x70);
		assertEquals(2, sent().get(sent().size() - 2)[3]);
	}

	@Test
	void settings() throws Exception {
		assertNotNull(loggedIn(ACK, DONE).settings());
		assertCommand(0x06, 0x1A);
	}

	@Test
	void resetSendsTheResetCommand() throws Exception {
		EftDevice device = new EftDevice(driver, new TerminalIdentity(cfg.getTerminalID()));
		answer(ACK, DONE);
		device.resetEft(new ZvtTerminalMessage(cfg));
		assertCommand(0x06, 0x18);
	}

	@Test
	void resetTerminalId() throws Exception {
		loggedIn(ACK, DONE).resetTerminalID();
		assertCommand(0x06, 0x1B);
	}

	@Test
	void callMaintenanceCenter() throws Exception {
		loggedIn(ACK, DONE).callMaintenanceCenter("0301234");
		assertCommand(0x06, 0x93);
	}

	@Test
	void selftest() throws Exception {
		assertNotNull(loggedIn(ACK, DONE).selftest());
		assertCommand(0x06, 0x79);
	}

	@Test
	void setDateTimeSendsBcdDateAndTime() throws Exception {
		loggedIn(ACK, DONE).setDateTime(2024, 5, 6, 7, 8, 9);
		short[] cmd = sent().get(sent().size() - 2);
		assertTrue(Arrays.equals(new short[] { 0x06, 0x91, 8, 13, 0x06, 0x05, 0x24, 12, 0x07, 0x08, 0x09 }, cmd));
	}

	@Test
	void changeMerchantPin() throws Exception {
		loggedIn(ACK, DONE).changeMerchantPin("918273", "123456");
		short[] cmd = sent().get(sent().size() - 2);
		assertTrue(Arrays.equals(new short[] { 0x06, 0x95, 6, 0x91, 0x82, 0x73, 0x12, 0x34, 0x56 }, cmd));
	}

	@Test
	void getTraceInfo() throws Exception {
		assertNotNull(loggedIn(ACK, DONE).getTraceInfo());
		assertCommand(0x05, 0x01);
	}

	@Test
	void setLanguage() throws Exception {
		loggedIn(ACK, DONE).setLanguage("fr", null);
		short[] cmd = sent().get(sent().size() - 2);
		assertTrue(Arrays.equals(new short[] { 0x06, 0x00, 1, 2 }, cmd));
	}

	@Test
	void printLastReceiptAndReceiptNr() throws Exception {
		PayTerminal t = loggedIn(ACK, DONE);
		assertNotNull(t.printLastReceipt());
		assertCommand(0x06, 0x20);
		assertNotNull(t.printReceiptNr(3, 5));
		assertCommand(0x06, 0x20);
	}

	@Test
	void printReceiptTextIsNotSupported() throws Exception {
		NotSupportedException e = assertThrows(NotSupportedException.class, () -> loggedIn(ACK, DONE).printReceipt("text"));
		assertEquals(33, e.errorID);
	}

	@Test
	void readChipCardOfHealthInsuranceCard() throws Exception {
		assertTrue(loggedIn(ACK, DATA).readChipCard(PayTerminal.CARD_TYPE_HEALTH_INSURANCE) instanceof HealthCard);
		List<short[]> frames = sent();
		assertTrue(frames.stream().anyMatch(f -> Arrays.equals(f, PinpadCommands.readChipCard((short) 2))));
	}

	@Test
	void readMagneticCard() throws Exception {
		assertNotNull(loggedIn(ACK, DATA).readMagneticCard((short) 2));
		assertTrue(sent().stream().anyMatch(f -> Arrays.equals(f, PinpadCommands.getMagneticData((short) 2))));
	}

	@Test
	void conclusionFlagsStartCashCropDiagnoseAndOptThreads() throws Exception {
		// AI bits 0x0288: cash crop, EMV diagnose and OPT
		String flagged = DONE + "\u00c7\u0002\u0088";
		PayTerminal t = loggedIn(ACK, flagged, ACK, DONE);
		t.selftest();
		for (int i = 0; i < 100 && (FinalMessage.isCashCropNeeded() || FinalMessage.isEmvDiagnoseNeeded()
				|| FinalMessage.isOptNeeded() || CashCropThread.isRunning() || DiagnoseThread.isRunning()
				|| OptThread.isRunning()); i++) {
			Thread.sleep(100);
		}
		List<short[]> frames = sent();
		assertTrue(frames.stream().anyMatch(f -> f[0] == 0x06 && f[1] == 0x50), "cash crop");
		assertTrue(frames.stream().anyMatch(f -> f[0] == 0x06 && f[1] == 0x70 && f[3] == 3), "EMV diagnose");
		assertTrue(frames.stream().anyMatch(f -> Arrays.equals(f, EftPinpadSession.sendGetOzpCommand())), "OPT");
	}

	@Test
	void setOzpPacksTheTimeAsSevenBcdBytes() {
		short[] cmd = EftPinpadSession.sendSetOzpCommand(new java.util.GregorianCalendar(2024, 4, 6, 7, 8, 9));
		assertTrue(Arrays.equals(new short[] { 0x20, 0x24, 0x05, 0x06, 0x07, 0x08, 0x09 },
				Arrays.copyOfRange(cmd, cmd.length - 7, cmd.length)));
	}
}
