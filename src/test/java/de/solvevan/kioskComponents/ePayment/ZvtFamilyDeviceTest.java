package de.solvevan.kioskComponents.ePayment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The ZVT device families (CCV, Artema, Ingenico), each built as TerminalFactory builds it, on a
 * mocked driver that plays the payment terminal: it acknowledges each command, reports a status
 * with amount 12.34 and trace 42, answers the busy reply (84 9C 00) with that status again and
 * closes with a completion after the positive or negative reply.
 */
class ZvtFamilyDeviceTest {

	private static final String ACK = "\u0080\u0000\u0000";
	private static final String STATUS = "\u0004\u000f\u000b\u0004\u0000\u0000\u0000\u0000\u0012\u0034\u000b\u0000\u0000\u0042";
	private static final String COMPLETION = "\u0006\u000f\u0002\u0001\u001e";

	@TempDir
	Path dir;

	private DeviceConfiguration cfg;
	private AbstractDriver driver;
	private final List<short[]> sent = new ArrayList<>();
	private short[] acknowledged;

	@BeforeEach
	void setUp() throws Exception {
		Path file = dir.resolve("pay.cfg");
		Files.write(file, ("TerminalID=12345678\nDevice=VX520\nDeviceProtocol=ZVT\nDeviceConnector=LAN\n"
				+ "NetworkConnection=GPRS\nDisplayLanguage=de\nCurrency=0x0978\nMerchantPIN=918273\nServicePIN=445566\nLicenseFile=./license.dat\n"
				+ "MerchantJournal=" + dir.resolve("journal.xml").toString().replace('\\', '/') + "\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		cfg = new ConfigurationDelegate(file.toString(), true);
		driver = mock(AbstractDriver.class);
		when(driver.getConfig()).thenReturn(cfg);
		doAnswer(inv -> {
			synchronized (sent) {
				sent.add(inv.getArgument(0));
			}
			return null;
		}).when(driver).sendData(any());
		when(driver.receiveData()).thenAnswer(inv -> reply());
	}

	private String reply() throws Exception {
		short[] last;
		synchronized (sent) {
			last = sent.get(sent.size() - 1);
		}
		if (Arrays.equals(last, CommandCodes.commandCode35)) {
			Thread.sleep(5);
			return STATUS;
		}
		if (last[0] == 0x80 || last[0] == 0x84) {
			return COMPLETION;
		}
		if (last != acknowledged) {
			acknowledged = last;
			return ACK;
		}
		return STATUS;
	}

	private ZVTEFTDevice device(String family) throws Exception {
		switch (family) {
		case "CCV":
			return new CcvEftDevice(driver, new ZvtTerminalIdentity(cfg.getTerminalID()));
		case "Artema":
			return new ArtemaEftDevice(driver, new DeviceSettings(cfg.getTerminalID()));
		default:
			return new IngenicoEftDevice(driver, new IngenicoTerminalIdentity(cfg.getTerminalID()));
		}
	}

	private PayTerminal loggedIn(ZVTEFTDevice device) throws Exception {
		AbstractPayTerminal backend = device instanceof IngenicoEftDevice
				? new INGENICOTransaction(device, cfg) : new ZvtTransaction(device, cfg);
		PayTerminal t = new PayTerminalImpl(mock(AbstractSession.class), backend);
		t.login();
		return t;
	}

	/** the commands sent, as class and instruction in hex, without the replies */
	private List<String> commands() {
		List<String> list = new ArrayList<>();
		synchronized (sent) {
			for (short[] f : sent) {
				if (f[0] != 0x80 && f[0] != 0x84) {
					list.add(String.format("%02x %02x", f[0], f[1]));
				}
			}
		}
		return list;
	}

	private int count(short[] frame) {
		int n = 0;
		synchronized (sent) {
			for (short[] f : sent) {
				if (Arrays.equals(f, frame)) {
					n++;
				}
			}
		}
		return n;
	}

	/** the reply that followed the last busy reply (84 9C 00), i.e. the goods-issue decision */
	private short[] decision() {
		synchronized (sent) {
			for (int i = sent.size() - 2; i >= 0; i--) {
				if (Arrays.equals(sent.get(i), CommandCodes.commandCode35)) {
					return sent.get(i + 1);
				}
			}
		}
		throw new AssertionError("no pending goods issue");
	}

	private String journal() throws Exception {
		return new String(Files.readAllBytes(dir.resolve("journal.xml")), StandardCharsets.UTF_8);
	}

	private PayProperties props(boolean payment) {
		PayProperties p = new PayProperties();
		p.setAmount(1234);
		p.setPaymentType(1);
		p.setPayment(payment);
		return p;
	}

	/** waits until the goods-issue thread answers the status, so commit and rollback find it pending */
	private PayTransaction pendingPayment(PayTerminal t) throws Exception {
		PayTransaction tx = t.payment(1234, 1, new PayMedia());
		assertNotNull(tx);
		for (int i = 0; i < 500 && count(CommandCodes.commandCode35) < 2; i++) {
			Thread.sleep(10);
		}
		return tx;
	}

	// CCV pays through ZVTEFTDevice's own path (ZvtTerminalTest); Artema has its own goods issue
	@Test
	void artemaLoginAndPaymentCommitConfirmsTheGoodsIssue() throws Exception {
		PayTerminal t = loggedIn(device("Artema"));
		assertEquals(List.of("06 00"), commands());
		PayTransaction tx = pendingPayment(t);
		tx.commit(new PayMedia());
		assertTrue(tx.isCommitted());
		assertTrue(Arrays.equals(CommandCodes.commandCode36, decision()));
		assertEquals(List.of("06 00", "06 01"), commands());
		assertTrue(journal().contains("<payment "));
	}

	@Test
	void artemaPaymentRollbackRejectsTheGoodsIssueAndReverses() throws Exception {
		PayTransaction tx = pendingPayment(loggedIn(device("Artema")));
		tx.rollback(new PayMedia());
		assertTrue(Arrays.equals(CommandCodes.commandCode37, decision()));
		assertEquals(List.of("06 00", "06 01", "06 30"), commands());
	}

	@ParameterizedTest
	@ValueSource(strings = { "CCV", "Artema", "Ingenico" })
	void refundIsBookedAndJournalled(String family) throws Exception {
		assertNull(loggedIn(device(family)).refund(700, 1, new PayMedia()));
		assertEquals("06 31", commands().get(commands().size() - 1));
		assertTrue(journal().contains("<refund "));
	}

	@Test
	void ccvInitialisationLogsInSetsLanguageAndTerminalIdThenInitialises() throws Exception {
		PayTerminal t = loggedIn(device("CCV"));
		t.initialStartup(null);
		assertEquals(List.of("06 00", "06 00", "08 30", "06 1b", "06 1b", "06 93"), commands().subList(0, 6));
	}

	@Test
	void artemaAnswersAPendingNonPaymentWithThePositiveOrNegativeReply() throws Exception {
		ZVTEFTDevice dev = device("Artema");
		ZvtPaymentResponse r = new ZvtPaymentResponse(cfg, dev);
		dev.pay(r, props(true));
		dev.processPayment(props(false), r, true);
		assertTrue(Arrays.equals(CommandCodes.commandCode36, decision()));
		dev.pay(r, props(true));
		dev.processPayment(props(false), r, false);
		assertTrue(Arrays.equals(CommandCodes.commandCode37, decision()));
		assertEquals("06 30", commands().get(commands().size() - 1));
	}

	/** the reversal gets the copy of the booked response */
	@Test
	void artemaRollbackOfABookedRefundReversesIt() throws Exception {
		ZVTEFTDevice dev = device("Artema");
		ZvtPaymentResponse r = new ZvtPaymentResponse(cfg, dev);
		dev.refund(r, props(false));
		dev.processPayment(props(false), r, false);
		assertEquals(List.of("06 31", "06 30"), commands());
	}

	@Test
	void ingenicoLogsInTwiceWithTheTerminalIdAsPassword() throws Exception {
		loggedIn(device("Ingenico"));
		assertEquals(List.of("06 00", "06 00"), commands());
		short[] login = sent.get(0);
		assertEquals(0x12, login[3]);
		assertEquals(0x34, login[4]);
		assertEquals(0x56, login[5]);
	}

	@Test
	void ingenicoPaymentIsBookedAtOnceAndRolledBackByReversal() throws Exception {
		ZVTEFTDevice dev = device("Ingenico");
		assertNull(loggedIn(dev).payment(1234, 1, new PayMedia()));
		assertTrue(journal().contains("<payment "));
		ZvtPaymentResponse r = new ZvtPaymentResponse(cfg, dev);
		dev.pay(r, props(true));
		dev.processPayment(props(true), r, false);
		assertTrue(r.isFinished());
		assertEquals(List.of("06 00", "06 00", "06 01", "06 01", "06 30"), commands());
	}
}
