package de.solvevan.kioskComponents.ePayment;

/**
 * Builds raw IKA card reader commands and holds the result of such a command.
 */
public class IkaCommandResult {

    // Result structure
    int code;
    int status;
    String payload;

    /**
     * Leaves code and status at 0 and payload at null.
     */
    public IkaCommandResult() {
    }

    /**
     * IKA message: class 0x26 - Subcommand 0x13
     * 
     * -->IKA => getReaderStatus()
     */
    public final static short[] buildGetReaderStatus(short sitec) {
        // Java zero-fills new arrays, so bytes 3 and 4 go out as 0x00 without being assigned.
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
        return bytes;
    }

    /**
     * IKA message: class 0x26 - Subcommand 0x12
     * 
     * -->IKA => requestCard
     * parameters are done with static values
     */
    public final static short[] buildRequestCard(short sitec, int timeout) {
        // Layout: class, subcommand, device, parameter, data length 4, then four data bytes that
        // start with the timeout.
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
            // Out-of-range values are clamped rather than wrapped: 300 and -1 both become 255, and
            // 0 stays 0.
            timeout = 255;
        }
        // After the clamp the cast cannot change the value.
        bytes[5] = (short) timeout;

        bytes[6] = 0x01;

        bytes[7] = 0x00;

        bytes[8] = 0x0E;

        // Logging output
        Log.info("\t-->IKA: requestCard(timeout=" + bytes[5] + ")");
        return bytes;
    }

    /**
     * IKA message: class 0x26 - Subcommand 0x15
     * 
     * -->IKA => ejectCard
     * parameters are done with static values
     */
    public final static short[] buildEjectCard(short sitec) {
        // Same layout as requestCard, but with parameter 0x03, a fixed timer of 255 and a
        // different last data byte.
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
        return bytes;
    }

    /**
     * IKA message: class 0x26 - Subcommand 0x11
     * 
     * -->IKA => resetCard()
     */
    public final static short[] buildResetCard(short sitec) {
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
        return bytes;
    }

    /**
     * IKA message: class 0x26 - Subcommand 0x17
     * 
     * -->IKA => readMagnCard(timeout)
     */
    public final static short[] buildReadMagnCard(short sitec, int timeout) {
        // Layout: class, subcommand, device, parameter, data length 1, then the one-byte timeout.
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
            timeout = 255;
        }
        bytes[5] = (short) timeout;

        // Logging output
        Log.info("\t-->IKA: readMagnCard(timeout=" + bytes[5] + ")");
        return bytes;
    }

    /**
     * IKA message: class 0x26 - Subcommand 0x16
     * 
     * -->IKA => getMagnData(int timeout)
     */
    public final static short[] buildGetMagnData(short sitec, int timeout) {
        // Here the timeout is not clamped; it goes into bytes[3] and the cast keeps its low 16
        // bits, so 10 stays 10. bytes[4] stays 0x00.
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
        return bytes;
    }

    /**
     * IKA message: class 0x22 - Subcommand 0xF3
     * 
     * -->IKA => breakFunction()
     */
    public final static short[] buildBreakFunction() {
        // Only class and subcommand are sent; this command carries no device id.
        short[] bytes = new short[2];
        // command class
        bytes[0] = 0x22;
        // SUBCOMMAND_ID_IKA = 0xF3
        bytes[1] = 0xF3;

        // Logging output
        Log.info("\t-->IKA: breakFunction");
        return bytes;
    }

    /**
     * IKA message: 0x2663 - Output - Subcommand 0x0C
     * 
     * -->IKA => setRED(boolean X)
     * 
     * @param on true to switch the red light on, false to switch it off
     */
    public final static short[] buildSetRed(boolean on) {
        // The three light builders share 0x26 0x63 0x0C and differ only in bytes[3]. Each on value
        // is its off value plus one: red 3/2, green 1/0, yellow 5/4.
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
        return bytes;
    }

    /**
     * IKA message: 0x2663 - Output - Subcommand 0x0C
     * 
     * -->IKA => setGREEN(boolean X)
     * 
     * @param on true to switch the green light on, false to switch it off
     */
    public final static short[] buildSetGreen(boolean on) {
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
        return bytes;
    }

    /**
     * IKA message: 0x2663 - Output - Subcommand 0x0C
     * 
     * -->IKA => setYELLOW(boolean X)
     * 
     * @param on true to switch the yellow light on, false to switch it off
     */
    public final static short[] buildSetYellow(boolean on) {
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
        return bytes;
    }

    /**
     * The defaults are overwritten at once, so the fields end up holding exactly the given values.
     * A null _p stays null.
     */
    public IkaCommandResult(int _c, int _s, String _p) {
        code = 0;
        status = 0;
        payload = "";
        code = _c;
        status = _s;
        payload = _p;
    }

    /**
     * Getters lock this instance. Reads through the package-private fields do not.
     */
    public synchronized int getCode() {
        return code;
    }

    public synchronized int getStatus() {
        return status;
    }

    public synchronized String getPayload() {
        return payload;
    }
};
