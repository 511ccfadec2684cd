/*
 * Drives a card payment terminal. Each public operation builds a command as an array of shorts
 * (two code entries, a length, then data) and passes it to execute or sendCommand. receive stores
 * every reply in a ZvtTerminalMessage and hands it to ZvtMessageHandler. execute wraps sendCommand
 * with busy and communication handling, while the transaction methods add goods-issue status
 * changes, journal entries and handleTransactionError. pay leaves the final message unacknowledged
 * with the status STARTED, so a later processPayment must answer it with commandCode36 or
 * commandCode37; the inherited goods-issue status, lastException and systemSettings carry state
 * between calls.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.CashCropNeededException;
import de.solvevan.kioskComponents.ePayment.exception.CashCropRunningException;
import de.solvevan.kioskComponents.ePayment.exception.CommandException;
import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.DiagnoseRunningException;
import de.solvevan.kioskComponents.ePayment.exception.LastOfflineTransactionException;
import de.solvevan.kioskComponents.ePayment.exception.NetdiagnoseNeededException;
import de.solvevan.kioskComponents.ePayment.exception.NoAckException;
import de.solvevan.kioskComponents.ePayment.exception.OPTRunningException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.exception.RemovalProtectionRunningException;
import de.solvevan.kioskComponents.ePayment.exception.TerminalBusyException;
import de.solvevan.kioskComponents.ePayment.exception.TimeoutException;
import de.solvevan.kioskComponents.ePayment.impl.device.eft.AbstractEFTDevice;

import java.util.Arrays;
import java.util.GregorianCalendar;

/**
 * EFT-Ger\u00e4t f\u00fcr das KRONE-Protokoll. Jedes Kommando wird vom Terminal quittiert (80 00) oder
 * mit einem CDF-/ADF-Fehler (84/70) abgelehnt; danach folgen Zwischen-, Druck- und Displaymeldungen
 * bis zur Abschlussmeldung (08 20). Jede empfangene Meldung wird vollst\u00e4ndig als Rohdaten der
 * Nachricht abgelegt und an den ZvtMessageHandler \u00fcbergeben; ein Datencontainer beginnt mit
 * seinem Tag bei Index 5, sein Wert bei Index 9.
 */
public class EftDevice extends AbstractEFTDevice {

	/**
	 * Identit\u00e4t des Terminals, zugleich Erzeuger der Zahlungsanforderung
	 */
	protected TerminalIdentity messageFactory = null;

	public EftDevice(AbstractDriver device, TerminalIdentity messageFactory) throws CommunicationException {
		// The driver's configuration goes to the base class, and the driver itself becomes the
		// terminal that every command is sent through.
		super(device.getConfig());
		Log.debug("\tnew KRONEEFTDevice");
		terminal = device;
		this.messageFactory = messageFactory;
	}

	// ANMELDUNG / ABMELDUNG
	// -------------------------------------------------------------
	public final void initializeTerminal(ZvtTerminalMessage antwort) throws PayException {
		// i starts at -1 because each encoder writes from i + 1 and returns how many entries it
		// wrote, which leaves i on the last written index. copyOf(i + 1) then trims the unused
		// rest of the six-entry buffer. If the PIN took three entries and the currency two, i
		// would go -1, 2, 4 and five entries would be sent.
		short[] data = new short[6];
		int i = -1;
		i += PaymentTlvEncoder.encodeString(data, i, config.getDecryptedMerchantPIN());
		i += PaymentTlvEncoder.encodeCurrency(data, i);
		execute(antwort, command(CommandCodes.commandCode1, Arrays.copyOf(data, i + 1)), config.getHighBusyCounter());
	}

	public final void closeTerminal(ZvtTerminalMessage antwort) throws PayException {
		// Empty data gives a three-entry command: the two code entries and a length of 0.
		execute(antwort, command(CommandCodes.commandCode15, new short[0]), config.getLowBusyCounter());
	}

	/**
	 * Setzt die Displaysprache (Anmeldung mit Sprache).
	 */
	public final void printLine(ZvtTerminalMessage antwort, String language) throws PayException {
		// The command reserves one data entry after the header, giving [code0, code1, 1, 0];
		// encodeLanguage is handed that array together with index 2.
		short[] cmd = command(CommandCodes.commandCode1, new short[1]);
		DeviceSettings.encodeLanguage(cmd, 2, language);
		execute(antwort, cmd, config.getLowBusyCounter());
	}

	// TRANSAKTIONEN
	// -------------------------------------------------------------
	/**
	 * Zahlung (Kauf) unter dem Vorbehalt der Warenausgabe: die Abschlussmeldung wird erst mit
	 * processPayment best\u00e4tigt oder abgelehnt.
	 */
	public TransactionFlags pay(ZvtTerminalMessage antwort, PayProperties properties) throws PayException {
		// enabled true makes the sendAck argument below false, so waitForAnswer stops at the final
		// message without acknowledging it and the payment stays open for processPayment.
		TransactionFlags flags = new TransactionFlags();
		flags.enabled = true;
		try {
			// IDLE is set before sending, so a failed request never leaves STARTED behind and a
			// later processPayment takes its default branch.
			setGoodsIssueStatus(GoodsIssueStatus.IDLE);
			sendCommand(antwort, messageFactory.paymentRequest(config.getTerminalID(), properties), (short) 0, !flags.enabled, config.getLowBusyCounter());
			// STARTED is set only once the final message has arrived; processPayment reads it to
			// decide whether a commit or rollback must still be sent.
			setGoodsIssueStatus(GoodsIssueStatus.STARTED);
		} catch (PayException e) {
			// After an error nothing is held, so the finally block runs the status handlers at
			// once. If handleTransactionError returns normally (timeout, diagnosis needed, last
			// offline transaction), the caller sees enabled false.
			flags.enabled = false;
			handleTransactionError(e, (short) 512, antwort, properties);
		} finally {
			// ohne Warenausgabe sofort freigeben
			if (!flags.enabled) {
				// On success the handlers are not run here; processPayment runs them in its own
				// finally block once the held message is answered.
				ZvtMessageHandler.runStatusHandlers(this);
			}
		}
		return flags;
	}

	/**
	 * Gutschrift
	 */
	public final TransactionFlags startRefund(ZvtTerminalMessage antwort, PayProperties properties) throws PayException {
		// Refund, pre-authorization and booking all go through transaction, each with its own
		// request code and journal type (768, 4352, 512). The refund request carries the merchant
		// PIN, while the other two carry the terminal ID.
		return transaction(antwort, messageFactory.buildRequest(CommandCodes.commandCode7, config.getDecryptedMerchantPIN(), properties), (short) 768, properties);
	}

	/**
	 * Reservierung
	 */
	public final TransactionFlags startPreAuthorization(ZvtTerminalMessage antwort, PayProperties properties) throws PayException {
		return transaction(antwort, messageFactory.buildRequest(CommandCodes.commandCode3, config.getTerminalID(), properties), (short) 4352, properties);
	}

	/**
	 * Buchung einer Reservierung
	 */
	public final TransactionFlags startCompletePreAuth(ZvtTerminalMessage antwort, PayProperties properties) throws PayException {
		return transaction(antwort, messageFactory.buildRequest(CommandCodes.commandCode6, config.getTerminalID(), properties), (short) 512, properties);
	}

	/**
	 * Storno per Belegnummer
	 */
	public final void checkBalance(ZvtTerminalMessage antwort, PayProperties properties) throws PayException {
		// The data holds the merchant PIN, the receipt number, a fixed 0x04 entry and then the
		// amount. i follows the same last-written-index rule as initializeTerminal, and the
		// command is journaled as type 2560.
		short[] data = new short[16];
		int i = -1;
		i += PaymentTlvEncoder.encodeString(data, i, config.getDecryptedMerchantPIN());
		i += PaymentTlvEncoder.encodeReceiptNr(data, i, properties);
		data[++i] = 0x04;
		i += PaymentTlvEncoder.encodeAmount(data, i, properties);
		transaction(antwort, command(CommandCodes.commandCode4, Arrays.copyOf(data, i + 1)), (short) 2560, properties);
	}

	/**
	 * Unlike pay, this acknowledges the final message right away (sendAck true), so the status
	 * goes straight from IDLE to COMMITTED and a journal entry is written on success. The returned
	 * flags always have enabled false, and status handlers run in finally whether or not an error
	 * escapes.
	 */
	private TransactionFlags transaction(ZvtTerminalMessage antwort, short[] cmd, short journalType, PayProperties properties) throws PayException {
		TransactionFlags flags = new TransactionFlags();
		flags.enabled = false;
		try {
			setGoodsIssueStatus(GoodsIssueStatus.IDLE);
			sendCommand(antwort, cmd, (short) 0, true, config.getLowBusyCounter());
			setGoodsIssueStatus(GoodsIssueStatus.COMMITTED);
			sendJournal(journalType, antwort, properties, false);
		} catch (PayException e) {
			handleTransactionError(e, journalType, antwort, properties);
		} finally {
			ZvtMessageHandler.runStatusHandlers(this);
		}
		return flags;
	}

	/**
	 * Diagnosis-needed and last-offline-transaction errors set a FinalMessage flag, mark the goods
	 * issue committed and return without a journal entry. Errors that are neither CommandException
	 * nor CommunicationException are rethrown untouched and unjournaled. Every other error is
	 * journaled first. A timeout then waits for the final message and returns normally, while
	 * cash-crop, busy and communication errors run their handlers and throw.
	 */
	private void handleTransactionError(PayException e, short journalType, ZvtTerminalMessage antwort, PayProperties properties) throws PayException {
		if (e instanceof NetdiagnoseNeededException) {
			setGoodsIssueStatus(GoodsIssueStatus.COMMITTED);
			FinalMessage.setDiagnoseNeeded(true);
			return;
		}
		if (e instanceof LastOfflineTransactionException) {
			setGoodsIssueStatus(GoodsIssueStatus.COMMITTED);
			FinalMessage.setCashCropNeeded(true);
			return;
		}
		if (!(e instanceof CommandException) && !(e instanceof CommunicationException)) {
			throw e;
		}
		// The journal entry is written before the specific handling, so the failed attempt is
		// recorded even when a handler below throws.
		sendJournal(journalType, antwort, properties, false);
		if (e instanceof CashCropNeededException) {
			FinalMessage.setCashCropNeeded(true);
			// After FinalMessage.setCashCropNeeded, the caller gets CashCropRunningException with
			// code 20 instead of the original error.
			throw new CashCropRunningException(20, "Die Transaktion konnte nicht durchgef\u00fchrt werden. Es ist zun\u00e4chst ein Kassenschnitt n\u00f6tig, der gestartet wird.", antwort);
		} else if (e instanceof TimeoutException) {
			// The terminal may still send the final message after a timeout, so
			// handleTimeoutAfterPay waits for it and the method returns without throwing.
			handleTimeoutAfterPay(antwort);
			return;
		} else if (e instanceof TerminalBusyException) {
			// handleBusyAfterPay throws in every branch, so the final throw is never reached for
			// busy errors.
			handleBusyAfterPay(antwort);
		} else if (e instanceof CommunicationException) {
			// The running command is aborted before the communication error is rethrown.
			handleCommError();
		}
		throw e;
	}

	/**
	 * Warenausgabe: wartet, bis die Transaktion best\u00e4tigt oder zur\u00fcckgenommen ist (nach dem
	 * Timeout wird zur\u00fcckgenommen).
	 */
	public final void confirm(PayProperties properties, ZvtTerminalMessage antwort) {
		// Waiting, and the later commit or rollback, are left to the inherited waitAndProcess.
		waitAndProcess(properties, antwort);
	}

	/**
	 * Best\u00e4tigt (commit) oder verwirft die zur\u00fcckgehaltene Abschlussmeldung einer Zahlung.
	 */
	@Override
	public synchronized void processPayment(PayProperties properties, PaymentMessage paymentResultToAccept, boolean commit) throws PayException {
		// The cast requires the accepted result to be a ZvtTerminalMessage; any other
		// PaymentMessage fails with ClassCastException.
		ZvtTerminalMessage antwort = (ZvtTerminalMessage) paymentResultToAccept;
		try {
			switch (getGoodsIssueStatus()) {
				case STARTED: {
					// Only a held payment (STARTED) is answered. commandCode36 is the same
					// acknowledgement that waitForAnswer sends for other messages, and
					// commandCode37 is sent instead when commit is false.
					terminal.sendData(commit ? CommandCodes.commandCode36 : CommandCodes.commandCode37);
					setGoodsIssueStatus(commit ? GoodsIssueStatus.COMMITTED : GoodsIssueStatus.ROLLED_BACK);
					// The journal type is 512 for a payment and 768 otherwise, matching pay and
					// startRefund.
					sendJournal(properties.isPayment() ? (short) 512 : (short) 768, antwort, properties, false);
					break;
				}
				default: {
					// Any other status, such as IDLE after a failed pay, only marks the message
					// finished and sends nothing.
					antwort.markFinished(true);
				}
			}
			// An error recorded in the inherited lastException is rethrown only after the status
			// branch, so the commit or rollback has already been sent.
			if (lastException != null) {
				throw lastException;
			}
		} finally {
			// This runs on every path, errors included, so each processed payment launches the
			// removal-protection check and fires the status handlers.
			RemovalProtectionThread.launch(this);
			ZvtMessageHandler.runStatusHandlers(this);
		}
	}

	// KARTEN
	// -------------------------------------------------------------
	public final void waitForCard(ZvtTerminalMessage antwort, short seconds, boolean withChip) throws PayException {
		// Card commands come prebuilt from PinpadCommands and run through execute with the low
		// busy limit.
		execute(antwort, PinpadCommands.requestCardInfo(seconds, withChip), config.getLowBusyCounter());
	}

	public final void selectApplication(ZvtTerminalMessage antwort, short switchingLevel) throws PayException {
		execute(antwort, PinpadCommands.readChipCard(switchingLevel), config.getLowBusyCounter());
	}

	public final void endCardRead() throws PayException {
		// A fresh message takes the reset reply, because no caller message is supplied.
		execute(new ZvtTerminalMessage(config), PinpadCommands.pinpadReset(), config.getLowBusyCounter());
	}

	/**
	 * Liest die drei Spuren der Magnetkarte.
	 */
	public final CreditCard readMagneticTrack() throws PayException {
		CreditCard card = new CreditCard();
		// Each track gets its own message, so one reply cannot overwrite another. The first five
		// characters of the raw reply are skipped, and a reply of five characters or fewer leaves
		// that track unset.
		for (short track = 1; track <= 3; track++) {
			ZvtTerminalMessage antwort = new ZvtTerminalMessage(config);
			execute(antwort, PinpadCommands.getMagneticData(track), config.getLowBusyCounter());
			if (antwort.getRawData() != null && antwort.getRawData().length() > 5) {
				card.setTrack(track, antwort.getRawData().substring(5));
			}
		}
		return card;
	}

	// ADMINISTRATION
	// -------------------------------------------------------------
	/**
	 * Diagnose: 0 normal, 1 erweitert, 2 TKM, 3 EMV, 5 lokal
	 */
	public final void runOperation(ZvtTerminalMessage antwort, short type, Short dau) throws PayException {
		// The diagnosis type is the single data entry, so type 3 gives [code0, code1, 1, 3].
		execute(antwort, command(CommandCodes.commandCode9, new short[] { type }), config.getHighBusyCounter());
	}

	/**
	 * Kassenschnitt
	 */
	public final void reconcile(ZvtTerminalMessage antwort) throws PayException {
		// The high busy limit sets the deadline minutes. The journal entry, type 1024 with no
		// properties, is written only if execute did not throw.
		execute(antwort, command(CommandCodes.commandCode8, EftBase.encodePassword(config.getDecryptedMerchantPIN())), config.getHighBusyCounter());
		sendJournal((short) 1024, antwort, null, false);
	}

	public final void getSalesReportTotal(ZvtTerminalMessage antwort) throws PayException {
		// Because this sends the reconcile command, it also writes a type 1024 journal entry.
		reconcile(antwort);
	}

	/**
	 * Summen
	 */
	public final void getSalesReportDetail(ZvtTerminalMessage antwort) throws PayException {
		// This is journaled as type 3840 without properties, and only if the command completed.
		execute(antwort, command(CommandCodes.commandCode18, EftBase.encodePassword(config.getDecryptedMerchantPIN())), config.getHighBusyCounter());
		sendJournal((short) 3840, antwort, null, false);
	}

	/**
	 * Systeminformationen
	 */
	public final TerminalInfo getTerminalInfo(ZvtTerminalMessage antwort) throws PayException {
		execute(antwort, command(CommandCodes.commandCode20, EftBase.encodePassword(config.getDecryptedMerchantPIN())), config.getLowBusyCounter());
		// The result is parsed from whatever receipt the response carries, and it is both returned
		// and kept in the inherited systemSettings field.
		systemSettings = new TerminalInfo(antwort.getResponse().getAnyReceipt());
		return systemSettings;
	}

	/**
	 * Version (Statusabfrage)
	 */
	public final String getTerminalText(ZvtTerminalMessage antwort) throws PayException {
		execute(antwort, command(CommandCodes.commandCode24, new short[0]), config.getLowBusyCounter());
		// Returns the status text that message processing stored in the response, not the raw
		// reply.
		return antwort.getStatusText();
	}

	public final void resetEft(ZvtTerminalMessage antwort) throws PayException {
		execute(antwort, command(CommandCodes.commandCode19, new short[0]), config.getLowBusyCounter());
	}

	/**
	 * Terminal-ID zur\u00fccksetzen
	 */
	public final void closeBatch(ZvtTerminalMessage antwort) throws PayException {
		execute(antwort, command(CommandCodes.commandCode21, EftBase.encodePassword(config.getDecryptedMerchantPIN())), config.getHighBusyCounter());
	}

	/**
	 * Wartungszentrale anrufen (Initialisierung mit Telefonnummer)
	 */
	public final void showMessage(ZvtTerminalMessage antwort, String phoneNumber) throws PayException {
		// The data holds three entries of encoded password, then one entry per phone-number
		// character holding its char code. "0123" gives seven entries ending 48, 49, 50, 51.
		short[] data = new short[3 + phoneNumber.length()];
		System.arraycopy(EftBase.encodePassword(config.getDecryptedMerchantPIN()), 0, data, 0, 3);
		for (int i = 0; i < phoneNumber.length(); i++) {
			data[3 + i] = (short) phoneNumber.charAt(i);
		}
		execute(antwort, command(CommandCodes.commandCode10, data), config.getHighBusyCounter());
	}

	/**
	 * Letzten Beleg drucken
	 */
	public final void printReceipt(ZvtTerminalMessage antwort, ReceiptType receiptType) throws PayException {
		// copyOf makes the password array exactly four entries long, and entry 3 is then set to
		// the receipt type's ordinal.
		short[] data = Arrays.copyOf(EftBase.encodePassword(config.getDecryptedMerchantPIN()), 4);
		data[3] = (short) receiptType.ordinal();
		execute(antwort, command(CommandCodes.commandCode12, data), config.getLowBusyCounter());
	}

	/**
	 * Belege von Belegnummer bis Belegnummer drucken
	 */
	public final void printReceiptCopy(ZvtTerminalMessage antwort, Integer receiptNumberFrom, Integer receiptNumberTo, ReceiptType receiptType) throws PayException {
		// The eight entries hold the password in 0 to 2, the receipt type in 3, the two-byte start
		// number in 4 to 5 and the end number in 6 to 7.
		short[] data = Arrays.copyOf(EftBase.encodePassword(config.getDecryptedMerchantPIN()), 8);
		data[3] = (short) receiptType.ordinal();
		byte[] from = DataConverter.encodeLongFixed(receiptNumberFrom.intValue(), 2);
		byte[] to = DataConverter.encodeLongFixed(receiptNumberTo.intValue(), 2);
		// & 0xFF maps each signed byte into 0 to 255, so a byte of -1 is sent as 255.
		data[4] = (short) (from[0] & 0xFF);
		data[5] = (short) (from[1] & 0xFF);
		data[6] = (short) (to[0] & 0xFF);
		data[7] = (short) (to[1] & 0xFF);
		execute(antwort, command(CommandCodes.commandCode12, data), config.getLowBusyCounter());
	}

	/**
	 * Selbsttest
	 */
	public final void getStatusInfo(ZvtTerminalMessage antwort) throws PayException {
		execute(antwort, command(CommandCodes.commandCode22, new short[0]), config.getLowBusyCounter());
	}

	/**
	 * Datum und Uhrzeit setzen
	 */
	public final void setLimits(ZvtTerminalMessage antwort, int year, int month, int day, int hour, int minute, int second) throws PayException {
		// i starts at 1, so the first encoder writes from index 2, and copyOfRange(data, 2, i + 1)
		// sends just the date and time. If each took three entries, i would go 1, 4, 7 and entries
		// 2 to 7 would be sent.
		short[] data = new short[10];
		int i = 1;
		i += PaymentTlvEncoder.encodeDate(data, i, year, month, day);
		i += PaymentTlvEncoder.encodeTime(data, i, hour, minute, second);
		execute(antwort, command(CommandCodes.commandCode16, Arrays.copyOfRange(data, 2, i + 1)), config.getLowBusyCounter());
	}

	/**
	 * H\u00e4ndler-PIN \u00e4ndern (alt, neu)
	 */
	public final void setParameter(ZvtTerminalMessage antwort, String oldPin, String newPin) throws PayException {
		// The old PIN fills the first entries and the new PIN's first three encoded entries
		// overwrite positions 3 to 5.
		short[] data = Arrays.copyOf(EftBase.encodePassword(oldPin), 6);
		System.arraycopy(EftBase.encodePassword(newPin), 0, data, 3, 3);
		execute(antwort, command(CommandCodes.commandCode23, data), config.getLowBusyCounter());
	}

	// OPT UND AUSBAUSCHUTZ
	// -------------------------------------------------------------
	public final TransactionRecord readTransactionRecord(ZvtTerminalMessage antwort) throws PayException {
		execute(antwort, EftPinpadSession.sendGetOzpCommand(), config.getLowBusyCounter());
		// The record is built from the whole response once execute returns; if execute throws, no
		// record is built.
		return new TransactionRecord(antwort);
	}

	/**
	 * Liest Status und Ausbauschutz des PINpads.
	 */
	public final PinPadStatus readPinPadStatus(ZvtTerminalMessage antwort) throws PayException {
		execute(antwort, PinpadCommands.getPinpadStatus(), config.getLowBusyCounter());
		PinPadStatus status = new PinPadStatus();
		String data = antwort.getRawData();
		if (data != null && data.length() > 10) {
			// Characters 9 and 10 form a 16-bit value with the high part first, so characters 0x01
			// and 0x02 give 258. A reply of ten characters or fewer leaves the status at its
			// default.
			status.status = (data.charAt(9) << 8) + data.charAt(10);
		}
		return status;
	}

	// TRANSPARENTMODUS: PINPAD UND KARTENLESER
	// -------------------------------------------------------------
	public final void openTransparent(ZvtTerminalMessage antwort, boolean on) throws PayException {
		// The transparent-mode, display, module and reader commands share one pattern: a prebuilt
		// command from PinpadCommands, PinpadSubcommandSender or IkaReaderSession goes to execute
		// with the low busy limit, and the reply stays in antwort for the caller.
		execute(antwort, PinpadCommands.openTransparentConnection(), config.getLowBusyCounter());
	}

	public final void closeTransparent(ZvtTerminalMessage antwort, boolean on, boolean eject) throws PayException {
		execute(antwort, PinpadCommands.closeTransparentConnection(eject), config.getLowBusyCounter());
	}

	public final void setText(ZvtTerminalMessage antwort, short textId) throws PayException {
		execute(antwort, PinpadCommands.showDisplayCdf(textId), config.getLowBusyCounter());
	}

	public final void setTextAt(ZvtTerminalMessage antwort, short row, short col, String text) throws PayException {
		execute(antwort, PinpadCommands.showDisplayText(row, col, text), config.getLowBusyCounter());
	}

	public final void setTextAtWithKeys(ZvtTerminalMessage antwort, short row, short col, String text, short[] mac) throws PayException {
		execute(antwort, PinpadCommands.showDisplayWithMac(row, col, text, mac), config.getLowBusyCounter());
	}

	public final void selectManageModule(ZvtTerminalMessage antwort, String moduleName) throws PayException {
		execute(antwort, PinpadSubcommandSender.openModule(moduleName), config.getLowBusyCounter());
	}

	public final void releaseManageModule(ZvtTerminalMessage antwort) throws PayException {
		execute(antwort, PinpadSubcommandSender.closeModule(), config.getLowBusyCounter());
	}

	public final void setTextBlock(ZvtTerminalMessage antwort, short row, short col, boolean inverted, int style, String text1, String text2) throws PayException {
		execute(antwort, PinpadSubcommandSender.showDisplay(style, row, inverted, col, text1, text2), config.getLowBusyCounter());
	}

	/**
	 * PIN-Eingabe am PINpad
	 *
	 * @return die eingegebene PIN, null ohne Eingabe
	 */
	public final String requestPinInput(ZvtTerminalMessage antwort, short timeout, short maxLength, boolean encrypt, boolean cleanDisplay, String text, String mac) throws PayException {
		execute(antwort, PinpadSubcommandSender.getPassword(timeout, maxLength, encrypt, cleanDisplay, text, mac), config.getLowBusyCounter());
		String data = antwort.getRawData();
		// Everything from character 9 on is returned; a reply of nine characters or fewer gives
		// null.
		return (data != null && data.length() > 9) ? data.substring(9) : null;
	}

	public final void getReaderStatus(ZvtTerminalMessage antwort, short address) throws PayException {
		execute(antwort, IkaReaderSession.sendGetReaderStatus(address), config.getLowBusyCounter());
	}

	public final void insertCard(ZvtTerminalMessage antwort, short address, int timeout) throws PayException {
		execute(antwort, IkaReaderSession.sendRequestCard(address, timeout), config.getLowBusyCounter());
	}

	public final void ejectCard(ZvtTerminalMessage antwort, short type) throws PayException {
		execute(antwort, PinpadCommands.ejectCard(type, (short) 0), config.getLowBusyCounter());
	}

	public final void removeCard(ZvtTerminalMessage antwort, short address) throws PayException {
		execute(antwort, IkaReaderSession.sendEjectCard(address), config.getLowBusyCounter());
	}

	public final void resetReader(ZvtTerminalMessage antwort, short address) throws PayException {
		execute(antwort, IkaReaderSession.sendResetCard(address), config.getLowBusyCounter());
	}

	public final void readTracks(ZvtTerminalMessage antwort, short address, int tracks) throws PayException {
		execute(antwort, IkaReaderSession.sendReadMagnCard(address, tracks), config.getLowBusyCounter());
	}

	public final void getTrack(ZvtTerminalMessage antwort, short address, int track) throws PayException {
		execute(antwort, IkaReaderSession.sendGetMagnData(address, track), config.getLowBusyCounter());
	}

	public final void breakFunction(ZvtTerminalMessage antwort) throws PayException {
		execute(antwort, IkaReaderSession.sendBreakFunction(), config.getLowBusyCounter());
	}

	public final void setRed(ZvtTerminalMessage antwort, boolean on) throws PayException {
		execute(antwort, IkaReaderSession.sendSetRed(on), config.getLowBusyCounter());
	}

	public final void setGreen(ZvtTerminalMessage antwort, boolean on) throws PayException {
		execute(antwort, IkaReaderSession.sendSetGreen(on), config.getLowBusyCounter());
	}

	public final void setYellow(ZvtTerminalMessage antwort, boolean on) throws PayException {
		execute(antwort, IkaReaderSession.sendSetYellow(on), config.getLowBusyCounter());
	}

	// FEHLERBEHANDLUNG UND JOURNAL
	// -------------------------------------------------------------
	protected final void sendJournal(short type, ZvtTerminalMessage antwort, PayProperties properties, boolean displayProgress) throws PayException {
		// Builds one entry from type, response and properties and writes it through the inherited
		// isoLayer; properties may be null, as reconcile passes.
		isoLayer.writeMerchantJournal(JournalXmlBuilder.buildEntry(type, antwort, properties));
	}

	// ES IST EINE TIMEOUT EXCEPTION AUFGETRETEN: auf die Abschlussmeldung warten
	protected final void handleTimeoutAfterPay(ZvtTerminalMessage antwort) throws PayException {
		Log.warn("+++++ KRONE handleTimeoutException +++++");
		// The message is cleared first, so data from the timed-out exchange does not mix with the
		// final message. Then messages are read and acknowledged until processMessage returns 0 or
		// -1.
		antwort.reset();
		waitForAnswer(antwort, (short) 0, true);
	}

	// DAS TERMINAL IST BESCHAEFTIGT
	protected final void handleBusyAfterPay(ZvtTerminalMessage antwort) throws PayException {
		// The background jobs are checked in a fixed order, and the first one running is thrown
		// with code 25. If none is running, code 22 is thrown, so every branch ends in an
		// exception.
		if (CashCropThread.isRunning()) {
			throw new CashCropRunningException(25, "Die Aktion konnte nicht durchgef\u00fchrt werden, da gerade ein Kassenschnitt l\u00e4uft.", antwort);
		} else if (DiagnoseThread.isRunning()) {
			throw new DiagnoseRunningException(25, "Die Aktion konnte nicht durchgef\u00fchrt werden, da gerade eine Diagnose l\u00e4uft.", antwort);
		} else if (RemovalProtectionThread.isRunning()) {
			throw new RemovalProtectionRunningException(25, "Die Aktion konnte nicht durchgef\u00fchrt werden, da gerade eine \u00dcberpr\u00fcfung des Ausbauschutzalarms l\u00e4uft.", antwort);
		} else if (OptThread.isRunning()) {
			throw new OPTRunningException(25, "Die Aktion konnte nicht durchgef\u00fchrt werden, da gerade eine OPT-Personalisierung l\u00e4uft.", antwort);
		} else {
			throw new CommunicationException(22, "Das Terminal ist besch\u00e4ftigt und meldet dies auch (die Kommunikation ist ok).");
		}
	}

	// EINE KRITISCHE EXCEPTION IST AUFGETRETEN: laufendes Kommando abbrechen
	protected final void handleCommError() {
		Log.warn("+++++ KRONE handleCommunicationException +++++");
		try {
			// A failure while sending the abort is only logged, so the caller's original exception
			// is the one that propagates.
			terminal.sendData(command(CommandCodes.commandCode14, new short[0]));
		} catch (Exception e) {
			// Die Exception darf nicht weitergegeben werden
			Log.warn(e);
		}
	}

	// KOMMUNIKATION
	// -------------------------------------------------------------
	private void execute(ZvtTerminalMessage antwort, short[] cmd, int busyMinutes) throws PayException {
		// Each command waits, with acknowledgement, until processMessage returns 0.
		// Diagnosis-needed errors flag FinalMessage and are rethrown, busy errors become the
		// matching running-job exception, and communication errors abort the command before being
		// rethrown.
		try {
			sendCommand(antwort, cmd, (short) 0, true, busyMinutes);
		} catch (NetdiagnoseNeededException e) {
			FinalMessage.setDiagnoseNeeded(true);
			throw e;
		} catch (TerminalBusyException e) {
			handleBusyAfterPay(antwort);
		} catch (CommunicationException e) {
			handleCommError();
			throw e;
		} finally {
			ZvtMessageHandler.runStatusHandlers(this);
		}
	}

	/**
	 * Sendet ein Kommando, wertet die Quittung aus und wartet auf die Meldung recs (-1: nicht
	 * warten). Mit sendAck=false bleibt die erwartete Meldung unquittiert.
	 */
	protected void sendCommand(ZvtTerminalMessage antwort, short[] cmd, short recs, boolean sendAck, int busyMinutes) throws PayException {
		// The deadline is the current time plus busyMinutes and is handed to ProtocolBase before
		// sending, so a busyMinutes of 5 puts it five minutes ahead.
		GregorianCalendar deadline = new GregorianCalendar();
		deadline.add(GregorianCalendar.MINUTE, busyMinutes);
		ProtocolBase.setCurrentDate(deadline.getTime());

		terminal.sendData(cmd);
		// The first reply is read and processed, but its return value is not used.
		receive(antwort);
		// A recs of -1 stops after that first reply, without waiting for further messages.
		if (recs == -1) {
			return;
		}
		waitForAnswer(antwort, recs, sendAck);
	}

	/**
	 * Loops until receive returns recs or -1. Each message is acknowledged with commandCode36
	 * except the target message when sendAck is false. With recs 0 and sendAck false, intermediate
	 * messages are acknowledged and the one returning 0 is left open.
	 */
	protected final short waitForAnswer(ZvtTerminalMessage antwort, short recs, boolean sendAck) throws PayException {
		short rec;
		do {
			rec = -1;
			boolean nok = false;
			try {
				rec = receive(antwort);
			} catch (NoAckException e) {
				nok = true;
				throw e;
			} catch (CommunicationException e) {
				nok = true;
				throw e;
			} finally {
				// nok suppresses the acknowledgement after NoAckException or
				// CommunicationException. Any other exception leaves rec at -1, which differs from
				// a recs of 0, so an acknowledgement is still sent before that exception
				// propagates.
				if (!nok && (rec != recs || sendAck)) {
					terminal.sendData(CommandCodes.commandCode36);
				}
			}
		} while (rec != recs && rec != -1);
		return rec;
	}

	private short receive(ZvtTerminalMessage antwort) throws PayException {
		String answer = terminal.receiveData();
		// The raw string is stored before processing, so callers can read it even if
		// processMessage throws.
		antwort.rawData = answer;
		return ZvtMessageHandler.processMessage(antwort, answer, config);
	}

	private static short[] command(short[] code, short[] data) {
		// The header is the two code entries followed by the data length, then the data. Code (a,
		// b) with three data entries gives [a, b, 3, d0, d1, d2].
		short[] cmd = new short[3 + data.length];
		cmd[0] = code[0];
		cmd[1] = code[1];
		cmd[2] = (short) data.length;
		System.arraycopy(data, 0, cmd, 3, data.length);
		return cmd;
	}
}
