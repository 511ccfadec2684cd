package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.PayException;

/**
 * This interface controls an attached PINPad.
 */
public interface PINPad {

    /**
     * Four lines of exactly 16 characters joined by real newlines, alternating a ruler and digits.
     * In the ruler "....5....0....5." the 5 sits at column 5, the 0 at column 10 and the second 5
     * at column 15.
     */
    String TXT_A = "....5....0....5." + "\n" +
            "1234567890123456" + "\n" +
            "....5....0....5." + "\n" +
            "1234567890123456";
    /**
     * Eight values, the same length as the 7x22 MAC arrays further down.
     */
    short[] MAC_A = new short[]{0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * The pieces are joined with no separator character, unlike TXT_A and TXT_C, so this string
     * carries no line breaks of its own.
     */
    String TXT_B = "12345678901234567890122" +
            "....................2" +
            "3....................3" +
            "4....................4" +
            "5....................5" +
            "6....................6" +
            "1234567890123456789012";
    short[] MAC_B = new short[]{0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Seven lines split by real newlines, each indented one space more than the last. The seventh
     * line starts after six spaces.
     */
    String TXT_C = "1\n 2\n  3\n   4\n    5\n     6\n      7";
    short[] MAC_C = new short[]{0, 0, 0, 0, 0, 0, 0, 0};

    // Messages
    String TXT_ENTER_PIN_E_4X16 = "  PIN creation\\n Enter new PIN\\n";
    /**
     * Each MAC string is 16 hex digits, that is 8 bytes, and belongs to the exact text above it.
     * Changing any character of a TXT, spaces included, needs a matching new MAC.
     */
    String MAC_ENTER_PIN_E_4X16 = "11A162093CC9CB63";
    /**
     * As in all 4x16 texts, "\\n" here is a backslash followed by n, not a newline character.
     */
    String TXT_ENTER_PIN_D_4X16 = "  PIN Vergabe\\nEingabe neue PIN";
    String MAC_ENTER_PIN_D_4X16 = "EEB81472B1A35F22";
    String TXT_RE_ENTER_PIN_E_4X16 = "  PIN creation\\n Re-enter PIN\\n";
    String MAC_RE_ENTER_PIN_E_4X16 = "CC7B419D1703CB7C";
    String TXT_RE_ENTER_PIN_D_4X16 = "  PIN Vergabe\\nPIN wiederholen\\n";
    String MAC_RE_ENTER_PIN_D_4X16 = "FF72610C7E0EB96A";
    String TXT_PIN_NOT_ACCEPTED_E_4X16 = " Customer PIN\\nvalidation fail\\nPIN not accepted";
    String MAC_PIN_NOT_ACCEPTED_E_4X16 = "F712550AA9C0C339";
    /**
     * Words are shortened so each line fits 16 columns: "PIN nicht akzept" is exactly 16
     * characters.
     */
    String TXT_PIN_NOT_ACCEPTED_D_4X16 = " PIN Pr\u00fcfung\\n fehlgeschlagen\\nPIN nicht akzept";
    String MAC_PIN_NOT_ACCEPTED_D_4X16 = "2D09417A9648E467";
    String TXT_PINS_DIFFER_E_4X16 = " Customer PIN\\nvalidation fail\\n  PINs differ";
    String MAC_PINS_DIFFER_E_4X16 = "A324BA78D7F20BCF";
    String TXT_PINS_DIFFER_D_4X16 = " PIN Pr\u00fcfung\\n fehlgeschlagen\\nPINs nicht ident";
    String MAC_PINS_DIFFER_D_4X16 = "ACC778DCFB8450BA";
    String TXT_ABORTED_E_4X16 = "\\n\\nProcess aborted";
    String MAC_ABORTED_E_4X16 = "B811E93B41E05A3B";
    String TXT_ABORTED_D_4X16 = "\\n  Vorgang\\nabgebrochen";
    String MAC_ABORTED_D_4X16 = "E209DE123F71B07B";
    /**
     * There is no separator after "Timeout occurred" because it is exactly 16 characters and fills
     * a 16-column line by itself.
     */
    String TXT_TIMEOUT_E_4X16 = "\\nTimeout occurredProcess aborted";
    String MAC_TIMEOUT_E_4X16 = "F20A511694C12409";
    String TXT_TIMEOUT_D_4X16 = "  Timeout\\n  Vorgang\\nabgebrochen";
    String MAC_TIMEOUT_D_4X16 = "712F72AEB3D27B20";
    String TXT_PIN_ACCEPTED_E_4X16 = " Customer PIN\\n\\n PIN accepted";
    String MAC_PIN_ACCEPTED_E_4X16 = "5506462F1D1BB18A";
    String TXT_PIN_ACCEPTED_D_4X16 = " Kunden-PIN\\n\\n PIN akzeptiert";
    String MAC_PIN_ACCEPTED_D_4X16 = "F0461810B9851789";

    // escaped line break ("\n" as two characters) used by the 3x16 texts
    char[] _cr = new char[]{'\\', 'n'};
    /**
     * Two characters, backslash and n, the same marker the 4x16 texts write as "\\n". It is not a
     * newline.
     */
    String CR = new String(_cr);

    // Texts for 3x16 displays
    String TXT_ENTER_PIN_E_3X16 = "  Prepaid Card" + CR + " Enter new PIN:" + CR;
    String MAC_ENTER_PIN_E_3X16 = "CD478A937E9EF35E";
    String TXT_ENTER_PIN_D_3X16 = " Prepaid Karte" + CR + "  Eingabe PIN:" + CR;
    String MAC_ENTER_PIN_D_3X16 = "41DB4E112AE5B502";
    String TXT_RE_ENTER_PIN_E_3X16 = "  Prepaid Card" + CR + " Re-enter PIN:" + CR;
    String MAC_RE_ENTER_PIN_E_3X16 = "241AEBEDFE1B9C48";
    String TXT_RE_ENTER_PIN_D_3X16 = " Prepaid Karte" + CR + "PIN wiederholen:";
    String MAC_RE_ENTER_PIN_D_3X16 = "9BB92A9F48B78582";
    /**
     * There is no CR after "PIN check failed" because it is exactly 16 characters, a full 3x16
     * line.
     */
    String TXT_PIN_NOT_ACCEPTED_E_3X16 = "   - Error -" + CR + "PIN check failed" + "  Invalid PIN";
    String MAC_PIN_NOT_ACCEPTED_E_3X16 = "333AC4EE998BE222";
    String TXT_PIN_NOT_ACCEPTED_D_3X16 = "   - Fehler -" + CR + "   Ung\u00fcltige" + CR + "    Eingabe";
    String MAC_PIN_NOT_ACCEPTED_D_3X16 = "70567815BD7A869F";
    String TXT_PINS_DIFFER_E_3X16 = "   - Error -" + CR + "PIN check failed" + "  PINs differ";
    String MAC_PINS_DIFFER_E_3X16 = "E3D7F840B5A9901B";
    String TXT_PINS_DIFFER_D_3X16 = "   - Fehler -" + CR + " Eingaben nicht" + CR + "   identisch";
    String MAC_PINS_DIFFER_D_3X16 = "AF1D8F72CA5D04D7";
    String TXT_ABORTED_E_3X16 = "   - Abort -" + CR + "    Process" + CR + "    canceled";
    String MAC_ABORTED_E_3X16 = "C5C1A490D1AFDC94";
    String TXT_ABORTED_D_3X16 = "  - Abbruch -" + CR + "    Prozess" + CR + "  abgebrochen";
    String MAC_ABORTED_D_3X16 = "1CB92F9914B9FD1C";
    String TXT_TIMEOUT_E_3X16 = "  - Timeout -" + CR + "    Process" + CR + "    aborted";
    String MAC_TIMEOUT_E_3X16 = "80BDA9ED9B028832";
    String TXT_TIMEOUT_D_3X16 = "  - Timeout -" + CR + " \u00dcberschreitung" + CR + "  Eingabezeit";
    String MAC_TIMEOUT_D_3X16 = "78203D255E7F44DC";
    String TXT_PIN_ACCEPTED_E_3X16 = "  Prepaid Card" + CR + "  PIN accepted";
    String MAC_PIN_ACCEPTED_E_3X16 = "385C2E6B02633BFA";
    String TXT_PIN_ACCEPTED_D_3X16 = " Prepaid Karte" + CR + " PIN akzeptiert";
    String MAC_PIN_ACCEPTED_D_3X16 = "1B5A83B8064A2247";

    // character code the 7x22 display uses for the umlaut
    char[] _ü = new char[]{(char) 0xFD};
    /**
     * This is spliced into the 7x22 texts, where the 3x16 and 4x16 texts write the Unicode umlaut
     * directly.
     */
    String ü = new String(_ü);

    /**
     * The 7x22 texts separate lines with a carriage return, so "\r\r" leaves the second line
     * blank.
     */
    String TXT_PIN_NOT_ACCEPTED_E_7X22 = "   - Error -\r\rPIN check failed\r  Invalid PIN";
    /**
     * 7x22 MACs are eight byte values held as shorts, so values above 0x7F such as 0xf6 stay
     * positive instead of turning negative as a Java byte would.
     */
    short[] MAC_PIN_NOT_ACCEPTED_E_7X22 = {0x3a, 0xf6, 0x54, 0xfb, 0xea, 0x78, 0x2b, 0x15};
    String TXT_PIN_NOT_ACCEPTED_D_7X22 = "   - Fehler -\r\r   Ung" + PINPad.ü + "ltige\r    Eingabe";
    short[] MAC_PIN_NOT_ACCEPTED_D_7X22 = {0x24, 0x08, 0x3f, 0x99, 0x85, 0xdd, 0x37, 0xcd};
    String TXT_PINS_DIFFER_E_7X22 = "   - Error -\r\rPIN check failed\r  PINs differ";
    short[] MAC_PINS_DIFFER_E_7X22 = {0xe1, 0x51, 0x1b, 0x57, 0x18, 0x13, 0x00, 0x12};
    String TXT_PINS_DIFFER_D_7X22 = "   - Fehler -\r\r Eingaben nicht\r   identisch";
    short[] MAC_PINS_DIFFER_D_7X22 = {0xc4, 0xa4, 0xf1, 0xab, 0x4e, 0x97, 0x53, 0x23};
    String TXT_ABORTED_E_7X22 = "   - Abort -\r\r    Process\r    canceled";
    short[] MAC_ABORTED_E_7X22 = {0x4a, 0x08, 0x62, 0xd1, 0x94, 0x07, 0x9f, 0x0e};
    String TXT_ABORTED_D_7X22 = "  - Abbruch -\r\r    Prozess\r  abgebrochen";
    short[] MAC_ABORTED_D_7X22 = {0x5c, 0x09, 0x44, 0xd1, 0x59, 0xbd, 0xc2, 0xc7};
    String TXT_TIMEOUT_E_7X22 = "  - Timeout -\r\r    Process\r    aborted";
    short[] MAC_TIMEOUT_E_7X22 = {0x41, 0x61, 0x3d, 0x48, 0xa0, 0x90, 0x17, 0x0b};
    String TXT_TIMEOUT_D_7X22 = "  - Timeout -\r\r \u00dcberschreitung\r  Eingabezeit";
    short[] MAC_TIMEOUT_D_7X22 = {0x57, 0x65, 0x3b, 0x07, 0xd1, 0x68, 0x09, 0x0c};
    String TXT_PIN_ACCEPTED_E_7X22 = "  Prepaid Card\r\r  PIN accepted";
    short[] MAC_PIN_ACCEPTED_E_7X22 = {0x63, 0x45, 0x53, 0x0d, 0x85, 0xb1, 0x25, 0x9d};
    String TXT_PIN_ACCEPTED_D_7X22 = " Prepaid Karte\r\r PIN akzeptiert";
    short[] MAC_PIN_ACCEPTED_D_7X22 = {0x96, 0x51, 0xdc, 0x1e, 0xd7, 0x44, 0xe2, 0x72};

    /**
     * Connects to the PINPad.
     */
    void connect() throws PayException;

    /**
     * Disconnects the PINPad
     */
    void disconnect() throws PayException;

    /**
     * Returns true if the PINPad is connected.
     */
    boolean isConnected() throws PayException;

    /**
     * Shows a predefined text on the PINPad display.
     * 
     * @param textID
     *            the id of the text to be displayed.
     */
    void setText(short textID) throws PayException;

    /**
     * Sets the text to the PINpad devices display.<br>
     * 
     * @param y1
     *            row.
     * @param x1
     *            column.
     * @param text
     *            text to be displayed.
     * @param hexMAC
     *            the Message Authentication Code (MAC) of the text.
     */
    void setText(int y1, int x1, String text, short[] hexMAC)
            throws PayException;

    /**
     * Sets the text to the PINpad devices display.<br>
     * 
     * @param y
     *            row.
     * @param x
     *            column.
     * @param Text
     *            text to be displayed.
     */
    void setText(int y, int x, String Text) throws PayException;

    /**
     * Sets the text to the PINpad devices display.<br>
     * 
     * @param y1
     *            row.
     * @param x1
     *            column.
     * @param clearToEOL
     *            whether to clear to the end of the line.
     * @param clearToEOS
     *            clear to end of screen setting.
     * @param TXT
     *            text to display.
     * @param MAC
     *            the Message Authentication Code (MAC) of the text.
     */
    void setText(int y1, int x1, boolean clearToEOL, int clearToEOS,
            String TXT, String MAC) throws PayException;

    /**
     * Asks the cardholder to enter the PIN on the PINPad.
     * 
     * @param messageID
     *            the message type to be presented to the cardholder.
     * @param constraints
     *            the constraints for the entered PIN.
     * @return the entered PIN.
     */
    String getCustomerPIN(short messageID, PINConstraints constraints)
            throws PayException;

}
