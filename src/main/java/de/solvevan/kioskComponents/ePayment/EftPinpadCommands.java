/*
 * Builds raw pinpad command payloads as arrays of shorts, one value per byte, and logs each
 * command as it is built. Each method clamps its numeric inputs into the range the device accepts
 * and appends string characters unchanged as their char codes. The arrays are returned without
 * framing; PinpadSubcommandSender builds the same payloads and wraps them in a frame.
 */
package de.solvevan.kioskComponents.ePayment;

public final class EftPinpadCommands
{
  /**
   * Module names padded with spaces to a fixed width of 12 characters.
   */
  private static String adfModuleName = "NEC-ADF     ";
  private static String manageNewModuleName = "manage-new  ";
  private static String manageAbsModuleName = "manage.abs  ";
  private static final short flagOne = 1;
  private static final short flagTwo = 2;
  private static final short flagFour = 4;
  
  public static final short[] openModule(String moduleName)
  {
    // The payload is the name plus two header values and one trailing value, so "AB" gives [2,
    // 241, 65, 66, 39].
    short[] p = new short[moduleName.length() + 2 + 1];
    
    p[0] = 2;
    
    p[1] = 241;
    for (int i = 0; i < moduleName.length(); i++) {
      p[(i + 2)] = ((short)moduleName.charAt(i));
    }
    p[(2 + moduleName.length())] = 39;
    
    Log.info(new StringBuilder("\t-->EFT: pinpad_open_module(").append(moduleName).append(")").toString());
    return p;
  }
  
  public static final short[] closeModule()
  {
    short[] p = new short[2];
    
    p[0] = 8;
    p[1] = 255;
    
    Log.info("\t-->EFT: pinpad_close_module()");
    return p;
  }
  
  /**
   * Out-of-range values fall back to defaults instead of failing: a mode outside 1..3 becomes 1, a
   * line outside 0..15 becomes 0, a timeout outside 0..255 becomes 0.
   */
  public static final short[] showDisplay(int mode, int line, boolean clear, int timeout, String text, String language) { short modeNr = (short)((mode <= 0) || (mode > 3) ? 1 : mode);
    

    short lineNr = (short)((line < 0) || (line > 15) ? 0 : line);
    

    short timeLimit = (short)((timeout < 0) || (timeout > 255) ? 0 : timeout);
    
    // A null text becomes empty and a long text is cut to 86 characters. Language has no such
    // check and must be non-null.
    String textToUse = text == null ? "" : text.length() > 86 ? text.substring(0, 86) : text;
    
    int clearCode = clear ? 1 : 0;
    

    short[] p = new short[7 + textToUse.length() + language.length()];
    int byteIndex = -1;
    
    p[(++byteIndex)] = 2;
    p[(++byteIndex)] = 1;
    p[(++byteIndex)] = lineNr;
    p[(++byteIndex)] = modeNr;
    p[(++byteIndex)] = ((short)clearCode);
    p[(++byteIndex)] = timeLimit;
    // The length value counts text plus language, so "Hi" with "DE" gives 4 and an array of 11.
    p[(++byteIndex)] = ((short)(textToUse.length() + language.length()));
    for (int i = 0; i < textToUse.length(); i++) {
      p[(++byteIndex)] = ((short)textToUse.charAt(i));
    }
    for (int i = 0; i < language.length(); i++) {
      p[(++byteIndex)] = ((short)language.charAt(i));
    }
    
    // The log shows the text as passed in, not the truncated form.
    Log.info(new StringBuilder("\t-->EFT: pinpad_adf_show_display (").append(text).append(", ").append(Integer.toString(mode)).append(", ").append(Integer.toString(line)).append(", ").append(clear).append(", ").append(Integer.toString(timeout)).append(")").toString());
    
    return p;
  }
  
  public static final short[] getChar(byte keymap, short timeout)
  {
    short[] p = new short[6];
    
    p[0] = 1;
    p[1] = 4;
    p[2] = 0;
    p[3] = 1;
    p[4] = ((short)keymap);
    

    // The timeout is clamped into 0..255, so 300 is sent as 255.
    p[5] = (timeout < 0 ? 0 : timeout > 255 ? 255 : timeout);
    
    Log.info("\t-->EFT: pinpad_get_char");
    return p;
  }
  
  public static final short[] getPassword(short timeout, short pwLength, boolean encrypt, boolean keypad, String dispText, String keymap)
  {
    // The keymap is appended after the display text, and exactly 16 characters are required.
    if (keymap.length() != 16) {
      throw new IllegalArgumentException("The MAC of a display text must be of size 16!");
    }
    int dispTextLength = dispText == null ? 0 : dispText.length() > 86 ? 86 : dispText.length();
    
    short[] p = new short[8 + dispTextLength + keymap.length()];
    

    p[0] = 1;
    p[1] = 5;
    p[2] = 0;
    p[3] = 1;
    // Mode value: the keypad flag adds 1 and encryption adds 2, so both set give 3.
    p[4] = keypad ? (encrypt ? (short)3 : (short)1) : (encrypt ? (short)2 : (short)0);
    

    p[5] = (timeout < 0 ? 0 : timeout > 255 ? 255 : timeout);
    
    // The password length is clamped into 1..16, so 0 becomes 1 and 20 becomes 16.
    p[6] = (pwLength <= 0 ? 1 : pwLength > 16 ? 16 : pwLength);
    p[7] = ((short)(dispTextLength + keymap.length()));
    
    for (int i = 0; i < dispTextLength; i++) {
      p[(8 + i)] = ((short)dispText.charAt(i));
    }
    for (int i = 0; i < keymap.length(); i++) {
      p[(8 + dispTextLength + i)] = ((short)keymap.charAt(i));
    }
    
    Log.info(new StringBuilder("\t-->EFT: pinpad_get_password(wait=").append(timeout).append(", pwLen=").append(pwLength).append(", encryptPwd=").append(encrypt).append(", cleanDisplay=").append(keypad).append(", txt='").append(dispText).append("')").toString());
    
    return p;
  }
}
