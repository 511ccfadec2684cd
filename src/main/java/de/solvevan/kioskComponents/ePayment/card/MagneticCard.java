/*
 * Holds the three magnetic stripe tracks as byte arrays and derives the issuing network and the
 * cardholder's surname and forename from them. The CreditCard constructor copies each present
 * track: track 1 as one byte per char, tracks 2 and 3 as two 4-bit values per char. getCardType
 * reads the leading digits of track 1, falling back to track 2. getHolderName uses that type to
 * pick how to cut the name from track 1, and caches the result until track 1 or 2 is replaced.
 * getSurname and getForname split that cached name at '/'.
 */
package de.solvevan.kioskComponents.ePayment.card;

import de.solvevan.kioskComponents.ePayment.DataConverter;
import de.solvevan.kioskComponents.ePayment.CreditCard;

public class MagneticCard {

    private byte[] track1 = new byte[0];

    private byte[] track2 = new byte[0];

    private byte[] track3 = new byte[0];

    private String name;

    /**
     * Null means not yet computed; setTrack1 and setTrack2 reset it because both the card type and
     * the name depend on those tracks.
     */
    private String cachedHolderName = null;


    public MagneticCard() {
        super();
    }

    public MagneticCard(final CreditCard card) {
        super();

        if (card == null) {
            // Do nothing
        } else {
            if (card.hasTrack1()) {
                final char [] track1chars = card.getTrack(1).toCharArray();
                final byte[] track1bytes = new byte[track1chars.length];

                for (int i=0; i<track1chars.length; i++) {
                    // The cast keeps only the low 8 bits of each char.
                    track1bytes[i] = (byte)track1chars[i];
                }

                this.setTrack1(track1bytes);
            }

            if (card.hasTrack2()) {
                final char [] track2chars = card.getTrack(2).toCharArray();
                // Two output bytes per char, high nibble first; for example char 0x34 becomes
                // 0x03, 0x04, so track 2 digits end up as plain values 0 to 9.
                final byte[] track2bytes = new byte[track2chars.length<<1];

                for (int i=0; i<track2chars.length; i++) {
                    track2bytes[2*i] = (byte)((track2chars[i]>>4)&0x0f);
                    track2bytes[2*i+1] = (byte)(track2chars[i]&0x0f);
                }

                this.setTrack2(track2bytes);
            }

            if (card.hasTrack3()) {
                final char [] track3chars = card.getTrack(3).toCharArray();
                final byte[] track3bytes = new byte[track3chars.length<<1];

                for (int i=0; i<track3chars.length; i++) {
                    track3bytes[2*i] = (byte)((track3chars[i]>>4)&0x0f);
                    track3bytes[2*i+1] = (byte)(track3chars[i]&0x0f);
                }

                this.setTrack3(track3bytes);
            }
        }
    }

    public byte[] getTrack1() {
        return track1;
    }

    public void setTrack1(byte[] track1) {
        this.track1 = track1;
        this.cachedHolderName = null;
    }

    public byte[] getTrack2() {
        return track2;
    }

    public void setTrack2(byte[] track2) {
        this.track2 = track2;
        this.cachedHolderName = null;
    }

    public byte[] getTrack3() {
        return track3;
    }

    public void setTrack3(byte[] track3) {
        this.track3 = track3;
    }

    public String getSurname() {
        final String result;
        final String holderName = this.getHolderName();
        final int indexOfDelimeter = holderName.indexOf('/');

        if ((indexOfDelimeter < 0) || (indexOfDelimeter > holderName.length())) {
            result = holderName;
        } else {
            // Text before the first '/', for example "ABC/DE" gives "ABC"; without '/' the whole
            // name is returned.
            result = holderName.substring(0, indexOfDelimeter);
        }

        return result;
    }

    public String getForname() {
        final String result;
        final String holderName = this.getHolderName();
        final int indexOfDelimeter = holderName.indexOf('/');

        if ((indexOfDelimeter < 0) || (indexOfDelimeter > holderName.length())) {
            result = "";
        } else {
            // Text after the first '/', trimmed, so "ABC/ DE" gives "DE"; without '/' the result
            // is empty.
            result = holderName.substring(indexOfDelimeter+1).trim();
        }

        return result;
    }

    /**
     * Returns the issuing network of the credit card.
     *
     * The results currently are 6, 8, 10, 12 or -1 (unknown issuing network).
     *
     * @return the issuing network of the credit card.
     */
    public int getCardType() {
        // Sets default issuing network flag to <unbekannt>.
        int result = -1;

        // Tries to retrieve the credit card type by using Track 1 data.
        if ((this.track1 != null) && (this.track1.length > 5)) {
            // Track 1 holds ASCII characters, so the digits at offsets 3 to 5 are compared as 0x30
            // ('0') to 0x39 ('9'); for example '3','6' gives 12, '4' gives 10, '5' followed by '1'
            // to '5' gives 6, '3' followed by '4' or '7' gives 8.
            final byte iinByte1 = this.track1[3];
            final byte iinByte2 = this.track1[4];
            final byte iinByte3 = this.track1[5];

            if ((iinByte1 == 0x33) && (((iinByte2 == 0x30) && ((iinByte3 >= 0x30) && (iinByte3 <= 0x35)))
                                     || ((iinByte2 == 0x36)) || ((iinByte2 == 0x38)))) {
                result = 12;
            } else if ((iinByte1 == 0x34)) {
                result = 10;
            } else if ((iinByte1 == 0x35) && ((iinByte2 >= 0x31) && (iinByte2 <= 0x35))) {
                result = 6;
            } else if ((iinByte1 == 0x33) && ((iinByte2 == 0x34) || (iinByte2 == 0x37))) {
                result = 8;
            }
        }

        // Tries to retrieve the credit card type by using Track 2 data.
        if ((result == -1) && (this.track2 != null) && (this.track2.length > 3)) {
            // Only reached when track 1 matched nothing; track 2 holds nibble values, so the same
            // digits appear here as 0x00 to 0x09 at offsets 2 and 3.
            final byte iinByte1 = this.track2[2];
            final byte iinByte2 = this.track2[3];

            if ((iinByte1 == 0x03) && ((iinByte2 == 0x00) || (iinByte2 == 0x06) || (iinByte2 == 0x08))) {
                result = 12;
            } else if ((iinByte1 == 0x04)) {
                result = 10;
            } else if ((iinByte1 == 0x05) && ((iinByte2 > 0x00) && (iinByte2 <= 0x05))) {
                result = 6;
            } else if ((iinByte1 == 0x03) && ((iinByte2 == 0x04) || (iinByte2 == 0x07))) {
                result = 8;
            }
        }

        // Returns the determined issuing network (or <unbekannt> if no network has been recognized).
        return result;
    }

    private String getHolderName() {
        if (this.cachedHolderName == null) {
            // Set to the empty string first so that a short track 1 or an unknown type is cached
            // as "", which makes getSurname return "" and getForname return "".
            this.cachedHolderName = "";

            if ((this.track1 != null) && (this.track1.length > 26)) {
                final byte[] delimiter = {(byte)'^'};
                switch(this.getCardType()) {
                    case 6:
                        // Types 6, 8 and 10 take the name from the slice DataConverter finds
                        // between '^' delimiters in track 1.
                        this.cachedHolderName = new String(DataConverter.sliceBetweenDelimiters(this.track1, delimiter, delimiter));
                        break;
                    case 8:
                        this.cachedHolderName = new String(DataConverter.sliceBetweenDelimiters(this.track1, delimiter, delimiter));
                        break;
                    case 10:
                        this.cachedHolderName = new String(DataConverter.sliceBetweenDelimiters(this.track1, delimiter, delimiter));
                        break;
                    case 12:
                        // Type 12 takes the name from the fixed byte range 17 to 26 of track 1,
                        // which the length check above keeps inside the array.
                        this.cachedHolderName = new String(DataConverter.subBytes(this.track1, 17, 26));
                        break;
                    // alles andere
                    default:
                        break;
                }
            }
        }

        return this.cachedHolderName;
    }

}
