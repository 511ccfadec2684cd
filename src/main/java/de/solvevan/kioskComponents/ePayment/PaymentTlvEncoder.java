/*
 * Writes the fields of EFT terminal payment commands into a short array, one value per element.
 * Each encoder takes the array and the index of the last value already written, and increments the
 * index before every store, so writing starts one past it. The method then returns how many values
 * it stored, and the caller adds that count to its index before the next encoder, so the order of
 * calls sets the order of the fields. Most encoders write a fixed tag value first, then length
 * values and data from DataConverter; optional fields return 0 when their PayProperties value is
 * null. A store past the end of the array throws ArrayIndexOutOfBoundsException, so the caller
 * must size the array.
 */
package de.solvevan.kioskComponents.ePayment;

import java.util.Date;

/**
 * Encodes the fields of the EFT terminal's payment commands into a short buffer.
 *
 * <p>Each encoder writes its values after the given index and returns the number of values
 * it added.
 */
public final class PaymentTlvEncoder extends EftBase
{
   /**
    * encodePayKind and encodeTrack2 are instance methods and need an object; the name is passed to
    * the EftBase constructor as it is.
    */
   public PaymentTlvEncoder(String name)
   {
      super(name);
   }

   /**
    * Appends an amount field.
    *
    * @return The length of the added unit.
    */
   public static int encodeAmount(short[] shortBuffer, int shortBufferIndex, PayProperties payData)
   {
      // The start index is kept so the result is simply the number of increments, which here is
      // always 6.
      int startIndex = shortBufferIndex;
      // The array from encodeCents must hold at least six values. Indexes 0 to 5 are copied as
      // they are, with no masking and no tag in front.
      short[] valueBuff = encodeCents(payData.getAmount());

      shortBufferIndex++;
      shortBuffer[shortBufferIndex] = valueBuff[0];
      shortBufferIndex++;
      shortBuffer[shortBufferIndex] = valueBuff[1];
      shortBufferIndex++;
      shortBuffer[shortBufferIndex] = valueBuff[2];
      shortBufferIndex++;
      shortBuffer[shortBufferIndex] = valueBuff[3];
      shortBufferIndex++;
      shortBuffer[shortBufferIndex] = valueBuff[4];
      shortBufferIndex++;
      shortBuffer[shortBufferIndex] = valueBuff[5];

      Log.debug("\t\t\t-> amount=" + payData.getAmount());
      return shortBufferIndex - startIndex;
   }

   /**
    * Appends a string field if the value is longer than two characters.
    *
    * @return The length of the added unit.
    */
   public static int encodeString(short[] shortBuffer, int shortBufferIndex, String value)
   {
      int startIndex = shortBufferIndex;

      // A null value, or one of at most two characters, writes nothing and returns 0. A longer
      // value always adds exactly three values from encodePassword, whatever the length of the
      // string.
      if (value != null && value.length() > 2)
      {
         short[] valueBuff = encodePassword(value);

         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = valueBuff[0];
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = valueBuff[1];

         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = valueBuff[2];
      }
      return shortBufferIndex - startIndex;
   }

   /**
    * Appends the receipt number field, if present.
    *
    * @return The length of the added unit.
    */
   public static int encodeReceiptNr(short[] shortBuffer, int shortBufferIndex, PayProperties payData)
   {
      int startIndex = shortBufferIndex;

      // Without a receipt number nothing is written. Otherwise the number goes through intValue
      // and encodeLongFixed with width 4, and the four bytes follow the index directly, with no
      // tag value before them.
      if (payData.getReceiptNumber() != null)
      {
         byte[] byteBuff = DataConverter.encodeLongFixed(payData.getReceiptNumber().intValue(), 4);
         shortBufferIndex++;
         // Masking with 0xFF turns a signed byte into 0 to 255, so a byte of -1 is stored as 255.
         shortBuffer[shortBufferIndex] = (short) (byteBuff[0] & 0xFF);
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = (short) (byteBuff[1] & 0xFF);
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = (short) (byteBuff[2] & 0xFF);
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = (short) (byteBuff[3] & 0xFF);

         Log.debug("\t\t\t-> receiptNr=" + payData.getReceiptNumber());
      }
      return shortBufferIndex - startIndex;
   }

   /**
    * Appends the trace number field, if present.
    *
    * @return The length of the added unit.
    */
   public static int encodeTraceNr(short[] shortBuffer, int shortBufferIndex, PayProperties payData)
   {
      int startIndex = shortBufferIndex;

      // The field is the value 11 followed by the trace number as three bytes from
      // encodeLongFixed, so it adds four values.
      if (payData.getTraceNumber() != null)
      {
         byte[] byteBuff = (payData.getTraceNumber() == null) ? new byte[0] : DataConverter.encodeLongFixed(payData.getTraceNumber().intValue(), 3);
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = 11;
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = (short) (byteBuff[0] & 0xFF);
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = (short) (byteBuff[1] & 0xFF);
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = (short) (byteBuff[2] & 0xFF);

         Log.debug("\t\t\t-> traceNr=" + payData.getTraceNumber());
      }
      return shortBufferIndex - startIndex;
   }

   /**
    * Appends a time of day (hours, minutes, seconds).
    *
    * @return The length of the added unit.
    */
   public static int encodeTime(short[] shortBuffer, int shortBufferIndex, int hours, int minutes, int seconds)
   {
      byte[] byteBuff;
      int startIndex = shortBufferIndex;
      // Each part is zero-padded to at least two digits, so 9, 5 and 30 give "090530". encodeBcd
      // must return at least three bytes, and only bytes 0 to 2 follow the tag 12.
      String timeDigits = String.format("%1$02d%2$02d%3$02d", hours, minutes, seconds);
      byteBuff = DataConverter.encodeBcd(timeDigits);

      shortBufferIndex++;
      shortBuffer[shortBufferIndex] = 12;
      shortBufferIndex++;
      shortBuffer[shortBufferIndex] = (short) (byteBuff[0] & 0xFF);
      shortBufferIndex++;
      shortBuffer[shortBufferIndex] = (short) (byteBuff[1] & 0xFF);
      shortBufferIndex++;
      shortBuffer[shortBufferIndex] = (short) (byteBuff[2] & 0xFF);

      Log.debug("\t\t\t-> time=" + hours + ":" + minutes + ":" + seconds);

      return shortBufferIndex - startIndex;
   }

   /**
    * Appends a date (day, month, two-digit year). The date is always written at the
    * positions 2 to 5 of the buffer, whatever index is given.
    *
    * @return The length of the added unit.
    */
   public static int encodeDate(short[] shortBuffer, int shortBufferIndex, int year, int month, int day)
   {
      byte[] byteBuff;
      // Day comes first, then month, then the year minus 2000, each padded to two digits; a year
      // below 2000 gives a negative number with a minus sign. The fixed result 4 counts the tag 13
      // and the three BCD bytes.
      String dateDigits = String.format("%1$02d%2$02d%3$02d", day, month, year - 2000);
      byteBuff = DataConverter.encodeBcd(dateDigits);
      shortBuffer[2] = 13;
      shortBuffer[3] = (short) (byteBuff[0] & 0xFF);
      shortBuffer[4] = (short) (byteBuff[1] & 0xFF);
      shortBuffer[5] = (short) (byteBuff[2] & 0xFF);

      Log.debug("\t\t\t-> date=" + year + "-" + month + "-" + day);
      return 4;
   }

   /**
    * Appends the card data block: country code + license plate.
    *
    * @return The length of the added unit.
    */
   public static int encodeCardData(short[] shortBuffer, int shortBufferIndex, PayProperties payData)
   {
      int startIndex = shortBufferIndex;

      // Nothing is written without a license plate, even when a country or a night-service flag is
      // set.
      if (payData.getLicensePlate() != null)
      {
         byte[] byteBuff;
         char[] cntryBuff;

         byteBuff = (payData.getLicensePlate() == null) ? new byte[0] : DataConverter.utf8Encode(payData.getLicensePlate());
         cntryBuff = (payData.getRegistrationPlateCountry() == null) ? new char[0] : payData.getRegistrationPlateCountry().toCharArray();

         // len_a counts the three country values plus the plate bytes. len_b adds the five values
         // written between the length and the country: 75, 70, 61 and two length digits. For a
         // five-byte plate, len_a = 8 and len_b = 13, which is the count of all values after the
         // three length values. An empty plate gives 0 for both.
         int len_a = (byteBuff.length == 0) ? 0 : 3 + byteBuff.length;
         int len_b = (len_a == 0) ? 0 : len_a + 5;

         // len_b is written as three bytes from encodeLongFixed.
         byte[] lenBuff = DataConverter.encodeLongFixed(len_b, 3);

         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = 22;

         // Only Boolean.TRUE gives 1; both null and false give 0.
         if (Boolean.TRUE.equals(payData.getNightService()))
         {
            shortBufferIndex++;
            shortBuffer[shortBufferIndex] = 1;
         }
         else
         {
            shortBufferIndex++;
            shortBuffer[shortBufferIndex] = 0;
         }

         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = 96;
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = (short) (lenBuff[0] & 0xFF);
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = (short) (lenBuff[1] & 0xFF);
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = (short) (lenBuff[2] & 0xFF);

         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = 75;
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = 70;
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = 61;

         // len_a is written again as exactly two values from encodeLongDigits. No digits gives 0,
         // 0; a single value is preceded by 0; with more values only the first two are kept.
         byte[] lenDigitsBuff = DataConverter.encodeLongDigits(len_a);

         if (lenDigitsBuff.length == 0)
         {
            shortBufferIndex++;
            shortBuffer[shortBufferIndex] = 0;
            shortBufferIndex++;
            shortBuffer[shortBufferIndex] = 0;
         }
         else if (lenDigitsBuff.length == 1)
         {
            shortBufferIndex++;
            shortBuffer[shortBufferIndex] = 0;
            shortBufferIndex++;
            shortBuffer[shortBufferIndex] = lenDigitsBuff[0];
         }
         else
         {
            shortBufferIndex++;
            shortBuffer[shortBufferIndex] = lenDigitsBuff[0];
            shortBufferIndex++;
            shortBuffer[shortBufferIndex] = lenDigitsBuff[1];
         }

         shortBufferIndex++;
         // The country is cut or space-padded to three characters, and a missing country gives
         // three spaces. Each char is stored as its char value, without masking.
         shortBuffer[shortBufferIndex] = (short) ((cntryBuff.length > 0 ? cntryBuff[0] : ' '));
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = (short) ((cntryBuff.length > 1 ? cntryBuff[1] : ' '));
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = (short) ((cntryBuff.length > 2 ? cntryBuff[2] : ' '));

         // The plate bytes come last, each masked to 0 to 255. With a five-byte plate the method
         // returns 19: 1 tag, 1 flag, 1 value 96, 3 length, 3 fixed, 2 digits, 3 country and 5
         // plate.
         for (int i = 0; i < byteBuff.length; i++)
         {
            shortBufferIndex++;
            shortBuffer[shortBufferIndex] = (short) ((byteBuff[i]) & 0xFF);
         }
      }
      return shortBufferIndex - startIndex;
   }

   /**
    * Appends the pay-kind field.
    *
    * @return The length of the added unit.
    */
   public final int encodePayKind(short[] shortBuffer, int shortBufferIndex, PayProperties payData)
   {
      int startIndex = shortBufferIndex;

      String cardNr = payData.getCardNumber();
      Long cvvBuff = payData.getCardNumberVerification();
      Date expiryDate = payData.getDate();

      short payKind = payKindCode(payData);

      // The field is tag 25 followed by one code value.
      if (payKind != 0xff || (cardNr != null && cvvBuff != null))
      {
         short tmpType = payKind;
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = 25;

         if (tmpType == 0xff)
         {
            tmpType = 8;
         }
         else
         {
            // Bit 8 is added when a card number comes with a CVV or with an expiry date. For
            // payment type 1 with card number and CVV, 0x30 becomes 0x38.
            if (cardNr != null && cvvBuff != null)
            {
               tmpType = (short) (tmpType | 8);
            }
            else if (cardNr != null && expiryDate != null)
            {
               tmpType = (short) (tmpType | 8);
            }
         }
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = tmpType;
         // The log uses the code before bit 8 was added, so 0x38 is logged as online.
         Log.debug("\t\t\t-> payKind=" + payKindLabel(payKind));
      }
      return shortBufferIndex - startIndex;
   }

   /**
    * Appends a track2 tag/length/value if both card number and expiry are present.
    *
    * @return The length of the added unit.
    */
   public final int encodeTrack2(short[] shortBuffer, int shortBufferIndex, PayProperties payData)
   {
      int startIndex = shortBufferIndex;

      String cardNr = payData.getCardNumber();
      Date expiryDate = payData.getDate();

      // Both the card number and the expiry date are needed; if either is null nothing is written.
      if (cardNr != null && expiryDate != null)
      {
         byte[] track2Buff;

         track2Buff = buildTrack2(cardNr, expiryDate);

         // Tag 35 is followed by the track-2 length as two bytes and then each track-2 byte masked
         // to 0 to 255, so a 10-byte track adds 13 values.
         byte[] lenBuff = DataConverter.encodeLongFixed(track2Buff.length, 2);

         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = 35;
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = (short) (lenBuff[0] & 0xFF);
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = (short) (lenBuff[1] & 0xFF);

         for (int i = 0; i < track2Buff.length; i++)
         {
            shortBufferIndex++;
            shortBuffer[shortBufferIndex] = (short) ((track2Buff[i]) & 0xFF);
         }

         // Only a masked card number and the month and year reach the log.
         Log.debug("\t\t\t-> track2=" + DataConverter.maskCardNumber(cardNr) + "+" + DataConverter.monthYearFormat.format(expiryDate));
      }
      return shortBufferIndex - startIndex;
   }

   /**
    * Appends the CVV tag/length/value when provided.
    *
    * @return The length of the added unit.
    */
   public static int encodeCvv(short[] shortBuffer, int shortBufferIndex, PayProperties payData)
   {
      int startIndex = shortBufferIndex;
      char[] charBuff;
      Long cvvBuff;

      cvvBuff = payData.getCardNumberVerification();

      // The CVV is written as its decimal digits, one char value each, after tag 58 and a two-byte
      // digit count. A CVV of 123 adds 6 values: 58, two length bytes, then 49, 50, 51. Because it
      // is held as a Long, leading zeros are lost, so 012 is written as the two digits of 12.
      if (cvvBuff != null)
      {
         byte[] lenBuff;

         charBuff = (cvvBuff == null) ? new char[0] : Long.toString(cvvBuff).toCharArray();
         lenBuff = DataConverter.encodeLongFixed(charBuff.length, 2);

         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = 58;
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = (short) (lenBuff[0] & 0xFF);
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = (short) (lenBuff[1] & 0xFF);

         for (int i = 0; i < charBuff.length; i++)
         {
            shortBufferIndex++;
            shortBuffer[shortBufferIndex] = (short) ((charBuff[i]) & 0xFF);
         }

         Log.debug("\t\t\t-> cvv/cvc=###");
      }
      return shortBufferIndex - startIndex;
   }

   /**
    * Appends the AID tag and the last eight AID characters when an AID was provided.
    *
    * @return The length of the added unit.
    */
   public static int encodeAid(short[] shortBuffer, int shortBufferIndex, PayProperties payData)
   {
      int startIndex = shortBufferIndex;
      char[] charBuff;

      // The AID field is always 9 values: tag 59 and eight characters.
      if (payData.getAid() != null)
      {
         charBuff = payData.getAid().toCharArray();

         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = 59;

         for (int i = 0; i < 8; i++)
         {
            shortBufferIndex++;
            // Only the last eight characters are kept, and shorter AIDs are padded with 0 at the
            // front. "ABC" gives 0, 0, 0, 0, 0, 'A', 'B', 'C'; an empty AID gives eight zeros.
            shortBuffer[shortBufferIndex] = (short) ((charBuff.length - 8 + i < 0) ? 0 : charBuff[charBuff.length - 8 + i]);
         }

         Log.debug("\t\t\t-> aid=" + payData.getAid());
      }
      return shortBufferIndex - startIndex;
   }

   /**
    * Appends the currency field for EUR.
    *
    * @return The length of the added unit.
    */
   public static int encodeCurrency(short[] shortBuffer, int shortBufferIndex)
   {
      // Always writes three values, 73, 9 and 120, and reads no input; the log names this EUR.
      int startIndex = shortBufferIndex;
      shortBufferIndex++;
      shortBuffer[shortBufferIndex] = 73;
      shortBufferIndex++;
      shortBuffer[shortBufferIndex] = 9;
      shortBufferIndex++;
      shortBuffer[shortBufferIndex] = 120;

      Log.debug("\t\t\t-> currency=EUR");
      return shortBufferIndex - startIndex;
   }

   /**
    * Appends the list of product categories when present.
    *
    * @return The length of the added unit.
    */
   public static int encodeProducts(short[] shortBuffer, int shortBufferIndex, PayProperties payData)
   {
      int startIndex = shortBufferIndex;

      // Null or empty category arrays write nothing. The length value, 25 + 8 per category, covers
      // the 25 zero values and the eight values per category after it. Two categories give a
      // length of 41, and 1 + 3 + 41 = 45 values written.
      if (payData.getProductCategories() != null && payData.getProductCategories().length > 0)
      {
         byte[] byteBuff;

         byteBuff = (payData.getProductCategories() != null && payData.getProductCategories().length != 0) ? DataConverter.encodeLongFixed(25 + (8 * payData.getProductCategories().length), 3) : new byte[0];

         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = 102;
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = (short) (byteBuff[0] & 0xFF);
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = (short) (byteBuff[1] & 0xFF);
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = (short) (byteBuff[2] & 0xFF);

         for (int i = 0; i < 25; i++)
         {
            shortBufferIndex++;
            shortBuffer[shortBufferIndex] = 0;
         }

         if (payData.getProductCategories() != null)
         {
            for (int i = 0; i < payData.getProductCategories().length; i++)
            {
               ProductCategory category = payData.getProductCategories()[i];
               // Each category takes 2 bytes of product code, then 3 of quantity, then 3 of
               // amount, all from encodeLongFixed.
               byte[] product_buff = DataConverter.encodeLongFixed(category.getProductCode(), 2);
               byte[] quantity_buff = DataConverter.encodeLongFixed(category.getQuantity(), 3);
               byte[] amount_buff = DataConverter.encodeLongFixed(category.getAmount(), 3);

               shortBufferIndex++;
               shortBuffer[shortBufferIndex] = (short) (product_buff[0] & 0xFF);
               shortBufferIndex++;
               shortBuffer[shortBufferIndex] = (short) (product_buff[1] & 0xFF);
               shortBufferIndex++;
               shortBuffer[shortBufferIndex] = (short) (quantity_buff[0] & 0xFF);
               shortBufferIndex++;
               shortBuffer[shortBufferIndex] = (short) (quantity_buff[1] & 0xFF);
               shortBufferIndex++;
               shortBuffer[shortBufferIndex] = (short) (quantity_buff[2] & 0xFF);
               shortBufferIndex++;
               shortBuffer[shortBufferIndex] = (short) (amount_buff[0] & 0xFF);
               shortBufferIndex++;
               shortBuffer[shortBufferIndex] = (short) (amount_buff[1] & 0xFF);
               shortBufferIndex++;
               shortBuffer[shortBufferIndex] = (short) (amount_buff[2] & 0xFF);
            }
         }
      }
      return shortBufferIndex - startIndex;

   }

   /**
    * Appends the TransKind field when card number and CVV are both present (mail order).
    *
    * @return The length of the added unit.
    */
   public static int encodeTransKind(short[] shortBuffer, int shortBufferIndex, PayProperties payData)
   {
      int startIndex = shortBufferIndex;

      String cardNr = payData.getCardNumber();
      Long cvvNr = payData.getCardNumberVerification();

      // Only written when both card number and CVV are present: tag 165 and the value 2, two
      // values in all.
      if (cardNr != null && cvvNr != null)
      {
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = 165;
         shortBufferIndex++;
         shortBuffer[shortBufferIndex] = 2;
         Log.debug("\t\t\t-> transKind=authorisationMailOrder");
      }
      return shortBufferIndex - startIndex;
   }

   /**
    * Appends the card-read mode (MODE_CRD_ID).
    *
    * @return The length of the added unit.
    */
   public static int encodeCardReadMode(short[] shortBuffer, int shortBufferIndex)
   {
      // Always writes seven values: 31, 50, 4 and the four elements of
      // TerminalConstants.cardReadModeBytes. The array is read at call time, so a change to it
      // changes this field.
      int startIndex = shortBufferIndex;

      shortBufferIndex++;
      shortBuffer[shortBufferIndex] = 31;
      shortBufferIndex++;
      shortBuffer[shortBufferIndex] = 50;
      shortBufferIndex++;
      shortBuffer[shortBufferIndex] = 4;
      shortBufferIndex++;
      shortBuffer[shortBufferIndex] = TerminalConstants.cardReadModeBytes[0];
      shortBufferIndex++;
      shortBuffer[shortBufferIndex] = TerminalConstants.cardReadModeBytes[1];
      shortBufferIndex++;
      shortBuffer[shortBufferIndex] = TerminalConstants.cardReadModeBytes[2];
      shortBufferIndex++;
      shortBuffer[shortBufferIndex] = TerminalConstants.cardReadModeBytes[3];

      Log.debug("\t\t\t-> cardReadMode=MODE_CRD_ID");
      return shortBufferIndex - startIndex;
   }

   /**
    * Maps the request's payment type to the pay-kind byte. Payments and other requests
    * differ only in the default value.
    */
   public static short payKindCode(PayProperties payData)
   {
      short payKind;

      // Both switches map types 1 to 3 the same way: 1 gives 0x30 (logged online), 2 gives 0x00
      // (offline), 3 gives 0x20 (noPIN).
      if (payData.isPayment())
      {
         switch (payData.getPaymentType())
         {
            case 1:
               payKind = 0x30;
               break;
            case 2:
               payKind = 0x00;
               break;
            case 3:
               payKind = 0x20;
               break;
            default:
               payKind = (short) 0x40;
               break;
         }
      }
      else
      {
         switch (payData.getPaymentType())
         {
            case 1:
               payKind = 0x30;
               break;
            case 2:
               payKind = 0x00;
               break;
            case 3:
               payKind = 0x20;
               break;
            default:
               // This default has none of the bits payKindLabel tests, so it is logged as
               // "paykind=128"; the payment default 0x40 is logged as automatic.
               payKind = (short) 0x80;
               break;
         }
      }
      return payKind;
   }

   /**
    * Builds the track-2 bytes from the card number. If the card number has no 'D' or 'd'
    * separator, a 'D' and the formatted expiry date are appended first.
    */
   public static byte[] buildTrack2(String cardNr, Date expiryDate)
   {
      byte[] track2Buff;

      if (cardNr != null && expiryDate != null)
      {
         int idx = -1;

         // 100 and 68 are the char codes of 'd' and 'D', and lowercase is searched first. A card
         // number that already has a separator keeps its own data, and the given expiry date is
         // ignored.
         if ((idx = cardNr.indexOf(100)) == -1)
         {
            idx = cardNr.indexOf(68);
         }

         if (idx == -1)
         {
            String dateStr = DataConverter.monthYearShortFormat.format(expiryDate);
            cardNr = cardNr + "D" + dateStr;
         }
         // hexToBcd gets the whole string, digits and separator, with 0xff as its second argument.
         track2Buff = DataConverter.hexToBcd(cardNr, (byte) 0xff);
      }
      else
      {
         // A null card number or date gives an empty array rather than an exception.
         track2Buff = new byte[0];
      }
      return track2Buff;
   }

   private static String payKindLabel(short payKind)
   {
      // The tests run in order and the first match wins: 0x00 is offline, 0x30 online, 0x20 noPIN
      // and 0x40 automatic. A value such as 0x60 reads as noPIN, because its 0x20 bit is tested
      // before its 0x40 bit.
      if ((payKind & 0xF0) == 0)
      {
         return "offline";
      }
      else if ((payKind & 0x30) == 48)
      {
         return "online";
      }
      else if ((payKind & 0x20) == 32)
      {
         return "noPIN";
      }
      else if ((payKind & 0x40) == 64)
      {
         return "automatic";
      }
      return "paykind=" + payKind;
   }
}
