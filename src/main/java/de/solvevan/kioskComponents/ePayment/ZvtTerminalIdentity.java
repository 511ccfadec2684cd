package de.solvevan.kioskComponents.ePayment;

/**
 * This class is necessary for giving the special behavior when encoding the
 * cvv element.
 */
public final class ZvtTerminalIdentity extends DeviceSettings {
	
	/**
	 * @param constructed passed to the super class.
	 */
	public ZvtTerminalIdentity (String constructed) {
		super (constructed);
	}
	
	/**
	 * Encodes the card verification number as a two byte BCD element.
	 *
	 * @param buffer the buffer for writing bytes to.
	 * @param off the position after which the bytes are written.
	 * @param props the properties holding the card verification number.
	 * @return the amount of bytes written to buffer.
	 */
	@Override
	public final int encodeCvv(short[] buffer, int off, PayProperties props) {
		final int initial = off;
		Long cvv = props.getCardNumberVerification();
		// With no verification number nothing is written and 0 is returned; otherwise the tag and
		// two bytes give 3.
		if (cvv != null) {
			byte[] cvv_bcd = (cvv == null) ? new byte[0] : DataConverter.packLongDigits(cvv.longValue(), 2, (byte) 0, true);
			buffer[++off] = 0x3A;
			// Masking turns the signed byte into 0 to 255, e.g. byte -103 becomes 153.
			buffer[++off] = (short)(cvv_bcd[0] & 0x00FF);
			buffer[++off] = (short)(cvv_bcd[1] & 0x00FF);
		}
		return off-initial;
	}

}
