/*
 * Wraps one ZVT terminal message. Characters 2 to 4 of rawData, or of text when rawData is too
 * short, give the error class and two code bytes; these feed the combined code, the error message
 * and the completeness test. The text hooks decode terminal strings by their leading marker
 * characters. getStatusText scans rawData for a tagged field, which finish uses to name the
 * terminal type in the journal and the log. The response field is returned by both getResponse and
 * getSettings, and printReceipt, showText and setSettings replace it.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.PayException;

import java.nio.charset.CharacterCodingException;

public final class ZvtTerminalMessage extends PaymentMessage {

	public ZvtTerminalMessage(DeviceConfiguration t) throws PayException {
		super(t);
		response = new PaymentResponse(t);
	}
	
	public ZvtTerminalMessage(PayMessageListener pl, DeviceConfiguration t) throws PayException {
		super(pl, t);
		response = new PaymentResponse(t);
	}

	/**
	 * Copy constructor
	 * 
	 * @param parent message to copy from, may be null
	 */
	public ZvtTerminalMessage(ZvtTerminalMessage parent) {
		super(parent);
		// The copy starts with an empty response instead of the parent's. payload refers to the
		// same object as the parent's and is not a copy.
		response = new PaymentResponse((PaymentResponse)null);
		if (parent == null)
			return;
		payload = parent.payload;
	}
	
	@Override
	public final void reset() {
		super.reset();
		payload = null;
	}

	/**
	 * stores the receipt text and rebuilds the response
	 */
	@Override
	public final void printReceipt(String receiptText) throws PayException {
		rawData = receiptText;
		lastMessage = receiptText;
		// Rebuilt only after rawData and lastMessage hold the receipt text, so the new response is
		// constructed from the updated message. super.printReceipt runs last.
		response = new PaymentResponse(this,terminal);
		super.printReceipt(receiptText);
	}
	
	/**
	 * stores the info text and rebuilds the response
	 */
	@Override
	public final void showText(String infoText) throws PayException {
		text = infoText;
		response = new PaymentResponse(this,terminal);
		super.showText(infoText);
	}

	// Sets the display text alone, without building a response from it or posting it.
	public final void setDisplayText(String displayText) {
		text = displayText;
	}

	public final PaymentResponse getResponse() {
		return response;
	}

	@Override
	public final void setSettings(FinalMessage arg) {
		// The argument is cast to PaymentResponse, so any other FinalMessage type throws
		// ClassCastException, while null passes the cast.
		response = new PaymentResponse((PaymentResponse)arg);
	}

	public final Integer getErrorClass() {
		// rawData takes precedence. text is used only when rawData is null or at most two
		// characters long, and null means neither has a third character.
		if (rawData != null && rawData.length() > 2)
			return new Integer( (short) rawData.charAt(2) );

		if (text != null && text.length() > 2)
			return new Integer( (short) text.charAt(2) );
		
		return null;
	}
	
	public final Integer getErrorCodeHigh() {
		if (rawData != null && rawData.length() > 3)
			return new Integer( (short) rawData.charAt(3) );
			
		if (text != null && text.length() > 3)
			return new Integer( (short) text.charAt(3) );

		return null;
	}
	
	public final Integer getErrorCodeLow() {
		if (rawData != null && rawData.length() > 4)
			return new Integer( (short) rawData.charAt(4) );
			
		if (text != null && text.length() > 4)
			return new Integer( (short) text.charAt(4) );

		return null;
	}
	@Override
	public final int getLength() {
		// Class, high and low code, one byte each: class 1 with code FC 38 gives 0x01FC38.
		return ((getErrorClass() != null ? getErrorClass().intValue() : 0) << 16)
				| ((getErrorCodeHigh() != null ? getErrorCodeHigh().intValue() : 0) << 8)
				| (getErrorCodeLow() != null ? getErrorCodeLow().intValue() : 0);
	}
	@Override
	public final String getCommandName() {
		return PaymentErrorMessages.getErrorMessage(getErrorClass() != null ? getErrorClass().intValue() : 0,
				getErrorCodeHigh() != null ? getErrorCodeHigh().intValue() : 0, getErrorCodeLow() != null ? getErrorCodeLow().intValue() : 0);
	}
	@Override
	public final boolean isComplete() {
		// A message with no error class at all also counts as complete, because the missing class
		// is read as 0.
		int code = getErrorClass() != null ? getErrorClass().intValue() : 0;
		if (code == 0)
			return true;
		return false;
	}

	public AgesCommunication payload = null;
	private PaymentResponse response = null;

	@Override
	protected final int encodeText(char d[], StringBuffer result)
			throws CharacterCodingException {
		int finish = -1;
		// Decodes only input that starts with characters 6 and 7 and is longer than 7 characters;
		// otherwise it returns -1 and leaves result unchanged. The return value is little-endian
		// from positions 6 and 7: d[6] = 0x10 and d[7] = 0x02 give 0x0210 = 528. Characters from
		// position 8 on are appended as IBM850 text.
		if (d[0] == (char) 6 && d[1] == (char) 7) {
			if (d.length > 7) {
				finish = ((d[7] & 255) << 8) + (d[6] & 255);
				result.append(MerchantJournalWriter
						.decodeCharsWithCharset(d, 8, d.length - 8, "IBM850")); // CP850
			}
		}
		return finish;
	}
	
	@Override
	protected final String decodeText(char[] c) {
		// Needs the marker characters 8 and 0xF0 plus at least one character after them. Each NUL
		// in the remainder becomes a carriage return.
		if (c == null || c.length <= 2 || c[0] != (char) 8 || c[1] != (char) 0xf0)
			return new String();
		return new String(c,2,c.length-2).replace('\0', '\r');
	}
	
	@Override
	protected final String convertText(char[] c)
			throws CharacterCodingException, PayException {
		// Markers 4,1 and 4,2 skip a three-character header. Marker 4,4 goes to decodeSegment from
		// position 2. Anything else is converted whole.
		if ((c[0] == (char) 0x4) && (c[1] == 0x01 || c[1] == 0x02)) {
			return toPrintableText(c, 3, c.length - 3);
		}
		if ((c[0] == (char) 0x4) && (c[1] == 0x04)) {
			return decodeSegment(c, 2, c.length - 2);
		}
		return toPrintableText(c, 0, c.length);
	}

	
	@Override
	protected final String decodeSegment(char[] d, int pos, int maxlen)
			throws CharacterCodingException, PayException {
		int offset = 0;
		if (d.length - 2 < 4)
			return "";

		switch (d[2]) {
		case 'x':
			// Three characters, each offset by 240, form a decimal length: 0xF0, 0xF1 and 0xF5
			// give 0*100 + 1*10 + 5 = 15. The segment then starts at position 6.
			offset = (d[3] - 240) * 100 + (d[4] - 240) * 10 + (d[5] - 240);
			if (offset > maxlen)
				return "";
			EftMessage eft = new EftMessage(d, 6, offset);
			if (eft.receiptHeader == null)
				return "";
			return MerchantJournalWriter.decodeString(MerchantJournalWriter
					.stripEscapeSequences(eft.receiptHeader), eft.charset);
			default :
				return "";
		}
	}	
	
	@Override
	public final String getStatusText() {
		String l = "";
		// Starts at position 5 and stops as soon as l is non-empty. Each known tag skips its
		// trailing characters on top of the loop's own step, so tag 12 at i makes the next read
		// happen at i + 4.
		for (int i = 5; i < rawData.length() && l.length() == 0; i++) {
			switch (rawData.charAt(i)) {
			case 12: // skip 3
				i += 3;
				break;
			case 13: // skip 3
				i += 3;
				break;
			case 166: // skip 2
				i += 2;
				break;
			case 'I': // skip 2
				i += 2;
				break;
			case 41: // skip 4
				i += 4;
				break;
			case 0xc7: // skip 1
				i += 1;
				break;
			case 96: // logical name 
				// Uses the same 240-offset digits: 0xF0, 0xF2 and 0xF4 give 24. A length under 21
				// ends the scan with an empty string; otherwise that many characters after the
				// length digits are taken.
				int len = (rawData.charAt(i+1) - 240) * 100
						+ (rawData.charAt(i+2) - 240) * 10
						+ (rawData.charAt(i+3) - 240);
				if (len < 21)
					return l;
				l = rawData.substring(i + 4, i + 4 + len);
				break;
			default:
				break;
			}
		}
		return l;
	}

	@Override
	public final void finish() {
		String ident = new String("unknown");
		String type = new String("unknown");
		int devtype = 0;

		try {
			ident = getStatusText();
			// Only a status text of at least ten characters is classified, by its characters at
			// positions 7 to 9. For example, 5,9,0 gives the type EFT Terminal kompakt with
			// devtype 5. An unmatched triple becomes the type itself, with devtype 15.
			if (ident != null & ident.length() > 9) {
				if (ident.charAt(7) == '5' && ident.charAt(8) == '9'
						&& ident.charAt(9) == '0') {
					type = new String("EFT Terminal kompakt");
					devtype = 5;
				} else
				if (ident.charAt(7) == '6' && ident.charAt(8) == '9'
						&& ident.charAt(9) == '0') {
					type = new String("MCT 5500");
					devtype = 6;
				} else
						if (ident.charAt(7) == '7' && ident.charAt(8) == '9'
						&& ident.charAt(9) == '0') {
					type =  new String("MCT 5500 tlp");
					devtype = 7;
				} else
							if (ident.charAt(7) == '7' && ident.charAt(8) == '9'
							&& ident.charAt(9) == 'B') {
						type =  new String("MAT7000");
						devtype = 3;
					} else
								if (ident.charAt(7) == '2' && ident.charAt(8) == '2'
								&& ident.charAt(9) == '0') {
							type = new String("Artema family");
							devtype = 1;
						} else {
							type = ident.substring(7, 10);
							devtype = 15;
						}
			}
		} finally {
			// In finally, so the journal entry and the log line are still written if the lookup
			// throws; ident and type then stay unknown and devtype stays 0.
			String line = FileUtil.LINE_SEPARATOR // leading line feed
					+ "==========================================" + FileUtil.LINE_SEPARATOR
					+ "  ZVT-Firmware.....: " + ident + FileUtil.LINE_SEPARATOR
					+ "  ZVT-Terminaltyp..: " + type + FileUtil.LINE_SEPARATOR
					+ "==========================================";
			String doc = JournalXmlBuilder.buildDeviceEntry((short)devtype,ident);
			MerchantJournalWriter mjw = new MerchantJournalWriter(terminal);
			mjw.writeMerchantJournalQuietly(doc);
			Log.info(line);
		}
	}
	@Override
	public final FinalMessage getSettings() {
		return response;
	}
}
