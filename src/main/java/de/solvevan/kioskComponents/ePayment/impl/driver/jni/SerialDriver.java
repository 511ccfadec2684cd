package de.solvevan.kioskComponents.ePayment.impl.driver.jni;

import de.solvevan.kioskComponents.ePayment.Log;
import de.solvevan.kioskComponents.ePayment.DataConverter;
import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.TimeoutException;
import de.solvevan.license.LicenseChecker;

import java.util.Date;

/**
 * This class unifies all native access methods of the COM port.
 */
public final class SerialDriver {

	/** Indicates if the comport has been opened successfully. */
	private boolean opened = false;
	/** Locks for singleton access pattern. */
    private final static Object LOCK = new Object();
    /** The maximum number of re-try attempts to open a COM port. */
    private static final int MAX_OPEN_ATTEMPTS = 5;
    /** The maximum amount of time required by a Java native interface to open a COM port (1 second). */
    private static final int OPEN_TIME_LIMIT_MS = 1000;

    private boolean pending;
    private boolean active;
	
    /** The license checker. */
    private LicenseChecker license;
    
    /** The library name to be loaded for jni communication. */
    private String libraryName = null;

    /**
     * Java native interface to set the timeout of a read operation from the com port.
     * @param timeout The timeout of a read operation from the com port.
     */
    private final native void SetTimeout(int timeout);
    /**
     * Java native interface to initialize the com port.
     */
    private final native void PinpadInitComPort();
    /**
     * Java native interface to open a com port.
     * @param port String that describes the com port system-specific.
     * 		On Linux systems like "/dev/ttyS1"
     * 		On Windows systems like "COM1"
     * @param baudrate The speed of the COMport: [9600 | 115200]
     * @param dataBits The dataBits: [5 | 6 | 7 | 8]
     * @param parity The parity of the COM port: [E=even | O=odd | M=mark | S=space | N=none]
     * @param stopBits The stopbits: [1.0 | 1.5 | 2.0]
     */
    private final native void PinpadOpenComPort(String port, int baudrate, short dataBits,
    		char parity, double stopBits);
    /**
     * Java native interface to close the com port.
     */
    private final native void PinpadCloseComPort();
    /**
     * Java native interface to send data over the com port.
     * @param toSend The data to send as short[].
     * @throws CommunicationException in case of an error or socket error.
     * @throws TimeoutException In case of a timeout.
     */
    private final native void PinpadSendBlock(short [] toSend) throws CommunicationException, TimeoutException;
    /**
     * Java native interface method to read data from the com port.
     * @return The received data as char[].
     * @throws CommunicationException In case of an error or socket error.
     * @throws TimeoutException In case of a timeout.
     */
    private final native char [] PinpadReceiveBlock() throws CommunicationException, TimeoutException;

    /** The instance of this com port access class (singleton). */
    private static SerialDriver instance = null;

    /**
     * Common constructor.
     */
	private SerialDriver(String libraryName) {
		// The checker is built only for its side effects; the instance is not stored.
		new LicenseChecker(false);
		
		this.libraryName = libraryName;
	}

    /**
     * Returns the instance of this class (singleton).
     * @return The instance of this class.
     */
	public static SerialDriver getInstance(String libraryName) {
		// Creation runs under LOCK, so concurrent first calls still yield one instance. The
		// library name counts only on the first call; later calls return the existing instance and
		// ignore their argument.
		synchronized (LOCK) {
			if (instance == null) {
				instance = new SerialDriver(libraryName);
			}

			return instance;
		}
	}
	
	/**
	 * Opens a com port.
	 * @param port String that describes the com port system-specific.
	 * 		On Linux systems like "/dev/ttyS1"
	 * 		On Windows systems like "COM1"
     * @param baudrate The speed of the COMport: [9600 | 115200]
     * @param dataBits The dataBits: [5 | 6 | 7 | 8]
     * @param parity The parity of the COM port: [E=even | O=odd | M=mark | S=space | N=none]
     * @param stopBits The stopbits: [1.0 | 1.5 | 2.0]
     * @param timeout The timeout of a read operation from the com port.
     * @throws CommunicationException In case of an error or socket error.
     * @throws ConfigException In case of a misconfiguration.
	 */
	public final void openComPort(String port, int baudrate, int dataBits,
			String parity, double stopBits,
			int timeout) throws CommunicationException, ConfigException {
		// This check comes before the opened test, so a null or empty port is rejected even when
		// the port is already open.
		if (port == null || port.length() == 0)
			throw new CommunicationException(13, "No or empty COM port given.");

		// if we have opened the port already, do nothing
		if (opened)
			return;

    	// Every failure in this block, including the library load and the exception thrown after
    	// the retries, leaves the method as a CommunicationException with code 13.
    	try {
    		Log.debug("\t+++++ ISO2-SerialDriver +++++");
    		Log.debug("\t\tOperat.System: ");
    		final String osName = System.getProperty("os.name");
    		Log.debug("\t\t  +--name    : " + osName);
    		final String osArch = System.getProperty("os.arch");
    		Log.debug("\t\t  +--arch    : " + osArch);
    		Log.debug("\t\tCOM port     : " + port);
    		Log.debug("\t\t  +--baudrate: " + baudrate + "\t[9600 | 115200]");
    		Log.debug("\t\t  +--dataBits: " + dataBits + "\t[5 | 6 | 7 | 8]");
    		Log.debug("\t\t  +--parity  : " + parity + "\t[E=even | O=odd | M=mark | S=space | N=none]");
    		Log.debug("\t\t  +--stopBits: " + stopBits + "\t[1.0 | 1.5 | 2.0]");
    		Log.debug("\t\t  +--timeout : " + Integer.toString(timeout) + " sec.");
    		Log.debug("\t\tSerial driver: ");
    		final String libPath = System.getProperty("java.library.path");
    		Log.debug("\t\t  +--path    : " + libPath);
    		Log.debug("\t\t  +--name    : " + libraryName);
    		Log.debug("\t\t-------------------------");
    		// The library must be loaded before any native method of this class is called. Java
    		// maps the name to a platform file, e.g. "x" to libx.so or x.dll. A missing library
    		// raises UnsatisfiedLinkError, which the catch below turns into code 13.
    		System.loadLibrary(this.libraryName);
    		Log.debug("\t\tserial driver: found & loaded");

    		// Only the first character reaches the native side, so "Even" becomes 'E'; a null or
    		// empty parity falls back to 'N'. The letter is not checked against the allowed set
    		// here.
    		final char parityChar = (parity != null && parity.length() != 0) ? parity.charAt(0) : 'N';

    		// Counts only opens that returned too slowly; the first fast open ends the loop.
    		int failed_attempts = 0;
    		long diff_ms = 0;
    		Date time_open_started = null;
    		Date time_open_end = null;

    		// debug: measure time the JNI call to open the com port takes
    		do {
    			time_open_started = new Date();
    			PinpadOpenComPort(port, baudrate, (short) dataBits, parityChar,
    				stopBits);
				time_open_end = new Date();

				// debug: we measure the time for the JNI call to return
				// and re-try if we run into a timeout
				diff_ms = time_open_end.getTime() - time_open_started.getTime();
				// Strictly greater than the limit: an open that takes exactly 1000 ms is accepted.
				if (diff_ms > OPEN_TIME_LIMIT_MS) {
					// The count in this message falls from 4 on the first slow open to 0 on the
					// fifth.
					Log.warn("It took too long for a JNI communication "
							+ "(openComPort) ("
							+ diff_ms + " msec; allowed: " + OPEN_TIME_LIMIT_MS 
							+ "msec). Trying " + (MAX_OPEN_ATTEMPTS- failed_attempts - 1) 
							+ " more times.");
					// Close whatever the slow open left behind before the next attempt opens the
					// port again.
					PinpadCloseComPort();
					failed_attempts++;
				}
    		} while (diff_ms > OPEN_TIME_LIMIT_MS && failed_attempts < MAX_OPEN_ATTEMPTS);
			
    		// Reached only after five slow opens in a row, so there are at most five native open
    		// calls per openComPort call; diff_ms then holds the duration of the last one.
    		if (failed_attempts >= MAX_OPEN_ATTEMPTS) {
    			throw new CommunicationException(13, "It took " + MAX_OPEN_ATTEMPTS
    					+ " times too long for a JNI communication (openComPort) ("
    					+ diff_ms + " msec; allowed: " + OPEN_TIME_LIMIT_MS + "msec).");
    		}

    		// From here on, further openComPort calls return early and setTimeout forwards to the
    		// native side.
    		opened = true;
    		setTimeout(timeout);
    		Log.debug("\t\tCOM port     : opened");    		
    		PinpadInitComPort();
    		Log.debug("\t\t               & initialized");
    		Log.debug("\t----- ISO2-SerialDriver -----");
    	} catch (Throwable t) {
    		// Catching Throwable also rewraps the CommunicationException thrown above; its text
    		// survives only inside t.toString().
    		throw new CommunicationException(13, t.toString());
    	}
    }

    /**
     * Closes the com port.
     */
    public final void closeComPort() {
		// The native close runs without checking opened, so it is also called for a port that was
		// never opened. Clearing the flag lets the next openComPort open the port again.
		PinpadCloseComPort();
		opened = false;
		Log.debug("        COM port closed");
    }

    /**
     * Sends the given data via the opened com port.
     * @param toSend The data to send as short[].
     * @throws CommunicationException In case of an error or socket error.
     * @throws TimeoutException In case of a timeout.
     */
    public final void sendBlock(short[] toSend) throws CommunicationException, TimeoutException {
    	// Logged before sending, so the log shows the frame even when the send fails.
    	Log.debug("\t\t-->COM: " + DataConverter.shortsToHexColon(toSend));
    	try {
    		PinpadSendBlock(toSend);
    	} catch (TimeoutException e) {
    		// Timeouts are logged and rethrown unchanged so callers can tell them apart from other
    		// communication failures.
    		Log.warn(e);
    		throw e;
    	} catch (CommunicationException e) {
    		throw e;
    	} catch (Throwable e) {
    		// Any other throwable, such as an error raised on the native side, becomes code 13.
    		throw new CommunicationException(13, e.toString());
    	}
	}
	
    /**
     * Tries to read data from the com port.
     * @return The read data.
     * @throws CommunicationException In case of an error or socket error.
	 * @throws TimeoutException In case of a timeout.
     */
    public final String receiveBlock() throws CommunicationException, TimeoutException {
    	String str = null;
    	try {
    		// A null result makes the String construction throw NullPointerException, which the
    		// last catch reports as code 13.
    		char[] b = PinpadReceiveBlock();
    		Log.debug("\t\t<--COM: " + DataConverter.hexEncodeEach(new String(b), ":"));
    		str = new String(b);
    	} catch (TimeoutException e) {
    		Log.warn(e);
    		throw e;
    	} catch (CommunicationException e) {
    		throw e;
    	} catch (Throwable e) {
    		throw new CommunicationException(13, e.toString());
    	}
    	
    	return str;
    }
    /**
     * This sets the serial timeout.
     */
    public final void setTimeout(int timeout) {
    	// is com port opened? Then set the timeout; otherwise do nothing
    	if (!opened)
    		return;

    	// The value is not kept anywhere, so a timeout given while the port is closed has to be
    	// set again after opening.
    	SetTimeout(timeout);
    }
}
