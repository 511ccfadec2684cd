/*
 * Builds a transaction record from a terminal message by walking its raw data as a chain of tagged
 * fields. It keeps the transaction time, the online time, a list of OPT times and the raw status
 * bytes. The constructor runs parse, which skips tags it does not evaluate by their length, maps
 * the first status byte to an internal status, rejects an unknown tag with a CommandException and
 * finally logs the result of toString. toString turns the status bytes into readable status, info,
 * error class and German error text, and getEarliestTime compares the OPT times with the online
 * time.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.CommandException;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

public final class TransactionRecord {

	/**
	 * Internal status values; they do not equal the raw first status byte, e.g. raw 0x08 becomes
	 * STATUS_PARTLY_OK (4) and raw 0x04 becomes STATUS_UNKNOWN (3).
	 */
	private static short STATUS_OK = 0;
	private static short STATUS_OK_WITH_ERROR = 1;
	private static short STATUS_ERROR = 2;
	private static short STATUS_UNKNOWN = 3;
	private static short STATUS_PARTLY_OK = 4;

	
	/**
	 * Holds one GregorianCalendar per 8-byte OPT-time entry, in the order the entries appear in
	 * the message.
	 */
	private Vector optTimes = new Vector();
	/**
	 * Stays null unless the online-time tag was present; getEarliestTime and toString both check
	 * for null before using it.
	 */
	private GregorianCalendar onlineTime = null;
	/**
	 * Set only by the transaction-time tag and null otherwise; getEarliestTime does not look at
	 * it.
	 */
	public GregorianCalendar transactionTime = null;
	
	/**
	 * Keeps STATUS_UNKNOWN when no status tag arrives or when its first byte is not one of 0x00,
	 * 0x01, 0x02 or 0x08.
	 */
	private short status = STATUS_UNKNOWN;
	
	/**
	 * All bytes of the status tag as read; null until that tag is parsed, and toString returns an
	 * empty string while it is null.
	 */
	private char[] rawStatusCodes = null;

	
	/**
	 * Parsing happens in the constructor, so an unknown tag makes construction fail with the
	 * CommandException thrown by parse.
	 */
	public TransactionRecord(ZvtTerminalMessage msg) throws CommandException {

		parse(msg);
	}

	/**
	 * Returns without change for a null record. OPT-time entries are added as the same calendar
	 * objects, while both single times are cloned, and rawStatusCodes is not copied.
	 */
	private void copyFrom(TransactionRecord rec) {
		if (rec == null) {
			return;
		}
		Enumeration enum1 = rec.optTimes.elements();
		while (enum1.hasMoreElements()) {
			this.optTimes.add(enum1.nextElement());
		}
		this.onlineTime = (GregorianCalendar) rec.onlineTime.clone();
		this.transactionTime = (GregorianCalendar) rec.transactionTime.clone();
		this.status = rec.status;
	}

	/**
	 * Reads the raw data string with a single index k. Each branch leaves k on the last byte it
	 * consumed, and the k++ at the bottom of the loop moves it onto the next tag. A null raw
	 * string skips the loop and only logs.
	 */
	private void parse(ZvtTerminalMessage msg) throws CommandException {

		String s = null;

		if ((s = msg.getRawData()) != null) {

			// Each char is handled as one byte value: masking with 0xF0 and 0x0F reads it as two
			// decimal digits, and a length is built from two such chars, high one first.
			char[] b = msg.getRawData().toCharArray();

			int l = 0;
			// Parsing begins at index 9, so the first nine chars are never read as tags.
			int k = 9;

			// each tag: two tag bytes, two length bytes, then the data;
			// tags that are not evaluated are skipped by their length
			while (k < b.length) {

				if (b[k] == TerminalConstants.commandHeaderB[0]
						&& b[k + 1] == TerminalConstants.commandHeaderB[1]) {

					k++;
					k++;
					// With the tag at 9 and 10, k is now 11 on the high length byte. For a length
					// of 3 it becomes 11 + 1 + 3 = 15, the last data byte, and the loop's k++
					// lands on 16, the next tag.
					k = k + 1 + ((b[k] << 8) + (b[k + 1]));
				}

				else if (b[k] == TerminalConstants.commandHeaderC[0]
						&& b[k + 1] == TerminalConstants.commandHeaderC[1]) {

					k++;
					k++;
					k = k + 1 + ((b[k] << 8) + (b[k + 1]));
				}

				// Transaction time

				else if (b[k] == TerminalConstants.commandHeaderE[0]
						&& b[k + 1] == TerminalConstants.commandHeaderE[1]) {

					// After three increments k sits on the second length byte, which is never
					// read: the date is taken as a fixed seven bytes, two for a four-digit year
					// and one each for month, day, hour, minute and second.
					k++;
					k++;
					k++;
					// Java evaluates b[++k] before the b[k] beside it, so both nibbles come from
					// the same byte; the two bytes 0x12 0x34 give 1*1000 + 2*100 + 3*10 + 4 =
					// 1234.
					l = ((b[++k] & 0xF0) >> 4) * 1000 + ((b[k] & 0x0F) * 100)
							+ ((b[++k] & 0xF0) >> 4) * 10 + (b[k] & 0x0F);
					// A byte 0x12 gives 1*10 + 2 = 12, and the minus 1 turns it into the
					// zero-based month index that Calendar expects.
					int month = -1 + ((b[++k] & 0xF0) >> 4) * 10 + (b[k] & 0x0F);
					int day = ((b[++k] & 0xF0) >> 4) * 10 + (b[k] & 0x0F);
					int h = ((b[++k] & 0xF0) >> 4) * 10 + (b[k] & 0x0F);
					int m = ((b[++k] & 0xF0) >> 4) * 10 + (b[k] & 0x0F);
					int s1 = ((b[++k] & 0xF0) >> 4) * 10 + (b[k] & 0x0F);
					this.transactionTime = new GregorianCalendar(l, month, day,
							h, m, s1);
				}

				else if (b[k] == TerminalConstants.commandHeaderD[0]
						&& b[k + 1] == TerminalConstants.commandHeaderD[1]) {

					k++;
					k++;
					k = k + 1 + ((b[k] << 8) + (b[k + 1]));
				}

				else if (b[k] == TerminalConstants.commandHeaderF[0]
						&& b[k + 1] == TerminalConstants.commandHeaderF[1]) {

					k++;
					k++;
					k = k + 1 + ((b[k] << 8) + (b[k + 1]));
				}

				// Online time

				else if (b[k] == TerminalConstants.commandHeaderG[0]
						&& b[k + 1] == TerminalConstants.commandHeaderG[1]) {

					k++;
					k++;
					k++;
					// Same fixed seven-byte BCD layout as the transaction time, stored as
					// onlineTime.
					l = ((b[++k] & 0xF0) >> 4) * 1000 + ((b[k] & 0x0F) * 100)
							+ ((b[++k] & 0xF0) >> 4) * 10 + (b[k] & 0x0F);
					int month = -1 + ((b[++k] & 0xF0) >> 4) * 10 + (b[k] & 0x0F);
					int day = ((b[++k] & 0xF0) >> 4) * 10 + (b[k] & 0x0F);
					int h = ((b[++k] & 0xF0) >> 4) * 10 + (b[k] & 0x0F);
					int m = ((b[++k] & 0xF0) >> 4) * 10 + (b[k] & 0x0F);
					int s1 = ((b[++k] & 0xF0) >> 4) * 10 + (b[k] & 0x0F);
					this.onlineTime = new GregorianCalendar(l, month, day, h, m,
							s1);
				}

				else if (b[k] == TerminalConstants.commandHeaderJ[0]
						&& b[k + 1] == TerminalConstants.commandHeaderJ[1]) {

					k++;
					k++;
					k = k + 1 + ((b[k] << 8) + (b[k + 1]));
				}

				// OPT times, 8 bytes per entry

				else if (b[k] == TerminalConstants.commandHeaderK[0]
						&& b[k + 1] == TerminalConstants.commandHeaderK[1]) {

					k++;
					k++;
					// n is the data length; after this line k is on the low length byte, so each
					// entry is read from k+1 onward.
					int n = (b[k] << 8) + (b[++k]);
					int start = 0;
					char c;
					// An entry is taken only while at least 8 bytes remain, so n = 16 yields two
					// calendars.
					while (start < n && (n - start) >= 8) {
						// Consumes the leading byte of the entry; the other seven bytes use the
						// same BCD year, month, day, hour, minute and second layout as the single
						// times.
						c = b[++k];
						Integer.toString(c);
						l = ((b[++k] & 0xF0) >> 4) * 1000
								+ ((b[k] & 0x0F) * 100) + ((b[++k] & 0xF0) >> 4)
								* 10 + (b[k] & 0x0F);
						int month = -1 + ((b[++k] & 0xF0) >> 4) * 10
								+ (b[k] & 0x0F);
						int day = ((b[++k] & 0xF0) >> 4) * 10 + (b[k] & 0x0F);
						int h = ((b[++k] & 0xF0) >> 4) * 10 + (b[k] & 0x0F);
						int m = ((b[++k] & 0xF0) >> 4) * 10 + (b[k] & 0x0F);
						int s1 = ((b[++k] & 0xF0) >> 4) * 10 + (b[k] & 0x0F);
						GregorianCalendar ti = new GregorianCalendar(l, month,
								day, h, m, s1);

						this.optTimes.add(ti);

						start = start + 8;
					}
				}

				else if (b[k] == TerminalConstants.commandHeaderL[0]
						&& b[k + 1] == TerminalConstants.commandHeaderL[1]) {

					k++;
					k++;
					k = k + 1 + ((b[k] << 8) + (b[k + 1]));
				}

				else if (b[k] == TerminalConstants.commandHeaderN[0]
						&& b[k + 1] == TerminalConstants.commandHeaderN[1]) {

					k++;
					k++;
					k = k + 1 + ((b[k] << 8) + (b[k + 1]));
				}

				else if (b[k] == TerminalConstants.commandHeaderO[0]
						&& b[k + 1] == TerminalConstants.commandHeaderO[1]) {

					k++;
					k++;
					k = k + 1 + ((b[k] << 8) + (b[k + 1]));
				}

				else if (b[k] == TerminalConstants.commandHeaderP[0]
						&& b[k + 1] == TerminalConstants.commandHeaderP[1]) {

					k++;
					k++;
					k = k + 1 + ((b[k] << 8) + (b[k + 1]));
				}

				else if (b[k] == TerminalConstants.commandHeaderI[0]
						&& b[k + 1] == TerminalConstants.commandHeaderI[1]) {

					k++;
					k++;
					k = k + 1 + ((b[k] << 8) + (b[k + 1]));
				}

				// Transaction status

				else if (b[k] == TerminalConstants.commandHeaderH[0]
						&& b[k + 1] == TerminalConstants.commandHeaderH[1]) {

					k++;
					k++;
					// l is the status length; for 0 the array is empty, nothing is read and status
					// keeps its previous value.
					l = (b[k] << 8) + (b[++k]);
					this.rawStatusCodes = new char[l];
					for (int o = 0; o < l; o++) {

						rawStatusCodes[o] = b[++k];
						// Only the first status byte sets status, using the same mapping as
						// updateStatus; the remaining bytes are just stored for toString.
						if (o == 0) {
							switch (rawStatusCodes[o]) {
							case 0x00:
								this.status = STATUS_OK;
								break;
							case 0x01:
								this.status = STATUS_OK_WITH_ERROR;
								break;
							case 0x02:
								this.status = STATUS_ERROR;
								break;
							case 0x04:
								this.status = STATUS_UNKNOWN;
								break;
							case 0x08:
								this.status = STATUS_PARTLY_OK;
								break;
							default:
								this.status = STATUS_UNKNOWN;
								break;
							}
						}
					}
				} else {

					// The log text is the raw string followed by every char of the message in hex,
					// each ending with a colon, together with the index of the unmatched tag.
					StringBuffer buf = new StringBuffer(s);

					for (int o = 0; o < b.length; o++) {

						buf.append(DataConverter.charToHex(b[o])).append(":");
					}
					Log.error("Parsing error in position "
							+ Integer.toString(k)
							+ ". Undefined tag in ."
							+ buf);
					// Fails the whole parse with error code 24; fields already set from earlier
					// tags are not reset, but the constructor does not return.
					CommandException ex = new CommandException(24, msg);

					throw ex;
				}
				k++;
			}

		}

		// Logs even when raw data is null; toString then yields an empty string because no status
		// tag was read.
		Log.info(FileUtil.LINE_SEPARATOR + this.toString());
	}

	/**
	 * Expects rawStatusCodes to be set, since it reads its length; an empty array leaves status
	 * unchanged.
	 */
	private void updateStatus() {
		
		if (this.rawStatusCodes.length > 0) {
			switch (rawStatusCodes[0]) {
			case 0x00:
				this.status = STATUS_OK;
				break;
			case 0x01:
				this.status = STATUS_OK_WITH_ERROR;
				break;
			case 0x02:
				this.status = STATUS_ERROR;
				break;
			case 0x04:
				this.status = STATUS_UNKNOWN;
				break;
			case 0x08:
				this.status = STATUS_PARTLY_OK;
				break;
			default:
				this.status = STATUS_UNKNOWN;
				break;
			}
		}
	}
	

	/**
	 * Returns the stored calendar object itself, not a copy, and ignores transactionTime. With no
	 * OPT times and no online time the far-future starting value is returned. Strict before()
	 * keeps the first of several equal times.
	 */
	final public GregorianCalendar getEarliestTime() {

		GregorianCalendar res = new GregorianCalendar(3000, 0, 1, 12, 0, 0);

		Enumeration enum1 = this.optTimes.elements();

		GregorianCalendar gc = null;
		
		while (enum1.hasMoreElements()) {
			if ((gc = (GregorianCalendar) enum1.nextElement()).before(res)) {
				res = gc;
			}
		}

		if (onlineTime != null && this.onlineTime.before(res)) {
			res = onlineTime;
		}
		return res;
	}

	@Override
	final public String toString() {

		// Without a status tag nothing else is reported, even if times were parsed.
		if (this.rawStatusCodes == null) {
			return "";
		}
		String l_statusCode = "";

		if (rawStatusCodes.length > 0) {
			switch (rawStatusCodes[0]) {
			case 0x00:
				l_statusCode = new String("ok");
				break;
			case 0x01:
				l_statusCode = new String("ok with error");
				break;
			case 0x02:
				l_statusCode = new String("error");
				break;
			case 0x04:
				l_statusCode = new String("unknown");
				break;
			case 0x08:
				l_statusCode = new String("partly ok");
				break;
			default:
				l_statusCode = new String("???");
				break;
			}
		}

		String l_information = "";

		// Bytes 1 and 2 are matched as a pair with at most one bit set, so a combined value such
		// as 0x00 0x03 falls through to ???.
		if (rawStatusCodes.length > 2) {
			if (rawStatusCodes[1] == 0x00 && rawStatusCodes[2] == 0x00) {
				l_information = "";
			} else if (rawStatusCodes[1] == 0x00 && rawStatusCodes[2] == 0x01) {
				l_information = new String("contact bank");
			} else if (rawStatusCodes[1] == 0x00 && rawStatusCodes[2] == 0x02) {
				l_information = new String("start cashbox");
			} else if (rawStatusCodes[1] == 0x00 && rawStatusCodes[2] == 0x04) {
				l_information = new String("start netdiagnostic");
			} else if (rawStatusCodes[1] == 0x00 && rawStatusCodes[2] == 0x08) {
				l_information = new String("start opt");
			} else if (rawStatusCodes[1] == 0x00 && rawStatusCodes[2] == 0x10) {
				l_information = new String("contact");
			} else if (rawStatusCodes[1] == 0x00 && rawStatusCodes[2] == 0x20) {
				l_information = new String("contact net");
			} else if (rawStatusCodes[1] == 0x00 && rawStatusCodes[2] == 0x40) {
				l_information = new String("contact service");
			} else if (rawStatusCodes[1] == 0x00 && rawStatusCodes[2] == 0x80) {
				l_information = new String("contact producer");
			} else if (rawStatusCodes[1] == 0x01 && rawStatusCodes[2] == 0x00) {
				l_information = new String("start service");
			} else if (rawStatusCodes[1] == 0x02 && rawStatusCodes[2] == 0x00) {
				l_information = new String("out of order");
			} else if (rawStatusCodes[1] == 0x04 && rawStatusCodes[2] == 0x00) {
				l_information = new String("add error info");
			} else if (rawStatusCodes[1] == 0x08 && rawStatusCodes[2] == 0x00) {
				l_information = new String("card not extracted");
			} else if (rawStatusCodes[1] == 0x10 && rawStatusCodes[2] == 0x00) {
				l_information = new String("in order required");
			} else if (rawStatusCodes[1] == 0x20 && rawStatusCodes[2] == 0x00) {
				l_information = new String("transfer required");
			} else {
				l_information = new String("???");
			}
		}

		String l_errorClass = "";

		// Byte 3 gives the error class; it is shown only when at least four status bytes exist.
		if (rawStatusCodes.length > 3) {
			switch (rawStatusCodes[3]) {
			case 0x00:
				l_errorClass = new String("ok");
				break;
			case 0x01:
				l_errorClass = new String("server");
				break;
			case 0x02:
				l_errorClass = new String("apl");
				break;
			case 0x03:
				l_errorClass = new String("apl poseidon");
				break;
			case 0x04:
				l_errorClass = new String("apl geldkarte");
				break;
			case 0x05:
				l_errorClass = new String("apl opt");
				break;
			case 0x06:
				l_errorClass = new String("apl load gk");
				break;
			case 0x07:
				l_errorClass = new String("apl service");
				break;
			case 0x08:
				l_errorClass = new String("apl customer");
				break;
			default:
				l_errorClass = new String("???");
				break;
			}
		}

		String l_additionalErrorInfo = "";

		// Bytes 4 and 5 are looked up only when there are six or more status bytes; a pair that is
		// not listed, such as 0x02 0x12, prints ???.
		if (rawStatusCodes.length > 5) {
			if (rawStatusCodes[4] == 0x00 && rawStatusCodes[5] == 0x00) {
				l_additionalErrorInfo = new String("Kein Fehler");
			} else if (rawStatusCodes[4] == 0x01 && rawStatusCodes[5] == 0x00) {
				l_additionalErrorInfo = new String(
						"Keine Initialisierung des OPT Kernels");
			} else if (rawStatusCodes[4] == 0x01 && rawStatusCodes[5] == 0x01) {
				l_additionalErrorInfo = new String(
						"Fehler in der Initialisierungstabelle");
			} else if (rawStatusCodes[4] == 0x01 && rawStatusCodes[5] == 0x02) {
				l_additionalErrorInfo = new String(
						"Fehler beim Senden zum Pinpad");
			} else if (rawStatusCodes[4] == 0x01 && rawStatusCodes[5] == 0x03) {
				l_additionalErrorInfo = new String(
						"Fehler beim Verbindungsaufbau zur PS");
			} else if (rawStatusCodes[4] == 0x01 && rawStatusCodes[5] == 0x04) {
				l_additionalErrorInfo = new String(
						"Fehler beim Empfangen der 8910er Nachricht");
			} else if (rawStatusCodes[4] == 0x01 && rawStatusCodes[5] == 0x05) {
				l_additionalErrorInfo = new String(
						"AC Fehler 59 bei 8910er Nachricht");
			} else if (rawStatusCodes[4] == 0x01 && rawStatusCodes[5] == 0x06) {
				l_additionalErrorInfo = new String(
						"AC Fehler 58, 96 bei 8910er Nachricht");
			} else if (rawStatusCodes[4] == 0x01 && rawStatusCodes[5] == 0x07) {
				l_additionalErrorInfo = new String(
						"Anderer AC Fehler bei 8910er Nachricht");
			} else if (rawStatusCodes[4] == 0x01 && rawStatusCodes[5] == 0x08) {
				l_additionalErrorInfo = new String(
						"Fehler in 8910er Nachricht");
			} else if (rawStatusCodes[4] == 0x01 && rawStatusCodes[5] == 0x09) {
				l_additionalErrorInfo = new String(
						"Fehler beim Einbringen der BMP 62");
			} else if (rawStatusCodes[4] == 0x01 && rawStatusCodes[5] == 0x0A) {
				l_additionalErrorInfo = new String(
						"Fehler beim Empfangen der 8912er Nachricht");
			} else if (rawStatusCodes[4] == 0x01 && rawStatusCodes[5] == 0x0B) {
				l_additionalErrorInfo = new String(
						"Fehler in 8912er Nachricht");
			} else if (rawStatusCodes[4] == 0x01 && rawStatusCodes[5] == 0x0C) {
				l_additionalErrorInfo = new String(
						"AC Fehler 91, 96 bei 8912er Nachricht");
			} else if (rawStatusCodes[4] == 0x01 && rawStatusCodes[5] == 0x0D) {
				l_additionalErrorInfo = new String(
						"Anderer AC Fehler bei 8912er Nachricht");
			} else if (rawStatusCodes[4] == 0x01 && rawStatusCodes[5] == 0x0E) {
				l_additionalErrorInfo = new String("PS hat Verbindung getrennt");
			} else if (rawStatusCodes[4] == 0x02 && rawStatusCodes[5] == 0x00) {
				l_additionalErrorInfo = new String("Keine TID in Eingabestream");
			} else if (rawStatusCodes[4] == 0x02 && rawStatusCodes[5] == 0x01) {
				l_additionalErrorInfo = new String(
						"TID im Eingabestream stimmt nicht mit eingetragener TID \u00fcberein");
			} else if (rawStatusCodes[4] == 0x02 && rawStatusCodes[5] == 0x02) {
				l_additionalErrorInfo = new String(
						"Fehler beim Lesen der Online-Zeitpunkte (evtl. Datenbasis nicht vorhanden)");
			} else if (rawStatusCodes[4] == 0x02 && rawStatusCodes[5] == 0x03) {
				l_additionalErrorInfo = new String(
						"Fehler beim Lesen der ZKA-Funktionen (evtl. Datenbasis nicht vorhanden)");
			} else if (rawStatusCodes[4] == 0x02 && rawStatusCodes[5] == 0x04) {
				l_additionalErrorInfo = new String(
						"Keine Ausserbetriebnameart im Eingabestream");
			} else if (rawStatusCodes[4] == 0x02 && rawStatusCodes[5] == 0x05) {
				l_additionalErrorInfo = new String(
						"Es konnten nicht alle Datenbasen ausser Betriebgenommen werden");
			} else if (rawStatusCodes[4] == 0x02 && rawStatusCodes[5] == 0x06) {
				l_additionalErrorInfo = new String(
						"Keine Datenbasis im Eingabestream");
			} else if (rawStatusCodes[4] == 0x02 && rawStatusCodes[5] == 0x07) {
				l_additionalErrorInfo = new String(
						"Kein Online-Zeitpunkt im Eingabestream");
			} else if (rawStatusCodes[4] == 0x02 && rawStatusCodes[5] == 0x08) {
				l_additionalErrorInfo = new String(
						"Online-Zeitpunkt konnte nicht gesetzt werden");
			} else if (rawStatusCodes[4] == 0x02 && rawStatusCodes[5] == 0x09) {
				l_additionalErrorInfo = new String(
						"Info Kind fehlt im Eingabestream");
			} else if (rawStatusCodes[4] == 0x02 && rawStatusCodes[5] == 0x0A) {
				l_additionalErrorInfo = new String(
						"Falsches Transaktionstag im Eingabestream");
			} else if (rawStatusCodes[4] == 0x02 && rawStatusCodes[5] == 0x0B) {
				l_additionalErrorInfo = new String(
						"Fehler im OPT Dialog aufgetreten");
			} else if (rawStatusCodes[4] == 0x02 && rawStatusCodes[5] == 0x0C) {
				l_additionalErrorInfo = new String("Fehler beim selektieren des ADF");
			} else if (rawStatusCodes[4] == 0x02 && rawStatusCodes[5] == 0x0D) {
				l_additionalErrorInfo = new String("Fehler beim Pinpad Dialog");
			} else if (rawStatusCodes[4] == 0x02 && rawStatusCodes[5] == 0x0E) {
				l_additionalErrorInfo = new String("K_INIT / K_PERS abgelaufen");
			} else if (rawStatusCodes[4] == 0x02 && rawStatusCodes[5] == 0x0F) {
				l_additionalErrorInfo = new String("Keine Inbetriebnahme durchgef\u00fchrt");
			} else if (rawStatusCodes[4] == 0x02 && rawStatusCodes[5] == 0x10) {
				l_additionalErrorInfo = new String("Falscher OZP in Host- Antwort");
			} else if (rawStatusCodes[4] == 0x02 && rawStatusCodes[5] == 0x11) {
				l_additionalErrorInfo = new String("Keine OPT- Datenbasis angelegt");
			} else if (rawStatusCodes[4] == 0x02 && rawStatusCodes[5] == 0x13) {
				l_additionalErrorInfo = new String("Fehler beim Lesen der ZKA-Nummer");
			} else if (rawStatusCodes[4] == 0x02 && rawStatusCodes[5] == 0x14) {
				l_additionalErrorInfo = new String("LDI Tag fehlt in Eingabe");
			} else if (rawStatusCodes[4] == 0x02 && rawStatusCodes[5] == 0x15) {
				l_additionalErrorInfo = new String("Fehler beim Lesen der LDI Daten");
			} else
				l_additionalErrorInfo = new String("???");
		}

		String l_optTimes = "";

		Enumeration enum1 = this.optTimes.elements();
		Calendar c;
		while (enum1.hasMoreElements()) {
			c = (GregorianCalendar) enum1.nextElement();

			// The month gets back the 1 that parse subtracted. There is no zero padding, so a
			// minute of 5 prints as 5, and each entry ends with a tab.
			l_optTimes = l_optTimes + c.get(Calendar.DAY_OF_MONTH) + "."
					+ (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.YEAR)
					+ " " + c.get(Calendar.HOUR_OF_DAY) + ":"
					+ c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND)
					+ "\t";
		}

		String l_onlineTime = "";

		if (this.onlineTime != null) {
			l_onlineTime = this.onlineTime.get(Calendar.DAY_OF_MONTH) + "."
					+ (this.onlineTime.get(Calendar.MONTH) + 1) + "."
					+ this.onlineTime.get(Calendar.YEAR) + " "
					+ this.onlineTime.get(Calendar.HOUR_OF_DAY) + ":"
					+ this.onlineTime.get(Calendar.MINUTE) + ":"
					+ this.onlineTime.get(Calendar.SECOND) + "\t";
		}

		String l_transTime = "";

		if (this.transactionTime != null) {
			l_transTime = this.transactionTime.get(Calendar.DAY_OF_MONTH) + "."
					+ (this.transactionTime.get(Calendar.MONTH) + 1) + "."
					+ this.transactionTime.get(Calendar.YEAR) + " "
					+ this.transactionTime.get(Calendar.HOUR_OF_DAY) + ":"
					+ this.transactionTime.get(Calendar.MINUTE) + ":"
					+ this.transactionTime.get(Calendar.SECOND) + "\t";
		}

		// Lines are joined with FileUtil.LINE_SEPARATOR; a section whose bytes or times are absent
		// prints an empty value after its label.
		return "================================" + FileUtil.LINE_SEPARATOR
				+ "transaction : " + l_statusCode + FileUtil.LINE_SEPARATOR
				+ " trans time : " + l_transTime + FileUtil.LINE_SEPARATOR
				+ "       info : " + l_information + FileUtil.LINE_SEPARATOR
				+ "error class : " + l_errorClass + FileUtil.LINE_SEPARATOR
				+ " error code : " + l_additionalErrorInfo
				+ FileUtil.LINE_SEPARATOR + "   opt time : " + l_optTimes
				+ FileUtil.LINE_SEPARATOR + "online time : " + l_onlineTime
				+ FileUtil.LINE_SEPARATOR + "================================";
	}

}
