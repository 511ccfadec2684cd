package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.CreateInstanceException;
import de.solvevan.kioskComponents.ePayment.exception.LicenseException;
import de.solvevan.kioskComponents.ePayment.exception.TimeoutException;
import de.solvevan.kioskComponents.ePayment.impl.driver.jni.SerialDriver;

/**
 * Opens a serial connection can read and send byte without interpreting them.
 * It uses a native serial driver library. The caller is responsible for
 * interpreting contents of comming data.
 */
public final class SerialPortConnection extends AbstractDriver {
    /** Driver for all Windows 32-bit systems. */
    private static final String WIN32_LIBRARY = "LUIS_ZVTProtocol.win32";

    /** Driver for all Windows 64-bit systems. */
    private static final String WIN64_LIBRARY = "LUIS_ZVTProtocol.win64";

    /** Driver for all Linux 32-bit systems. */
    private static final String LINUX32_LIBRARY = "LUIS_ZVTProtocol.linux32";

    /** Driver for all Linux 64-bit systems. */
    private static final String LINUX64_LIBRARY = "LUIS_ZVTProtocol.linux64";

    /** A driver used to comunicate through a serial port. */
    private SerialDriver serialDriver = null;

    /**
     * The name of the serial driver library corresponding to the current
     * operating system and architecture. Only Windows and Linux are
     * supported; on other platforms the constructor throws an exception.
     */
    private String libraryName = WIN32_LIBRARY;

    /**
     * Constructs a serial port connection.
     * 
     * @param config
     *            A configuration that contains all information about the
     *            current payment device.
     * @param connection
     *            The request connection that is associated with this instance.
     * 
     * @throws ConfigException
     *             if no driver library is available for the current platform.
     * @throws CreateInstanceException
     *             if creating a new instance of the driver library failed.
     * @throws LicenseException
     *             if using the ePayment API is not allowed due to license
     *             protection.
     */
    public SerialPortConnection(DeviceConfiguration config,
                                TerminalConnection connection)
                         throws ConfigException, CreateInstanceException,
                                LicenseException {
        super(config, connection);
        
        // The checks run in this order and the first match picks the native library. An unmatched
        // platform fails here with code 31 before any driver is loaded.
        if (OsDetector.matchesPlatform(1, 32)) {
            libraryName = WIN32_LIBRARY;
        } else if (OsDetector.matchesPlatform(1, 64)) {
            libraryName = WIN64_LIBRARY;
        } else if (OsDetector.matchesPlatform(0, 32)) {
            libraryName = LINUX32_LIBRARY;
        } else if (OsDetector.matchesPlatform(0, 64)) {
            libraryName = LINUX64_LIBRARY;
        } else {
            throw new ConfigException(
                31,
                "No serial driver available for os=" +
                System.getProperty("os.name") +
                " and achitecture=" +
                System.getProperty("os.arch") + ".");
        }
        
        // A null instance for this library name aborts construction with code 32.
        serialDriver = SerialDriver.getInstance(libraryName);
        if (serialDriver == null) {
            throw new CreateInstanceException(
                    32,
                    "Unable to create a serial driver instance for" +
                    " driver library '" + libraryName + "'.");
        }

        // This must run after serialDriver is assigned, because the override also passes the
        // timeout to the driver.
        setResponseTimeout(-1);
    }

    /**
     * Gets the name of the driver library for the current platform.
     * 
     * @throws ConfigException
     */
    private String lockDriver() throws ConfigException {
        return libraryName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void openConnection() throws CommunicationException,
                                              ConfigException {
        // All port parameters are read from the configuration at open time, so configuration
        // changes take effect on the next open.
        DeviceConfiguration config = getConfig();
        // open the com port
        serialDriver.openComPort(config.getSerialPort(),
                config.getSerialPortBaudrate(),
                config.getSerialPortDataBits(),
                config.getSerialPortParity(),
                config.getSerialPortStopBits(),
                config.getTimeoutISOLayer());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void closeConnection() {
        // free serial port
        serialDriver.closeComPort();
    }

    /**
     * Unlike the TCP drivers, sending and receiving are not synchronized in this class.
     */
    @Override
    public final void sendData(short[] data)
                 throws CommunicationException, TimeoutException {
        // send bytes
        serialDriver.sendBlock(data);
    }

    /**
     * The driver's block is returned as it comes; no framing or length check is done here.
     */
    @Override
    public final String receiveData()
                 throws CommunicationException, TimeoutException {
        // receive bytes and return as string
        return serialDriver.receiveBlock();
    }

    @Override
    public final void setResponseTimeout(int timeout) {
        // The base class is updated first so getResponseTimeout returns the new value that is
        // passed to the driver.
        super.setResponseTimeout(timeout);

        // set the time out value
        serialDriver.setTimeout(getResponseTimeout());
    }
}
