/*
 * Mutable per-transaction flags. enabled defaults to true and the three requirement flags default
 * to false.
 */
package de.solvevan.kioskComponents.ePayment;

public final class TransactionFlags {
    public boolean enabled = true;
    public boolean pinRequired;
    public boolean signatureRequired;
    public boolean forcedOnline;
}
