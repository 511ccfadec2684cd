package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.ParameterException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;

/**
 * This class is an adapter that exposes a command set as a {@link PINPad}.
 * It checks the arguments of 'getCustomerPIN' before delegating to the command set.
 */
public final class PinpadAdapter implements PINPad
{
   /////////////////// FIELDS //////////////////////////////////////////////
   private AbstractSession session=null;
   /**
    * With the no-argument constructor this stays null, and every PINPad method below dereferences
    * it.
    */
   private AbstractCommandSet commandSet=null;
   
   
   ///////////////////////// PUBLIC /////////////////////////////////////////
 
   /**
    * Creates a PinpadAdapter instance without a command set.
    */
   public PinpadAdapter()
   {
   }
   
   /**
    * Creates a PinpadAdapter instance.
    * @param session A session object (AbstractSession).
    * @param driver An implementation of AbstractCommandSet.
    */
   public PinpadAdapter(AbstractSession session, AbstractCommandSet driver) throws PayException
   {
      // Both arguments must be non-null, but only the command set is kept.
      DataConverter.assertBothNotNull(session, driver);
      this.commandSet = driver;  
   }

   ///////////////////// Implementation of PINPad ////////////////////////////////
   
   /**
    * Connects the PINPad.
    */
   @Override
   public final void connect() throws PayException
   {
      this.commandSet.acquire();
   }
   
   /**
    * Disconnects the PINPad.
    */
   @Override
   public final void disconnect() throws PayException
   {
      this.commandSet.release();
   }
   
   /**
    * Checks if the PINPad is connected.
    * @return True if connected, false otherwise.
    */
   @Override
   public final boolean isConnected() throws PayException
   {
      return commandSet.isActive();
   }
   
   /**
    * Executes 'setText' on the pin pad.
    * @param row the row to display the text in.
    */
   @Override
   public final void setText(short row) throws PayException
   {
      commandSet.execute(row);
   }
   
   /**
    * Executes 'setText' on the pin pad.
    * @param row the row to display the text in.
    * @param col the column to display the text in.
    * @param txt the text to display.
    */
   @Override
   public final void setText(int row,int col, String txt) throws PayException
   {
      // The int arguments are narrowed to short, so values outside -32768..32767 wrap, e.g. 65536
      // becomes 0.
      commandSet.executeWithData((short)row, (short)col, txt);
   }
   
   /**
    * Executes 'setText' and sends requested cart data to the pin pad.
    * @param row the row to display the text in.
    * @param col the column to display the text in.
    * @param txt the text to display.
    * @param keys keyCodes, understood by the device for the keys, that will end the user input.
    */
   @Override
   public final void setText(int row,int col, String txt, short[] keys) throws PayException
   {
      commandSet.executeWithKeys((short)row, (short)col, txt, keys); 
   }
   
   /**
    * Executes 'setText' and sends requested display data to the pin pad.
    * @param row the row to display the text in.
    * @param col the column to display the text in.
    * @param inverted true, if the text should be shown inverted, false otherwise.
    * @param style display style.
    * @param text1 text to display in the first line.
    * @param text2 text to display in the second line. 
    */
   @Override
   public final void setText(int row,int col, boolean inverted, int style, String text1, String text2) throws PayException
   {
      commandSet.executeWithTracks((short)row, (short)col, inverted, style, text1, text2);
   }

   /**
    * Executes 'getCustomerPIN' on the pin pad.
    * Checks timeout, min/max PIN length and supported encryption format before delegating to the command set.
    * If one of these constraints fails 'ParameterException' is thrown.
    *  
    * @param timeout timeout in seconds.
    * @param pinConstraints information on PIN conditions as max length, min length, encryption method
    * and if the check for PINs in a black list should be used.
    * @return the PIN that was inserted by the user.
    */
   @Override
   public final String getCustomerPIN(short timeout, PINConstraints pinConstraints) throws PayException
   {
      // Checked first so the encryption comparison at the end cannot meet a null.
      DataConverter.assertNotNull(pinConstraints.getEncryption());
      // The first failing rule wins, and all of them use code 17. Zero lengths and min == max
      // pass, e.g. min 4 and max 4.
      if (timeout <= 0)
         throw new ParameterException(17, "Argument 'timeout' in method 'getCustomerPIN' must not be <=0.");
      else if (pinConstraints.getMinLength() < 0)
         throw new ParameterException(17, "Constraint 'minLength' in method 'getCustomerPIN' must not be <0.");
      else if (pinConstraints.getMaxLength() < 0)
         throw new ParameterException(17, "Constraint 'maxLength' in method 'getCustomerPIN' must not be <0.");
      else if (pinConstraints.getMinLength() > pinConstraints.getMaxLength())
         throw new ParameterException(17, "Constraint 'minLength' in method 'getCustomerPIN' must not be > Argument 'maxLength'.");
      else if (pinConstraints.getEncryption().compareToIgnoreCase("NONE") != 0) // only clear values supported
         throw new ParameterException(17, "Constraint 'encryption' in method 'getCustomerPIN' not supported.");

      // Reached only with timeout > 0, 0 <= minLength <= maxLength and encryption "NONE".
      return commandSet.requestPin(timeout, pinConstraints);
   }
   
}
