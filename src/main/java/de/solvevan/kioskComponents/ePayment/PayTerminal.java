/*
 * Defines what a payment terminal driver offers: login state, payments, refunds, reversals,
 * reservations and bookings, card reading, reconciliation, diagnostics, receipt printing and
 * device settings. The session classes get an implementation from TerminalFactory and call login
 * before handing it out. The payment-like methods return a PayTransaction that the caller then
 * ends with commit or rollback. The constants give numbered values that fit the short and int
 * parameters.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.card.ChipCard;
import de.solvevan.kioskComponents.ePayment.card.MagneticCard;
import de.solvevan.kioskComponents.ePayment.exception.PayException;

public interface PayTerminal {
  /**
   * A short, matching the short parameter of readChipCard and readMagneticCard.
   */
  public static final short CARD_TYPE_HEALTH_INSURANCE = 1;
  /**
   * Shorts numbered 0 to 3, matching the short parameter type of diagnose.
   */
  public static final short DIAGNOSE_NORMAL = 0;
  public static final short DIAGNOSE_EXTENDED = 1;
  public static final short DIAGNOSE_TKM = 2;
  public static final short DIAGNOSE_EMV = 3;
  /**
   * These are ints, unlike the short constants around them, so they pass to int parameters without
   * a cast but need one for a short.
   */
  public static final int PAY_TYPE_AUTOMATIC = 0;
  public static final int PAY_TYPE_ONLINE_PIN = 1;
  public static final int PAY_TYPE_OFFLINE = 2;
  public static final int PAY_TYPE_ONLINE_NO_PIN = 3;
  /**
   * RECEIPT_TYPE_DEFAULT has the same value 0 as RECEIPT_TYPE_CUSTOMER, so a receiver of the
   * number can't tell them apart; the shorts also fit the short argument of
   * PayMessageListener.setReceiptMessage.
   */
  public static final short RECEIPT_TYPE_CUSTOMER = 0;
  public static final short RECEIPT_TYPE_MERCHANT = 1;
  public static final short RECEIPT_TYPE_ADMINISTRATOR = 2;
  public static final short RECEIPT_TYPE_DEFAULT = 0;
  
  /**
   * Both session classes call this right after obtaining the terminal and drop their cached
   * instance when it throws PayException, so the next session login creates a fresh terminal.
   */
  public void login() throws PayException;
  
  public void logout() throws PayException;
  
  /**
   * PaySession.logout checks this first and calls logout only when it returns true, ignoring a
   * LoginFirstException raised by logout.
   */
  public boolean isLoggedIn();
  
  /**
   * Returns a pending PayTransaction rather than a final result; the caller finishes it with
   * commit or rollback, and isOpen and isCommitted report its state.
   */
  public PayTransaction payment(long paramLong1, int paramInt, ProductCategory[] paramArrayOfProductCategory,
      PayMedia paramPayMedia) throws PayException;
  
  public PayTransaction payment(long paramLong, int paramInt, PayMedia paramPayMedia) throws PayException;
  
  public PayTransaction paymentWithoutCard(long paramLong, int paramInt1, String paramString, int paramInt2,
      int paramInt3, ProductCategory[] paramArrayOfProductCategory, PayMedia paramPayMedia) throws PayException;
  
  public PayTransaction refund(long paramLong1, int paramInt, ProductCategory[] paramArrayOfProductCategory,
      PayMedia paramPayMedia) throws PayException;
  
  public PayTransaction refund(long paramLong, int paramInt, PayMedia paramPayMedia) throws PayException;
  
  public PayTransaction refundWithoutCard(long paramLong, int paramInt1, String paramString, int paramInt2,
      int paramInt3, ProductCategory[] paramArrayOfProductCategory, PayMedia paramPayMedia) throws PayException;
  
  public ChipCard readChipCard(short paramShort) throws PayException;
  
  public MagneticCard readMagneticCard(short paramShort) throws PayException;
  
  /**
   * Returns PayResultSales, which adds amount, currency, return class, return code and error text
   * to the receipts of PayResult.
   */
  public PayResultSales reconciliation() throws PayException;
  
  public PayResultSales turnoverTotals() throws PayException;
  
  public long getLastReconciliationDate();
  
  public PayResult diagnose(short paramShort) throws PayException;
  
  public PayResult settings() throws PayException;
  
  public PayFirmwareSettings firmwareSettings() throws PayException;
  
  public void reset() throws PayException;
  
  public void resetTerminalID() throws PayException;
  
  public void callMaintenanceCenter(String paramString) throws PayException;
  
  /**
   * Gets the listener for messages while it runs; both session classes call this on a newly
   * created terminal each time, not on the one cached by login.
   */
  public PayResult initialStartup(PayMessageListener paramPayMessageListener) throws PayException;
  
  public void setLanguage(String paramString, PayMessageListener paramPayMessageListener) throws PayException;
  
  public String getTraceInfo() throws PayException;
  
  public PayResult printReceipt(String paramString) throws PayException;
  
  public PayResult printLastReceipt() throws PayException;
  
  public PayResult printLastReceipt(ReceiptType paramReceiptType) throws PayException;
  
  public PayResult printReceiptNr(int paramInt1, int paramInt2) throws PayException;

  /**
   * The Integer parameters let callers pass null, which the int overload above can't accept.
   */
  public PayResult printReceiptNr(Integer paramInteger1, Integer paramInteger2, ReceiptType paramReceiptType) throws PayException;

  public PayResult selftest() throws PayException;

  public void setDateTime(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5,
      int paramInt6) throws PayException;
  
  public void changeMerchantPin(String paramString1, String paramString2) throws PayException;
  
  /**
   * Unlike payment and refund, reversals return a PayResult, so there is no PayTransaction to
   * commit or roll back.
   */
  public PayResult reversal(int paramInt, long paramLong, ProductCategory[] paramArrayOfProductCategory,
      PayMedia paramPayMedia) throws PayException;
  
  public PayResult reversal(int paramInt, long paramLong, PayMedia paramPayMedia) throws PayException;
  
  public PayResult reversalWithoutCard(int paramInt1, long paramLong, String paramString, int paramInt2,
      int paramInt3, ProductCategory[] paramArrayOfProductCategory, PayMedia paramPayMedia) throws PayException;
  
  public PayTransaction reservation(long paramLong1, int paramInt, ProductCategory[] paramArrayOfProductCategory,
      PayMedia paramPayMedia) throws PayException;
  
  public PayTransaction reservationWithoutCard(long paramLong, int paramInt1, String paramString, int paramInt2,
      int paramInt3, ProductCategory[] paramArrayOfProductCategory, PayMedia paramPayMedia) throws PayException;
  
  public PayTransaction increaseReservation(long paramLong, int paramInt1, int paramInt2, String paramString,
      ProductCategory[] paramArrayOfProductCategory, PayMedia paramPayMedia) throws PayException;
  
  public PayTransaction increaseReservationWithoutCard(long paramLong, int paramInt1, String paramString,
      int paramInt2, int paramInt3, int paramInt4, String paramString2,
      ProductCategory[] paramArrayOfProductCategory, PayMedia paramPayMedia) throws PayException;
  
  /**
   * The Boolean parameter is boxed and so may be null, which a boolean parameter could not be.
   */
  public PayTransaction booking(long paramLong1, long paramLong2, int paramInt1, int paramInt2, String paramString,
      Boolean paramBoolean, ProductCategory[] paramArrayOfProductCategory, PayMedia paramPayMedia)
      throws PayException;
  
  public PayTransaction bookingWithoutCard(long paramLong1, long paramLong2, int paramInt1, String paramString,
      int paramInt2, int paramInt3, int paramInt4, String paramString2, Boolean paramBoolean,
      ProductCategory[] paramArrayOfProductCategory, PayMedia paramPayMedia) throws PayException;
}
