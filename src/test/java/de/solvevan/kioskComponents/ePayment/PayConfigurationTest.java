/*
 * Tests PayConfiguration as it loads key=value files written as ISO-8859-1 into a temporary
 * directory. LAN_CONFIG is the minimal valid base, and tests append lines to it or remove lines
 * from it. Loading checks the required keys and rewrites the file with the keys it lacked, keeping
 * the PINs in encrypted form. Saved settings must come back under the keys their getters read when
 * the file is loaded in a new instance. A file naming only a shared terminal switches to the
 * shared store, and an encrypted merchant journal is decrypted back to plain text.
 */
package de.solvevan.kioskComponents.ePayment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.solvevan.kioskComponents.ePayment.exception.ConfigException;

class PayConfigurationTest {

	@TempDir
	Path dir;

	/**
	 * The base holds the simulation flag, the LAN settings and both PINs. Dropping the TerminalID
	 * line is enough to make it invalid.
	 */
	private static final String LAN_CONFIG = "Simulation=true\nTerminalID=12345678\nDevice=ZVT\nDeviceProtocol=ZVT\n"
			+ "DeviceConnector=LAN\nNetworkConnection=LAN\nIPLocal=192.168.0.10\nPortLocal=20007\nIPGateway=192.168.0.1\n"
			+ "MerchantPIN=918273\nServicePIN=445566\nLicenseFile=./license.dat\n";

	private String write(String name, String content) throws Exception {
		Path file = dir.resolve(name);
		// Written as ISO-8859-1 so that read, which decodes with the same charset, sees the same
		// characters.
		Files.write(file, content.getBytes(StandardCharsets.ISO_8859_1));
		return file.toString();
	}

	private String read(String file) throws Exception {
		return new String(Files.readAllBytes(Path.of(file)), StandardCharsets.ISO_8859_1);
	}

	/** A valid file loads and is rewritten with all keys; PortLocal is read as a decimal number. */
	@Test
	void loadsValidFileAndRefusesMissingTerminalId() throws Exception {
		String file = write("pay.cfg", LAN_CONFIG);
		PayConfiguration cfg = new PayConfiguration(file);

		assertTrue(cfg.isSimulation());
		assertEquals("12345678", cfg.getTerminalID());
		assertEquals("ZVT", cfg.getDevice());
		assertEquals("192.168.0.10", cfg.getLanIPLocal());
		assertEquals(20007, cfg.getLanPortLocal());
		// LAN_CONFIG has no such key, so finding it shows that the constructor wrote the file back
		// with keys it filled in.
		assertTrue(read(file).contains("TimeoutMat7000"));

		String broken = write("broken.cfg", LAN_CONFIG.replace("TerminalID=12345678\n", ""));
		// A missing TerminalID is refused when the file is loaded, not later when it is used.
		assertThrows(ConfigException.class, () -> new PayConfiguration(broken));
	}

	/** A value holding a single double quote is read as written. */
	@Test
	void valueWithSingleQuoteIsReadAsWritten() throws Exception {
		// The Java escape puts one double quote into the file line, and the getter must return it
		// unchanged.
		PayConfiguration cfg = new PayConfiguration(write("pay.cfg", LAN_CONFIG + "MerchantData1=Kiosk 24\" Display\n"));

		assertEquals("Kiosk 24\" Display", cfg.getMerchantData1());
	}

	/** LAN and phone settings land under the keys their getters read, also after a reload. */
	@Test
	void savedChangesReloadUnderTheRightKeys() throws Exception {
		String file = write("pay.cfg", LAN_CONFIG);
		PayConfiguration cfg = new PayConfiguration(file);
		// The arguments go in getter order: first IP, second IP, first port, second port.
		cfg.setLANConnection("10.0.0.1", "10.0.0.2", "1001", "1002");
		// Phone numbers come first, then the datexp numbers. No getter checked here reads the
		// fifth argument.
		cfg.setPhoneConnection("0301", "0302", "4501", "4502", "0");
		cfg.setTimeout(45);
		// Without save the changes stay in memory only, and the new instance below would read the
		// old file.
		cfg.save();

		PayConfiguration again = new PayConfiguration(file);
		assertEquals("10.0.0.1", again.getLanIP1());
		assertEquals("10.0.0.2", again.getLanIP2());
		assertEquals("1001", again.getLanPort1());
		assertEquals("1002", again.getLanPort2());
		assertEquals("0301", again.getPhoneNr1());
		assertEquals("0302", again.getPhoneNr2());
		assertEquals("4501", again.getDatexpNr1());
		assertEquals("4502", again.getDatexpNr2());
		assertEquals(45, again.getTimeout());
	}

	/** PINs are kept encrypted in the file, decrypt in another instance and are not encrypted twice. */
	@Test
	void merchantPinIsStoredEncryptedOnce() throws Exception {
		String file = write("pay.cfg", LAN_CONFIG);
		PayConfiguration cfg = new PayConfiguration(file);
		// The constructor has already rewritten the file, and the plain merchant PIN from
		// LAN_CONFIG must no longer appear in it.
		assertFalse(read(file).contains("918273"));
		cfg.setMerchantPIN("654321");
		cfg.save();
		assertFalse(read(file).contains("654321"));

		PayConfiguration second = new PayConfiguration(file);
		// Both the changed merchant PIN and the untouched service PIN must decrypt in an instance
		// that never saw them in plain text.
		assertEquals("654321", second.getStore().getDecryptedMerchantPIN());
		assertEquals("445566", second.getStore().getDecryptedServicePIN());
		// Two fresh loads of the already-encrypted file must give the same stored value.
		// Encrypting again on load would change it.
		assertEquals(second.getMerchantPIN(), new PayConfiguration(file).getMerchantPIN());
	}

	/** A file naming a shared terminal uses the shared store, whose number getters give the defaults. */
	@Test
	void sharedConfigAnswersWithDefaults() throws Exception {
		// This file has no TerminalID, yet it loads without the ConfigException seen above,
		// because it names a shared terminal.
		PayConfiguration cfg = new PayConfiguration(write("shared.cfg", "SharedTerminalIP=10.0.0.5\n"));

		assertTrue(cfg.isSharedConfig());
		assertEquals("10.0.0.5", cfg.getSharedTerminalIP());
		// Neither key is in the file, so 1099 and 30 come from the shared store's defaults.
		assertEquals(1099, cfg.getSharedTerminalPort());
		assertEquals(30, cfg.getTimeout());
	}

	/** A journal appended record by record through StringCrypter decrypts to its plain text. */
	@Test
	void encryptedMerchantJournalDecrypts() throws Exception {
		String journal = dir.resolve("journal.enc").toString();
		StringCrypter crypter = new StringCrypter();
		String first = "receipt 1: 12,34 EUR\n";
		// Each saveEncryptedText call appends one record to the same file. The second record is
		// over 300 characters, longer than the first.
		String second = "receipt 2: " + "x".repeat(300) + "\n";
		crypter.saveEncryptedText(first, journal);
		crypter.saveEncryptedText(second, journal);
		// The configuration names the journal file and sets the encryption flag that
		// decryptMerchantJournal relies on.
		String file = write("pay.cfg", LAN_CONFIG + "MerchantJournal=" + journal + "\nMerchantJournalEncryption=true\n");

		String plain = dir.resolve("journal.txt").toString();
		new PayConfiguration(file).decryptMerchantJournal(plain);
		// The plain output must be the two records in the order they were appended, with nothing
		// in between.
		assertEquals(first + second, read(plain));
	}
}
