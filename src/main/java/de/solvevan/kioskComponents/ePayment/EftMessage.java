/*
 * Builds fixed-layout command payloads for the payment terminal as short arrays holding one byte
 * value per entry, and parses TLV-encoded data sent back by the device. The static builders share
 * one layout: a two-entry class header, the big-endian length 0x0002, a two-entry instruction,
 * then tagged data with big-endian lengths; each logs its command name before returning. Instances
 * hold text fields filled by parseData, which walks the tags and recurses into one container tag.
 * When a DeviceConfiguration is set, it also splits merchant data into five lines and saves them
 * there.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.PayException;

import java.util.Calendar;

/**
 * Text fields stay null until parseData meets the matching tag, and a later occurrence of the same
 * tag, including one inside nested data, overwrites the earlier value.
 */
public class EftMessage {

    public String merchantData = null;
    public String terminalText = null;
    /**
     * Both constructors that take arguments start this at IBM437, and only tag 1F2A changes it
     * afterwards.
     */
    public String charset;
    public String receiptHeader = null;

    /**
     * Only the private constructor sets this; with any other constructor it stays null, so
     * merchant data is parsed but neither split nor saved.
     */
    DeviceConfiguration store = null;

    /**
     * Unlike the other constructors this leaves charset null and parses nothing.
     */
    public EftMessage() {
    }

    /**
     * -->EFT: pinpad_opt_inbetriebnahme
     */
    public static final short[] buildCommissionCommand(String password) {
        // Fourteen entries: four for the class header and length, two for the instruction, four
        // for the subcommand header with its 0x0004 length, and four for the password.
        short[] bytes = new short[14];

        // zvt class
        bytes[0] = TerminalConstants.commandHeaderB[0];
        bytes[1] = TerminalConstants.commandHeaderB[1];

        // Two-byte big-endian length 0x0002, the same in every builder here.
        bytes[2] = 0x00;
        bytes[3] = 0x02;

        // zvt instruction
        bytes[4] = TerminalConstants.commandHeaderQ[0];
        bytes[5] = TerminalConstants.commandHeaderQ[1];

        // this instruction (subcommand) has 0x04 length
        bytes[6] = TerminalConstants.commandHeaderD[0];
        bytes[7] = TerminalConstants.commandHeaderD[1];
        bytes[8] = 0x00;
        bytes[9] = 0x04;

        // the password, given as 8 hex digits
        bytes[10] = (short) Integer.parseInt(password.substring(0, 2), 16);
        bytes[11] = (short) Integer.parseInt(password.substring(2, 4), 16);
        bytes[12] = (short) Integer.parseInt(password.substring(4, 6), 16);
        bytes[13] = (short) Integer.parseInt(password.substring(6, 8), 16);

        // Logging output
        Log.info("\t-->EFT: pinpad_opt_inbetriebnahme");
        return bytes;
    }

    /**
     * -->EFT: pinpad_opt_set_ozp
     */
    public static final short[] buildSetOzpCommand(Calendar time) {
        // Twenty-two entries: six for class, length and instruction, five for a tag carrying one
        // value, and eleven for a tag carrying seven time values.
        short[] bytes = new short[22];

        // zvt class
        bytes[0] = TerminalConstants.commandHeaderB[0];
        bytes[1] = TerminalConstants.commandHeaderB[1];

        bytes[2] = 0x00;
        bytes[3] = 0x02;

        // zvt instruction
        bytes[4] = TerminalConstants.commandHeaderT[0];
        bytes[5] = TerminalConstants.commandHeaderT[1];

        // tlv tag
        bytes[6] = TerminalConstants.commandHeaderJ[0];
        bytes[7] = TerminalConstants.commandHeaderJ[1];

        // this tag has 0x0001 length
        bytes[8] = 0x00;
        bytes[9] = 0x01;
        // 0xFF is a constant that fits in a short, so it is stored as 255 without a cast.
        bytes[10] = 0xFF;

        // tlv tag
        bytes[11] = TerminalConstants.commandHeaderG[0];
        bytes[12] = TerminalConstants.commandHeaderG[1];

        // this tag has 0x0007 length
        bytes[13] = 0x00;
        bytes[14] = 0x07;

        // the given time, encoded; missing bytes are sent as 0x00
        byte[] chiper = DataConverter.encodeBcd(
                new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(time.getTime()));
        // Masking with 0xFF turns a negative Java byte into its unsigned value, e.g. -1 becomes
        // 255, so every entry stays in 0..255.
        bytes[15] = (short) (chiper.length > 0 ? chiper[0] & 0xFF : 0x00);
        bytes[16] = (short) (chiper.length > 1 ? chiper[1] & 0xFF : 0x00);
        bytes[17] = (short) (chiper.length > 2 ? chiper[2] & 0xFF : 0x00);
        bytes[18] = (short) (chiper.length > 3 ? chiper[3] & 0xFF : 0x00);
        bytes[19] = (short) (chiper.length > 4 ? chiper[4] & 0xFF : 0x00);
        bytes[20] = (short) (chiper.length > 5 ? chiper[5] & 0xFF : 0x00);
        bytes[21] = (short) (chiper.length > 6 ? chiper[6] & 0xFF : 0x00);

        // Logging output
        Log.info("\t-->EFT: pinpad_opt_set_ozp");
        return bytes;
    }

    /**
     * -->EFT: pinpad_opt_get_ozp
     */
    public static final short[] buildGetOzpCommand() {
        // Seventeen entries: six for class, length and instruction, four for the subcommand header
        // and length, two for the commandCapK pair, and five for the same one-value tag used by
        // buildSetOzpCommand.
        short[] bytes = new short[17];

        // zvt class
        bytes[0] = TerminalConstants.commandHeaderB[0];
        bytes[1] = TerminalConstants.commandHeaderB[1];

        bytes[2] = 0x00;
        bytes[3] = 0x02;

        // zvt instruction
        bytes[4] = TerminalConstants.commandHeaderU[0];
        bytes[5] = TerminalConstants.commandHeaderU[1];

        // this instruction (subcommand) has 0x02 length
        bytes[6] = TerminalConstants.commandHeaderM[0];
        bytes[7] = TerminalConstants.commandHeaderM[1];
        bytes[8] = 0x00;
        bytes[9] = 0x02;

        // These two entries are the two values announced by the 0x0002 subcommand length just
        // before.
        bytes[10] = TerminalConstants.commandCapK[0];
        bytes[11] = TerminalConstants.commandCapK[1];

        // tlv tag
        bytes[12] = TerminalConstants.commandHeaderJ[0];
        bytes[13] = TerminalConstants.commandHeaderJ[1];

        // this tag has 0x0001 length
        bytes[14] = 0x00;
        bytes[15] = 0x01;
        bytes[16] = 0xFF;

        // Logging output
        Log.info("\t-->EFT: pinpad_opt_get_ozp");
        return bytes;
    }

    /**
     * -->EFT: pinpad_opt_outoforder (with preinit)
     */
    public static final short[] buildOutOfOrderCommand() {
        // Eleven entries; the subcommand's announced one-value content is the single value 0x01.
        short[] bytes = new short[11];

        // zvt class
        bytes[0] = TerminalConstants.commandHeaderB[0];
        bytes[1] = TerminalConstants.commandHeaderB[1];

        bytes[2] = 0x00;
        bytes[3] = 0x02;

        // zvt instruction
        bytes[4] = TerminalConstants.commandHeaderR[0];
        bytes[5] = TerminalConstants.commandHeaderR[1];

        // this instruction (subcommand) has 0x01 length
        bytes[6] = TerminalConstants.commandHeaderI[0];
        bytes[7] = TerminalConstants.commandHeaderI[1];
        bytes[8] = 0x00;
        bytes[9] = 0x01;
        bytes[10] = 0x01;

        // Logging output
        Log.info("\t-->EFT: pinpad_opt_outoforder (with preinit)");
        return bytes;
    }

    /**
     * -->EFT: pinpad_opt_run
     */
    public static final short[] buildRunCommand(String password) {
        // Nineteen entries: a subcommand with the single value 0x05, followed by the same password
        // block as in buildCommissionCommand.
        short[] bytes = new short[19];

        // zvt class
        bytes[0] = TerminalConstants.commandHeaderB[0];
        bytes[1] = TerminalConstants.commandHeaderB[1];

        bytes[2] = 0x00;
        bytes[3] = 0x02;

        // zvt instruction
        bytes[4] = TerminalConstants.commandHeaderS[0];
        bytes[5] = TerminalConstants.commandHeaderS[1];

        // this instruction (subcommand) has 0x01 length
        bytes[6] = TerminalConstants.commandHeaderC[0];
        bytes[7] = TerminalConstants.commandHeaderC[1];
        bytes[8] = 0x00;
        bytes[9] = 0x01;
        bytes[10] = 0x05;

        // this command has 0x0004 length
        bytes[11] = TerminalConstants.commandHeaderD[0];
        bytes[12] = TerminalConstants.commandHeaderD[1];

        bytes[13] = 0x00;
        bytes[14] = 0x04;

        // the password, given as 8 hex digits
        bytes[15] = (short) Integer.parseInt(password.substring(0, 2), 16);
        bytes[16] = (short) Integer.parseInt(password.substring(2, 4), 16);
        bytes[17] = (short) Integer.parseInt(password.substring(4, 6), 16);
        bytes[18] = (short) Integer.parseInt(password.substring(6, 8), 16);

        // Logging output
        Log.info("\t-->EFT: pinpad_opt_run");
        return bytes;
    }

    /**
     * Private and the only place store is set, so merchant data is saved only for instances
     * created from inside this class.
     */
    private EftMessage(DeviceConfiguration store) {
        charset = "IBM437";
        this.store = store;
    }

    /**
     * Parses the payload at once; store is still null here, so tag 1F3F only fills merchantData.
     */
    public EftMessage(char[] devicePayload, int offset, int length) throws PayException {
        charset = "IBM437";
        parseData(devicePayload, offset, length);
    }

    /**
     * Parses the TLV encoded device data starting at offset.
     */
    public void parseData(char[] devicePayload, int offset, int length) throws PayException {
        // An offset at or past the end of the array parses nothing and leaves every field
        // unchanged; the length argument is only checked inside the loop.
        if (devicePayload.length - offset <= 0) {
            return;
        }

        int pos = offset;
        // Each pass needs at least the two tag chars and one length char, and the loop ends once
        // pos leaves the requested region; the bounds checks below compare against the whole
        // array.
        while (pos + 3 <= devicePayload.length && pos < offset + length) {
            int len_bytes;
            int len = devicePayload[pos + 2];
            // high bit set: the low bits give the number of following length bytes
            if ((len & 0x80) == 0x80) {
                len_bytes = len & 0x7F;
                if (pos + 3 + len_bytes > devicePayload.length) {
                    return;
                }
                // Big-endian accumulation: for the length bytes 0x82 0x01 0x2C, len_bytes is 2 and
                // fullLen is 0x01 * 0x100 + 0x2C = 300; returning as soon as fullLen exceeds the
                // array length keeps the long from overflowing and keeps the int cast in range.
                long fullLen = 0;
                for (int i = pos + 3; i < pos + 3 + len_bytes; i++) {
                    fullLen = fullLen * 0x100 + devicePayload[i];
                    if (fullLen > devicePayload.length) {
                        return;
                    }
                }
                len = (int) fullLen;
            } else {
                len_bytes = 0;
            }
            // A value that would run past the array ends parsing without an exception, so a
            // truncated payload keeps the fields read so far.
            if (pos + 3 + len_bytes + len > devicePayload.length) {
                return;
            }
            // Tags are two chars; unknown tags fall through to default and are skipped by their
            // length.
            switch (devicePayload[pos]) {
                case 0x1F:
                    switch (devicePayload[pos + 1]) {
                        case 0x2A:
                            // An empty value carries no selector, so charset is kept.
                            if (len == 0) {
                                break;
                            }
                            // Only the first value byte is read; values not listed below leave
                            // charset as it was.
                            switch(devicePayload[pos + 3 + len_bytes]) {
                                case 0x00:
                                    charset = "IBM437";
                                    break;
                                case 0x01:
                                    charset = "ISO_8859-1";
                                    break;
                                case 0x02:
                                    charset = "ISO_8859-2";
                                    break;
                                case 0x03:
                                    charset = "ISO_8859-3";
                                    break;
                                case 0x04:
                                    charset = "ISO_8859-4";
                                    break;
                                case 0x05:
                                    charset = "ISO_8859-5";
                                    break;
                                case 0x06:
                                    charset = "ISO_8859-6";
                                    break;
                                case 0x07:
                                    charset = "ISO_8859-7";
                                    break;
                                case 0x08:
                                    charset = "ISO_8859-8";
                                    break;
                                case 0x09:
                                    charset = "ISO_8859-9";
                                    break;
                                case 0x0A:
                                    charset = "ISO_8859-10";
                                    break;
                                case 0x0B:
                                    charset = "ISO_8859-11";
                                    break;
                                case 0x0C:
                                    charset = "ISO_8859-12";
                                    break;
                                case 0x0D:
                                    charset = "ISO_8859-13";
                                    break;
                                case 0x0E:
                                    charset = "ISO_8859-14";
                                    break;
                                case 0x0F:
                                    charset = "ISO_8859-15";
                                    break;
                                case 0x10:
                                    charset = "ISO_8859-16";
                                    break;
                                case 0xFF:
                                    charset = "UTF-8";
                                    break;
                                default:
                            }
                            break;
                        case 0x2C:
                            // Each char becomes one String char directly; the charset field plays
                            // no part in this conversion.
                            receiptHeader = new String(devicePayload, pos + len_bytes + 3, len);
                            break;
                        case 0x38:
                            terminalText = new String(devicePayload, pos + len_bytes + 3, len);
                            break;
                        case 0x3F: {
                            merchantData = ZvtTerminalMessage.stripEscapes(new String(devicePayload, pos + len_bytes + 3, len).toCharArray());
                            // split the merchant data into up to five lines and store them
                            String text = merchantData;
                            // Splitting needs a store and non-empty text; otherwise merchantData
                            // is still kept on the instance.
                            if (store != null && text != null && text.length() != 0) {
                                String line2 = "";
                                String line3 = "";
                                String line4 = "";
                                String line5 = "";
                                String line1;
                                int end1;
                                // The text is cut at the first four newlines, and everything after
                                // the fourth, further newlines included, goes into line5; missing
                                // lines stay empty strings, e.g. "A\nB" gives "A", "B", "", "",
                                // "".
                                if ((end1 = text.indexOf('\n')) >= 0) {
                                    line1 = text.substring(0, end1);
                                    int start2 = end1 + 1;
                                    int end2;
                                    if ((end2 = text.indexOf('\n', start2)) >= 0) {
                                        line2 = text.substring(start2, end2);
                                        int start3 = end2 + 1;
                                        int end3;
                                        if ((end3 = text.indexOf('\n', start3)) >= 0) {
                                            line3 = text.substring(start3, end3);
                                            int start4 = end3 + 1;
                                            int end4;
                                            if ((end4 = text.indexOf('\n', start4)) >= 0) {
                                                line4 = text.substring(start4, end4);
                                                line5 = text.substring(end4 + 1);
                                            } else {
                                                line4 = text.substring(start4);
                                            }
                                        } else {
                                            line3 = text.substring(start3);
                                        }
                                    } else {
                                        line2 = text.substring(start2);
                                    }
                                } else {
                                    line1 = text.substring(0);
                                }
                                // All five lines are passed every time, absent ones as empty
                                // strings, and save() follows straight after.
                                store.setMerchantData(line1, line2, line3, line4, line5);
                                store.save();
                            }
                            break;
                        }
                        default:
                    }
                    break;
                // Tag 3F0C is a container: its value region is parsed recursively with the same
                // rules, so inner tags overwrite fields set so far.
                case (char) 0x3F:
                    switch (devicePayload[pos + 1]) {
                        case (char) 0x0C:
                            // nested TLV data
                            parseData(devicePayload, pos + len_bytes + 3, len);
                            break;
                        default:
                    }
                    break;
                default:
            }
            // Steps over the tag (2), the length byte (1), any extra length bytes and the value,
            // e.g. a tag at pos 10 with a short length of 5 moves pos to 18.
            pos += 2 + len_bytes + len;
            pos++;
        }
    }
}
