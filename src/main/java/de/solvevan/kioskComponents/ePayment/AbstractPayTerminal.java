/*
 * Abstract base for payment terminal drivers. It keeps the DeviceConfiguration handed to the
 * constructor and declares every terminal operation as abstract, so each subclass supplies the
 * device behaviour. Almost every operation takes a PayMessageListener. Money-moving calls such as
 * authorize, sale, refund, preAuthorize and completePreAuth return a PayTransactionImpl and
 * declare four extra exception types beyond PayException. The one concrete operation,
 * getLastReconciliation, reads the stored configuration instead of talking to the device.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.card.ChipCard;
import de.solvevan.kioskComponents.ePayment.card.MagneticCard;
import de.solvevan.kioskComponents.ePayment.exception.CommandException;
import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.MerchantJournalException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.exception.ResourceLockedException;

import java.util.Date;

/**
 * Abstract base class for the payment terminal implementations.
 */
public abstract class AbstractPayTerminal {

	/**
	 * Set once by the constructor and read by getLastReconciliation; subclasses can reach it
	 * directly.
	 */
	protected DeviceConfiguration config = null;
	
	/**
	 * Stores the configuration without a null check, so a null config surfaces later as a
	 * NullPointerException in getLastReconciliation.
	 */
	protected AbstractPayTerminal(DeviceConfiguration config)
	{
		this.config = config;
	}
	
	// transactions
	public abstract PayTransactionImpl authorize(PayProperties props, PayMessageListener ml, PayMedia mediaUsage) throws PayException, CommandException, CommunicationException, ResourceLockedException, MerchantJournalException;
	/**
	 * sale and refund share authorize's parameters and exception list, so callers can treat all
	 * three alike.
	 */
	public abstract PayTransactionImpl sale(PayProperties props, PayMessageListener ml, PayMedia mediaUsage) throws PayException, CommandException, CommunicationException, ResourceLockedException, MerchantJournalException;
	public abstract PayTransactionImpl refund(PayProperties props, PayMessageListener ml, PayMedia mediaUsage) throws PayException, CommandException, CommunicationException, ResourceLockedException, MerchantJournalException;
	
	/**
	 * Unlike the money-moving calls, this returns nothing and declares only PayException.
	 */
	public abstract void reverseTransaction(PayProperties props, boolean useMediaToGetOriginalTransactionData, PayMedia mediaUsage) throws PayException;
	
	// housekeeping transactions
	public abstract void confirmTransaction(PayProperties props) throws PayException;
	public abstract void initialize(PayMessageListener ml) throws PayException;
	public abstract void close(PayMessageListener ml) throws PayException;
	
	// card reading
	public abstract ChipCard readChipCard(short applicationID, PayMessageListener ml) throws PayException;
	/**
	 * The parameter order here is the reverse of readChipCard: the listener comes first and the
	 * application ID second.
	 */
	public abstract MagneticCard readMagneticCard(PayMessageListener ml, short applicationID) throws PayException;

	// reportings
	public abstract PayResult getOperationResult(short reportID, PayMessageListener ml) throws PayException;
	public abstract PayResultSales getSalesReport(boolean cash, PayMessageListener ml) throws PayException;
	public abstract PayFirmwareSettings getFirmwareSettings(PayMessageListener ml) throws PayException;
	public abstract void updateFirmware(PayMessageListener ml) throws PayException;

	// other operations
	public abstract void closeBatch(PayMessageListener ml) throws PayException;
	
	public abstract void showMessage(String text, PayMessageListener ml) throws PayException;
	
	public abstract PayResult reconcile(PayMessageListener ml) throws PayException;
	public abstract void setLanguage(String text2print, PayMessageListener ml) throws PayException;
	
	public abstract String getVersion(PayMessageListener ml) throws PayException;
	public abstract PayResult printText(String voucherCode, PayMessageListener ml) throws PayException;
	public abstract PayResult printReceipt2(ReceiptType type, PayMessageListener ml) throws PayException;
	public abstract PayResult printReceiptCopy(Integer receiptID, Integer countCopies, ReceiptType type, PayMessageListener ml) throws PayException;
	public abstract PayResult getStatusInfo(PayMessageListener ml) throws PayException;
	/**
	 * The six ints come in currency/number pairs for each card category. Because they are all
	 * plain ints, swapped arguments still compile, so callers must keep this exact order.
	 */
	public abstract void setLimits(int nonGirocardLimitCurrency,
			int nonGirocardLimitNumber,
			int girocardLimitCurrency,
			int girocardLimitNumber,
			int chiplifeLimitCurrency,
			int chiplifeLimitNumber,
			PayMessageListener ml) throws PayException;

	public abstract void setParameter(String name, String value, PayMessageListener messageListener) throws PayException;
	
	/**
	 * Returns a PayResult rather than a transaction object and declares only PayException, unlike
	 * authorize or sale.
	 */
	public abstract PayResult checkBalance(PayProperties props, PayMessageListener ml, PayMedia mediaUsage) throws PayException;
	
	/**
	 * Declared with the same signature as completePreAuth, which uses the same parameter types in
	 * its second step.
	 */
	public abstract PayTransactionImpl preAuthorize(PayProperties props, PayMessageListener ml, PayMedia mediaUsage) throws PayException, CommandException, CommunicationException, ResourceLockedException, MerchantJournalException;
	public abstract PayTransactionImpl completePreAuth(PayProperties props, PayMessageListener ml, PayMedia mediaUsage) throws PayException, CommandException, CommunicationException, ResourceLockedException, MerchantJournalException;
	

	/**
	 * Final, so subclasses cannot override it. It reads the date from the configuration rather
	 * than the device, which is why it takes no listener and throws no PayException.
	 */
	public final Date getLastReconciliation()
	{
		return this.config.getLastReconciliation();
	}
	
}
