/*
 * Holds the status values a payment terminal reports on top of the state inherited from
 * FinalMessage: display sizes, printer line length, timeout, result and error codes, an
 * intermediate status and a password, each as a nullable boxed field. Values arrive through the
 * public synchronized setters, each of which logs what it stored, or through the copy constructor.
 * Most getters are private and feed toString, which prints one labelled line for each set field.
 * Setting the extended error also derives readable text through PaymentErrorMessages. The
 * message-handling overrides are empty, and the verification and status overrides return fixed
 * values.
 */
package de.solvevan.kioskComponents.ePayment;

public final class TerminalStatusInfo extends FinalMessage
{
  /**
   * Every field stays null until its setter or the copy constructor assigns it, and toString
   * prints no line for a null field.
   */
  private Integer merchantDisplayColumns = null;
  private Integer merchantDisplayLines = null;
  private Integer customerDisplayColumns = null;
  private Integer customerDisplayLines = null;
  private Integer printerLineLength = null;
  private Integer timeout = null;
  private Integer cardTypeNetworkOperator = null;
  
  private String  additionalText = null;
  private Integer resultCodeAS = null;
  private Integer turnoverNr = null;
  private Integer intermediateStatus = null;
  private String password = null;
  /**
   * Kept as a Long so that formatExtendedError can split it into the part above bit 16 and two low
   * bytes.
   */
  private Long extendedError = null;
  /**
   * Not simply replaced: each new text is passed to joinMessages together with the current value,
   * and the result is stored.
   */
  private String  extendedErrorText = null;
  private Integer maxLenAPDU = null;
  
  public TerminalStatusInfo(DeviceConfiguration inDeviceConfiguration)
  {
    super(inDeviceConfiguration);
  }
  
  /**
   * Copies the inherited state through the super constructor, then this class's fields. The boxed
   * numbers and Strings are immutable, so sharing the references between the two objects is
   * harmless. With a null argument the fields keep their null defaults.
   */
  public TerminalStatusInfo(TerminalStatusInfo inTerminalStatusStatus) 
  {
    super(inTerminalStatusStatus);
    
    if( null != inTerminalStatusStatus )
    {
      this.merchantDisplayColumns = inTerminalStatusStatus.merchantDisplayColumns;
      this.merchantDisplayLines = inTerminalStatusStatus.merchantDisplayLines;
      this.customerDisplayColumns = inTerminalStatusStatus.customerDisplayColumns;
      this.customerDisplayLines = inTerminalStatusStatus.customerDisplayLines;
      this.printerLineLength = inTerminalStatusStatus.printerLineLength;
      this.timeout = inTerminalStatusStatus.timeout;
      this.cardTypeNetworkOperator = inTerminalStatusStatus.cardTypeNetworkOperator;
      
      this.additionalText = inTerminalStatusStatus.additionalText;
      this.resultCodeAS = inTerminalStatusStatus.resultCodeAS;
      this.turnoverNr = inTerminalStatusStatus.turnoverNr;
      this.intermediateStatus = inTerminalStatusStatus.intermediateStatus;
      this.password = inTerminalStatusStatus.password;
      this.extendedError = inTerminalStatusStatus.extendedError;
      this.extendedErrorText = inTerminalStatusStatus.extendedErrorText;
      this.maxLenAPDU = inTerminalStatusStatus.maxLenAPDU;
    }
  }
  
  /**
   * Overwrites only this class's fields with those of the argument and leaves inherited state as
   * it is. A null argument changes nothing.
   */
  private void copyFrom(TerminalStatusInfo inTerminalStatusStatus) 
  {
    if( null != inTerminalStatusStatus )
    {
      this.merchantDisplayColumns = inTerminalStatusStatus.merchantDisplayColumns;
      this.merchantDisplayLines = inTerminalStatusStatus.merchantDisplayLines;
      this.customerDisplayColumns = inTerminalStatusStatus.customerDisplayColumns;
      this.customerDisplayLines = inTerminalStatusStatus.customerDisplayLines;
      this.printerLineLength = inTerminalStatusStatus.printerLineLength;
      this.timeout = inTerminalStatusStatus.timeout;
      this.cardTypeNetworkOperator = inTerminalStatusStatus.cardTypeNetworkOperator;
      
      this.additionalText = inTerminalStatusStatus.additionalText;
      this.resultCodeAS = inTerminalStatusStatus.resultCodeAS;
      this.turnoverNr = inTerminalStatusStatus.turnoverNr;
      this.intermediateStatus = inTerminalStatusStatus.intermediateStatus;
      this.password = inTerminalStatusStatus.password;
      this.extendedError = inTerminalStatusStatus.extendedError;
      this.extendedErrorText = inTerminalStatusStatus.extendedErrorText;
      this.maxLenAPDU = inTerminalStatusStatus.maxLenAPDU;
    }
  }
  
  /**
   * Does nothing with the data. Fields in this class change only through the setters, the copy
   * constructor and copyFrom.
   */
  @Override
  protected final void handleResponse( String inBMPData ) 
  {
  }
  
  @Override
  protected final void handleMessage( String inZVTMessage ) 
  {
  }
  
  /**
   * Maps receipt type numbers to names: 1 gives merchant, 2 customer, 3 administration. Any other
   * number gives "unknown", and null gives the string "null" rather than a null reference.
   */
  @Override
  public final String describeReceiptType( Integer inReceiptType )
  {
    if ( inReceiptType == null ) return "null";
    
    switch (inReceiptType.intValue())
    {
      case 1:
        return "merchant receipt";
      case 2:
        return "customer receipt";
      case 3:
        return "administration receipt";
      default:
        return "unknown";
    }
  }
  
  /**
   * Despite its name, it returns the merchant display column count, and toString prints it under
   * "merchant display columns".
   */
  private synchronized Integer getEmvMerchantData() 
  {
    return this.merchantDisplayColumns;
  }
  /**
   * The argument must not be null, because the log line unboxes the stored value and would throw a
   * NullPointerException. The same holds for every setter here that calls intValue or longValue
   * when logging.
   */
  public final synchronized void setMerchantDisplayColumns(Integer inMerchantDisplayColumns)
  {
    this.merchantDisplayColumns = inMerchantDisplayColumns;
    Log.debug("\t\t\t<- merchantDisplayColumns=" + Integer.toString(merchantDisplayColumns.intValue()));
  }
  
  
  /**
   * Returns the merchant display line count, which toString prints under "merchant display lines".
   */
  private synchronized Integer getEmvCustomerData() 
  {
    return this.merchantDisplayLines;
  }
  public final synchronized void setMerchantDisplayLines( Integer inMerchantDisplayLines ) 
  {
    this.merchantDisplayLines = inMerchantDisplayLines;
    Log.debug("\t\t\t<- merchantDisplayLines=" + Integer.toString(merchantDisplayLines.intValue()));
  }
  
  
  /**
   * Returns the customer display column count, which toString prints under "customer display
   * columns".
   */
  private synchronized Integer getCardholderAuthentication() 
  {
    return this.customerDisplayColumns;
  }
  public final synchronized void setCustomerDisplayColumns( Integer inCustomerDisplayColumns ) 
  {
    this.customerDisplayColumns = inCustomerDisplayColumns;
    Log.debug("\t\t\t<- customerDisplayColumns=" + Integer.toString(customerDisplayColumns.intValue()));
  }
  
  
  /**
   * Returns the customer display line count, which toString prints under "customer display lines".
   */
  private synchronized Integer getCardReaderType() 
  {
    return this.customerDisplayLines;
  }
  public final synchronized void setCustomerDisplayLines( Integer inCustomerDisplayLines ) 
  {
    this.customerDisplayLines = inCustomerDisplayLines;
    Log.debug("\t\t\t<- customerDisplayLines=" + Integer.toString(customerDisplayLines.intValue()));
  }
  
  
  private synchronized Integer getPrinterLineLength() 
  {
    return this.printerLineLength;
  }
  public final synchronized void setPrinterLineLength( Integer inPrinterLineLength ) 
  {
    this.printerLineLength = inPrinterLineLength;
    Log.debug("\t\t\t<- printerLineLength=" + Integer.toString(printerLineLength.intValue()));
  }

  
  /**
   * One of the two public getters; it returns null until setTimeout has been called.
   */
  public final synchronized Integer getTimeout() 
  {
    return this.timeout;
  }
  public final synchronized void setTimeout( Integer inTimeout ) 
  {
    this.timeout = inTimeout;
    Log.debug("\t\t\t<- timeout=" + Integer.toString(this.timeout.intValue()));
  }
  
  
  private synchronized Integer getCardTypeNetworkOperator() 
  {
    return this.cardTypeNetworkOperator;
  }
  public final synchronized void setCardTypeNetworkOperator( Integer inCardTypeNetworkOperator ) 
  {
    this.cardTypeNetworkOperator = inCardTypeNetworkOperator;
    // Logged in hexadecimal with a 0x prefix, so 255 appears as 0xff.
    Log.debug("\t\t\t<- cardTypeNetworkOperator=0x" + Integer.toHexString(this.cardTypeNetworkOperator.intValue()));
  }
  
  
  private synchronized String getAdditionalText() 
  {
    return this.additionalText;
  }
  public final synchronized void setAdditionalText( String inTXT ) 
  {
    this.additionalText = inTXT;
    Log.debug("\t\t\t<- additionalText=" + this.additionalText);
  }
   
  
  private synchronized Integer getResultCodeAS() 
  {
    return this.resultCodeAS;
  }
  /**
   * The result code is logged in hexadecimal without a 0x prefix, so 156 appears as "9c".
   * toString, however, prints it in decimal.
   */
  public final synchronized void setResultCodeAS( Integer inResultCodeBCD ) 
  {
    this.resultCodeAS = inResultCodeBCD;
    Log.debug("\t\t\t<- resultCodeAS=" + Integer.toHexString(this.resultCodeAS.intValue()));
  }
  
  
  private synchronized Integer getTurnoverNr() 
  {
    return this.turnoverNr;
  }
  public final synchronized void setTurnoverNr( Integer inTurnoverNr ) 
  {
    this.turnoverNr = inTurnoverNr;
    Log.debug("\t\t\t<- turnoverNr=0x" + Integer.toHexString(this.turnoverNr.intValue()));
  }
  
  
  private synchronized Integer getIntermediateStatus() 
  {
    return this.intermediateStatus;
  }
  /**
   * Besides the hex value, the log line carries the matching text from getIntermediateStatusText,
   * so 21 logs as "0x15 incorrect PIN [...]".
   */
  public final synchronized void setIntermediateStatus( Integer inIntermediateStatus ) 
  {
    this.intermediateStatus = inIntermediateStatus;
    Log.debug("\t\t\t<- intermediateStatus=0x" + Integer.toHexString(this.intermediateStatus.intValue()) + " " + getIntermediateStatusText());
  }
  
  
  private synchronized String getPassword() 
  {
    return this.password;
  }
  public final synchronized void setPassword( String inPassword ) 
  {
    this.password = inPassword;
    // the password itself is not written to the log
    Log.debug("\t\t\t<- password=" + (this.password == null ? "null" : "****"));
  }
  
  
  private synchronized Long getExtendedError() 
  {
    return this.extendedError;
  }
  /**
   * The value is stored before the text is derived, because formatExtendedError reads it back
   * through getExtendedError. If the formatter returns null, the existing text is still passed to
   * joinMessages together with that null.
   */
  public final synchronized void setExtendedError(Long inExtendedError) 
  {
    this.extendedError = inExtendedError;
    Log.debug("\t\t\t<- extendedError=0x" + Long.toHexString(this.extendedError.longValue()));
    setExtendedErrorText(formatExtendedError(getExtendedError()));
  }
  
  
  public final synchronized String getExtendedErrorText() 
  {
    return this.extendedErrorText;
  }
  /**
   * The log line is written only when the joined result is not null.
   */
  public final synchronized void setExtendedErrorText(String inExtendedErrorText) 
  {
    this.extendedErrorText = joinMessages(this.extendedErrorText, inExtendedErrorText);
    if (this.extendedErrorText != null)
      Log.debug("\t\t\t<- extendedErrorText=" + this.extendedErrorText);
  }
  
  
  private synchronized Integer getMaxLenAPDU() 
  {
    return this.maxLenAPDU;
  }
  /**
   * Unlike most setters here, this one accepts null and logs it as "null".
   */
  public final synchronized void setMaxLenAPDU( Integer inMaxLenAPDU ) 
  {
    this.maxLenAPDU = inMaxLenAPDU;
    Log.debug("\t\t\t<- maxLenAPDU=" + (this.maxLenAPDU == null ? "null" : this.maxLenAPDU.toString()));
  }
  
  /**
   * The superclass logs first, then each of the five lowest bits is tested on its own, so several
   * messages can be logged at once. For example, 0x06 logs both "Diagnose needed" and "OPT
   * needed", and higher bits add nothing here.
   */
  @Override
  public synchronized final void logAiBit(int inAiBit)
  {
    super.logAiBit(inAiBit);
    if ((inAiBit & 0x1) == 1)
    {
      Log.info("\t\tInitialisation needed !!");
    }
    if ((inAiBit & 0x2) == 2)
    {
      Log.info("\t\tDiagnose needed !!");
      // These flags are static on FinalMessage, so setting them affects state shared beyond this
      // one object.
      FinalMessage.setExtendedDiagnoseNeeded(true);
      FinalMessage.setTkmDiagnoseNeeded(true);
      FinalMessage.setEmvDiagnoseNeeded(true);
    }
    if ((inAiBit & 0x4) == 4)
    {
      Log.info("\t\tOPT needed !!");
    }
    if ((inAiBit & 0x8) == 8)
    {
      Log.info("\t\tDevice in filling-station system mode !!");
    }
    if ((inAiBit & 0x10) == 16)
    {
      Log.info("\t\tDevice in vending machine mode !!");
    }
  }
  
  /**
   * Returns false whatever the fields hold.
   */
  @Override
  public final boolean isVerified() 
  {
    return (false);
  }
  
  @Override
  public final boolean isSigned() 
  {
    return (false);
  }
  
  /**
   * Always null; the readable intermediate status comes from the private getIntermediateStatusText
   * instead.
   */
  @Override
  public final String getStatusText() 
  {
    return (null);
  }
  
  @Override
  protected final String translateText( String inText ) 
  {
    return (null);
  }

  /**
   * A constant that does not depend on any field.
   */
  @Override
  public final short getStatusCode() 
  {
    return (3);
  }

  /**
   * Starts with the superclass text and adds one labelled line for each non-null field. The
   * password is never printed, and the final max len APDU line has no trailing separator.
   */
  @Override
  public final String toString() 
  {
    // getIntermediateStatusText never returns null; it returns an empty string when no status is
    // set. So the "intermediate status text" line always appears, with empty text if no status
    // exists.
    return (super.toString()
      + (getEmvMerchantData() == null ? "" : new StringBuilder("merchant display columns  : ").append(getEmvMerchantData().toString()).append(FileUtil.LINE_SEPARATOR).toString())
      + (getEmvCustomerData() == null ? "" : new StringBuilder("merchant display lines    : ").append(getEmvCustomerData()).append(FileUtil.LINE_SEPARATOR).toString())
      + (getCardholderAuthentication() == null ? "" : new StringBuilder("customer display columns  : ").append(getCardholderAuthentication()).append(FileUtil.LINE_SEPARATOR).toString())
      + (getCardReaderType() == null ? "" : new StringBuilder("customer display lines    : ").append(getCardReaderType()).append(FileUtil.LINE_SEPARATOR).toString())
      + (getPrinterLineLength() == null ? "" : new StringBuilder("printer line length       : ").append(getPrinterLineLength()).append(FileUtil.LINE_SEPARATOR).toString())
      + (getTimeout() == null ? "" : new StringBuilder("timeout                   : ").append(getTimeout()).append(FileUtil.LINE_SEPARATOR).toString())
      + (getCardTypeNetworkOperator() == null ? "" : new StringBuilder("card type network operator: ").append(getCardTypeNetworkOperator()).append(FileUtil.LINE_SEPARATOR).toString())
      + (getAdditionalText() == null ? "" : new StringBuilder("additional text           : ").append(getAdditionalText()).append(FileUtil.LINE_SEPARATOR).toString())
      + (getResultCodeAS() == null ? "" : new StringBuilder("result code AS            : ").append(getResultCodeAS()).append(FileUtil.LINE_SEPARATOR).toString())
      + (getExtendedError() == null ? "" : new StringBuilder("extendedError             : 0x").append(Long.toHexString(getExtendedError().longValue())).append(FileUtil.LINE_SEPARATOR).toString())
      + (getExtendedErrorText() == null ? "" : new StringBuilder("extendedErrorText         : ").append(getExtendedErrorText()).append(FileUtil.LINE_SEPARATOR).toString())
      + (getTurnoverNr() == null ? "" : new StringBuilder("turnover number           : ").append(getTurnoverNr()).append(FileUtil.LINE_SEPARATOR).toString())
      + (getIntermediateStatus() == null ? "" : new StringBuilder("intermediate status       : ").append(getIntermediateStatus()).append(" ").append(getIntermediateStatusText()).append(FileUtil.LINE_SEPARATOR).toString())
      + (getIntermediateStatusText() == null ? "" : new StringBuilder("intermediate status text  : ").append(getIntermediateStatusText()).append(FileUtil.LINE_SEPARATOR).toString())
      + (getMaxLenAPDU() == null ? "" : new StringBuilder("max len APDU              : ").append(getMaxLenAPDU()).toString()));
  }

  /**
   * Builds the description from bits of the inherited payment type. It returns an empty string
   * when no payment type is set.
   */
  @Override
  public final String getTransactionType()
  {
    StringBuffer ret = new StringBuffer();

    if (getPaymentType() == null) return "";
    // The cast to char keeps only the low 16 bits, and only bits 0x10 to 0x40 are tested.
    char val = (char)getPaymentType().intValue();
    // When the whole high nibble of the low byte is zero, "offline, " is added. For example, 0x05
    // gives just "offline, ".
    if ((val & 0xF0) == 0x00) ret.append("offline, ");
    // Bits 0x10 and 0x20 set together mean PIN based, so 0x30 gives "PIN based transaction". Only
    // when both are not set does each single bit add its own word, and the words are appended
    // without a separator.
    if ((val & 0x30) == 0x30) {
      ret.append("PIN based transaction"); } else {
      if ((val & 0x10) == 16) ret.append("Geldkarte"); 
      if ((val & 0x20) == 32) ret.append("online");
    }
    if ((val & 0x40) == 64) ret.append("automatic");

    return ret.toString();
  }

  /**
   * A null number returns null without calling the registry; any other number is passed as an int.
   */
  @Override
  public final String lookupCardName(Integer inCardNr)
  {
    if ( null == inCardNr )
    {
      return( null );
    }
    return PaymentCardRegistry.getInstance().cardNameByFirstCode(inCardNr.intValue());
  }

  /**
   * A null card type returns null without calling the registry; any other type is passed as is.
   */
  @Override
  public final Integer mapCardType(Integer inCardType)
  {
    if ( null == inCardType )
    {
      return( null );
    }
    return PaymentCardRegistry.getInstance().toSecondCode(inCardType);
  }

  /**
   * Returns null for a null code or an empty message. Otherwise it returns the message
   * PaymentErrorMessages gives for the three parts of the code.
   */
  private static String formatExtendedError(Long error)
  {
    if ( null == error ) return null;
    String errString = null;

    // split the error code into its upper part and the two low bytes
    int swSW1 = (int)((error.longValue() & ~0xFFFFL) >> 16);
    // Masks bits 8 to 15 and shifts them down. For example, 0x12345 splits into 0x1 above bit 16,
    // 0x23 here and 0x45 in the low byte.
    int swSW2 = (int)((error.longValue() & 0xFF00L) >> 8);
    int swSW3 = (int)(error.longValue() & 0xFFL);
    errString = PaymentErrorMessages.getErrorMessage(swSW1, swSW2, swSW3);
    // An empty message is turned into null, so setExtendedErrorText receives null rather than an
    // empty string.
    if ( errString.length() == 0 )
    {
    	return null;
    }
    return errString;
  }
  /**
   * Returns "" when no status is set, a fixed text for each listed code, or otherwise an "unknown
   * state" text. Many codes from 65 upward are the code 64 lower plus "please remove card", as
   * with 21 and 85 for incorrect PIN.
   */
  private String getIntermediateStatusText()
  {
    if (getIntermediateStatus() == null) return "";
    switch (getIntermediateStatus().intValue())
    {
      case 0: return "PT is waiting for amount-confirmation [BZT wartet auf Betragbestätigung]";
      case 1: return "please watch PIN-Pad [Bitte Anzeigen auf dem PIN-Pad beachten]";
      case 2: return "please watch PIN-Pad [Bitte Anzeigen auf dem PIN-Pad beachten]";
      case 3: return "not accepted [Vorgang nicht möglich]";
      case 4: return "PT is waiting for response from FEP [BZT wartet auf Antwort vom FEP]";
      case 5: return "PT is sending auto-reversal [BZT sendet Autostorno]";
      case 6: return "PT is sending post-bookings [BZT sendet Nachbuchungen]";
      case 7: return "card not admitted [Karte nicht zugelassen]";
      case 8: return "card unknown / undefined [Karte unbekannt / undefiniert]";
      case 9: return "expired card [Karte verfallen]";
      case 10: return "insert card [Karte einstecken]";
      case 11: return "please remove card! [Bitte Karte entnehmen!]";
      case 12: return "card not readable [Karte nicht lesbar]";
      case 13: return "processing error [Vorgang abgebrochen]";
      case 14: return "please wait... [Vorgang wird bearbeitet bitte warten...]";
      case 15: return "PT is commencing an automatic end-of-day batch [BZT leitet einen automatischen Kassenabschluß ein]";
      case 16: return "invalid card [Karte ungültig]";
      case 17: return "balance display [Guthabenanzeige]";
      case 18: return "system malfunction [Systemfehler]";
      case 19: return "payment not possible [Zahlung nicht möglich]";
      case 20: return "credit not sufficient [Guthaben nicht ausreichend]";
      case 21: return "incorrect PIN [Geheimzahl falsch]";
      case 22: return "limit not sufficient [Limit nicht ausreichend]";
      case 23: return "please wait... [Bitte warten...]";
      case 24: return "PIN try limit exceeded [Geheimzahl zu oft falsch]";
      case 25: return "card-data incorrect [Kartendaten falsch]";
      case 26: return "service-mode [Servicemodus]";
      case 27: return "approved. please fill-up [Autorisierung erfolgt. Bitte tanken]";
      case 28: return "approved. please take goods [Zahlung erfolgt. Bitte Ware entnehmen]";
      case 29: return "declined [Autorisierung nicht möglich]";
      case 38: return "PT is waiting for input of the mobile-number [BZT wartet auf Eingabe der Mobilfunknummer]";
      case 39: return "PT is waiting for repeat of mobile number [BZT wartet auf Wiederholung der Mobilfunknummer]";
      case 40: return "currency selection; please wait... [Währungsauswahl, bitte warten...]";
      case 41: return "language selection; please wait... [Sprachauswahl, bitte warten...]";
      case 42: return "for loading please insert card [Zum Laden Karte einstecken]";
      case 43: return "mergency transaction; please wait [Offline-Notbetrieb, bitte warten]";
      case 44: return "Application selection; please wait [Auswahl Debit/Kredit, bitte warten]";
      case 65: return "please watch PIN-Pad; please remove card! [Bitte Anzeigen auf dem PIN-Pad beachten Bitte Karte entnehmen!]";
      case 66: return "please watch PIN-Pad; please remove card! [Bitte Anzeigen auf dem PIN-Pad beachten Bitte Karte entnehmen!]";
      case 67: return "not accepted, please remove card! [Vorgang nicht möglich Bitte Karte entnehmen!]";
      case 68: return "PT is waiting for response from FEP please remove card! [BZT wartet auf Antwort vom FEP Bitte Karte entnehmen!]";
      case 69: return "PT is sending auto-reversal please remove card! [BZT sendet Autostorno Bitte Karte entnehmen!]";
      case 70: return "PT is sending post-booking please remove card! [BZT sendet Nachbuchungen Bitte Karte entnehmen!]";
      case 71: return "card not admitted please remove card! [Karte nicht zugelassen Bitte Karte entnehmen!]";
      case 72: return "card unknown / undefined please remove card! [Karte unbekannt / undefiniert Bitte Karte entnehmen!]";
      case 73: return "expired card. please remove card! [Karte verfallen Bitte Karte entnehmen!]";
      case 75: return "please remove card! [Bitte Karte entnehmen!]";
      case 76: return "card not readable; please remove card! [Karte nicht lesbar Bitte Karte entnehmen!]";
      case 77: return "processing error; please remove card! [Vorgang abgebrochen Bitte Karte entnehmen!]";
      case 78: return "please wait... please remove card! [Vorgang wird bearbeitet bitte warten... Bitte Karte entnehmen!]";
      case 79: return "PT is commencing an automatic end-of-day batch; please remove card! [BZT leitet einen automatischen Kassenabschluß ein Bitte Karte entnehmen!]";
      case 80: return "invalid card; please remove card! [Karte ungültig Bitte Karte entnehmen!]";
      case 81: return "balance display; please remove card! [Guthabenanzeige Bitte Karte entnehmen!]";
      case 82: return "system malfunction; please remove card!] [Systemfehler Bitte Karte entnehmen!]";
      case 83: return "payment not possible; please remove card! [Zahlung nicht möglich Bitte Karte entnehmen!]";
      case 84: return "credit not sufficient please remove card! [Guthaben nicht ausreichend Bitte Karte entnehmen!]";
      case 85: return "incorrect PIN; please remove card! [Geheimzahl falsch Bitte Karte entnehmen!]";
      case 86: return "limit not sufficient; please remove card! [Limit nicht ausreichend Bitte Karte entnehmen!]";
      case 87: return "please wait... please remove card! [Bitte warten... Bitte Karte entnehmen!]";
      case 88: return "PIN try limit exceeded; please remove card! [Geheimzahl zu oft falsch Bitte Karte entnehmen!]";
      case 89: return "card-data incorrect; please remove card! [Kartendaten falsch Bitte Karte entnehmen!]";
      case 90: return "service-mode; please remove card! [Servicemodus Bitte Karte entnehmen!]";
      case 91: return "approved; please fill-up please remove card! [Autorisierung erfolgt. Bitte tanken Bitte Karte entnehmen!]";
      case 92: return "approved; please take goods; please remove card! [Zahlung erfolgt. Bitte Ware entnehmen Bitte Karte entnehmen!]";
      case 93: return "declined; please remove card! [Autorisierung nicht möglich Bitte Karte entnehmen!]";
      case 102: return "PT is waiting for input of the mobil-number; please remove card! [BZT wartet auf Eingabe der Mobilfunknummer. Bitte Karte entnehmen!]";
      case 103: return "PT is waiting for repeat of the mobil-number  please remove card! [BZT wartet auf Wiederholung der Mobilfunknummer. Bitte Karte entnehmen!]";
      case 160: return "Payment processed";
      case 161: return "Payment processed - please remove card";
      case 162: return "Cancellation successful";
      case 163: return "Cancellation processed - please remove card";
      case 164: return "Cancellation not possible";
      case 165: return "Cancellation not possible - please remove card";
      case 199: return "PT is waiting for input of the mileage [BZT wartet auf Eingabe des Kilometerstands]";
      case 200: return "PT is waiting for cashier. [BZT wartet auf Kassierer]";
      case 201: return "PT is commencing an automatic diagnosis [BZT leitet eine automatische Diagnose ein]";
      case 202: return "PT is commencing an automatic initialisation [BZT leitet eine automatische Initialisierung ein]";
      case 203: return "merchant-journal full [Händlerjournal voll]";
      case 204: return "debit advice not possible. PIN required [Lastschrift nicht möglich, PIN notwendig]";
      case 210: return "connecting dial-up [DFÜ Verbindung wird hergestellt]";
      case 211: return "dial-up connection made [DFÜ Verbindung besteht]";
      case 224: return "PT is waiting for application-selection [BZT wartet auf Anwendungsauswahl]";
      case 225: return "PT is waiting for language-selection [BZT wartet auf Sprachauswahl]";
      case 241: return "offline";
      case 242: return "online online";
      case 243: return "offline transaction";
      case 255: return "no appropriate ZVT status code matches the status.";
    }
    // A code with no case, such as 74, gives "unknown state 74 [unbekannter Status]".
    return "unknown state " + getIntermediateStatus().toString() + " [unbekannter Status]";
  }
}
