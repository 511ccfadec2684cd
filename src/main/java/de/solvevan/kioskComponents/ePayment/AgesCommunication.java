package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.CommandException;

/**
 * This is used to pack pinpad commands and to parse remote communication containers.
 */
public class AgesCommunication {
	
	private static int STATE_OPEN = 0;
	private static int STATE_CLOSE = 1;
	private static int STATE_SEND = 2;
	private static int STATE_ANSWER = 3;
	
	private static int NO_STATUS = 999;
	
	private int status;
	private char[] data;
	private boolean successful;
	
	/**
	 * Creates an uninitialized RemoteCommunication object.
	 */
	public AgesCommunication() {
	}
	
	// --- Building things
	
	/**
	 * Creates a RemoteCommunication object out of a received raw data container.
	 * @param rawData the received raw data.
	 * @param origin the message on which to bind the resulting exceptions
	 * @throws CommandException in case the rawData hand a problem.
	 */
	public AgesCommunication (char[] rawData, ZvtTerminalMessage origin) throws CommandException {
		super();
		this.status = NO_STATUS;
		this.successful = false;
		parseRemoteData(rawData, origin);
	}
	
	/**
	 * The command for starting a remote communication.
	 *
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] openTransparentConnection() {
		short[] d = new short[1];
		d[0] = 0x01;
		Log.info("\t-->EFT: openTransparentConnection");
		return d;
	}

	/**
	 * The command for finishing a remote communication.
	 *
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] closeTransparentConnection(boolean eject) {
		short[] d = new short[1];
		d[0] = (short) (eject ? 0x02: 0x03);
		Log.info("\t-->EFT: closeTransparentConnection (eject=" + eject+")");
		return d;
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
		return d;
	}

	/**
	 * Ejects the credit/debit card.
	 *
	 * @param type 1 = acoustic, 2 = optic, 4 = no eject; everything else is sent as 0.
	 * @param eject_timeout 1 up to 255 seconds; 0 or less is sent as 255.
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] ejectCard(short type, short eject_timeout) {
		if (type != 1 &&
			type != 2 &&
			type != 4)
			type = 0;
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
		return d;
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
		return d;
	}
	
	/**
	 * Reads out a credit/debit card's magnetic data.
	 *
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] readMagneticCard(short track) {
		short[] d = new short[6];
		d[0] = 0x26;
		d[1] = 0x17;
		d[2] = 0x04;
		d[3] = 0x00;
		d[4] = 0x01;
		d[5] = track;
		Log.info("\t-->EFT: pinpad_readMagneticCard");
		return d;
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
		return d;
	}
	
	/**
	 * Sends data to chip.
	 *
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] sendToChip(String chipCommands) {
		short[] d = new short[(5+chipCommands.length())];
		d[0] = 0x26;
		d[1] = 0x14;
		d[2] = 0x01;
		d[3] = 0x00;
		d[4] = (short) chipCommands.length();
		for (int i=0;i<chipCommands.length();i++)
			d[5+i] = (short) chipCommands.charAt(i);
		Log.info("\t-->EFT: pinpad_send_to_chip");
		return d;
	}
	
	/**
	 * Shows the given (initial) display text.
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
		return d;
	}
	
	/**
	 * @param textLine 1 up to 7 are valid; all other values switch to line 1.
	 * @param column 0 up to 21 are valid; all other values switch to column 0.
	 * @param text To be displayed. Only up to 308 characters are used.
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] showDisplayText(short textLine, short column, String text) {
		if (column < 0 || column > 21)
			column = 0;
		if (textLine <= 0 || textLine > 7)
			textLine = 1;
		int len = (text == null) ? 0 : ((text.length() <= 308) ? text.length() : 308);
		short[] d = new short[len+4+1];
		int p = -1;
		d[++p] = 0x46;
		d[++p] = 0x01;
		d[++p] = column;
		d[++p] = textLine;
		for(int i=0; i < len; i++)
			d[++p] = (short) text.charAt(i);
		d[++p] = 0;
		Log.info("\t-->EFT: pinpad_cdf_show_display(column="+column+", row="+textLine+", txt="+text+")");
		return d;
	}

	/**
	 * @param textLine 1 up to 7 are valid; all other values switch to line 1.
	 * @param column 0 up to 21 are valid; all other values switch to column 0.
	 * @param text To be displayed. Only up to 308 characters are used.
	 * @param mac_bytes The MAC of the text.
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] showDisplayWithMac(short textLine, short column, String text, short[] mac_bytes) {
		if (textLine <= 0 || textLine > 7)
			textLine = 1;
		if (column < 0 || column > 21)
			column = 0;
		int len = (text == null) ? 0 : ((text.length() <= 308) ? text.length() : 308);
		if (mac_bytes.length != 8)
			throw new IllegalArgumentException ("The MAC of a display text must be of size 8!");
		short[] d = new short[2+mac_bytes.length+2+len+1];
		int p = -1;
		d[++p] = 0xC6;
		d[++p] = 0x01;
		for (int i=0; i < mac_bytes.length; i++)
			d[++p] = mac_bytes[i];
		d[++p] = column;
		d[++p] = textLine;
		for(int i=0; i < len; i++)
			d[++p] = (short) text.charAt(i);
		d[++p] = 0;
		Log.info("\t-->EFT: pinpad_cdf_show_display(column="+column+", row="+textLine+", txt="+text+", mac="+DataConverter.shortsToHexColon(mac_bytes)+")");
		return d;
	}

	/**
	 * Get Pinpad Status at hand of status-byte and status-index.
	 *
	 * @return the byte[] for the frame's data block.
	 */
	public static final short[] getPinpadStatus() {
		short[] d = new short[2];
		d[0] = TerminalConstants.commandCapT[0];
		d[1] = TerminalConstants.commandCapT[1];
		Log.info("\t-->EFT: pinpad_get_status");
		return d;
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
		return d;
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
		return d;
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
		return d;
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
		return d;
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
		return d;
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
		d[2] = withChip ? (short)0x01 : (short)0x04;
		d[3] = 0x0F;
		d[4] = 0x04;
		d[5] = functions;
		d[6] = 0x01;
		d[7] = 0x00;
		d[8] = 0x0E;
		Log.info("\t-->EFT: pinpad_karte_anfragen");
		return d;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the data
	 */
	public char[] getData() {
		return data;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(char[] data) {
		this.data = data;
	}

	/**
	 * @return the successful
	 */
	public boolean isSuccessful() {
		return successful;
	}

	/**
	 * @param successful the successful to set
	 */
	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}
	
	/**
	 * Called within the constructor {@link #AgesCommunication(char[], ZvtTerminalMessage)}.
	 * Parses given raw data and sets the necessary fields accordingly.
	 *
	 * @param rawData the received raw data.
	 * @param origin the message on which to bind the resulting exceptions
	 * @throws CommandException in case the rawData hand a problem.
	 */
	private void parseRemoteData(char[] rawData, ZvtTerminalMessage origin) throws CommandException {
		if (rawData.length < 3) {
			throw new CommandException(
					29,
					"Received RemoteCommunication data is too short.",
					origin);
		}
		if (rawData[0] != '\t') {
			throw new CommandException(
					29,
					"Received RemoteCommunication data doesn't start with correct byte.",
					origin);
		}
		switch (rawData[1]) {
			case '\u0001':
				setStatus(STATE_OPEN);
				Log.info("\t<--EFT: AGES: open connection");
				break;
			case '\u0003':
				setStatus(STATE_CLOSE);
				Log.info("\t<--EFT: AGES: close connection");
				break;
			case '\u0002':
				setStatus(STATE_SEND);
				Log.info("\t<--EFT: AGES: send data ("+(rawData.length-3)+" bytes) to network provider");
				break;
			case '\u0004':
				setStatus(STATE_ANSWER);
				Log.info("\t<--EFT: answer from provider?");
				break;
			default:
				throw new CommandException(
						29,
						"Received RemoteCommunication data doesn't have expected instruction.",
						origin);
		}
		setSuccessful(rawData[2] != '\n');
		if ((rawData.length > 3)) {
			char[] data = new char[rawData.length - 3];
			for(int i=3; i < rawData.length; i++)
				data[i-3] = rawData[i];
			setData(data);
		}
	}
	
}
