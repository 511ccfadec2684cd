/*
 * Names six receipt kinds, from the last receipt to end-of-day ones.
 */
package de.solvevan.kioskComponents.ePayment;

public enum ReceiptType {
    LAST,
    CUSTOMER,
    MERCHANT,
    JOURNAL,
    RECONCILIATION,
    END_OF_DAY;
};
