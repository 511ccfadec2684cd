/*
 * Produces the same five terminal command payloads as the static builders in EftMessage, entry for
 * entry, but hands each to wrapSubcommand16 from PinpadFrameEncoder and returns that result
 * instead of the bare payload. Each method fills a fixed-size short array with header pairs from
 * TerminalConstants, big-endian lengths and data, logs the command name, and then wraps it. The
 * methods keep no state of their own, so they can be called in any order.
 */
package de.solvevan.kioskComponents.ePayment;

import java.util.Calendar;

/**
 * The class is final and its constructor private, so from outside it is used only through its
 * static methods.
 */
public final class EftPinpadSession extends PinpadFrameEncoder {

    /**
     * Hands the device id to PinpadFrameEncoder; none of the static methods below depend on an
     * instance.
     */
    private EftPinpadSession(java.lang.String deviceId) {
        super(deviceId);
    }

    /**
     * -->EFT: pinpad_opt_inbetriebnahme
     */
    public final static short[] sendCommissionCommand(final String password) {
        // Same fourteen-entry layout as EftMessage.buildCommissionCommand: class, length 0x0002,
        // instruction, subcommand with length 0x0004, then four password values.
        short[] bytes = new short[14];

        // zvt class
        bytes[0] = TerminalConstants.commandHeaderB[0];
        bytes[1] = TerminalConstants.commandHeaderB[1];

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
        // The payload is returned only in wrapped form; any change to the layout above must keep
        // the length fields matching the data that follows them.
        return wrapSubcommand16(bytes);
    }

    /**
     * -->EFT: pinpad_opt_set_ozp
     */
    public final static short[] sendSetOzpCommand(final Calendar time) {
        // Twenty-two entries: a one-value tag holding 0xFF, then a seven-value tag holding the
        // encoded time.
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
        // The 0xFF mask keeps each value in 0..255; a byte 0x99, read by Java as -103, becomes
        // 153.
        bytes[15] = (short) (chiper.length > 0 ? chiper[0] & 0xFF : 0x00);
        bytes[16] = (short) (chiper.length > 1 ? chiper[1] & 0xFF : 0x00);
        bytes[17] = (short) (chiper.length > 2 ? chiper[2] & 0xFF : 0x00);
        bytes[18] = (short) (chiper.length > 3 ? chiper[3] & 0xFF : 0x00);
        bytes[19] = (short) (chiper.length > 4 ? chiper[4] & 0xFF : 0x00);
        bytes[20] = (short) (chiper.length > 5 ? chiper[5] & 0xFF : 0x00);
        bytes[21] = (short) (chiper.length > 6 ? chiper[6] & 0xFF : 0x00);

        // Logging output
        Log.info("\t-->EFT: pinpad_opt_set_ozp");
        return wrapSubcommand16(bytes);
    }

    /**
     * -->EFT: pinpad_opt_get_ozp
     */
    public final static short[] sendGetOzpCommand() {
        // Seventeen entries, laid out exactly as in EftMessage.buildGetOzpCommand.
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

        // The two values counted by the subcommand's 0x0002 length.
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
        return wrapSubcommand16(bytes);
    }

    /**
     * -->EFT: pinpad_opt_outoforder (with preinit)
     */
    public final static short[] sendOutOfOrderCommand() {
        // Eleven entries, ending in the single subcommand value 0x01.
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
        return wrapSubcommand16(bytes);
    }

    /**
     * -->EFT: pinpad_opt_run
     */
    public final static short[] sendRunCommand(final String password) {
        // Nineteen entries: a one-value subcommand holding 0x05, then the password block as in
        // sendCommissionCommand.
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
        // Like every method here, this returns only the wrapped array; EftMessage.buildRunCommand
        // returns the same payload unwrapped.
        return wrapSubcommand16(bytes);
    }
};
