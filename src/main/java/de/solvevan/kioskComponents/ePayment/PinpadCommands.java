package de.solvevan.kioskComponents.ePayment;

/**
 * Builds pinpad commands and wraps them into frames via {@link PinpadFrameEncoder}.
 */
public final class PinpadCommands extends PinpadFrameEncoder
{
	
	/**
	 * Just a constructor.
	 * @param constructed passed to the super class.
	 */
	private PinpadCommands (String constructed) {
		// Private, so no instance is made outside this class; callers use the static builders,
		// each of which returns an already wrapped frame.
		super(constructed);
	}
	
	// --- Building things
	
	/**
	 * The command for communicating with the pinpad system transparently.
	 *
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] openTransparentConnection() {
		short[] d = new short[1];
		d[0] = 0x01;
		Log.info("\t-->EFT: openTransparentConnection");
		// Open and close are wrapped with wrapSubcommand1; every other command in this class goes
		// through wrapSubcommand2.
		return PinpadFrameEncoder.wrapSubcommand1 (d);
	}

	/**
	 * The command for finishing the transparent communicating with the pinpad
	 * system.
	 *
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] closeTransparentConnection(boolean eject) {
		short[] d = new short[1];
		d[0] = (short) (eject ? 0x02: 0x03);
		Log.info("\t-->EFT: closeTransparentConnection (eject=" + eject+")");
		return PinpadFrameEncoder.wrapSubcommand1 (d);
	}
	
	/**
	 * Resets the pinpad.
	 *
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] pinpadReset() {
		short[] d = new short[2];
		d[0] = TerminalConstants.commandHeaderA[0];
		d[1] = TerminalConstants.commandHeaderA[1];
		Log.info("\t-->EFT: pinpad_reset");
		return PinpadFrameEncoder.wrapSubcommand2 (d);
	}

	/**
	 * Ejects the credit/debit card.
	 *
	 * @param type 1 = acoustic, 2 = optic, 4 = no eject; everything else is sent as 0.
	 * @param eject_timeout 1 up to 255 seconds; 0 or less is sent as 255.
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] ejectCard(short type, short eject_timeout) {
		// Any type other than 1, 2 or 4 is sent as 0, so the log below can only show it as 0.
		if (type != 1 &&
			type != 2 &&
			type != 4)
			type = 0;
		// Only zero or negative timeouts are replaced; values above 255 pass through unchanged.
		if (eject_timeout <= 0)
			eject_timeout = 255;
		short[] d = new short[9];
		d[0] = 0x26;
		d[1] = 0x15;
		d[2] = 0x01;
		d[3] = type;
		d[4] = 4;
		d[5] = eject_timeout;
		d[6] = 1;
		d[7] = 0;
		d[8] = 2;
		StringBuffer buf = new StringBuffer();
		buf.append("\t-->EFT: pinpad_eject_card (");
		switch (type) {
			case 1:
				buf.append("accustic, ");
				break;
			case 2:
				buf.append("optic, ");
				break;
			case 4:
				buf.append("no_eject, ");
				break;
			default:
				buf.append(Short.toString(type)+", ");
		}
		buf.append(Short.toString(eject_timeout)).append(")");
		Log.info(buf.toString());
		return PinpadFrameEncoder.wrapSubcommand2 (d);
	}
	
	/**
	 * Reads out a credit/debit card's chip.
	 * 
	 * @param switchingLevel
	 * 		1=18/40 contacts(bottom),
	 * 		2=18/40 contacts(middle),
	 * 		3=18/40 contacts(top center),
	 * 		4=8 contacts,
	 * 		8=40 contacts
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] readChipCard(short switchingLevel) {
		short[] d = new short[10];
		d[0] = 0x26;
		d[1] = 0x64;
		d[2] = 0x01;
		d[3] = 0x01;
		d[4] = 0x05;
		d[5] = switchingLevel;
		d[6] = 0x10;
		d[7] = 0x10;
		d[8] = 0x00;
		d[9] = (short) 250;                   // Required data: 250 bytes
		Log.info("\t-->EFT: pinpad_chipkarte_lesen");
		return PinpadFrameEncoder.wrapSubcommand2 (d);
	}
	
	/**
	 * Reads out a credit/debit card's magnetic data.
	 *
	 * @return the byte[] for the frame's data block.
	 */
	private static short[] readMagneticCard(short track) {
		// Private, so only this class can build this frame.
		short[] d = new short[6];
		d[0] = 0x26;
		d[1] = 0x17;
		d[2] = 0x04;
		d[3] = 0x00;
		d[4] = 0x01;
		d[5] = track;
		Log.info("\t-->EFT: pinpad_readMagneticCard");
		return PinpadFrameEncoder.wrapSubcommand2 (d);
	}

	/**
	 * Gets magnetic data.
	 *
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] getMagneticData(short track) {
		short[] d = new short[5];
		d[0] = 0x26;
		d[1] = 0x16;
		d[2] = 0x04;
		d[3] = track;
		d[4] = 0x00;
		Log.info("\t-->EFT: pinpad_getMagneticData(track="+track+")");
		return PinpadFrameEncoder.wrapSubcommand2 (d);
	}
	
	/**
	 * Sends data to chip.
	 *
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] sendToChip(String chipCommands) {
		// A null chipCommands throws NullPointerException here. The block is 5 header entries plus
		// one per char, each holding that char's UTF-16 value; e.g. 4 chars give 9 entries with
		// d[4] = 4.
		short[] d = new short[(5+chipCommands.length())];
		d[0] = 0x26;
		d[1] = 0x14;
		d[2] = 0x01;
		d[3] = 0x00;
		d[4] = (short) chipCommands.length();
		for (int i=0;i<chipCommands.length();i++)
			d[5+i] = (short) chipCommands.charAt(i);
		Log.info("\t-->EFT: pinpad_send_to_chip");
		return PinpadFrameEncoder.wrapSubcommand2 (d);
	}
	
	/**
	 * Shows the given display text.
	 *
	 * @param type 1=show message
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] showDisplayCdf(short type) {
		short[] d = new short[5];
		d[0] = 0x06;
		d[1] = 0xF1;
		d[2] = 0x01;
		d[3] = 0x00;
		d[4] = type;
		Log.info("\t-->EFT: pinpad_cdf_show_display("+type+")");
		return PinpadFrameEncoder.wrapSubcommand2 (d);
	}
	
	/**
	 * Shows text on the pinpad display.
	 * 
	 * @param column 0 up to 21 are valid; all other values switch to column 0.
	 * @param row 1 up to 7 are valid; all other values switch to line 1.
	 * @param text To be displayed. Only up to 308 characters are used.
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] showDisplayText(short row, short column, String text) {
		// Parameters come as (row, column), but the block carries column before row.
		if (column < 0 || column > 21)
			column = 0;
		if (row <= 0 || row > 7)
			row = 1;
		// Null text sends only the header and the 0 terminator; longer text is cut at 308 chars.
		int len = (text == null) ? 0 : ((text.length() <= 308) ? text.length() : 308);
		// Two command bytes, column, row, the text, then a 0 terminator: "AB" gives 7 entries.
		short[] d = new short[len+4+1];
		int p = -1;
		d[++p] = 0x46;
		d[++p] = 0x01;
		d[++p] = column;
		d[++p] = row;
		for(int i=0; i < len; i++)
			d[++p] = (short) text.charAt(i);
		d[++p] = 0;
		// The log shows the whole text, even when only the first 308 chars were sent.
		Log.info("\t-->EFT: pinpad_cdf_show_display(column="+column+", row="+row+", txt="+text+")");
		return PinpadFrameEncoder.wrapSubcommand2 (d);
	}

	/**
	 * Shows text on the pinpad display, secured by a MAC.
	 * 
	 * @param column 0 up to 21 are valid; all other values switch to column 0.
	 * @param row 1 up to 7 are valid; all other values switch to line 1.
	 * @param text To be displayed. Only up to 308 characters are used.
	 * @param mac_bytes The MAC of the text.
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] showDisplayWithMac(short row, short column, String text, short[] mac_bytes) {
		if (row <= 0 || row > 7)
			row = 1;
		if (column < 0 || column > 21)
			column = 0;
		int len = (text == null) ? 0 : ((text.length() <= 308) ? text.length() : 308);
		// The MAC is checked after row and column are clamped; a null mac_bytes throws
		// NullPointerException, any length but 8 IllegalArgumentException.
		if (mac_bytes.length != 8)
			throw new IllegalArgumentException ("The MAC of a display text must be of size 8!");
		// 13 fixed entries plus the text: two command bytes, 8 MAC bytes, column, row and the 0
		// terminator; "AB" gives 15.
		short[] d = new short[2+mac_bytes.length+2+len+1];
		int p = -1;
		d[++p] = 0xC6;
		d[++p] = 0x01;
		// Unlike showDisplayText, the 8 MAC bytes come before column and row.
		for (int i=0; i < mac_bytes.length; i++)
			d[++p] = mac_bytes[i];
		d[++p] = column;
		d[++p] = row;
		for(int i=0; i < len; i++)
			d[++p] = (short) text.charAt(i);
		d[++p] = 0;
		Log.info("\t-->EFT: pinpad_cdf_show_display(column="+column+", row="+row+", txt="+text+", mac="+DataConverter.shortsToHexColon(mac_bytes)+")");
		return PinpadFrameEncoder.wrapSubcommand2 (d);
	}

	/**
	 * Builds the keyboard flush command.
	 *
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] keyboardFlush() {
		short[] d = new short[2];
		d[0] = 0x46;
		d[1] = 0x13;
		Log.info("\t-->EFT: pinpad_keyboard_flush()");
		return PinpadFrameEncoder.wrapSubcommand2 (d);
	}

	/**
	 * Builds the keyboard get command.
	 * 
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] keyboardGet() {
		short[] d = new short[2];
		d[0] = 0x46;
		d[1] = 0x12;
		Log.info("\t-->EFT: pinpad_keyboard_get()");
		return PinpadFrameEncoder.wrapSubcommand2 (d);
	}

	/**
	 * Builds the keyboard start command.
	 * 
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] keyboardStart() {
		short[] d = new short[2];
		d[0] = 0x46;
		d[1] = 0x14;
		Log.info("\t-->EFT: pinpad_keyboard_start()");
		return PinpadFrameEncoder.wrapSubcommand2 (d);
	}
	
	/**
	 * Builds the keyboard test command.
	 *
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] keyboardTest() {
		short[] d = new short[2];
		d[0] = 0x46;
		d[1] = 0x11;
		Log.info("\t-->EFT: pinpad_keyboard_test()");
		return PinpadFrameEncoder.wrapSubcommand2 (d);
	}
	
	/**
	 * Gets Pinpad Gruppennummer.
	 *
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] getGroupNumber() {
		short[] d = new short[3];
		d[0] = 0x05;
		d[1] = 0x03;
		d[2] = 0x02;
		Log.info("\t-->EFT: pinpad_get_gruppennummer");
		return PinpadFrameEncoder.wrapSubcommand2 (d);
	}
	
	/**
	 * Gets Pinpad Status at hand of status-byte and status-index.
	 *
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] getPinpadStatus() {
		short[] d = new short[2];
		d[0] = TerminalConstants.commandCapT[0];
		d[1] = TerminalConstants.commandCapT[1];
		Log.info("\t-->EFT: pinpad_get_status");
		return PinpadFrameEncoder.wrapSubcommand2 (d);
	}
	
	/**
	 * Requests the card with/without chip status, records on card and ATR.
	 *
	 * @param functions Bitmap of the functions the pinpad is to report to the PC.
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] requestCardInfo(short functions, boolean withChip) {
		short[] d = new short[9];
		d[0] = 0x26;
		d[1] = 0x12;
		// Only the third byte depends on withChip: 0x01 with chip, 0x04 without.
		d[2] = withChip ? (short)0x01 : (short)0x04;
		d[3] = 0x0F;
		d[4] = 0x04;
		d[5] = functions;
		d[6] = 0x01;
		d[7] = 0x00;
		d[8] = 0x0E;
		Log.info("\t-->EFT: pinpad_karte_anfragen");
		return PinpadFrameEncoder.wrapSubcommand2 (d);
	}
}
