/*
 * Implements CardReader with no device behind it. Every query returns a fixed answer, and every
 * read hands back a newly built MagneticCard, so the payment flow can run without hardware. Only
 * connect and disconnect change state: they set the connected flag that isConnected reports. Each
 * method opens a CallTrace and closes it before returning, either at once or in a finally block,
 * so every call shows up in the trace log.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.card.MagneticCard;
import de.solvevan.kioskComponents.ePayment.exception.PayException;

public final class SimulatedCardReader implements CardReader
{
    /**
     * Starts false and is changed only by connect and disconnect; none of the card operations
     * checks it.
     */
    private boolean connected;
    
    public SimulatedCardReader() {
        this.connected = false;
    }
    
    @Override
    public final boolean cardHasChip() {
        new CallTrace("SimulationCardReader.cardHasChip()").exit();
        // Together with cardHasMagneticTracks returning true, the simulated card looks like a card
        // with magnetic stripe only.
        return false;
    }
    
    @Override
    public final boolean cardHasMagneticTracks() {
        new CallTrace("SimulationCardReader.cardHasMagneticTracks()").exit();
        return true;
    }
    
    @Override
    public final void connect() throws PayException {
        final CallTrace callTrace = new CallTrace("SimulationCardReader.connect()");
        try {
            this.connected = true;
        }
        finally {
            callTrace.exit();
        }
    }
    
    @Override
    public final void disconnect() throws PayException {
        final CallTrace callTrace = new CallTrace("SimulationCardReader.disconnect()");
        try {
            this.connected = false;
        }
        finally {
            callTrace.exit();
        }
    }
    
    @Override
    public final void ejectCard() throws PayException {
        new CallTrace("SimulationCardReader.ejectCard()").exit();
    }
    
    @Override
    public final boolean expectCard(final int n) throws PayException {
        // The argument n is ignored; the method returns true at once without waiting.
        new CallTrace("SimulationCardReader.expectCard()").exit();
        return true;
    }
    
    @Override
    public final boolean isCardInserted() throws PayException {
        new CallTrace("SimulationCardReader.isCardInserted()").exit();
        // A card is always reported as inserted, whether or not expectCard or ejectCard was called
        // before.
        return true;
    }
    
    @Override
    public final boolean isConnected() {
        final CallTrace callTrace = new CallTrace("SimulationCardReader.isConnected()");
        try {
            return this.connected;
        }
        finally {
            callTrace.exit();
        }
    }
    
    @Override
    public final MagneticCard readMotorisedMagneticCard() throws PayException {
        final CallTrace callTrace = new CallTrace("SimulationCardReader.readMotorisedMagneticCard()");
        try {
            // A new MagneticCard is built on each call, so callers never share the object from a
            // previous read.
            return new MagneticCard();
        }
        finally {
            callTrace.exit();
        }
    }
    
    @Override
    public final MagneticCard readWhileEjectMagneticCard() throws PayException {
        final CallTrace callTrace = new CallTrace("SimulationCardReader.readWhileEjectMagneticCard()");
        try {
            return new MagneticCard();
        }
        finally {
            callTrace.exit();
        }
    }
    
    @Override
    public final void setRGB(final int n) throws PayException {
        // The value n is ignored; only the trace is written.
        new CallTrace("SimulationCardReader.setRGB()").exit();
    }
}
