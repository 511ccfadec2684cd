package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.CommandException;
import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.exception.ResourceLockedException;
import de.solvevan.kioskComponents.ePayment.exception.TimeoutException;

/**
 * Class IkaIndirectReader. Provides the card reader
 * functionality through the EFT device.
 */
public final class IkaIndirectReader extends AbstractPaymentSession {
    private EftDevice device = null;
    /**
     * Reader address for every device call. It is 0 until the first checkConnected sets it to 4,
     * and fromPinpad never changes it.
     */
    private short mode = 0;
    
    /**
     * Construct a <tt>IkaIndirectReader</tt>
     * @param   session
     *          is the <tt>AbstractSession</tt> instance which will delegate this
     *          particular object.
     * @param   driver
     *          is needed to provide the communication access to the card reader.
     * @throws CommunicationException
     *  if the communication layer isn't well-configured or isn't connected.
     */
    public IkaIndirectReader(AbstractSession session, AbstractDriver driver)
    throws CommunicationException, ConfigException {
        super(driver.getConfig());
        
        Log.debug("    IKAIndirectReader");

        DataConverter.assertBothNotNull(session, driver);
        this.session = session;
        this.connection = driver;
        device = new EftDevice(this.connection, new TerminalIdentity(this.config.getTerminalID()));
    }
    
    private void checkConnected() throws TimeoutException, CommunicationException, CommandException, ResourceLockedException {
    	if (!connected) {
    		Log.debug("    IKAIndirectReader.init");
    		// Set once, at the first command that checks the connection; address 4 is the same
    		// reader address the direct reader uses.
    		mode = 4;
            connected = true;
    	}
    	if (!isActive()) {
    		throw new CommandException(19, "You have to connect to CardReader before you invoke any method from CardReader Interface.", null);
    	}
    }

    /**
     * Method connect. Opens the transparent mode of the EFT device.
     * @throws CommandException
     * @throws CommunicationException
     * @throws PayException
     */
    @Override
    protected final synchronized void connect() throws PayException {
        Log.debug("    IKAIndirectReader.openTransparent");
    	try {
    		// On any failure the driver is released before rethrowing. CommandException and
    		// CommunicationException pass through as they are; anything else is wrapped in
    		// PayException.
    		device.openTransparent(new ZvtTerminalMessage(session.getListener(), config), false);
    	} catch (CommandException e) {
    		connection.releaseDriver();
    		throw e;
    	} catch (CommunicationException e) {
    		connection.releaseDriver();
    		throw e;
    	} catch (Throwable e) {
    		connection.releaseDriver();
    		throw new PayException(e);
    	}
    }

    /**
     * Method disconnect. Resets the card reader and closes the transparent mode.
     * @throws PayException
     */
    @Override
    protected final synchronized void disconnect() throws PayException {
        Log.debug("    IKAIndirectReader.closeTransparent");

        // fromPinpad is ignored, so this resets the same address twice. Errors are swallowed so
        // closeTransparent is always attempted, and its own errors do propagate.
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

        device.closeTransparent(new ZvtTerminalMessage(session.getListener(), config), true, true);
    }
    
    /**
     * Method getResult. Returns the device status.
     * @param   fromPinpad
     *          will be ignored
     * @return int
     *          a bitmap built from the status byte of the reader answer
     * @throws PayException
     */
    @Override
    public final int getResult(boolean fromPinpad) throws PayException {
        Log.debug("    IKAIndirectReader.getState");
        checkConnected();

        String answer = "";
        ZvtTerminalMessage zvtMsg = new ZvtTerminalMessage(session.getListener(), config);
    	device.getReaderStatus(zvtMsg, mode); 
        answer = zvtMsg.getRawData();
        // The response carries nine leading characters before the reader answer. After they are
        // cut off, the three-character status format of the direct reader applies; e.g. a
        // 12-character response leaves 3.
        if (answer.length() > 9) {
            answer = answer.substring(9);
        } else {
            answer = "";
        }

        int resultValue = 0;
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
            if ((status & 0x10) == 0x10) {
                resultValue |= 8;
            }
        }
        return resultValue;
    }

    /**
     * Method sendRequest. Ejects the card from the card reader.
     * @param fromPinpad
     *        will be ignored
     * @throws PayException
     */
    @Override
    public final void sendRequest(boolean fromPinpad) throws PayException {
        Log.debug("    IKAIndirectReader.eject");
        
        checkConnected();

    	// The eject is sent with the fixed value 2, while the follow-up removeCard uses mode and a
    	// message without listener.
    	device.ejectCard(new ZvtTerminalMessage(session.getListener(), config), (short) 2);
    	device.removeCard(new ZvtTerminalMessage(config), mode);
    }

    /**
     * Method receiveResponse. Resets the device.
     * @throws PayException
     */
    @Override
    public final void receiveResponse(boolean fromPinpad) throws PayException {
        Log.debug("    IKAIndirectReader.reset");
        checkConnected();

        device.resetReader(new ZvtTerminalMessage(session.getListener(), config), mode);
    }

    /**
     * Method getResultWithCode. Waits for a card to be inserted.
     * @param fromPinpad
     *        will be ignored
     * @param   timeout
     *          is passed on to the EFT device
     * @return  int
     *          type of the card:
     *          - 0= magnetic
     *          - 1, 2= chip
     *          - 3, 4= chip and magnetic<br/>
     *          or -1 if the answer is unknown
     * @throws PayException
     */
    @Override
    public final int getResultWithCode(boolean fromPinpad, int timeout) throws PayException {
        Log.debug("    IKAIndirectReader.insertCard");
        
        checkConnected();

        String answer = "";
        ZvtTerminalMessage zvtMsg = new ZvtTerminalMessage(session.getListener(), config);
        device.insertCard(zvtMsg, mode, timeout);
        answer = zvtMsg.getRawData();
        // Exactly two characters must remain after the nine-character prefix, i.e. an 11-character
        // response, or the type stays -1.
        if (answer.length() > 9) {
            answer = answer.substring(9);
        } else {
        	answer = "";
        }

        int resultValue = -1;

        if (answer.length() == 2) {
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
     *        will be ignored
     * @param   tracks
     *          the tracks to read
     * @throws PayException
     */
    @Override
    public final void sendRequestWithCode(boolean fromPinpad, int tracks) throws PayException {
        Log.debug("    IKAIndirectReader.readTracks");
        
        checkConnected();

		device.readTracks(new ZvtTerminalMessage(session.getListener(), config), mode, tracks);

    }

    /**
     * Method receiveData. Returns the data of a magnetic track, the low nibble of each character.
     * @param   fromPinpad
     *          will be ignored
     * @return  byte[]
     *          the track data, empty if there is none or on errors
     * @throws CommandException
     * @throws CommunicationException
     * @throws ResourceLockedException
     */

    @Override
    public final byte[] receiveData(boolean fromPinpad, int trackNumber) throws CommunicationException, CommandException, ResourceLockedException {
        Log.debug("    IKAIndirectReader.getTrack");
        
        checkConnected();
        byte[] trackData = new byte[0];

		try {
            ZvtTerminalMessage zvtMsg  = new ZvtTerminalMessage(session.getListener(), config);
			device.getTrack(zvtMsg, mode, trackNumber);
            String answer = zvtMsg.getRawData();
            int length;
            // The first 11 characters precede the track data. Each remaining character keeps only
            // its low nibble, e.g. '5' (0x35) becomes 5.
            if ((length = answer.length()) > 11) { // track data follows the first 11 characters
                trackData = new byte[length-11];
                for (int i = 0; i < length - 11; i++) {
                    trackData[i] = (byte) (0x0f & answer.charAt(i + 11));
                }
            }
		} catch (Exception e) {
			// noop
		}

        return trackData;
    }

    /**
     * Method finish. Interrupts the authorization process.
     * @throws PayException
     */
    @Override
    public final void finish() throws PayException {
        Log.debug("    IKAIndirectReader.breakFunction");

    	// Sent without checkConnected, so it works before the first command and leaves mode
    	// untouched.
    	device.breakFunction(new ZvtTerminalMessage(session.getListener(), config));
    }

    /**
     * Method setMode. Switches the red, green and yellow LED of the card reader.
     * @param color
     *        determines the color of the LED (0xFF0000, 0x00FF00, 0xFFFF00)
     * @throws ResourceLockedException
     */
    @Override
    public final void setMode(int color) throws ResourceLockedException {
        Log.debug("    IKAIndirectReader.setRGB");

        // Only exact values switch a LED on; any other colour switches all three off. Each LED
        // failure is ignored separately.
        boolean red = (color == 0xFF0000);
        boolean green = (color == 0x00FF00);
        boolean yellow = (color == 0xFFFF00);

		try {
			device.setRed(new ZvtTerminalMessage(session.getListener(), config), red);
		} catch (Exception e) {
			// ignore = Unsupported feature
		}

		try {
			device.setGreen(new ZvtTerminalMessage(session.getListener(), config), green);
		} catch (Exception e) {
			// ignore = Unsupported feature
		}

		try {
			device.setYellow(new ZvtTerminalMessage(session.getListener(), config), yellow);
		} catch (Exception e) {
			// ignore = Unsupported feature
		}
    }
}
