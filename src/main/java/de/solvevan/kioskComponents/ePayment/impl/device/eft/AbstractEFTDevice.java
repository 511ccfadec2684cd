/*
 * Base for EFT payment devices: it keeps the device configuration, charset and merchant journal
 * writer, and runs a goods-issue step on class-wide state behind one lock. Setting the status to
 * STARTED arms a deadline; waitAndProcess then polls every 2 seconds until the status leaves
 * STARTED or the deadline passes, and on timeout calls processPayment again as the rollback,
 * ending ROLLED_BACK or, if that throws, IDLE with lastException set. sendCommand swaps the static
 * terminal's response timeout for one request and answer, then restores it.
 */
package de.solvevan.kioskComponents.ePayment.impl.device.eft;

import de.solvevan.kioskComponents.ePayment.DataConverter;
import de.solvevan.kioskComponents.ePayment.DeviceConfiguration;
import de.solvevan.kioskComponents.ePayment.FinalMessage;
import de.solvevan.kioskComponents.ePayment.Log;
import de.solvevan.kioskComponents.ePayment.MerchantJournalWriter;
import de.solvevan.kioskComponents.ePayment.PayProperties;
import de.solvevan.kioskComponents.ePayment.PaymentGateway;
import de.solvevan.kioskComponents.ePayment.PaymentMessage;
import de.solvevan.kioskComponents.ePayment.TerminalInfo;
import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.exception.TimeoutException;

import java.util.Date;

/**
 * Goods-issue status, deadline and lastException are static, so every device of this class shares one
 * state, one deadline and one last error.
 */
public abstract class AbstractEFTDevice extends PaymentGateway {

	public static enum GoodsIssueStatus {
		IDLE, STARTED, COMMITTED, ROLLED_BACK, BUSY;
	}

	/**
	 * Never reassigned in this class, so every deadline lies 165 seconds after entering STARTED.
	 */
	static private short goodsIssueTimeoutSec = 165;
	static private GoodsIssueStatus goodsIssueStatus = GoodsIssueStatus.IDLE;
	/**
	 * Every read and write of goodsIssueStatus and goodsIssueDeadline here happens inside
	 * synchronized blocks on this object.
	 */
	static private final Object goodsIssueLock = new Object();
	/**
	 * Set by a failed rollback in waitAndProcess; reset to null whenever the status changes into
	 * STARTED.
	 */
	protected static PayException lastException = null;

	/**
	 * Epoch milliseconds; while still 0, before any STARTED, isGoodsIssueTimedOut reports a
	 * timeout at once.
	 */
	private static long goodsIssueDeadline = 0;

	// device communication
	protected DeviceConfiguration config = null;
	private String charset = "IBM437";

	protected TerminalInfo systemSettings = null;
	protected boolean initialized = false;
	protected int timeout = 0;

	protected static final String[] merchantPin = { "000000", "111111" };

	protected MerchantJournalWriter isoLayer = null;

	public AbstractEFTDevice(DeviceConfiguration configuration) {
		this.config = configuration;
		this.timeout = this.config.getTimeoutISOLayer();
		this.isoLayer = new MerchantJournalWriter(this.config);
	}

	/**
	 * @return die Ger\u00e4tekonfiguration
	 */
	public final DeviceConfiguration getDeviceConfiguration() {
		return this.config;
	}

	/**
	 * Static, so it changes the response timeout of the one shared terminal connection;
	 * sendCommand overrides it only for the length of a single request.
	 */
	public static void setTimeout(int sec) {
		terminal.setResponseTimeout(sec);
	}

	/**
	 * @return der Zeichensatz des Ger\u00e4ts
	 */
	public final String getCharset() {
		return this.charset;
	}

	public final void setCharset(String set) {
		// A null or empty name falls back to IBM437, so the stored charset is never empty.
		this.charset = (set == null || set.length() == 0 ? "IBM437" : set);
		Log.debug("\t\t\t<- device charset=" + this.charset);
	}

	// timeout management for goods issue -------------------------------------------------------------------

	protected static void setGoodsIssueStatus(GoodsIssueStatus newStatus) {
		synchronized (goodsIssueLock) {
			Log.info("\t\t\tgoodsIssueStatus: " + describeStatus(goodsIssueStatus) + " --> " + describeStatus(newStatus));
			// Only a change into STARTED sets a new deadline, e.g. now + 165 * 1000 ms, and clears
			// lastException. Repeating STARTED keeps the old deadline.
			if ((goodsIssueStatus != newStatus) && (newStatus == GoodsIssueStatus.STARTED)) {
				// Goods Issue fehlt noch!
				goodsIssueDeadline = new Date().getTime() + 1000 * goodsIssueTimeoutSec;
				Log.debug("\t\t\tgoodsIssueTimeout: in " + goodsIssueTimeoutSec + " sec");
				lastException = null;
			}
			goodsIssueStatus = newStatus;
		}
	}

	protected static GoodsIssueStatus getGoodsIssueStatus() {
		synchronized (goodsIssueLock) {
			return goodsIssueStatus;
		}
	}

	protected static boolean isGoodsIssueTimedOut() {
		synchronized (goodsIssueLock) {
			boolean overdue = false;
			long now = new Date().getTime();
			if (now > goodsIssueDeadline) {
				Log.info("\t\t\tgoodsIssueTimeout: TIMEOUT after " + goodsIssueTimeoutSec + " sec");
				overdue = true;
			} else if (((goodsIssueDeadline - now) / 1000) % 10 == 0) {
				Log.info("\t\t\tgoodsIssueTimeout: in " + (goodsIssueDeadline - now) / 1000 + " sec");
			}
			return overdue;
		}
	}

	/**
	 * The default branch is unreachable for the five current constants; a null status throws
	 * NullPointerException at the switch, so setGoodsIssueStatus(null) fails before assigning.
	 */
	private static String describeStatus(GoodsIssueStatus st) {
		switch (st) {
		case IDLE:
			return "IDLE";
		case STARTED:
			return "STARTED";
		case COMMITTED:
			return "COMMITTED";
		case ROLLED_BACK:
			return "ROLLED_BACK";
		case BUSY:
			return "BUSY";
		default:
			return "???";
		}
	}

	public abstract void processPayment(PayProperties payProperties, PaymentMessage msg, boolean simulation) throws PayException;

	/**
	 * wartet, solange der Goodsissue-Status STARTED ist (Pr\u00fcfung alle 2 Sekunden). L\u00e4uft dabei das Timeout ab, wird storniert (Rollback).
	 */
	protected final void waitAndProcess(PayProperties props, PaymentMessage msg) {
		boolean goodsIssued = false;
		// The sleep comes first, so even an already finished goods issue costs at least 2 seconds;
		// any status other than STARTED, IDLE and BUSY included, ends the wait as issued.
		do {
			DataConverter.sleepMillis(2000L);
			switch (getGoodsIssueStatus()) {
			case STARTED:
				break;
			default:
				goodsIssued = true;
			}
		} while (!goodsIssued && !AbstractEFTDevice.isGoodsIssueTimedOut());

		if (!goodsIssued) {
			// ROLLBACK
			try {
				this.processPayment(props, msg, false);
				// ROLLED_BACK is recorded only after processPayment returns normally; the rollback
				// always runs with simulation false.
				setGoodsIssueStatus(GoodsIssueStatus.ROLLED_BACK);
			} catch (PayException x) {
				// A failed rollback ends as IDLE and keeps its failure in lastException.
				PayException general = x;
				AbstractEFTDevice.lastException = general;
				Log.error(general);
				setGoodsIssueStatus(GoodsIssueStatus.IDLE);
			}
		}
	}

	/**
	 * pr\u00fcft, ob ein Bon "erfolg" oder "Approved" enth\u00e4lt
	 */
	protected static boolean isApproved(FinalMessage finalMsg) {
		// Case-sensitive substring test over customer, merchant and administrator receipts,
		// skipping null ones; one hit suffices, e.g. "Zahlung erfolgreich" matches but "APPROVED"
		// does not.
		if (finalMsg == null) {
			return false;
		}
		if ((finalMsg.getCustomerReceipt() != null && (finalMsg.getCustomerReceipt().indexOf("erfolg") >= 0 || finalMsg.getCustomerReceipt().indexOf("Approved") >= 0))
				|| (finalMsg.getMerchantReceipt() != null && (finalMsg.getMerchantReceipt().indexOf("erfolg") >= 0 || finalMsg.getMerchantReceipt().indexOf("Approved") >= 0))
				|| (finalMsg.getAdministratorReceipt() != null && (finalMsg.getAdministratorReceipt().indexOf("erfolg") >= 0 || finalMsg.getAdministratorReceipt().indexOf("Approved") >= 0))) {
			return true;
		} else {
			return false;
		}
	}

	protected int getTimeoutSeconds() {
		return 5;
	}

	// returns command response data from connection
	protected final String sendCommand(short[] command) throws TimeoutException, CommunicationException {
		// The previous timeout is saved and restored in finally, so a timeout or communication
		// failure still leaves the terminal's earlier setting in place.
		final int prev = terminal.getResponseTimeout();
		try {
			terminal.setResponseTimeout(getTimeoutSeconds());
			terminal.sendData(command);
			String response = terminal.receiveData();
			return (response);
		} finally {
			terminal.setResponseTimeout(prev);
		}

	}
}
