package de.solvevan.kioskComponents.ePayment;

/**
 * Class <code>PayResultSales</code> extends <code>PayResult</code> by the
 * sales related values of a terminal activity.
 */
public class PayResultSales extends PayResult {
  /**
   * Returns amount for finance-total of sales
   * 
   * @return amount of finances (m) [-]
   */
  public Long getAmount() {
    // Same source order as the receipt getters. A null here makes toString leave out the amount
    // line.
    if (eventSink != null) {
      return eventSink.getTotalAmount();
    }
    if (terminalLink != null) {
      return terminalLink.getTotalAmount();
    }
    return null;
  }
  
  /**
   * Returns currency.
   * 
   * @return currency (um) [-]
   */
  public String getCurrency() {
    return eventSink != null ? eventSink.getCurrency() : terminalLink != null ? terminalLink.getCurrency() : null;
  }
  
  /**
   * Returns return-class of terminal.
   * 
   * @return return-class of terminal (usmt) [-]
   */
  public Integer getTerminalReturnClass() {
    // Only terminalLink supplies this value, so a result backed only by eventSink always returns
    // null here.
    return terminalLink == null ? null : terminalLink.getErrorClass();
  }
  
  /**
   * Returns resultcode of terminal.
   * 
   * @return resultcode of terminal (usrc) [-]
   */
  public Integer getTerminalReturnCode() {
    if (eventSink != null) {
      return eventSink.getErrorCode();
    }
    if (terminalLink != null) {
      return terminalLink.getErrorCode();
    }
    return null;
  }
  
  /**
   * Returns short description of the occurred problem as readable text,
   * followed by the extended information, if present.
   * 
   * @return short description of the occurred problem as readable text (mt) [-]
   */
  public String getErrorText() {
    // Extended information is appended only on the eventSink path. For example, text "X" with an
    // extended value of 5 gives "X. Extended: 5". On the terminalLink path the text is returned
    // unchanged.
    return eventSink != null ? eventSink.getErrorText()
        + (eventSink.getExtendedErrorText() == null ? "" : new StringBuilder(". Extended: ").append(eventSink.getExtendedErrorText()).toString())
        : terminalLink != null ? terminalLink.getErrorText() : null;
  }
  
  /**
   * Returns toString() implementation for debug output.
   * 
   * @return debug output
   */
  @Override
  public String toString() {
    // Getters that return null produce no line. Receipts are cut to their first 20 characters
    // followed by " ...": a 50-character receipt shows 20 characters, a 5-character one shows all
    // 5. The return code is printed in hex.
    return new StringBuilder("+++++PayResultSales+++++").append(FileUtil.LINE_SEPARATOR)
             .append(getAmount() == null ? ""
                 : new StringBuilder("\tamount               = ").append(getAmount().toString())
                     .append(FileUtil.LINE_SEPARATOR).toString())
             .append(getCurrency() == null ? ""
                 : new StringBuilder("\tcurrency             = ").append(getCurrency())
                     .append(FileUtil.LINE_SEPARATOR).toString())
             .append(getTerminalReturnClass() == null ? ""
                 : new StringBuilder("\tterminalReturnClass  = ").append(getTerminalReturnClass())
                     .append(FileUtil.LINE_SEPARATOR).toString())
             .append(getTerminalReturnCode() == null ? ""
                 : new StringBuilder("\tterminalReturnCode   = ").append(
                     DataConverter.intToHexLiteral(getTerminalReturnCode().intValue()))
                     .append(FileUtil.LINE_SEPARATOR).toString())
             .append(getErrorText() == null ? ""
                 : new StringBuilder("\terrorText            = ").append(getErrorText()).append(FileUtil.LINE_SEPARATOR)
                     .toString())
             .append(getCustomerReceipt() == null ? ""
                 : new StringBuilder("\tcustomerReceipt      = ").append(getCustomerReceipt().substring(0,
                     Math.min(20, getCustomerReceipt().length())))
                     .append(" ...").append(FileUtil.LINE_SEPARATOR).toString())
             .append(getMerchantReceipt() == null ? ""
                 : new StringBuilder("\tmerchantReceipt      = ").append(getMerchantReceipt().substring(0,
                     Math.min(20, getMerchantReceipt().length())))
                     .append(" ...").append(FileUtil.LINE_SEPARATOR).toString())
             .append(getAdministratorReceipt() == null ? ""
                 : new StringBuilder("\tadministratorReceipt = ").append(getAdministratorReceipt().substring(0,
                     Math.min(20, getAdministratorReceipt().length())))
                     .append(" ...").append(FileUtil.LINE_SEPARATOR).toString())
             .append("-----PayResultSales-----").toString();
  }
}
