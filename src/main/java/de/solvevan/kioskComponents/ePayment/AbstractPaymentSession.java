/*
 * Base for payment sessions on a shared connection. It keeps the device configuration handed to
 * the constructor, plus a session and a connected flag for subclasses. It declares the request,
 * response, result, data, mode and finish steps that every concrete session must supply.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.CommandException;
import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.exception.ResourceLockedException;

public abstract class AbstractPaymentSession extends SharedConnection {

	/**
	 * The mode flags 0, 1, 2, 4 and 8 each occupy their own bit, so a combined mode can be built
	 * by OR and tested by AND.
	 */
	private static int MODE_NONE = 0;

	private static int MODE_READ = 1;

	private static int MODE_WRITE = 2;

	private static int MODE_RETRY = 4;

	private static int MODE_FORCE = 8;

	private static int NO_RESULT = -1;

	private static int RESULT_OK = 0;

	private static int RESULT_WARNING = 1;

	private static int RESULT_ERROR = 2;

	private static int RESULT_PENDING = 3;

	private static int RESULT_UNKNOWN = 4;

	private static short PROTOCOL_VERSION = 0x01;

	private static short PROTOCOL_LEVEL = 0x04;

	protected AbstractSession session = null;

	protected boolean connected = false;

	protected DeviceConfiguration config = null;

	/**
	 * Only stores the configuration; session stays null and connected stays false until a subclass
	 * sets them.
	 */
	protected AbstractPaymentSession(DeviceConfiguration conf) {
		super();
		this.config = conf;
	}

	public abstract int getResult(boolean conn) throws PayException;
	
	public abstract void sendRequest(boolean conn) throws PayException;
	
	public abstract void receiveResponse(boolean conn) throws PayException;
	
	public abstract int getResultWithCode(boolean conn, int abortCode)
			throws PayException;

	public abstract void sendRequestWithCode(boolean conn, int mode) throws PayException;
	
	public abstract byte[] receiveData(boolean conn, int dataSize) throws CommunicationException,
	CommandException, ResourceLockedException, ConfigException;
	
	public abstract void finish() throws PayException;
	
	public abstract void setMode(int mode) throws ResourceLockedException,
	CommandException;
}
