package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.LicenseException;
import de.solvevan.kioskComponents.ePayment.exception.TimeoutException;

import java.io.IOException;

/**
 * Opens a TCP connection and allows to read and send byte without interpreting
 * them. The caller is responsible for interpreting contents of comming data.
 * A received message is read up to the length announced in its header.
 */
public final class TcpFramedReader extends AbstractTcpDriver {
    /** Minimum length of a header. */
    private static final int MIN_HEADER_LENGTH = 2;

    /**
     * Length of a short header. Its third byte holds the data length unless
     * it is 0xFF.
     */
    private static final int SHORT_HEADER_LENGTH = 3;

    /**
     * Length of a long header. It follows a third byte of 0xFF and holds the
     * data length in two further bytes.
     */
    private static final int LONG_HEADER_LENGTH = 5;

    /**
     * Constructs a TCP connection.
     * 
     * @param config
     *            A configuration that contains all information about the
     *            current payment device.
     * @param connection
     *            The request connection that is associated with this instance.
     * 
     * @throws ConfigException
     *             if the given configuration is not valid.
     * @throws LicenseException
     *             if using the ePayment API is not allowed due to license
     *             protection.
     */
    public TcpFramedReader(DeviceConfiguration config,
                           TerminalConnection connection)
                    throws ConfigException, LicenseException {
        super(config, connection);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final synchronized String receiveData()
                 throws CommunicationException, TimeoutException {
        if (socket == null) {
            throw new CommunicationException(
                    13,
                    "Not connected to TCP device or already disconnected. " +
                    "Invoke 'openConnection' first.");
        }
        try {
            byte[] buffer = new byte[32768];
            int bytesRead = 0;
            int timeoutCounter = 0;
            final int timeoutChunk = 50;
            // E.g. a 5 s response timeout allows 5 * 1000 / 50 = 100 empty polls; each read
            // restarts the count.
            final int maxLoopsBeforeTimeout = (getResponseTimeout() *
                    1000) / timeoutChunk;
            boolean differenceFound = false;

            // read the data
            int bytesReceived = 0;
            int bytesReadToResurrect = 0;
            // Reading starts with the 3-byte short header; bytes 0 and 1 are read but never
            // evaluated.
            int bytesExpectedToResurrect = SHORT_HEADER_LENGTH;
            do {
                bytesReceived = inputStream.available();

                // detect timeout while waiting
                if (bytesReceived == 0) {
                    timeoutCounter++;
                    DataConverter.sleepMillis(timeoutChunk);
                } else // read data
                {
                    // read all bytes contained in receive buffer
                    timeoutCounter = 0;
                    // The read asks only for the bytes still expected, so the count stops exactly
                    // at 3 and at 5 and no following message is consumed.
                    bytesRead = inputStream.read(buffer, bytesReadToResurrect,
                                     bytesExpectedToResurrect - bytesReadToResurrect);
                    if (bytesRead > 0) {
                        bytesReadToResurrect += bytesRead;
                    }

                    // A third byte other than 0xFF is the payload length, e.g. 0x05 makes 8 bytes
                    // in total; 0x00 ends the message with the header alone.
                    if (bytesReadToResurrect == SHORT_HEADER_LENGTH) {
                        if ((buffer[2] & 0xFF) != 0xFF) {
                            bytesExpectedToResurrect = (buffer[2] & 0xFF) +
                                SHORT_HEADER_LENGTH;
                        } else if (!differenceFound) {
                            // differenceFound marks a long header, so a short message passing 5
                            // bytes is not read again as one.
                            differenceFound = true;
                            bytesExpectedToResurrect = LONG_HEADER_LENGTH;
                        }
                    } else if ((bytesReadToResurrect == LONG_HEADER_LENGTH) &&
                            differenceFound) {
                        // The long length is two little-endian bytes, e.g. 2C 01 gives 300 and 305
                        // bytes in total.
                        bytesExpectedToResurrect = LONG_HEADER_LENGTH +
                                // long data
                                (buffer[3] & 0xFF) + ((buffer[4] & 0xFF) << 8);
                        // Up to 5 + 65535 bytes can be announced, more than the 32768-byte buffer
                        // holds.
                        if (bytesExpectedToResurrect > buffer.length) {
                            throw new CommunicationException(
                                    13,
                                    "Announced data length of " +
                                    bytesExpectedToResurrect +
                                    " bytes exceeds receive buffer of " +
                                    buffer.length + " bytes.");
                        }
                    }
                }
                // detect timeout after last receiving action
            } while ((timeoutCounter < maxLoopsBeforeTimeout) &&
                    (bytesExpectedToResurrect != bytesReadToResurrect));

            // check bytes read
            if (bytesRead == -1) {
                throw new CommunicationException(
                        13,
                        "Errr occured during TCP read command.");
            }

            // timeout occured
            if (bytesReadToResurrect == 0) {
                throw new TimeoutException(
                        13,
                        "No data received during TCP read command.");
            }

            // not enough data
            if (timeoutCounter >= maxLoopsBeforeTimeout) {
                throw new TimeoutException(
                        13,
                        "Not enough data received during TCP read command.");
            }

            // return data bytes
            char []out = bytesToChars(buffer, bytesReadToResurrect);
            // out holds the header bytes followed by the payload.
            Log.debug("\t\t<--TCP: " + DataConverter.charsToHexColon(out));
            return new String(out);
        } catch (IOException exc) {
            throw new CommunicationException(
                    13,
                    exc.toString());
        }
    }
}
