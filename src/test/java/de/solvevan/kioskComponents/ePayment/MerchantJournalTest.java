/*
 * Tests the merchant journal writer end to end. A payment entry is built from a raw terminal frame
 * through ZvtTerminalMessage and JournalXmlBuilder, written by MerchantJournalWriter to a plain or
 * an encrypted file, and the encrypted file is read back through StringCrypter. A journal last
 * modified on an earlier day is rotated into a gzip archive named by today's date. Each test gets
 * its own temporary directory, and header comparisons go through untimed, because the header is
 * stamped with the time it was written.
 */
package de.solvevan.kioskComponents.ePayment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MerchantJournalTest {

	@TempDir
	Path dir;

	/**
	 * Only the two journal getters are stubbed; any other getter on the mock returns Mockito's
	 * default of null, false or zero.
	 */
	private DeviceConfiguration config(String journal, boolean encrypted) {
		DeviceConfiguration cfg = mock(DeviceConfiguration.class);
		when(cfg.getMerchantJournal()).thenReturn(journal);
		when(cfg.isMerchantJournalEncrypted()).thenReturn(encrypted);
		return cfg;
	}

	/** A Krone conclusion (08 20, class 0) with amount 12.34 and trace 42, as the terminal sends it. */
	private String paymentEntry(DeviceConfiguration cfg) throws Exception {
		ZvtTerminalMessage msg = new ZvtTerminalMessage(cfg);
		// The raw frame is handed to printReceipt, and buildEntry then reads the amount and trace
		// from the message.
		msg.printReceipt(new String(new char[] { 0x08, 0x20, 0, 0, 0,
				0x04, 0, 0, 0, 0, 0x12, 0x34, 0x0B, 0, 0, 0x42 }));
		return JournalXmlBuilder.buildEntry((short) 0x0200, msg, new PayProperties());
	}

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(Path.of(file)), StandardCharsets.UTF_8);
	}

	/** The journal header carries the second it was written in, which a comparison leaves out. */
	private static String untimed(String xml) {
		// Only the first match is replaced, and the pattern stops at the closing quote. For
		// example, `<merchantjournal timestamp="x" a="b"` becomes `<merchantjournal a="b"`, so the
		// other attributes are still compared.
		return xml.replaceFirst("<merchantjournal timestamp=\"[^\"]*\"", "<merchantjournal");
	}

	/** The payment entry lands in the configured file, as plain XML or encrypted and decryptable. */
	@Test
	void writesPaymentEntryPlainAndEncrypted() throws Exception {
		String plain = dir.resolve("journal.xml").toString();
		DeviceConfiguration cfg = config(plain, false);
		String entry = paymentEntry(cfg);
		// The entry must already carry the amount digits and the trace before it is written. The
		// entry text itself is the failure message.
		assertTrue(entry.contains("1234") && entry.contains("42"), entry);
		new MerchantJournalWriter(cfg).writeMerchantJournal(entry);
		String text = read(plain);
		// A new file starts with the header and ends with the entry exactly as given, so the
		// writer adds nothing after the entry.
		assertTrue(untimed(text).startsWith(untimed(JournalXmlBuilder.journalHeader())));
		assertTrue(text.endsWith(entry));

		String secret = dir.resolve("secret.xml").toString();
		new MerchantJournalWriter(config(secret, true)).writeMerchantJournal(entry);
		// The encrypted file must not show the plain tag. Decrypting it must give the header
		// followed by the entry, differing only in the timestamp.
		assertFalse(read(secret).contains("<payment"));
		String decrypted = dir.resolve("decrypted.xml").toString();
		new StringCrypter().saveDecrypted(secret, decrypted);
		assertEquals(untimed(JournalXmlBuilder.journalHeader() + entry), untimed(read(decrypted)));
	}

	/** Text longer than 256 bytes is encoded whole; TextUtils reports a character the charset lacks. */
	@Test
	void longTextIsEncodedWhole() throws Exception {
		// 8 characters repeated 40 times gives 320 ASCII characters, over the 256 named above.
		// Each one maps to one Latin-1 byte, so both round trips must return the text unchanged.
		String text = "Zahlung ".repeat(40);
		assertEquals(text, MerchantJournalWriter.roundTripLatin1(text));
		assertEquals(text, TextUtils.encodeToByteChars(text, "ISO_8859-1"));
		// The euro sign is outside ISO-8859-1. The encoder must throw instead of substituting a
		// replacement byte.
		assertThrows(CharacterCodingException.class, () -> TextUtils.encodeToByteChars("10 \u20ac", "ISO_8859-1"));
	}

	/** A journal from an earlier day is closed and archived under the date, next to older archives. */
	@Test
	void dailyRotationKeepsOldArchive() throws Exception {
		String journal = dir.resolve("journal.xml").toString();
		Files.write(Path.of(journal), "yesterday".getBytes(StandardCharsets.UTF_8));
		// Going back two days makes sure the modification time falls on an earlier calendar day
		// than today.
		long dayBefore = System.currentTimeMillis() - 2L * 24 * 3600 * 1000;
		new File(journal).setLastModified(dayBefore);
		// A three-byte archive named by the yyyyMMdd pattern for that earlier day. The rotation
		// must leave it alone, since the new archive is named by today's date.
		String older = journal + "-" + new SimpleDateFormat("yyyyMMdd").format(new Date(dayBefore)) + ".log.gz";
		Files.write(Path.of(older), new byte[] { 1, 2, 3 });

		new MerchantJournalWriter(config(journal, false)).writeMerchantJournal("<today/>");

		String archive = journal + "-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log.gz";
		try (InputStream in = new GZIPInputStream(new FileInputStream(archive))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			// The archive holds the old content with the footer appended, so the writer closes the
			// old journal before compressing it.
			assertEquals("yesterday" + JournalXmlBuilder.journalFooter(), out.toString(StandardCharsets.UTF_8));
		}
		// The size still being 3 shows the older archive was neither overwritten nor removed.
		assertEquals(3, Files.size(Path.of(older)));
		// After rotation the journal is started fresh with a new header followed by only the new
		// entry.
		assertEquals(untimed(JournalXmlBuilder.journalHeader()) + "<today/>", untimed(read(journal)));
	}
}
