package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;

/**
 * A base class for all ZVT messages. This class contains all properties that
 * all ZVT messages share.
 */
public abstract class PaymentMessage {
    /** The maximum line length. */
    private static int MAX_LINE_LENGTH = 0x10;

    /** The listener that is associated with this instance. */
    private PayMessageListener listener = null;

    /** Lines waiting to be encoded and posted by sendMessage. */
    private ArrayList pendingLines = new ArrayList();

    /** Raw lines that are decoded for the trace message. */
    private ArrayList traceLines = new ArrayList();

    /** Raw lines that are decoded for the transfer message. */
    private ArrayList transferLines = new ArrayList();

    /** The print buffer for printouts. */
    public final ArrayList printLines = new ArrayList();

    /** The decoded content of a status/abort/print/display message. */
    protected String text = null;

    /** The raw ZVT coded content of a state/respons message. */
    protected String rawData = null;

    /** The raw data last passed to printReceipt. */
    public static String lastMessage = "";

    /** The associated terminal configuration. */
    protected DeviceConfiguration terminal = null;

    /**
     * Marks this message as finished.
     * 
     * @see PaymentMessage#isFinished()
     * @see PaymentMessage#markFinished(boolean)
     */
    private boolean finished = false;

    /**
     * Constructs a new PaymentMessage.
     * 
     * @param terminal
     *            The configuration that contains an initial set of parameters
     *            for this message.
     */
    protected PaymentMessage(DeviceConfiguration terminal) {
        this(null, terminal);
    }

    /**
     * Constructs a new PaymentMessage.
     * 
     * @param listener
     *            A listener that is associated with this instance.
     * @param terminal
     *            The configuration that contains an initial set of parameters
     *            for this message.
     */
    protected PaymentMessage(PayMessageListener listener,
                             DeviceConfiguration terminal) {
        this.listener = listener;
        this.terminal = terminal;
    }

    /**
     * Copy constructor.
     * 
     * @param other
     *            The message that will be coppied.
     */
    public PaymentMessage(PaymentMessage other) {
        // All fields come from other through copyFrom; a null other leaves the defaults.
        copyFrom(other);
    }

    /**
     * Copies all field from another message.
     * 
     * @param other
     *            The message that will be coppied.
     */
    public final void copyFrom(PaymentMessage other) {
        if (other != null) {
            // Without settings of its own, this message takes the same settings object as other,
            // so later changes show in both; otherwise the values are copied into its own
            // settings.
            FinalMessage settings = other.getSettings();
            if (getSettings() == null) {
                setSettings(settings);
            } else {
                getSettings().copyFrom(settings);
            }

            listener = other.listener;

            terminal = other.terminal;

            // Lines are appended, not replaced, so copying into a non-empty message keeps its
            // existing lines.
            for (int i = 0; i < other.printLines.size(); i++) {
                printLines.add(other.printLines.get(i));
            }

            for (int i = 0; i < other.pendingLines.size(); i++) {
                pendingLines.add(other.pendingLines.get(i));
            }

            for (int i = 0; i < other.traceLines.size(); i++) {
                traceLines.add(other.traceLines.get(i));
            }

            for (int i = 0; i < other.transferLines.size(); i++) {
                transferLines.add(other.transferLines.get(i));
            }

            text = (other.text == null) ? null : new String(other.text);

            rawData = (other.rawData == null) ? null : new String(other.rawData);

            finished = other.finished;
        }
    }

    /**
     * Resets this message.
     */
    public void reset() {
        // getSettings must not return null here. The finished flag is not cleared.
        getSettings().reset();
        printLines.clear();
        pendingLines.clear();
        traceLines.clear();
        transferLines.clear();
        text = null;
        rawData = null;
    }

    /**
     * Checks whether this message is marked as finished or not.
     * 
     * @return Whether this message is marked as finished or not.
     */
    public final synchronized boolean isFinished() {
        return finished;
    }

    /**
     * Mark this message as finished.
     * 
     * @param succeeded
     *            Not evaluated.
     */
    public final synchronized void markFinished(boolean succeeded) {
        // The flag is only set here and in copyFrom; synchronized makes it visible to the thread
        // polling isFinished.
        finished = true;
    }

    /**
     * Gets the raw ZVT protocol.
     * 
     * @return The raw ZVT protocol.
     * 
     * @see PaymentMessage#getText()
     */
    public final String getRawData() {
        return rawData;
    }

    /**
     * Gets the decoded text.
     * 
     * @return The decoded text.
     * 
     * @see PaymentMessage#getRawData()
     */
    public final String getText() {
        return text;
    }

    /**
     * Encodes all pending lines to characters.
     * 
     * @param result
     *            The encoded result string.
     * 
     * @return The value returned by the last successful encodeText call.
     */
    private int encodeLines(StringBuffer result) {
        // Stays -1 if no line encodes without error.
        int idx = -1;
        StringBuffer tmp = new StringBuffer();

        for (int i = 0; i < pendingLines.size(); i++) {
            String line = (String) pendingLines.get(i);
            if (i > 0) {
                result.append(FileUtil.LINE_SEPARATOR);
            }
            try {
                // A line that fails to encode is logged and skipped; idx keeps the value of the
                // last line that succeeded.
                idx = encodeText(line.toCharArray(), tmp);
            } catch (CharacterCodingException ex) {
                Log.error(ex);
            }
        }

        result.append(MerchantJournalWriter.normalizeLineBreaks(tmp.toString()));

        return idx;
    }

    /**
     * Decodes all trace lines and logs the result.
     * 
     * @param result
     *            The decoded result string.
     * 
     * @throws ConfigException
     *             if the terminal configuration cannot be read.
     */
    public final void appendTraceMessage(StringBuffer result)
                                   throws ConfigException {
        // Decoded lines are appended to whatever result already holds, and the log shows the whole
        // buffer.
        for (int i = 0; i < traceLines.size(); i++) {
            result.append(decodeText(((String) traceLines.get(i)).toCharArray()));
        }

        Log.info("\t<--EFT: " + terminal.getTerminalID() +
            ": trace message: " + result.toString());
    }

    /**
     * Decodes all transfer lines and logs the result.
     * 
     * @param result
     *            The decoded result string.
     * 
     * @throws ConfigException
     *             if the terminal configuration cannot be read.
     */
    public final void appendTransferMessage(StringBuffer result)
                                throws ConfigException {
        for (int i = 0; i < transferLines.size(); i++) {
            result.append(decodeText(((String) transferLines.get(i)).toCharArray()));
        }

        Log.info("\t<--EFT: " + terminal.getTerminalID() +
            ": transfer message: " + result.toString());
    }

    /**
     * Posts all receipts of the settings and then the given response to the
     * event queue.
     * 
     * @param receipt
     *            The raw response data.
     * 
     * @throws PayException
     *             if posting has failed.
     */
    public void printReceipt(String receipt) throws PayException {
        // lastMessage is static, so it holds the latest receipt data across all instances.
        rawData = receipt;
        lastMessage = rawData;

        Log.debug("\t\t\tinform PrintMessageHandler");

        // Stays true only while none of the three receipts has text.
        boolean isSelfMadeOrFail = true;

        String merchantReceipt = getSettings().getMerchantReceipt();
        String customerReceipt = getSettings().getCustomerReceipt();
        String adminReceipt = getSettings().getAdministratorReceipt();

        if ((merchantReceipt != null) && (merchantReceipt.length() != 0)) {
            // Receipts are posted in a fixed order, merchant, customer, administrator, each with
            // its own identifier, and the response itself comes last.
            EventQueue.getInstance().postMessage(merchantReceipt,
                    4,
                    (short) 1,
                    listener);
            isSelfMadeOrFail = false;
        }
        if ((customerReceipt != null) && (customerReceipt.length() != 0)) {
            EventQueue.getInstance().postMessage(customerReceipt,
                    4,
                    (short) 0,
                    listener);
            isSelfMadeOrFail = false;
        }
        if ((adminReceipt != null) && (adminReceipt.length() != 0)) {
            EventQueue.getInstance().postMessage(adminReceipt,
                    4,
                    (short) 2,
                    listener);
            isSelfMadeOrFail = false;
        }

        // print a self made customer receipt if no other receipt was given
        if (isSelfMadeOrFail) {
            // The status text is stored as the customer receipt, so a later call finds a receipt
            // and does not build it again.
            String msg = getSettings().getStatusText();
            if ((msg != null) && (msg.length() != 0)) {
                getSettings().setCustomerReceipt(msg);
                Log.info("\tselfmade customer receipt (" +
                    msg.length() + " chars)");
                EventQueue.getInstance().postMessage(msg,
                        4,
                        (short) 0,
                        listener);
            }
        }

        // post the response itself
        EventQueue.getInstance().postMessage(rawData,
                1,
                listener);
    }

    /**
     * Posts the given text as a display message.
     * 
     * @param text
     *            A text that will be shown on the display.
     * 
     * @throws PayException
     *             if the message display has failed.
     */
    public void showText(String text) throws PayException {
        // The text is stored before posting, so getText returns it even if posting fails.
        this.text = text;

        EventQueue.getInstance().postMessage(this.text,
                2,
                listener);
    }

    /**
     * Encodes the given line and posts it as a request message.
     * 
     * @param line
     *            The text to be transfered.
     * 
     * @return The encoded text, or null if the line has no more than two
     *         characters or cannot be encoded.
     */
    public final String sendMessage(String line) {
        // Lines of two characters or fewer are ignored and return null without posting.
        if (line.length() > 2) {
            pendingLines.add(line);

            StringBuffer result = new StringBuffer();
            // pendingLines holds only this line here, because it is cleared after each post.
            int idx = encodeLines(result);
            if (idx == -1) {
                pendingLines.clear();
                return null;
            }
            String tmp = result.toString();

            EventQueue.getInstance().postMessage(
                    tmp,
                    idx,
                    8,
                    (short) 0,
                    listener);

            // Cleared after posting so the next call does not resend this line.
            pendingLines.clear();
            return tmp;
        }

        return null;
    }

    /**
     * Adds a raw line to the trace buffer if it is longer than two
     * characters.
     * 
     * @param line
     *            The import string of characters.
     */
    public final void addTraceLine(String line) {
        // Lines of up to two characters are dropped, as in sendMessage.
        if (line.length() > 2) {
            traceLines.add(line);
        }
    }

    /**
     * Adds a raw line to the transfer buffer if it is longer than two
     * characters.
     * 
     * @param line
     *            The import string of characters.
     */
    public final void addTransferLine(String line) {
        if (line.length() > 2) {
            transferLines.add(line);
        }
    }

    /**
     * Returns the length of this message.
     * 
     * @return The length of this message.
     * 
     * @see PaymentMessage#getCommandName()
     */
    public abstract int getLength();

    /**
     * Returns the intern message name.
     * 
     * @return The intern message name.
     * 
     * @see PaymentMessage#getLength()
     */
    public abstract String getCommandName();

    /**
     * Checks whether the message is marked as completed.
     * 
     * @return Whether this message has received all necessary information.
     */
    public abstract boolean isComplete();

    /**
     * Converts all data characters to decimal notation, seperated by colons
     * (:).
     * 
     * @return All data characters as decimal numbers, colon seperated.
     */
    private String toColonSeparated() {
        StringBuffer result = new StringBuffer();
        // The first five characters of rawData are skipped, here and in getHexData and
        // getDataString.
        for (int i = 5; i < rawData.length(); i++) {
            short temp = (short) rawData.charAt(i);
            result.append(temp);
            result.append(":");
        }

        return result.toString();
    }

    /**
     * Returns the data field in hex notation.
     * 
     * @return The data field of the response message in hex format.
     */
    public final String getHexData() {
        if (rawData == null) {
            return "";
        } else {
            StringBuffer result = new StringBuffer();
            for (int i = 5; i < rawData.length(); i++) {
                // Hex digits are not padded, e.g. characters 0x0A and 0x1F give "a:1f:".
                result.append(Integer.toHexString(rawData.charAt(i)));
                result.append(":");
            }

            return result.toString();
        }
    }

    /**
     * Gets the data as string.
     * 
     * @return The data of the response.
     */
    public final String getDataString() {
        if (rawData != null) {
            // rawData shorter than five characters makes substring throw
            // StringIndexOutOfBoundsException.
            return rawData.substring(5);
        } else {
            return "";
        }
    }

    /**
     * Gets the uniform ZVT settings of a status message.
     * 
     * @return The uniform ZVT settings of a status message.
     */
    public abstract FinalMessage getSettings();

    /**
     * Sets the uniform ZVT settings of a status message.
     * 
     * @param settings
     *            The new settings of the final message.
     */
    public abstract void setSettings(FinalMessage settings);

    /**
     * Encodes the given text.
     * 
     * @param line
     *            The origin text.
     * @param result
     *            The encoded text.
     * 
     * @return The IBM character set index.
     * 
     * @throws CharacterCodingException
     *             if the encode has failed.
     */
    protected abstract int encodeText(char []line,
                                      StringBuffer result)
                               throws CharacterCodingException;

    /**
     * Decodes a raw ZVT protocol coded string.
     * 
     * @param line
     *            The origin text.
     * 
     * @return The decoded text.
     */
    protected abstract String decodeText(char []line);

    /**
     * Translates ZVT code page to readable text.
     * 
     * @param zvtText
     *            The ZVT coded text.
     * 
     * @return The UTF16 text.
     * 
     * @throws CharacterCodingException
     *             if the ZVT coded text cannot be decoded correctly.
     * @throws PayException
     *             if the text is not a valid ZVT coded text.
     */
    protected abstract String convertText(char []zvtText)
                                   throws CharacterCodingException,
                                          PayException;

    /**
     * Decodes a part of the given buffer.
     * 
     * @param buffer
     *            The source buffer.
     * @param startIndex
     *            The index to start from.
     * @param size
     *            The number of characters to decode.
     * 
     * @return The decoded buffer.
     * 
     * @throws CharacterCodingException
     *             if the buffer cannot be decoded.
     * @throws PayException
     *             if decoding the character failed.
     */
    protected abstract String decodeSegment(char []buffer,
                                            int startIndex,
                                            int size)
                                     throws CharacterCodingException,
                                            PayException;

    /**
     * Converts a range of characters to printable text. Carriage returns and
     * line feeds are replaced by the line separator.
     * 
     * @param buffer
     *            A string that may contain any non-printable character.
     * @param index
     *            The index of first character to read.
     * @param length
     *            The length of characters to read.
     * 
     * @return The printable text.
     */
    protected static String toPrintableText(char []buffer,
                                            int index,
                                            int length) {
        int i = 0;
        StringBuffer result = new StringBuffer();

        // Stops at the end of buffer even if index + length lies beyond it.
        for (i = index; (i < index + length) && (i < buffer.length); i++) {
            char c = buffer[i];
            // Each CR and each LF becomes its own separator, so a CR LF pair yields two.
            if ((c == '\r') || (c == '\n')) {
                result.append(FileUtil.LINE_SEPARATOR);
            } else {
                MerchantJournalWriter.appendPrintableChar(c, result);
            }
        }

        return result.toString();
    }

    /**
     * Strips escape sequences (ESC, any character, '$') from the given text.
     * 
     * @param text
     *            The raw data.
     * 
     * @return A character buffer without any escape sequences.
     */
    public static String stripEscapes(char []text) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < text.length; i++) {
            // ESC followed by any character and '$' is dropped as a whole, e.g. 'A', ESC, 'X',
            // '$', 'B' gives "AB". An ESC within the last two characters is kept.
            if ((text[i] == '\u001B') && ((i + 2) < text.length) &&
                    (text[i + 2] == '$')) {
                // suppress next 2 characters
                i += 2;
            }
            // copy all other characters
            else {
                result.append(text[i]);
            }
        }

        return result.toString();
    }

    /**
     * Gets the status text from the underlying status message.
     * 
     * @return The status text.
     */
    public abstract String getStatusText();

    /**
     * Discard all message data and free any of its data resources.
     */
    public abstract void finish();

    /**
     * Decodes the given line and appends it to the receipt selected by the
     * receipt type of the settings.
     * 
     * @param line
     *            An ZVT encoded message.
     */
    public final void addDisplayLine(String line) {
        FinalMessage settings = getSettings();
        // An explicit receipt type wins; otherwise the status code selects the receipt.
        int receiptType = (settings != null && settings.getReceiptType() != null)
                ? settings.getReceiptType().intValue()
                : (int) settings.getStatusCode();

        String charset = (settings == null) ? "IBM437"
                                    : settings.getCharset();

        try {
            line = MerchantJournalWriter.decodeString(line, charset);
            // 1 selects the merchant receipt, 2 the customer receipt, any other value the
            // administrator receipt.
            switch (receiptType) {
            case 1:
                getSettings().appendMerchantReceipt(line);
                break;
            case 2:
                getSettings().appendCustomerReceipt(line);
                break;
            default:
                getSettings().appendAdministratorReceipt(line);
                break;
            }
        } catch (CharacterCodingException ex) {
            // A line that cannot be decoded is logged and not added to any receipt.
            Log.error(ex);
        }
    }

    /**
     * Decodes the given bytes and appends them to the receipt selected by the
     * receipt type of the settings.
     * 
     * @param buffer
     *            An ZVT encoded message.
     */
    public final void addDisplayBytes(ByteBuffer buffer) {
        // A null buffer is ignored without touching the settings.
        if (buffer == null) {
            return;
        }

        FinalMessage settings = getSettings();
        int receiptType = (settings != null && settings.getReceiptType() != null)
                ? settings.getReceiptType().intValue()
                : (int) settings.getStatusCode();

        String charset = (settings == null) ? "IBM437" : settings.getCharset();

        try {
            // array() returns the whole backing array, so position and limit do not bound what is
            // decoded; a buffer without an accessible array throws here.
            String line = MerchantJournalWriter.decodeBytes(buffer.array(),
                    charset);
            switch (receiptType) {
            case 1:
                getSettings().appendMerchantReceipt(line);
                break;
            case 2:
                getSettings().appendCustomerReceipt(line);
                break;
            default:
                getSettings().appendAdministratorReceipt(line);
                break;
            }
        } catch (CharacterCodingException ex) {
            Log.error(ex);
        }
    }

    /**
     * Decodes the given line and appends it to the receipt selected by the
     * given receipt type.
     * 
     * @param line
     *            An ZVT encoded message.
     * @param receiptType
     *            An ZVT receipt identifier.
     * @param charset
     *            The character set used for the origin receipt.
     */
    private void addLine(String line, int receiptType, String charset) {
        // Same mapping as addDisplayLine, with receipt type and charset given by the caller.
        try {
            line = MerchantJournalWriter.decodeString(line, charset);
            switch (receiptType) {
            case 1:
                getSettings().appendMerchantReceipt(line);
                break;
            case 2:
                getSettings().appendCustomerReceipt(line);
                break;
            default:
                getSettings().appendAdministratorReceipt(line);
                break;
            }
        } catch (CharacterCodingException ex) {
            Log.error(ex);
        }
    }

    /**
     * Decodes the given bytes and appends them to the receipt selected by the
     * given receipt type.
     * 
     * @param buffer
     *            An ZVT encoded message.
     * @param receiptType
     *            An ZVT receipt identifier.
     * @param charset
     *            The character set used for the origin receipt.
     */
    private void addLineBytes(ByteBuffer buffer,
                              int receiptType,
                              String charset) {
        try {
            // Decodes the whole backing array, as in addDisplayBytes.
            String line = MerchantJournalWriter.decodeBytes(buffer.array(),
                    charset);
            switch (receiptType) {
            case 1:
                getSettings().appendMerchantReceipt(line);
                break;
            case 2:
                getSettings().appendCustomerReceipt(line);
                break;
            default:
                getSettings().appendAdministratorReceipt(line);
                break;
            }
        } catch (CharacterCodingException ex) {
            Log.error(ex);
        }
    }

    /**
     * Posts all receipts of the settings to the event queue.
     */
    private void informPrintHandler() {
        // Posts the same receipts as printReceipt, without storing raw data or posting the
        // response.
        Log.debug("\t\t\tinform PrintMessageHandler");

        boolean isSelfMadeOrFail = true;

        String merchantReceipt = getSettings().getMerchantReceipt();
        String customerReceipt = getSettings().getCustomerReceipt();
        String adminReceipt = getSettings().getAdministratorReceipt();

        if ((merchantReceipt != null) && (merchantReceipt.length() != 0)) {
            EventQueue.getInstance().postMessage(merchantReceipt,
                    4,
                    (short) 1,
                    listener);
            isSelfMadeOrFail = false;
        }
        if ((customerReceipt != null) && (customerReceipt.length() != 0)) {
            EventQueue.getInstance().postMessage(customerReceipt,
                    4,
                    (short) 0,
                    listener);
            isSelfMadeOrFail = false;
        }
        if ((adminReceipt != null) && (adminReceipt.length() != 0)) {
            EventQueue.getInstance().postMessage(adminReceipt,
                    4,
                    (short) 2,
                    listener);
            isSelfMadeOrFail = false;
        }

        // print a self made customer receipt if no other receipt was given
        if (isSelfMadeOrFail) {
            String msg = getSettings().getStatusText();
            if ((msg != null) && (msg.length() != 0)) {
                getSettings().setCustomerReceipt(msg);
                Log.info("\tselfmade customer receipt (" +
                    msg.length() + " chars)");
                EventQueue.getInstance().postMessage(msg,
                        4,
                        (short) 0,
                        listener);
            }
        }
    }
}
