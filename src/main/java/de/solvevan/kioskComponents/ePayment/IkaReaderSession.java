package de.solvevan.kioskComponents.ePayment;

/**
 * Sends the same IKA commands as IkaCommandResult, passing each through wrapSubcommand3 before
 * return. The byte layouts of both classes must stay in step.
 */
public final class IkaReaderSession extends PinpadFrameEncoder {

    /**
     * Private. Every method is static, so no instance is created from outside.
     */
    private IkaReaderSession(java.lang.String deviceId) {
        super(deviceId);
    }

    /**
     * Sending IKA message: class 0x26 - Subcommand 0x13
     * 
     * -->IKA => getReaderStatus()
     */
    public final static short[] sendGetReaderStatus(final short sitec) {
        // Bytes 3 and 4 stay zero by array default.
        short[] bytes = new short[5];
        
        // IKA command class = 0x26
        bytes[0] = 0x26;

        // SUBCOMMAND_ID_IKA = 0x13
        bytes[1] = 0x13;

        // DEVICE_ID_IKA
        bytes[2] = sitec;

        //bytes[3] = 0x00
        //bytes[4] = 0x00

        // Logging output
        Log.info("\t-->IKA: getReaderStatus");
        return wrapSubcommand3(bytes);
    }

    /**
     * Sending IKA message: class 0x26 - Subcommand 0x12
     * 
     * -->IKA => requestCard
     * parameters are done with static values
     */
    public final static short[] sendRequestCard(final short sitec, int timeout) {
        // Nine entries: a five-byte header, then the timeout and three fixed data bytes, matching
        // length 4 in bytes[4].
        short[] bytes = new short[9];

        // IKA command class = 0x26
        bytes[0] = 0x26;

        // SUBCOMMAND_ID_IKA = 0x12
        bytes[1] = 0x12;

        // DEVICE_ID_IKA
        bytes[2] = sitec;

        // parameter byte = 0x01
        bytes[3] = 0x01;
        // length of the following data = 0x04
        bytes[4] = 0x04;

        // Timeout, limited to 0..255 (anything else becomes 255)
        if (timeout > 255 || timeout < 0) {
            // For example, 300 or -1 becomes 255, so the cast below never alters the value.
            timeout = 255;
        }
        bytes[5] = (short) timeout;

        bytes[6] = 0x01;

        bytes[7] = 0x00;

        bytes[8] = 0x0E;

        // Logging output
        Log.info("\t-->IKA: requestCard(timeout=" + bytes[5] + ")");
        return wrapSubcommand3(bytes);
    }

    /**
     * Sending IKA message: class 0x26 - Subcommand 0x15
     * 
     * -->IKA => ejectCard
     * parameters are done with static values
     */
    public final static short[] sendEjectCard(final short sitec) {
        // The four data bytes after length 4 are fixed; only the device id varies.
        short[] bytes = new short[9];

        // IKA command class = 0x26
        bytes[0] = 0x26;

        // SUBCOMMAND_ID_IKA = 0x15
        bytes[1] = 0x15;

        // DEVICE_ID_IKA
        bytes[2] = sitec;

        // parameter byte = 0x03
        bytes[3] = 0x03;
        // length of the following data = 0x04
        bytes[4] = 0x04;

        // Timer = 255
        bytes[5] = 0xff;
        bytes[6] = 0x01;
        bytes[7] = 0x00;
        bytes[8] = 0x02;

        // Logging output
        Log.info("\t-->IKA: ejectCard");
        return wrapSubcommand3(bytes);
    }

    /**
     * Sending IKA message: class 0x26 - Subcommand 0x11
     * 
     * -->IKA => resetCard()
     */
    public final static short[] sendResetCard(final short sitec) {
        short[] bytes = new short[5];

        // IKA command class = 0x26
        bytes[0] = 0x26;

        // SUBCOMMAND_ID_IKA = 0x11
        bytes[1] = 0x11;

        // DEVICE_ID_IKA
        bytes[2] = sitec;

        // bytes[3] = 0x00
        // bytes[4] = 0x00

        // Logging output
        Log.info("\t-->IKA: resetCard");
        return wrapSubcommand3(bytes);
    }

    /**
     * Sending IKA message: class 0x26 - Subcommand 0x17
     * 
     * -->IKA => readMagnCard(timeout)
     */
    public final static short[] sendReadMagnCard(final short sitec, int timeout) {
        // Six entries: five header bytes plus the one-byte timeout announced in bytes[4].
        short[] bytes = new short[6];
        
        // IKA command class = 0x26
        bytes[0] = 0x26;

        // SUBCOMMAND_ID_IKA = 0x17
        bytes[1] = 0x17;

        // DEVICE_ID_IKA
        bytes[2] = sitec;

        // parameter byte = 0x02
        bytes[3] = 0x02;
        // length of the following data = 0x01
        bytes[4] = 0x01;

        // Timeout, limited to 0..255 (anything else becomes 255)
        if(timeout > 255 || timeout < 0) {
            // Clamped the same way as in requestCard.
            timeout = 255;
        }
        bytes[5] = (short) timeout;

        // Logging output
        Log.info("\t-->IKA: readMagnCard(timeout=" + bytes[5] + ")");
        return wrapSubcommand3(bytes); 
    }

    /**
     * Sending IKA message: class 0x26 - Subcommand 0x16
     * 
     * -->IKA => getMagnData(int timeout)
     */
    public final static short[] sendGetMagnData(final short sitec, final int timeout) {
        // The timeout is cast without clamping and lands in bytes[3]; bytes[4] stays 0x00.
        short[] bytes = new short[5];
        
        // IKA command class = 0x26
        bytes[0] = 0x26;

        // SUBCOMMAND_ID_IKA = 0x16
        bytes[1] = 0x16;

        // DEVICE_ID_IKA
        bytes[2] = sitec;

        // timeout
        bytes[3] = (short) timeout;
        // bytes[4] = 0x00

        // Logging output
        Log.info("\t-->IKA: getMagnData(" + timeout + ")");
        return wrapSubcommand3(bytes);
    }

    /**
     * Sending IKA message: class 0x22 - Subcommand 0xF3
     * 
     * -->IKA => breakFunction()
     */
    public final static short[] sendBreakFunction() {
        // No device id is sent, only class 0x22 and subcommand 0xF3.
        short[] bytes = new short[2];
        // command class
        bytes[0] = 0x22;
        // SUBCOMMAND_ID_IKA = 0xF3
        bytes[1] = 0xF3;

        // Logging output
        Log.info("\t-->IKA: breakFunction");
        return wrapSubcommand3(bytes);
    }

    /**
     * Sending IKA message: 0x2663 - Output - Subcommand 0x0C
     * 
     * -->IKA => setRED(boolean X)
     * 
     * @param on true to switch the red light on, false to switch it off
     */
    public final static short[] sendSetRed(boolean on) {
        // The light commands differ only in bytes[3]. On is off plus one: red 3/2, green 1/0,
        // yellow 5/4.
        short[] bytes = new short[5];

        // IKA command = 0x2663
        bytes[0] = 0x26;
        bytes[1] = 0x63;

        // SUBCOMMAND_ID_IKA = 0x0C
        bytes[2] = 0x0C;

        // bytes[3] = on ? 0x03 : 0x02
        bytes[3] = on ? (short) 0x03 : (short) 0x02;

        // bytes[4] = 0x00

        // Logging output
        Log.info("\t-->IKA: setRED(" + on + ")");
        return wrapSubcommand3(bytes);
    }

    /**
     * Sending IKA message: 0x2663 - Output - Subcommand 0x0C
     * 
     * -->IKA => setGREEN(boolean X)
     * 
     * @param on true to switch the green light on, false to switch it off
     */
    public final static short[] sendSetGreen(boolean on) {
        short[] bytes = new short[5];

        // IKA command = 0x2663
        bytes[0] = 0x26;
        bytes[1] = 0x63;

        // SUBCOMMAND_ID_IKA = 0x0C
        bytes[2] = 0x0C;

        // bytes[3] = on ? 0x01 : 0x00
        bytes[3] = on ? (short) 0x01 : (short) 0x00;

        // bytes[4] = 0x00

        // Logging output
        Log.info("\t-->IKA: setGREEN(" + on + ")");
        return wrapSubcommand3(bytes);
    }

    /**
     * Sending IKA message: 0x2663 - Output - Subcommand 0x0C
     * 
     * -->IKA => setYELLOW(boolean X)
     * 
     * @param on true to switch the yellow light on, false to switch it off
     */
    public final static short[] sendSetYellow(boolean on) {
        short[] bytes = new short[5];

        // IKA command = 0x2663
        bytes[0] = 0x26;
        bytes[1] = 0x63;

        // SUBCOMMAND_ID_IKA = 0x0C
        bytes[2] = 0x0C;

        // bytes[3] = on ? 0x05 : 0x04
        bytes[3] = on ? (short) 0x05 : (short) 0x04;

        // bytes[4] = 0x00

        // Logging output
        Log.info("\t-->IKA: setYELLOW(" + on + ")");
        return wrapSubcommand3(bytes);
    }
};
