/*
 * Static text helpers that convert between strings, char ranges and bytes in a named charset,
 * clean up device text and format arrays. Several methods hand their work to static methods of
 * MerchantJournalWriter, and decodeBytes passes its result through
 * MerchantJournalWriter.normalizeNewlines. stripEscapes, joinWrappedLines and normalizeNewlines
 * each make one pass over the input into a StringBuffer and return null for null input. Any line
 * breaks they write come from FileUtil.LINE_SEPARATOR. The only shared state is the set of charset
 * names and text constants assigned once when the class loads.
 */
package de.solvevan.kioskComponents.ePayment;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

public final class TextUtils {
    private static String EMPTY_TEXT;
    private static String BLANK_TEXT;
    private static String latin1Name;
    private static String latin2Name;
    private static String latin3Name;
    private static String latin4Name;
    private static String cyrillicName;
    private static String arabicName;
    private static String greekName;
    private static String hebrewName;
    private static String latin5Name;
    private static String latin6Name;
    private static String thaiName;
    private static String latin8Name;
    private static String latin7Name;
    private static String latin8CeltName;
    private static String latin9Name;
    private static String latin10Name;
    private static String utf8Name;
    private static String latin1AliasName;
    
    static {
        TextUtils.EMPTY_TEXT = "";
        TextUtils.BLANK_TEXT = "";
        TextUtils.latin1Name = "ISO_8859-1";
        TextUtils.latin2Name = "ISO_8859-2";
        TextUtils.latin3Name = "ISO_8859-3";
        TextUtils.latin4Name = "ISO_8859-4";
        TextUtils.cyrillicName = "ISO_8859-5";
        TextUtils.arabicName = "ISO_8859-6";
        TextUtils.greekName = "ISO_8859-7";
        TextUtils.hebrewName = "ISO_8859-8";
        TextUtils.latin5Name = "ISO_8859-9";
        TextUtils.latin6Name = "ISO_8859-10";
        TextUtils.thaiName = "ISO_8859-11";
        TextUtils.latin8Name = "ISO_8859-12";
        TextUtils.latin7Name = "ISO_8859-13";
        TextUtils.latin8CeltName = "ISO_8859-14";
        TextUtils.latin9Name = "ISO_8859-15";
        TextUtils.latin10Name = "ISO_8859-16";
        TextUtils.utf8Name = "UTF-8";
        TextUtils.latin1AliasName = "ISO_8859-1";
    }
    
    private static String decodeDefault(final String s) throws CharacterCodingException {
        return MerchantJournalWriter.decodeString(s, "");
    }
    
    public static final String decodeWithCharset(final String s, final String s2) throws CharacterCodingException {
        // The whole string is passed as a char range that starts at 0 and spans the string's
        // length; a null s throws NullPointerException at toCharArray.
        return MerchantJournalWriter.decodeCharsWithCharset(s.toCharArray(), 0, s.length(), s2);
    }
    
    private static String decodeCharRange(final char[] array, final int n, int length) throws CharacterCodingException {
        return MerchantJournalWriter.decodeCharsWithCharset(array, n, length, "");
    }
    
    public static final String decodeCharRangeWithCharset(final char[] array, final int n, final int i, final String s) throws CharacterCodingException {
        // clamp the range to the chars available after the offset
        final int length = n + i > array.length ? Math.max(0, array.length - n) : i;
        // Example: with 10 chars, n = 8 and i = 5, the result is 2 bytes taken from indices 8 and
        // 9; an offset past the end gives 0 bytes.
        final byte[] array2 = new byte[length];
        for (int j = 0; j < length; ++j) {
            array2[j] = (byte)array[n + j];
        }
        return MerchantJournalWriter.decodeBytes(array2, s);
    }
    
    public static final String decodeBytes(final byte[] array, final String s) throws CharacterCodingException {
        // An unknown or badly formed name makes Charset.forName throw an unchecked
        // UnsupportedCharsetException or IllegalCharsetNameException.
        final Charset forName = Charset.forName(s);
        if (forName == null) {
            throw new CharacterCodingException();
        }
        final CharsetDecoder decoder = forName.newDecoder();
        decoder.reset();
        // A new decoder reports malformed or unmappable input, so such bytes raise
        // CharacterCodingException instead of being replaced.
        return MerchantJournalWriter.normalizeNewlines(decoder.decode(ByteBuffer.wrap(array)).toString());
    }
    
    public static final String toLatin1Chars(final String s) throws CharacterCodingException {
        // The work is delegated with the name held in latin1Name.
        return MerchantJournalWriter.roundTripCharset(s, TextUtils.latin1Name);
    }
    
    public static final String encodeToByteChars(final String s, final String s2) throws CharacterCodingException {
        if (s == null) {
            return null;
        }
        if (s.length() == 0) {
            return TextUtils.EMPTY_TEXT;
        }
        final byte[] encodeBytes = encodeBytes(s, s2);
        // Each byte becomes the char with the same unsigned value. The mask with 0xFF turns a byte
        // of -61 into char 195 instead of a sign-extended value.
        final char[] array = new char[encodeBytes.length];
        for (int i = 0; i < encodeBytes.length; ++i) {
            array[i] = (char)(encodeBytes[i] & 0xFF);
        }
        return new String(array);
    }
    
    public static final byte[] encodeBytes(final String s, final String s2) throws CharacterCodingException {
        if (s == null) {
            return null;
        }
        if (s.length() == 0) {
            return new byte[0];
        }
        final Charset forName = Charset.forName(s2);
        if (forName == null) {
            throw new CharacterCodingException();
        }
        final CharsetEncoder encoder = forName.newEncoder();
        encoder.reset();
        // The buffer is sized for the worst case, length times maxBytesPerChar, so the single
        // encode call has room for its output; for "ab" in UTF-8 that is 2 × 3.0 = 6 bytes.
        final ByteBuffer allocate = ByteBuffer.allocate((int) (s.length() * encoder.maxBytesPerChar()));
        final CoderResult result = encoder.encode(CharBuffer.wrap(s), allocate, true);
        // Unmappable or malformed input is thrown by throwException as a CharacterCodingException
        // subclass instead of being silently replaced.
        if (result.isError()) {
            result.throwException();
        }
        // Only the bytes actually written, up to position, are copied; for "ab" in UTF-8 that is 2
        // of the 6.
        final byte[] array = new byte[allocate.position()];
        allocate.rewind();
        allocate.get(array, 0, array.length);
        return array;
    }
    
    // drops everything from an ESC character up to and including the next '$'
    public static final String stripEscapes(final String s) {
        if (s == null) {
            return null;
        }
        final StringBuffer sb = new StringBuffer(s.length());
        int n = 0;
        while (n < s.length()) {
            if (s.charAt(n) != '\u001b') {
                sb.append(s.charAt(n));
            }
            else {
                do {
                    ++n;
                } while (n < s.length() && s.charAt(n) != '$');
            }
            ++n;
        }
        return sb.toString();
    }
    
    public static final void appendPrintableChar(final char c, final StringBuffer sb) {
        switch (c & 0xFF) {
            default: {
                // Only printable ASCII from 0x20 to 0x7E survives the default branch; control
                // characters and higher codes are dropped.
                if (c >= ' ' && c < '\u007f') {
                    sb.append(c);
                    return;
                }
                return;
            }
            case 91: {
                sb.append('[');
                return;
            }
            case 92: {
                sb.append('\\');
                return;
            }
            case 93: {
                sb.append(']');
                return;
            }
            case 126: {
                sb.append('~');
                return;
            }
            // Both line-break codes and code 185 are written as the platform line separator.
            case 10:
            case 13:
            case 185: {
                sb.append(FileUtil.LINE_SEPARATOR);
                return;
            }
            // These codes produce no output at all.
            case 177:
            case 178:
            case 179:
            case 180:
            case 181:
            case 182:
            case 183:
            case 184:
            case 186:
            case 187:
            case 188:
            case 189:
            case 190:
            case 191:
            case 192:
            case 193:
            case 194:
            case 195: {
                return;
            }
            case 123: {
                sb.append('{');
                return;
            }
            case 124: {
                sb.append('|');
                return;
            }
            case 125: {
                sb.append('}');
                return;
            }
            case 225: {
                sb.append('\u00df');
                return;
            }
            case 142: {
                sb.append('\u00c4');
                return;
            }
            case 154: {
                sb.append('\u00dc');
                return;
            }
            case 153: {
                sb.append('\u00d6');
                return;
            }
            case 132: {
                sb.append('\u00e4');
                return;
            }
            case 129: {
                sb.append('\u00fc');
                return;
            }
            case 148: {
                sb.append('\u00f6');
                return;
            }
        }
    }
    
    public static final String joinWrappedLines(final String s) {
        if (s == null) {
            return s;
        }
        final char[] charArray = s.toCharArray();
        final StringBuffer sb = new StringBuffer(charArray.length);
        int n = 0;
        while (n < charArray.length) {
            // A hyphen right before a line break counts as a split word: the hyphen and the whole
            // run of CR/LF are dropped, so "pay-\r\nment" becomes "payment".
            if (charArray[n] == '-') {
                if (n + 1 < charArray.length && (charArray[n + 1] == '\r' || charArray[n + 1] == '\n')) {
                    while (n + 1 < charArray.length) {
                        if (charArray[n + 1] != '\r' && charArray[n + 1] != '\n') {
                            break;
                        }
                        ++n;
                    }
                }
                else {
                    sb.append('-');
                }
            }
            else if (charArray[n] == ' ') {
                // A space before a line break is kept once, and the run of breaks is swallowed, so
                // "a \r\nb" becomes "a b".
                sb.append(' ');
                if (n + 1 < charArray.length && (charArray[n + 1] == '\r' || charArray[n + 1] == '\n')) {
                    while (n + 1 < charArray.length) {
                        if (charArray[n + 1] != '\r' && charArray[n + 1] != '\n') {
                            break;
                        }
                        ++n;
                    }
                }
            }
            else if (charArray[n] == '\r') {
                // A run of bare line breaks becomes one space, so "a\r\n\nb" becomes "a b"; spaces
                // after the break are kept as they are.
                sb.append(' ');
                while (n + 1 < charArray.length) {
                    if (charArray[n + 1] != '\r' && charArray[n + 1] != '\n') {
                        break;
                    }
                    ++n;
                }
            }
            else if (charArray[n] == '\n') {
                sb.append(' ');
                while (n + 1 < charArray.length) {
                    if (charArray[n + 1] != '\r' && charArray[n + 1] != '\n') {
                        break;
                    }
                    ++n;
                }
            }
            else {
                sb.append(charArray[n]);
            }
            ++n;
        }
        return sb.toString();
    }
    
    public static final String normalizeNewlines(final String s) {
        if (s == null) {
            return s;
        }
        final char[] charArray = s.toCharArray();
        // The capacity is doubled because each break can widen to a two-char separator such as
        // CRLF.
        final StringBuffer sb = new StringBuffer(charArray.length << 1);
        int n = 0;
        while (n < charArray.length) {
            if (charArray[n] == '\r') {
                // A CR absorbs any LFs that follow it: "\r\n" and "\r\n\n" each become one
                // separator, while "\r\n\r\n" gives two because the second CR starts over.
                while (n + 1 < charArray.length && charArray[n + 1] == '\n') {
                    ++n;
                }
                sb.append(FileUtil.LINE_SEPARATOR);
            }
            else if (charArray[n] == '\n') {
                // An LF absorbs only the CRs that follow it, so "\n\r" becomes one separator but
                // "\n\n" becomes two.
                while (n + 1 < charArray.length && charArray[n + 1] == '\r') {
                    ++n;
                }
                sb.append(FileUtil.LINE_SEPARATOR);
            }
            else {
                sb.append(charArray[n]);
            }
            ++n;
        }
        return sb.toString();
    }
    
    /**
     * int[]{1, 2, 3} becomes "{1, 2, 3}", and an empty array gives "{}".
     */
    private static String formatIntArray(final int[] array) {
        final StringBuffer sb = new StringBuffer();
        sb.append("{");
        for (int i = 0; i < array.length; ++i) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(array[i]);
        }
        sb.append("}");
        return sb.toString();
    }
    
    public static final String formatCategories(final ProductCategory[] array) {
        final StringBuffer sb = new StringBuffer();
        sb.append("{");
        // Each entry is the category's amount and then its product code, with entries separated by
        // ", " inside braces; a null element throws NullPointerException.
        for (int i = 0; i < array.length; ++i) {
            final ProductCategory productCategory = array[i];
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(productCategory.getAmount());
            sb.append("");
            sb.append(productCategory.getProductCode());
        }
        sb.append("}");
        return sb.toString();
    }
    
    private static void runSelfTest() {
        final char[] array = {};
        final String string = "" + FileUtil.LINE_SEPARATOR;
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 17; ++i) {
            MerchantJournalWriter.appendPrintableChar(array[i], sb);
        }
        final String string2 = sb.toString();
        String decodeCharRange = null;
        try {
            decodeCharRange = MerchantJournalWriter.decodeCharsWithCharset(array, 0, 17, "");
        }
        catch (CharacterCodingException ex) {}
        // equals with a null argument returns false, so a failed decode prints "not equal" instead
        // of throwing.
        System.out.println("result and result1 are " + (string.equals(string2) ? "equal" : "not equal"));
        System.out.println("result and result2 are " + (string.equals(decodeCharRange) ? "equal" : "not equal"));
        System.out.println("result1 and result2 are " + (string2.equals(decodeCharRange) ? "equal" : "not equal"));
        System.out.println("result ='" + string + "'");
        System.out.println("result1='" + string + "'");
        System.out.println("result2='" + string + "'");
    }
}
