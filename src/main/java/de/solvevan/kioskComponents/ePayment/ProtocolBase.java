package de.solvevan.kioskComponents.ePayment;

import java.util.Date;

/**
 * A base class with shared helpers for the protocol classes.
 */
public abstract class ProtocolBase {
    /** Protocol code '0'. */
    private static short CODE_0 = 0;

    /** Protocol code '1'. */
    private static short CODE_1 = 1;

    /** Protocol code '2'. */
    private static short CODE_2 = 2;

    /** Protocol code '3'. */
    private static short CODE_3 = 3;

    /** Protocol code '4'. */
    private static short CODE_4 = 4;

    /** Protocol code '5'. */
    private static short CODE_5 = 5;

    /** Protocol code '6'. */
    private static short CODE_6 = 6;

    /** Protocol code '7'. */
    private static short CODE_7 = 7;

    /** Protocol code '8'. */
    private static short CODE_8 = 8;

    /** Protocol code '9'. */
    private static short CODE_9 = 9;

    /** Protocol code '10'. */
    private static short CODE_10 = 10;

    /** Protocol code '11'. */
    private static short CODE_11 = 11;

    /** Protocol code '12'. */
    private static short CODE_12 = 12;

    /** Protocol code '99'. */
    private static short CODE_99 = 99;

    /** Protocol code '-1'. */
    private static short CODE_MINUS_ONE = (short) -1;

    /**
     * The current date used for commands/answers that need a timestamp.
     */
    protected static Date currentDate = null;

    /**
     * Sets the current date used for commands/answers that need a timestamp.
     * 
     * @param currentDate
     *            The date.
     */
    public static final void setCurrentDate(Date currentDate) {
        // The date is static, so one value serves every protocol instance.
        ProtocolBase.currentDate = currentDate;
    }

    /**
     * Parses the length field at the specified index in the given chars
     * array. A first character below 0x80 is the length itself; 0x81 and 0x82
     * announce one or two following length characters.
     * 
     * @param buffer
     *            The characters array that contains the command.
     * @param index
     *            The index where the length code stars.
     * 
     * @return The length and the number of additional length characters.
     */
    public static final CounterPair parseLength(final char[] buffer,
                                                final int index) {
        // Only values below 0x80, 0x81 and 0x82 are handled; for any other first character the
        // pair is returned as constructed.
        CounterPair result = new CounterPair();

        // E.g. 0x20 gives length 32 with no additional characters.
        if (buffer[index] < 0x80) {
            result.length = buffer[index];
            result.additionalBytes = 0;
        } else if (buffer[index] == 0x81) {
            // E.g. 0x81 0xC8 gives length 200; index + 1 must lie within the buffer.
            result.length = buffer[index + 1];
            result.additionalBytes = 1;
        } else if (buffer[index] == 0x82) {
            // Two characters, high first: 0x82 0x01 0x2C gives 300. Characters are not masked, so
            // each must hold a single byte value.
            result.length = ((buffer[index + 1] << 8) + buffer[index + 2]);
            result.additionalBytes = 2;
        }

        return result;
    }
}
