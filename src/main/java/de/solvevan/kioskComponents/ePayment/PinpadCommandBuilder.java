/*
 * Builds pinpad command frames as short arrays, with one static method per command. Each builder
 * writes a fixed two-element header, puts its numeric parameters into the allowed ranges and
 * appends strings one character per element. It then logs the call through Log and returns a new
 * array. The static builders share no state. The instance fields hold text, extra and data, which
 * are set through the private constructors and accessors.
 */
package de.solvevan.kioskComponents.ePayment;

/**
 * Builds pinpad commands.
 * The returned short[] contains the command.
 */

public class PinpadCommandBuilder {

    private String text = null;
    private String data = null;
    private String extra = null;
    /**
     * Each module name is padded with spaces to 12 characters.
     */
    private static String adfModuleName = "NEC-ADF     ";
    private static String manageNewModuleName = "manage-new  ";
    private static String manageAbsModuleName = "manage.abs  ";
    /**
     * Single-bit values (1, 2, 4), so they can be combined with bitwise OR.
     */
    private static final short FLAG_LOW = 0x1;
    private static final short FLAG_MID = 0x2;
    private static final short FLAG_HIGH = 0x4;

    private PinpadCommandBuilder(String text, String extra) {

        this.text = text;
        this.extra = extra;
    }

    private PinpadCommandBuilder(String text) {

        this.text = text;
    }

    private String getExtra() {

        return extra;
    }

    private String getText() {

        return text;
    }

    private String getData() {

        return data;
    }

    private void setData(String data) {

        this.data = data;
    }

    public PinpadCommandBuilder() {

    }

    /**
     * The frame has the name's length plus 3 elements: for a 12-character name, 15 elements (2,
     * 0xf1, 12 characters, 0x27). The name is used as given and is not padded, and a null name
     * throws at length().
     */
    public static short[] openModuleCommand(String moduleName) {

        int len = moduleName.length();
        short[] rc = new short[len + 2 + 1];

        rc[0] = 2;
        rc[1] = 0xf1;
        for (int i = 0; i < len; i++) {
            rc[i + 2] = (short) moduleName.charAt(i);
        }
        rc[len + 2] = 0x27;
        Log.info("\t-->EFT: pinpad_open_module(" + moduleName + ")");
        return rc;
    }

    public static short[] closeModuleCommand() {

        // A fixed two-element frame with no parameters.
        short[] rc = new short[2];

        rc[0] = 8;
        rc[1] = 255;
        Log.info("\t-->EFT: pinpad_close_module()");
        return rc;
    }

    public static short[] showAdfDisplayCommand(int func, int index, boolean showEncrypted, int displayTime, String text, String data) {

        // rawText keeps the caller's text, so the log shows it before it is replaced or truncated.
        String rawText = text;
        short s_func = 1;
        short s_index = 0;
        short s_dbl = 0;
        short s_timer = 0;
        short[] rc = null;
        int i = 0;
        int k = 0;

        // Out-of-range values fall back instead of failing: func outside 1..3 becomes 1, index
        // outside 0..15 becomes 0, and displayTime outside 0..255 becomes 0.
        if (func > 0 && func <= 3) {
            s_func = (short) func;
        }
        if (index >= 0 && index <= 15) {
            s_index = (short) index;
        }
        if (text == null) {
            text = "";
        }
        if (text.length() > 86) {
            text = text.substring(0, 86);
        }
        if (showEncrypted) {
            s_dbl = 1;
        }
        if (displayTime >= 0 && displayTime <= 255) {
            s_timer = (short) displayTime;
        }
        // Seven header elements plus the payload. data is not checked, so null data throws here.
        // For example, 100 characters of text and 4 of data give 86+4, so 97 elements with a
        // length element of 90.
        rc = new short[(7) + (text.length() + data.length())];
        rc[k++] = 2;
        rc[k++] = 1;
        rc[k++] = s_index;
        rc[k++] = s_func;
        rc[k++] = s_dbl;
        rc[k++] = s_timer;
        rc[k++] = (short) (text.length() + data.length());
        for (i = 0; i < text.length(); i++) {
            rc[k++] = (short) text.charAt(i);
        }
        for (i = 0; i < data.length(); i++) {
            rc[k++] = (short) data.charAt(i);
        }

        Log.info("\t-->EFT: pinpad_adf_show_display (" + rawText + ", " + Integer.toString(func) + ", " + Integer.toString(index) + ", " + showEncrypted + ", " + Integer.toString(displayTime) + ")");
        return rc;
    }

    /**
     * inputCharacters is copied as given. The timer is limited to 0..255, so 300 becomes 255 and
     * -5 becomes 0.
     */
    public static short[] getCharCommand(byte inputCharacters, short timer) {

        short MULT_AND_NUM = 0x01;

        short[] rc = new short[6];
        int k = 0;
        rc[k++] = 1;
        rc[k++] = 4;
        rc[k++] = 0;
        rc[k++] = MULT_AND_NUM;
        rc[k++] = inputCharacters;
        if (timer < 0) {
            timer = 0;
        } else if (timer > 255) {
            timer = 255;
        }
        rc[k++] = timer;
        Log.info("\t-->EFT: pinpad_get_char");
        return rc;
    }

    public static short[] getPasswordCommand(short timeout, short pwLen, boolean encryptPwd, boolean cleanDisplay, String text, String mac) {

        // The MAC must have exactly 16 characters, otherwise an IllegalArgumentException is
        // thrown; a null MAC throws a NullPointerException at length().
        if (mac.length() != 16) {
            throw new IllegalArgumentException("The MAC of a display text must be of size 16!");
        }

        // Null text counts as length 0, and longer text is cut to 86 characters. For example, 100
        // characters give 8+86+16 = 110 elements.
        int textLen = (text == null) ? 0 : ((text.length() > 86) ? 86 : text.length());

        short[] buf = new short[8 + textLen + mac.length()];
        int k = 0;

        buf[k++] = 0x01;                        // type code
        buf[k++] = 0x05;                        // Eingabe Passwort
        buf[k++] = 0x00;                        // Index Geraet
        buf[k++] = 1;                           // Multiline

        /**
         * Anzeige-Modus: Bit 0 = Display loeschen, Bit 1 = Passwort verschluesselt
         */
        if (cleanDisplay) {
            // Bit 0 is cleanDisplay and bit 1 is encryptPwd, so both set give 3, only encryptPwd
            // gives 2, and neither gives 0.
            buf[k++] = encryptPwd ? (short) 3 : (short) 1;
        } else {
            buf[k++] = encryptPwd ? (short) 2 : (short) 0;
        }

        /**
         * Timer. Zeit in Sekunden. Benoetigt bif min: 0 bif max: 255
         */
        buf[k++] = (timeout < 0 ? (short) 0 : (timeout > 255 ? (short) 255 : timeout));

        /**
         * Passwortlaenge. Ab dieser Laenge ist die Eingabe abgeschlossen. Der
         * Parameter kann nur eine Ziffer sein. Zulaessiger Bereich: 1 ... 16
         */
        buf[k++] = (pwLen <= 0 ? (short) 1 : (pwLen > 16 ? (short) 16 : pwLen));

        /**
         * Datenbloecke anhaengen
         */
        buf[k++] = (short) (textLen + mac.length());
        // Only the first textLen characters are copied, which applies the 86-character limit.
        for (int i = 0; i < textLen; i++) {
            buf[k++] = (short) text.charAt(i);
        }
        for (int i = 0; i < mac.length(); i++) {
            buf[k++] = (short) mac.charAt(i);
        }

        // Logs the original text, so null appears as "null" and text over 86 characters appears in
        // full.
        Log.info("\t-->EFT: pinpad_get_password(wait=" + timeout + ", pwLen=" + pwLen + ", encryptPwd=" + encryptPwd + ", cleanDisplay=" + cleanDisplay + ", txt='" + text + "')");
        return buf;
    }
}
