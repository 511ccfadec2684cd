/*
 * Builds the command messages for a ZVT payment terminal as short arrays, where each element
 * carries one byte value from 0 to 255. The encode methods share one convention: index points at
 * the last element already written, each method writes from index+1 on, and each returns how many
 * elements it wrote, which the caller adds to its own index. Command builders start at index 2 so
 * that data lands from position 3 on. Some also collect nested fields in a second buffer that
 * starts at -1 and wrap them with encodeTlvContainer. All builders except controlCommand and
 * ackCommand then call finishCommand, which puts class, instruction and length in front and stores
 * the command code in the inherited sendCounter and receiveCounter. encodeLanguage and
 * encodeDiagnoseType ignore the index and write fixed positions, so they only fit the small
 * fixed-size builders that call them.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.ConfigException;

import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Relies on EftBase for encodePassword, encodeCents, sendPrefix and the sendCounter and
 * receiveCounter fields that finishCommand sets.
 */
public class DeviceSettings extends EftBase
{
    // room for the longest APDU: 0xFF, two length bytes and up to 65535 data bytes
    private static final int BUFFER_SIZE = 65540;

    /**
     * The charset name is only passed on to EftBase; no method shown here reads it.
     */
    public DeviceSettings(String terminalCharsetName)
    {
        super(terminalCharsetName);
    }

    /**
     * Maps the configured payment type to the byte written after tag 25: 1 gives 52, 2 gives 4, 3
     * gives 36, and every other value, 0 and negative ones included, falls to 68.
     * encodePaymentType calls it twice, once to write and once to log, so both use the same
     * mapping.
     */
    public static short getPaymentTypeCode(PayProperties properties)
    {
        int res;
        
        switch (properties.getPaymentType())
        {
            case 1:
                res = 52;
                break;
            case 2:
                res = 4;
                break;
            case 3:
                res = 36;
                break;
            default:
                res = 68;
                break;
        }
        
        return (short)res;
    }

    // the language is always written to the fixed position 3
    public static int encodeLanguage(short[] bcd, int index, String language)
    {
        // The index argument is ignored. The return of 1 lets pinLoginCommand, which passes index
        // 2, end at 3, so finishCommand copies exactly that one element. A null language and any
        // code other than en, fr or it (case ignored) both write 0.
        if (language != null)
        {
            if (language.compareToIgnoreCase("en") == 0)
                bcd[3] = 1;
            else if (language.compareToIgnoreCase("fr") == 0)
                bcd[3] = 2;
            else if (language.compareToIgnoreCase("it") == 0)
                bcd[3] = 3;
            else
                bcd[3] = 0;
        }
        else
            bcd[3] = 0;
            
        Log.debug("\t\t\t-> language="+language);
        
        return 1;
    }
    
    public static int encodeThreeByteCode(short[] bcd, int index, String str)
    {
        // Copies the first three values returned by encodePassword to index+1..index+3 and always
        // returns 3; encodePassword must yield at least three values, or the copy fails with
        // ArrayIndexOutOfBoundsException.
        int indexInit = index;
        short[] pwd = encodePassword(str);
        index++;
        bcd[index] = pwd[0];
        index++;
        bcd[index] = pwd[1];
        index++;
        bcd[index] = pwd[2];
        
        return index-indexInit;
    }

    public static int encodeTwoByteValue(short[] bcd, int index, Integer i)
    {
        int indexInit = index;
        // Masking with 0xFF turns Java's signed bytes into 0..255, so a byte of -1 is stored as
        // 255 rather than -1. A null Integer throws NullPointerException on intValue. Always
        // returns 2.
        byte[] b = DataConverter.encodeLongFixed((long)i.intValue(), 2);
        index++;
        bcd[index] = (short)(b[0] & 0xFF);
        index++;
        bcd[index] = (short)(b[1] & 0xFF);
        
        return index-indexInit;
    }
    
    public static int encodeCurrency(short[] bcd, int index, String currency) throws ConfigException
    {
        int indexInit = index;
        
        if (currency != null)
        {
            try
            {
                int iCurrency;
                // Hex is accepted with or without a lowercase 0x prefix: "0x0978" and "0978" both
                // parse to 0x978, written as 0x09 and then 0x78. Only the low 16 bits are kept,
                // high byte first. A null currency writes nothing and returns 0.
                if (currency.startsWith("0x"))
                    iCurrency = Integer.parseInt(currency.substring(2), 16);
                else
                    iCurrency = Integer.parseInt(currency, 16);
                
                index++;
                bcd[index] = (short)((iCurrency >> 8) & 0xFF);
                index++;
                bcd[index] = (short)(iCurrency & 0xFF);
                
                Log.debug("\t\t\t-> currency=0x"+Integer.toHexString(iCurrency));
            }
            catch (NumberFormatException nfe)
            {
                // Any text that is not hex, an uppercase "0X" prefix included, ends in
                // ConfigException with code 31 instead of the runtime NumberFormatException.
                throw new ConfigException(31, "The value of configuration key 'currency' is set to '"+currency+"' what is NOT a hexadecimal value. Use 0x0978 instead.");
            }
        }
        
        return index-indexInit;
    }
    
    public static int encodePrinterFlags(short[] bcd, int index, boolean internalPrinter, boolean allowAdministration)
    {
        int indexInit = index;
            
        index++;
        // Builds one flag byte from the fixed bits 0x08, 0x10 and 0x80. It adds 0x06 when the
        // internal printer is not used and 0x20 when administration is not allowed. Both true
        // gives 0x98 (152) and both false gives 0xBE (190).
        bcd[index] = (short)((internalPrinter ? 0 : 6) | 8 | 0x10 | (allowAdministration ? 0 : 32) | 0x80);
        
        Log.debug("\t\t\t-> useInternalPrinter="+internalPrinter);
        Log.debug("\t\t\t-> allowAdministration="+allowAdministration);
        
        return index-indexInit;
    }
    
    public static int encodeCardTimeout(short[] bcd, int index)
    {
        int indexInit = index;
        
        index++;
        // Writes the fixed pair 1 and 30 without a preceding tag and returns 2.
        bcd[index] = 1;
        index++;
        bcd[index] = 30;
        
        Log.debug("\t\t\t-> cardTimeout=30");
        
        return index-indexInit;
    }
    
    public static int encodeStatusPair(short[] bcd, int index)
    {
        int indexInit = index;
        
        // Writes the constant pair 3, 3 with no tag and returns 2; loginCommand places it right
        // after the currency bytes.
        index++;
        bcd[index] = 3;
        index++;
        bcd[index] = 3;

        return index-indexInit;
    }

    public static int encodeAmount(short[] bcd, int index, PayProperties propertiesForPayment)
    {
        int indexInit = index;
        
        // encodeCents must return at least six values. They follow tag 4, so this method writes 7
        // elements and returns 7 whatever the amount is.
        short[] b = encodeCents(propertiesForPayment.getAmount());
        index++;
        bcd[index] = 4;
        index++;
        bcd[index] = b[0];
        index++;
        bcd[index] = b[1];
        index++;
        bcd[index] = b[2];
        index++;
        bcd[index] = b[3];
        index++;
        bcd[index] = b[4];
        index++;
        bcd[index] = b[5];
        
        Log.debug("\t\t\t-> cents="+propertiesForPayment.getAmount());
        
        return index-indexInit;
    }
    
    public static int encodeTraceNumber(short[] bcd, int index, PayProperties propertiesForPayment)
    {
        int indexInit = index;
        
        byte[] bTraceNr = new byte[0];
        // The field is skipped, returning 0, when no trace number is set; otherwise tag 11 and
        // three bytes are written and 4 is returned. Only intValue of the trace number reaches
        // encodeLongFixed.
        if (propertiesForPayment.getTraceNumber() != null)
            bTraceNr = DataConverter.encodeLongFixed((long)propertiesForPayment.getTraceNumber().intValue(), 3);
        
        if (bTraceNr.length > 0)
        {
            index++;
            bcd[index] = 11;
            index++;
            bcd[index] = (short)(bTraceNr[0] & 0xFF);
            index++;
            bcd[index] = (short)(bTraceNr[1] & 0xFF);
            index++;
            bcd[index] = (short)(bTraceNr[2] & 0xFF);
            
            Log.debug("\t\t\t-> traceNr="+propertiesForPayment.getTraceNumber());
        }
        
        return index-indexInit;
    }

    public static int encodeTime(short[] bcd, int index, int hour, int minute, int second)
    {
        int indexInit = index;
        
        // Pads each part to two digits, so 9, 5 and 7 become "090507". The first three values from
        // encodeBcd follow tag 12, so the result is always 4. A part above 99 lengthens the
        // string, but still only three bytes are copied.
        String time = String.format("%1$02d%2$02d%3$02d", new Object[] { Integer.valueOf(hour), Integer.valueOf(minute), Integer.valueOf(second) });
        byte[] stime = DataConverter.encodeBcd(time);

        index++;
        bcd[index] = 12;
        index++;
        bcd[index] = (short)(stime[0] & 0xFF);
        index++;
        bcd[index] = (short)(stime[1] & 0xFF);
        index++;
        bcd[index] = (short)(stime[2] & 0xFF);

        Log.debug("\t\t\t-> time="+hour+":"+minute+":"+second);

        return index-indexInit;
    }

    public static int encodeExpiryDate(short[] bcd, int index, PayProperties propertiesForPayment)
    {
        int indexInit = index;

        Date expDate = propertiesForPayment.getDate();
        // Without a date nothing is written and 0 is returned. With one, the text from
        // DataConverter.yearMonthFormat goes through encodeBcd, and its first two bytes follow tag
        // 14, giving 3.
        if (expDate != null)
        {
            String expYYMM = DataConverter.yearMonthFormat.format(expDate);
            byte[] bExpDate = new byte[0];
            if(expDate != null) bExpDate = DataConverter.encodeBcd(expYYMM);

            index++;
            bcd[index] = 14;
            index++;
            bcd[index] = (short)(bExpDate[0] & 0xFF);
            index++;
            bcd[index] = (short)(bExpDate[1] & 0xFF);

            Log.debug("\t\t\t-> expiryYYMM="+expYYMM);
        }
        
        return index-indexInit;
    }

    /**
     * Writes tag 25 and the code from getPaymentTypeCode and always returns 2; it is an instance
     * method, unlike most encoders here.
     */
    public final int encodePaymentType(short[] bcd, int index, PayProperties propertiesForPayment)
    {
        int indexInit = index;
        
        index++;
        bcd[index] = 25;
        index++;
        bcd[index] = getPaymentTypeCode(propertiesForPayment);
        
        Log.debug("\t\t\t-> paymentType="+getPaymentTypeCode(propertiesForPayment));
        
        return index-indexInit;
    }

    public static int encodeCardNumber(short[] bcd, int index, PayProperties propertiesForPayment)
    {
        int indexInit = index;
        
        String cardNr = propertiesForPayment.getCardNumber();
        // Without a card number nothing is written. Otherwise the BCD bytes from encodeBcdFilled
        // (fill byte -1) are preceded by tag 34 and their count as two bytes, so the return is 3
        // plus that count; 10 encoded bytes give 13. The number itself never reaches the log.
        if (cardNr != null)
        {
            byte[] bCardNr = new byte[0];
            if(cardNr != null) bCardNr = DataConverter.encodeBcdFilled(cardNr, (byte)-1);
            byte[] bLength = DataConverter.encodeLongFixed(bCardNr.length, 2);

            index++;
            bcd[index] = 34;
            index++;
            bcd[index] = (short)(bLength[0] & 0xFF);
            index++;
            bcd[index] = (short)(bLength[1] & 0xFF);
            for (int i = 0; i < bCardNr.length; i++)
            {
                index++;
                bcd[index] = (short)(bCardNr[i] & 0xFF);
            }
            Log.debug("\t\t\t-> cardNr=###");
        }
        
        return index-indexInit;
    }
    
    public static int encodeTerminalId(short[] bcd, int index, String tid)
    {
        int indexInit = index;
        
        // Accepts only exactly eight characters, read as four hex pairs: "12345678" becomes 0x12,
        // 0x34, 0x56, 0x78 after tag 41 and returns 5. A null id or any other length writes
        // nothing and returns 0, and a pair that is not hex lets NumberFormatException leave this
        // method.
        if (tid != null && tid.length() == 8)
        {
            index++;
            bcd[index] = 41;
            index++;
            bcd[index] = (short)Integer.parseInt(tid.substring(0, 2), 16);
            index++;
            bcd[index] = (short)Integer.parseInt(tid.substring(2, 4), 16);
            index++;
            bcd[index] = (short)Integer.parseInt(tid.substring(4, 6), 16);
            index++;
            bcd[index] = (short)Integer.parseInt(tid.substring(6, 8), 16);
            Log.debug("\t\t\t-> tid="+tid);
        }
        
        return index-indexInit;
    }

    public int encodeCvv(short[] bcd, int index, PayProperties propertiesForPayment)
    {
        int indexInit = index;
        
        Long cvv = propertiesForPayment.getCardNumberVerification();
        // A null value writes nothing. Otherwise packLongDigits packs the digits into two bytes
        // with fill -1 after tag 58, and 3 is returned; the value is masked in the log.
        if (cvv != null)
        {
            byte[] pwd = DataConverter.packLongDigits(cvv.longValue(), 2, (byte)-1, true);

            index++;
            bcd[index] = 58;
            index++;
            bcd[index] = (short)(pwd[0] & 0xFF);
            index++;
            bcd[index] = (short)(pwd[1] & 0xFF);
            
            Log.debug("\t\t\t-> cvv/cvc=###");
        }
        
        return index-indexInit;
    }

    public static int encodeAid(short[] bcd, int index, PayProperties propertiesForPayment)
    {
        int indexInit = index;
        
        String aid = propertiesForPayment.getAid();
        char[] caid = new char[0];
        if (aid != null) caid = aid.toCharArray();
        // Null and empty ids are both skipped. Otherwise tag 59 is followed by exactly eight
        // elements: the first eight characters of the id, padded with 0 when it is shorter and cut
        // when it is longer, each stored as its full char value. Returns 9.
        if (caid.length > 0)
        {
            index++;
            bcd[index] = 59;
            for (int i = 0; i < 8; i++)
            {
                index++;
                bcd[index] = (short)(i < caid.length ? caid[i] : 0);
            }
            Log.debug("\t\t\t-> aid="+aid);
        }
        
        return index-indexInit;
    }
    
    public static int encodeProducts(short[] bcd, int index, PayProperties propertiesForPayment)
    {
        int indexInit = index;
        
        // Skipped when the category array is null or empty. The three-byte length counts the seven
        // zero bytes plus eight bytes per category, so two categories give 7 + 16 = 23, and the
        // method writes and returns 1 + 3 + 23 = 27.
        if (propertiesForPayment.getProductCategories() != null && propertiesForPayment.getProductCategories().length > 0)
        {
            byte[] sales = new byte[0];
            if(propertiesForPayment.getProductCategories().length != 0) sales = DataConverter.encodeLongFixed(7 + 8*propertiesForPayment.getProductCategories().length, 3);
            index++;
            bcd[index] = 60;
            index++;
            bcd[index] = (short)(sales[0] & 0xFF);
            index++;
            bcd[index] = (short)(sales[1] & 0xFF);
            index++;
            bcd[index] = (short)(sales[2] & 0xFF);
            for (int i = 0; i < 7; i++)
            {
                index++;
                bcd[index] = 0;
            }
            for (int i = 0; i < propertiesForPayment.getProductCategories().length; i++)
            {
                // Each category takes eight elements: the product code in two bytes, then quantity
                // and amount in three bytes each, all from encodeLongFixed.
                ProductCategory cat = propertiesForPayment.getProductCategories()[i];
                byte[] ean = DataConverter.encodeLongFixed((long)cat.getProductCode(), 2);
                byte[] qty = DataConverter.encodeLongFixed((long)cat.getQuantity(), 3);
                byte[] amount = DataConverter.encodeLongFixed(cat.getAmount(), 3);
                index++;
                bcd[index] = (short)(ean[0]  & 0xFF);
                index++;
                bcd[index] = (short)(ean[1]  & 0xFF);
                index++;
                bcd[index] = (short)(qty[0]  & 0xFF);
                index++;
                bcd[index] = (short)(qty[1]  & 0xFF);
                index++;
                bcd[index] = (short)(qty[2]  & 0xFF);
                index++;
                bcd[index] = (short)(amount[0]  & 0xFF);
                index++;
                bcd[index] = (short)(amount[1]  & 0xFF);
                index++;
                bcd[index] = (short)(amount[2]  & 0xFF);
            }
        }
        
        return index-indexInit;
    }
    
    public static int encodeCurrencyWithTag(short[] bcd, int index, String currency) throws ConfigException
    {
        int indexInit = index;
        
        // Uses the same parsing and the same ConfigException as encodeCurrency, but the two bytes
        // follow tag 73, so it returns 3, or 0 for a null currency.
        if (currency != null)
        {
            try
            {
                int iCurrency;
                if (currency.startsWith("0x"))
                    iCurrency = Integer.parseInt(currency.substring(2), 16);
                else
                    iCurrency = Integer.parseInt(currency, 16);
                
                index++;
                bcd[index] = 73;
                index++;
                bcd[index] = (short)((iCurrency >> 8) & 0xFF);
                index++;
                bcd[index] = (short)(iCurrency & 0xFF);
                
                Log.debug("\t\t\t-> currency=0x"+Integer.toHexString(iCurrency));
            }
            catch (NumberFormatException nfe)
            {
                throw new ConfigException(31, "The value of configuration key 'currency' is set to '"+currency+"' what is NOT a hexadecimal value. Use 0x0978 instead.");
            }
        }
        
        return index-indexInit;
    }
    
    public static int encodeReceiptNumber(short[] bcd, int index, PayProperties propertiesForPayment)
    {
        int indexInit = index;
        
        // Skipped when there is no receipt number; otherwise tag 135 and two bytes from the int
        // value give 3.
        if(propertiesForPayment.getReceiptNumber() != null)
        {
            byte[] nr = DataConverter.encodeLongFixed((long)propertiesForPayment.getReceiptNumber().intValue(), 2);
            index++;
            bcd[index] = 135;
            index++;
            bcd[index] = (short)(nr[0] & 0xFF);
            index++;
            bcd[index] = (short)(nr[1] & 0xFF);
            
            Log.debug("\t\t\t-> receiptNr="+propertiesForPayment.getReceiptNumber());
        }
        
        return index-indexInit;
    }

    public static int encodeCardType(short[] bcd, int index, PayProperties propertiesForPayment)
    {
        int indexInit = index;
        
        Integer cardtype = propertiesForPayment.getCardType();
        Integer code = null;
        // The card type goes through PaymentCardRegistry.toFirstCode, and a null result skips the
        // field. Otherwise tag 138 and the code's short value are written, returning 2.
        if ((code=PaymentCardRegistry.getInstance().toFirstCode(cardtype)) != null)
        {
            index++;
            bcd[index] = 138;
            index++;
            bcd[index] = code.shortValue();
            Log.debug("\t\t\t-> cardType="+propertiesForPayment.getCardType());
        }
        
        return index-indexInit;
    }

    public static int encodeDate(short[] bcd, int index, int year, int month, int day)
    {
        int indexInit = index;
        
        // Subtracting 2000 gives a two-digit year: year 2007 with month 3 and day 9 gives
        // "070309". Years before 2000 turn negative and years from 2100 have three digits, and in
        // both cases the string no longer has six digits. Tag 170 and three encodeBcd bytes give a
        // return of 4.
        String date = String.format("%1$02d%2$02d%3$02d", new Object[] { Integer.valueOf(year - 2000), Integer.valueOf(month), Integer.valueOf(day) });
        byte[] sdate = DataConverter.encodeBcd(date);

        index++;

        bcd[index] = 170;
        index++;
        bcd[index] = (short)(sdate[0] & 0xFF);
        index++;
        bcd[index] = (short)(sdate[1] & 0xFF);
        index++;
        bcd[index] = (short)(sdate[2] & 0xFF);

        Log.debug("\t\t\t-> date="+date);
        
        return index-indexInit;
    }

    public static int encodeFlag(short[] bcd, int index, boolean flag)
    {
        int indexInit = index;

        // Writes tag 9, length 1 and then 128 for true or 0 for false, returning 3. tokenCommand
        // and receiptLinesCommand place it right after the text lines.
        index++;
        bcd[index] = 9;
        index++;
        bcd[index] = 1;
        index++;
        bcd[index] = (short)(flag ? 128 : 0);
        
        return index-indexInit;
    }
    
    public static int encodeCharsPerLine(short[] bcd, int index)
    {
        int indexInit = index;

        // Always writes the three elements 18, 1 and 36 and returns 3; loginCommand puts them into
        // its TLV buffer.
        index++;
        bcd[index] = 18;
        index++;
        bcd[index] = 1;
        index++;
        bcd[index] = 36;
        
        Log.debug("\t\t\t-> chars/line=24");

        return index-indexInit;
    }

    public static int encodeReservationParameter(short[] bcd, int index, short reservationParameter)
    {
        int indexInit = index;
        
        // Tag 31, then 6 and 1, precede the parameter, and 4 is returned. The switch only picks a
        // log text, so a value outside 1..7 is still written, just not logged. reserveCommand
        // passes 2 and bookingCommand passes 4 or 5.
        index++;
        bcd[index] = 31;
        index++;
        bcd[index] = 6;
        index++;
        bcd[index] = 1;
        index++;
        bcd[index] = reservationParameter;
        switch(reservationParameter)
        {
        case 1:
            Log.debug("\t\t\t-> reservationParameter=pre-autorisation");
            break;
        case 2:
            Log.debug("\t\t\t-> reservationParameter=reservation");
            break;
        case 3:
            Log.debug("\t\t\t-> reservationParameter=extension of reservation");
            break;
        case 4:
            Log.debug("\t\t\t-> reservationParameter=book total");
            break;
        case 5:
            Log.debug("\t\t\t-> reservationParameter=booking of reservation");
            break;
        case 6:
            Log.debug("\t\t\t-> reservationParameter=telephonic reservation");
            break;
        case 7:
            Log.debug("\t\t\t-> reservationParameter=telephonic extension of reservation");
            break;
        }

        return index-indexInit;
    }

    public static int encodeCardReadingControl(short[] bcd, int index)
    {
        int indexInit = index;
        
        // Writes the fixed four elements 31, 21, 1 and 128 and returns 4.
        index++;
        bcd[index] = 31;
        index++;
        bcd[index] = 21;
        index++;
        bcd[index] = 1;
        index++;
        bcd[index] = 128;
        
        Log.debug("\t\t\t-> cardReadingControl=send card identifier");

        return index-indexInit;
    }

    // the diagnose type is always written to the fixed positions 5 to 7
    public static int encodeDiagnoseType(short[] bcd, int index, short diagnoseType)
    {
        // index is ignored. diagnoseCommand has already put 6 and 3 at positions 3 and 4, so these
        // three elements complete five data bytes, and the return of 3 moves its index from 4 to
        // 7.
        bcd[5] = 27;
        bcd[6] = 1;
        bcd[7] = diagnoseType;
        
        Log.debug("\t\t\t-> diagnoseType="+diagnoseType);
        
        return 3;
    }
    
    public static int encodeReceiptType(short[] bcd, int index, ReceiptType receiptType)
    {
        int indexInit = index;
        
        // The first three elements, 31, 1 and 1, are fixed. The switch picks only the fourth, so
        // the method always returns 4.
        index++;
        bcd[index] = 31;
        index++;
        bcd[index] = 1;
        index++;
        bcd[index] = 1;
        
        // Switching on a null receiptType throws NullPointerException. LAST, and any constant
        // without its own case, write 1.
        switch (receiptType)
        {
        case MERCHANT:
            bcd[++index] = 2;
            break;
        case CUSTOMER:
            bcd[++index] = 3;
            break;
        case END_OF_DAY:
            bcd[++index] = 4;
            break;
        case JOURNAL:
            bcd[++index] = 5;
            break;
        case RECONCILIATION:
            bcd[++index] = 6;
            break;
        case LAST:
        default:
            bcd[++index] = 1;
            break;
        }
        
        Log.debug("\t\t\t-> receiptType="+receiptType);
        
        return index-indexInit;
    }
    
    private static int encodeFromNumber(short[] bcd, int index, int fromNumber)
    {
        int indexInit = index;
        
        // Writes 31, 2 and 1, then the number. The int is cast to short without masking, so it is
        // stored as given in one element. Returns 4.
        index++;
        bcd[index] = 31;
        index++;
        bcd[index] = 2;
        index++;
        bcd[index] = 1;
        index++;
        bcd[index] = (short)fromNumber;
        
        Log.debug("\t\t\t-> fromNr="+fromNumber);
        
        return index-indexInit;
    }

    private static int encodeToNumber(short[] bcd, int index, int toNumber)
    {
        int indexInit = index;
        
        // Differs from encodeFromNumber only in the second element, 3 instead of 2, and also
        // returns 4.
        index++;
        bcd[index] = 31;
        index++;
        bcd[index] = 3;
        index++;
        bcd[index] = 1;
        index++;
        bcd[index] = (short)toNumber;
        
        Log.debug("\t\t\t-> toNr="+toNumber);
        
        return index-indexInit;
    }
    
    public static int encodeSpecialFunction(short[] bcd, int index)
    {
        int indexInit = index;
        
        // Writes the fixed five elements 31, 4, 2, 240 and 128 and returns 5.
        index++;
        bcd[index] = 31;
        index++;
        bcd[index] = 4;
        index++;
        bcd[index] = 2;
        index++;
        bcd[index] = 240;
        index++;
        bcd[index] = 128;
        
        return index-indexInit;
    }
    
    public static int encodeCardDataAuthorisation(short[] bcd, int index)
    {
        int indexInit = index;
        
        // Writes the fixed four elements 31, 5, 1 and 128 and returns 4.
        index++;
        bcd[index] = 31;
        index++;
        bcd[index] = 5;
        index++;
        bcd[index] = 1;
        index++;
        bcd[index] = 128;
        
        Log.debug("\t\t\t-> cardDataDuringAuthorisation=true");
        
        return index-indexInit;
    }
    
    private static int encodeCardList(short[] bcd, int index, int[] cards)
    {
        // An empty array writes nothing, not even the tag, and returns 0.
        if (cards.length == 0) return 0;
        
        int indexInit = index;
        // Each card takes five elements (5, 3 and three code bytes), so 30 cards give a length of
        // 150.
        int length = cards.length*5;

        // assign tag
        index++;
        bcd[index] = 33;
        
        // assign length
        if (length < 128)
        {
            // A length below 128 takes one element. From 128 to 255 it takes 0x81 plus one byte,
            // so 150 becomes 0x81, 150. Up to 65535 it takes 0x82 plus the high and then the low
            // byte. Longer lists get no length element at all.
            index++;
            bcd[index] = (short)(length & 0x7F);
        }
        else if (length < 256)
        {
            index++;
            bcd[index] = 0x81;
            index++;
            bcd[index] = (short)(length & 0xFF);
        }
        else if (length < 65536)
        {
            index++;
            bcd[index] = 0x82;
            index++;
            bcd[index] = (short)((length >> 8) & 0xFF);
            index++;
            bcd[index] = (short)(length & 0xFF);
        }

        // write list
        for (int i = 0; i < cards.length; i++)
        {
            // write list entry
            index++;
            bcd[index] = 5;
            
            // write length
            index++;
            bcd[index] = 3;

            // write card code
            byte[] b = DataConverter.encodeLongFixed((long)cards[i], 3);
            index++;
            bcd[index] = (short)(b[0] & 0xFF);
            index++;
            bcd[index] = (short)(b[1] & 0xFF);
            index++;
            bcd[index] = (short)(b[2] & 0xFF);
        }

        // Counts the tag, the length elements and the entries: 30 cards give 1 + 2 + 150 = 153.
        return index-indexInit;
    }

    private static int encodeAmountList(short[] bcd, int index, int[] amounts)
    {
        // Mirrors encodeCardList with tag 34 in place of 33; an empty array returns 0.
        if (amounts.length == 0) return 0;
        
        int indexInit = index;
        int length = amounts.length*5;

        // assign tag
        index++;
        bcd[index] = 34;
        
        // assign length
        if (length < 128)
        {
            index++;
            bcd[index] = (short)(length & 0x7F);
        }
        else if (length < 256)
        {
            index++;
            bcd[index] = 0x81;
            index++;
            bcd[index] = (short)(length & 0xFF);
        }
        else if (length < 65536)
        {
            index++;
            bcd[index] = 0x82;
            index++;
            bcd[index] = (short)((length >> 8) & 0xFF);
            index++;
            bcd[index] = (short)(length & 0xFF);
        }

        // write list
        for (int i = 0; i < amounts.length; i++)
        {
            // write list entry
            index++;
            bcd[index] = 5;
            
            // write length
            index++;
            bcd[index] = 3;

            // write amount
            byte[] b = DataConverter.encodeLongFixed((long)amounts[i], 3);
            index++;
            bcd[index] = (short)(b[0] & 0xFF);
            index++;
            bcd[index] = (short)(b[1] & 0xFF);
            index++;
            bcd[index] = (short)(b[2] & 0xFF);
        }

        return index-indexInit;
    }
        
    public static int encodeTextLines(short[] bcd, int index, ArrayList lines)
    {
        // make roundtrip charset conversion
        
        ArrayList roundtripLines = new ArrayList();
        // Each line is first round-tripped through ISO_8859-1 by MerchantJournalWriter. A
        // CharacterCodingException is logged and that line becomes a single space, so the number
        // of lines never shrinks.
        int linelen = lines.size();
        int textlen = 0;
        for (int i = 0; i < linelen; i++)
        {
            String line = " ";
            try
            {
                line = MerchantJournalWriter.roundTripCharset((String)lines.get(i), "ISO_8859-1");
            }
            catch (CharacterCodingException cex)
            {
                Log.warn(cex);
            }
            
            roundtripLines.add(line);
            textlen += (line != null ? line.length() : 0);
        }
        
        // encode
        
        linelen = roundtripLines.size();
        // The length counts two elements per line (tag 7 and the line length), the characters and
        // three more. Both callers shown append encodeFlag, which writes exactly three elements,
        // right after the lines. One line "Hi" gives 2 + 2 + 3 = 7.
        int length = linelen*2+textlen+3;
        int indexInit = index;

        // assign tag
        index++;
        bcd[index] = 37;
        
        // assign length
        if (length < 128)
        {
            // Uses the same one-, two- or three-element length forms as encodeCardList.
            index++;
            bcd[index] = (short)(length & 0x7F);
        }
        else if (length < 256)
        {
            index++;
            bcd[index] = 0x81;
            index++;
            bcd[index] = (short)(length & 0xFF);
        }
        else if (length < 65536)
        {
            index++;
            bcd[index] = 0x82;
            index++;
            bcd[index] = (short)((length >> 8) & 0xFF);
            index++;
            bcd[index] = (short)(length & 0xFF);
        }

        // write lines
        for (int i = 0; i < linelen; i++)
        {
            // Each line is written as 7, its length in one element and then each char as its full
            // value, so "Hi" becomes 7, 2, 'H', 'i'. The return leaves out the three flag elements
            // counted in length: for "Hi" it is 6.
            String str = (String)roundtripLines.get(i);
            
            index++;
            bcd[index] = 7;

            int slen = (short)str.length();
            index++;
            bcd[index] = (short)(slen);
            for (int j = 0; j < slen; j++)
            {
                index++;
                bcd[index] = (short)str.charAt(j);
            }
        }

        return index-indexInit;
    }
    
    public static int encodeProcessingSettings(short[] bcd, int index)
    {
        int indexInit = index;
        
        index++;
        // Tag 38 with length 8 covers the two following four-element entries; returns 10.
        bcd[index] = 38;
        index++;
        bcd[index] = 8;

        // two entries with tag 10 and two bytes of data each
        index++;
        bcd[index] = 10;
        index++;
        bcd[index] = 2;
        index++;
        bcd[index] = 6;
        index++;
        bcd[index] = 209;

        index++;
        bcd[index] = 10;
        index++;
        bcd[index] = 2;
        index++;
        bcd[index] = 6;
        index++;
        bcd[index] = 211;

        return index-indexInit;
    }

    public static int encodeCharset(short[] bcd, int index)
    {
        int indexInit = index;
        
        index++;
        // Writes the fixed five elements 39, 3, 20, 1 and 1 and returns 5.
        bcd[index] = 39;
        index++;
        bcd[index] = 3;
        index++;
        bcd[index] = 20;
        index++;
        bcd[index] = 1;
        index++;
        bcd[index] = 1;

        Log.debug("\t\t\t-> charset=ISO8859-1");
        
        return index-indexInit;
    }


    // ZVT commands: each builder fills the data from index 3 on with the encoders above and
    // returns the complete APDU (class, instruction, length, data).

    /**
     * Puts class and instruction of code in front of the data written to bcd[3..index], sets the
     * length (one byte, or 0xFF plus two bytes low first from 255 on) and the EftBase counters.
     */
    private short[] finishCommand(String name, short[] code, short[] bcd, int index)
    {
        // index is the last data position and data starts at 3, so index - 2 is the data count.
        // Data at 3..9 gives 7 and a 10-element result. 300 data bytes give the header 0xFF, 44, 1
        // and a 305-element result.
        int length = index - 2;
        int header = (length < 255 ? 3 : 5);
        short[] apdu = new short[header + length];
        // Both counters are overwritten with the class and instruction on every call, so they hold
        // the last command that passed through here.
        apdu[0] = sendCounter = code[0];
        apdu[1] = receiveCounter = code[1];
        if (length < 255)
        {
            apdu[2] = (short)length;
        }
        else
        {
            apdu[2] = 0xFF;
            apdu[3] = (short)(length & 0xFF);
            apdu[4] = (short)((length >> 8) & 0xFF);
        }
        System.arraycopy(bcd, 3, apdu, header, length);
        Log.info(sendPrefix + name);
        return apdu;
    }

    /**
     * Wraps the TLV data tlv[0..tlvLength-1] in BMP 6 (TLV container) with its length.
     */
    private static int encodeTlvContainer(short[] bcd, int index, short[] tlv, int tlvLength)
    {
        int indexInit = index;

        index++;
        bcd[index] = 6;
        // Checks run from the largest length down. 256 and more gets 0x82 and the high byte,
        // 128..255 gets 0x81, and the low byte always follows. So 18 takes one element and 200
        // becomes 0x81, 200.
        if (tlvLength >= 256)
        {
            index++;
            bcd[index] = 0x82;
            index++;
            bcd[index] = (short)((tlvLength >> 8) & 0xFF);
        }
        else if (tlvLength >= 128)
        {
            index++;
            bcd[index] = 0x81;
        }
        index++;
        bcd[index] = (short)(tlvLength & 0xFF);
        // The copy starts just after the last length element.
        System.arraycopy(tlv, 0, bcd, index + 1, tlvLength);

        // index now points at the last length element, so the result covers tag, length and data
        // together: 18 TLV bytes return 1 + 1 + 18 = 20.
        return index + tlvLength - indexInit;
    }

    /**
     * Amount, currency, payment type and the card data given without card (expiry, card number,
     * CVV, card type).
     */
    private int encodePaymentData(short[] bcd, int index, String currency, PayProperties properties) throws ConfigException
    {
        int indexInit = index;

        // Amount (7) and payment type (2) are always written. Currency (3), expiry (3), card
        // number, CVV (3) and card type (2) are each added only when present, in this fixed order,
        // so the count is at least 9.
        index += encodeAmount(bcd, index, properties);
        index += encodeCurrencyWithTag(bcd, index, currency);
        index += encodePaymentType(bcd, index, properties);
        index += encodeExpiryDate(bcd, index, properties);
        index += encodeCardNumber(bcd, index, properties);
        index += encodeCvv(bcd, index, properties);
        index += encodeCardType(bcd, index, properties);

        return index-indexInit;
    }

    // Anmeldung (06 00)
    public short[] loginCommand(String pwd, boolean internalPrinter, boolean allowAdministration, String currency) throws ConfigException
    {
        // bcd takes the command data and tlv the nested fields that end up in the container.
        short[] bcd = new short[BUFFER_SIZE];
        short[] tlv = new short[BUFFER_SIZE];
        int index = 2;
        index += encodeThreeByteCode(bcd, index, pwd);
        index += encodePrinterFlags(bcd, index, internalPrinter, allowAdministration);
        index += encodeCurrency(bcd, index, currency);
        index += encodeStatusPair(bcd, index);
        // tlv starts at -1 so that its first field lands at 0, and tlvIndex + 1 is then the TLV
        // length. Processing settings (10), charset (5) and chars per line (3) give 18.
        int tlvIndex = -1;
        tlvIndex += encodeProcessingSettings(tlv, tlvIndex);
        tlvIndex += encodeCharset(tlv, tlvIndex);
        tlvIndex += encodeCharsPerLine(tlv, tlvIndex);
        index += encodeTlvContainer(bcd, index, tlv, tlvIndex + 1);
        // With a currency the data is 3 + 1 + 2 + 2 + 20 = 28 elements, so the result has 31.
        return finishCommand("anmeldung", CommandCodes.commandCode1, bcd, index);
    }

    // Zahlung (06 01)
    public short[] payCommand(String currency, PayProperties properties) throws ConfigException
    {
        short[] bcd = new short[BUFFER_SIZE];
        int index = 2;
        // Payment data comes first, then the product list only when categories exist; there is no
        // TLV container.
        index += encodePaymentData(bcd, index, currency, properties);
        index += encodeProducts(bcd, index, properties);
        return finishCommand("zahlung", CommandCodes.commandCode2, bcd, index);
    }

    // Gutschrift (06 31)
    public short[] refundCommand(String pwd, String currency, PayProperties properties) throws ConfigException
    {
        short[] bcd = new short[BUFFER_SIZE];
        int index = 2;
        // Unlike payCommand, the password code comes first and no products follow.
        index += encodeThreeByteCode(bcd, index, pwd);
        index += encodePaymentData(bcd, index, currency, properties);
        return finishCommand("gutschrift", CommandCodes.commandCode7, bcd, index);
    }

    // Reservierung (06 22)
    public short[] reserveCommand(String currency, PayProperties properties) throws ConfigException
    {
        short[] bcd = new short[BUFFER_SIZE];
        short[] tlv = new short[BUFFER_SIZE];
        int index = 2;
        index += encodePaymentData(bcd, index, currency, properties);
        int tlvIndex = -1;
        // Reservation parameter 2 is the only TLV field, giving a container of 6, 4 and its four
        // elements.
        tlvIndex += encodeReservationParameter(tlv, tlvIndex, (short)2);
        index += encodeTlvContainer(bcd, index, tlv, tlvIndex + 1);
        return finishCommand("reservierung", CommandCodes.commandCode3, bcd, index);
    }

    // Buchung einer Reservierung (06 24)
    public short[] bookReservationCommand(String currency, PayProperties properties) throws ConfigException
    {
        // Uses the same command code as bookPaymentCommand. Only the reservation parameter (5
        // here, 4 there) and the log name differ.
        return bookingCommand("buchung reservierung", (short)5, currency, properties);
    }

    // Buchung einer Zahlung (06 24)
    public short[] bookPaymentCommand(String currency, PayProperties properties) throws ConfigException
    {
        return bookingCommand("buchung zahlung", (short)4, currency, properties);
    }

    private short[] bookingCommand(String name, short reservationParameter, String currency, PayProperties properties) throws ConfigException
    {
        short[] bcd = new short[BUFFER_SIZE];
        short[] tlv = new short[BUFFER_SIZE];
        int index = 2;
        // Unlike payCommand, sends no payment type or card data but adds the trace number and the
        // eight-element id, each skipped when absent.
        index += encodeAmount(bcd, index, properties);
        index += encodeCurrencyWithTag(bcd, index, currency);
        index += encodeTraceNumber(bcd, index, properties);
        index += encodeAid(bcd, index, properties);
        index += encodeProducts(bcd, index, properties);
        int tlvIndex = -1;
        tlvIndex += encodeReservationParameter(tlv, tlvIndex, reservationParameter);
        index += encodeTlvContainer(bcd, index, tlv, tlvIndex + 1);
        return finishCommand(name, CommandCodes.commandCode6, bcd, index);
    }

    // Storno (06 30)
    public short[] reversalCommand(String pwd, String currency, PayProperties properties) throws ConfigException
    {
        short[] bcd = new short[BUFFER_SIZE];
        int index = 2;
        // Field order is password, receipt number, amount, currency, trace number, id and expiry;
        // every field after the password is skipped when absent.
        index += encodeThreeByteCode(bcd, index, pwd);
        index += encodeReceiptNumber(bcd, index, properties);
        index += encodeAmount(bcd, index, properties);
        index += encodeCurrencyWithTag(bcd, index, currency);
        index += encodeTraceNumber(bcd, index, properties);
        index += encodeAid(bcd, index, properties);
        index += encodeExpiryDate(bcd, index, properties);
        return finishCommand("storno", CommandCodes.commandCode4, bcd, index);
    }

    // Diagnose (06 70)
    public short[] diagnoseCommand(short diagnoseType)
    {
        // Eight elements cover positions 0..7. The 6 and 3 at positions 3 and 4 open a
        // three-element TLV container, which encodeDiagnoseType fills at 5..7, giving a data
        // length of 5.
        short[] bcd = new short[8];
        bcd[3] = 6;
        bcd[4] = 3;
        int index = 4 + encodeDiagnoseType(bcd, 4, diagnoseType);
        return finishCommand("diagnose", CommandCodes.commandCode9, bcd, index);
    }

    // Reset (06 18), the mode is not sent
    public short[] resetCommand(int mode)
    {
        // With index 2 the data length is 0, so the result is class, instruction and a zero
        // length, and the buffer is not read past position 2.
        return finishCommand("reset", CommandCodes.commandCode19, new short[3], 2);
    }

    // Initialisierung (06 93)
    public short[] initCommand(DeviceConfiguration config) throws ConfigException
    {
        // The merchant PIN comes decrypted from DeviceConfiguration and is sent in the same
        // three-element password layout.
        return passwordCommand("initialisierung", CommandCodes.commandCode10, config.getDecryptedMerchantPIN());
    }

    // Kassenschnitt (06 50)
    public short[] reconciliationCommand(String pwd)
    {
        return passwordCommand("kassenschnitt", CommandCodes.commandCode8, pwd);
    }

    // Umsatzsummen (06 10)
    public short[] turnoverCommand(String pwd)
    {
        return passwordCommand("umsatzsummen", CommandCodes.commandCode18, pwd);
    }

    // Beleg wiederholen (06 20), liefert die letzte Abschlussmeldung
    public short[] selectMenuCommand(String pwd)
    {
        return passwordCommand("letzte abschlussmeldung", CommandCodes.commandCode12, pwd);
    }

    // Statusabfrage (05 01)
    public short[] closeBatchCommand(String pwd)
    {
        return passwordCommand("statusabfrage", CommandCodes.commandCode24, pwd);
    }

    private short[] passwordCommand(String name, short[] code, String pwd)
    {
        // Six elements hold positions 0..5. The three password bytes at 3..5 are the whole data,
        // so each password-only command has length 3.
        short[] bcd = new short[6];
        int index = 2 + encodeThreeByteCode(bcd, 2, pwd);
        return finishCommand(name, code, bcd, index);
    }

    // Terminal-ID setzen (06 1B); ohne Terminal-ID wird sie zurueckgesetzt
    public short[] changePasswordCommand(String pwd, String terminalId)
    {
        // Eleven elements fit the password at 3..5 and the terminal id (tag plus four bytes) at
        // 6..10. Without a valid eight-character id only the password is sent.
        short[] bcd = new short[11];
        int index = 2;
        index += encodeThreeByteCode(bcd, index, pwd);
        index += encodeTerminalId(bcd, index, terminalId);
        return finishCommand("terminal-id setzen", CommandCodes.commandCode21, bcd, index);
    }

    // Kennwort aendern (06 95)
    public short[] changePinCommand(String oldPwd, String newPwd)
    {
        // Nine elements hold the old code at 3..5 and the new code at 6..8.
        short[] bcd = new short[9];
        int index = 2;
        index += encodeThreeByteCode(bcd, index, oldPwd);
        index += encodeThreeByteCode(bcd, index, newPwd);
        return finishCommand("kennwort aendern", CommandCodes.commandCode23, bcd, index);
    }

    // Sprache waehlen (08 30)
    public short[] pinLoginCommand(String language)
    {
        // encodeLanguage writes position 3 and returns 1, so index becomes 3 and the data is that
        // single element.
        short[] bcd = new short[4];
        int index = 2 + encodeLanguage(bcd, 2, language);
        return finishCommand("sprache", CommandCodes.commandCode17, bcd, index);
    }

    // Anzeigetext (06 E0): ein Token als Textzeile, null beendet die Anzeige
    public short[] tokenCommand(String token)
    {
        short[] bcd = new short[BUFFER_SIZE];
        int index = 2;
        // A null token sends no data, giving length 0. Otherwise one text line and a false flag
        // are written straight into bcd, without a TLV container, and the command code is built
        // inline rather than taken from CommandCodes.
        if (token != null)
        {
            ArrayList lines = new ArrayList();
            lines.add(token);
            index += encodeTextLines(bcd, index, lines);
            index += encodeFlag(bcd, index, false);
        }
        return finishCommand("anzeigetext", new short[] { 6, 224 }, bcd, index);
    }

    // Belegzeilen drucken (06 D3); das Flag markiert den letzten Block
    public short[] receiptLinesCommand(ArrayList lines, boolean last)
    {
        short[] bcd = new short[BUFFER_SIZE];
        short[] tlv = new short[BUFFER_SIZE];
        int index = 2;
        int tlvIndex = -1;
        // Lines and flag go into the TLV buffer, so the container length covers both.
        tlvIndex += encodeTextLines(tlv, tlvIndex, lines);
        tlvIndex += encodeFlag(tlv, tlvIndex, last);
        index += encodeTlvContainer(bcd, index, tlv, tlvIndex + 1);
        return finishCommand("belegzeilen", CommandCodes.commandCode26, bcd, index);
    }

    // Beleg drucken (06 20)
    public short[] receiptCommand(ReceiptType receiptType, String pwd)
    {
        // Passing null for both numbers leaves only the receipt type in the container.
        return receiptRangeCommand(null, null, receiptType, pwd);
    }

    // Belege von ... bis drucken (06 20)
    public short[] receiptRangeCommand(Integer fromNumber, Integer toNumber, ReceiptType receiptType, String pwd)
    {
        short[] bcd = new short[BUFFER_SIZE];
        short[] tlv = new short[BUFFER_SIZE];
        int index = 2;
        index += encodeThreeByteCode(bcd, index, pwd);
        int tlvIndex = -1;
        // The receipt type always comes first in the TLV buffer. The from and to numbers follow
        // only when given, each adding 4.
        tlvIndex += encodeReceiptType(tlv, tlvIndex, receiptType);
        if (fromNumber != null)
            tlvIndex += encodeFromNumber(tlv, tlvIndex, fromNumber.intValue());
        if (toNumber != null)
            tlvIndex += encodeToNumber(tlv, tlvIndex, toNumber.intValue());
        index += encodeTlvContainer(bcd, index, tlv, tlvIndex + 1);
        return finishCommand("beleg", CommandCodes.commandCode12, bcd, index);
    }

    // Datum und Uhrzeit setzen (06 91)
    public short[] parametersCommand(int year, int month, int day, int hour, int minute, int second, String pwd)
    {
        // Fourteen elements hold the password at 3..5, the date at 6..9 and the time at 10..13, 11
        // data elements in all.
        short[] bcd = new short[14];
        int index = 2;
        index += encodeThreeByteCode(bcd, index, pwd);
        index += encodeDate(bcd, index, year, month, day);
        index += encodeTime(bcd, index, hour, minute, second);
        return finishCommand("datum/uhrzeit", CommandCodes.commandCode16, bcd, index);
    }

    // Negative Quittung 84 xx 00 (156: bitte wiederholen, 255: Fehler)
    public short[] controlCommand(short code)
    {
        // Built directly without finishCommand, so the counters stay unchanged and nothing is
        // logged.
        return new short[] { 0x84, code, 0 };
    }

    // Positive Quittung 80 00 00
    public short[] ackCommand()
    {
        // Returns the array held in CommandCodes itself, also bypassing finishCommand.
        return CommandCodes.commandCode36;
    }

}
