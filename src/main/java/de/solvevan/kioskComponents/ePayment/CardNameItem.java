package de.solvevan.kioskComponents.ePayment;

/**
 * One card of a {@link CardNames} table: its first code, its second code and its display name.
 */
public final class CardNameItem {
    /** The first code of the card. */
    private final int firstCode;

    /** The second code of the card. */
    private final int secondCode;

    /** The display name of the card. */
    private final String name;

    public CardNameItem(int firstCode, int secondCode, String name) {
        this.firstCode = firstCode;
        this.secondCode = secondCode;
        this.name = name;
    }

    public int getFirstCode() {
        return firstCode;
    }

    public int getSecondCode() {
        return secondCode;
    }

    public String getName() {
        return name;
    }
}
