package de.solvevan.kioskComponents.ePayment.card;

import de.solvevan.kioskComponents.ePayment.Log;
import de.solvevan.kioskComponents.ePayment.DataConverter;

import java.text.ParseException;

/**
 * This class contains the main data fields of a chip card.
 * It also parses the raw data record of a chip card.
 *
 */
public class ChipCard {

    /** The tag for ATR_DS areas */
    private static final char ATR_DS_TAG = 'F';

    /** The tag for DIR_DS areas */
    private static final char DIR_DS_TAG = 'a';

    /** The tag for card data */
    private static final char CARD_DATA_TAG = 'f';

    /** The tag for cardholder data */
    private static final char CARDHOLDER_DATA_TAG = 'e';

    /** The tag for card usage data */
    private static final char USAGE_DATA_TAG = 'n';

    /** The tag for card storage data */
    private static final char STORAGE_DATA_TAG = 0x60;

    /** The tag for padding purpose */
    private static final char PADDING_TAG = 0x00;
    
    /**
     * The buffer containing the raw data of the ATR (ISO 7816-3)
     */
    private StringBuffer atr = new StringBuffer();
    
    /**
     * The buffer containining the raw data of the answer to reset descriptor (ATR_DS) (ISO 7816-4)
     */
    private StringBuffer atrDs = new StringBuffer();
    
    /**
     * The buffer containing the raw data of the directory services descriptor (DIR_DS) (ISO 7816-4)
     */
    private StringBuffer dirDs = new StringBuffer();
    
    /**
     * The buffer containing card data 
     */
    private StringBuffer cardData = new StringBuffer();

    /**
     * The buffer containing cardholder data
     */
    private StringBuffer cardholderData = new StringBuffer();

    /**
     * The buffer containing usage data
     */
    private StringBuffer usageData = new StringBuffer();
    
    /**
     * The buffer containing specific card storage data
     */
    protected StringBuffer storageData = new StringBuffer();

    /**
     * The flag which indicates if the ChipCard class has read a valid chip card data record.
     */
    protected boolean valid = false;
    
    
    /**
     * Creates a class instance.
     */
    public ChipCard() {
        super();
    }

    /**
     * Creates a class instance from the chip card data record.
     * 
     * @param data  the chip card data record.
     */
    public ChipCard(char[] data) {
        super();
        this.valid = this.parse(data);
    }
    
    /**
     * Returns the valid field.
     * @return <code>true</code> if the object carries valid data or <code>false</code> otherwise 
     */
    public boolean isValid() {
        return this.valid;
    }
    
    /**
     * Translates the raw chip card data record into it's fields.
     * 
     * @param data the chip card data record
     * @return <code>true</code> if the object carries valid data or <code>false</code> otherwise 
     */
    protected final boolean parse(char data[]) {
        if ((data.length >= 6)
            && (data[0] == STORAGE_DATA_TAG)
            && (data[4] == (char)0x80)
            && (data[5] == (char)0x00)) {
                return this.parseRecords(data, 6);
        }
        
        return false;
    }
    
    /**
     * Translates the records of the chip card.
     * @param data the data of the chip card
     * @param startTlvPos position within <code>data</code> where TLV objects start
     * @return success of the parsing process 
     */
    private boolean parseRecords(char[] data, int startTlvPos) {
        boolean result = true;

        try {
            // Read ATR (ISO 7816-3)
            int i = this.readAtr(data, startTlvPos);
        
            while(i < data.length) {
                switch(data[i]) {
                    case ChipCard.ATR_DS_TAG:
                        i = this.readAtrDs(data, i);
                        break;
                    case ChipCard.DIR_DS_TAG:
                        i = this.readDirDs(data, i);
                        break;
                    case ChipCard.CARD_DATA_TAG:
                        i = this.readCardData(data, i);
                        break;
                    case ChipCard.CARDHOLDER_DATA_TAG:
                        i = this.readCardholderData(data, i);
                        break;
                    case ChipCard.USAGE_DATA_TAG:
                        i = this.readUsageData(data, i);
                        break;
                    case ChipCard.STORAGE_DATA_TAG:
                        i = this.readStorageData(data, i);
                        break;
                    case ChipCard.PADDING_TAG:
                        i = ChipCard.skipExtension(data, i);
                        break;
                    default:
                        if((this.atr.length() > 0) && (this.dirDs.length() > 0)) {
                            i++;
                        } else {
                            String hexData = DataConverter.charToHex(data[i]); 
                            throw new ParseException("Unerwartetes Zeichen 0x" + hexData + " an Position " +
                                Integer.toString(i) + " gefunden. Erwartet wurde ein TAG für " +
                                "ATR, ATR-DS, DIR-DS, Kartendaten, Karteninhaberdaten, Nutzdaten, EXT.", i);
                        }
                        break;
                }
            }
        } catch(ParseException ex){
            Log.warn("  Inkonsistenzen beim Lesen einer Chipkarte entdeckt: " + ex.toString());
            Log.warn("  ==> Die Karte wird nicht akzeptiert.");
            result = false;
        }

        return result;
    }

    /**
     * Reads the ATR (ISO 7816-3) from the card data stream
     * 
     * @param data  the complete card data
     * @param pos   the start position of the ATR field
     * @return the position after the end of the ATR field
     * @throws ParseException if the ATR field is malformed
     */
    private int readAtr(char[] data, int pos) throws ParseException {
        if(pos + 4 >= data.length) {
            throw new ParseException("ATR: Kartendaten zu kurz.", pos);
        }

        this.atr.append(data[++pos]);
        this.atr.append(data[++pos]);
        this.atr.append(data[++pos]);
        this.atr.append(data[++pos]);
         
        return ++pos;
    }
        
    /**
     * Reads the ATR_DS (ISO 7816-4) from the card data stream
     * 
     * @param data  the complete card data
     * @param pos   the start position of the ATR_DS field
     * @return the position after the end of the ATR_DS field
     * @throws ParseException if the ATR_DS field is malformed
     */
     private int readAtrDs(char[] data, int pos) throws ParseException {
        if(pos + 1 >= data.length) {
            throw new ParseException("ATR-DS: Kartendaten zu kurz.", pos);
        }

        // Read Lc, the length of the contents of a TLV object (ISO 7816-4)
        int lc = data[++pos];
        
        // Lc is followed by Lc bytes of data
        if(pos + lc + 1 > data.length) {
           throw new ParseException("ATR-DS: Kartendaten zu kurz.", pos);
        }
        
        // Read the ATR-DS
        for(int i = 0; i < lc; i++) {
            this.atrDs.append(data[++pos]);
        }
         
        return ++pos;
    }
        
    /**
     * Reads the DIR_DS (ISO 7816-4) from the card data stream.
     * 
     * @param data  the complete card data
     * @param pos   the start position of the DIR_DS field
     * @return the position after the end of the DIR_DS field
     * @throws ParseException if the DIR_DS field is malformed
     */
    private int readDirDs(char[] data, int pos) throws ParseException {
        if(pos + 1 >= data.length) {
            throw new ParseException("DIR-DS: Kartendaten zu kurz.", pos);
        }

        // 1. Read Lc, the length of the contents of a TLV object (ISO 7816-4)
        int lc = data[++pos];
        
        // Lc is followed by Lc bytes of data
        if(pos + lc + 1 > data.length) {
           throw new ParseException("DIR-DS: Kartendaten zu kurz.", pos);
        }
        
        // 2. Read the DIR-DS
        for(int i = 0; i < lc; i++) {
            this.dirDs.append(data[++pos]);
        }
         
        return ++pos;
    }
        
    /**
     * Reads the card data.
     * 
     * @param data  the complete card data
     * @param pos   the start position of the card data field
     * @return the position after the end of the card data field
     * @throws ParseException if the card data field is malformed
     */
    private int readCardData(char[] data, int pos) throws ParseException {
        if(pos + 1 >= data.length) {
            throw new ParseException("Kartendaten: Kartendaten zu kurz.", pos);
        }

        // 1. Read Lc, the length of the contents of a TLV object (ISO 7816-4)
        int lc = data[++pos];
        
        // Lc is followed by Lc bytes of data
        if(pos + lc + 1 > data.length) {
           throw new ParseException("Kartendaten: Kartendaten zu kurz.", pos);
        }
        
        // 2. Read the card data
        for(int i = 0; i < lc; i++) {
            this.cardData.append(data[++pos]);
        }

        return ++pos;
    }

    /**
     * Reads the cardholder data.
     * 
     * @param data  the complete card data
     * @param pos   the start position of the cardholder data field
     * @return the position after the end of the cardholder data field
     * @throws ParseException if the cardholder data field is malformed
     */
    private int readCardholderData(char[] data, int pos) throws ParseException {
        if(pos + 1 >= data.length) {
            throw new ParseException("Karteninhaberdaten: Kartendaten zu kurz.", pos);
        }

        // 1. Read Lc, the length of the contents of a TLV object (ISO 7816-4)
        int lc = data[++pos];
        
        // Lc is followed by Lc bytes of data
        if(pos + lc + 1 > data.length) {
           throw new ParseException("Karteninhaberdaten: Kartendaten zu kurz.", pos);
        }
        
        // 2. Read the cardholder data
        for(int i = 0; i < lc; i++) {
            this.cardholderData.append(data[++pos]);
        }
        
        return ++pos;
    }

    /**
     * Reads the card usage data.
     * 
     * @param data  the complete card data
     * @param pos   the start position of the card usage data field
     * @return the position after the end of the card usage data field
     * @throws ParseException if the card usage data field is malformed
     */
    private int readUsageData(char[] data, int pos) throws ParseException {
        if(pos + 1 >= data.length) {
            throw new ParseException("Nutzdaten: Kartendaten zu kurz.", pos);
        }

        // 1. Read Lc, the length of the contents of a TLV object (ISO 7816-4)
        int lc = data[++pos];
        
        // Lc is followed by Lc bytes of data
        if(pos + lc + 1 > data.length) {
           throw new ParseException("Nutzdaten: Kartendaten zu kurz.", pos);
        }
        
        // 2. Read the usage data
        for(int i = 0; i < lc; i++) {
            this.usageData.append(data[++pos]);
        }
        
        return ++pos;
    }

    /**
     * Reads the card storage data.
     * 
     * @param data  the complete card data
     * @param pos   the start position of the storage data field
     * @return the position after the end of the card storage data field
     * @throws ParseException if the card storage field is malformed
     */
    private int readStorageData(char[] data, int pos) throws ParseException {
        if(pos + 1 >= data.length) {
            throw new ParseException("Nutzdaten: Speicherdaten zu kurz.", pos);
        }

        // 1. Read Lc, the length of the contents of a TLV object (ISO 7816-4)
        int lc = data[++pos];
        
        // Lc is followed by Lc bytes of data
        if(pos + lc + 1 > data.length) {
           throw new ParseException("Nutzdaten: Speicherdaten zu kurz.", pos);
        }
        
        // Extended length: the low bits give the number of following length bytes, which are
        // combined big-endian
        if(lc > 0x7f) {
            lc = lc - 0x80;
            int _lc = 0;
            
            for(int qq = 0; qq < lc; qq++) {
                _lc = (_lc << 8) | data[++pos];
            }
            
            lc = _lc;
            
            // The length bytes are followed by lc bytes of data
            if(pos + lc + 1 > data.length) {
               throw new ParseException("Nutzdaten: Speicherdaten zu kurz.", pos);
            }
        }
        
        // 2. Read the Karten-Speicherdaten
        for(int i = 0; i < lc; i++) {
            this.storageData.append(data[++pos]);
        }
         
        return ++pos;
    }

    /**
     * Skips the extension area filled with 0-bytes.
     * 
     * @param data  the complete card data
     * @param pos   the start position of the extension area
     * @return the position after the end of extension area
     * @throws ParseException if the extension area is not filled with 0-bytes
     */
    private static int skipExtension(char[] data, int pos) throws ParseException {
        while(pos < data.length) {
            if(data[pos] != PADDING_TAG) {
                throw new ParseException("EXT: Die Extension Area ist nicht mit 0 gefüllt.", pos);
            }
            pos++;
        }
        
        return pos;
    }
}
