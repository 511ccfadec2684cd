/*
 * Turns raw messages from a card payment terminal into numeric status codes, side effects on the
 * message object and typed payment exceptions. Each message arrives as a String in which every
 * char holds one byte, and the leading one to three bytes pick the branch. processMessage and
 * processStatusMessage are the two entry points; they hand receipts, texts and print blocks to the
 * ZvtTerminalMessage and call the throw helpers, which read the error class and code fields from
 * the same object. The print-block and PIN pad container parsers walk the bytes with a moving
 * index and length headers from parseLength. Static state is shared between calls: the currentDate
 * deadline, the EftBase counters and the FinalMessage flags.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.AbortException;
import de.solvevan.kioskComponents.ePayment.exception.CancelPaymentException;
import de.solvevan.kioskComponents.ePayment.exception.CashCropNeededException;
import de.solvevan.kioskComponents.ePayment.exception.CommandException;
import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.FirmwareCorruptException;
import de.solvevan.kioskComponents.ePayment.exception.LastOfflineTransactionException;
import de.solvevan.kioskComponents.ePayment.exception.NetdiagnoseNeededException;
import de.solvevan.kioskComponents.ePayment.exception.NoAckException;
import de.solvevan.kioskComponents.ePayment.exception.NoPaymentException;
import de.solvevan.kioskComponents.ePayment.exception.NotLoggedInException;
import de.solvevan.kioskComponents.ePayment.exception.NotSupportedException;
import de.solvevan.kioskComponents.ePayment.exception.OnlineFailedException;
import de.solvevan.kioskComponents.ePayment.exception.PasswordException;
import de.solvevan.kioskComponents.ePayment.exception.PasswordExceptionPinpad;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.exception.PinpadDefectException;
import de.solvevan.kioskComponents.ePayment.exception.PinpadTimeoutException;
import de.solvevan.kioskComponents.ePayment.exception.TerminalBusyException;
import de.solvevan.kioskComponents.ePayment.exception.UnknownCommandException;
import de.solvevan.kioskComponents.ePayment.exception.UserAbortException;
import de.solvevan.kioskComponents.ePayment.exception.UserException;
import de.solvevan.kioskComponents.ePayment.exception.UserPinLengthException;
import de.solvevan.kioskComponents.ePayment.exception.UserTimeoutException;
import de.solvevan.kioskComponents.ePayment.exception.ZVTHeartbeatException;

import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Every member is static, so nothing is held per instance; what carries over between calls lives
 * in the passed message objects and in static fields such as currentDate, EftBase.sendCounter and
 * the FinalMessage flags.
 */
public final class ZvtMessageHandler extends ProtocolBase {

	/******************************************************************************/
	/**
	 * Process message with all checks enabled.
	 * 
	 * @param msg
	 *            the msg
	 * @param message
	 *            the message
	 * @param settings
	 *            the settings
	 * @return the short
	 * @throws PayException
	 *             the pAY exception
	 */
	/******************************************************************************/

	public static final short processMessage(ZvtTerminalMessage msg, String message, DeviceConfiguration settings)
			throws

			PayException {

		// Passes true for all three flags, so conclusion errors, busy timeouts on intermediate
		// status and ACK, CDF and ADF errors all raise exceptions instead of only being recorded.
		return ZvtMessageHandler.processMessage(msg, message, settings, true, true, true);
	}

	/******************************************************************************/
	/**
	 * Process message.
	 * 
	 * @param msg
	 *            the msg
	 * @param message
	 *            the message
	 * @param settings
	 *            the settings
	 * @param handleIntermediate
	 *            check the busy timeout on intermediate status
	 * @param throwOnError
	 *            the throw on error
	 * @param throwOnAckError
	 *            throw on ADF/CDF errors
	 * @return the short
	 * @throws PayException
	 *             the pAY exception
	 */
	/******************************************************************************/

	public static final short processMessage(final ZvtTerminalMessage msg, final String message,
			final DeviceConfiguration settings, boolean handleIntermediate, boolean throwOnError, boolean throwOnAckError)
			throws PayException {

		// Status codes returned: 0 conclusion, 1 intermediate, 2 print block, 3 goods
		// confirmation, 4 receipt or CDF/ADF reply, 5 to 8 for the 0x09 family, 9 display text and
		// -1 when no pattern matches.
		int status = -1;
		char[] data;

		// Every branch tests the length before indexing, so an empty or one-char message cannot
		// fail here and simply reaches the final else or the 0x04 and one-byte checks; the 0x04
		// branch looks only at the first char and so also catches one-char messages.
		if (((data = message.toCharArray()).length >= 2) && (data[0] == 0x08)
				&& (data[1] == 0x20)) {

			status = 0;
			Log.info("\t<--EFT: " + settings.getTerminalID()
					+ ": abschlusskommando");

			// The receipt is handed over before the error check, so a conclusion that ends in an
			// exception still delivers its receipt text to msg.
			msg.printReceipt(message);

			if (throwOnError) {
				// With throwOnError false a failed conclusion only returns status 0 and the caller
				// must inspect the error fields of msg itself.
				ZvtMessageHandler.throwOnErrorStatus(msg);
			}

		} else if ((data.length >= 2) && (data[0] == 0x08)
				&& (data[1] == 0x30)) {

			status = 1;
			Log.info("\t<--EFT: " + settings.getTerminalID() + ": zwischeninformation");

			// showText runs before the busy check, so the text of an intermediate status is shown
			// even when checkBusyTimeout then throws TerminalBusyException.
			msg.showText(message);

			if (handleIntermediate) {
				// Skipping this leaves the busy deadline unchecked, so a terminal that keeps
				// reporting busy never times out through this path.
				ZvtMessageHandler.checkBusyTimeout(msg);
			}

		} else if ((data.length > 0) && (data[0] == 0x04)) {

			status = 2;
			Log.info("\t<--EFT: " + settings.getTerminalID() + ": druckinformation");

			// The print block is parsed and its text lines end up as display lines on msg; no
			// status flag is set on msg for it.
			ZvtMessageHandler.printPrintLines(msg, message);

		} else if ((data.length >= 2) && (data[0] == 0x08)
				&& (data[1] == 0x10)) {

			// Only the status is returned; the goods confirmation itself is not acknowledged or
			// stored here.
			status = 3;
			Log.info("\t<--EFT: " + settings.getTerminalID() + ": warenausgabe_bestaetigen");

		} else if ((data.length >= 2) && (data[0] == 0x06)
				&& (data[1] == 0x07)) {

			status = 9;
			Log.info("\t<--EFT: " + settings.getTerminalID() + ": displaymeldungen");

			// The display text is forwarded without reading the string that sendMessage returns;
			// processStatusMessage uses that return value for its log.
			msg.sendMessage(message);

		} else if ((data.length > 0)
				&& ((data[0] == 0x80) || (data[0] == 0x84) || (data[0] == 0x70))) {

			// Quittung (0x80), CDF-Fehler (0x84) oder ADF-Fehler (0x70)
			status = 4;
			// This must happen before throwAdfError, which reads the newest entry of msg.printLines.
			msg.printLines.add(message);

			// With the flag false the reply is still stored in printLines and status 4 is
			// returned, so callers can inspect the entry later.
			if (throwOnAckError) {
				ZvtMessageHandler.throwAdfError(msg, settings);
			}

		} else if ((data.length > 0) && (data[0] == 0x09)) {
			//NOTE: Nur in Neutralnachrichten, nicht in Statusnachrichten:

			status = 8;

			// A lone 0x09 char keeps status 8 because there is no second byte to choose a finer
			// status.
			if (data.length >= 2) {

				// Example: 09 02 gives status 6 and 09 05 falls to the default and gives 8.
				switch (data[1]) {
				case 0x01:
					status = 5;
					break;
				case 0x02:
					status = 6;
					break;
				case 0x04:
					status = 7;
					break;
				default:
					status = 8;
				}
			}

			// The payload is replaced for every 0x09 message, including status 8, so any earlier
			// payload on msg is dropped.
			msg.payload = new AgesCommunication(data, msg);

		} else {
			// Unmatched messages are only logged and leave msg untouched; the method returns -1.
			Log.info("\t<--EFT: " + settings.getTerminalID() + ": Meldung");
		}

		// All status values lie between -1 and 9, so the narrowing cast to short keeps them
		// unchanged.
		return (short) status;
	}

	/******************************************************************************/
	/**
	 * Process status message.
	 * 
	 * @param msg
	 *            the msg
	 * @param message
	 *            the message
	 * @param settings
	 *            the settings
	 * @return the short
	 * @throws PayException
	 *             the pAY exception
	 */
	/******************************************************************************/
	public static final short processStatusMessage(final ZvtTerminalMessage msg, final String message,
			final DeviceConfiguration settings) throws PayException {

		// Differs from processMessage in four ways: there are no flags, so error, busy and ACK
		// checks always run; 08 F0 and 08 F2 are recognized; 80, 84 and 70 give status 99 instead
		// of 4; and there is no 0x09 branch, so such messages reach the final else and return -1.
		int status = -1;
		String shownText;
		char[] data;

		if (((data = message.toCharArray()).length >= 2) && (data[0] == 0x08)
				&& (data[1] == 0x20)) {

			status = 0;
			Log.info("\t<--EFT: " + settings.getTerminalID()
					+ ": abschlusskommando");

			msg.printReceipt(message);

			// Always runs, so any non-zero error class or error code after the receipt has been
			// handed over ends in an exception.
			ZvtMessageHandler.throwOnErrorStatus(msg);

		} else if ((data.length >= 2) && (data[0] == 0x08)
				&& (data[1] == 0x30)) {

			status = 1;
			Log.info("\t<--EFT: " + settings.getTerminalID() + ": zwischeninformation");

			msg.showText(message);
			// Runs unconditionally, unlike the flag in processMessage, so an overdue busy deadline
			// always throws here.
			ZvtMessageHandler.checkBusyTimeout(msg);

		} else if ((data.length > 0) && (data[0] == 0x04)) {

			status = 2;
			Log.info("\t<--EFT: " + settings.getTerminalID() + ": print message: ...");

			// Same print-block handling as in processMessage; only the log text differs.
			ZvtMessageHandler.printPrintLines(msg, message);

		} else if ((data.length >= 2) && (data[0] == 0x08)
				&& (data[1] == 0x10)) {

			status = 3;
			Log.info("\t<--EFT: " + settings.getTerminalID() + ": warenausgabe_bestaetigen");

		} else if ((data.length >= 2) && (data[0] == 0x06)
				&& (data[1] == 0x07)) {

			status = 9;

			// sendMessage returns the text it showed, which is used here only to write it into the
			// log.
			shownText = msg.sendMessage(message);

			Log.info("\t<--EFT: " + settings.getTerminalID() + ": display message: \""
					+ shownText + "\"");

		} else if ((data.length >= 2) && (data[0] == 0x08)
				&& (data[1] == 0xF0)) {

			status = 10;
			// The raw message is stored as a trace line first, then appendTraceMessage receives a
			// new empty buffer.
			msg.addTraceLine(message);
			msg.appendTraceMessage(new StringBuffer());

			Log.info("\t<--EFT: trace message: ");

		} else if ((data.length >= 2) && (data[0] == 0x08)
				&& (data[1] == 0xF2)) {

			status = 11;
			// Same order as the trace branch: store the raw message as a transfer line, then hand
			// a new empty buffer to appendTransferMessage.
			msg.addTransferLine(message);
			msg.appendTransferMessage(new StringBuffer());

			Log.info("\t<--EFT: transfer message: ");

		} else if ((data.length > 0)
				&& ((data[0] == 0x80) || (data[0] == 0x84) || (data[0] == 0x70))) {

			status = 99;
			// The entry must be in printLines before the next call, since throwAdfError reads the
			// newest element of that list.
			msg.printLines.add(message);
			// Called without a flag, so every CDF (0x84) and ADF (0x70) reply throws; a 0x80 reply
			// only logs and the method returns 99.
			ZvtMessageHandler.throwAdfError(msg, settings);

		} else {
			// Unlike processMessage, the terminal id is not written to this log line.
			Log.info("\t<--EFT: Meldung");

		}

		return (short) status;
	}

	/**
	 * Checks for busy timeout.
	 * 
	 * @param msg
	 *            the msg
	 */
	private static final void checkBusyTimeout(final ZvtTerminalMessage msg) throws ZVTHeartbeatException,
			TerminalBusyException {

		// Missing fields count as zero, so a message with no error data never triggers the busy
		// check.
		int errClass = msg.getErrorClass() == null ? 0 : msg.getErrorClass().intValue();
		int cmdGroup = msg.getErrorCodeHigh() == null ? 0 : msg.getErrorCodeHigh().intValue();
		int cmd = msg.getErrorCodeLow() == null ? 0 : msg.getErrorCodeLow().intValue();

		// The second half repeats errClass == 0, so the test reduces to a non-zero error class or
		// a non-zero low error code; a non-zero high code alone does not enter the block.
		if ((errClass != 0x0) || ((errClass == 0x0) && (cmd != 0x0))) {

			// Only the exact triple 40, F4, 4D is handled; every other error combination returns
			// silently and is left to other checks.
			if ((errClass == 0x40) && (cmdGroup == 0xF4) && (cmd == 0x4D)) {

				Date now = new Date();

				// currentDate acts as a deadline: once now is later than it, the busy state counts
				// as failed and exception code 22 is raised.
				if (now.after(currentDate)) {

					throw new TerminalBusyException(
							22,
							"Timeout: Das ZVT ben\u00F6tigt f\u00FCr ein Komamndo l\u00E4nger als erwartet. Das Kommando gilt als gescheitert.",
							msg);
				} else {

					// Remaining time in whole seconds. Example: a deadline 125 500 ms away gives
					// delta 125, logged as 2 min. 5 sec.
					long delta = (currentDate.getTime() - now.getTime()) / 1000;

					Log.warn("=============================================");
					Log.warn("    ZVT is busy. Timeout in " + (delta / 60) + " min. " + (delta % 60) + " sec. ...");
					Log.warn("=============================================");
				}
			}
		}
	}

	/******************************************************************************/
	/**
	 * Throw on error status.
	 * 
	 * @param msg
	 *            the msg
	 */
	/******************************************************************************/

	private static final void throwOnErrorStatus(final ZvtTerminalMessage msg) throws CommandException,
			CancelPaymentException, PasswordException, NoPaymentException, OnlineFailedException,
			NetdiagnoseNeededException, CashCropNeededException, FirmwareCorruptException, AbortException,
			PinpadDefectException, UserException {

		// Null error fields count as zero, as in checkBusyTimeout, so a message with no error data
		// takes the else branch at the end.
		int errClass = msg.getErrorClass() == null ? 0 : msg.getErrorClass().intValue();

		int cmdGroup = msg.getErrorCodeHigh() == null ? 0 : msg.getErrorCodeHigh().intValue();
		int cmd = msg.getErrorCodeLow() == null ? 0 : msg.getErrorCodeLow().intValue();

		String cmdName = msg.getCommandName();

		// The second half repeats errClass == 0, so the error path runs when the error class or
		// the low error code is non-zero; a non-zero high code alone does not count.
		if ((errClass != 0) || ((errClass == 0) && (cmd != 0))) {

			// Builds the text shared by most exceptions. Example: class 1, high FC, low 38 and no
			// command name give ErrorClass="1", ErrorCode="fc 38", ErrorText="" because
			// toHexString adds no leading zeros.
			StringBuffer b = new StringBuffer();

			b.append("ErrorClass=\"");
			b.append(Integer.toHexString(errClass));
			b.append("\", ErrorCode=\"");
			b.append(Integer.toHexString(cmdGroup) + " " + Integer.toHexString(cmd));
			b.append("\", ErrorText=\"");

			if (cmdName != null) {
				b.append(cmdName);
			}
			b.append("\"");

			// The checks run top to bottom and the first match wins, so the class-specific cases
			// must stay ahead of the general ones that test only the code.
			if ((errClass == 0x1) && (cmdGroup == 0xFC) && (cmd == 0x38)) {
				throw new CancelPaymentException(3, b.toString(), msg);
			} else if ((errClass == 0x1) && (cmdGroup == 0xFC) && (cmd == 0x39)) {
				throw new PasswordException(1, b.toString(), msg);
			} else if (errClass == 0x4) {
				throw new NoPaymentException(2, b.toString(), msg);
			} else if (((cmdGroup == 0xFC) && ((cmd == 0x26) || (cmd == 0x27)))
					|| ((cmdGroup == 0x27) && ((cmd == 0x91) || (cmd == 0x96)))) {
				// Fehler bei Online-Autorisierung:
				throw new OnlineFailedException(4, b.toString(), msg);
			} else if ((cmdGroup == 0xFC) && (cmd == 0x43)) {
				// Netzdiagnose nötig:
				throw new NetdiagnoseNeededException(5, b.toString(), msg);
			} else if ((errClass == 0x8) && (cmdGroup == 0x27) && (cmd == 0x00)) {
				// Placed before the general class 8 case; moving it after would turn 27 00 in
				// class 8 into CashCropNeededException.
				throw new LastOfflineTransactionException(21, b.toString(), msg);
			} else if (errClass == 0x8) {
				// CASHCROP:
				throw new CashCropNeededException(6, b.toString(), msg);
			} else if ((cmdGroup == 0xfc) && (cmd == 0x3c)) {
				// Zahlung abgebrochen:
				throw new CancelPaymentException(3, b.toString(), msg);
			} else if ((cmdGroup == 0xFC) && (cmd == 0x22)) {
				// Codes FC 22, FC E3 and FD 49 map to their own exceptions in any error class that
				// is not caught by the checks above.
				throw new NotSupportedException(8, b.toString(), msg);
			} else if ((cmdGroup == 0xFC) && (cmd == 0xE3)) {
				throw new AbortException(18, b.toString(), msg);
			} else if ((cmdGroup == 0xFD) && (cmd == 0x49)) {
				// This exception carries a fixed text instead of the built error description.
				throw new PinpadDefectException(27, "Die Kommunikation vom MCT zur ACU ist gest\u00F6rt. M\u00F6gl. Fehlerursachen: PINPad defekt oder Kabelbruch.", msg);
			}

			// Reached for every error combination not matched above, so the error path never
			// returns normally.
			throw new CommandException(9, b.toString(), msg);

		} else {
			// No error fields are set; the raw data is then searched for a PIN pad container at
			// index 5. Data of five chars or fewer skips the check.
			if (msg.getRawData().length() > 5) {

				// The char 96 here is 0x60, the same container byte that throwPinpadError tests at
				// the same index.
				switch (msg.getRawData().charAt(5)) {
				case 96: //Pinpad TLV-Container
					// throwPinpadError can return normally, and the empty default ends the switch
					// in that case.
					ZvtMessageHandler.throwPinpadError(msg);
				default:
				}
			}
		}
	}

	/**
	 * Print print lines.
	 * 
	 * @param msg
	 *            the msg
	 * @param message
	 *            the message
	 */

	private static final void printPrintLines(final ZvtTerminalMessage msg, final String message) {

		char[] data;

		// The check guarantees indices 0 to 3 exist, so data[2] can be read and a length starting
		// at index 3 is present.
		if ((data = message.toCharArray()).length > 3) {

			// If the length tag is neither 78 nor 79, or a 78 block has fewer than six chars, this
			// fresh pair is used as it was built.
			CounterPair result = new CounterPair();
			List output = new Vector();

			if ((data[2] == 0x78) && (data.length > 5)) {
				// Länge als drei Ziffern (0xF0 + Ziffer):
				result.length = ((data[3] - 240) * 100) + ((data[4] - 240) * 10) + (data[5] - 240);
				// With additionalBytes 2 the elements start at 3 + 1 + 2 = 6, right after the third
				// digit. Example: F1 F2 F3 gives a value of 123.
				result.additionalBytes = 2;

			} else if (data[2] == 0x79) {
				// For tag 79 parseLength reads the length header starting at index 3; its
				// additionalBytes then moves the start of the elements past that header.
				result = ZvtMessageHandler.parseLength(data, 3);
			}

			// Elements start after the type byte at 3, one length byte and any extra length bytes.
			// Example: tag 79 with two extra length bytes starts at 3 + 1 + 2 = 6.
			ZvtMessageHandler.collectPrintText(msg, data, 3 + 1 + result.additionalBytes, result.length, output);

			// collectPrintText adds at most one entry, so addDisplayLine receives a single string
			// holding all collected lines.
			for (String line : (List<String>) output) {
				msg.addDisplayLine(line);
			}
		}
	}

	/**
	 * Throw ADF error.
	 * 
	 * @param msg
	 *            the msg
	 * @param settings
	 *            the settings
	 */
	private static final void throwAdfError(final ZvtTerminalMessage msg, DeviceConfiguration settings)
			throws CommandException, ConfigException {

		// The last element of printLines is cast to String before its chars are read.
		char[] data;
		// This reads the newest entry of msg.printLines, so callers must add the message first; an
		// empty list fails on index -1. An entry shorter than two chars returns without any check.
		if ((data = ((String) msg.printLines.get(msg.printLines.size() - 1)).toCharArray()).length < 2) {
			return;
		}

		// The default is listed first but Java matches it only when no case fits, so a 0x80 reply
		// and any other leading byte only log and return.
		switch (data[0]) {
		default:
			Log.debug("\t<--EFT: " + settings.getTerminalID() + ": ok");
			break;
		case 0x84:
			Log.info("\t<--EFT: " + settings.getTerminalID() + ": CDF error " + Integer.toHexString(data[1]));

			// Every branch of this switch throws, so a CDF reply never returns normally; all use
			// exception code 10.
			switch (data[1]) {
			case 0x10:
				// Codes 10, 12, 13, 14 and 16 use inline texts, while 11, 15 and unknown codes
				// take their text from cdfErrorText.
				throw new UnknownCommandException(10, "CDF-Fehler " + Integer.toHexString(data[1]) + ": Unbekanntes Kommando", msg);

			case 0x11:
				throw new NotLoggedInException(10, cdfErrorText(data[1]), msg);

			case 0x12:
				throw new PasswordExceptionPinpad(10, "CDF-Fehler " + Integer.toHexString(data[1]) + ": Falsches Passwort", msg);

			case 0x13:
				throw new NoAckException(10, "CDF-Fehler " + Integer.toHexString(data[1]) + ": Ablauffehler",
						msg);

			case 0x14:
				throw new NoAckException(10, "CDF-Fehler " + Integer.toHexString(data[1]) + ": Ablauffehler",
						msg);

			case 0x15:
				throw new TerminalBusyException(10, cdfErrorText(data[1]), msg);

			case 0x16:
				throw new NoAckException(10, "CDF-Fehler " + Integer.toHexString(data[1]) + ": Transaktionsspeicher voll", msg);

			default:
				throw new NoAckException(10, cdfErrorText(data[1]), msg);
			}

		case 0x70:
			Log.info("\t<--EFT: " + settings.getTerminalID() + ": ADF error");
			// An ADF reply always raises NoAckException with the code in hex and no lookup through
			// adfErrorText.
			throw new NoAckException(10,
					"ADF-Fehler " + Integer.toHexString(data[1]), msg);
		}
	}

	/******************************************************************************/
	/**
	 * Throw pinpad error.
	 * 
	 * @param msg
	 *            the msg
	 */

	/******************************************************************************/

	private static final void throwPinpadError(final ZvtTerminalMessage msg) throws CommandException, UserException {
		
		// pos marks the char just read; every read uses ++pos, so the next byte taken is at pos +
		// 1.
		int pos = 4;
		// length is the full raw data size and bounds every read together with end.
		int length = msg.getRawData().length();

		short tag_x;
		short tag_y;
		int tlv_length = 0;

		// The test guarantees that indices 5 to 8 exist; the check of index 5 below moves pos to 5
		// even when that char is not 0x60.
		if (length > 8) {

			// TLV-Container (0x60) mit dreistelliger Längenangabe:
			if (((msg.getRawData().charAt(++pos)) == 0x60)) {

				// Three digits, each stored as 0xF0 plus the digit, give the container length.
				// Example: F0 F1 F2 read at 6, 7 and 8 give 0 + 10 + 2 = 12 and leave pos at 8.
				tlv_length += ((msg.getRawData().charAt(++pos)) - 0xf0) * 100;
				tlv_length += ((msg.getRawData().charAt(++pos)) - 0xf0) * 10;
				tlv_length += ((msg.getRawData().charAt(++pos)) - 0xf0);
			}
		}

		// Example: length 20, pos 8 and container length 10 give end = min(19, 20) = 19. Without
		// the 0x60 container, pos 5 and length 0 give end at most 6, so the loop below does not
		// run.
		int end = Math.min(pos + 1 + tlv_length, length);

		// Each pass needs two tag bytes at pos + 1 and pos + 2, both before end.
		while (pos + 2 < end) {

			tag_x = (short) msg.getRawData().charAt(++pos);
			tag_y = (short) msg.getRawData().charAt(++pos);

			// Only tags 28 and 00 go round the loop again; every other first tag byte returns or
			// throws, so the loop checks at most one error tag.
			switch (tag_x) {
			case 0x28:
			case 0x00:
				// Two more bytes are needed for the sub-length; without them the method returns
				// without an error.
				if (pos + 2 < end) {

					int subs_length = 0;

					// The two raw chars are taken as tens and units without removing any offset.
					// Example: chars 1 and 4 give a sub-length of 14.
					subs_length += (msg.getRawData().charAt(++pos)) * 10;
					subs_length += (msg.getRawData().charAt(++pos));

					// Only a sub-element whose two tag bytes equal commandHeaderH is checked; any
					// non-zero byte right after its length turns the whole message into
					// CommandException code 11 with the TransactionRecord text.
					if (tag_x == TerminalConstants.commandHeaderH[0] && tag_y == TerminalConstants.commandHeaderH[1]) {

						if ((pos + 1 < length) && ((msg.getRawData().charAt(pos + 1)) != 0)) {

							TransactionRecord rec = new TransactionRecord(msg);
							throw new CommandException(11,
									rec.toString(), msg);
						}
					}

					// Skips the sub-element's data so the next pass reads the following tag pair.
					pos += subs_length;
					break;

				} else {
					return;
				}

			case 0x80:
				// A tag starting with 80 ends the scan without an exception.
				return;
			case 0x84:
				// Each listed CDF code is treated as a PIN pad timeout, 8A as a payment cancel and
				// every other second byte as a general CommandException; all three carry the text
				// from cdfErrorText.
				switch (tag_y) {
				case 0x01:
				case 0x02:
				case 0x08:
				case 0x0A:
				case 0x0D:
				case 0x0F:
				case 0x12:
				case 0x13:
				case 0x1E:
				case 0x1F:
				case 0x52:
				case 0x54:
				case 0x55:
				case 0x56:
				case 0x57:
				case 0x58:
				case 0x62:
				case 0x63:
				case 0x64:
				case 0x70:
				case 0x71:
				case 0x82:
				case 0x83:
				case 0x84:
				case 0x85:
				case 0x8C:
				case 0x93:
				case 0x94:
				case 0x95:
				case 0x96:
				case 0x9C:
				case 0x9D:
				case 0xC7:
				case 0xD0:
				case 0xD1:
				case 0xD6:
				case 0xD9:
					throw new PinpadTimeoutException(10, cdfErrorText(tag_y), msg);

				case 0x8A:
					throw new CancelPaymentException(10, cdfErrorText(tag_y), msg);


				default: //Alles, was nicht in den beiden Fällen oben behandelt wird:
					throw new CommandException(10, cdfErrorText(tag_y), msg);
				}

			case 0x70:
				// ADF codes map in three groups: timeouts, wrong PIN length, and user abort for
				// A9; all others become CommandException with the text from adfErrorText.
				switch (tag_y) {
				case 0x30:
				case 0xA8:
				case 0xB7:
				case 0xD8:
					throw new UserTimeoutException(10, adfErrorText(tag_y), msg);

				case 0xBE:
				case 0xAA:
				case 0xA7:
				case 0xDA:
					throw new UserPinLengthException(10, adfErrorText(tag_y), msg);

				case 0xA9:
					throw new UserAbortException(10, adfErrorText(tag_y),
							msg);

				default: //Alles, was nicht in den drei Fällen oben behandelt wird:
					throw new CommandException(10, adfErrorText(tag_y), msg);
				}

			// An FF tag gives a timeout whatever its second byte, with both tag bytes in hex in
			// the text.
			case 0xFF:
				throw new PinpadTimeoutException(10,
						"Pinpad error " + Integer.toHexString(tag_x) + ":" + Integer.toHexString(tag_y), msg);

			default:
				// Any other tag pair becomes CommandException code 10 with both tag bytes in hex.
				throw new CommandException(10, "PINpad-Fehler " + Integer.toHexString(tag_x) + ":" + Integer.toHexString(tag_y), msg);

			}
		}
	}


	/**
	 * Walks the tag, length and data elements of a print block between pos and pos + len, copying
	 * text lines into one buffer and storing TSN, card id and charset on the response settings.
	 */
	private static void collectPrintText(PaymentMessage message, char[] data,
			int pos, int len, List output) {


		// message.getSettings() must be a PaymentResponse or the cast throws ClassCastException
		// before any element is read.
		PaymentResponse settings = (PaymentResponse) message.getSettings();
		// Collects all text lines of the block; each line is followed by FileUtil.LINE_SEPARATOR.
		StringBuilder text = new StringBuilder();
		CounterPair result;
		// A declared length beyond the array is cut to the array end, so a wrong length header
		// cannot move the scan past the data.
		int end = Math.min(pos + len, data.length);

		// Jedes Element: Tag, Längenangabe, Daten
		elements:
		for (int i = pos; i < end; i += result.additionalBytes + result.length, i++) {

			// The for-update runs after every continue and after the outer default's break. It
			// adds additionalBytes + length and then 1, which lands on the byte after the element's
			// data. Example: tag 1F 2C sits at 10–11 and i is moved to the length at 12. With
			// additionalBytes 0 and length 5, the text is read from 13 to 17 and the next tag is read
			// at 12 + 0 + 5 + 1 = 18. Every path that reaches the update has assigned result
			// first.
			switch (data[i]) {

			// A 1F tag has two bytes; the second picks the element type.
			case 0x1F: //Print-Kommandos:

				// Moves to the second tag byte; the check below then needs one more char for the
				// length.
				i++;
				// The second tag byte sits at i and its length at i + 1; when that length byte is
				// missing the scan ends and the text collected so far is still output.
				if (i + 1 >= data.length) {
					break elements;
				}
				switch (data[i]) {

				case 0x2B: //Print Transaction Sequence Number (TSN):

					// Each case moves i from the second tag byte to the length field before
					// calling parseLength. The data then starts at i + 1 + additionalBytes.
					i++;
					// The data of this element starts at i + 1 + result.additionalBytes.
					result = ZvtMessageHandler.parseLength(data, i);

					if (inBounds(data, i + 1 + result.additionalBytes, 1)) {
						// The char's numeric value is stored in decimal. Example: a data byte 0x2A
						// gives the TSN string 42.
						settings.setTsn(String.valueOf((int) data[i + 1 + result.additionalBytes]));
					}
					continue;

				case 0x2C: //Print Text Line (Print out 1 line on the printer):

					i++;
					result = ZvtMessageHandler.parseLength(data, i);

					// A line that would run past the array is skipped, but the scan still moves on
					// by its declared length.
					if (inBounds(data, i + 1 + result.additionalBytes, result.length)) {
						text.append(data, i + 1 + result.additionalBytes, result.length).append(FileUtil.LINE_SEPARATOR);
					}
					continue;

				case 0x46: //Card ID

					i++;
					result = ZvtMessageHandler.parseLength(data, i);

					if (inBounds(data, i + 1 + result.additionalBytes, result.length)) {
						// The card id keeps the raw chars of the element as a String.
						settings.setCardId(new String(data, i + 1 + result.additionalBytes, result.length));
					}
					continue;

				case 0x2A: //Print Charset

					i++;
					result = ZvtMessageHandler.parseLength(data, i);

					// 0x00 = ASCII
					// 0x01 ... 0x10 = ISO 8859-1 bis ISO 8859-16
					if (inBounds(data, i + 1 + result.additionalBytes, 1)) {
						// charsetName maps codes 0 to 16 to names and any other code to UTF8.
						settings.setCharset(charsetName(data[i + 1 + result.additionalBytes]));
					}
					continue;

				// Tag 1F 50 is read only for its length so the scan can skip its data.
				case 0x50:

					i++;
					result = ZvtMessageHandler.parseLength(data, i);
					continue;

				// Unknown 1F sub-tags are skipped the same way, keeping the scan in step.
				default:
					i++;
					result = ZvtMessageHandler.parseLength(data, i);
					continue;

				}

			// Any tag other than 1F is a single byte; its length follows right after it.
			default:
				i++;
				// A tag on the last char has no length byte, so the scan stops here.
				if (i >= data.length) {
					break elements;
				}
				result = ZvtMessageHandler.parseLength(data, i);
				// break leaves only the switch, so the for-update then skips past this element's
				// data.
				break;
			}
		}

		// Adds at most one entry; with no text lines the output list stays empty.
		if (text.length() > 0) {
			// stripEscapeSequences is applied to the whole joined text at once, not line by line.
			output.add(MerchantJournalWriter.stripEscapeSequences(text.toString()));
		}
	}

	/**
	 * Written as offset <= length - count so no sum can overflow. Example: length 10, offset 8:
	 * count 2 gives 8 <= 8 and passes, count 3 gives 8 <= 7 and fails.
	 */
	private static boolean inBounds(char[] data, int offset, int count) {
		return (offset >= 0) && (count >= 0) && (offset <= data.length - count);
	}

	/**
	 * True only for a non-null message of at least two chars starting with 80 00; a longer message
	 * with more bytes after these two also counts.
	 */
	public static boolean isCompletionMessage(String message) {

		if ((message != null) && (message.length() > 1)
				&& (message.charAt(0) == 0x80) && (message.charAt(1)) == 0x00) {
			return true;
		}

		return false;
	}

	/**
	 * Only the first byte is tested, but a one-char message is still rejected by the length check.
	 */
	public static boolean isErrorMessage(String message) {

		if ((message != null) && (message.length() > 1)
				&& ((message.charAt(0) == 0x84) || (message.charAt(0) == 0x70))) {
			return true;
		}

		return false;
	}
	
	/**
	 * Matches the same 08 20 prefix that both process methods treat as a conclusion with status 0.
	 */
	public static boolean isConclusionMessage(String message) {

		if ((message != null) && (message.length() > 1)
				&& (message.charAt(0) == 0x08) && (message.charAt(1) == 0x20)) {
			return true;
		}

		return false;
	}
	
	/**
	 * Matches the 08 30 prefix that both process methods treat as intermediate status.
	 */
	public static boolean isIntermediateMessage(String message) {

		if ((message != null) && (message.length() > 1)
				&& (message.charAt(0) == 0x08) && (message.charAt(1) == 0x30)) {
			return true;
		}

		return false;
	}

	/**
	 * Needs a third byte E0; the process methods return status 3 for any 08 10 message without
	 * checking it.
	 */
	public static boolean isGoodsDispensedMessage(String message) {

		if ((message != null) && (message.length() > 2)
				&& (message.charAt(0) == 0x08) && (message.charAt(1) == 0x10)
				&& (message.charAt(2) == 0xE0)) {
			return true;
		}

		return false;
	}

	/**
	 * An intermediate message whose bytes 2 to 4 are 40 F4 4D, the same values checkBusyTimeout
	 * compares with the error class and the high and low error code.
	 */
	public static boolean isTraceRequest(String message) {

		if ((message != null) && (message.length() > 4)
				&& (isIntermediateMessage(message))
				&& (message.charAt(2) == 0x40)
				&& (message.charAt(3) == 0xF4)
				&& (message.charAt(4) == 0x4D)) {
			return true;
		}

		return false;
	}

	private static String buildCommandLog(ZvtTerminalMessage zvtTerminalMessage) {

		// Reads the shared EftBase counters at call time, so the log shows whatever values they
		// hold then.
		short sc = EftBase.sendCounter;
		short rc = EftBase.receiveCounter;

		// Ermittle Fehlerklasse:
		int errClass = zvtTerminalMessage.getErrorClass() == null ? 0 : zvtTerminalMessage.getErrorClass().intValue();
		// Null error fields are shown as 00, like in the other error checks.
		int cmdGroup = zvtTerminalMessage.getErrorCodeHigh() == null ? 0 : zvtTerminalMessage.getErrorCodeHigh().intValue();
		int cmd = zvtTerminalMessage.getErrorCodeLow() == null ? 0 : zvtTerminalMessage.getErrorCodeLow().intValue();

		String cmdName = zvtTerminalMessage.getCommandName();

		String buf = FileUtil.LINE_SEPARATOR + "----------------------------------------" + FileUtil.LINE_SEPARATOR + "    ZVT-Befehl: "
				+ (sc < 0x10 ? "0" + Integer.toHexString(sc) : Integer.toHexString(sc)) + " "
				+ (rc < 0x10 ? "0" + Integer.toHexString(rc) : Integer.toHexString(rc)) + FileUtil.LINE_SEPARATOR
				+ "  Fehlerklasse: " + (errClass < 0x10 ? "0" + Integer.toHexString(errClass) : Integer.toHexString(errClass))
				+ FileUtil.LINE_SEPARATOR + "    Fehlercode: "
				+ (cmdGroup < 0x10 ? "0" + Integer.toHexString(cmdGroup) : Integer.toHexString(cmdGroup)) + " "
				+ (cmd < 0x10 ? "0" + Integer.toHexString(cmd) : Integer.toHexString(cmd)) + FileUtil.LINE_SEPARATOR
				+ "    Fehlertext: " + cmdName + FileUtil.LINE_SEPARATOR + "----------------------------------------" + FileUtil.LINE_SEPARATOR;

		// The block is logged at debug level and also returned, so the caller can reuse the same
		// text.
		Log.debug(buf);

		return buf;
	}

	/**
	 * Builds a multi-line description from the six TLV result bytes: result, info flags, error
	 * class and the two error code bytes.
	 */
	private static final String formatTlvError(char result, char info_x, char info_y, char error_class, char error_code_x,
			char error_code_y) {

		StringBuffer err = new StringBuffer("Error in TLV:" + FileUtil.LINE_SEPARATOR);

		// Results 0 to 4 have labels; any other value prints as ???.
		switch (result) {
		case 0:
			err.append("  result=ok" + FileUtil.LINE_SEPARATOR);
			break;
		case 1:
			err.append("  result=ok mit Fehlern" + FileUtil.LINE_SEPARATOR);
			break;
		case 2:
			err.append("  result=Fehler" + FileUtil.LINE_SEPARATOR);
			break;
		case 3:
			err.append("  result=unbekannt" + FileUtil.LINE_SEPARATOR);
			break;
		case 4:
			err.append("  result=teilweise ok" + FileUtil.LINE_SEPARATOR);
			break;
		default:
			err.append("  result=???" + FileUtil.LINE_SEPARATOR);
		}

		// The info byte pair is compared with each primaryFlags pair in turn and the first match
		// wins; a pair matching none gives info=???.
		if ((info_x == TerminalConstants.primaryFlags0000[0]) && (info_y == TerminalConstants.primaryFlags0000[1])) {
			err.append("  info=keine" + FileUtil.LINE_SEPARATOR);
		} else if ((info_x == TerminalConstants.primaryFlags0001[0]) && (info_y == TerminalConstants.primaryFlags0001[1])) {
			err.append("  info=Kontakt Bank" + FileUtil.LINE_SEPARATOR);
		} else if ((info_x == TerminalConstants.primaryFlags0002[0]) && (info_y == TerminalConstants.primaryFlags0002[1])) {
			err.append("  info=Start Cashbox" + FileUtil.LINE_SEPARATOR);
		} else if ((info_x == TerminalConstants.primaryFlags0004[0]) && (info_y == TerminalConstants.primaryFlags0004[1])) {
			err.append("  info=Start Netzdiagnose" + FileUtil.LINE_SEPARATOR);
		} else if ((info_x == TerminalConstants.primaryFlags0008[0]) && (info_y == TerminalConstants.primaryFlags0008[1])) {
			err.append("  info=Start OPT" + FileUtil.LINE_SEPARATOR);
		} else if ((info_x == TerminalConstants.primaryFlags0010[0]) && (info_y == TerminalConstants.primaryFlags0010[1])) {
			err.append("  info=Kontakt" + FileUtil.LINE_SEPARATOR);
		} else if ((info_x == TerminalConstants.primaryFlags0020[0]) && (info_y == TerminalConstants.primaryFlags0020[1])) {
			err.append("  info=Kontakt Netz" + FileUtil.LINE_SEPARATOR);
		} else if ((info_x == TerminalConstants.primaryFlags0040[0]) && (info_y == TerminalConstants.primaryFlags0040[1])) {
			err.append("  info=Kontakt Service" + FileUtil.LINE_SEPARATOR);
		} else if ((info_x == TerminalConstants.primaryFlags0080[0]) && (info_y == TerminalConstants.primaryFlags0080[1])) {
			err.append("  info=Kontakt Produzent" + FileUtil.LINE_SEPARATOR);
		} else if ((info_x == TerminalConstants.primaryFlags0100[0]) && (info_y == TerminalConstants.primaryFlags0100[1])) {
			err.append("  info=Start Service" + FileUtil.LINE_SEPARATOR);
		} else if ((info_x == TerminalConstants.primaryFlags0200[0]) && (info_y == TerminalConstants.primaryFlags0200[1])) {
			err.append("  info=Aussser Betrieb" + FileUtil.LINE_SEPARATOR);
		} else if ((info_x == TerminalConstants.primaryFlags0400[0]) && (info_y == TerminalConstants.primaryFlags0400[1])) {
			err.append("  info=Fehlerinfo hinzuf\u00FCgen" + FileUtil.LINE_SEPARATOR);
		} else if ((info_x == TerminalConstants.primaryFlags0800[0]) && (info_y == TerminalConstants.primaryFlags0800[1])) {
			err.append("  info=Karte nicht entnommen" + FileUtil.LINE_SEPARATOR);
		} else if ((info_x == TerminalConstants.primaryFlags1000[0]) && (info_y == TerminalConstants.primaryFlags1000[1])) {
			err.append("  info=Inbetriebnahme n\u00F6tig" + FileUtil.LINE_SEPARATOR);
		} else if ((info_x == TerminalConstants.primaryFlags2000[0]) && (info_y == TerminalConstants.primaryFlags2000[1])) {
			err.append("  info=Transfer n\u00F6tig" + FileUtil.LINE_SEPARATOR);
		}

		else {
			err.append("  info=???" + FileUtil.LINE_SEPARATOR);
		}

		// Error classes 0 to 8 have labels; any other value prints as ???.
		switch (error_class) {
		case 0:
			err.append("  errClass=ok" + FileUtil.LINE_SEPARATOR);
			break;
		case 1:
			err.append("  errClass=Server" + FileUtil.LINE_SEPARATOR);
			break;
		case 2:
			err.append("  errClass=APL" + FileUtil.LINE_SEPARATOR);
			break;
		case 3:
			err.append("  errClass=APL Poseidon" + FileUtil.LINE_SEPARATOR);
			break;
		case 4:
			err.append("  errClass=APL Geldkarte" + FileUtil.LINE_SEPARATOR);
			break;
		case 5:
			err.append("  errClass=APL OPT" + FileUtil.LINE_SEPARATOR);
			break;
		case 6:
			err.append("  errClass=APL GK laden" + FileUtil.LINE_SEPARATOR);
			break;
		case 7:
			err.append("  errClass=APL Service" + FileUtil.LINE_SEPARATOR);
			break;
		case 8:
			err.append("  errClass=APL Kunde" + FileUtil.LINE_SEPARATOR);
			break;
		default:
			err.append("  errClass=???" + FileUtil.LINE_SEPARATOR);
		}

		// The two code bytes are joined as hex after 0x by DataConverter.charToHex, and this last
		// line has no trailing separator.
		err.append("  errCode = 0x" + DataConverter.charToHex(error_code_x) + DataConverter.charToHex(error_code_y));

		return err.toString();
	}

	/**
	 * Public so other classes can format CDF codes; throwAdfError and throwPinpadError use it
	 * here. The code is shown in hex without a leading zero, so 0x0A gives CDF error a: Display
	 * error.
	 */
	public static String cdfErrorText(int echoError) {

		switch (echoError) {
		case 0x00:
			return "CDF error " + Integer.toHexString(echoError) + ": Display-ID not available.";

		case 0x01:
			return "CDF error " + Integer.toHexString(echoError) + ": data format error.";

		case 0x02:
			return "CDF error " + Integer.toHexString(echoError) + ": Display ID not available.";

		case 0x03:
			return "CDF error " + Integer.toHexString(echoError) + ": Hardware security module (HSM) malfunction.";

		case 0x04:
			return "CDF error " + Integer.toHexString(echoError) + ": Hardware security module (HSM) locked.";

		case 0x05:
			return "CDF error " + Integer.toHexString(echoError) + ": Command unknown.";

		case 0x06:
			return "CDF error " + Integer.toHexString(echoError) + ": Application to long.";

		case 0x07:
			return "CDF error " + Integer.toHexString(echoError) + ": Flow control error.";

		case 0x08:
			return "CDF error " + Integer.toHexString(echoError) + ": ADF not available.";

		case 0x09:
			return "CDF error " + Integer.toHexString(echoError) + ": Severe error.";

		case 0x0A:
			return "CDF error " + Integer.toHexString(echoError) + ": Display error.";

		case 0x0B:
			return "CDF error " + Integer.toHexString(echoError) + ": Key error.";

		case 0x0C:
			return "CDF error " + Integer.toHexString(echoError) + ": ADF-Heap overflow.";

		case 0x0D:
			return "CDF error " + Integer.toHexString(echoError) + ": to much data.";

		case 0x0E:
			return "CDF error " + Integer.toHexString(echoError) + ": Checksum error.";

		case 0x0F:
			return "CDF error " + Integer.toHexString(echoError) + ": Application locked.";

		case 0x10:
			return "CDF error " + Integer.toHexString(echoError) + ": HGN error.";

		case 0x11:
			return "CDF error " + Integer.toHexString(echoError) + ": Signature 2 error.";

		case 0x12:
			return "CDF error " + Integer.toHexString(echoError) + ": Headline index rejected.";

		case 0x13:
			return "CDF error " + Integer.toHexString(echoError) + ": text/bitmap not authentic.";

		case 0x14:
			return "CDF error " + Integer.toHexString(echoError) + ": invalid version.";

		case 0x15:
			return "CDF error " + Integer.toHexString(echoError) + ": invalid CDF code.";

		case 0x16:
			return "CDF error " + Integer.toHexString(echoError) + ": VEART_FALSCH {invalid VEART ?}.";

		case 0x17:
			return "CDF error " + Integer.toHexString(echoError) + ": INVALID_SESSION_MODE.";

		case 0x18:
			return "CDF error " + Integer.toHexString(echoError) + ": invalid key input.";

		case 0x19:
			return "CDF error " + Integer.toHexString(echoError) + ": start address to low.";

		case 0x1A:
			return "CDF error " + Integer.toHexString(echoError) + ": ADF key not available.";

		case 0x1B:
			return "CDF error " + Integer.toHexString(echoError) + ": ADF key not loaded.";

		case 0x1C:
			return "CDF error " + Integer.toHexString(echoError) + ": software version table overflow.";

		case 0x1E:
			return "CDF error " + Integer.toHexString(echoError) + ": not possible since PIN/keyboard entry activated.";

		case 0x1F:
			return "CDF error " + Integer.toHexString(echoError) + ": Error reading manufacturer area.";

		case 0x20:
			return "CDF error " + Integer.toHexString(echoError) + ": no RSA coprocessor.";

		case 0x21:
			return "CDF error " + Integer.toHexString(echoError) + ": RSA_COPROZ_NOK (RSA co-processor not ok?}.";

		case 0x22:
			return "CDF error " + Integer.toHexString(echoError) + ": checksum error (MAC).";

		case 0x23:
			return "CDF error " + Integer.toHexString(echoError) + ": EPP_LOCKED_ERROR.";

		case 0x24:
			return "CDF error " + Integer.toHexString(echoError) + ": EPP_DOWNLOADKEY_ERROR.";

		case 0x25:
			return "CDF error " + Integer.toHexString(echoError) + ": WRONG_KEY.";

		case 0x26:
			return "CDF error " + Integer.toHexString(echoError) + ": CHANGE_BATTERIE.";

		case 0x27:
			return "CDF error " + Integer.toHexString(echoError) + ": ID_ERROR.";

		case 0x28:
			return "CDF error " + Integer.toHexString(echoError) + ": KEYRAM_OVERFLOW (?).";

		case 0x29:
			return "CDF error " + Integer.toHexString(echoError) + ": KEY_CVEC_NALLOWED (?).";

		case 0x2A:
			return "CDF error " + Integer.toHexString(echoError) + ": OBJEKTNAME_UNKNOWN (?).";

		case 0x2B:
			return "CDF error " + Integer.toHexString(echoError) + ": KEYENCKEY_UNKNOWN (?).";

		case 0x2C:
			return "CDF error " + Integer.toHexString(echoError) + ": key management error.";

		case 0x2D:
			return "CDF error " + Integer.toHexString(echoError) + ": not used.";

		case 0x2E:
			return "CDF error " + Integer.toHexString(echoError) + ": PARITY_ERROR.";

		case 0x2F:
			return "CDF error " + Integer.toHexString(echoError) + ": KEYNR_NALLOWED.";

		case 0x30:
			return "CDF error " + Integer.toHexString(echoError) + ": TIMEOUT.";

		case 0x31:
			return "CDF error " + Integer.toHexString(echoError) + ": wrong key.";

		case 0x32:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_KEY_BLOCKED.";

		case 0x33:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_WRONG_DATALEN.";

		case 0x34:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_LDI_BLOCKED.";

		case 0x35:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_CREATE_ERROR.";

		case 0x36:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_NO_ADF.";

		case 0x37:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_WRONG_STATE.";

		case 0x38:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_NO_SPACE.";

		case 0x39:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_FILE_UNKNOWN.";

		case 0x3A:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_ADF_NO_ACCESS.";

		case 0x3B:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_PARAM_ERR.";

		case 0x3C:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_OUTOFORDER.";

		case 0x3D:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_FILE_EXIST.";

		case 0x3E:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_MAC_ERROR MAC-Fehler.";

		case 0x3F:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_CCC_ERROR.";

		case 0x40:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_FDM_ERROR.";

		case 0x41:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_NO_GROUP.";

		case 0x42:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_CCC_DERIVE_ERR.";

		case 0x43:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_CCC_MAC_ERR.";

		case 0x44:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_CCC_UPDATE_ERR.";

		case 0x45:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_CCC_DATA_ERR.";

		case 0x46:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_GROUP_ANZ_ERR.";

		case 0x47:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_VORINIT_ERR.";

		case 0x48:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_REG_ERR.";

		case 0x49:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_NO_STD_LDI.";

		case 0x4A:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_WRONG_CLASS.";

		case 0x4B:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_FORMAT_ERR_AC1.";

		case 0x4C:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_NO_DATABASE.";

		case 0x4D:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_NO_LDI.";

		case 0x4E:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_ERR_PERSCNT.";

		case 0x4F:
			return "CDF error " + Integer.toHexString(echoError) + ": OPT_ERR_QUIT.";

		case 0x52:
			return "CDF error " + Integer.toHexString(echoError) + ": invalid track length.";

		case 0x54:
			return "CDF error " + Integer.toHexString(echoError) + ": invalid track offered?.";

		case 0x55:
			return "CDF error " + Integer.toHexString(echoError) + ": no start byte found.";

		case 0x56:
			return "CDF error " + Integer.toHexString(echoError) + ": no stopbyte found.";

		case 0x57:
			return "CDF error " + Integer.toHexString(echoError) + ": LRC error.";

		case 0x58:
			return "CDF error " + Integer.toHexString(echoError) + ": no data available.";

		case 0x59:
			return "CDF error " + Integer.toHexString(echoError) + ": parity error.";

		case 0x60:
			return "CDF error " + Integer.toHexString(echoError) + ": magnetic stripe card inserted.";

		case 0x61:
			return "CDF error " + Integer.toHexString(echoError) + ": asynchronous chip card.";

		case 0x62:
			return "CDF error " + Integer.toHexString(echoError) + ": No card inserted.";

		case 0x63:
			return "CDF error " + Integer.toHexString(echoError) + ": Invalid reset.";

		case 0x64:
			return "CDF error " + Integer.toHexString(echoError) + ": ATR not according to ISO 7816-3.";

		case 0x65:
			return "CDF error " + Integer.toHexString(echoError) + ": parameter error.";

		case 0x66:
			return "CDF error " + Integer.toHexString(echoError) + ": no response data received from the chip card.";

		case 0x67:
			return "CDF error " + Integer.toHexString(echoError) + ": error while sending data to the chip card.";

		case 0x68:
			return "CDF error " + Integer.toHexString(echoError) + ": additional response data available following a chip card command.";

		case 0x69:
			return "CDF error " + Integer.toHexString(echoError) + ": state flow control error while sending / receiving a long command.";

		case 0x70:
			return "CDF error " + Integer.toHexString(echoError) + ": reader type wrong.";

		case 0x71:
			return "CDF error " + Integer.toHexString(echoError) + ": physical type reader wrong or chip card connector does not support synchronous protocol.";

		case 0x72:
			return "CDF error " + Integer.toHexString(echoError) + ": Error removing card out of motorreader.";

		case 0x82:
			return "CDF error " + Integer.toHexString(echoError) + ": Functional unit not available.";

		case 0x83:
			return "CDF error " + Integer.toHexString(echoError) + ": connector not available.";

		case 0x84:
			return "CDF error " + Integer.toHexString(echoError) + ": called configuration attribute is not available.";

		case 0x85:
			return "CDF error " + Integer.toHexString(echoError) + ": cancelled by terminal.";

		case 0x86:
			return "CDF error " + Integer.toHexString(echoError) + ": display ID not available.";

		case 0x87:
			return "CDF error " + Integer.toHexString(echoError) + ": virtual machine error.";

		case 0x88:
			return "CDF error " + Integer.toHexString(echoError) + ": CCC locked (access counter overrun).";

		case 0x89:
			return "CDF error " + Integer.toHexString(echoError) + ": CAFFE_ERROR.";

		case 0x8A:
			return "CDF error " + Integer.toHexString(echoError) + ": cancelled by user.";

		case 0x8B:
			return "CDF error " + Integer.toHexString(echoError) + ": READ_PIN_ERROR.";

		case 0x8C:
			return "CDF error " + Integer.toHexString(echoError) + ": error card reader protection.";

		case 0x90:
			return "CDF error " + Integer.toHexString(echoError) + ": synchronous chip card inserted (I2C).";

		case 0x91:
			return "CDF error " + Integer.toHexString(echoError) + ": synchronous chip card inserted (3 wire).";

		case 0x92:
			return "CDF error " + Integer.toHexString(echoError) + ": synchronous chip card inserted (2 wire).";

		case 0x93:
			return "CDF error " + Integer.toHexString(echoError) + ": unknown synchronous chip card.";

		case 0x94:
			return "CDF error " + Integer.toHexString(echoError) + ": unknown synchronous chip card command.";

		case 0x95:
			return "CDF error " + Integer.toHexString(echoError) + ": unknown synchronous chip card protocol.";

		case 0x96:
			return "CDF error " + Integer.toHexString(echoError) + ": PIN verification impossible.";

		case 0x97:
			return "CDF error " + Integer.toHexString(echoError) + ": chip and magnetic stripe card inserted.";

		case 0x98:
			return "CDF error " + Integer.toHexString(echoError) + ": synchronous (I2C) and magnetic stripe card inserted.";

		case 0x99:
			return "CDF error " + Integer.toHexString(echoError) + ": synchronous (3 wire) and magnetic stripe card inserted.";

		case 0x9A:
			return "CDF error " + Integer.toHexString(echoError) + ": synchronous (2 wire) and magnetic stripe card inserted.";

		case 0x9C:
			return "CDF error " + Integer.toHexString(echoError) + ": magnetic stripe card not read.";

		case 0x9D:
			return "CDF error " + Integer.toHexString(echoError) + ": synchronous chip card command timeout.";

		case 0x9E:
			return "CDF error " + Integer.toHexString(echoError) + ": synchronous card PIN update error.";

		case 0xA0:
			return "CDF error " + Integer.toHexString(echoError) + ": login error.";

		case 0xA1:
			return "CDF error " + Integer.toHexString(echoError) + ": administrator not logged in.";

		case 0xA2:
			return "CDF error " + Integer.toHexString(echoError) + ": invalid record number.";

		case 0xA3:
			return "CDF error " + Integer.toHexString(echoError) + ": invalid password.";

		case 0xA4:
			return "CDF error " + Integer.toHexString(echoError) + ": invalid password length.";

		case 0xAA:
			return "CDF error " + Integer.toHexString(echoError) + ": ASHEAP error.";

		case 0xB0:
			return "CDF error " + Integer.toHexString(echoError) + ": invalid CQ in currency module.";

		case 0xB1:
			return "CDF error " + Integer.toHexString(echoError) + ": invalid currency designator.";

		case 0xB2:
			return "CDF error " + Integer.toHexString(echoError) + ": invalid command (currency module).";

		case 0xB3:
			return "CDF error " + Integer.toHexString(echoError) + ": overflow during currency calculation.";

		case 0xC0:
			return "CDF error " + Integer.toHexString(echoError) + ": FDM_ERROR_EOF.";

		case 0xC1:
			return "CDF error " + Integer.toHexString(echoError) + ": FDM_ERROR_PAR.";

		case 0xC2:
			return "CDF error " + Integer.toHexString(echoError) + ": FDM_ERROR_FILE.";

		case 0xC3:
			return "CDF error " + Integer.toHexString(echoError) + ": FDM_ERROR_INTERNAL.";

		case 0xC4:
			return "CDF error " + Integer.toHexString(echoError) + ": FDM_ERROR_MEM.";

		case 0xC5:
			return "CDF error " + Integer.toHexString(echoError) + ": FDM_ERROR_NOACCESS.";

		case 0xC6:
			return "CDF error " + Integer.toHexString(echoError) + ": FDM_ERROR_EXISTS.";

		case 0xC7:
			return "CDF error " + Integer.toHexString(echoError) + ": FDM_ERROR_NOTFOUND.";

		case 0xC8:
			return "CDF error " + Integer.toHexString(echoError) + ": FDM_ERROR_NOTOPEN.";

		case 0xC9:
			return "CDF error " + Integer.toHexString(echoError) + ": MFM invalid handle.";

		case 0xCA:
			return "CDF error " + Integer.toHexString(echoError) + ": MFM file already open.";

		case 0xCB:
			return "CDF error " + Integer.toHexString(echoError) + ": MFM download error.";

		case 0xD0:
			return "CDF error " + Integer.toHexString(echoError) + ": TRIO: invalid command.";

		case 0xD1:
			return "CDF error " + Integer.toHexString(echoError) + ": TRIO: invalid parameter.";

		case 0xD6:
			return "CDF error " + Integer.toHexString(echoError) + ": TRIO: key not available.";

		case 0xDA:
			return "CDF error " + Integer.toHexString(echoError) + ": TRIO: signature tabel overflow.";

		case 0xDB:
			return "CDF error " + Integer.toHexString(echoError) + ": TRIO: invalid signature.";

		case 0xF0:
			return "CDF error " + Integer.toHexString(echoError) + ": OMF Data: invalid length.";

		case 0xF1:
			return "CDF error " + Integer.toHexString(echoError) + ": OMF Data: flash error.";

		default:
			// Codes without an entry return only the prefix and the hex code.
			return "CDF error " + Integer.toHexString(echoError) + "";
		}
	}

	/******************************************************************************/
	/**
	 * ADF error text.
	 * 
	 * @param code
	 *            the code
	 * @return the string
	 */

	/******************************************************************************/
	private static String adfErrorText(final int code) {

		switch (code) {
		case 0x30:
			return "ADF error " + Integer.toHexString(code) + ": Timeout.";

		case 0xa1:
			return "ADF error " + Integer.toHexString(code) + ": MAC des Ausgabetextes falsch.";

		case 0xa2:
			return "ADF error " + Integer.toHexString(code) + ": Verwaltungsmode falsch.";

		case 0xa3:
			return "ADF error " + Integer.toHexString(code) + ": Display-Mode falsch.";

		case 0xa4:
			return "ADF error " + Integer.toHexString(code) + ": Displayfehler.";

		case 0xa5:
			return "ADF error " + Integer.toHexString(code) + ": Display-Koordinaten falsch.";

		case 0xa6:
			return "ADF error " + Integer.toHexString(code) + ": Parameterl\u00E4nge falsch.";

		case 0xa7:
			return "ADF error " + Integer.toHexString(code) + ": Textzeichen au\u00DFerhalb des erlaubten Bereiches.";

		case 0xa8:
			return "ADF error " + Integer.toHexString(code) + ": Zeit\u00FCberschreitung des Bedieners.";

		case 0xa9:
			return "ADF error " + Integer.toHexString(code) + ": Abbruch durch Bediener.";

		// 0xaA is the same value as 0xAA; case labels are compared as numbers, so the letter case
		// of hex digits does not matter.
		case 0xaA:
			return "ADF error " + Integer.toHexString(code) + ": Eingabel\u00E4nge falsch.";

		case 0xab:
			return "ADF error " + Integer.toHexString(code) + ": Keine Textelemente zur Ausgabe \u00FCbergeben.";

		case 0xac:
			return "ADF error " + Integer.toHexString(code) + ": Keines der auszugebenden Elemente hat einen Inhalt.";

		case 0xad:
			return "ADF error " + Integer.toHexString(code) + ": Kein Textelement unter angegebener Id vorhanden.";

		case 0xae:
			return "ADF error " + Integer.toHexString(code) + ": Falsche ID.";

		case 0xaf:
			return "ADF error " + Integer.toHexString(code) + ": ID doppelt \u00FCbergeben.";

		case 0xb1:
			return "ADF error " + Integer.toHexString(code) + ": Nachrichtenaufbau Fehler.";

		case 0xb3:
			return "ADF error " + Integer.toHexString(code) + ": Schwerwiegender Fehler.";

		case 0xb4:
			return "ADF error " + Integer.toHexString(code) + ": Nachrichtenl\u00E4nge falsch.";

		case 0xb7:
			return "ADF error " + Integer.toHexString(code) + ": Timeout Kommastelle.";

		case 0xbe:
			return "ADF error " + Integer.toHexString(code) + ": Kommastelle liegt au\u00DFerhalb des erlaubten Bereiches.";

		case 0xd1:
			return "ADF error " + Integer.toHexString(code) + ": Text MAC falsch.";

		case 0xd8:
			return "ADF error " + Integer.toHexString(code) + ": Kundentimeout.";

		case 0xda:
			return "ADF error " + Integer.toHexString(code) + ": Eingabel\u00E4nge falsch.";

		case 0xdb:
			return "ADF error " + Integer.toHexString(code) + ": Keine Textelemente zur Ausgabe \u00FCbergeben.";

		case 0xDC:
			return "ADF error " + Integer.toHexString(code) + ": Kein g\u00FCltiges Element.";

		case 0xDE:
			return "ADF error " + Integer.toHexString(code) + ": L\u00E4ndercode bei PIN Funktion falsch.";

		case 0xe0:
			return "ADF error " + Integer.toHexString(code) + ": Interner Fehler.";

		case 0xe4:
			return "ADF error " + Integer.toHexString(code) + ": Fehler in ISO message BMP64.";

		case 0xed:
			return "ADF error " + Integer.toHexString(code) + ": Fehler in ISO message BMP57.";

		case 0xee:
			return "ADF error " + Integer.toHexString(code) + ": Fehler in ISO message BMP52.";

		case 0xef:
			return "ADF error " + Integer.toHexString(code) + ": Allgemeiner Fehler in ISO message.";

		case 0xf0:
			return "ADF error " + Integer.toHexString(code) + ": CDF Fehler.";

		default:
			// Codes without an entry return only the prefix and the hex code.
			return "ADF error " + Integer.toHexString(code) + "";
		}
	}

	/**
	 * Run status handlers.
	 * 
	 * @param eftDevice
	 *            the eft device
	 */
	public static void runStatusHandlers(EftDevice eftDevice) {

		if (FinalMessage.isOptNeeded()) {
			OptThread.launch(eftDevice);
		}

		if (FinalMessage.isCashCropNeeded()) {
			CashCropThread.launch(eftDevice);
		}

		if (FinalMessage.isDiagnoseNeeded()) {
			// The short argument picks the diagnosis kind: 0, 1, 2 or 3 depending on which flag is
			// set.
			DiagnoseThread.launch(eftDevice, (short) 0);
		}

		if (FinalMessage.isExtendedDiagnoseNeeded()) {
			DiagnoseThread.launch(eftDevice, (short) 1);
		}

		if (FinalMessage.isTkmDiagnoseNeeded()) {
			DiagnoseThread.launch(eftDevice, (short) 2);
		}

		if (FinalMessage.isEmvDiagnoseNeeded()) {
			DiagnoseThread.launch(eftDevice, (short) 3);
		}
	}

	/**
	 * Charset name for a print charset code.
	 * 
	 * @param code
	 *            the code
	 * @return the charset name
	 */
	private static final String charsetName(int code) {

		switch (code) {
		case 0x00:
			return "ASCII";
		case 0x01:
			return "ISO8859-1";
		case 0x02:
			return "ISO8859-2";
		case 0x03:
			return "ISO8859-3";
		case 0x04:
			return "ISO8859-4";
		case 0x05:
			return "ISO8859-5";
		case 0x06:
			return "ISO8859-6";
		case 0x07:
			return "ISO8859-7";
		case 0x08:
			return "ISO8859-8";
		case 0x09:
			return "ISO8859-9";
		case 0x0A:
			return "ISO8859-10";
		case 0x0B:
			return "ISO8859-11";
		case 0x0C:
			return "ISO8859-12";
		case 0x0D:
			return "ISO8859-13";
		case 0x0E:
			return "ISO8859-14";
		case 0x0F:
			return "ISO8859-15";
		case 0x10:
			return "ISO8859-16";
		default:
			// Any code above 0x10 falls back to UTF8 instead of failing.
			return "UTF8";

		}
	}
	
}
