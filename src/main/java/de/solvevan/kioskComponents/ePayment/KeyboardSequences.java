package de.solvevan.kioskComponents.ePayment;

/**
 * This contains keyboard sequences used internally.
 */
public final class KeyboardSequences
{
	
	/**
	 * The keyboard sequence {15, 16}.
	 */
	public static final short[] KEY_SEQ_16 = new short[] {
		15,
		16
	};
	/**
	 * The keyboard sequence {15, 17}.
	 */
	public static final short[] KEY_SEQ_17 = new short[] {
		15,
		17
	};
	/**
	 * The keyboard sequence {15, 18}.
	 */
	public static final short[] KEY_SEQ_18 = new short[] {
		15,
		18
	};
	/**
	 * Unlike KEY_SEQ_16 to KEY_SEQ_18, these are private and not final, so only this class can
	 * read or set them.
	 */
	private static short[] KEY_SEQ_19;
	private static short[] KEY_SEQ_20;
	private static short[] KEY_SEQ_21;
	private static short[] KEY_SEQ_22;
	
	static {
		// These sequences are built but never stored in the fields above.
		short[] seq19 = {15, 19};
		short[] seq20 = {15, 20};
		short[] seq21 = {15, 21};
		short[] seq22 = {15, 22};
	}
	
}
