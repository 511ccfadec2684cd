package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.LicenseException;
import de.solvevan.kioskComponents.ePayment.exception.TimeoutException;

import java.io.IOException;

/**
 * Opens a TCP connection and allows to read and send byte without interpreting
 * them. The caller is responsible for interpreting contents of comming data.
 * Each message is framed by a short (4 bytes) or long (6 bytes) length header.
 */
public final class TcpConnection extends AbstractTcpDriver {
    /**
     * Constructs a TCP connection for the given configuration.
     */
    public TcpConnection(DeviceConfiguration terminal,
                         TerminalConnection connection)
                  throws ConfigException, LicenseException {
        super(terminal, connection);
    }

    /**
     * Sends the given data prefixed by its length header.
     */
    @Override
    public final synchronized void sendData(short[] data)
                            throws CommunicationException, TimeoutException {
        // The header goes out as its own write before the payload, so the peer sees the length
        // before any data bytes.
        char []header = buildHeader(data);
        super.sendChars(header);
        super.sendData(data);
    }

    /**
     * Reads the length header and then the announced number of data bytes.
     */
    @Override
    public final synchronized String receiveData()
                 throws CommunicationException, TimeoutException  {
        // A socket is required; without openConnection this fails at once instead of blocking on
        // the stream.
        if (socket == null) {
            throw new CommunicationException(
                    13,
                    "Not connected to TCP device or already disconnected. " +
                    "Invoke 'openConnection' first.");
        }
        try {
            byte[] buffer = new byte[32768];
            byte[] headerBuffer = new byte[6];
            int dataOffset = 0;
            int lengthOffset = 0;
            // Start by expecting the 4-byte short header; the count grows to 6 once byte 2 marks a
            // long header.
            int bytesExpected = 4;
            int bytesRead = 0;
            int timeoutCounter = 0;
            final int timeoutChunk = 50;
            // Number of 50 ms polls allowed with nothing to read, e.g. a response timeout of 10 s
            // gives 10 * 1000 / 50 = 200 polls. The counter restarts on every read, so the limit
            // applies to silence between bytes, not to the whole message.
            final int maxLoopsBeforeTimeout = getResponseTimeout() *
                        1000 / timeoutChunk;

            // read the header
            int bytesReceived = 0;
            do {
                bytesReceived = inputStream.available();

                // detect timeout while waiting
                if (bytesReceived == 0) {
                    timeoutCounter++;
                    DataConverter.sleepMillis(timeoutChunk);
                } else // read data
                {
                    // Any incoming byte restarts the silence count. The read below asks for at
                    // most bytesExpected - lengthOffset bytes, so no payload byte lands in the
                    // header buffer.
                    timeoutCounter = 0;
                    
                    // read data and detect header type
                    bytesRead = inputStream.read(headerBuffer, lengthOffset,
                                                 bytesExpected - lengthOffset);
                    lengthOffset += bytesRead;

                    // Byte 2 can only be tested once at least three header bytes are in.
                    if (isLongHeader(headerBuffer, lengthOffset)) {
                        bytesExpected = 6;
                    }
                }
            } while ((timeoutCounter < maxLoopsBeforeTimeout) && (bytesExpected != lengthOffset));

            // check bytes read
            if (bytesRead == -1) {
                // A read result of -1 means the stream has ended.
                throw new CommunicationException(
                        13,
                        "Errr occured during TCP read command.");
            }

            // timeout occured
            if (lengthOffset == 0) {
                // Nothing at all arrived within the allowed silence.
                throw new TimeoutException(
                        13,
                        "No data received during TCP read command.");
            }

            // not enough data
            if (timeoutCounter >= maxLoopsBeforeTimeout) {
                // Some header bytes arrived, then the line stayed silent for too long.
                throw new TimeoutException(
                        13,
                        "Not enough data received during TCP read command.");
            }

            // calculate data length from the short or long header
            int length = readLength(headerBuffer, lengthOffset);
            // Payloads are read into the fixed 32768-byte buffer, so a larger announced length is
            // refused before any data is read.
            if (length > buffer.length) {
                throw new CommunicationException(
                        13,
                        "Announced data length of " + length +
                        " bytes exceeds receive buffer of " + buffer.length +
                        " bytes.");
            }

            // read the data
            do {
                // timeoutCounter enters this loop at 0, because the header loop ends right after a
                // read that reset it.
                int available = inputStream.available();
                // detect timeout while waiting
                if (available == 0) {
                    timeoutCounter++;
                    DataConverter.sleepMillis(timeoutChunk);
                } else // read data
                {
                    timeoutCounter = 0;
                    // Asking for at most length - dataOffset bytes leaves any following message in
                    // the stream.
                    bytesRead = inputStream.read(buffer, dataOffset,
                                       length - dataOffset);
                    if (bytesRead > 0) {
                        dataOffset += bytesRead;
                    }
                }

                // detect timeout after last receiving action
            } while ((timeoutCounter < maxLoopsBeforeTimeout) &&
                    (length != dataOffset));

            // check bytes read
            if (bytesRead == -1) {
                throw new CommunicationException(
                        13,
                        "Errr occured during TCP read command.");
            }

            // timeout occured
            if (dataOffset == 0 && length > 0) {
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
            char []out = bytesToChars(buffer, dataOffset);
            Log.debug("\t\t<--TCP: " + DataConverter.charsToHexColon(out));
            return new String(out);

        } catch (IOException exc) {
            // I/O failures reach the caller as CommunicationException with the same code as the
            // other read errors.
            throw new CommunicationException(
                    13,
                    exc.toString());
        }
    }

    /**
     * True once three bytes are present and byte 2 has its high bit set.
     */
    private static boolean isLongHeader(byte []buffer, int available) {
        return (available > 2) && (buffer[2] & 0x80) == 0x80;
    }

    private static int readLength(byte []buffer, int available)
                throws CommunicationException {
        int length = 0;

        if (available > 5) // long message
        {
            // The top bit of byte 2 is masked out, so the length uses at most 31 bits, e.g. 80 00
            // 13 88 gives 5000.
            length = ((buffer[2] & 0x7F) << 24) + ((buffer[3] & 0xFF) << 16) +
            ((buffer[4] & 0xFF) << 8) + (buffer[5] & 0xFF);
        } else if (available > 3) // short message
        {
            length = ((buffer[2] & 0xFF) << 8) + (buffer[3] & 0xFF);
        } else {
            // Fewer than 4 header bytes cannot hold a length.
            throw new CommunicationException(
                    13,
                    "Errr occured during TCP read command. Header to short.");
        }

        return length;
    }

    private static char []buildHeader(short[] data)
                                throws CommunicationException {
        char []header = null;

        // Payloads under 4096 elements get the 4-byte header: two 0x16 characters, then the length
        // as two big-endian bytes, e.g. 300 gives 16 16 01 2C.
        if (data.length < 4096) {
            header = new char[4];
            header[0] = '\u0016';
            header[1] = '\u0016';
            header[2] = (char) ((data.length >> 8) & 0xFF);
            header[3] = (char) (data.length & 0xFF);
        } else if (data.length < Integer.MAX_VALUE) {
            // Longer payloads get the 6-byte header with the length in four big-endian bytes and
            // the top bit of byte 2 set, e.g. 5000 gives 16 16 80 00 13 88.
            header = new char[6];
            header[0] = '\u0016';
            header[1] = '\u0016';
            header[2] = (char) ((data.length >>> 24) | 0x80);
            header[3] = (char) ((data.length >> 16) & 0xFF);
            header[4] = (char) ((data.length >> 8) & 0xFF);
            header[5] = (char) (data.length & 0xFF);
        } else {
            throw new CommunicationException(
                    17,
                    "Command via TCP/IP exceedes maximum length of " +
                    Integer.MAX_VALUE + " bytes.");
        }

        return header;
    }
}
