package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.exception.UserAbortException;
import de.solvevan.kioskComponents.ePayment.exception.UserPinEqualException;
import de.solvevan.kioskComponents.ePayment.exception.UserPinException;
import de.solvevan.kioskComponents.ePayment.exception.UserTimeoutException;

/**
 * This class implements the indirect communication (without sending Apdu-packages directly to the card) with the PIN-Pad.
 *  
 * @see de.solvevan.kioskComponents.ePayment.EftDevice
*/
public final class IndirectPinpad extends AbstractCommandSet
{
   /////////////////////////////// FIELDS /////////////////////////////////////
   private PinBlacklist blacklist=null;
   /**
    * Built once in the constructor. Every display and PIN command goes through it, each with a
    * fresh ZvtTerminalMessage bound to the session listener and the link.
    */
   private EftDevice pinpadProtocol=null;
   
   // texts for localized PIN Pad ("Manage" mode)
   private static final int ENTER_PIN_KEY_ID     = 1001; // Manage module id
   /**
    * These ids and ENTER_PIN_TEXT_ID further down are case labels in getLocalizedText. They must
    * stay distinct from each other and from the two key ids, or the switch will not compile.
    */
   private static final int RE_ENTER_PIN_TEXT_ID = 0x02; // Text id
   private static final int RE_ENTER_PIN_KEY_ID  = 1002; // Manage module id
   private static final int PIN_ERROR_TEXT_ID    = 0x03; // Text id
   private static final int PIN_DIFFER_TEXT_ID   = 0x04; // Text id
   private static final int ABORT_TEXT_ID        = 0x05; // Text id
   private static final int TIMEOUT_TEXT_ID      = 0x06; // Text id
   private static final int PIN_ACCEPTED_TEXT_ID = 0x07; // Text id

   
   /////////////////////////////// CTOR ///////////////////////////////////////
   /**
    * Creates a pinpad-object.
    * 
    * @param session the session for this pinpad.
    * @param driver the driver for this pinpad.
    */
   public IndirectPinpad(AbstractSession session, AbstractDriver driver) throws CommunicationException, ConfigException
   {
      // The base class is set up from the driver's configuration, so the driver is used here ahead
      // of the null assertion below.
      super(driver.getConfig());
      Log.debug("    IndirectPinpad");
      DataConverter.assertBothNotNull(session, driver);
      this.session       = session;
      this.connection    = driver;
      // The terminal identity comes from link's terminal ID, so link has to be usable once the
      // superclass constructor has returned.
      pinpadProtocol     = new EftDevice(this.connection, new TerminalIdentity(this.link.getTerminalID()));
   }

   
   //////////////////// PUBLIC ////////////////////////////////////////////////

   /**
    * Opens the transparent mode of the pin pad.
    */
   @Override
   protected synchronized final void connect() throws PayException
   {
      Log.debug("    IndirectPinpad.openTransparent");
      try
      {
         // open session
         pinpadProtocol.openTransparent(new ZvtTerminalMessage(this.session.getListener(), this.link), false);
      }
      catch (PayException pex)
      {
         // If opening fails, the driver lock is released so the terminal is not left held. A
         // PayException passes through unchanged; anything else is wrapped.
         connection.releaseDriver();
         throw pex;
      }
      catch (Throwable ex)
      {
         connection.releaseDriver();
         throw new PayException(ex);
      }
   }
   
   /**
    * Closes the transparent mode of the pin pad.
    */
   @Override
   protected synchronized final void disconnect() throws PayException
   {
      Log.debug("    IndirectPinpad.closeTransparent");
      pinpadProtocol.closeTransparent(new ZvtTerminalMessage(this.session.getListener(), this.link), true, true);
   }
   
   /**
    * Executes 'setText' on the pin pad.
    * @param row the row to display the text in.
    */
   @Override
   public synchronized final void execute(short row) throws PayException
   {
      Log.debug("    IndirectPinpad.setText");
      pinpadProtocol.setText(new ZvtTerminalMessage(this.session.getListener(), link), row);
   }

   /**
    * Executes 'setText' on the pin pad.
    * @param row the row to display the text in.
    * @param col the col to display the text in.
    * @param txt the text to be displayed.
    */
   @Override
   public synchronized final void executeWithData(short row, short col, String txt) throws PayException
   {
      // The display text is written to the debug log as given.
      Log.debug("    IndirectPinpad.setText7x22(row=" + row + ", col=" + col + ", txt=" + txt + ")");
      pinpadProtocol.setTextAt(new ZvtTerminalMessage(this.session.getListener(), link), row, col, txt);
   }

   /**
    * Executes 'setText' on the pin pad.
    * @param row the row to display the text in.
    * @param col the col to display the text in.
    * @param txt the text to be displayed. 
    * @param keys user interface keys that will break waiting for a user's input. 
    */
   @Override
   public synchronized final void executeWithKeys(short row, short col, String txt, short[] keys) throws PayException
   {
      Log.debug("    IndirectPinpad.setText7x22(row=" + row + ", col=" + col + ", txt=" + txt + ")");
      pinpadProtocol.setTextAtWithKeys(new ZvtTerminalMessage(this.session.getListener(), link), row, col, txt, keys);
   }

   /**
    * Executes 'setText3x16' on the pin pad.
    * 
    * @param row the row to display the text in.
    * @param col the col to display the text in.
    * @param inverted inverted display text
    * @param style display type
    * @param text1 display text track 1
    * @param text2 display text track 2
    */
   @Override
   public synchronized final void executeWithTracks(short row, short col, boolean inverted, int style, String text1, String text2) throws PayException
   {
      Log.debug("    IndirectPinpad.setText3x16(row=" + row + ", col=" + col +  ", txt=" + text1 + ")");
     
      // the manage module name depends on the device
      if (session.getConfig().getDevice().compareToIgnoreCase("Artema Modular") == 0)
         pinpadProtocol.selectManageModule(new ZvtTerminalMessage(this.session.getListener(), link), 
                                           "manage.abs  ");
      else
         pinpadProtocol.selectManageModule(new ZvtTerminalMessage(this.session.getListener(), link), 
                                           "manage-new  ");
       
      // The manage module is selected before this try, so a failed selection sends no release.
      // Once selected, the finally releases it even when setTextBlock throws.
      try
      {
         pinpadProtocol.setTextBlock(new ZvtTerminalMessage(this.session.getListener(), link), row, col, inverted, style, text1, text2);
      }
      finally
      {
         pinpadProtocol.releaseManageModule(new ZvtTerminalMessage(this.session.getListener(), link));
      }
   }
   
   /**
    * Executes 'getCustomerPIN' on the pin pad.
    * Additionally checks max PIN tries, min/max PIN length, PIN repetition and PIN in blacklist.
    * If no PIN is inserted or one of the PINs is excluded due to a failed constraint 'UserPinException' is thrown.
    * The following property-values are used: MaxPINTries and DisplayTimeShowText
    *  
    * @param timeout timeout in seconds.
    * @param pinConstraints information on PIN conditions as max length, min length, encryption method
    * and if the check for PINs in a black list should be used.
    * @return the PIN that was inserted by the user.
    */
   @Override
   public final String requestPin(short timeout, PINConstraints pinConstraints) throws PayException
   {
      // If MaxPINTries is zero or negative, the loop never runs and this null is returned.
      String pin=null;
      
      Log.debug("    IndirectPinpad.getCustomerPIN(timeout=" + timeout + ")");
 
      // constraints
      int timeShowText = session.getConfig().getDisplayTimeShowText();
      // Each rejected PIN uses one attempt. A rejection on the last attempt propagates as
      // UserPinException.
      int maxPINTries  = session.getConfig().getMaxPINTries();
      boolean rePINTest=true;
      // Any value other than "NONE", in any case, sets the encryption flag. PinpadAdapter rejects
      // other values and a null encryption before this method is reached.
      boolean pinEncryption = !pinConstraints.getEncryption().equalsIgnoreCase("NONE");
      
      // set locale
      boolean manageMode = false; // is the pin pad in manage mode?
      try
      {
         for (int tries=0; tries < maxPINTries; tries++) // 'tries' is set to 'maxPINTries' once a PIN is accepted
         {
            // MAX PIN ATTEMPTS
            Log.debug("  " + Integer.toString(tries+1) + ". of " + maxPINTries + " attempts to enter a PIN...");
            // A UserPinException ends only this attempt. Timeout and abort leave the loop and are
            // handled by the outer catches.
            try{
               
               // Enter PIN
               if (!manageMode)
                  selectManageMode();
               // manageMode records that a releaseManageModule is still owed. Every path that
               // clears it releases first, so the finally never releases twice.
               manageMode=true;
               // The text and the key argument are both chosen by the constraints' language; see
               // getLocalizedText.
               pin = pinpadProtocol.requestPinInput(new ZvtTerminalMessage(this.session.getListener(), link), timeout, pinConstraints.getMaxLength(), pinEncryption, rePINTest, getLocalizedText(ENTER_PIN_TEXT_ID, pinConstraints.getLanguage()), getLocalizedText(ENTER_PIN_KEY_ID, pinConstraints.getLanguage()));
               try
               {
                  // Check PIN
                  int l = (pin == null ? 0 : pin.length());
                  if ((pin == null) || (l == 0))
                     throw new UserPinException(30, "No PIN inserted.", null);
                  else if (l < pinConstraints.getMinLength())
                     throw new UserPinException(30, "Inserted PIN is to short. It has to be " + 
                              pinConstraints.getMinLength() + "-" + pinConstraints.getMaxLength() + " characters long.", null);
                  else if (l > pinConstraints.getMaxLength())
                     throw new UserPinException(30, "Inserted PIN is to long. It has to be " + 
                              pinConstraints.getMinLength() + "-" + pinConstraints.getMaxLength() + " characters long.", null);
                  
                  // blacklist
                  if (pinConstraints.useBlacklist())
                  {
                     // The blacklist is loaded on first use and then kept for the life of this
                     // object, so a later change of the configured path is not picked up.
                     if (blacklist == null)
                     {
                        String blPath = session.getConfig().getPINBlacklist();
                        blacklist = new PinBlacklist(blPath);
                     }
                     if (blacklist.matches2(pin))
                        throw new UserPinException(30, "Inserted PIN is in blacklist and not accepted.", null);
                  }
                  else
                  {
                     // Logged once per attempt while the blacklist check is off.
                     Log.info("    NO Blacklist used. You can change this by calling PINConstraints.useBlacklist(true) before invoking PINPad.getCustomerPIN(timeout, PINConstraints).");
                  }
               }
               catch (UserPinException uex)
               {
                  // Invalid PIN
                  releaseManageMode();
                  // Manage mode is left before setTextAt writes the error text. The rethrow then
                  // reaches the per-attempt catch, which retries or gives up.
                  manageMode = false;
                  pinpadProtocol.setTextAt(new ZvtTerminalMessage(this.session.getListener(), link), (short)0,(short)0, getLocalizedText(PIN_ERROR_TEXT_ID, pinConstraints.getLanguage()));
                  // timeShowText is in seconds, e.g. 3 gives a 3000 ms pause.
                  DataConverter.sleepMillis(timeShowText * 1000);
                  throw uex;
               }
               
               // 2nd PIN
               manageMode=true;
               // The repeat entry uses the same timeout, maximum length and encryption flag as the
               // first entry.
               String pinRepetition = pinpadProtocol.requestPinInput(new ZvtTerminalMessage(this.session.getListener(), link), timeout, pinConstraints.getMaxLength(), pinEncryption, rePINTest, getLocalizedText(RE_ENTER_PIN_TEXT_ID, pinConstraints.getLanguage()), getLocalizedText(RE_ENTER_PIN_KEY_ID, pinConstraints.getLanguage()));
               try
               {
                  // 1st PIN must equal 2nd PIN
                  if (!pin.equals(pinRepetition))
                     throw new UserPinEqualException(30, "Inserted PINs differ.", null);
               }
               catch (UserPinException uex)
               {
                  // Same cleanup as for an invalid PIN, with the "PINs differ" text.
                  releaseManageMode();
                  manageMode = false;
                  pinpadProtocol.setTextAt(new ZvtTerminalMessage(this.session.getListener(), link), (short)0,(short)0, getLocalizedText(PIN_DIFFER_TEXT_ID, pinConstraints.getLanguage()));
                  DataConverter.sleepMillis(timeShowText * 1000);
                  throw uex;
               }
               
               // Both entries match: leave manage mode, then show the accepted text.
               releaseManageMode();
               manageMode = false;
               pinpadProtocol.setTextAt(new ZvtTerminalMessage(this.session.getListener(), link), (short)0,(short)0, getLocalizedText(PIN_ACCEPTED_TEXT_ID, pinConstraints.getLanguage()));               
               DataConverter.sleepMillis(timeShowText * 1000);
               // Makes the loop's increment end it. The accepted PIN is returned after the
               // finally.
               tries = maxPINTries;
               
            }
            catch(UserPinException pe)
            {
               // try again or throw an UserPinException
               if (tries >= (maxPINTries-1))
                  throw pe;
            }
         } // for loop
      }
      catch (UserTimeoutException ut)
      {
         /// Timeout
         if (manageMode)
            releaseManageMode();
         // Release only if the module is still selected. Clearing the flag keeps the finally from
         // releasing again.
         manageMode = false;
         pinpadProtocol.setTextAt(new ZvtTerminalMessage(this.session.getListener(), link), (short)0,(short)0, getLocalizedText(TIMEOUT_TEXT_ID, pinConstraints.getLanguage()));               
         DataConverter.sleepMillis(timeShowText * 1000);
         throw ut;
      }
      catch (UserAbortException ua)
      {
         /// Abort
         if (manageMode)
            releaseManageMode();
         // Same cleanup as for a timeout, with the abort text.
         manageMode = false;
         pinpadProtocol.setTextAt(new ZvtTerminalMessage(this.session.getListener(), link), (short)0,(short)0, getLocalizedText(ABORT_TEXT_ID, pinConstraints.getLanguage()));
         DataConverter.sleepMillis(timeShowText * 1000);
         throw ua;
      }
      finally
      {
         // Covers any other exception thrown while the module is selected.
         if (manageMode)
            releaseManageMode();
      }
      // finished
      return pin;
   }

   
   ///////////////////////////////// PRIVATE //////////////////////////////////////////
   private void selectManageMode() throws PayException
   {
      // the manage module name depends on the device
      if (session.getConfig().getDevice().compareToIgnoreCase("Artema Modular") == 0)
         pinpadProtocol.selectManageModule(new ZvtTerminalMessage(this.session.getListener(), link), 
                                           "manage.abs  ");
      else
         pinpadProtocol.selectManageModule(new ZvtTerminalMessage(this.session.getListener(), link), 
                                           "manage-new  ");
   }
   
   /**
    * Counterpart of selectManageMode. Callers keep the manageMode flag in step with it.
    */
   private void releaseManageMode() throws PayException
   {
      pinpadProtocol.releaseManageModule(new ZvtTerminalMessage(this.session.getListener(), link));
   }
   
   ///////////////////////////////// I18N /////////////////////////////////////////////
   
   // Text constants.
   private static final int ENTER_PIN_TEXT_ID = 0x01; // Text id
   
   /**
    * Any language other than "de" gets the English value, and an unknown id returns null. The
    * language must be non-null.
    */
   private static String getLocalizedText(int textID, String language)
   {
      switch (textID)
      {
         case ENTER_PIN_TEXT_ID: // Text id
           if (language.equals("de"))
              return PINPad.TXT_ENTER_PIN_D_3X16;
           else
              return PINPad.TXT_ENTER_PIN_E_3X16;
         case RE_ENTER_PIN_TEXT_ID: // Text id
           if (language.equals("de"))
              return PINPad.TXT_RE_ENTER_PIN_D_3X16;
           else
              return PINPad.TXT_RE_ENTER_PIN_E_3X16;
         case PIN_ERROR_TEXT_ID: // Text id
           if (language.equals("de"))
              return "      - Fehler -                                  Ungültige              Eingabe        ";
           else
              return "      - Error -                                PIN check failed        Invalid PIN      ";
         case PIN_DIFFER_TEXT_ID: // Text id
           if (language.equals("de"))
              return "      - Fehler -                                Eingaben nicht          identisch       ";
           else
              return "      - Error -                                PIN check failed        PINs differ      ";           
         case ABORT_TEXT_ID: // Text id
           if (language.equals("de"))
              return "     - Abbruch -                                   Prozess             abgebrochen      ";
           else
              return "      - Abort -                                    Process               canceled       ";           
         case TIMEOUT_TEXT_ID: // Text id
           if (language.equals("de"))
              return "     - Timeout -                                Überschreitung          Eingabezeit     ";
           else
              return "     - Timeout -                                    Prcess               aborted        ";
         case PIN_ACCEPTED_TEXT_ID: // Text id
           if (language.equals("de"))
              return "    Prepaid Karte                               PIN akzeptiert                          ";          
           else
              return "    Prepaid Card                                PIN accepted                           ";          

         // The key values are returned unchanged and passed as the last argument of
         // requestPinInput.
         case ENTER_PIN_KEY_ID: // Manage module id
           if (language.equals("de"))
              return "41DB4E112AE5B502";
           else
              return "CD478A937E9EF35E";

         case RE_ENTER_PIN_KEY_ID: // Manage module id
           if (language.equals("de"))
              return "9BB92A9F48B78582";
           else
              return "241AEBEDFE1B9C48";

         default:
            return null;
      }
   }


}
