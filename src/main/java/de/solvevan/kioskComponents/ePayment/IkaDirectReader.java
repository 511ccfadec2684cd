package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.CommandException;
import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.NoAckException;
import de.solvevan.kioskComponents.ePayment.exception.NotLoggedInException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.exception.TerminalBusyException;
import de.solvevan.kioskComponents.ePayment.exception.TimeoutException;

/**
 * Class IkaDirectReader. Provides the card reader
 * functionality by sending commands directly through the driver.
 */
public final class IkaDirectReader extends AbstractPaymentSession  {

    private static Object           lock2;

    static {
        new Object();
    }

    private char                    reserved1       = (char) 0;
    private char                    reserved2       = (char) 0;
    private char                    reserved3       = (char) 0;
    private char                    reserved4       = (char) 0;
    private char                    reserved5       = (char) 0;
    private char                    reserved6       = (char) 0;
    private char                    reserved7       = (char) 0;
    private char                    reserved8       = (char) 0;
    private char                    reserved9       = (char) 0;
    private char                    reserved10      = (char) 0;
    private char                    reserved11      = (char) 0;
    private char                    reserved12      = (char) 0;
    private char                    reserved13      = (char) 0;

    /**
     * Construct a <tt>IkaDirectReader</tt>
     * @param   session
     *          is the <tt>AbstractSession</tt> instance which will delegate this
     *          particular object.
     * @param   driver
     *          is needed to provide the communication access to the card reader.
     * @throws CommunicationException
     *  if the communication layer isn't well-configured or isn't connected.
     */
    public IkaDirectReader(AbstractSession session, AbstractDriver driver) throws CommunicationException {
        super(driver.getConfig());
        
        Log.debug("    IKADirectReader");

        DataConverter.assertBothNotNull(session, driver);
        this.session = session;
        this.connection = driver;
    }
    
    /**
     * The first command marks the session connected. Every command still needs isActive() to be
     * true, or it fails with CommandException code 19.
     */
    private void checkConnected() throws CommandException {    	
        if (!connected) {
            Log.debug("    IKADirectReader.init");
            connected = true;
        }
        if (!isActive()) {
            throw new CommandException(19, "You have to connect to CardReader before you invoke any method from CardReader Interface.", null);
        }
    }

    /**
     * Method connect. The direct reader has nothing to open.
     * @throws PayException
     */
    @Override
    protected final synchronized void connect() throws PayException {
    }

    /**
     * Method disconnect. Resets the card reader on both addresses, ignoring errors.
     * @throws CommandException
     * @throws CommunicationException
     */
    @Override
    protected final synchronized void disconnect() throws CommandException, CommunicationException {
        // Resets address 4, then address 1. Each failure is ignored so the second reset still runs
        // and disconnect does not fail because of a reset.
        Log.debug("    IKADirectReader.closeTransparent");

        try {
            receiveResponse(false);
        } catch (PayException pe) {
            // ignore!
        }

        try {
            receiveResponse(true);
        } catch (PayException pe) {
            // ignore!
        }
    }

    /**
     * Method getResult. Returns the device status.
     * @param   fromPinpad
     *          selects address 1 instead of 4
     * @return int
     *          a bitmap built from the status byte of the reader answer
     * @throws CommandException
     * @throws CommunicationException
     */
    @Override
    public final int getResult(boolean fromPinpad) throws CommunicationException, CommandException {
        Log.debug("    IKADirectReader.getState");
        checkConnected();

        int resultValue = 0;

        // Address 1 is the pinpad and 4 is the reader. A valid answer has exactly three
        // characters, with the status in the third.
        String answer = transmit(IkaReaderSession.sendGetReaderStatus(fromPinpad ? (short) 1 : (short) 4));

        // Any other length leaves 0, which callers read as "no card".
        if (answer.length() == 3) {
            char status = answer.charAt(2);

            if ((status & 0x01) == 0x01) {
                resultValue = 1;
            }
            if ((status & 0x02) == 0x02) {
                resultValue |= 2;
            }
            if ((status & 0x04) == 0x04) {
                resultValue |= 4;
            }
            // Reader bit 0x10 is reported as 8, so the result packs four flags into bits 1, 2, 4
            // and 8. Example: status 0x15 gives 1|4|8 = 13. Status bit 0x08 is not passed on.
            if ((status & 0x10) == 0x10) {
                resultValue |= 8;
            }
        }

        return resultValue;
    }

    /**
     * Method sendRequest. Ejects the card from the card reader.
     * @param fromPinpad
     * @throws CommandException
     * @throws CommunicationException
     */
    @Override
    public final void sendRequest(boolean fromPinpad) throws CommunicationException, CommandException {
        Log.debug("    IKADirectReader.eject");
        checkConnected();

        // Only the NAK checks in transmit look at the answer; any other answer counts as success.
        transmit(IkaReaderSession.sendEjectCard(fromPinpad ? (short) 1 : (short) 4));

    }

    /**
     * Method receiveResponse. Resets the device.
     * @throws CommandException
     * @throws CommunicationException
     */
    @Override
    public final void receiveResponse(boolean fromPinpad) throws CommunicationException, CommandException {
        Log.debug("    IKADirectReader.reset");
        checkConnected();

        transmit(IkaReaderSession.sendResetCard(fromPinpad ? (short) 1 : (short) 4));
    }

    /**
     * Method getResultWithCode. Waits for a card to be inserted.
     * @param fromPinpad
     *        selects address 1 instead of 4
     * @param   timeout
     *          is passed on to the card request
     * @return  int
     *          type of the card:
     *          - 0= magnetic
     *          - 1, 2= chip
     *          - 3, 4= chip and magnetic<br/>
     *          or -1 if the answer is unknown
     * @throws CommunicationException
     * @throws CommandException
     */
    @Override
    public final int getResultWithCode(boolean fromPinpad, int timeout) throws CommunicationException, CommandException {
        Log.debug("    IKADirectReader.insertCard");
        checkConnected();

        int resultValue = -1;

        // A valid answer has exactly two characters, and the second is the card type code.
        String answer = transmit(IkaReaderSession.sendRequestCard(fromPinpad ? (short) 1 : (short) 4, timeout));

        if (answer.length() == 2) {
            // Unlisted codes and other lengths keep -1. Both 0x00 and 0x60 mean magnetic. Example:
            // 0x97 gives 3 (chip and magnetic).
            switch (answer.charAt(1)) {
                case 0x00:
                    resultValue = 0;
                    break;
                case 0x61:
                    resultValue = 1;
                    break;
                case 0x60:
                    resultValue = 0;
                    break;
                case 0x90:
                    resultValue = 2;
                    break;
                case 0x91:
                    resultValue = 2;
                    break;
                case 0x92:
                    resultValue = 2;
                    break;
                case 0x97:
                    resultValue = 3;
                    break;
                case 0x98:
                    resultValue = 4;
                    break;
                case 0x99:
                    resultValue = 4;
                    break;
                case 0x9A:
                    resultValue = 4;
                    break;
            }
        }

        return resultValue;
    }

    /**
     * Method sendRequestWithCode. The card reader starts reading the magnetic tracks.
     * @param fromPinpad
     *        selects address 1 instead of 4
     * @param   tracks
     *          the tracks to read
     * @throws CommandException
     * @throws CommunicationException
     */
    @Override
    public final void sendRequestWithCode(boolean fromPinpad, int tracks) throws CommunicationException, CommandException {
        Log.debug("    IKADirectReader.readTracks");
        checkConnected();

        transmit(IkaReaderSession.sendReadMagnCard(fromPinpad ? (short) 1 : (short) 4, tracks));

    }

    /**
     * Method receiveData. Requests a magnetic track; the direct reader returns no data.
     * @param   fromPinpad
     *          selects address 1 instead of 4
     * @return  byte[]
     *          always null
     * @throws CommandException
     * @throws CommunicationException
     */

    @Override
    public final byte[] receiveData(boolean fromPinpad, int trackNumber) throws CommunicationException, CommandException {
        Log.debug("    IKADirectReader.getTrack");

        checkConnected();

        short connection = fromPinpad ? (short) 1 : (short) 4;
        // A CommandException from the track request is dropped. The result is null either way, so
        // this reader never delivers track data.
        try {
            transmit(IkaReaderSession.sendGetMagnData(connection, trackNumber));
        } catch (CommandException e) {
            // ignore!
        }

        return null;
    }

    /**
     * Method finish. Interrupts the authorization process.
     * @throws CommandException
     * @throws CommunicationException
     */
    @Override
    public final void finish() throws CommunicationException, CommandException {
        Log.debug("    IKADirectReader.breakFunction");
        checkConnected();

        // Sent without a reader address, unlike the other commands.
        transmit(IkaReaderSession.sendBreakFunction());
    }

    /**
     * Method setMode. Switches the red, green and yellow LED of the card reader.
     * @param color
     *        determines the color of the LED (0xFF0000, 0x00FF00, 0xFFFF00)
     * @throws CommandException
     */
    @Override
    public final void setMode(int color) throws CommandException {
        Log.debug("    IKADirectReader.setRGB");
        checkConnected();

        // Only an exact match switches a LED on. Any other value, e.g. 0xFF8000, switches all
        // three off, because all three commands are always sent.
        boolean red = (color == 0xFF0000);
        boolean green = (color == 0x00FF00);
        boolean yellow = (color == 0xFFFF00);

        // Each LED is set on its own, so a reader without one colour still gets the other two.
        try {
            transmit(IkaReaderSession.sendSetRed(red));
        } catch (Exception e) {
            // ignore = Unsupported feature
        }

        try {
            transmit(IkaReaderSession.sendSetGreen(green));
        } catch (Exception e) {
            // ignore = Unsupported feature
        }

        try {
            transmit(IkaReaderSession.sendSetYellow(yellow));
        } catch (Exception e) {
            // ignore = Unsupported feature
        }
    }

    private String transmit(short[] commandOut) throws CommandException, CommunicationException, TimeoutException {
        // send the command to the card reader

        connection.sendData(commandOut);
        // Every command is followed by reading exactly one answer, so a request and its answer
        // stay paired.
        String answer = connection.receiveData();

        // look for proprietary NAK messages

        String result = answer;
        // A null or empty answer becomes CommandException code 10.
        if (answer == null || result.length() == 0) {
            throw new CommandException(10, "No answer from IKAReader.", null);
        }
        // A first character of 0x84 selects the exception by the second character: 0x11 not logged
        // in, 0x15 busy, 0x62 or 0x9d timeout, anything else NoAck. 0x70 becomes NoAck with the
        // hex code. Every other answer is returned unchanged.
        switch (result.charAt(0)) {
            case 0x84: // IKA special errror message
                switch (answer.charAt(1)) {
                    case ((char) 0x11):
                        throw new NotLoggedInException(10, ZvtMessageHandler.cdfErrorText((char) ((short) answer.charAt(1))), null);
                    case ((char) 0x15):
                        throw new TerminalBusyException(10, ZvtMessageHandler.cdfErrorText((char) ((short) answer.charAt(1))), null);
                    case ((char) 0x62):
                        throw new TimeoutException(10, ZvtMessageHandler.cdfErrorText((char) ((short) answer.charAt(1))));
                    case ((char) 0x9d):
                        throw new TimeoutException(10, ZvtMessageHandler.cdfErrorText((char) ((short) answer.charAt(1))));
                    default:
                        throw new NoAckException(10, ZvtMessageHandler.cdfErrorText((char) ((short) answer.charAt(1))), null);
                }
            case 0x70: // ADF error message
                throw new NoAckException(10, "ADF-Fehler " + Integer.toHexString((int) answer.charAt(1)), null);
        }
        return answer;
    }

    // TODO this method is not using
    private static void checkResponse(String resultValue) throws CommandException, TimeoutException {
        if (resultValue == null || resultValue.length() == 0) {
            throw new CommandException(10, "No answer from IKAReader.", null);
        }
        switch (resultValue.charAt(0)) {
            case 0x84: // IKA special errror message
                switch ((short) resultValue.charAt(1)) {
                    case ((char) 0x15):
                        throw new TerminalBusyException(10, ZvtMessageHandler.cdfErrorText((char) ((short) resultValue.charAt(1))), null);
                    case ((char) 0x11):
                        throw new NotLoggedInException(10, ZvtMessageHandler.cdfErrorText((char) ((short) resultValue.charAt(1))), null);
                    case ((char) 0x62):
                        throw new TimeoutException(10, ZvtMessageHandler.cdfErrorText((char) ((short) resultValue.charAt(1))));
                    case ((char) 0x9d):
                        throw new TimeoutException(10, ZvtMessageHandler.cdfErrorText((char) ((short) resultValue.charAt(1))));
                    default:
                        throw new NoAckException(10, ZvtMessageHandler.cdfErrorText((char) ((short) resultValue.charAt(1))), null);
                }
            case 0x70: // ADF error message
                throw new NoAckException(10, "ADF-Fehler " + Integer.toHexString((int) resultValue.charAt(1)), null);
        }
        // noerror
    }
}
