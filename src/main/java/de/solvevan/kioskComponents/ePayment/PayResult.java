/*
 * Exposes the three receipt texts of a terminal activity, reading each from the event sink when
 * one is set, otherwise from the terminal link, and returning null when neither is set.
 */
package de.solvevan.kioskComponents.ePayment;

/**
 * Class <code>PayResult</code> extends base class <code>ObjectBinder</code>.
 * Here the receipt 'getter-functions' are declared as final.
 */
public class PayResult extends ObjectBinder {
  /**
   * Final, so subclasses such as PayResultSales can't change the lookup order; a non-null
   * eventSink wins even when its receipt is null, and that null is returned without trying
   * terminalLink.
   */
  public final String getCustomerReceipt() {
    if (this.eventSink != null) {
      return this.eventSink.getCustomerReceipt();
    }
    if (this.terminalLink != null) {
      return this.terminalLink.getCustomerReceipt();
    }
    return null;
  }
  
  public final String getMerchantReceipt() {
    if (this.eventSink != null) {
      return this.eventSink.getMerchantReceipt();
    }
    if (this.terminalLink != null) {
      return this.terminalLink.getMerchantReceipt();
    }
    return null;
  }
  
  public final String getAdministratorReceipt() {
    if (this.eventSink != null) {
      return this.eventSink.getAdministratorReceipt();
    }
    if (this.terminalLink != null) {
      return this.terminalLink.getAdministratorReceipt();
    }
    return null;
  }
}
