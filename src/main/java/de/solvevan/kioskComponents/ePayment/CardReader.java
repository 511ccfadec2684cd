/*
 * Contract for a card reader device. It covers connecting and disconnecting, waiting for a card
 * with a timeout, checking whether a card is present and whether it has a chip or magnetic tracks,
 * reading magnetic data either motorised or during ejection, ejecting the card and setting a
 * colour. Device errors are reported as PayException.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.card.MagneticCard;
import de.solvevan.kioskComponents.ePayment.exception.PayException;

public abstract interface CardReader
{
  public abstract void connect()
    throws PayException;
  
  public abstract void disconnect()
    throws PayException;
  
  public abstract boolean isConnected();
  
  public abstract boolean expectCard(int timeout)
    throws PayException;
  
  public abstract boolean isCardInserted()
    throws PayException;
  
  public abstract boolean cardHasChip();
  
  public abstract boolean cardHasMagneticTracks();
  
  /**
   * The two read methods differ only in how the card is moved while its magnetic tracks are read;
   * both return the data as a MagneticCard.
   */
  public abstract MagneticCard readMotorisedMagneticCard()
    throws PayException;
  
  public abstract MagneticCard readWhileEjectMagneticCard()
    throws PayException;
  
  public abstract void ejectCard()
    throws PayException;
  
  public abstract void setRGB(int color)
    throws PayException;
}
