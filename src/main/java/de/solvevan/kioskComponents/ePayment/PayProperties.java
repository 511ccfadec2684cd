/*
 * Holds the data of one payment: amount, payment type, currency, vehicle details, card details,
 * receipt and trace numbers, and product categories. Callers set the fields one by one. toString
 * builds a multi-line dump for the log. Accessors from the card number onward synchronize on the
 * instance, but the earlier ones do not. Most object-typed fields stay null until set, and null
 * means "not reported", so the dump leaves those lines out.
 */
package de.solvevan.kioskComponents.ePayment;

import java.util.Date;
import java.util.GregorianCalendar;

public final class PayProperties {
    /**
     * Defaults to true, so a new instance describes a payment unless a caller sets this to false.
     */
    private boolean payment = true;
    /**
     * Starts at 0 and is printed as the raw number. The class applies no unit or range check.
     */
    private long amount = 0;
    private int paymentType = 0;
    private String currency = null;
    private String licensePlate = null;
    private String registrationPlateCountry = null;
    /**
     * Boxed so that null can mean "not set", unlike the primitive fields above.
     */
    private Boolean nightService = null;
    private String cardData = null;
    private String cardNumber = null;
    private Long cardNumberVerification = null;
    private Integer cardType = null;
    private Date date = null;
    private Integer receiptNumber = null;
    private Integer traceNumber = null;
    private String aid = null;
    private Boolean giroOrMaestro = null;
    private Long reservedAmount = null;
    private String terminalId = null;
    private Integer cardSequenceNumber = null;
    /**
     * Starts as an empty array rather than null, so the count line prints "0" until categories are
     * set. The setter still accepts null, and toString then omits the line.
     */
    private ProductCategory[] productCategories = new ProductCategory[0];

    public final boolean isPayment() {
        return this.payment;
    }

    public final void setPayment(boolean payment) {
        this.payment = payment;
    }

    public final long getAmount() {
        return this.amount;
    }

    public final void setAmount(long amount) {
        this.amount = amount;
    }

    public final int getPaymentType() {
        return this.paymentType;
    }

    public final void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    private String getCurrency() {
        return this.currency;
    }

    private void setCurrency(String currency) {
        this.currency = currency;
    }

    public final String getLicensePlate() {
        return this.licensePlate;
    }

    private void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public final Boolean getNightService() {
        return this.nightService;
    }

    public final void setNightService(Boolean nightService) {
        this.nightService = nightService;
    }

    public final String getRegistrationPlateCountry() {
        return this.registrationPlateCountry;
    }

    private void setRegistrationPlateCountry(String registrationPlateCountry) {
        this.registrationPlateCountry = registrationPlateCountry;
    }

    private String getCardData() {
        return this.cardData;
    }

    private void setCardData(String cardData) {
        this.cardData = cardData;
    }

    public final synchronized String getCardNumber() {
        return this.cardNumber;
    }

    public final synchronized void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public final synchronized Long getCardNumberVerification() {
        return this.cardNumberVerification;
    }

    private synchronized void setCardNumberVerification(Long cardNumberVerification) {
        this.cardNumberVerification = cardNumberVerification;
    }

    public final synchronized Integer getCardType() {
        return this.cardType;
    }

    public final synchronized void setCardType(Integer cardType) {
        this.cardType = cardType;
    }

    public final synchronized Date getDate() {
        return this.date;
    }

    public final synchronized void setDate(Date value) {
        this.date = value;
    }

    /**
     * Takes a 1-based month and shifts it to Calendar's 0-based index, fixed to day 1 at local
     * midnight. For example, month 12 becomes index 11, which is December. GregorianCalendar is
     * lenient by default, so month 13 rolls over into January of the next year instead of failing.
     */
    public final synchronized void setMonthYear(int month, int year) {
        this.date = new GregorianCalendar(year, month - 1, 1).getTime();
    }

    public final synchronized Integer getReceiptNumber() {
        return this.receiptNumber;
    }

    public final synchronized void setReceiptNumber(Integer receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public final synchronized Integer getTraceNumber() {
        return this.traceNumber;
    }

    public final synchronized void setTraceNumber(Integer traceNumber) {
        this.traceNumber = traceNumber;
    }

    public final synchronized String getAid() {
        return this.aid;
    }

    public final synchronized void setAid(String aid) {
        this.aid = aid;
    }

    public final synchronized void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public final synchronized void setSequenceNumber(Integer cardSequenceNumber) {
        this.cardSequenceNumber = cardSequenceNumber;
    }

    /**
     * Returns null when the giro/maestro status was never set, so callers must handle three
     * states.
     */
    public final synchronized Boolean isGiroOrMaestro() {
        return this.giroOrMaestro;
    }

    public final synchronized void setGiroOrMaestro(Boolean giroOrMaestro) {
        this.giroOrMaestro = giroOrMaestro;
    }

    private synchronized Long getReservedAmount() {
        return this.reservedAmount;
    }

    public final synchronized void setReservedAmount(Long value) {
        this.reservedAmount = value;
    }

    /**
     * Returns the stored array reference as it is.
     */
    public final synchronized ProductCategory[] getProductCategories() {
        return this.productCategories;
    }

    public final synchronized void setProductCategories(ProductCategory[] productCategories) {
        this.productCategories = productCategories;
    }

    /**
     * Four lines are always printed: payment flag, amount, payment type and currency. Every other
     * line appears only when its field is non-null. The card number goes through
     * DataConverter.maskCardNumber, and the verification value through maskCardNumberBoxed. The
     * card type prints its code plus the name that PaymentCardRegistry finds for it with
     * cardNameBySecondCode. Product categories print only their count. Each synchronized getter
     * takes the lock separately, because the string is assembled field by field.
     */
    @Override
    public final String toString() {
        return "+++++PayProps+++++" + FileUtil.LINE_SEPARATOR
                + "isPayment...........: " + this.isPayment() + FileUtil.LINE_SEPARATOR
                + "amount..............: " + this.getAmount() + FileUtil.LINE_SEPARATOR
                + "paymentType.........: " + FinalMessage.describePaymentType(this.getPaymentType()) + " [" + this.getPaymentType() + "]" + FileUtil.LINE_SEPARATOR
                + "currency............: " + this.getCurrency() + FileUtil.LINE_SEPARATOR
                + (this.getLicensePlate() == null ? "" : "kennzeichen.........: " + this.getLicensePlate() + FileUtil.LINE_SEPARATOR)
                + (this.getRegistrationPlateCountry() == null ? "" : "zulassungslandKennz.: " + this.getRegistrationPlateCountry() + FileUtil.LINE_SEPARATOR)
                + (this.getNightService() == null ? "" : "nachtschalter.......: " + this.getNightService() + FileUtil.LINE_SEPARATOR)
                + (this.getCardData() == null ? "" : "kartendaten.........: " + this.getCardData() + FileUtil.LINE_SEPARATOR)
                + (this.getCardNumber() == null ? "" : "cardNr..............: " + DataConverter.maskCardNumber(this.getCardNumber()) + FileUtil.LINE_SEPARATOR)
                + (this.getCardNumberVerification() == null ? "" : "cardNr verification.: " + DataConverter.maskCardNumberBoxed(this.getCardNumberVerification()) + FileUtil.LINE_SEPARATOR)
                + (this.getCardType() == null ? "" : "cardType............: " + this.getCardType().toString() + " (" + PaymentCardRegistry.getInstance().cardNameBySecondCode(this.getCardType().intValue()) + ")" + FileUtil.LINE_SEPARATOR)
                + (this.getReceiptNumber() == null ? "" : "receiptNr...........: " + this.getReceiptNumber().toString() + FileUtil.LINE_SEPARATOR)
                + (this.getTraceNumber() == null ? "" : "traceNr.............: " + this.getTraceNumber().toString() + FileUtil.LINE_SEPARATOR)
                + (this.getAid() == null ? "" : "aid.................: " + this.getAid() + FileUtil.LINE_SEPARATOR)
                + (this.isGiroOrMaestro() == null ? "" : "is giro/maestro.....: " + this.isGiroOrMaestro().toString() + FileUtil.LINE_SEPARATOR)
                + (this.getReservedAmount() == null ? "" : "reserved amount.....: " + this.getReservedAmount().toString() + FileUtil.LINE_SEPARATOR)
                + (this.getProductCategories() == null ? "" : "productCategories...: " + this.getProductCategories().length + FileUtil.LINE_SEPARATOR)
                + "-----PayProps-----";
    }
}
