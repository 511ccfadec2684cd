/*
 * Root of the component's exception hierarchy: each instance carries a numeric errorID and an
 * errorText built from a shared ID-to-text table plus optional details. Every constructor funnels
 * into setErrorDetails, which fills the static table on first use, looks up the text, appends
 * details and then logs the exception, so merely creating one logs it even if it is never thrown.
 * Subclasses that add state, such as CommandException, set it only after this logging has
 * happened. getMessage keeps the plain "PayException: ErrorID = n" form, while toString reports
 * the readable text.
 */
package de.solvevan.kioskComponents.ePayment.exception;

import de.solvevan.kioskComponents.ePayment.Log;

import java.util.HashMap;

/**
 Klasse fuer die allg. Komponentenexceptions 
 */
public class PayException extends Exception 
{
	private static final long serialVersionUID = 3327318027470204873L;
	/**
	 * Built by setErrorDetails; public and mutable, and CommandException appends a command name to
	 * it after construction. Empty when the ID has no table entry and no details are given.
	 */
	public String errorText = "";
	/**
	 * The ID passed in, kept even when it has no table text.
	 */
	public int errorID = 0;

	/**
	 * IDs 1 to 35 run without gaps; login errors use 100 and 101, missing devices 200 and 201,
	 * cryptography 300 and licensing 500. Each needs a matching put in setErrorDetails or its
	 * errorText stays empty.
	 */
	public static final int ERR_PASSWORD = 1; 
	private static final String MSG_ERR_PASSWORD = "Wrong password.";

	public static final int ERR_KEIN_ZAHLUNGSSYSTEM = 2; 
	private static final String MSG_ERR_KEIN_ZAHLUNGSSYSTEM = "EFT closed for payment/refund. An initial startup is required.";

	public static final int ERR_CANCEL_PAYMENT = 3; 
	private static final String MSG_ERR_CANCEL_PAYMENT = "Transaction aborted (no card inserted?).";

	public static final int ERR_OFFLINE = 4; 
	private static final String MSG_ERR_OFFLINE = "Online payment failed.";

	public static final int ERR_NETDIAGNOSE_NEEDED = 5; 
	private static final String MSG_ERR_NETDIAGNOSE_NEEDED = "Network diagnose necessary.";

	public static final int ERR_CASHCROP_NEEDED = 6; 
	private static final String MSG_ERR_CASHCROP_NEEDED = "Reconciliation necessary.";
	
	public static final int ERR_RESET_ZVT_NEEDED = 7; 
	private static final String MSG_ERR_RESET_ZVT_NEEDED = "ResetZVTException. Es trat 5 mal hintereinander der Fehler fc 3c auf. Das ZVT mu\u00df reseted werden, da dies ein Fehlverhalten ist!";

	public static final int ERR_FIRMWARE_CORRUPT = 8; 
	private static final String MSG_ERR_FIRMWARE_CORRUPT = "Firmware error.";

	public static final int ERR_ABSCHLUSSMELDUNG = 9; 
	private static final String MSG_ERR_ABSCHLUSSMELDUNG = "Command error.";

	public static final int ERR_APRC = 10; 
	private static final String MSG_ERR_APRC = "CCRC error.";

	public static final int ERR_TLV = 11; 
	private static final String MSG_ERR_TLV = "TLV error.";

	public static final int ERR_HAENDLERJOURNAL = 12; 
	private static final String MSG_ERR_HAENDLERJOURNAL = "Merchant journal error.";

	/**
	 * The text for this ID is MSG_ERR_MAT7000; the names differ, so search by the put in
	 * setErrorDetails when changing it.
	 */
	public static final int ERR_EFT = 13; 
	private static final String MSG_ERR_MAT7000 = "ISO-library error.";

	public static final int ERR_RESOURCE = 14; 
	private static final String MSG_ERR_RESOURCE = "Device is locked.";

	public static final int ERR_CARD = 15; 
	private static final String MSG_ERR_CARD = "Card error.";

	public static final int ERR_UNKNOWN = 16; 
	private static final String MSG_ERR_UNKNOWN = "Error.";

	public static final int ERR_PARAMETER = 17; 
	private static final String MSG_ERR_PARAMETER = "Parameter error.";

	public static final int ERR_AUTOSTORNO = 18; 
	private static final String MSG_ERR_AUTOSTORNO = "Transaction aborted.";

	public static final int ERR_PLAUSIBILITAET = 19; 
	private static final String MSG_ERR_PLAUSIBILITAET = "A plausibility check failed.";

	public static final int ERR_CASH_CROP = 20; 
	private static final String MSG_ERR_CASH_CROP = "Reconciliation error.";

	public static final int ERR_LAST_OFFLINE_TRANS = 21; 
	private static final String MSG_ERR_LAST_OFFLINE_TRANS = "This is the last offline transaction. From now on no offline transaction will succeed.";

	public static final int ERR_BUSY = 22; 
	private static final String MSG_ERR_BUSY = "Das ZVT meldet seit einiger Zeit, dass es besch\u00e4ftigt ist und die Anfrage zwar angekommen aber noch nicht bearbeitet werden konnte. Die Anfrage wird nun abgebrochen.";
	
	/**
	 * From here to ERR_PIN_VALIDATION the message texts are public, so other classes can reuse
	 * them directly; the others are private and reachable only through errorText.
	 */
	public static final int ERR_GOODS_ISSUE = 23; 
	public static final String MSG_ERR_GOODS_ISSUE = "Goods issue error.";
	
	public static final int ERR_OPT = 24; 
	public static final String MSG_ERR_OPT = "OPT error.";
	
	public static final int ERR_RESERVED = 25; 
	public static final String MSG_ERR_RESERVED = "EFT is busy.";

	public static final int ERR_FIRMWARE = 26; 
	public static final String MSG_ERR_FIRMWARE = "Firmware update error.";

	public static final int ERR_PINPAD = 27; 
	public static final String MSG_ERR_PINPAD = "PINPad error.";

	public static final int ERR_NO_CARD_INSERTED = 28; 
	public static final String MSG_ERR_NO_CARD_INSERTED = "No card inserted.";

	public static final int ERR_REMOTE_COMMUNICATION = 29; 
	public static final String MSG_ERR_REMOTE_COMMUNICATION = "Communication error with network provider.";

	public static final int ERR_PIN_VALIDATION = 30; 
	public static final String MSG_ERR_PIN_VALIDATION = "PIN validation failed.";

	public static final int ERR_CONFIG = 31; 
	private static final String MSG_ERR_CONFIG = "Configuration error.";
	
	public static final int ERR_SERIAL_IO = 32; 
	private static final String MSG_ERR_SERIAL_IO = "Serial-IO communication error.";
	
	public static final int ERR_NOT_IMPLEMENTED = 33; 
	private static final String MSG_ERR_NOT_IMPLEMENTED = "Actually not implemented for this device.";

	public static final int ERR_STS = 34; 
	private static final String MSG_ERR_STS = "Error while accessing Acme Payment SharedTerminalServer.";
	
	public static final int ERR_USB = 35; 
	private static final String MSG_ERR_USB = "Error while accessing the USB driver.";

	
	public static final int ERR_NOT_LOGGED_IN = 100; 
	private static final String MSG_ERR_NOT_LOGGED_IN = "You have to login first";

	public static final int ERR_LOGGED_OUT = 101; 
	private static final String MSG_ERR_LOGGED_OUT = "You have logged out. Login again first.";


	public static final int ERR_NO_CARD_READER = 200; 
	private static final String MSG_ERR_NO_CARD_READER = "There is no card reader instance created.";

	public static final int ERR_NO_PINPAD = 201; 
	private static final String MSG_ERR_NO_PINPAD = "There is no pinpad instance created.";


	public static final int ERR_CRYPTING = 300; 
	private static final String MSG_ERR_CRYPTING = "Error while using a cryptography algorithm.";
	
	/**
	 * The highest ID; the table lookup does not rely on ordering, so a new ID may use any free
	 * number as long as a put is added for it.
	 */
	public static final int ERR_LICENSE = 500; 
	private static final String MSG_ERR_LICENSE = "License error.";


  /**
   * Shared by all instances and filled lazily on the first construction; keys are boxed Integer
   * IDs, values the message texts. The raw type means lookups must cast to String.
   */
  protected static HashMap map = new HashMap ();
  
  /**
   * Passes an empty detail, which setErrorDetails treats like null, so errorText is the bare table
   * text; protected, so usable only from subclasses and this package, as ConfigException and
   * ParameterException do.
   */
  protected PayException(int int_ErrorID)
  {
  	this(int_ErrorID, "");
  }
  
  /**
   * Details may be null or empty; either way errorText is just the table text for a known ID.
   */
  public PayException(int int_ErrorID, String strErrorDetails)
  {
    // getMessage returns this fixed form, not errorText; for ID 17 it reads "PayException: ErrorID
    // = 17".
    super("PayException: ErrorID = " + Integer.toString(int_ErrorID));

    setErrorDetails (int_ErrorID, strErrorDetails);
  }

  /**
   * Wraps any Throwable under ERR_UNKNOWN; an IOException "x" gives errorText "Error. Detail:
   * java.io.IOException: x". A null argument yields just "Error.".
   */
  public PayException(Throwable thr_Throwable)
  {
  	super(thr_Throwable);

    setErrorDetails (PayException.ERR_UNKNOWN, thr_Throwable == null ? null : thr_Throwable.toString ());
  }
  
  /**
   * Order matters: errorID is set first so the table lookup and the log entry both see it.
   */
  private void setErrorDetails (int int_ErrorID, String strErrorDetails)
  {
  	this.errorID = int_ErrorID;
    // Fills the table only while it is empty, so the puts run once for the first instance and
    // later constructions reuse it.
    if (this.map.isEmpty ())
    {
      // Every ERR_ constant declared above gets exactly one entry here; insertion order does not
      // matter for a HashMap.
      this.map.put (new Integer(PayException.ERR_NOT_LOGGED_IN), PayException.MSG_ERR_NOT_LOGGED_IN);
      this.map.put (new Integer(PayException.ERR_LOGGED_OUT), PayException.MSG_ERR_LOGGED_OUT);
      this.map.put (new Integer(PayException.ERR_PASSWORD), PayException.MSG_ERR_PASSWORD);
      this.map.put (new Integer(PayException.ERR_KEIN_ZAHLUNGSSYSTEM), PayException.MSG_ERR_KEIN_ZAHLUNGSSYSTEM);
      this.map.put (new Integer(PayException.ERR_CANCEL_PAYMENT), PayException.MSG_ERR_CANCEL_PAYMENT);
      this.map.put (new Integer(PayException.ERR_OFFLINE), PayException.MSG_ERR_OFFLINE);
      this.map.put (new Integer(PayException.ERR_NETDIAGNOSE_NEEDED), PayException.MSG_ERR_NETDIAGNOSE_NEEDED);
      this.map.put (new Integer(PayException.ERR_CASHCROP_NEEDED), PayException.MSG_ERR_CASHCROP_NEEDED);
      this.map.put (new Integer(PayException.ERR_RESET_ZVT_NEEDED), PayException.MSG_ERR_RESET_ZVT_NEEDED);
      this.map.put (new Integer(PayException.ERR_FIRMWARE_CORRUPT), PayException.MSG_ERR_FIRMWARE_CORRUPT);
      this.map.put (new Integer(PayException.ERR_ABSCHLUSSMELDUNG), PayException.MSG_ERR_ABSCHLUSSMELDUNG);
      this.map.put (new Integer(PayException.ERR_APRC), PayException.MSG_ERR_APRC);
      this.map.put (new Integer(PayException.ERR_TLV), PayException.MSG_ERR_TLV);
      this.map.put (new Integer(PayException.ERR_HAENDLERJOURNAL), PayException.MSG_ERR_HAENDLERJOURNAL);
      this.map.put (new Integer(PayException.ERR_EFT), PayException.MSG_ERR_MAT7000);
      this.map.put (new Integer(PayException.ERR_RESOURCE), PayException.MSG_ERR_RESOURCE);
      this.map.put (new Integer(PayException.ERR_CARD), PayException.MSG_ERR_CARD);
      this.map.put (new Integer(PayException.ERR_UNKNOWN), PayException.MSG_ERR_UNKNOWN);
      this.map.put (new Integer(PayException.ERR_PARAMETER), PayException.MSG_ERR_PARAMETER);
      this.map.put (new Integer(PayException.ERR_AUTOSTORNO), PayException.MSG_ERR_AUTOSTORNO);
      this.map.put (new Integer(PayException.ERR_PLAUSIBILITAET), PayException.MSG_ERR_PLAUSIBILITAET);
      this.map.put (new Integer(PayException.ERR_CASH_CROP), PayException.MSG_ERR_CASH_CROP);
      this.map.put (new Integer(PayException.ERR_LAST_OFFLINE_TRANS), PayException.MSG_ERR_LAST_OFFLINE_TRANS);
      this.map.put (new Integer(PayException.ERR_BUSY), PayException.MSG_ERR_BUSY);
      this.map.put (new Integer(PayException.ERR_GOODS_ISSUE), PayException.MSG_ERR_GOODS_ISSUE);
      this.map.put (new Integer(PayException.ERR_OPT), PayException.MSG_ERR_OPT);
      this.map.put (new Integer(PayException.ERR_RESERVED), PayException.MSG_ERR_RESERVED);
      this.map.put (new Integer(PayException.ERR_FIRMWARE), PayException.MSG_ERR_FIRMWARE);
      this.map.put (new Integer(PayException.ERR_PINPAD), PayException.MSG_ERR_PINPAD);
      this.map.put (new Integer(PayException.ERR_NO_CARD_INSERTED), PayException.MSG_ERR_NO_CARD_INSERTED);
      this.map.put (new Integer(PayException.ERR_NO_CARD_READER), PayException.MSG_ERR_NO_CARD_READER);
      this.map.put (new Integer(PayException.ERR_NO_PINPAD), PayException.MSG_ERR_NO_PINPAD);
      this.map.put (new Integer(PayException.ERR_REMOTE_COMMUNICATION), PayException.MSG_ERR_REMOTE_COMMUNICATION);
      this.map.put (new Integer(PayException.ERR_PIN_VALIDATION), PayException.MSG_ERR_PIN_VALIDATION);
      this.map.put (new Integer(PayException.ERR_CRYPTING), PayException.MSG_ERR_CRYPTING);
      this.map.put (new Integer(PayException.ERR_CONFIG), PayException.MSG_ERR_CONFIG);
      this.map.put (new Integer(PayException.ERR_SERIAL_IO), PayException.MSG_ERR_SERIAL_IO);
      this.map.put (new Integer(PayException.ERR_NOT_IMPLEMENTED), PayException.MSG_ERR_NOT_IMPLEMENTED );
      this.map.put (new Integer(PayException.ERR_STS), PayException.MSG_ERR_STS );
      this.map.put (new Integer(PayException.ERR_USB), PayException.MSG_ERR_USB );
      this.map.put (new Integer(PayException.ERR_LICENSE), PayException.MSG_ERR_LICENSE);
    }

    // IDs without an entry, such as 42, leave errorText unchanged from its initializer.
    if (this.map.containsKey (new Integer (this.errorID)))
    {
      this.errorText = (String) this.map.get (new Integer (this.errorID));
    }

    // Null and empty details add nothing; otherwise the detail follows the table text, or, for an
    // unknown ID, errorText starts with a space, e.g. " Detail: abc".
    if (strErrorDetails != null && strErrorDetails.length () > 0)
    {
      this.errorText += " Detail: " + strErrorDetails;
    }

    // Exception protokollieren
    try
    {
      // Logging happens inside the constructor, so each instance is logged once at creation; any
      // Throwable from logging is caught and the exception is printed to standard output instead.
      Log.error(this);
    }
    
    catch (java.lang.Throwable thr)
    {
      // Protokollierung fehlgeschlagen, Ausgabe auf der Konsole

      System.out.println (this);
    }
  }

  /**
   * Example: ParameterException(17, "amount") prints as "ParameterException: Parameter error.
   * Detail: amount (errorID=17)"; getSimpleName reports the runtime subclass.
   */
  public String toString ()
  {
    return this.getClass ().getSimpleName() + ": " + this.errorText + " (errorID=" + this.errorID + ")";
  }

}
