/*
 * Mutable pair of ints, length and additionalBytes, both starting at zero.
 */
package de.solvevan.kioskComponents.ePayment;

public final class CounterPair {
	public int length = 0;
	public int additionalBytes = 0;
}
