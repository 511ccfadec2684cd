package de.solvevan.kioskComponents.ePayment.card;

/**
 * A health insurance chip card (card type 1).
 */
public class HealthCard extends ChipCard {

    /**
     * Creates a class instance from the chip card data record.
     * 
     * @param data  the chip card data record.
     */
    public HealthCard(char[] data) {
        super(data);
    }
}
