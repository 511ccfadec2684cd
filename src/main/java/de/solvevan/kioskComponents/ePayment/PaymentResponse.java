/*
 * Holds the decoded result of a payment terminal's final message: error class and code, card and
 * transaction fields, and EMV details. It also builds a fallback 24-column receipt text from these
 * fields. The main constructor derives the error fields from a ZvtTerminalMessage, then runs
 * handleResponse over the raw data and after that over the text. handleResponse walks the
 * tag-coded fields and stores each one through a synchronized setter, and it hands a 0xD8 block to
 * handleMessage, which reads tag/length/value data. Many fields are filled only while they are
 * still null or empty, so the first part that carries them wins; others, such as the calendar,
 * card sequence number and EMV data, are overwritten on every occurrence. getStatusText and
 * buildReceipt lay out the stored values with centerText and formatAmountLine.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.PayException;

import java.nio.charset.CharacterCodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

public final class PaymentResponse extends FinalMessage {

  /**
   * Error class copied from the terminal message; toString prints it only when it is non-null.
   */
  private Integer errorClass = null;
  private String hsn = null;
  private String tsn = null;
  private String abwicklungsKz = null;
  private String epan = null;
  private String pan = null;
  private String aidOffline = null;
  private String zahlungsart = null;
  private String posNrAlt = null;
  private String stornoIdOffline = null;
  private String druckText = null;
  private String bezahlDatei = null;
  private String genehmigungsNr = null;
  /**
   * Backs the overridden getCardId and setCardId; handleResponse fills it from a tag 0x46 field
   * only while it is null or empty.
   */
  private String cardId2 = null;
  private String flottenkartenDaten = null;
  private String emvAid = null;
  private String emvData = null;
  private String emvApplication = null;
  private String emvApplicationStarts = null;
  private String emvApplicationExpires = null;
  /**
   * Filled from a tag 0xDC field as upper-case hex digits grouped by spaces, with the same
   * grouping as aidOffline.
   */
  private String diagCode = null;
  /**
   * Set from the merchant data of an EftMessage under tags 0x78 and 0x79. When it is non-empty,
   * buildReceiptHeader prints its lines instead of the four merchant lines from the configuration.
   */
  private String receiptHeader = null;
  private String zahlungsmittel = null;


  private static char tagAmount = 0xB9;
  private static char tagCardSequence = 0x8E;
  private static char tagDate = 0x99;
  private static char tagTime = 0x9A;
  private static char tagLength = 0x84;
  private static char tagStatus = 0x94;
  private static char tagSeparator = 0x81;
  private static char tagEnd = 0xE1;

  //===========================================================================

  public PaymentResponse(DeviceConfiguration connection)
      throws PayException {
    // Passing null skips all parsing: only the connection reaches the superclass, and every field
    // of this class stays null.
    this(null, connection);
  }

  public PaymentResponse(ZvtTerminalMessage newMessage,
                         DeviceConfiguration connection)
      throws PayException {
    super(connection);
    // The superclass already holds the connection at this point, which getStatusText later reads
    // for the merchant header, so returning early still leaves a usable object.
    if (newMessage == null)
      return;

    setErrorClass(newMessage.getErrorClass());

    // The error code is the high byte shifted left by 8 plus the low byte. For example, high 0x64
    // and low 0x05 give 0x6405 = 25605. The one exception is high 0x27 with low 0, which is stored
    // as 0. If either byte is missing, the code stays null.
    setErrorCode
        (newMessage.getErrorCodeHigh() == null || newMessage.getErrorCodeLow() == null ? null :
            newMessage.getErrorCodeHigh().intValue() == 0x27 && newMessage.getErrorCodeLow().intValue() == 0 ? new Integer(0) :
                new Integer((newMessage.getErrorCodeHigh().intValue() << 8)
                    + newMessage.getErrorCodeLow().intValue())
        );

    // The command name of the message doubles as the error text.
    setErrorText(newMessage.getCommandName());

    // The raw data is parsed before the text. For every field whose case checks for null or empty
    // first, a value found in the raw data is kept and the same field in the text is ignored.
    handleResponse(newMessage.getRawData());
    handleResponse(newMessage.getText());
  }

  /** Copy constructor. */
  public PaymentResponse(PaymentResponse payResponse) {
    // The superclass no-arg constructor runs implicitly. copyFrom then takes over both superclass
    // state and this class's fields, and a null argument leaves everything at its defaults.
    copyFrom(payResponse);
  }

  //===========================================================================

  /** Copies all member values from the passed payResponse to our internal members. */
  private void copyFrom(PaymentResponse payResponse) {
    if (payResponse == null)
      return;

    // Superclass state is copied first, then this class's fields one by one; the copy and the
    // source share the same String and Integer instances, which cannot be changed.
    super.copyFrom(payResponse);

    errorClass = payResponse.errorClass;
    hsn = payResponse.hsn;
    tsn = payResponse.tsn;
    abwicklungsKz = payResponse.abwicklungsKz;
    epan = payResponse.epan;
    pan = payResponse.pan;
    aidOffline = payResponse.aidOffline;
    zahlungsart = payResponse.zahlungsart;
    posNrAlt = payResponse.posNrAlt;
    stornoIdOffline = payResponse.stornoIdOffline;
    druckText = payResponse.druckText;
    bezahlDatei = payResponse.bezahlDatei;
    genehmigungsNr = payResponse.genehmigungsNr;
    cardId2 = payResponse.cardId2;
    flottenkartenDaten = payResponse.flottenkartenDaten;
    emvAid = payResponse.emvAid;
    emvData = payResponse.emvData;
    emvApplication = payResponse.emvApplication;
    emvApplicationStarts = payResponse.emvApplicationStarts;
    emvApplicationExpires = payResponse.emvApplicationExpires;
    diagCode = payResponse.diagCode;
    receiptHeader = payResponse.receiptHeader;
    zahlungsmittel = payResponse.zahlungsmittel;
  }

  //---------------------------------------------------------------------------

  public final synchronized Integer getErrorClass() {
    return errorClass;
  }

  /**
   * Stores the error class from the terminal message. getErrorClass returns this value.
   */
  public final synchronized void setErrorClass(Integer errorClass) {
    this.errorClass = errorClass;
    // Each setter logs its new value at debug level. Card numbers pass through
    // DataConverter.maskCardNumber before logging, so the full number never reaches the log from
    // these setters.
    Log.debug("\t\t\t<- errClass=" + errorClass);
  }

  public final synchronized String getHsn() {
    return hsn;
  }

  private synchronized void setHsn(String hsn) {
    this.hsn = hsn;
    Log.debug("\t\t\t<- hsn=" + hsn);
  }

  public final synchronized String getTsn() {
    return tsn;
  }

  public final synchronized void setTsn(String tsn) {
    this.tsn = tsn;
    Log.debug("\t\t\t<- tsn=" + tsn);
  }

  public final synchronized String getClearingCode() {
    return abwicklungsKz;
  }

  private synchronized void setAbwicklungsKz(String abwicklungsKz) {
    this.abwicklungsKz = abwicklungsKz;
    Log.debug("\t\t\t<- abwicklungsKz=" + abwicklungsKz);
  }

  public final synchronized String getEpan() {
    return epan;
  }

  private synchronized void setEpan(String epan) {
    // One trailing lowercase 'f' filler is dropped: "4711f" becomes "4711", while "ff" becomes
    // "f". An empty string is stored as is, and a null argument throws a NullPointerException at
    // length().
    if (epan.length() > 0 && epan.charAt(epan.length() - 1) == 'f')
      this.epan = epan.substring(0, epan.length() - 1);
    else
      this.epan = epan;
    Log.debug("\t\t\t<- epan=" + DataConverter.maskCardNumber(this.epan));
  }

  public final synchronized String getPan() {
    return pan;
  }

  private synchronized void setPan(String pan) {
    // Same trimming rule as setEpan. The log shows the trimmed value, masked.
    if (pan.length() > 0 && pan.charAt(pan.length() - 1) == 'f')
      this.pan = pan.substring(0, pan.length() - 1);
    else
      this.pan = pan;
    Log.debug("\t\t\t<- pan=" + DataConverter.maskCardNumber(this.pan));
  }

  public final synchronized String getAidOffline() {
    return aidOffline;
  }

  private synchronized void setAidOffline(String aidOffline) {
    this.aidOffline = aidOffline;
    Log.debug("\t\t\t<- aidOffline=" + aidOffline);
  }

  public final synchronized String getZahlungsart() {
    return zahlungsart;
  }

  private synchronized void setZahlungsart(String zahlungsart) {
    this.zahlungsart = zahlungsart;
    Log.debug("\t\t\t<- zahlungsart=" + zahlungsart);
  }

  public final synchronized String getPosNrAlt() {
    return posNrAlt;
  }

  private synchronized void setPosNrAlt(String posNrAlt) {
    this.posNrAlt = posNrAlt;
    Log.debug("\t\t\t<- posNrAlt=" + posNrAlt);
  }

  public final synchronized String getStornoIdOffline() {
    return stornoIdOffline;
  }

  private synchronized void setStornoIdOffline(String stornoIdOffline) {
    this.stornoIdOffline = stornoIdOffline;
    Log.debug("\t\t\t<- stornoIDOffline=" + stornoIdOffline);
  }

  public final synchronized String getDruckText() {
    return druckText;
  }

  public final synchronized void setDruckText(String druckText) {
    this.druckText = druckText;
    Log.debug("\t\t\t<- druckText=" + druckText);
  }

  public final synchronized String getBezahlDatei() {
    return bezahlDatei;
  }

  private synchronized void setBezahlDatei(String bezahlDatei) {
    this.bezahlDatei = bezahlDatei;
    Log.debug("\t\t\t<- bezahlDatei=" + bezahlDatei);
  }

  public final synchronized String getGenehmigungsNr() {
    return genehmigungsNr;
  }

  private synchronized void setGenehmigungsNr(String genehmigungsNr) {
    this.genehmigungsNr = genehmigungsNr;
    Log.debug("\t\t\t<- genehmigungsNr=" + genehmigungsNr);
  }

  @Override
  public final synchronized String getCardId() {
    return cardId2;
  }

  @Override
  public final synchronized void setCardId(String cardId) {
    this.cardId2 = cardId;
    // Masking is applied to the stored value, which is the argument unchanged.
    Log.debug("\t\t\t<- cardID=" + DataConverter.maskCardNumber(cardId2));
  }

  private synchronized String getFlottenkartenDaten() {
    return flottenkartenDaten;
  }

  private synchronized void setFlottenkartenDaten(String flottenkartenDaten) {
    this.flottenkartenDaten = flottenkartenDaten;
    Log.debug("\t\t\t<- flottenkartenDaten=" + flottenkartenDaten);
  }

  public final synchronized String getEmvAid() {
    return emvAid;
  }

  private synchronized void setEmvAid(String emvAid) {
    this.emvAid = emvAid;
    Log.debug("\t\t\t<- emvAID=" + emvAid);
  }

  public final synchronized String getEmvData() {
    return emvData;
  }

  private synchronized void setEmvData(String emvData) {
    this.emvData = emvData;
    Log.debug("\t\t\t<- emvData=" + emvData);
  }

  public final synchronized String getEmvApplication() {
    return emvApplication;
  }

  private synchronized void setEmvApplication(String emvApplicationLabel) {
    this.emvApplication = emvApplicationLabel;
    Log.debug("\t\t\t<- emvApplication=" + emvApplication);
  }

  public final synchronized String getEmvApplicationStarts() {
    return emvApplicationStarts;
  }

  private synchronized void setEmvApplicationStarts(String emvApplicationStarts) {
    this.emvApplicationStarts = emvApplicationStarts;
    Log.debug("\t\t\t<- emvApplicationStarts=" + emvApplicationStarts);
  }

  public final synchronized String getEmvApplicationExpires() {
    return emvApplicationExpires;
  }

  private synchronized void setEmvApplicationExpires(String emvApplicationExpires) {
    this.emvApplicationExpires = emvApplicationExpires;
    Log.debug("\t\t\t<- emvApplicationExpires=" + emvApplicationExpires);
  }

  //---------------------------------------------------------------------------

  private synchronized String getDiagCode() {
    return diagCode;
  }

  private synchronized void setDiagCode(String diagCode) {
    this.diagCode = diagCode;
    Log.debug("\t\t\t<- diagCode=" + diagCode);
  }

  private synchronized String getReceiptHeader() {
    return receiptHeader;
  }

  private synchronized void setReceiptHeader(String receiptHeader) {
    this.receiptHeader = receiptHeader;
    Log.debug("\t\t\t<- receiptHeader=" + receiptHeader);
  }

  private synchronized String getZahlungsmittel() {
    return zahlungsmittel;
  }

  private synchronized void setZahlungsmittel(String zahlungsmittel) {
    this.zahlungsmittel = zahlungsmittel;
    Log.debug("\t\t\t<- zahlungsmittel=" + zahlungsmittel);
  }

  //===========================================================================

  /** Parses the tagged fields of a terminal response and fills the members
   * that are still empty. */
  @Override
  protected final void handleResponse(String message)
      throws PayException {
    // A null message is ignored. Fields begin at index 5, so a message of fewer than six
    // characters carries none.
    if (message == null) return;
    char[] payBuffer = message.toCharArray();
    StringBuffer strBuf;
    int len = payBuffer.length;
    if (len < 6)
      return;

    // Each case leaves pos on the last character it consumed, and the pos++ at the loop end steps
    // onto the next tag. An unlisted tag falls to default and advances only one character, so its
    // data characters are then read as tags.
    int pos = 5; // fields start at offset 5
    while (pos < len) {
      switch (payBuffer[pos]) {
      case 0x02: // PAN
        if (len > pos + 2) {
          // The length prefix is two characters, each holding 0xF0 plus one decimal digit. For
          // example, 0xF0 0xF8 gives cc = 0*10 + 8 = 8 data bytes after the prefix.
          int cc = (payBuffer[pos + 1] - 0xF0) * 10 + (payBuffer[pos + 2] - 0xF0);
          // When the declared data runs past the buffer, or cc exceeds 10, the method returns and
          // no further field of this message is read.
          if (len < pos + 2 + cc + 1)
            return;
          if (cc > 10)
            return;
          if (getPan() == null || getPan().length() == 0) {
            strBuf = new StringBuffer();
            // Each data byte becomes two hex digits, so cc = 5 yields ten digits; setPan then
            // drops a trailing 'f'.
            for (int j = pos + 3; j < pos + 3 + cc; j++) {
              strBuf.append(DataConverter.charToHex(payBuffer[j]));
            }
            setPan(strBuf.toString());
          }
          // Traced for cc = 5 with the tag at p: pos += 5, pos += 2, then the loop adds 1, giving
          // p + 8. That is just past the data at p+3..p+7.
          pos += cc;
        }
        pos += 2;
        break;

      case 0x03:
        // The three bytes after the tag become six hex digits, kept only while no clearing code is
        // set.
        if (len > pos + 3 && (getClearingCode() == null || getClearingCode().length() == 0)) {
          setAbwicklungsKz(DataConverter.charToHex(payBuffer[pos + 1])
              + DataConverter.charToHex(payBuffer[pos + 2])
              + DataConverter.charToHex(payBuffer[pos + 3]));
        }
        pos += 3;
        break;

      case 0x04: // amount
        if (len > pos + 6 && getTotalAmount() == null) {
          // Six BCD bytes follow the tag. The offset passed is twice the character index, and 12
          // digits are read, matching the six characters skipped. The first amount found is kept.
          setTotalAmount(Long.valueOf(DataConverter.decodeBcdLong(payBuffer, (pos + 1) << 1, 12)));
        }
        pos += 6;
        break;

      case 0x0B: // TraceNr
        if (len > pos + 3 && getTraceNr() == null) {
          // Three bytes, six BCD digits; the first trace number found is kept.
          setTraceNr(Integer.valueOf(DataConverter.decodeBcdInt(payBuffer, (pos + 1) << 1, 6)));
        }
        pos += 3;
        break;

      case 0x0C: // Zeit
        if (len > pos + 3) {
          // Date and time share one Calendar, created here on first need, so whichever of tags
          // 0x0C and 0x0D comes first, both end up in the same instance. Later occurrences
          // overwrite the values, and fields not set keep the moment of creation.
          if (getCalendar() == null) setCalendar(Calendar.getInstance());
          int hours = DataConverter.decodeBcdInt(payBuffer, (pos + 1) << 1, 2);
          int minutes = DataConverter.decodeBcdInt(payBuffer, (pos + 2) << 1, 2);
          int seconds = DataConverter.decodeBcdInt(payBuffer, (pos + 3) << 1, 2);
          getCalendar().set(Calendar.HOUR_OF_DAY, hours);
          getCalendar().set(Calendar.MINUTE, minutes);
          getCalendar().set(Calendar.SECOND, seconds);
        }
        pos += 3;
        break;

      case 0x0D: // Datum
        if (len > pos + 3) {
          if (getCalendar() == null) setCalendar(Calendar.getInstance());
          int day = DataConverter.decodeBcdInt(payBuffer, (pos + 1) << 1, 2);
          // Calendar months start at JANUARY = 0, so a month pair of 12 becomes 11, which is
          // DECEMBER. The two year digits are added to 2000.
          int month = DataConverter.decodeBcdInt(payBuffer, (pos + 2) << 1, 2) + Calendar.JANUARY - 1;
          int year = DataConverter.decodeBcdInt(payBuffer, (pos + 3) << 1, 2) + 2000;
          getCalendar().set(Calendar.DAY_OF_MONTH, day);
          getCalendar().set(Calendar.MONTH, month);
          getCalendar().set(Calendar.YEAR, year);
        }
        pos += 3;
        break;

      case 0x0E: //Verfallsdatum
        if (len > pos + 2 && (getExpiry() == null || getExpiry() == null)) {
          Calendar c = Calendar.getInstance();
          // Only the year and month come from the card, in that order. The day is set to the first,
          // so a shorter month does not roll over; the time stays at the moment of parsing.
          c.set(Calendar.DAY_OF_MONTH, 1);
          c.set(Calendar.YEAR, 2000 + DataConverter.decodeBcdInt(payBuffer, (pos + 1) << 1, 2));
          c.set(Calendar.MONTH, DataConverter.decodeBcdInt(payBuffer, (pos + 2) << 1, 2) - 1);
          setExpiry(c);
        }
        pos += 2;
        break;

      case 0x16:
        // Tags 0x16, 0x8A and 0xAF carry one data byte, 0xA6 and 0xD9 carry two, and 0x8E and 0xB6
        // carry eight. They are stepped over without storing anything.
        pos += 1;
        break;

      case 0x17:
        if (len > pos + 2)
          setCardSequenceNr(Integer.valueOf(DataConverter.decodeBcdInt(payBuffer, (pos + 1) << 1, 4)));
        pos += 2;
        break;

      case 0x19: // payment type
        // The payment type is the raw character value after the tag, and a later occurrence
        // overwrites it. getTransactionType and isVerified split it into its high and low nibbles.
        if (len > pos + 1) setPaymentType(new Integer((short) payBuffer[pos + 1]));
        pos += 1;
        break;

      case 0x22:
        if (len > pos + 2) {
          int cc = (payBuffer[pos + 1] - 0xF0) * 10 + (payBuffer[pos + 2] - 0xF0);
          if (len < pos + 2 + cc + 1)
            return;
          if (cc > 14)
            return;
          if (getEpan() == null || getEpan().length() == 0) {
            strBuf = new StringBuffer();
            // Reading starts one byte later than for the PAN, so the first data byte is left out:
            // cc = 8 yields 7 bytes, or 14 hex digits.
            int bstart = pos + 3 + 1;
            for (int j = bstart; j < pos + 3 + cc; j++) {
              strBuf.append(DataConverter.charToHex(payBuffer[j]));
            }
            setEpan(strBuf.toString());
          }
          pos +=  cc;
        }
        pos += 2;
        break;

      case 0x23:
        if (len > pos + 2) {
          // Tags 0x23, 0x2D, 0xB7 and 0xDA are stepped over using their two-digit length, and the
          // same bounds check stops parsing when the data would run past the end.
          int cc = (payBuffer[pos + 1] - 0xF0) * 10 + (payBuffer[pos + 2] - 0xF0);
          if (len < pos + 2 + cc + 1)
            return;
          pos +=  cc;
        }
        pos += 2;
        break;

      case 0x24:
        if (len > pos + 3) {
          // A three-digit length prefix: 0xF1 0xF2 0xF5 gives 125. The data spans pos+4 to
          // pos+3+cc, and the next tag is read at pos+4+cc.
          int cc = (payBuffer[pos + 1] - 0xF0) * 100 + (payBuffer[pos + 2] - 0xF0) * 10 + (payBuffer[pos + 3] - 0xF0);
          if (len < pos + 3 + cc + 1)
            return;
          pos +=  cc;
        }
        pos += 3;
        break;

      case 0x25: // POSnrAlt
        // Six bytes become 12 hex digits, kept only while no old POS number is set.
        if (len > pos + 6)
          if (getPosNrAlt() == null || getPosNrAlt().length() == 0)
            setPosNrAlt(DataConverter.charToHex(payBuffer[pos + 1])
              + DataConverter.charToHex(payBuffer[pos + 2])
              + DataConverter.charToHex(payBuffer[pos + 3])
              + DataConverter.charToHex(payBuffer[pos + 4])
              + DataConverter.charToHex(payBuffer[pos + 5])
              + DataConverter.charToHex(payBuffer[pos + 6]));
        pos += 6;
        break;

      case 0x29:
        // Four bytes become eight hex digits, kept from the first occurrence.
        if (len > pos + 4)
          if (getTerminalId() == null || getTerminalId().length() == 0)
            setTerminalId(DataConverter.charToHex(payBuffer[pos + 1])
              + DataConverter.charToHex(payBuffer[pos + 2])
              + DataConverter.charToHex(payBuffer[pos + 3])
              + DataConverter.charToHex(payBuffer[pos + 4]));
        pos += 4;
        break;

      case 0x2A:
        if (len > pos + 15 && (getVuNr() == null || getVuNr().length() == 0)) {
          // Fifteen characters of text follow the tag. Trailing NUL characters are cut by counting
          // j down from 15: ten characters followed by five zeros give j = 10 and a ten-character
          // substring, which is then trimmed.
          int j = 15;
          while (j > 0 && payBuffer[pos + j] == 0)
            j--;
          setVuNr(message.substring(pos + 1,  pos + 1 + j).trim());
        }
        pos += 15;
        break;

      case 0x2B: // Hsn
        // Hsn and Tsn both take four bytes as eight hex digits, each kept from its first
        // occurrence.
        if (len > pos + 4 && (getHsn() == null || getHsn().length() == 0)) {
          setHsn(DataConverter.charToHex(payBuffer[pos + 1])
              + DataConverter.charToHex(payBuffer[pos + 2])
              + DataConverter.charToHex(payBuffer[pos + 3])
              + DataConverter.charToHex(payBuffer[pos + 4]));
        }
        pos += 4;
        break;

      case 0x2C: // Tsn
        if (len > pos + 4 && (getTsn() == null || getTsn().length() == 0)) {
          setTsn(DataConverter.charToHex(payBuffer[pos + 1])
              + DataConverter.charToHex(payBuffer[pos + 2])
              + DataConverter.charToHex(payBuffer[pos + 3])
              + DataConverter.charToHex(payBuffer[pos + 4]));
        }
        pos += 4;
        break;

      case 0x2D:
        if (len > pos + 2) {
          int cc = (payBuffer[pos + 1] - 0xF0) * 10
            + (payBuffer[pos + 2] - 0xF0);
          if (len < pos + 2 + cc + 1)
            return;
          pos +=  cc;
        }
        pos += 2;
        break;

      case 0x2E:
        if (len > pos + 3) {
          int cc = (payBuffer[pos + 1] - 0xF0) * 100
            + (payBuffer[pos + 2] - 0xF0) * 10
            + (payBuffer[pos + 3] - 0xF0);
          if (len < pos + 3 + cc + 1)
            return;
          pos +=  cc;
        }
        pos += 3;
        break;

      case 0x3B:
        // Eight bytes follow the tag, and leading zero bytes are skipped. Three zeros followed by
        // "12345" give count 3, and since every remaining character is a letter, digit or space,
        // the text "12345" is stored. Any other remaining character switches the whole rest to
        // upper-case hex. Eight zero bytes store an empty string.
        if (len > pos + 8 && (getAid() == null || getAid().length() == 0)) {
          int count = 0;
          while (count < 8 && payBuffer[pos + count + 1] == 0)
            count++;
          strBuf = new StringBuffer();
          boolean validEty = true;
          int i = count;
          while (i < 8 && validEty) {
            char c = payBuffer[pos + i + 1];
            validEty = Character.isLetterOrDigit(c) || Character.isWhitespace(c);
            i++;
          }
          if (validEty) {
            for (int j = count; j < 8; j++) {
              strBuf.append(payBuffer[pos + j + 1]);
            }
          }
          else {
            for (int j = count; j < 8; j++) {
              strBuf.append(DataConverter.charToHex(payBuffer[pos + j + 1]).toUpperCase());
            }
          }
          setAid(strBuf.toString());
        }
        pos += 8;
        break;

      case 0x46:
        if (len > pos + 3) {
          int cc = (payBuffer[pos + 1] - 0xF0) * 100
            + (payBuffer[pos + 2] - 0xF0) * 10
            + (payBuffer[pos + 3] - 0xF0);
          if (len < pos + 3 + cc + 1)
            return;
          if (getCardId() == null || getCardId().length() == 0)
            setCardId(message.substring(pos + 3 + 1, pos + 3 + 1 + cc));
          pos +=  cc;
        }
        pos += 3;
        break;

      case 0x49:
        if (len > pos + 2 && (getCurrency() == null || getCurrency().length() == 0))
          setCurrency(DataConverter.charToHex(payBuffer[pos + 1]) + DataConverter.charToHex(payBuffer[pos + 2]));
        pos += 2;
        break;

      case 0x60: // PrintText
        if (len > pos + 3) {
          int cc = (payBuffer[pos + 1] - 0xF0) * 100
            + (payBuffer[pos + 2] - 0xF0) * 10
            + (payBuffer[pos + 3] - 0xF0);
          if (len < pos + 3 + cc + 1)
            return;
          // Print text longer than 80 characters ends parsing of the whole message, not just this
          // field.
          if (cc > 80)
            return;
          if (getDruckText() == null || getDruckText().length() == 0)
            setDruckText(message.substring(pos + 3 + 1, pos + 3 + 1 + cc));
          pos += cc;
        }
        pos += 3;
        break;

      case 0x66:
        if (len > pos + 3) {
          int cc = (payBuffer[pos + 1] - 0xF0) * 100
            + (payBuffer[pos + 2] - 0xF0) * 10
            + (payBuffer[pos + 3] - 0xF0);
          if (len < pos + 3 + cc + 1)
            return;
          if (getFlottenkartenDaten() == null || getFlottenkartenDaten().length() == 0)
            setFlottenkartenDaten(message.substring(pos + 3 + 1, pos + 3 + 1 + cc));
          pos += cc;
        }
        pos += 3;
        break;

      case 0x78: // EMV data and receipt header
        if (len > pos + 3) {
          int cc = (payBuffer[pos + 1] - 0xF0) * 100
            + (payBuffer[pos + 2] - 0xF0) * 10
            + (payBuffer[pos + 3] - 0xF0);
          if (len < pos + 3 + cc + 1)
            return;
          // EftMessage receives a full copy of the message plus the start and length of the field.
          // Its terminalText and merchantData replace emvData and receiptHeader on every
          // occurrence, with no emptiness check.
          EftMessage emvMsg = new EftMessage(message.toCharArray(), pos + 3 + 1, cc);
          setEmvData(emvMsg.terminalText);
          setReceiptHeader(emvMsg.merchantData);
          pos += cc;
        }
        pos += 3;
        break;

      case 0x79: // EMV data and receipt header, variable length prefix
        // ProtocolBase.parseLength reads the length starting at pos+1, and the bounds check adds
        // its additionalBytes so the whole field must fit.
        CounterPair lenSrcPair = ProtocolBase.parseLength(payBuffer, pos + 1);
        if (len < pos + 1 + lenSrcPair.additionalBytes + lenSrcPair.length + 1)
          return;
        EftMessage emvMsg = new EftMessage(message.toCharArray(), pos + 1 + lenSrcPair.additionalBytes + 1, lenSrcPair.length);
        setEmvData(emvMsg.terminalText);
        setReceiptHeader(emvMsg.merchantData);
        // Together with the final pos++, this moves 2 + additionalBytes + length characters past
        // the tag.
        pos += 1 + lenSrcPair.additionalBytes + lenSrcPair.length;
        break;

      case 0x87: // Belegnr
        if (len > pos + 2 && getReceiptNr() == null) {
          // Two bytes give four BCD digits; the first receipt number found is kept.
          setReceiptNr(Integer.valueOf(DataConverter.decodeBcdInt(payBuffer, (pos + 1) << 1, 4)));
        }
        pos += 2;
        break;

      case 0x88: //cardtype
        if (len > pos + 1 && (getZahlungsmittel() == null || getZahlungsmittel().length() == 0)) {
          // The card type is the character value after the tag, boxed as an Integer.
          setCardType(Integer.valueOf(payBuffer[pos + 1]));
        }
        pos += 1;
        break;

      case 0x8A:
        pos += 1;
        break;

      case 0x8E:
        pos += 8;
        break;

      case 0x9C: //Genehmigungsnr.
        // Six bytes become 12 hex digits, kept only while no approval number is set.
        if (len > pos + 6 && (getGenehmigungsNr() == null || getGenehmigungsNr().length() == 0))
          setGenehmigungsNr(DataConverter.charToHex(payBuffer[pos + 1])
            + DataConverter.charToHex(payBuffer[pos + 2])
            + DataConverter.charToHex(payBuffer[pos + 3])
            + DataConverter.charToHex(payBuffer[pos + 4])
            + DataConverter.charToHex(payBuffer[pos + 5])
            + DataConverter.charToHex(payBuffer[pos + 6]));
        pos += 6;
        break;

      case 0xA3:
        // Two bytes become four hex digits, such as "0001". translateText and the receipt builders
        // map these digits to words.
        if (len > pos + 2 && (getZahlungsart() == null || getZahlungsart().length() == 0))
          setZahlungsart(DataConverter.charToHex(payBuffer[pos + 1])
              + DataConverter.charToHex(payBuffer[pos + 2]));
        pos += 2;
        break;

      case 0xA6:
        pos += 2;
        break;

      case 0xAF:
        pos += 1;
        break;

      case 0xB5:
        if (len > pos + 3) {
          int cc = (payBuffer[pos + 1] - 0xF0) * 100
            + (payBuffer[pos + 2] - 0xF0) * 10
            + (payBuffer[pos + 3] - 0xF0);
          if (len < pos + 3 + cc + 1)
            return;
          // The payment file is cc characters of text, kept only while the current value is null
          // or empty.
          if (getBezahlDatei() == null || getBezahlDatei().length() == 0)
            setBezahlDatei(message.substring(pos + 3 + 1, pos + 3 + 1 + cc));
          pos += cc;
        }
        pos += 3;
        break;

      case 0xB6:
        pos += 8;
        break;

      case 0xB7:
        if (len > pos + 2) {
          int cc = (payBuffer[pos + 1] - 0xF0) * 10
            + (payBuffer[pos + 2] - 0xF0);
          if (len < pos + 2 + cc + 1)
            return;
          pos += cc;
        }
        pos += 2;
        break;

      case 0xBA:
        if (len > pos + 5 && (getAidParameter() == null || getAidParameter().length() == 0)) {
          // Five bytes become ten upper-case hex digits for the AID parameter.
          setAidParameter(DataConverter.charToHex(payBuffer[pos + 1]).toUpperCase()
              + DataConverter.charToHex(payBuffer[pos + 2]).toUpperCase()
              + DataConverter.charToHex(payBuffer[pos + 3]).toUpperCase()
              + DataConverter.charToHex(payBuffer[pos + 4]).toUpperCase()
              + DataConverter.charToHex(payBuffer[pos + 5]).toUpperCase());
        }
        pos += 5;
        break;

      case 0xBD: // AID Parameter Offline
        if (len > pos + 2) {
          int cc = (payBuffer[pos + 1] - 0xF0) * 10
            + (payBuffer[pos + 2] - 0xF0);
          if (len < pos + 2 + cc + 1)
            return;
          if (cc > 99)
            return;
          if (getAidOffline() == null || getAidOffline().length() == 0) {
            strBuf = new StringBuffer();
            // Data starts right after the two-digit prefix. A space follows the bytes at indices
            // 0, 1, 2, 3, 6, 8, 11, 12, 13 and 15. Four bytes A1 B2 C3 D4 give "A1 B2 C3 D4 " with
            // a trailing space, and longer fields group their later bytes in pairs and triples.
            for (int i = 0; i < cc; i++) {
              strBuf.append(DataConverter.charToHex(payBuffer[pos + 3 + i]));
              if (i == 0 || i == 1 || i == 2 || i == 3
                  || i == 6 || i == 8 || i == 11 || i == 12
                  || i == 13 || i == 15)
                strBuf.append(' ');
            }
            setAidOffline(strBuf.toString().toUpperCase());
          }
          pos +=  cc;
        }
        pos += 2;
        break;

      case 0xBE: // StornoID Offline
        // Eight bytes become 16 hex digits, kept from the first occurrence.
        if (len > pos + 8 && (getStornoIdOffline() == null || getStornoIdOffline().length() == 0))
          setStornoIdOffline(DataConverter.charToHex(payBuffer[pos + 1])
            + DataConverter.charToHex(payBuffer[pos + 2])
            + DataConverter.charToHex(payBuffer[pos + 3])
            + DataConverter.charToHex(payBuffer[pos + 4])
            + DataConverter.charToHex(payBuffer[pos + 5])
            + DataConverter.charToHex(payBuffer[pos + 6])
            + DataConverter.charToHex(payBuffer[pos + 7])
            + DataConverter.charToHex(payBuffer[pos + 8]));
        pos += 8;
        break;

      case 0xBF: // Card-Nr.
        if (len > pos + 2) {
          strBuf = new StringBuffer();
          int cc = (payBuffer[pos + 1] - 0xF0) * 10
              + (payBuffer[pos + 2] - 0xF0);
          if (len < pos + 2 + cc + 1)
            return;
          if (cc > 10)
            return;
          // Only a null card number counts as unset, so an empty string stored earlier blocks
          // later values. The digits are uppercased before the filler check.
          if (getCardNr() == null) {
            for (int i = pos + 3; i < pos + 3 + cc; i++) {
              strBuf.append(DataConverter.charToHex(payBuffer[i]));
            }
            String str = strBuf.toString().toUpperCase();
            // the string is upper case here, so the filler digit is 'F'
            if (str.length() > 0 && str.charAt(str.length() - 1) == 'F')
              setCardNr(str.substring(0, str.length() - 1));
            else
              setCardNr(str);
          }
          pos += cc;
        }
        pos += 2;
        break;

      case 0xC7: // AI bit field
        if (len > pos + 2) {
          // Two raw bytes with no 0xF0 offset combine high byte first: 0x02 and 0x48 give 0x0248,
          // which logAiBit turns into flags.
          int cc = (payBuffer[pos + 1] << 8)
              + (payBuffer[pos + 2]);
          logAiBit(cc);
        }
        pos += 2;
        break;

      case 0xD8: // Message
        if (len > pos + 3) {
          int cc = (payBuffer[pos + 1] - 0xF0) * 100
            + (payBuffer[pos + 2] - 0xF0) * 10
            + (payBuffer[pos + 3] - 0xF0);
          if (len < pos + 3 + cc + 1)
            return;
          // The cc characters after the three-digit prefix go to handleMessage as their own
          // tag/length/value block.
          handleMessage(message.substring(pos + 1 + 3, pos + 1 + 3 + cc));
          pos += cc;
        }
        pos += 3;
        break;

      case 0xD9:
        pos += 2;
        break;

      case 0xDA:
        if (len > pos + 2) {
          int cc = (payBuffer[pos + 1] - 0xF0) * 10
            + (payBuffer[pos + 2] - 0xF0);
          if (len < pos + 2 + cc + 1)
            return;
          pos += cc;
        }
        pos += 2;
        break;

      case 0xDB: // Kartenname
        if (len > pos + 2) {
          int cc = (payBuffer[pos + 1] - 0xF0) * 10
            + (payBuffer[pos + 2] - 0xF0);
          if (len < pos + 2 + cc + 1)
            return;
          if (cc > 99)
            return;
          // The last of the cc characters is left out, so cc = 9 gives eight characters of name. A
          // zero length sets nothing, and a later occurrence overwrites the name.
          if (cc > 0)
            setCardName(message.substring(pos + 2 + 1, pos + 2 + 1 + cc - 1));
          pos += cc;
        }
        pos += 2;
        break;

      case 0xDC: // Diagnosecode
        if (len > pos + 2) {
          int cc = (payBuffer[pos + 1] - 0xF0) * 10
            + (payBuffer[pos + 2] - 0xF0);
          if (len < pos + 2 + cc + 1)
            return;
          if (cc > 99)
            return;
          // Same hex-and-space grouping as the 0xBD case, kept only while no diagnosis code is
          // set.
          if (getDiagCode() == null || getDiagCode().length() == 0) {
            strBuf = new StringBuffer();
            for (int i = 0; i < cc; i++) {
              strBuf.append(DataConverter.charToHex(payBuffer[pos + 3 + i]));
              if (i == 0 || i == 1 || i == 2 || i == 3
                  || i == 6 || i == 8 || i == 11 || i == 12
                  || i == 13 || i == 15)
                strBuf.append(' ');
            }
            setDiagCode(strBuf.toString().toUpperCase());
          }
          pos +=  cc;
        }
        pos += 2;
        break;

      default:
      }
      pos++;
    }
  }

  /** Parses the tag/length/value data of a message block. */
  @Override
  protected final void handleMessage(String message) {
    // The message must be non-null. It is the body of a 0xD8 field, and every value here is
    // preceded by a one-character length read as its raw character value.
    char[] payBuffer = message.toCharArray();
    int pos = 0;
    // Because len is one less than the buffer, a tag is only started where at least one more
    // character follows to hold its length.
    int len = payBuffer.length - 1;
    while (pos < len) {
      switch (payBuffer[pos]) {
      // For two-character tags beginning with 0xDF, only the second byte 0x25 has its value
      // skipped. Any other second byte advances just past the two tag characters.
      case 0xDF:
        pos++;
        if (pos < len)
          switch (payBuffer[pos]) {
          case 0x25:
            // Traced with the second tag byte at s and length L at s+1: pos becomes s+1+L, and the
            // loop's pos++ lands on s+2+L, right after the value.
            pos  += 1  + payBuffer[pos + 1];
            break;
          default:
          }
        break;

      case 0x84:
        pos++;
        // A value that would run past the buffer ends the whole block. Otherwise each value
        // character is hex-encoded, uppercased and kept as emvAid while that is empty.
        int partLen = payBuffer[pos];
        if (pos + 1 + partLen > payBuffer.length)
          return;
        if (getEmvAid() == null || getEmvAid().length() == 0)
          setEmvAid(DataConverter.hexEncodeEach(message.substring(pos + 1, pos + 1 + partLen), "").toUpperCase());
        pos += partLen;
        break;

      case 0x50:
        pos++;
        partLen = payBuffer[pos];
        if (pos + 1 + partLen > payBuffer.length)
          return;
        if (getEmvApplication() == null || getEmvApplication().length() == 0) {
          // The application label is taken as the raw characters of the value.
          setEmvApplication(new String(payBuffer, pos + 1, partLen));
        }
        pos += partLen;
        break;

      case 0x5F:
        pos++;
        if (pos < len)
          switch (payBuffer[pos]) {
          case 0x24: // Expire
            pos++;
            partLen = payBuffer[pos];
            // Only a six-character value is stored: characters a b c d e f become "20ab-cd-ef".
            // Any other length is skipped without storing.
            if (partLen == 0x06 && pos + partLen < payBuffer.length) // Länge der Zahlen muss stimmen
              setEmvApplicationExpires(new String("20" + payBuffer[pos + 1] + payBuffer[pos + 2] + "-" + payBuffer[pos + 3] + payBuffer[pos + 4] + "-" + payBuffer[pos + 5] + payBuffer[pos + 6]));
            pos += partLen;
            break;

          case 0x25: // Start
            pos++;
            partLen = payBuffer[pos];
            if (partLen == 0x06 && pos + partLen < payBuffer.length) // Länge der Zahlen muss stimmen
              setEmvApplicationStarts(new String("20" + payBuffer[pos + 1] + payBuffer[pos + 2] + "-" + payBuffer[pos + 3] + payBuffer[pos + 4] + "-" + payBuffer[pos + 5] + payBuffer[pos + 6]));
            pos += partLen;
            break;

          case 0x34:
            pos++;
            // Tags 0x5F34, 0x57 and 0x5A, as well as unknown single-character tags in default, are
            // skipped by their length character. Other tags beginning with 0x5F advance only past
            // their two tag characters.
            pos += payBuffer[pos];
            break;

          default:
          }
        break;

      case 0x57:
        pos++;
        pos += payBuffer[pos];
        break;

      case 0x5a:
        pos++;
        pos += payBuffer[pos]; //Länge
        break;

      default:
        pos++;
        pos += payBuffer[pos]; //Länge
        break;
      }
      pos++;
    }
  }

  //---------------------------------------------------------------------------

  /** Sets the flags that belong to the bits of the AI bit field. */
  @Override
  public final synchronized void logAiBit(int bits) {
    // The superclass handles the bits first, then each tested bit sets one flag on its own; a
    // cleared bit never resets a flag. For example, 0x0248 sets emvDiagnose (0x200), tkmDiagnose
    // (0x40) and opt (0x08), while 0x100 sets reserved and 0x80 sets cashCrop.
    super.logAiBit(bits);

    if ((bits & 0x80) == 0x80) {
      setCashCropNeeded(true);
    }

    if ((bits & 0x100) == 0x100) {
      setReserved(true);
    }

    if ((bits & 0x200) == 0x200) {
      setEmvDiagnoseNeeded(true);
    }

    if ((bits & 0x08) == 0x08) {
      setOptNeeded(true);
    }

    if ((bits & 0x40) == 0x40) {
      setTkmDiagnoseNeeded(true);
    }
  }

  @Override
  public final boolean isVerified() {
    // True only for card types 2, 7, 9 or 0x2E with a payment type whose high nibble is not 0x30
    // and with no EMV AID. Card type 7 with payment type 0x40 is verified, while payment type 0x31
    // is not.
    int type = getCardType() == null ? -1 : getCardType().intValue();
    if ((type == 2 || type == 9 || type == 7 || type == 0x2e)
        && getPaymentType() != null
        && (getPaymentType().intValue() & 0xf0) != 0x30
        && !hasEmvAid()
    )
      return true;
    return false;
  }

  @Override
  public final boolean isSigned() {
    // True exactly when a payment type has been set; the value itself does not affect the result.
    if (getPaymentType() != null) {
      getPaymentType().intValue();
      return true;
    }
    return false;
  }

  /** Builds a receipt when the device has produced none. */
  @Override
  public final String getStatusText() {
    // Returns null when neither PAN nor ePAN is known. Otherwise it builds the same 24-column
    // receipt as buildReceipt, using the connection held by the superclass.
    DeviceConfiguration cfg = connection;
    PaymentResponse paymentResp = this;
    String replacement = null;
    if ((paymentResp.getPan() == null || paymentResp.getPan().length() == 0) && (paymentResp.getEpan() == null || paymentResp.getEpan().length() == 0)) {
    } else {
      Log.warn("\t\tReceipt is generated by LUIS ePayment, because device hasn't produced any!");
      // getTotalAmount and getCalendar must be non-null below, or building the receipt throws.
      long totalAmount = paymentResp.getTotalAmount();
      boolean error = false;
      // Error codes 0 and 0x2700 count as success. Any other non-null code prints the framed abort
      // notice and drops the success line and the keep-receipt line.
      if (getErrorCode() != null && paymentResp.getErrorCode().intValue() != 0
          && paymentResp.getErrorCode().intValue() != 0x2700)
        error = true;
      NumberFormat fmt = DecimalFormat.getCurrencyInstance();
      // The amount is in cents: 1250 becomes 12.5 and is then formatted in the default locale's
      // currency style.
      String amtEuro = fmt.format(totalAmount / 100.0);
      String merch = paymentResp.buildReceiptHeader(24, cfg);
      String pan = paymentResp.getPan() == null || paymentResp.getPan().length() == 0 ? paymentResp.getEpan() : paymentResp.getPan();
      // Every 'd' in the hex card number becomes '/' before the number is masked for printing.
      pan = pan.replace('d', '/');
      int belegnr = paymentResp.getReceiptNr() == null ? 0 : paymentResp.getReceiptNr().intValue();
      String kdBeleg;
      // Receipt type 0 prints the merchant title, 2 the journal title and 3 the copy title; null
      // or any other value prints the customer title.
      if (paymentResp.getReceiptType() == null)
        kdBeleg = "-K-U-N-D-E-N-B-E-L-E-G-";
      else if (paymentResp.getReceiptType().intValue() == 0)
        kdBeleg = "H-\u00C4-N-D-L-E-R-B-E-L-E-G";
      else if (paymentResp.getReceiptType().intValue() == 2)
        kdBeleg = "J-O-U-R-N-A-L-B-E-L-E-G";
      else if (paymentResp.getReceiptType().intValue() == 3)
        kdBeleg = "--B-E-L-E-G-K-O-P-I-E--";
      else
        kdBeleg = "-K-U-N-D-E-N-B-E-L-E-G-";
      String sequenzNr = paymentResp.getCardSequenceNr() == null ? null : paymentResp.getCardSequenceNr().toString();
      // On error, a framed abort notice is printed. Otherwise the print text, if there is one, is
      // centred between two rows of '='; if there is none, nothing is added.
      String nok = error ? "########################" + FileUtil.LINE_SEPARATOR
         + "########################" + FileUtil.LINE_SEPARATOR
         + FileUtil.LINE_SEPARATOR
         + centerText("Vorgang abgebrochen", 24)
         + FileUtil.LINE_SEPARATOR
         + "########################" + FileUtil.LINE_SEPARATOR
         + "########################" + FileUtil.LINE_SEPARATOR
         : paymentResp.getDruckText() == null || paymentResp.getDruckText().length() == 0 ? ""
         : "========================" + FileUtil.LINE_SEPARATOR
         + centerText(paymentResp.getDruckText(), 24)
         + "========================" + FileUtil.LINE_SEPARATOR;
       String ok = error ? "" : "Transaktion erfolgreich";
      String zm = paymentResp.getZahlungsart();
      // formatAmountLine returns "" for a null or empty value, so lines for missing fields vanish
      // from the receipt. A null or "0000" payment kind centres an empty line.
      replacement = kdBeleg + FileUtil.LINE_SEPARATOR
        + FileUtil.LINE_SEPARATOR
        + FileUtil.LINE_SEPARATOR
        + merch + FileUtil.LINE_SEPARATOR
        + formatAmountLine("Terminal-ID:", paymentResp.getTerminalId(), 24)
        + formatAmountLine("TA-Nr " + (paymentResp.getTraceNr() == null ? "" :
        paymentResp.getTraceNr().toString()), "BNr " + belegnr, 24) + FileUtil.LINE_SEPARATOR
        + centerText(zm == null || zm.equals("0000") ? "" :
        zm.equals("0001") ? "Zahlung" :
        zm.equals("0002") ? "Stornierung" :
        zm.equals("0004") ? "Gutschrift" :
        zm.equals("0008") ? "Zahlung" : "unbekannt", 24)
        + centerText(paymentResp.getCardName(), 24) + FileUtil.LINE_SEPARATOR
        + formatAmountLine("EUR", amtEuro, 24) + FileUtil.LINE_SEPARATOR
        + formatAmountLine("PAN", DataConverter.maskCardNumber(pan), 24)
        + formatAmountLine("Karten-Sequenz-Nr", sequenzNr, 24)
        + formatAmountLine("g\u00fcltig bis", paymentResp.getExpiry() == null ? null : DataConverter.monthYearFormat.format(paymentResp.getExpiry().getTime()), 24)
        + formatAmountLine("EMV-AID", paymentResp.getEmvAid(), 24)
        + formatAmountLine("VU-Nr", paymentResp.getVuNr(), 24)
        + formatAmountLine("AIDPara", paymentResp.getAidParameter(), 24)
        + formatAmountLine("Genehmigungs-Nr", paymentResp.getAid(), 24)
        + formatAmountLine(DataConverter.dateTimeFormat.format(paymentResp.getCalendar().getTime()), "Uhr", 24)
        + formatAmountLine("EMV-Daten", paymentResp.getEmvData(), 24)
        + FileUtil.LINE_SEPARATOR
        + centerText(ok, 24) + FileUtil.LINE_SEPARATOR
        + nok
        + FileUtil.LINE_SEPARATOR
        + (error ? "" : "BITTE BELEG AUFBEWAHREN")
        + FileUtil.LINE_SEPARATOR + FileUtil.LINE_SEPARATOR + FileUtil.LINE_SEPARATOR + FileUtil.LINE_SEPARATOR + FileUtil.LINE_SEPARATOR + FileUtil.LINE_SEPARATOR;
    }
    return replacement;
  }

  //===========================================================================

  @Override
  public final String getTransactionType() {
    if (getPaymentType() == null)
      return "";

    // The payment type splits into a high nibble for the kind of payment and a low nibble for an
    // addition. For example, 0x41 gives the floor-limit text followed by ". Customer not present
    // (mail order)."
    short slotType = (short) (getPaymentType().intValue() & 0xf0);
    short ftqs = (short) (getPaymentType().intValue() & 0x0f);

    String description;
    switch (slotType) {
    case 0x00:
      description = "OFFLINE (debit note: e. g. German ELV)";
      break;
    case 0x10:
      description = "Online (compatible to 0x20)";
      break;
    case 0x20:
      description = "ONLINE (debit note: e. g. German Online)";
      break;
    case 0x30:
      description = "debit card (with PIN, e. g. girocard)";
      break;
    case 0x40:
      description = "Standard depending on floor limit or credit card";
      break;
    case 0x50:
      description = "Booking despite exceeding limit";
      break;
    case 0x70:
      description = "credit card";
      break;
    case 0x80:
      description = "no payment type (user selection)";
      break;
    case 0x90:
      description = "P-CARD";
      break;
    case 0xA0:
      description = "GeldKarte";
      break;
    case 0xB0:
      description = "fallback";
      break;
    default:
      description = "";
      break;
    }

    String extension;
    // Only the exact values 1, 2, 4 and 8 add text, so a combined low nibble such as 0x03 adds
    // nothing.
    switch (ftqs) {
    case 0x01:
      extension = ". Customer not present (mail order).";
      break;
    case 0x02:
      extension = ". Rebook tip.";
      break;
    case 0x04:
      extension = ". Pre-authorisation or partial cancellation.";
      break;
    case 0x08:
      extension = ". Use manually entered card data.";
      break;
    default:
      extension = "";
      break;
    }
    return description + extension;
  }

  //---------------------------------------------------------------------------

  @Override
  public final String lookupCardName(Integer tip) {
    if (tip == null)
      return null;
    // Delegates to the CardTypeRegistry singleton, and a null code passes through as null.
    return CardTypeRegistry.getInstance().cardNameByFirstCode(tip.intValue());
  }

  @Override
  public final Integer mapCardType(Integer value) {
    if (value == null)
      return null;
    return CardTypeRegistry.getInstance().toSecondCode(Integer.valueOf(value.intValue()));
  }

  @Override
  protected final String translateText(String zahlungsart) {
    // The argument must be non-null, since equals is called on it. The mapping is the same one the
    // receipts use for their centred payment-kind line.
    if (zahlungsart.equals("0000")) return "";
    if (zahlungsart.equals("0001")) return "Zahlung";
    if (zahlungsart.equals("0002")) return "Stornierung";
    if (zahlungsart.equals("0004")) return "Gutschrift";
    if (zahlungsart.equals("0008")) return "Zahlung";
    return "unbekannt";
  }

  //===========================================================================

  @Override
  public final String describeReceiptType(Integer type) {
    // A null type yields the text "null" rather than a null reference.
    if (type == null)
      return "null";

    switch(type.intValue()) {
    case 0:
      return "merchant receipt";
    case 1:
      return "customer receipt";
    case 2:
      return "journal receipt";
    case 3:
      return "last receipt";
    default:
      return "unknown";
    }
  }

  //===========================================================================

  @Override
  public final short getStatusCode() {
    return (short) 2;
  }

  //===========================================================================

  @Override
  public final String toString() {
    // Appends only non-null fields after the superclass text. Card numbers are masked, and
    // fleet-card data is shown as hex with ':' separators.
    return super.toString()
        + (getErrorClass() == null ?
             "" :
             "error class:" + getErrorClass() + FileUtil.LINE_SEPARATOR)
        + (getHsn() == null ?
             "" :
             "Hsn        :" + getHsn() + FileUtil.LINE_SEPARATOR)
        + (getTsn() == null ?
             "" :
             "Tsn        :" + getTsn() + FileUtil.LINE_SEPARATOR)
        + (getClearingCode() == null ?
             "" :
             "Abwickel   :" + getClearingCode() + FileUtil.LINE_SEPARATOR)
        + (getEpan() == null ?
             "" :
             "ePAN       :" + DataConverter.maskCardNumber(getEpan()) + FileUtil.LINE_SEPARATOR)
        + (getPan() == null ?
             "" :
             "PAN.       :" + DataConverter.maskCardNumber(getPan()) + FileUtil.LINE_SEPARATOR)
        + (getZahlungsart() == null ?
             "" :
             "Meld.Typ   :" + getZahlungsart() + FileUtil.LINE_SEPARATOR)
        + (getPosNrAlt() == null ?
             "" :
             "POSnr alt  :" + getPosNrAlt() + FileUtil.LINE_SEPARATOR)
        + (getGenehmigungsNr() == null ?
             "" :
             "GenehmNr   :" + getGenehmigungsNr() + FileUtil.LINE_SEPARATOR)
        + (getCardId() == null ?
             "" :
             "cardID     :" + DataConverter.maskCardNumber(getCardId()) + FileUtil.LINE_SEPARATOR)
        + (getDruckText() == null ?
             "" :
             "DruckText  :" + getDruckText() + FileUtil.LINE_SEPARATOR)
        + (getBezahlDatei() == null ?
             "" :
             "BezahlDat  :" + getBezahlDatei() + FileUtil.LINE_SEPARATOR)
        + (getAidOffline() == null ?
             "" :
             "AIDPara ecc-offline:" + getAidOffline() + FileUtil.LINE_SEPARATOR)
        + (getStornoIdOffline() == null ?
             "" :
             "StornID ecc-offline:" + getStornoIdOffline() + FileUtil.LINE_SEPARATOR)
        + (getDiagCode() == null ?
             "" :
             "diagCode   :" + getDiagCode() + FileUtil.LINE_SEPARATOR)
        + (getFlottenkartenDaten() == null ?
             "" :
             "Flottenkarten-Daten       :" + DataConverter.hexEncodeEach(getFlottenkartenDaten(), ":") + FileUtil.LINE_SEPARATOR)
        + (getEmvAid() == null ?
             "" :
             "EMV-AID                   :" + getEmvAid() + FileUtil.LINE_SEPARATOR)
        + (getEmvData() == null ?
             "" :
             "EMVdata                   :" + getEmvData()+ FileUtil.LINE_SEPARATOR)
        + (getEmvApplication() == null ?
             "" :
             "EMV-App                   :" + getEmvApplication() + FileUtil.LINE_SEPARATOR)
        + (getEmvApplicationStarts() == null ?
             "" :
             "EMV-App starts            :" + getEmvApplicationStarts() + FileUtil.LINE_SEPARATOR)
        + (getEmvApplicationExpires() == null ?
             "" :
             "EMV-App expires           :" + getEmvApplicationExpires() + FileUtil.LINE_SEPARATOR)
        + (getReceiptHeader() == null ?
               "" :
               "receipt header            :" + getReceiptHeader() + FileUtil.LINE_SEPARATOR)
        ;
  }

  private boolean hasEmvAid() {
    // True only for a non-empty EMV AID; isVerified returns false whenever this holds.
    if (getEmvAid() != null && getEmvAid().length() > 0)
      return true;
    else
      return false;
  }

  private boolean isOnlineTransaction() {
    // Uses the same card-type set as isVerified: 2, 7, 9 and 0x2E.
    int type = getCardType() == null ? -1 : getCardType().intValue();
    return (type == 2 || type == 9 || type == 7 || type == 0x2e);
  }

  /** A receipt is required if a terminal id and a card number are known and the
   * payment is not verified. */
  private boolean isReceiptRequired() {
    // A receipt is needed only when a terminal id and a PAN or ePAN are present and isVerified
    // returns false, checked in that order.
    if (getTerminalId() == null || getTerminalId().length() == 0)
      return false;
    if ((getEpan() == null || getEpan().length() == 0) && (getPan() == null || getPan().length() == 0))
      return false;
    if (isVerified())
      return false;
    return true;
  }

  private final boolean hasResultCode() {
    // Uses the same success rule as the receipt builders: null, 0 and 0x2700 all give false.
    if (getErrorCode() == null || getErrorCode().intValue() == 0 || getErrorCode().intValue() == 0x2700)
      return false;
    else
      return true;
  }

  /**
   * Same layout as getStatusText, but with the configuration passed in. Here getZahlungsart must
   * be non-null, since zm.equals is called directly, and a missing expiry prints the text "null".
   */
  private String buildReceipt(DeviceConfiguration cfg) {
    String replacement = null;
    if ((getPan() == null || getPan().length() == 0) && (getEpan() == null || getEpan().length() == 0)) {
    } else {
      Log.warn("\t\tReceipt is generated by LUIS ePayment, because device hasn't produced any!");
      // Unboxing requires a total amount. A null total, like a null calendar further down, throws
      // a NullPointerException.
      long totalAmount = getTotalAmount();
      boolean error = false;
      if (getErrorCode() != null && getErrorCode().intValue() != 0 && getErrorCode().intValue() != 0x2700) error = true;
      NumberFormat fmt = DecimalFormat.getCurrencyInstance();
      String amtEuro = fmt.format(totalAmount / 100.0);
      String merch = buildReceiptHeader(24, cfg);
      String pan = getPan() == null || getPan().length() == 0 ? getEpan() : getPan();
      pan = pan.replace('d', '/');
      int belegnr = getReceiptNr() == null ? 0 : getReceiptNr().intValue();
      String kdBeleg;
      if (getReceiptType() == null)
        kdBeleg = "-K-U-N-D-E-N-B-E-L-E-G-";
      else if (getReceiptType().intValue() == 0)
        kdBeleg = "H-\u00C4-N-D-L-E-R-B-E-L-E-G";
      else if (getReceiptType().intValue() == 2)
        kdBeleg = "J-O-U-R-N-A-L-B-E-L-E-G";
      else if (getReceiptType().intValue() == 3)
        kdBeleg = "--B-E-L-E-G-K-O-P-I-E--";
      else
        kdBeleg = "-K-U-N-D-E-N-B-E-L-E-G-";
      String sequenzNr = getCardSequenceNr() == null ? null : getCardSequenceNr().toString();
      String nok = error ? "########################" + FileUtil.LINE_SEPARATOR
         + "########################" + FileUtil.LINE_SEPARATOR
         + FileUtil.LINE_SEPARATOR
         + centerText("Vorgang abgebrochen", 24)
         + FileUtil.LINE_SEPARATOR
         + "########################" + FileUtil.LINE_SEPARATOR
         + "########################" + FileUtil.LINE_SEPARATOR
         : getDruckText() == null || getDruckText().length() == 0 ? ""
         : "========================" + FileUtil.LINE_SEPARATOR
         + centerText(getDruckText(), 24)
         + "========================" + FileUtil.LINE_SEPARATOR;
       String ok = error ? "" : "Transaktion erfolgreich";
      String zm = getZahlungsart();
      replacement = kdBeleg + FileUtil.LINE_SEPARATOR
        + FileUtil.LINE_SEPARATOR
        + FileUtil.LINE_SEPARATOR
        + merch + FileUtil.LINE_SEPARATOR
        + formatAmountLine("Terminal-ID:", getTerminalId(), 24)
        + formatAmountLine("TA-Nr " + (getTraceNr() == null ? "" : getTraceNr().toString()), "BNr " + belegnr, 24) + FileUtil.LINE_SEPARATOR
        + centerText(zm.equals("0000") ? "" :
        zm.equals("0001") ? "Zahlung" :
        zm.equals("0002") ? "Stornierung" :
        zm.equals("0004") ? "Gutschrift" :
        zm.equals("0008") ? "Zahlung" : "unbekannt", 24)
        + centerText(getCardName(), 24) + FileUtil.LINE_SEPARATOR
        + formatAmountLine("EUR", amtEuro, 24) + FileUtil.LINE_SEPARATOR
        + formatAmountLine("PAN", DataConverter.maskCardNumber(pan), 24)
        + formatAmountLine("Karten-Sequenz-Nr", sequenzNr, 24)
        + formatAmountLine("g\u00fcltig bis", getExpiry() == null ? "null" : DataConverter.monthYearFormat.format(getExpiry().getTime()), 24)
        + formatAmountLine("EMV-AID", getEmvAid(), 24)
        + formatAmountLine("VU-Nr", getVuNr(), 24)
        + formatAmountLine("AIDPara", getAidParameter(), 24)
        + formatAmountLine("Genehmigungs-Nr", getAid(), 24)
        + formatAmountLine(DataConverter.dateTimeFormat.format(getCalendar().getTime()), "Uhr", 24)
        + formatAmountLine("EMV-Daten", getEmvData(), 24)
        + FileUtil.LINE_SEPARATOR
        + centerText(ok, 24) + FileUtil.LINE_SEPARATOR
        + nok
        + FileUtil.LINE_SEPARATOR
        + (error ? "" : "BITTE BELEG AUFBEWAHREN")
        + FileUtil.LINE_SEPARATOR + FileUtil.LINE_SEPARATOR + FileUtil.LINE_SEPARATOR + FileUtil.LINE_SEPARATOR + FileUtil.LINE_SEPARATOR + FileUtil.LINE_SEPARATOR;
    }
    return replacement;
  }

  private String buildReceiptHeader(int clientLayoutWidth, DeviceConfiguration cfg) {
    // merch starts empty. If a CharacterCodingException occurs, the assignment after the failed
    // call never happens, so the method returns "".
    String merch = "";
    try {
      if (getReceiptHeader() == null || getReceiptHeader().length() == 0) {
        // The four merchant lines from the configuration are re-encoded through Latin-1 and each
        // centred to 24 columns.
        merch = centerText(MerchantJournalWriter.roundTripLatin1(cfg.getMerchantData1()), 24)
              + centerText(MerchantJournalWriter.roundTripLatin1(cfg.getMerchantData2()), 24)
              + centerText(MerchantJournalWriter.roundTripLatin1(cfg.getMerchantData3()), 24)
              + centerText(MerchantJournalWriter.roundTripLatin1(cfg.getMerchantData4()), 24);
      } else {
        StringBuffer strBuf = new StringBuffer();
        // Each CR or LF acts as a delimiter and empty tokens are skipped, so blank lines in the
        // header disappear.
        StringTokenizer tokens = new StringTokenizer(getReceiptHeader(), "\r\n");
        while (tokens.hasMoreTokens()) {
          String token = tokens.nextToken();
          strBuf.append(centerText(MerchantJournalWriter.roundTripLatin1(token), 24));
        }
        merch = strBuf.toString();
      }
    } catch (CharacterCodingException ex) {
      Log.error("Can't create a receipt header. CharacterCodingException: " + ex.toString());
    }
    return merch;
  }

  private static String centerText(String s, int width) {
    // The text must be non-null. A seven-character text gives 8 spaces before and 9 after. Both
    // branches end the result with a line separator.
    if (s.length() <= width) {
      int vorher = (width - s.length()) / 2;
      int nachher = width - s.length() - vorher;
      StringBuffer sb = new StringBuffer(width);
      for (int i = 0;  i < vorher;  i++)
        sb.append(' ');
      sb.append(s);
      for (int i = 0;  i < nachher;  i++)
        sb.append(' ');
      return sb.toString() + FileUtil.LINE_SEPARATOR;
    } else {
      // Longer text gets no padding; a line separator goes before every width-th character. Thirty
      // characters at width 24 give 24 characters, a separator, 6 characters and a final
      // separator.
      StringBuffer sb = new StringBuffer(s.length());
      for (int i = 0;  i < s.length();  i++) {
        if (i % width == 0 && i > 0)
          sb.append(FileUtil.LINE_SEPARATOR);
        sb.append(s.charAt(i));
      }
      sb.append(FileUtil.LINE_SEPARATOR);
      return sb.toString();
    }
  }

  private static String formatAmountLine(String az, String betrag, int width) {
    // A null or empty value drops the whole line, label included.
    if (betrag == null || betrag.length() == 0)
      return "";

    int laz = az.length();
    int lbetrag = betrag.length();

    // paßt in eine zeile, macht ein blank inmitten
    if (laz + 1 + lbetrag <= width) {
      // Label at the left edge and value at the right. "PAN" with a ten-character value fills
      // columns 0-2 and 14-23, with spaces between.
      char[] line = new char[width];
      for (int i = 0;  i < width;  i++)
        line[i] = ' ';
      for (int i = 0;  i < laz;  i++)
        line[i] = az.charAt(i);
      for (int i = 0;  i < lbetrag;  i++)
        line[width - lbetrag + i] = betrag.charAt(i);
      return new String(line) + FileUtil.LINE_SEPARATOR;
    }
    // paßt nicht in eine zeile, aber jeder teil paßt für sich
    else if (laz <= width && lbetrag <= width) {
      // For a fifteen-character label and a ten-character value, 15 + 1 + 10 = 26 exceeds 24, so
      // the label gets its own line and the value follows right-aligned.
      char[] line = new char[width];
      for (int i = 0;  i < width;  i++)
        line[i] = ' ';
      for (int i = 0;  i < lbetrag;  i++)
        line[width - lbetrag + i] = betrag.charAt(i);
      return new String(az) + FileUtil.LINE_SEPARATOR + new String(line) + FileUtil.LINE_SEPARATOR;
    }
    // paßt NICHT in eine zeile, auch nicht, wenn die text-teile je für sich passen
    else {
      // The label, one space and the value run as one stream, with a line separator after every
      // 24th character counted across all three. When the count ends on a multiple of the width,
      // the final separator adds an empty line.
      StringBuffer sb = new StringBuffer();
      int count = 0;
      for (int i = 0;  i < laz;  i++) {
        sb.append(az.charAt(i));
        count++;
        if (count % width == 0)
          sb.append(FileUtil.LINE_SEPARATOR);
      }
      sb.append(" ");
      count++;
      if (count % width == 0)
        sb.append(FileUtil.LINE_SEPARATOR);
      for (int i = 0;  i < lbetrag;  i++) {
        sb.append(betrag.charAt(i));
        count++;
        if (count % width == 0)
          sb.append(FileUtil.LINE_SEPARATOR);
      }
      return sb.toString() + FileUtil.LINE_SEPARATOR;
    }
  }
}
