/*
 * Holds the outcome of one card payment as reported by a payment device: identifiers, amount, card
 * data, error details and three receipt texts, each read and written through accessors
 * synchronized on the instance. Subclasses supply the protocol-specific parts: handling responses
 * and messages, mapping and naming card types, describing receipt types and reporting status.
 * Setters log every value they receive, with the card number masked, and the append methods build
 * receipts piece by piece. A message starts empty, bound to a DeviceConfiguration, or copied from
 * another message, and reset returns it to the empty state while keeping the connection. Static
 * flags, shared by all instances, record which follow-up device actions were requested.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.PayException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Instance state is guarded by the instance lock; getDate, getAnyReceipt, matchesTrace and
 * toString are not synchronized themselves and lock only inside each getter they call.
 */
public abstract class FinalMessage {
    /**
     * Set by the DeviceConfiguration constructor or by copyFrom; reset leaves it as it is, unlike
     * every other instance field.
     */
    protected DeviceConfiguration connection;

    private String terminalId;
    private Integer receiptNr;
    private Integer receiptType;
    private Long totalAmount;
    private String currency;
    /**
     * Used by matchesTrace to pair two messages; a value of 0 never matches.
     */
    private Integer traceNr;

    /**
     * Starts as the time the object was built and is re-stamped by reset; setCalendar may set it
     * to null.
     */
    private Calendar calendar;
    private Integer cardSequenceNr;
    private String aid;
    private String aidParameter;
    private Integer cardType;
    private Integer paymentType;
    private String vuNr;
    private String cardNr;
    private String cardName;
    private Integer errorCode;
    /**
     * Grows through setErrorText, which joins each new text onto the old one instead of replacing
     * it.
     */
    private String errorText;
    private Calendar expiry;
    /**
     * Defaults to true in the constructor and in reset.
     */
    private boolean isOnline;
    private String emvCustomerData;
    private String emvMerchantData;
    private Integer cardholderAuthentication;
    private Integer cardReaderType;              // 0 = magnetic stripe, 1 = chip, 2 = contactless

    /**
     * After construction, reset, copyFrom or a set call these buffers are non-null; an empty
     * buffer is reported as null by its getter.
     */
    private StringBuffer customerReceipt;
    private StringBuffer merchantReceipt;
    private StringBuffer administratorReceipt;

    /**
     * Both the initializer and the constructor assign this default, and reset restores it.
     */
    private String charset      = "IBM437"              ;
    private String cardId       = null                  ;

    /**
     * Gives every nullable field null, the calendar the current time, isOnline true and the
     * receipts empty buffers; the other two constructors call this first so they start from the
     * same state.
     */
    protected FinalMessage(){
        this.connection                 = null;
        this.terminalId                 = null;
        this.receiptNr                  = null;
        this.receiptType                = null;
        this.totalAmount                = null;
        this.currency                   = null;
        this.traceNr                    = null;
        this.calendar                   = Calendar.getInstance();
        this.cardSequenceNr             = null;
        this.aid                        = null;
        this.aidParameter               = null;
        this.cardType                   = null;
        this.paymentType                = null;
        this.vuNr                       = null;
        this.cardNr                     = null;
        this.cardName                   = null;
        this.errorCode                  = null;
        this.errorText                  = null;
        this.expiry                     = null;
        this.isOnline                   = true;
        this.emvCustomerData            = null;
        this.emvMerchantData            = null;
        this.cardholderAuthentication   = null;
        this.cardReaderType             = null;
        this.customerReceipt            = new StringBuffer();
        this.merchantReceipt            = new StringBuffer();
        this.administratorReceipt       = new StringBuffer();
        this.charset                    = "IBM437";
        this.cardId                     = null;
    }

    protected FinalMessage(DeviceConfiguration connection){
        this();
        this.connection = connection;
    }

    /**
     * A null template leaves the defaults from this(); otherwise every field, including the
     * connection, is taken from it.
     */
    protected FinalMessage(FinalMessage template){
        this();
        if (template!=null){
            this.copyFrom(template);
        }
    }

    /**
     * Locks this instance first and then the template, so the template cannot change in the middle
     * of the copy; a null template changes nothing.
     */
    public final synchronized void copyFrom(FinalMessage template){
        if (template!=null){
            synchronized (template){
            this.connection                 = template.connection;
            this.terminalId                 = template.terminalId;
            this.receiptNr                  = template.receiptNr;
            this.receiptType                = template.receiptType;
            this.totalAmount                = template.totalAmount;
            this.currency                   = template.currency;
            this.traceNr                    = template.traceNr;
            // The calendar and expiry Calendar objects are shared with the template, not cloned,
            // so mutating one object in place shows in both messages.
            this.calendar                   = template.calendar;
            this.cardSequenceNr             = template.cardSequenceNr;
            this.aid                        = template.aid;
            this.aidParameter               = template.aidParameter;
            this.cardType                   = template.cardType;
            this.paymentType                = template.paymentType;
            this.vuNr                       = template.vuNr;
            this.cardNr                     = template.cardNr;
            this.cardName                   = template.cardName;
            this.errorCode                  = template.errorCode;
            this.errorText                  = template.errorText;
            this.expiry                     = template.expiry;
            this.isOnline                   = template.isOnline;
            this.emvCustomerData            = template.emvCustomerData;
            this.emvMerchantData            = template.emvMerchantData;
            this.cardholderAuthentication   = template.cardholderAuthentication;
            this.cardReaderType             = template.cardReaderType;
            // Receipts get new buffers holding the same text, so later appends to either message
            // do not reach the other.
            this.customerReceipt            = new StringBuffer(template.customerReceipt);
            this.merchantReceipt            = new StringBuffer(template.merchantReceipt);
            this.administratorReceipt       = new StringBuffer(template.administratorReceipt);
            this.charset                    = template.charset;
            this.cardId                     = template.cardId;
            }
        }
    }

    /**
     * Restores the same values as the default constructor, except that connection is kept; the
     * static flags below are not touched.
     */
    public final synchronized void reset(){
        this.terminalId                 = null;
        this.receiptNr                  = null;
        this.receiptType                = null;
        this.totalAmount                = null;
        this.currency                   = null;
        this.traceNr                    = null;
        // A new Calendar instance, so a reset message carries the time of the reset.
        this.calendar                   = Calendar.getInstance();
        this.cardSequenceNr             = null;
        this.aid                        = null;
        this.aidParameter               = null;
        this.cardType                   = null;
        this.paymentType                = null;
        this.vuNr                       = null;
        this.cardNr                     = null;
        this.cardName                   = null;
        this.errorCode                  = null;
        this.errorText                  = null;
        this.expiry                     = null;
        this.isOnline                   = true;
        this.emvCustomerData            = null;
        this.emvMerchantData            = null;
        this.cardholderAuthentication   = null;
        this.cardReaderType             = null;
        this.customerReceipt            = new StringBuffer();
        this.merchantReceipt            = new StringBuffer();
        this.administratorReceipt       = new StringBuffer();
        this.charset                    = "IBM437";
        this.cardId                     = null;
    }

    public final synchronized String getTerminalId() {
        return this.terminalId;
    }

    /**
     * tid must be non-null because it is trimmed; e.g. " 5223 " is stored as "5223".
     */
    public final synchronized void setTerminalId(String tid) {
        this.terminalId = tid.trim();
        Log.debug("\t\t\t<- tid=" + this.terminalId);
    }

    public final synchronized String getCurrency() {
        return this.currency;
    }

    public final synchronized void setCurrency(String currency) {
        this.currency = currency.trim();
        Log.debug("\t\t\t<- currency=" + this.currency);
    }

    public final synchronized Calendar getCalendar() {
        return this.calendar;
    }

    /**
     * Null is accepted; the log then shows "null" and getDate and toString skip the value.
     */
    public final synchronized void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        Log.debug("\t\t\t<- calendar=" + (this.calendar == null ? "null" : DataConverter.isoDateTimeFormat.format(this.calendar.getTime())));
    }

    /**
     * Not synchronized itself, so the two getCalendar calls each take the lock separately.
     */
    public final Date getDate(){
        // returns null, if calendar returns null.
        return getCalendar() == null ? null : getCalendar().getTime();
    }

    public final synchronized Integer getPaymentType() {
        return this.paymentType;
    }

    /**
     * The value must be non-null: the log line unboxes it for toHexString, so null throws
     * NullPointerException after the field has already been set.
     */
    public final synchronized void setPaymentType(Integer paymentType) {
        this.paymentType = paymentType;
        Log.debug("\t\t\t<- paymentType=" + Integer.toHexString(this.paymentType));
    }

    public final synchronized Long getTotalAmount() {
        return this.totalAmount;
    }

    /**
     * Same non-null requirement as setPaymentType, because Long.toString unboxes the value.
     */
    public final synchronized void setTotalAmount(Long amount) {
        this.totalAmount = amount;
        Log.debug("\t\t\t<- totalAmount=" + Long.toString(this.totalAmount));
    }

    public final synchronized Integer getTraceNr() {
        return this.traceNr;
    }

    /**
     * Same non-null requirement as setPaymentType; the trace number is logged in decimal.
     */
    public final synchronized void setTraceNr(Integer traceNr) {
        this.traceNr = traceNr;
        Log.debug("\t\t\t<- traceNr=" + Integer.toString(this.traceNr));
    }

    public final synchronized String getCardNr() {
        return this.cardNr;
    }

    /**
     * Stored as given, without the trim the other string setters apply; only the log line masks
     * it.
     */
    public final synchronized void setCardNr(String cardNr) {
        this.cardNr = cardNr;
        Log.debug("\t\t\t<- cardNr=" + DataConverter.maskCardNumber(this.cardNr));
    }

    public final synchronized String getAid() {
        return this.aid;
    }

    /**
     * aid must be non-null because it is trimmed.
     */
    public final synchronized void setAid(String aid) {
        this.aid = aid.trim();
        Log.debug("\t\t\t<- aid=" + this.aid);
    }

    public final synchronized Integer getReceiptNr() {
        return this.receiptNr;
    }

    /**
     * Same non-null requirement as setPaymentType.
     */
    public final synchronized void setReceiptNr(Integer receiptNr) {
        this.receiptNr = receiptNr;
        Log.debug("\t\t\t<- receiptNr=" + Integer.toString(this.receiptNr));
    }

    public final synchronized Integer getReceiptType() {
        return this.receiptType;
    }

    /**
     * The log line adds the subclass description from describeReceiptType; null fails on unboxing
     * as in setPaymentType.
     */
    public final synchronized void setReceiptType(Integer receiptType) {
        this.receiptType = receiptType;
        Log.debug("\t\t\t<- receiptType=" + Integer.toString(this.receiptType) + "(" + describeReceiptType(this.receiptType) + ")");
    }

    public final synchronized Integer getCardType() {
        return this.cardType;
    }

    /**
     * Stores the subclass-mapped value but passes the unmapped argument to lookupCardName; e.g. if
     * mapCardType turns 5 into 2, cardType becomes 2 and the name is looked up for 5. The name is
     * filled only when none is set yet, so an earlier setCardName wins, and lookupCardName must
     * return non-null because setCardName trims it.
     */
    public final synchronized void setCardType(Integer cardType) {
        this.cardType = mapCardType(cardType);
        Log.debug("\t\t\t<- cardType=" + this.cardType);
        if (getCardName() == null){
            setCardName(lookupCardName(cardType));
        }
    }

    public final synchronized String getAidParameter() {
        return this.aidParameter;
    }

    /**
     * aidParameter must be non-null because it is trimmed.
     */
    public final synchronized void setAidParameter(String aidParameter) {
        this.aidParameter = aidParameter.trim();
        Log.debug("\t\t\t<- aidParameter=" + this.aidParameter);
    }

    public final synchronized String getVuNr() {
        return vuNr;
    }

    /**
     * vuNr must be non-null because it is trimmed.
     */
    public final synchronized void setVuNr(String vuNr) {
        this.vuNr = vuNr.trim();
        Log.debug("\t\t\t<- vuNr=" + this.vuNr);
    }

    public final synchronized String getCardName() {
        return this.cardName;
    }

    /**
     * cardName must be non-null because it is trimmed.
     */
    public final synchronized void setCardName(String cardName) {
        this.cardName = cardName.trim();
        Log.debug("\t\t\t<- cardName=" + this.cardName);
    }

    public final synchronized Integer getCardSequenceNr() {
        return cardSequenceNr;
    }

    /**
     * Same non-null requirement as setPaymentType.
     */
    public final synchronized void setCardSequenceNr(Integer cardSequenceNr) {
        this.cardSequenceNr = cardSequenceNr;
        Log.debug("\t\t\t<- cardSequenceNr=" + Integer.toString(this.cardSequenceNr));
    }

    public final synchronized Integer getErrorCode() {
        return errorCode;
    }

    /**
     * Same non-null requirement as setPaymentType; the code is logged in hex with a 0x prefix.
     */
    public final synchronized void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
        Log.debug("\t\t\t<- errorCode=0x" + Integer.toHexString(this.errorCode));
    }

    public final synchronized String getErrorText() {
        return errorText;
    }

    /**
     * Accumulates through joinMessages: "Timeout" then " retry " gives "Timeout. retry"; a null or
     * empty argument leaves the text unchanged, so only reset clears it.
     */
    public final synchronized void setErrorText(String errorText) {
        this.errorText = joinMessages(this.errorText, errorText);
        if (this.errorText != null) {
            Log.debug("\t\t\t<- errorText=" + this.errorText);
        }
    }

    public final synchronized Calendar getExpiry() {
        return expiry;
    }

    /**
     * Null is accepted; otherwise the log shows only month and year.
     */
    public final synchronized void setExpiry(Calendar expiry) {
        this.expiry = expiry;
        Log.debug("\t\t\t<- expiry=" + (this.expiry == null ? "null" : DataConverter.monthYearFormat.format(this.expiry.getTime())));
    }

    public final synchronized boolean isOnline() {
        return isOnline;
    }

    public final synchronized void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
        Log.debug("\t\t\t<- isOnline=" + this.isOnline);
    }

    /**
     * These private getters are read only by toString within this class.
     */
    private synchronized String getEmvMerchantData() {
        return emvMerchantData;
    }

    public final synchronized void setEmvMerchantData(String emvMerchantData) {
        this.emvMerchantData = emvMerchantData;
        Log.debug("\t\t\t<- emvMerchantData=" + emvMerchantData);
    }

    private synchronized String getEmvCustomerData() {
        return emvCustomerData;
    }

    public final synchronized void setEmvCustomerData(String emvCustomerData) {
        this.emvCustomerData = emvCustomerData;
        Log.debug("\t\t\t<- emvCustomerData=" + emvCustomerData);
    }

    private synchronized Integer getCardholderAuthentication() {
        return cardholderAuthentication;
    }

    /**
     * The log shows the number and its description; null logs as "null[null]".
     */
    public final synchronized void setCardholderAuthentication(Integer cardholderAuthentication) {
        this.cardholderAuthentication = cardholderAuthentication;
        Log.debug("\t\t\t<- cardholderAuthentication=" + this.cardholderAuthentication + "[" + describeCardholderAuthentication(this.cardholderAuthentication) + "]");
    }

    private synchronized Integer getCardReaderType() {
        return cardReaderType;
    }

    /**
     * Uses the same mapping as describeCardReaderType: 0 stripe, 1 chip, 2 contactless, e.g. 5
     * logs as "unknown cardReader type".
     */
    public final synchronized void setCardReaderType(Integer cardReaderType) {
        this.cardReaderType = cardReaderType;
        StringBuilder msg = new StringBuilder("\t\t\t<- cardReaderType=").append(this.cardReaderType).append("[");
        msg.append(this.cardReaderType == null ? "null" : (this.cardReaderType == 0 ? "magnetic stripe" : (this.cardReaderType == 1 ? "chip" : (this.cardReaderType == 2 ? "nfc (near field communication, contactless)" : "unknown cardReader type"))));
        msg.append("]");
        Log.debug(msg.toString());
    }

    /**
     * An empty buffer returns null, so a caller cannot tell an empty receipt from one never set.
     */
    public final synchronized String getCustomerReceipt() {
        return (customerReceipt == null || customerReceipt.length() == 0 ? null : customerReceipt.toString());
    }

    /**
     * A null argument empties the receipt; the log prints the whole text, unlike toString, which
     * shows only its start.
     */
    public final synchronized void setCustomerReceipt(String customerReceipt) {
        this.customerReceipt = (customerReceipt == null ? new StringBuffer() : new StringBuffer(customerReceipt));
        Log.debug("\t\t\t<- customerReceipt=\"" + customerReceipt + "\"");
    }

    /**
     * Appends to the existing buffer; the set path is taken only when the buffer field is null.
     */
    public final synchronized void appendCustomerReceipt(String customerReceipt) {
        if (this.customerReceipt == null) {
            setCustomerReceipt(customerReceipt);
        } else {
            this.customerReceipt.append(customerReceipt);
            Log.debug("\t\t\t<- customerReceipt+= " + (customerReceipt == null ? 0 : customerReceipt.length()) + " chars");
        }
    }

    public final synchronized String getMerchantReceipt() {
        return (merchantReceipt == null || merchantReceipt.length() == 0 ? null : merchantReceipt.toString());
    }

    /**
     * Private because merchant text is only built through appendMerchantReceipt.
     */
    private synchronized void setMerchantReceipt(String merchantReceipt) {
        this.merchantReceipt = (merchantReceipt == null ? new StringBuffer() : new StringBuffer(merchantReceipt));
        Log.debug("\t\t\t<- merchantReceipt=\"" + merchantReceipt + "\"");
    }

    public final synchronized void appendMerchantReceipt(String merchantReceipt) {
        if (this.merchantReceipt == null) {
            setMerchantReceipt(merchantReceipt);
        } else {
            this.merchantReceipt.append(merchantReceipt);
            Log.debug("\t\t\t<- merchantReceipt+= " + (merchantReceipt == null ? 0 : merchantReceipt.length()) + " chars");
        }
    }

    public final synchronized String getAdministratorReceipt() {
        return (administratorReceipt == null || administratorReceipt.length() == 0 ? null : administratorReceipt.toString());
    }

    /**
     * Private because administrator text is only built through appendAdministratorReceipt.
     */
    private synchronized void setAdministratorReceipt(String administratorReceipt) {
        this.administratorReceipt = (administratorReceipt == null ? new StringBuffer() : new StringBuffer(administratorReceipt));
        Log.debug("\t\t\t<- administratorReceipt=\"" + administratorReceipt + "\"");
    }

    public final synchronized void appendAdministratorReceipt(String administratorReceipt) {
        if (this.administratorReceipt == null) {
            setAdministratorReceipt(administratorReceipt);
        } else {
            this.administratorReceipt.append(administratorReceipt);
            Log.debug("\t\t\t<- administratorReceipt+= " + (administratorReceipt == null ? 0 : administratorReceipt.length()) + " chars");
        }
    }

    /**
     * Picks the first non-empty receipt in the order customer, merchant, administrator; e.g. empty
     * customer and merchant "X" returns "X", and all empty returns null.
     */
    public final String getAnyReceipt() {
        if (this.getCustomerReceipt() != null && this.getCustomerReceipt().length() != 0) {
            return this.getCustomerReceipt();
        } else if (this.getMerchantReceipt() != null && this.getMerchantReceipt().length() != 0) {
            return this.getMerchantReceipt();
        } else {
            return this.getAdministratorReceipt();
        }
    }

    public final synchronized String getCharset() {
        return this.charset;
    }

    /**
     * May be set to null, in which case toString omits the charset line.
     */
    public final synchronized void setCharset(String charset) {
        this.charset = charset;
        Log.debug("\t\t\t<- charset=" + this.charset);
    }

    /**
     * Unlike most accessors these are not final, so subclasses may override them.
     */
    public synchronized String getCardId() {
        return cardId;
    }

    public synchronized void setCardId(String cardId) {
        this.cardId = cardId;
        Log.debug("\t\t\t<- cardID=" + this.cardId);
    }

    public abstract String getTransactionType();

    /**
     * Receives the raw card type from setCardType, before mapCardType is applied.
     */
    public abstract String lookupCardName(Integer cardType);

    /**
     * Its result is what setCardType stores and getCardType returns.
     */
    public abstract Integer mapCardType(Integer cardType);

    /**
     * Only logs the value in hex; nothing is stored on the message.
     */
    public synchronized void logAiBit(int aiBit) {
        Log.debug("\t\t\t<- Ai-Bit=0x" + Integer.toHexString(aiBit));
    }

    /**
     * These flags belong to the class, not to one message: they are locked on the class, shared by
     * every instance and thread, and left alone by reset; each setter logs a banner only when the
     * flag is set to true, and clearing is silent.
     */
    private static boolean optNeeded = false;

    public static synchronized boolean isOptNeeded() {
        return optNeeded;
    }

    public static synchronized void setOptNeeded(boolean optNeeded) {
        FinalMessage.optNeeded = optNeeded;
        if (optNeeded) {
            Log.info("===================");
            Log.info("    OPT needed !");
            Log.info("===================");
        }
    }

    private static boolean diagnoseNeeded = false;

    public static synchronized boolean isDiagnoseNeeded() {
        return diagnoseNeeded;
    }

    public static synchronized void setDiagnoseNeeded(boolean diagnoseNeeded) {
        FinalMessage.diagnoseNeeded = diagnoseNeeded;
        if (diagnoseNeeded) {
            Log.info("================================");
            Log.info("    Diagnose needed !");
            Log.info("=================================");
        }
    }

    private static boolean extendedDiagnoseNeeded = false;

    public static synchronized boolean isExtendedDiagnoseNeeded() {
        return extendedDiagnoseNeeded;
    }

    public static synchronized void setExtendedDiagnoseNeeded(boolean extendedDiagnoseNeeded) {
        FinalMessage.extendedDiagnoseNeeded = extendedDiagnoseNeeded;
        if (extendedDiagnoseNeeded) {
            Log.info("================================");
            Log.info("    Extended diagnose needed !");
            Log.info("=================================");
        }
    }

    private static boolean tkmDiagnoseNeeded = false;

    public static synchronized boolean isTkmDiagnoseNeeded() {
        return tkmDiagnoseNeeded;
    }

    public static synchronized void setTkmDiagnoseNeeded(boolean tkmDiagnoseNeeded) {
        FinalMessage.tkmDiagnoseNeeded = tkmDiagnoseNeeded;
        if (tkmDiagnoseNeeded) {
            Log.info("============================");
            Log.info("    TKM diagnose needed !");
            Log.info("============================");
        }
    }

    private static boolean emvDiagnoseNeeded = false;

    public static synchronized boolean isEmvDiagnoseNeeded() {
        return emvDiagnoseNeeded;
    }

    public static synchronized void setEmvDiagnoseNeeded(boolean emvDiagnoseNeeded) {
        FinalMessage.emvDiagnoseNeeded = emvDiagnoseNeeded;
        if (emvDiagnoseNeeded) {
            Log.info("===========================");
            Log.info("    EMV diagnose needed !");
            Log.info("==========================");
        }
    }

    private static boolean cashCropNeeded = false;

    public static synchronized boolean isCashCropNeeded() {
        return cashCropNeeded;
    }

    public static synchronized void setCashCropNeeded(boolean cashCropNeeded) {
        FinalMessage.cashCropNeeded = cashCropNeeded;
        if (cashCropNeeded) {
            Log.info("=======================");
            Log.info("    CashCrop needed !");
            Log.info("=======================");
        }
    }

    /**
     * Unlike the other flags, setting this one logs nothing.
     */
    private static boolean reserved = false;

    public static synchronized boolean isReserved() {
        return reserved;
    }

    public static synchronized void setReserved(boolean b) {
        reserved = b;
    }

    /**
     * Subclasses may reject a response by throwing PayException.
     */
    protected abstract void handleResponse(String response)
            throws PayException;

    protected abstract void handleMessage(String message);

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("FinalMessage: ");
        // The header carries the current wall-clock time, not the transaction time, which follows
        // on the date line.
        sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()))).append(FileUtil.LINE_SEPARATOR);
        sb.append(this.getCalendar() == null ? "" : "date       :" + DataConverter.isoDateTimeShortFormat.format(this.getCalendar().getTime()) + FileUtil.LINE_SEPARATOR);
        sb.append(this.getErrorCode() == null ? "" : "error code :" + this.getErrorCode().toString() + FileUtil.LINE_SEPARATOR);
        sb.append(this.getErrorText() == null ? "" : "error text :" + this.getErrorText() + FileUtil.LINE_SEPARATOR);
        sb.append(this.getTerminalId() == null ? "" : "TID        :" + this.getTerminalId() + FileUtil.LINE_SEPARATOR);
        sb.append(this.getTotalAmount() == null ? "" : "amount     :" + this.getTotalAmount().toString() + FileUtil.LINE_SEPARATOR);
        sb.append(this.getCurrency() == null ? "" : "currency   :" + this.getCurrency() + FileUtil.LINE_SEPARATOR);
        sb.append(this.getPaymentType() == null ? "" : "paymentType:" + this.getPaymentType().toString() + FileUtil.LINE_SEPARATOR);
        // isOnline is always printed because it is a primitive and cannot be null; the other lines
        // appear only for non-null values.
        sb.append("isOnline   :").append(this.isOnline()).append(FileUtil.LINE_SEPARATOR);
        sb.append(this.getTraceNr() == null ? "" : "traceNr    :" + this.getTraceNr().toString() + FileUtil.LINE_SEPARATOR);
        // The card number is masked here as in setCardNr's log line.
        sb.append(this.getCardNr() == null ? "" : "cardNr     :" + DataConverter.maskCardNumber(this.getCardNr()) + FileUtil.LINE_SEPARATOR);
        sb.append(this.getCardName() == null ? "" : "cardName   :" + this.getCardName() + FileUtil.LINE_SEPARATOR);
        sb.append(this.getCardType() == null ? "" : "cardType   :" + this.getCardType() + FileUtil.LINE_SEPARATOR);
        sb.append(this.getCardSequenceNr() == null ? "" : "cardSeqNr  :" + this.getCardSequenceNr().toString() + FileUtil.LINE_SEPARATOR);
        sb.append(this.getExpiry() == null ? "" : "expires    :" + DataConverter.monthYearFormat.format(this.getExpiry().getTime()) + FileUtil.LINE_SEPARATOR);
        sb.append(this.getCardId() == null ? "" : "card id    :" + this.getCardId() + FileUtil.LINE_SEPARATOR);
        sb.append(this.getCharset() == null ? "" : "charSet    :" + this.getCharset() + FileUtil.LINE_SEPARATOR);
        sb.append(this.getReceiptNr() == null ? "" : "receiptNr. :" + this.getReceiptNr() + FileUtil.LINE_SEPARATOR);
        sb.append(this.getReceiptType() == null ? "" : "receiptType:" + this.getReceiptType().toString() + " [" + describeReceiptType(this.getReceiptType()) + "]" + FileUtil.LINE_SEPARATOR);
        sb.append(this.getAid() == null ? "" : "AID        :" + this.getAid() + FileUtil.LINE_SEPARATOR);
        sb.append(this.getAidParameter() == null ? "" : "AIDPara    :" + this.getAidParameter() + FileUtil.LINE_SEPARATOR);
        sb.append(this.getVuNr() == null ? "" : "VU nr      :" + this.getVuNr() + FileUtil.LINE_SEPARATOR);
        sb.append(this.getCardReaderType() == null ? "" : "cardReaderType            :" + this.getCardReaderType().toString() + FileUtil.LINE_SEPARATOR);
        sb.append(this.getCardholderAuthentication() == null ? "" : "cardholder authentication :" + this.getCardholderAuthentication() + "[" + describeCardholderAuthentication(this.getCardholderAuthentication()) + "]" + FileUtil.LINE_SEPARATOR);
        sb.append(this.getEmvCustomerData() == null ? "" : "EMV-data customer         :" + this.getEmvCustomerData() + FileUtil.LINE_SEPARATOR);
        sb.append(this.getEmvMerchantData() == null ? "" : "EMV-data merchant         :" + this.getEmvMerchantData() + FileUtil.LINE_SEPARATOR);
        // Each receipt shows at most its first 20 characters followed by "...", even when shorter;
        // a 12-character receipt prints all 12 plus "...".
        sb.append(this.getCustomerReceipt() == null ? "" : "customerReceipt           :" + this.getCustomerReceipt().substring(0, Math.min(20, this.getCustomerReceipt().length())) + "..." + FileUtil.LINE_SEPARATOR);
        sb.append(this.getMerchantReceipt() == null ? "" : "merchantReceipt           :" + this.getMerchantReceipt().substring(0, Math.min(20, this.getMerchantReceipt().length())) + "..." + FileUtil.LINE_SEPARATOR);
        sb.append(this.getAdministratorReceipt() == null ? "" : "administratorReceipt      :" + this.getAdministratorReceipt().substring(0, Math.min(20, this.getAdministratorReceipt().length())) + "..." + FileUtil.LINE_SEPARATOR);
        return sb.toString();
    }

    /**
     * True only when both messages carry the same non-zero trace number; e.g. 17 and 17 match, 0
     * and 0 do not, and a null trace in the other message gives false through equals; this
     * message's trace must be non-null because the comparison with 0 unboxes it.
     */
    public final boolean matchesTrace(FinalMessage message) {
        return (message != null && this.getTraceNr() != 0 && this.getTraceNr().equals(message.getTraceNr()));
    }

    public abstract boolean isVerified();

    public abstract boolean isSigned();

    public abstract String getStatusText();

    public abstract short getStatusCode();

    /**
     * Names the values 0 to 3 and returns "unknown" for any other int.
     */
    public static final String describePaymentType(int PaymentType) {
        switch (PaymentType) {
            case 0    : return "automatic";
            case 1    : return "online with PIN";
            case 2    : return "offline";
            case 3    : return "online without PIN";
        }
        return "unknown";
    }

    protected abstract String translateText(String text);

    public abstract String describeReceiptType(Integer recType);

    /**
     * Maps 0 to 7 to the verification methods; null returns "null" and any other number the
     * unknown text.
     */
    private static String describeCardholderAuthentication(Integer cardholderAuthentication) {
        if (cardholderAuthentication == null) {
            return "null";
        } else {
            switch (cardholderAuthentication) {
                case 0: return "no cardholder authentication";
                case 1: return "signature";
                case 2: return "online PIN";
                case 3: return "offline encrypted PIN";
                case 4: return "offline plaintext PIN";
                case 5: return "offline encrypted PIN + signature";
                case 6: return "offline plaintext PIN + signature";
                case 7: return "online PIN + signature";
                default: return "unknown cardholder verification";
            }
        }
    }

    /**
     * Same texts as the inline mapping in setCardReaderType.
     */
    private static String describeCardReaderType(Integer cardReaderType) {
        if (cardReaderType == null) {
            return "null";
        } else {
            switch (cardReaderType) {
                case 0: return "magnetic stripe";
                case 1: return "chip";
                case 2: return "nfc (near field communication, contactless)";
                default: return "unknown cardReader type";
            }
        }
    }

    /**
     * Empty counts as missing and only t is trimmed: (null, " a ") gives "a", ("x", "") gives "x",
     * ("x", " y") gives "x. y", both empty gives null, and (null, "  ") gives "" because the
     * whitespace is non-empty before trimming.
     */
    protected static String joinMessages(String s, String t){
        if (s == null || s.length() == 0){
            if (t == null || t.length() == 0){
                return null;
            } else {
                return t.trim();
            }
        } else if (t == null || t.length() == 0){
            return s;
        } else {
            return s + ". " + t.trim();
        }
    }
}
