package de.solvevan.kioskComponents.ePayment;

import java.util.HashMap;

/**
 * A base class that maps card codes to card names. Derived classes register
 * their cards by calling {@link #registerCard(CardNameItem)}; each card is
 * indexed by two codes.
 * 
 * @see CardNameItem
 */
public abstract class CardNames {
    /** Cards indexed by their first code. */
    private HashMap cardsByFirstCode = new HashMap();

    /** Cards indexed by their second code. */
    private HashMap cardsBySecondCode = new HashMap();

    /**
     * Gets the name of a card by its first code.
     * 
     * @param code
     *            The first code of a card.
     * 
     * @return The name of the card with the corresponding code, or
     *         <b>unknown card</b>.
     */
    public final synchronized String cardNameByFirstCode(int code) {
        // Unknown codes yield the text "unknown card", never null.
        CardNameItem item = (CardNameItem) cardsByFirstCode.get(new Integer(
                    code));
        if (item == null) {
            return "unknown card";
        } else {
            return item.getName();
        }
    }

    /**
     * Gets the name of a card by its second code.
     * 
     * @param code
     *            The second code of a card.
     * 
     * @return The name of the card with the corresponding code, or
     *         <b>unknown card</b>.
     */
    public final synchronized String cardNameBySecondCode(int code) {
        CardNameItem item = (CardNameItem) cardsBySecondCode.get(new Integer(
                    code));
        if (item == null) {
            return "unknown card";
        } else {
            return item.getName();
        }
    }

    /**
     * Converts a second code to the first code of the same card.
     * 
     * @param key
     *            The second code.
     * 
     * @return The first code, or null if no card is registered.
     */
    public final synchronized Integer toFirstCode(Integer key) {
        if (key == null) {
            return null;
        } else {
            // Lookup by the second code; the item found supplies its first code.
            CardNameItem item = (CardNameItem) cardsBySecondCode.get(key);
            if (item == null) {
                return null;
            } else {
                return item.getFirstCode();
            }
        }
    }

    /**
     * Converts a first code to the second code of the same card.
     * 
     * @param key
     *            The first code.
     * 
     * @return The second code, or null if no card is registered.
     */
    public final synchronized Integer toSecondCode(Integer key) {
        if (key == null) {
            return null;
        } else {
            // Boxed again by value; lookup uses Integer equality, so this finds the same entry as
            // key itself.
            CardNameItem item = (CardNameItem) cardsByFirstCode.get(new Integer(
                        key.intValue()));
            if (item == null) {
                return null;
            } else {
                return item.getSecondCode();
            }
        }
    }

    /**
     * Registers a card under both of its codes, replacing earlier entries.
     * 
     * @param item
     *            The item that holds all information of a card name.
     * 
     * @see CardNameItem
     */
    protected final synchronized void registerCard(CardNameItem item) {
        // The maps are instance fields, so each registry registers into its own table.
        Integer KEY = new Integer(item.getFirstCode());
        if (cardsByFirstCode.containsKey(KEY)) {
            cardsByFirstCode.remove(KEY);
        }
        // Replacing an entry here does not remove the old item from the second-code map, so it
        // stays reachable under its old second code.
        cardsByFirstCode.put(KEY, item);

        KEY = new Integer(item.getSecondCode());
        if (cardsBySecondCode.containsKey(KEY)) {
            cardsBySecondCode.remove(KEY);
        }
        cardsBySecondCode.put(KEY, item);
    }

    /**
     * Clears all registered cards.
     */
    private synchronized void clearCards() {
        // Both maps are emptied together so the two lookups stay in step.
        cardsByFirstCode.clear();
        cardsBySecondCode.clear();
    }
}
