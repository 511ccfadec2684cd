/*
 * Tracks a card in a reader reached through an AbstractPaymentSession, turning the reader's
 * generic result calls into card operations. connect and disconnect acquire and release the
 * reader. expectCard records the card type from getResultWithCode, and the chip and track queries
 * read that stored type. Status polls treat bits 4 and 8 of getResult as card presence, and
 * ejection repeats until neither bit is set. Every public method is synchronized on the instance,
 * so cardInserted and cardType are changed by one thread at a time.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.card.MagneticCard;
import de.solvevan.kioskComponents.ePayment.exception.CommandException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.exception.PinpadTimeoutException;
import de.solvevan.kioskComponents.ePayment.exception.ResourceLockedException;
import de.solvevan.kioskComponents.ePayment.exception.TimeoutException;

/**
 * Class SessionCardReader. Provides the card reader
 * functionality through a payment session.
 */
public final class SessionCardReader implements CardReader {
    private AbstractSession         session;        // Session object to
    /// guarantee exclusivity for
    /// transaction sequence-atoms.
    private AbstractPaymentSession   reader          = null;
    /**
     * Guards cardHasChip, cardHasMagneticTracks and both read methods, which give false or null
     * while it is false.
     */
    private boolean                 cardInserted    = false;

    /**
     * Starts at -1 and is written only by expectCard. It holds the reader's code: 0 magnetic, 1 or
     * 2 chip, 3 or 4 chip and magnetic, -1 unknown.
     */
    private int                     cardType        = -1;
    @SuppressWarnings("unused")
    private boolean                 ejectPending    = false;

    public SessionCardReader() {
        super();
    }

    /**
     * Constructs a <tt>SessionCardReader</tt>
     * @param   session
     *          this will be needed for exclusive access management
     * @param   reader
     *          this will be the access to the card reader connection
     * @throws PayException
     *  if a session or reader instance is null
     */
    public SessionCardReader(AbstractSession session, AbstractPaymentSession reader) throws PayException {
        super();

        DataConverter.assertBothNotNull(session, reader);

        this.reader = reader;
    }

    /** {@inheritDoc} */
    @Override
    public final synchronized void connect() throws PayException {
        reader.acquire();
    }

    /** {@inheritDoc} */
    @Override
    public final synchronized void disconnect() throws PayException {
        reader.release();
    }
    
    /** {@inheritDoc} */
    @Override
    public final synchronized boolean isConnected() {
    	return reader.isActive();
    }

    /** {@inheritDoc} */
    @Override
    public final synchronized boolean expectCard(int timeout) throws PayException {
        try {
            // The pinpad flag is false in every call of this class. Any returned code marks the
            // card inserted, even -1 for an unrecognised answer.
            cardType = reader.getResultWithCode(false, timeout);
            cardInserted = true;
        } catch (PinpadTimeoutException e) {
            // On a timeout the status is polled instead, so a card present by then still counts.
            // cardType then keeps its earlier value.
            cardInserted = isCardInserted();
            // card inserted is true or false...
        } catch (TimeoutException e) {
            cardInserted = isCardInserted();
        }
        return cardInserted;
    }

    /** {@inheritDoc} */
    @Override
    public final synchronized boolean isCardInserted() throws PayException {
        int status = 0;

        // Up to six attempts, five seconds apart. A reader that keeps rejecting commands holds
        // this monitor for about 25 s before the last CommandException propagates. An interrupt
        // during the pause restores the flag and rethrows the last CommandException.
        for (int i = 0; i < 6; i++) {
            try {
                status = reader.getResult(false);
                break;
            } catch (CommandException e) {
                if (i + 1 < 6) {
                    try {
                        Thread.sleep(5000L);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                } else {
                    throw e;
                }
            }
        }

        // getResult sets 4 for status byte bit 0x04 and 8 for bit 0x10. For example, a raw byte
        // 0x11 gives 1 | 8 = 9, and 9 & 0x08 marks a card inserted.
        if ((status & 0x04) == 0x04 || (status & 0x08) == 0x08) {
            cardInserted = true;
        } else {
            cardInserted = false;
        }

        return cardInserted;
    }

    /** {@inheritDoc} */
    @Override
    public final synchronized boolean cardHasChip() {
        if (!cardInserted) {
            return false;
        }
        // Codes 1 to 4 carry a chip; 0 (magnetic only) and -1 do not.
        switch (cardType) {
            case 1:
                return true;
            case 2:
                return true;
            case 3:
                return true;
            case 4:
                return true;
            default:
                return false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final synchronized boolean cardHasMagneticTracks() {
        if (!cardInserted) {
            return false;
        }
        // Codes 0, 3 and 4 carry tracks; a chip-only code 1 or 2 gives false.
        switch (cardType) {
            case 0:
                return true;
            case 3:
                return true;
            case 4:
                return true;
            default:
                return false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final synchronized MagneticCard readMotorisedMagneticCard() throws PayException {
        if (!cardInserted) {
            return null;
        }
        if (!cardHasMagneticTracks()) {
            return null;
        }

        MagneticCard card = new MagneticCard();

        // Tracks are requested in order 1, 2, 3. The direct reader returns null for each; the
        // indirect reader returns the low nibble of each character after the first 11, or an empty
        // array.
        card.setTrack1(reader.receiveData(false, 1));
        card.setTrack2(reader.receiveData(false, 2));
        card.setTrack3(reader.receiveData(false, 3));

        return card;
    }

    /** {@inheritDoc} */
    @Override
    public final synchronized MagneticCard readWhileEjectMagneticCard() throws PayException {
        MagneticCard card = new MagneticCard();
        if (!cardInserted) {
            card = null;
        } else {
            if (!cardHasMagneticTracks()) {
                card = null;
            }
            // The eject runs before the tracks are requested. It also runs when the card has no
            // magnetic tracks, and null is then returned.
            ejectCard();
            if (card != null) {
                card.setTrack1(reader.receiveData(false, 1));
                card.setTrack2(reader.receiveData(false, 2));
                card.setTrack3(reader.receiveData(false, 3));
            }
        }
        return card;
    }

    /** {@inheritDoc} */
    @Override
    public final synchronized void ejectCard() throws PayException {
        if (cardInserted) {
            int status = 0;

            // eject until the reader reports no card any more
            while (status == 0) {
                int resultValue = reader.getResult(false);

                // Status 1 means neither presence bit is set and ends the loop. Otherwise an eject
                // is sent and the status is read again, with no limit on rounds.
                status = (((resultValue & 0x04) != 0x04) && ((resultValue & 0x08) != 0x08)) ? 1 : 0;

                if (status == 0) {
                    reader.sendRequest(false);
                }
            }
        }
        // Cleared even when no card was recorded, so later queries report no card.
        cardInserted = false;

    }

    /** {@inheritDoc} */
    @Override
    public final synchronized void setRGB(int color) throws ResourceLockedException, CommandException {
        // Only the exact values 0xFF0000, 0x00FF00 and 0xFFFF00 switch one LED on. Any other
        // value, such as 0x0000FF, switches all three off.
        reader.setMode(color);
    }

    /* ========== END OF INTERFACE ========== */

    /**
     * Refreshes the card inserted flag from the reader status,
     * retrying on command errors.
     */
    private void updateCardInserted() throws PayException {
        int resultValue = 0;

        // Uses the same six attempts, five seconds apart, as isCardInserted, but the result only
        // updates the flag.
        for (int i = 0; i < 6; i++) {
            try {
                resultValue = reader.getResult(false);
                break;
            } catch (CommandException e) {
                if (i + 1 < 6) {
                    try {
                        Thread.sleep(5000L);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                } else {
                    throw e;
                }
            }
        }

        if ((resultValue & 0x04) == 0x04 || (resultValue & 0x08) == 0x08) {
            cardInserted = true;
        } else {
            cardInserted = false;
        }
    }
}
