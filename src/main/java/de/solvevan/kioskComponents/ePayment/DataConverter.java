/*
 * Static conversion helpers that turn strings and numbers into packed byte layouts and back: BCD
 * nibbles, hex dumps, EBCDIC digits, UTF-8 bytes and a nibble-literal text form, plus string
 * splitting, replacing, padding, rounding and masking. Public BCD encoders all end in packDigits,
 * directly or through packLongDigits. The decoders read nibble positions from a char[] in which
 * each char carries one byte. Every hex dump formats its values through charToHex, and the
 * card-masking methods all end in maskAllButLast4Hash. The only shared state is the static fields,
 * and no method depends on another having been called first.
 */
package de.solvevan.kioskComponents.ePayment;

import java.awt.Toolkit;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;

/**
 * Beinhaltet alle möglichen Konverter.
 * <p>
 */
public final class DataConverter {

    /**
     * Tiny amount added before Math.round in the rounding methods. It lifts a value that floating
     * arithmetic left just below a .5 boundary over it, e.g. 2.4999999999999996 becomes about
     * 2.5000000000009996 and rounds to 3.
     */
    private static double epsilon = 1.0E-12D;

    /**
     * These public formatters are single shared static instances. SimpleDateFormat keeps mutable
     * parse and format state, so use from several threads at once needs outside synchronization.
     */
    public static SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm");

    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    public static SimpleDateFormat monthYearFormat = new SimpleDateFormat("MM.yyyy");

    public static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static SimpleDateFormat isoDateTimeShortFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private static SimpleDateFormat dateFormatOne = new SimpleDateFormat(
            "HHmmss");

    private static SimpleDateFormat dateFormatTwo = new SimpleDateFormat(
            "yyMMdd");

    public static SimpleDateFormat yearMonthFormat = new SimpleDateFormat(
            "yyMM");

    public static SimpleDateFormat monthYearShortFormat = new SimpleDateFormat(
            "MMyy");

    /**
     * Nimmt eine Zeichenkette entgegen und zerteilt sie anhand des
     * festgelegten Delimiters.
     *
     * @param theString Eingabezeichenkette
     * @param delim     Der Delimiter
     * @return Array mit Teilketten
     */
    public static String[] splitString(String theString, String delim) {
        // A null input yields an empty array rather than an exception; a null delimiter still
        // throws at delim.length().
        if (theString == null)
            return new String[0];
        // This guard is required: with a zero-length delimiter regionMatches succeeds at every
        // position, rpos would step back by one and forward again, and the loop would never end.
        if (delim.length() == 0)
            return new String[]{theString};
        // quick test to determine if we need to split
        if (theString.length() > 2 && theString.charAt(0) == '\"' && theString.charAt(theString.length() - 1) == '\"')
            return new String[]{theString};

        // stringStartIndex marks where the current piece begins. It moves past each delimiter that
        // is found.
        int stringStartIndex = 0, delimLen = delim.length(), strLen = theString.length();
        String[] stringPieces = new String[0];
        int rpos;

        // Scans every position for the delimiter. For "a,b" with ",", a match at 1 emits "a" and
        // moves the start to 2; the tail "b" is added after the loop, giving ["a","b"].
        for (rpos = 0; rpos < strLen; rpos++) {
            if (theString.regionMatches(rpos, delim, 0, delimLen)) {
                String nextPiece = theString.substring(stringStartIndex, rpos);
                stringPieces = appendToArray(stringPieces, nextPiece);
                // Jumps over the rest of a multi-character delimiter; the loop's own increment
                // supplies the final step. For "a::b" a match at 1 sets rpos to 2, the start to 3,
                // and scanning resumes at 3.
                rpos += delimLen - 1;
                stringStartIndex = rpos + 1;
            }
        }

        // After the loop rpos equals strLen, so the last piece is always appended, even when
        // empty. "a," gives ["a",""], and "" gives [""].
        if (rpos >= stringStartIndex) {
            String nextPiece = rpos > stringStartIndex ? theString.substring(stringStartIndex, rpos) : "";
            stringPieces = appendToArray(stringPieces, nextPiece);
        }

        return stringPieces;
    }

    /**
     * Returns a new array one element longer, with item last. A null item leaves the array
     * unchanged, and a null array counts as empty. splitString grows its result through this
     * method, one piece per call.
     */
    private static String[] appendToArray(String[] array, String item) {
        if (item == null)
            return array;
        if (array == null)
            array = new String[0];

        int l = array.length;
        String[] grown = new String[l + 1];

        if (l > 0)
            System.arraycopy(array, 0, grown, 0, l);

        grown[l] = item;
        return grown;
    }

    /**
     * Ersetzt innerhalb der Eingabezeichenkette alle auftretenden
     * Zeichenketten und tauscht sie gegen eine neue Zeichenkette aus.
     *
     * @param base Zeichenkette, in der etwas ersetzt werden soll
     * @param from Objekt, das ersetzt werden soll
     * @param to   Objekt mit dem das alte Objekt ersetzt werden soll
     * @throws IllegalArgumentException Einer der Parameter ist null
     */
    public static String replaceAll(String base, String from, String to)
            throws IllegalArgumentException {

        // All three arguments are checked before any work, so an IllegalArgumentException carries
        // a message naming the null one.
        if (base == null)
            throw new IllegalArgumentException("The base string is NULL");

        if (from == null)
            throw new IllegalArgumentException("The search string is NULL");

        if (to == null)
            throw new IllegalArgumentException("The replace string is NULL");

        // An empty search string must return early. indexOf("", prev) always returns prev, so the
        // loop below would append forever.
        if (from.equals(""))
            return base;

        StringBuffer ret = new StringBuffer();
        int prev = 0;
        int idx = 0;
        int searchLength = from.length();

        // Copies the text before each match, then the replacement, and continues right after the
        // match. Matches never overlap: "aaa" with "aa"→"b" finds index 0, continues at 2, finds
        // nothing more and gives "ba".
        while (idx >= 0) {
            idx = base.indexOf(from, prev);
            if (idx >= 0) {
                String sub = base.substring(prev, idx);
                ret = ret.append(sub);
                ret = ret.append(to);
                prev = idx + searchLength;
            }
        }
        // Appends whatever follows the last match, or the whole base when nothing matched.
        ret = ret.append(base.substring(prev, base.length()));

        return ret.toString();
    }

    /**
     * Hängt zwei Objekte aneinander und trennt sie ggf. mit einem Leerzeichen
     *
     * @param str1  erste Zeichenkette
     * @param str2  zweite Zeichenkette
     * @param force Wenn true wird str2 immer an str1 angehängt, auch wenn es schon in str1
     *              vorkommt.
     */
    public static final String joinWords(String str1, String str2,
                                         boolean force) {

        // A null side yields the other side unchanged, so two nulls yield null.
        if (str1 == null)
            return str2;
        if (str2 == null)
            return str1;
        // When either side is empty the two are concatenated without a separator and without the
        // containment check.
        if ((str1.length() == 0) || (str2.length() == 0))
            return str1 + str2;

        // Containment is a plain substring test, not a word test: joinWords("Karte", "art", false)
        // returns "Karte", while force=true gives "Karte art".
        if (!force) {
            if (str1.indexOf(str2) != -1)
                return str1;
        }

        return str1 + " " + str2;
    }

    /**
     * Überprüft, ob das uebergebene Objekt nicht null ist.
     * Wenn dennoch null uebergeben wurde, generiert diese Funktion
     * eine IllegalArgumentException.
     */
    public static void assertNotNull(Object param) {

        if (param == null)
            throw new IllegalArgumentException("Argument must not be null.");
    }

    public static void assertBothNotNull(Object param_one, Object param_two) {

        if ((param_one == null) || (param_two == null))
            throw new IllegalArgumentException("Argument must not be null.");
    }

    public static void assertThreeNotNull(Object param_one, Object param_two,
                                          Object param_three) {

        if ((param_one == null) || (param_two == null) || param_three == null)
            throw new IllegalArgumentException("Argument must not be null.");
    }

    private static void assertFourNotNull(Object param_one, Object param_two,
                                          Object param_three, Object param_four) {

        if ((param_one == null) || (param_two == null) || (param_three == null)
                || (param_four == null))
            throw new IllegalArgumentException("Argument must not be null.");
    }

    /**
     * Checks for null first, so isEmpty is never called on null; both cases throw
     * IllegalArgumentException with different messages.
     */
    private static void assertNotEmpty(String str) {

        // Argument darf nicht null sein
        assertNotNull(str);

        if (str.isEmpty())
            throw new IllegalArgumentException("Argument must not be empty.");
    }

    /**
     * Same two-step check as assertNotEmpty, applied to two strings; the null check runs for both
     * before either emptiness test.
     */
    private static void assertBothNotEmpty(String str_one, String str_two) {

        assertBothNotNull(str_one, str_two);

        if (str_one.isEmpty() || str_two.isEmpty())
            throw new IllegalArgumentException("Argument must not be empty.");
    }

    /**
     * Null check for all three through assertThreeNotNull, then one emptiness test covering all
     * three.
     */
    private static void assertThreeNotEmpty(String param_one, String param_two,
                                            String param_three) {

        assertThreeNotNull(param_one, param_two, param_three);

        if (param_one.isEmpty() || param_two.isEmpty() || param_three.isEmpty())
            throw new IllegalArgumentException("Argument must not be empty.");
    }

    /**
     * Four-argument form of the same null-then-empty check.
     */
    private static void assertFourNotEmpty(String param_one, String param_two,
                                           String param_three, String param_four) {

        assertFourNotNull(param_one, param_two, param_three, param_four);

        if (param_one.isEmpty() || param_two.isEmpty() || param_three.isEmpty()
                || param_four.isEmpty())
            throw new IllegalArgumentException("Argument must not be empty.");
    }

    /**
     * Rounds half away from zero to a whole number, because precision here is 10^0 = 1: 2.5 gives
     * 3.0 and -2.5 gives -3.0.
     */
    private static double roundValue(double value, int decimal_position) {

        boolean isNegative = value < 0;
        double precision = Math.pow(10, 0);
        value = Math.abs(value);
        // Rounding the absolute value and restoring the sign afterwards makes negative halves
        // round away from zero; Math.round(-2.5) alone would give -2.
        value = Math.round(value * precision + epsilon) / precision;

        return isNegative ? -value : value;
    }

    /**
     * Rundet den uebergebenen Wert korrekt kaufmaennisch
     *
     * @param value Zu rundender Wert
     * @return Gerundeter Wert als Long
     */
    public final static long roundToLong(double value) {

        // Same half-away-from-zero rounding as roundValue; precision is 10^0 = 1, so the double
        // holds a whole number before conversion.
        int decimal_position = 0;
        // Example: -2.5 is flagged negative, becomes 2.5, rounds to 3.0 and is negated to -3.0, so
        // the method returns -3.
        boolean isNegative = value < 0;
        double precision = Math.pow(10, decimal_position);
        value = Math.abs(value);
        value = Math.round(value * precision + epsilon) / precision;
        value = isNegative ? -value : value;
        // The value is already whole, so longValue loses nothing in range; doubles outside the
        // long range saturate at Long.MIN_VALUE or Long.MAX_VALUE under Java's double-to-long
        // conversion.
        Double val = new Double(value);
        return val.longValue();
    }

    /**
     * Computes a 16-bit checksum bit by bit. Each byte is consumed least significant bit first,
     * and the running value shifts right and is XORed with 0xA001 whenever the incoming bit and
     * the running value's low bit differ. The running value starts at 0.
     */
    private static char crc16(byte[] bytes) {

        char crc16 = 0, inverted;

        for (byte b : bytes) {
            for (char i = 0; i < 8; i++) {
                // Only bit 0 of b is tested. After k shifts it holds original bit k for k < 8, so
                // the sign extension of byte b has no effect on the result.
                inverted = (((b ^ crc16) & 1) > 0) ? (char) 0xA001 : 0;
                crc16 = (char) ((crc16 >> 1) ^ inverted);
                b = (byte) (b >> 1);
            }
        }

        // Swaps the two bytes of the result: a running value of 0x1234 is returned as 0x3412. The
        // cast to char discards bits shifted above bit 15.
        return (char) ((crc16 << 8) | (crc16 >> 8));
    }

    /**
     * Same checksum as crc16, computed over the low eight bits of each char of the string.
     */
    private static char crc16OfString(String baehand) {

        // The (byte) cast keeps only the low eight bits of each char, so 'ä' (0xE4) contributes
        // 0xE4, and a char such as 0x20AC contributes 0xAC.
        byte[] baehandBytes = new byte[baehand.length()];
        for (int i = 0; i < baehand.length(); ++i)
            baehandBytes[i] = (byte) baehand.charAt(i);

        char crc16 = 0, inverted;

        for (byte b : baehandBytes) {
            for (char i = 0; i < 8; i++) {
                inverted = (((b ^ crc16) & 1) > 0) ? (char) 0xA001 : 0;
                crc16 = (char) ((crc16 >> 1) ^ inverted);
                b = (byte) (b >> 1);
            }
        }

        return (char) ((crc16 << 8) | (crc16 >> 8));
    }

    /**
     * Truncates each char to its low eight bits in order, exactly as crc16OfString does before
     * checksumming.
     */
    private static byte[] stringToBytes(String data) {

        byte[] baehandBytes = new byte[data.length()];

        for (int i = 0; i < data.length(); ++i)
            baehandBytes[i] = (byte) data.charAt(i);

        return baehandBytes;
    }

    /**
     * Packs decimal digit characters two per byte, high nibble first, into exactly len bytes, then
     * fills every remaining nibble with pad_char. Example: "123" with pad 0x0F and len 3 gives 12
     * 3F FF. Digits beyond 2*len are dropped, and a null value yields all padding.
     */
    public static byte[] packBcd(String value, byte pad_char, int len) {

        byte[] ret = new byte[len];
        int byte_array_index = -1;
        int nibble = 1;
        int rpos;

        if (value != null) {
            // nibble == 1 means the next digit starts a new byte; it alternates after every digit,
            // and the padding loop below continues from the same parity.
            for (rpos = 0; rpos < value.length() && rpos < 2 * len; rpos += 1) {

                if (nibble != 0) {
                    byte_array_index += 1;
                    // value.charAt(rpos) - '0' gives 0..9 for digits; multiplying by 16 moves it
                    // into the high nibble.
                    ret[byte_array_index] = (byte) (16 * (value.charAt(rpos) - '0'));
                } else
                    ret[byte_array_index] += (byte) (value.charAt(rpos) - '0');

                nibble = (nibble == 0) ? 1 : 0;
            }
        } else
            rpos = 0;

        // Continues from where the digits stopped. If they ended mid-byte, the first pad goes into
        // that byte's low nibble; pad_char 0x0F gives 0xF0 as a high nibble and 0x0F as a low one.
        for (; rpos < 2 * len; rpos += 1) {
            if (nibble != 0) {
                byte_array_index += 1;
                ret[byte_array_index] = (byte) (16 * pad_char);
            } else
                ret[byte_array_index] += pad_char;

            nibble = (nibble == 0) ? 1 : 0;
        }

        return ret;
    }

    private static byte[] packDottedDigits(String dotted, byte pad, int len) {
        byte[] ret = new byte[len];
        int pos, next;
        int i, j;

        i = 0;

        // Needs three dots: with fewer, an index is -1 and the substring calls below throw.
        // Characters after a fourth dot stay inside s4.
        pos = dotted.indexOf('.', i);
        next = dotted.indexOf('.', pos + 1);
        i = dotted.indexOf('.', next + 1);

        String s1 = dotted.substring(0, pos);
        String s2 = dotted.substring(pos + 1, next);
        String s3 = dotted.substring(next + 1, i);
        String s4 = dotted.substring(i + 1);

        // Each group occupies three nibbles chosen by its length. A group of one digit gives
        // 0,0,d, two digits give 0,d1,d2, and three or more give the first three characters.
        if (len > 0)
            ret[0] = (byte) (16 * (((s1.length() > 2) ? s1.charAt(0) : '0') - '0'));

        if (len > 0)
            ret[0] += (byte) (((s1.length() > 2) ? s1.charAt(1) : ((s1.length() > 1) ? s1
                    .charAt(0) : '0')) - '0');

        if (len > 1)
            ret[1] = (byte) (16 * (((s1.length() > 2) ? s1.charAt(2) : ((s1.length() > 1) ? s1
                    .charAt(1) : ((s1.length() > 0) ? s1.charAt(0) : '0'))) - '0'));

        if (len > 1)
            ret[1] += (byte) (((s2.length() > 2) ? s2.charAt(0) : '0') - '0');

        if (len > 2)
            ret[2] = (byte) (16 * (((s2.length() > 2) ? s2.charAt(1) : ((s2.length() > 1) ? s2
                    .charAt(0) : '0')) - '0'));

        if (len > 2)
            ret[2] += (byte) (((s2.length() > 2) ? s2.charAt(2) : ((s2.length() > 1) ? s2
                    .charAt(1) : ((s2.length() > 0) ? s2.charAt(0) : '0'))) - '0');

        if (len > 3)
            ret[3] = (byte) (16 * (((s3.length() > 2) ? s3.charAt(0) : '0') - '0'));

        if (len > 3)
            ret[3] += (byte) (((s3.length() > 2) ? s3.charAt(1) : ((s3.length() > 1) ? s3
                    .charAt(0) : '0')) - '0');

        if (len > 4)
            ret[4] = (byte) (16 * (((s3.length() > 2) ? s3.charAt(2) : ((s3.length() > 1) ? s3
                    .charAt(1) : ((s3.length() > 0) ? s3.charAt(0) : '0'))) - '0'));

        if (len > 4)
            ret[4] += (byte) (((s4.length() > 2) ? s4.charAt(0) : '0') - '0');

        if (len > 5)
            ret[5] = (byte) (16 * (((s4.length() > 2) ? s4.charAt(1) : ((s4.length() > 1) ? s4
                    .charAt(0) : '0')) - '0'));

        if (len > 5)
            ret[5] += (byte) (((s4.length() > 2) ? s4.charAt(2) : ((s4.length() > 1) ? s4
                    .charAt(1) : ((s4.length() > 0) ? s4.charAt(0) : '0'))) - '0');

        // Bytes beyond the six packed ones carry pad in both nibbles; pad 0x0F gives 0xFF.
        for (j = 6; j < len; j++)
            ret[j] = (byte) (16 * pad + pad);

        return ret;
    }

    /**
     * Wandelt eine punktseparierte IP-Adresse in vier Werte um
     *
     * @param dotted Punktseparierte Eingabe
     * @return Array mit vier Werten, bei Fehlern mit Nullen
     */
    public static short[] parseDottedQuad(String dotted) {

        // All four values start at 0 and are returned even when parsing fails, since every
        // exception is caught below.
        short[] retval = new short[4];

        retval[0] = 0;
        retval[1] = 0;
        retval[2] = 0;
        retval[3] = 0;
        try {

            int pos = 0;

            // pos, next and i are the first three dot positions. A null input or missing dots
            // throws inside the try, leaving all four values 0.
            pos = dotted.indexOf('.', pos);
            int next = dotted.indexOf('.', pos + 1);
            int i = dotted.indexOf('.', next + 1);

            String s1 = dotted.substring(0, pos);
            String s2 = dotted.substring(pos + 1, next);
            String s3 = dotted.substring(next + 1, i);
            String s4 = dotted.substring(i + 1);

            // Groups are parsed in order, so a failure in a later group keeps the earlier parsed
            // values while the rest stay 0. & 0xFF keeps the low byte: "300" gives 44 and "-1"
            // gives 255.
            retval[0] = (short) (Integer.parseInt(s1) & 0xFF);
            retval[1] = (short) (Integer.parseInt(s2) & 0xFF);
            retval[2] = (short) (Integer.parseInt(s3) & 0xFF);
            retval[3] = (short) (Integer.parseInt(s4) & 0xFF);

        } catch (Exception ex) {
        }

        return retval;
    }

    /**
     * Packt die Ziffern einer Zahl als BCD, aufgefüllt mit '0'.
     *
     * @param value Ganzzahl mit langem mögichem Wertebereich.
     * @return Array mit gepackten Ziffern
     */
    public static byte[] encodeLongDigits(long value) {
        // Right-aligned packing with pad '0' (0x30). For an odd digit count the leading high
        // nibble becomes 3: 123 gives 31 23.
        return packDigits(Long.toString(value), (byte) '0', false);
    }

    /**
     * Create a string containing the number in BCD notation.
     */
    public static byte[] encodeBcd(String s) {
        // Right-aligned packing with pad 0; an odd digit count gets a leading 0 nibble: "123"
        // gives 01 23.
        return packDigits(s, (byte) 0, false);
    }

    /**
     * Create a string containing the number in BCD notation, filled
     * with 0xFF. The filler argument is not used.
     */
    public static byte[] encodeBcdFilled(String s, byte filler) {
        // Pad 0xFF puts an F into the leading high nibble for an odd digit count: "123" gives F1
        // 23, while "1234" gives 12 34.
        return packDigits(s, (byte) 0xff, false);
    }

    public static byte[] encodeLongFixed(long value, int len) {
        // Right-aligns the packed digits in len bytes with zero bytes in front: 123 and len 4 give
        // 00 00 01 23. If more bytes are needed, the result is longer than len.
        return packLongDigits(value, len, (byte) 0, false);
    }

    /**
     * Packs decimal digit characters two per byte into (count + 1) / 2 bytes. An odd count leaves
     * one spare nibble, which takes the matching nibble of pad: the low nibble at the end when
     * leftAlign, the high nibble at the front otherwise.
     */
    private static byte[] packDigits(String digits, byte pad, boolean leftAlign) {
        // Rounds up to whole bytes: 3 digits need 2 bytes and 4 digits also need 2. An empty
        // string gives an empty array.
        byte[] ret = new byte[(digits.length() + 1) / 2];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = pad;
        }

        // Left-aligned fills high nibbles first, from the first digit on. Each new byte gets pad's
        // low nibble as a placeholder that the next digit overwrites: "123" with pad 0xFF gives 12
        // 3F.
        if (leftAlign) {
            boolean left_nibble = true;
            for (int i = 0, j = -1; i < digits.length(); ++i) {
                if (!left_nibble)
                    ret[j] = (byte) ((ret[j] & 0xF0) + ((digits.charAt(i) - 0x30) & 0x0F));
                else {
                    ret[++j] = (byte) ((((digits.charAt(i) - 0x30) << 4) & 0xF0) + (pad & 0xF));
                }
                left_nibble = !left_nibble;
            }
        } else {
            boolean left_nibble = true;
            // Right-aligned walks the digits from the last one backwards, starting j past the end,
            // so the final digit lands in the low nibble of the last byte.
            for (int i = digits.length() - 1, j = ret.length; i >= 0; --i) {
                if (!left_nibble)
                    ret[j] = (byte) ((ret[j] & 0x0F) + (((digits.charAt(i) - 0x30) << 4) & 0xF0));
                else {
                    --j;
                    // A new byte starts with pad's high nibble; the next digit to the left
                    // replaces it. For an odd count the first byte keeps it: "123" with pad 0
                    // gives 01 23.
                    ret[j] = (byte) ((pad & 0xF0) + ((digits.charAt(i) - 0x30) & 0x0F));
                }
                left_nibble = !left_nibble;
            }
        }

        return ret;
    }

    public static byte[] packLongDigits(long k, int len, byte pad, boolean leftAlign) {
        // pad serves twice here: inside packDigits as a nibble source for an odd count, and below
        // as a whole fill byte for the missing length.
        byte[] digits = packDigits(Long.toString(k), pad, leftAlign);
        // A result of len bytes or more is returned as is, so the output is never truncated to
        // len.
        if (digits.length >= len) {
            return digits;
        }
        byte[] ret = new byte[len];
        for (int i = 0; i < len; ++i) {
            // Right-aligned: the first len - digits.length positions get pad, the rest copy digits
            // in order. 123, len 4, pad 0 gives 00 00 01 23; left-aligned with the same inputs
            // gives 01 23 00 00.
            if (!leftAlign) {
                if (len - i > digits.length) {
                    ret[i] = pad;
                } else {
                    ret[i] = digits[i - len + digits.length];
                }
            } else {
                if (i >= digits.length) {
                    ret[i] = pad;
                } else {
                    ret[i] = digits[i];
                }
            }
        }
        return ret;
    }

    /**
     * Packs hex digit characters two per byte, high nibble first, left-aligned in (length + 1) / 2
     * bytes. Upper and lower case are both accepted: "1A3" gives 1A 3F.
     */
    public static byte[] hexToBcd(String hex, byte pad) {
        byte[] ret = new byte[(hex.length() + 1) / 2];
        int i;
        int byte_array_index = -1;
        boolean not_full = false;

        for (i = 0; i < hex.length(); i += 1) {
            byte hex_code;
            switch (hex.charAt(i)) {
                case '0':
                    hex_code = 0;
                    break;
                case '1':
                    hex_code = 1;
                    break;
                case '2':
                    hex_code = 2;
                    break;
                case '3':
                    hex_code = 3;
                    break;
                case '4':
                    hex_code = 4;
                    break;
                case '5':
                    hex_code = 5;
                    break;
                case '6':
                    hex_code = 6;
                    break;
                case '7':
                    hex_code = 7;
                    break;
                case '8':
                    hex_code = 8;
                    break;
                case '9':
                    hex_code = 9;
                    break;
                case 'A':
                case 'a':
                    hex_code = 10;
                    break;
                case 'B':
                case 'b':
                    hex_code = 11;
                    break;
                case 'C':
                case 'c':
                    hex_code = 12;
                    break;
                case 'D':
                case 'd':
                    hex_code = 13;
                    break;
                case 'E':
                case 'e':
                    hex_code = 14;
                    break;
                case 'F':
                case 'f':
                    hex_code = 15;
                    break;
                default:
                    hex_code = -1; // oops... error
            }

            // not_full is false when the next character starts a new byte. The (byte) cast of
            // hex_code << 4 wraps values from 8 upward into negative bytes, and the byte addition
            // that follows still yields the intended bit pattern, e.g. 0xAA.
            if (!not_full) {
                byte_array_index += 1;
                ret[byte_array_index] = (byte) (hex_code << 4);
            } else {
                ret[byte_array_index] += hex_code;
            }

            not_full = !not_full;
        }

        // For an odd count the trailing low nibble is still 0 and becomes F.
        if (not_full) {
            ret[ret.length - 1] += 15;
        }

        return ret;
    }

    /**
     * Packs hex digit characters right-aligned, walking from the last character so it fills the
     * low nibble of the last byte. "1A3" with pad 0xF0 gives F1 A3.
     */
    private static byte[] hexToBcdRightAligned(String hex, byte pad) {
        byte[] ret = new byte[(hex.length() + 1) / 2];
        int i;
        int byte_array_index = ret.length;
        boolean not_full = true;

        for (i = hex.length() - 1; i >= 0; i -= 1) {
            byte hex_code;
            switch (hex.charAt(i)) {
                case '0':
                    hex_code = 0;
                    break;
                case '1':
                    hex_code = 1;
                    break;
                case '2':
                    hex_code = 2;
                    break;
                case '3':
                    hex_code = 3;
                    break;
                case '4':
                    hex_code = 4;
                    break;
                case '5':
                    hex_code = 5;
                    break;
                case '6':
                    hex_code = 6;
                    break;
                case '7':
                    hex_code = 7;
                    break;
                case '8':
                    hex_code = 8;
                    break;
                case '9':
                    hex_code = 9;
                    break;
                case 'A':
                case 'a':
                    hex_code = 10;
                    break;
                case 'B':
                case 'b':
                    hex_code = 11;
                    break;
                case 'C':
                case 'c':
                    hex_code = 12;
                    break;
                case 'D':
                case 'd':
                    hex_code = 13;
                    break;
                case 'E':
                case 'e':
                    hex_code = 14;
                    break;
                case 'F':
                case 'f':
                    hex_code = 15;
                    break;
                default:
                    // A character that is not a hex digit contributes pad as its nibble value.
                    hex_code = pad;
            }

            if (not_full) {
                byte_array_index -= 1;
                ret[byte_array_index] = (byte) hex_code;
            } else {
                // The compound assignment narrows back to byte, so a high nibble of 8 or more
                // wraps the stored byte to a negative value with the correct bit pattern.
                ret[byte_array_index] += hex_code << 4;
            }

            not_full = !not_full;
        }

        // An odd count leaves the first byte's high nibble empty; it takes pad's high nibble.
        if (!not_full) {
            ret[0] += (byte) (pad & 0xF0);
        }

        return ret;
    }

    /**
     * Unpacks len nibbles with no stop value, because isStop is false.
     */
    private static byte[] unpackDigits(String bufData, int start, int len) {
        return unpackDigitsCore(bufData, start, len, ' ', false);
    }

    /**
     * Unpacks until len nibbles or the first nibble whose value equals stopAt. stopAt is compared
     * as a number from 0 to 15, not as a character.
     */
    private static byte[] unpackDigitsStopAt(String bufData, int start, int len, char stopAt) {
        return unpackDigitsCore(bufData, start, len, stopAt, true);
    }

    /**
     * Reads len nibbles from bufData, where each char holds one byte, starting at nibble index
     * start, and repacks them left-aligned into (len + 1) / 2 bytes. Chars {0x12, 0x34} with start
     * 1 and len 3 give 23 40.
     */
    private static byte[] unpackDigitsCore(String bufData, int start, int len, char stopAt, boolean isStop) {
        char[] cData = bufData.toCharArray();
        int nlen = 0;
        // Nibble index start lies in char start / 2; an even start begins with that char's high
        // nibble.
        int pos = start / 2;            // finden ersten char zum extrahieren
        // Returns an empty array when start is greater than half the number of chars.
        if (start > cData.length / 2) {
            return new byte[0];
        }

        byte[] res = new byte[(len + 1) / 2];
        boolean left_nibble = ((start & 1) == 0);
        boolean new_byte = true;

        while (pos < cData.length && nlen < len) {
            char digit;
            if (left_nibble) {
                digit = (char) ((cData[pos] & 0xF0) >> 4);
            } else {
                digit = (char) (cData[pos] & 0x0F);
            }

            // Setting nlen to len ends the loop, so the stop nibble and everything after it are
            // left out; bytes not yet written stay 0.
            if (isStop && stopAt == digit) {
                nlen = (short) len;
            } else {
                // Writes each nibble, and the byte being built, to System.out as hex followed by a
                // colon.
                System.out.print(Integer.toHexString(digit) + ":");
                if (new_byte) {
                    res[nlen / 2] = (byte) (digit << 4); // digit in das hoehere Nibble
                } else {
                    res[nlen / 2] |= (byte) digit; // digit in das niedrigere Nibble
                }
                System.out.print(Integer.toHexString(res[nlen / 2]) + ":");
                left_nibble = !left_nibble; // Wechsel fur naechstes Nibble etc.
                new_byte = !new_byte;
                nlen++;                // Index fur naechste Stelle
                // pos moves to the next char after a low nibble is read, which is when left_nibble
                // has just become true, or once the last nibble is taken.
                if (left_nibble || nlen >= len) // ist das Byte voll, dann naechster Char
                    pos++;
            }
        }
        return res;
    }

    /**
     * Liest BCD-Ziffern ab Nibble-Position start als String, bis zu len Ziffern
     * oder bis zur ersten Nicht-Ziffer.
     */
    public static String decodeBcdString(char[] buf, int start, int len) {
        // start counts nibbles, so the buffer holds buf.length * 2 of them. A start past that
        // returns "".
        if (start > (buf.length << 1)) {
            return "";
        }

        StringBuffer ret = new StringBuffer();
        // Each char is treated as one byte: an even nibble index reads bits 4-7, an odd one bits
        // 0-3.
        boolean nibble = ((start & 1) == 0);

        for (int i = 0; i < len; i++) {
            if (start + i >= (buf.length << 1)) {
                break;
            }

            short dig;
            if (nibble) {
                dig = (short) ((char) ((buf[(start + i) / 2] & 0xF0) >> 4));
            } else {
                dig = (short) (char) (buf[(start + i) / 2] & 0xF);
            }

            // Stops at the first nibble above 9 and returns the digits so far: buf {0x12, 0x3F}
            // with start 0 and len 4 gives "123".
            if ((dig < 0) || (dig > 9)) {
                return ret.toString();
            }

            ret.append((char) (dig + '0'));

            nibble = !nibble;
        }

        return ret.toString();
    }

    /**
     * Liest BCD-Ziffern ab Nibble-Position start als int, bis zu len Ziffern
     * oder bis zur ersten Nicht-Ziffer.
     */
    public static int decodeBcdInt(char[] buf, int start, int len) {
        // Same nibble walk as decodeBcdString, but accumulates the value; a start beyond the
        // buffer, or a non-digit first nibble, gives 0.
        if (start > (buf.length << 1)) {
            return 0;
        }

        boolean nibble = ((start & 1) == 0);

        int ret = 0;

        for (int i = 0; i < len; i++) {
            short dig;

            if (start + i >= (buf.length << 1)) {
                break;
            }

            if (nibble) {
                dig = (short) ((char) ((buf[(start + i) / 2] & 0xF0) >> 4));
            } else {
                dig = (short) (char) (buf[(start + i) / 2] & 0xF);
            }

            if ((dig < 0) || (dig > 9)) {
                return ret;
            }

            // Ten or more digits can exceed the int range; Java int arithmetic then wraps without
            // an error.
            ret = ret * 10 + dig;

            nibble = !nibble;
        }

        return ret;
    }

    /**
     * Liest bis zu 12 BCD-Ziffern ab Nibble-Position start als long;
     * len wird nicht ausgewertet.
     */
    public static long decodeBcdLong(char[] buf, int start, int len) {
        // Same walk as decodeBcdInt, but the count is fixed at 12 nibbles; up to 12 decimal digits
        // always fit in a long.
        if (start > (buf.length << 1)) {
            return 0l;
        }

        boolean nibble = ((start & 1) == 0);

        long ret = 0;

        // A nibble above 9 ends the loop, as does the end of the buffer, so fewer than 12 digits
        // may be read.
        for (int i = 0; i < 12; i++) {
            short dig;

            if (start + i >= (buf.length << 1)) {
                break;
            }

            if (nibble) {
                dig = (short) ((char) ((buf[(start + i) / 2] & 0xF0) >> 4));
            } else {
                dig = (short) (char) (buf[(start + i) / 2] & 0xF);
            }

            if ((dig < 0) || (dig > 9)) {
                break;
            }

            ret = ret * 10L + dig;

            nibble = !nibble;
        }

        return ret;
    }

    /**
     * Liest aus dem array von chars die zahl heraus (big endian, 8 Bit je char)
     */
    public static long readBigEndianLong(char[] buf, int off, int len) {
        // Shifts in one char per step, most significant first: {0x01, 0x02} gives 0x0102 = 258.
        // The result is clean only for chars 0..0xFF; with more than eight chars the leading ones
        // are shifted out, and len 0 gives 0.
        long ret = 0;
        for (int i = off; i < off + len; i++) {
            ret <<= 8;
            ret += (short) buf[i];
        }
        return ret;
    }

    /**
     * Pads a long value with leading zeros.
     */
    private static String zeroPadLong(long value, int digits) {
        return padStringWith(Long.toString(value), digits, '0');
    }

    /**
     * Pads a long value on the left with the given char.
     */
    private static String padLong(long value, int digits, char padchar) {
        return padStringWith(Long.toString(value), digits, padchar);
    }

    /**
     * Pads a string with leading zeros.
     */
    private static String padString(String value, int digits) {
        return padStringWith(value, digits, '0');
    }

    /**
     * Pads a string on the left with the given char up to the given length.
     */
    private static String padStringWith(String value, int digits, char padchar) {
        // Inserts padchar at the front until the length reaches digits; it never shortens: ("42",
        // 5, '0') gives "00042", and "123456" with 3 stays unchanged.
        StringBuffer ret = new StringBuffer(value);
        while (ret.length() < digits) {
            ret = ret.insert(0, padchar);
        }
        return ret.toString();
    }

    /**
     * Print an array of short into a hex string
     */
    private static String shortsToHex(short[] data) {
        // Formats each value through charToHex followed by ':'; the capacity of 3 per value is
        // only an initial size.
        StringBuffer ret = new StringBuffer(3 * data.length);
        for (int i = 0; i < data.length; ++i)
            ret.append(charToHex((char) data[i])).append(":");
        return ret.toString();
    }

    /**
     * Print an array of char into a hex string
     */
    private static String charsToHex(char[] data) {
        StringBuffer ret = new StringBuffer(3 * data.length);
        for (int i = 0; i < data.length; ++i)
            ret.append(charToHex(data[i])).append(":");
        return ret.toString();
    }

    /**
     * Print an array of bytes into a hex string
     */
    private static String bytesToHexSigned(byte[] data) {
        // Casting a negative byte to char sign-extends it, so -128 prints as "ff80:";
        // bytesToHexColon masks with 0xFF and prints "80:".
        StringBuffer ret = new StringBuffer(3 * data.length);
        for (int i = 0; i < data.length; ++i)
            ret.append(charToHex((char) data[i])).append(":");
        return ret.toString();
    }

    /**
     * Prepends "0" to the hex strings of values below 0x10
     */
    private static String shortToHex(short v) {
        return charToHex((char) v);
    }

    /**
     * Prepends "0" to the hex strings of values below 0x10
     */
    public static String charToHex(char v) {
        // Lowercase hex with at least two digits: 0x5 gives "05", 0xAB gives "ab", and 0x1234
        // gives "1234".
        return (v < 0x10) ? ("0" + Integer.toHexString(v)) : Integer.toHexString(v);
    }

    /**
     * Setzt einen String in Bytes um.
     */
    private static byte[] stringToBytesReverse(String s) {

        // A null string yields an empty array.
        if (s == null)
            return new byte[0];

        byte[] ret = new byte[s.length()];
        // Each index is written only once, so the bytes come out in the same order as the chars;
        // (byte) keeps the low eight bits of each.
        for (int i = s.length() - 1; i >= 0; --i) {
            ret[i] = (byte) (s.charAt(i) & 0xFFFF);
        }
        return ret;
    }

    /**
     * Bytes -> String
     */
    private static String bytesToString(byte[] in) {
        // new String(byte[]) decodes with the platform default charset, so the result for bytes
        // above 0x7F depends on the system.
        return new String(in);
    }

    /**
     * Every char is hex encoded and followed by a supplied string
     */
    public static String hexEncodeEach(String s, String sep) {

        // A null input gives "" rather than an exception.
        if (s == null)
            return "";

        StringBuffer ret = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); ++i) {
            // The separator also follows the last char: "AB" with " " gives "41 42 ".
            ret.append(charToHex(s.charAt(i)) + sep);
        }
        return ret.toString();
    }

    // The following methods convert array into colon separated strings

    /**
     * Print an array of short into a hex string
     */
    public static String shortsToHexColon(short[] data) {
        // A negative short becomes a char with its upper bits set: -1 prints as "ffff:".
        StringBuffer ret = new StringBuffer(3 * data.length);
        for (int i = 0; i < data.length; ++i)
            ret.append(charToHex((char) data[i]) + ":");
        return ret.toString();
    }

    /**
     * Print an array of char into a hex string
     */
    public static String charsToHexColon(char[] data) {
        StringBuffer ret = new StringBuffer(3 * data.length);
        for (int i = 0; i < data.length; ++i)
            ret.append(charToHex(data[i]) + ":");
        return ret.toString();
    }

    /**
     * Print an array of bytes into a hex string
     */
    public static String bytesToHexColon(byte[] data) {
        // & 0xFF turns each byte into 0..255 before formatting, so every byte prints as exactly
        // two hex digits and a colon.
        StringBuffer ret = new StringBuffer(3 * data.length);
        for (int i = 0; i < data.length; ++i)
            ret.append(charToHex((char) (data[i] & 0xFF)) + ":");
        return ret.toString();
    }

    /**
     * UTF-8 encode the string
     */
    public static byte[] utf8Encode(String src) {
        int i, j;
        byte[] dst;
        // Encodes in two passes: the first counts output bytes so the array can be sized exactly,
        // the second writes them.
        char[] cdata = src.toCharArray();

        // Laenge vorab zaehlen, da ein 16b Char evtl. in mehrere 8b Bytes umgewandelt werden muss
        int count = 0;
        // A char below 0x80 takes one byte, below 0x800 two, and any other char three, since a
        // char never exceeds 0xFFFF.
        for (i = 0; i < cdata.length; ++i) {
            if (cdata[i] < 0x80)
                ++count;
            else if (cdata[i] < 0x0800)
                count += 2;
            else if (cdata[i] < 0x10000)
                count += 3;
            else
                count += 4;
        }

        dst = new byte[count];
        j = 0;

        for (i = 0; i < cdata.length; ++i) {
            // Examples: 'A' gives 41, 'ä' (0xE4) gives C3 A4, and 0x20AC gives E2 82 AC.
            if (cdata[i] < 0x80)
                dst[j++] = (byte) cdata[i];
            else if (cdata[i] < 0x0800) {
                dst[j++] = (byte) ((cdata[i] >> 6) | 0xC0);
                dst[j++] = (byte) ((cdata[i] & 0x3F) | 0x80);
            } else if (cdata[i] < 0x10000) {
                dst[j++] = (byte) ((cdata[i] >> 12) | 0xE0);
                dst[j++] = (byte) (((cdata[i] >> 6) & 0x3F) | 0x80);
                dst[j++] = (byte) ((cdata[i] & 0x3F) | 0x80);
            } else {
                // A char can never reach this branch. A supplementary character arrives as two
                // surrogate chars, and each goes through the three-byte branch, so it becomes six
                // bytes.
                dst[j++] = (byte) ((cdata[i] >> 18) | 0xF0);
                dst[j++] = (byte) (((cdata[i] >> 12) & 0x3F) | 0x80);
                dst[j++] = (byte) (((cdata[i] >> 6) & 0x3F) | 0x80);
                dst[j++] = (byte) ((cdata[i] & 0x3F) | 0x80);
            }
        }

        return dst;
    }

    /**
     * Same two-pass encoding as utf8Encode, taking the chars directly instead of a String.
     */
    private static byte[] utf8EncodeChars(char[] cdata) {
        int i, j;
        byte[] dst;

        // Laenge vorab zaehlen, da ein 16b Char evtl. in mehrere 8b Bytes umgewandelt werden muss
        int count = 0;
        for (i = 0; i < cdata.length; ++i) {
            if (cdata[i] < 0x80)
                ++count;
            else if (cdata[i] < 0x0800)
                count += 2;
            else if (cdata[i] < 0x10000)
                count += 3;
            else
                count += 4;
        }

        dst = new byte[count];
        j = 0;

        for (i = 0; i < cdata.length; ++i) {
            if (cdata[i] < 0x80)
                dst[j++] = (byte) cdata[i];
            else if (cdata[i] < 0x0800) {
                dst[j++] = (byte) ((cdata[i] >> 6) | 0xC0);
                dst[j++] = (byte) ((cdata[i] & 0x3F) | 0x80);
            } else if (cdata[i] < 0x10000) {
                dst[j++] = (byte) ((cdata[i] >> 12) | 0xE0);
                dst[j++] = (byte) (((cdata[i] >> 6) & 0x3F) | 0x80);
                dst[j++] = (byte) ((cdata[i] & 0x3F) | 0x80);
            } else {
                dst[j++] = (byte) ((cdata[i] >> 18) | 0xF0);
                dst[j++] = (byte) (((cdata[i] >> 12) & 0x3F) | 0x80);
                dst[j++] = (byte) (((cdata[i] >> 6) & 0x3F) | 0x80);
                dst[j++] = (byte) ((cdata[i] & 0x3F) | 0x80);
            }
        }

        return dst;
    }

    /**
     * Returns only digits in the input string
     *
     * @param input Input string
     * @return String with digits only
     */
    public static String digitsOnly(String input) {

        // null gives "".
        if (input == null)
            return "";

        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < input.length(); ++i) {
            char c = input.charAt(i);
            // Keeps only ASCII '0' to '9', in order: "12-34 a5" gives "12345".
            if (c >= '0' && c <= '9') {
                ret.append(c);
            }
        }

        return ret.toString();
    }

    /**
     * Encode the digits as EBCDIC encoded characters, e.g. "0" becomes
     * 0xF0, "1" becomes 0xF1 etc. The supplied length specifies the number
     * of bytes the output shall be. The output is right-aligned in the result
     * array and filled with 0xF0.
     */
    public static byte[] encodeEbcdicDigits(int value, int length) {
        String digits = Integer.toString(value);
        // The value must fit: 12345 with length 4 throws IllegalArgumentException instead of
        // truncating.
        if (digits.length() > length) {
            throw new IllegalArgumentException("Das L\u00e4ngenfeld ist nicht " +
                    "ausreichend, um die Zahl vollst\u00e4ndig zu erfassen.");
        }
        // Every byte starts as 0xF0, the encoded '0', so unused leading positions read as zeros.
        byte[] result = new byte[length];
        for (int i = 0; i < length; ++i)
            result[i] = (byte) 0xF0;
        int ix = length;
        // Writes from the right: 42 with length 4 gives F0 F0 F4 F2.
        for (int i = digits.length() - 1; i >= 0; --i) {
            --ix;
            result[ix] = (byte) (0xF0 + (digits.charAt(i) - '0'));
        }
        return result;
    }

    /**
     * Decode up to three EBCDIC encoded digits starting at off into an int;
     * len is not evaluated.
     */
    public static int decodeEbcdicInt(char[] buf, int off, int len) {
        int ret = 0;
        // Reads at most three chars from off, fewer if the buffer ends, and subtracts 0xF0 from
        // each: {0xF1, 0xF2, 0xF3} gives 123.
        for (int i = off; i < buf.length && i < off + 3; ++i) {
            ret = ret * 10 + (buf[i] - 0xF0);
        }
        return ret;
    }

    /**
     * Shortcut which sleeps without the bloat of try-catch
     */
    public static void sleepMillis(long millis) {
        try {
            // An interrupt ends the sleep early and the thread's interrupt status is set
            // again; the caller cannot tell how long it actually slept.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns the part of the input between the first and the last double
     * quote, or the input itself if that part is empty.
     */
    public static String stripQuotes(String in) {
        // Examples: "\"abc\"" gives "abc"; a string with no quotes, one quote, or only "\"\"" is
        // returned unchanged.
        String startQuote = "\"";
        String endQuote = "\"";

        return extractBetween(in, startQuote, endQuote);
    }

    /**
     * Returns the part between the start and the last end indicator
     */
    private static String extractBetween(String str, String startIndicator, String endIndicator) {
        // The start is the first occurrence and the end the last occurrence, so inner quotes stay
        // in the result. The substring skips exactly one character after the start, which fits the
        // one-character indicators used here.
        int startpos = str.indexOf(startIndicator);
        int endpos = str.lastIndexOf(endIndicator);
        String substring;
        // With no end indicator the slice runs to the end of the string.
        if (endpos == -1) {
            endpos = str.length();
        }
        // Covers a single indicator occurrence, where the first and last positions coincide, and
        // an end before the start.
        if (endpos <= startpos)
            return str;

        // An empty slice falls back to the whole input, so this never returns an empty string for
        // non-empty input.
        substring = str.substring(startpos + 1, endpos);
        return (substring != null && substring.length() > 0) ?
                substring : str;
    }

    /**
     * Dumps an exception stack trace to a string
     */
    public static String stackTraceToString(Throwable t) {

        StringWriter sw = null;
        PrintWriter pw = null;

        try {
            // printStackTrace writes into the PrintWriter; flush and close push everything into
            // the StringWriter before toString reads it.
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.flush();
            pw.close();

            return sw.toString();

        } finally {
            // Closing a StringWriter has no effect on its contents, so the return value above is
            // unaffected.
            if (sw != null) try {
                sw.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Spezialisiertere Methode als String.substring
     *
     * @param input  Eingabe-Bytes
     * @param start  Beginne von dieser Stelle
     * @param length Wie viele Bytes?
     * @return <code>byte[]</code> mit dem extrahierten Inhalt
     */
    public static byte[] subBytes(byte[] input, int start, int length) {
        // The result always has length bytes; when start lies outside input it is returned as all
        // zeros.
        byte[] ret = new byte[length];
        if (length <= 0)
            return ret;
        if (start < 0 || start >= input.length)
            return ret;

        // start + length must not exceed input.length; otherwise this loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = start; i < (start + length); ++i) {
            ret[i - start] = input[i];
        }
        return ret;
    }

    /**
     * Extrahiert die Bytes nach dem ersten Vorkommen von begin[0] bis
     * ausschliesslich zum naechsten Vorkommen von end[0].
     *
     * @param input
     *            <code>byte[]</code> mit Eingabezeichenkette
     * @param begin
     *            Delimiter-BEGIN (nur das erste Byte wird verglichen)
     * @param end
     *            Delimiter-END (nur das erste Byte wird verglichen)
     * @return <code>byte[]</code> mit dem extrahierten Inhalt
     */
    public static byte[] sliceBetweenDelimiters(byte[] input, byte[] begin,
            byte[] end) {
        // start stays -1 until the begin byte is seen; end_pos counts the bytes after it up to the
        // end byte.
        int start = -1;
        int end_pos = 0;
        boolean endreached = false;

        for (int i = 0; i < input.length && !endreached; ++i) {
            if (start == -1) {
                // The inner loop runs only for x = 0, so only begin[0] is compared; start points
                // to the byte after the match.
                for (int x = 0; x <= 0 && start == -1; ++x)
                    if (input[i] == begin[x])
                        start = i + 1;
            } else {
                for (int x = 0; x <= 0 && !endreached; ++x)
                    if (input[i] == end[x])
                        endreached = true;

                // The end byte itself is not counted. If no end byte follows, every remaining byte
                // is counted.
                if (!endreached)
                    ++end_pos;
            }
        }

        // For "x[abc]y" with "[" and "]" this returns "abc". Without a begin byte, start -1 makes
        // subBytes return an empty array because end_pos is 0.
        return subBytes(input, start, end_pos);
    }

    /**
     * Beeps times times with 150 ms pauses between beeps but not after the last. Any Throwable
     * from the AWT toolkit or the sleep is swallowed.
     */
    private static void beepTimes(int times) {
        try {
            for (int i = 0; i < times; ++i) {
                Toolkit.getDefaultToolkit().beep();

                if (i != (times - 1))
                    sleepMillis(150);
            }
        } catch (Throwable exc) {
            // ignored
        }
    }

    /**
     * Writes each byte as a five-character group "0x" + high nibble + low nibble + ",": {0x1A,
     * 0x03} gives "0x1a,0x03,". An empty array gives "".
     */
    private static String bytesToNibbleLiteral(byte[] input) {

        if (input.length == 0)
            return "";

        StringBuffer nibbleLiteral = new StringBuffer(input.length * 5 + 1);

        for (int i = 0; i < input.length; ++i) {
            // The masks keep each switch value within its sixteen cases, so negative bytes are
            // also covered.
            switch (input[i] & 0xF0) {
                case 0x00:
                    nibbleLiteral.append("0x0");
                    break;
                case 0x10:
                    nibbleLiteral.append("0x1");
                    break;
                case 0x20:
                    nibbleLiteral.append("0x2");
                    break;
                case 0x30:
                    nibbleLiteral.append("0x3");
                    break;
                case 0x40:
                    nibbleLiteral.append("0x4");
                    break;
                case 0x50:
                    nibbleLiteral.append("0x5");
                    break;
                case 0x60:
                    nibbleLiteral.append("0x6");
                    break;
                case 0x70:
                    nibbleLiteral.append("0x7");
                    break;
                case 0x80:
                    nibbleLiteral.append("0x8");
                    break;
                case 0x90:
                    nibbleLiteral.append("0x9");
                    break;
                case 0xA0:
                    nibbleLiteral.append("0xa");
                    break;
                case 0xB0:
                    nibbleLiteral.append("0xb");
                    break;
                case 0xC0:
                    nibbleLiteral.append("0xc");
                    break;
                case 0xD0:
                    nibbleLiteral.append("0xd");
                    break;
                case 0xE0:
                    nibbleLiteral.append("0xe");
                    break;
                case 0xF0:
                    nibbleLiteral.append("0xf");
                    break;
            }
            switch (input[i] & 0x0F) {
                case 0x00:
                    nibbleLiteral.append("0,");
                    break;
                case 0x01:
                    nibbleLiteral.append("1,");
                    break;
                case 0x02:
                    nibbleLiteral.append("2,");
                    break;
                case 0x03:
                    nibbleLiteral.append("3,");
                    break;
                case 0x04:
                    nibbleLiteral.append("4,");
                    break;
                case 0x05:
                    nibbleLiteral.append("5,");
                    break;
                case 0x06:
                    nibbleLiteral.append("6,");
                    break;
                case 0x07:
                    nibbleLiteral.append("7,");
                    break;
                case 0x08:
                    nibbleLiteral.append("8,");
                    break;
                case 0x09:
                    nibbleLiteral.append("9,");
                    break;
                case 0x0A:
                    nibbleLiteral.append("a,");
                    break;
                case 0x0B:
                    nibbleLiteral.append("b,");
                    break;
                case 0x0C:
                    nibbleLiteral.append("c,");
                    break;
                case 0x0D:
                    nibbleLiteral.append("d,");
                    break;
                case 0x0E:
                    nibbleLiteral.append("e,");
                    break;
                case 0x0F:
                    nibbleLiteral.append("f,");
                    break;
            }
        }

        return nibbleLiteral.toString();
    }

    private static byte[] parseNibbleLiterals(String literals) {
        if (literals == null || literals.length() == 0)
            return new byte[0];

        char[] nibbleLiteral = literals.toCharArray();
        // One byte per complete five-character group; a last group without its trailing comma is
        // dropped, e.g. "0x1a,0x03" yields only 0x1A.
        byte[] result = new byte[nibbleLiteral.length / 5];

        // Reads only the characters at offsets 2 and 3 of each group and assumes the "0x" prefix
        // and the comma without checking them.
        for (int i = 0; i < (nibbleLiteral.length - 4); i += 5) {
            short current = 0;

            // Only lowercase hex digits are matched; any other character leaves that nibble 0.
            switch (nibbleLiteral[i + 2]) {
                case '0':
                    current = 0x00;
                    break;
                case '1':
                    current = 0x10;
                    break;
                case '2':
                    current = 0x20;
                    break;
                case '3':
                    current = 0x30;
                    break;
                case '4':
                    current = 0x40;
                    break;
                case '5':
                    current = 0x50;
                    break;
                case '6':
                    current = 0x60;
                    break;
                case '7':
                    current = 0x70;
                    break;
                case '8':
                    current = (short) 0x80;
                    break;
                case '9':
                    current = (short) 0x90;
                    break;
                case 'a':
                    current = (short) 0xA0;
                    break;
                case 'b':
                    current = (short) 0xB0;
                    break;
                case 'c':
                    current = (short) 0xC0;
                    break;
                case 'd':
                    current = (short) 0xD0;
                    break;
                case 'e':
                    current = (short) 0xE0;
                    break;
                case 'f':
                    current = (short) 0xF0;
                    break;
            }
            switch (nibbleLiteral[i + 3]) {
                case '0':
                    current += 0x00;
                    break;
                case '1':
                    current += 0x01;
                    break;
                case '2':
                    current += 0x02;
                    break;
                case '3':
                    current += 0x03;
                    break;
                case '4':
                    current += 0x04;
                    break;
                case '5':
                    current += 0x05;
                    break;
                case '6':
                    current += 0x06;
                    break;
                case '7':
                    current += 0x07;
                    break;
                case '8':
                    current += (short) 0x08;
                    break;
                case '9':
                    current += (short) 0x09;
                    break;
                case 'a':
                    current += (short) 0x0A;
                    break;
                case 'b':
                    current += (short) 0x0B;
                    break;
                case 'c':
                    current += (short) 0x0C;
                    break;
                case 'd':
                    current += (short) 0x0D;
                    break;
                case 'e':
                    current += (short) 0x0E;
                    break;
                case 'f':
                    current += (short) 0x0F;
                    break;
            }

            result[i / 5] = (byte) current;
        }

        return result;
    }

    /**
     * Returns the hex string of the value prefixed with "0x", and with "-"
     * for negative values.
     */
    public static String intToHexLiteral(int value) {
        // The sign is written separately and the magnitude in hex: -255 gives "-0xff". For
        // Integer.MIN_VALUE, Math.abs returns the value unchanged and toHexString gives
        // "80000000", so the result is "-0x80000000".
        String sign = (value < 0) ? "-" : "";
        String result;

        result = sign + "0x" + Integer.toHexString(Math.abs(value));
        return result;
    }

    /**
     * Every character except the last four becomes '#': "1234567890" gives "######7890". Strings
     * of four or fewer characters come back unchanged, and null gives null.
     */
    private static String maskAllButLast4Hash(String value, int prefixLength, int digits, char maskCharacter) {
        if (value == null)
            return null;

        char[] valueToPrint = value.toCharArray();
        for (int i = 0; i < valueToPrint.length - 4; ++i)
            valueToPrint[i] = '#';

        return new String(valueToPrint);
    }

    /**
     * Masks all but the last four characters with '#'
     */
    public static String maskCardNumber(String value) {
        // Delegates to maskAllButLast4Hash and inherits its null handling and four-character rule.
        return maskAllButLast4Hash(value, 0, 4, '#');
    }

    private static String maskCardNumberLong(long value) {
        // Masks the decimal form of the value, so a leading zero is never part of the input.
        return maskCardNumber(Long.toString(value));
    }

    public static String maskCardNumberBoxed(Long aLong) {
        // A null Long gives null instead of throwing when it is converted to a string.
        if (aLong == null)
            return null;

        return maskCardNumber(aLong.toString());
    }
}
