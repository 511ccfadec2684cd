/*
 * Builds the same pinpad payloads as EftPinpadCommands, with the same clamping and logging, but
 * returns each one wrapped through wrapSubcommand2. The result is a complete frame whose header is
 * added by PinpadFrameEncoder. Every call also updates the static record of the last command and
 * subcommand. The private constructor limits the class to its static methods.
 */
package de.solvevan.kioskComponents.ePayment;

public final class PinpadSubcommandSender
  extends PinpadFrameEncoder
{
  private PinpadSubcommandSender(String sourceName)
  {
    super(sourceName);
  }
  
  public static final short[] openModule(String moduleName)
  {
    String moduleNameLocal = moduleName;
    int moduleNameLength = moduleNameLocal.length();
    
    // For "AB" the payload [2, 241, 65, 66, 39] becomes the 11-value frame [5, 2, 96, three length
    // digits, 2, 241, 65, 66, 39].
    short[] payload = new short[moduleNameLength + 2 + 1];
    
    payload[0] = 2;
    
    payload[1] = 241;
    for (int index = 0; index < moduleNameLength; index++) {
      payload[(index + 1 + 1)] = ((short)moduleNameLocal.charAt(index));
    }
    payload[(1 + moduleNameLength + 1)] = 39;
    
    Log.info(new StringBuilder("\t-->EFT: pinpad_open_module(").append(moduleNameLocal).append(")").toString());
    
    return wrapSubcommand2(payload);
  }
  
  public static final short[] closeModule()
  {
    short[] payload = new short[2];
    
    payload[0] = 8;
    payload[1] = 255;
    
    Log.info("\t-->EFT: pinpad_close_module()");
    
    // Two payload values plus the six-value header give an 8-value frame.
    return wrapSubcommand2(payload);
  }
  
  /**
   * Same layout as EftPinpadCommands.showDisplay: row and mode are clamped the same way,
   * forceRowOne fills the clear flag, and the seconds fill the timeout.
   */
  public static final short[] showDisplay(int mode, int row, boolean forceRowOne, int seconds, String firstLine, String secondLine) { String secondLineLocal = secondLine;
    String firstLineLocal = firstLine;
    int secondsLocal = seconds;
    boolean forceRowOneLocal = forceRowOne;
    int rowLocal = row;
    int modeLocal = mode;
    
    short modeCode = (short)((modeLocal <= 0) || (modeLocal > 3) ? 1 : modeLocal);
    

    short rowCode = (short)((rowLocal < 0) || (rowLocal > 15) ? 0 : rowLocal);
    

    // Only the first line is null-checked and cut to 86 characters. The second line is appended
    // whole and must be non-null.
    String displayText = firstLineLocal == null ? "" : firstLineLocal.length() > 86 ? firstLineLocal.substring(0, 86) : firstLineLocal;
    
    int forcedRowOne = forceRowOneLocal ? 1 : 0;
    

    short timeoutSeconds = (short)((secondsLocal < 0) || (secondsLocal > 255) ? 0 : secondsLocal);
    

    // For first line "Hi" and second line "DE", the payload has 11 values with a length value of
    // 4, so the frame has 17.
    short[] payload = new short[7 + displayText.length() + secondLineLocal.length()];
    
    int cursor = -1;
    payload[(++cursor)] = 2;
    payload[(++cursor)] = 1;
    payload[(++cursor)] = rowCode;
    payload[(++cursor)] = modeCode;
    payload[(++cursor)] = ((short)forcedRowOne);
    payload[(++cursor)] = timeoutSeconds;
    payload[(++cursor)] = ((short)(displayText.length() + secondLineLocal.length()));
    
    for (int index = 0; index < displayText.length(); index++) {
      payload[(++cursor)] = ((short)displayText.charAt(index));
    }
    for (int index = 0; index < secondLineLocal.length(); index++) {
      payload[(++cursor)] = ((short)secondLineLocal.charAt(index));
    }
    
    Log.info(new StringBuilder("\t-->EFT: pinpad_adf_show_display (").append(firstLine).append(", ").append(Integer.toString(modeLocal)).append(", ").append(Integer.toString(rowLocal)).append(", ").append(forceRowOneLocal).append(", ").append(Integer.toString(secondsLocal)).append(")").toString());
    
    return wrapSubcommand2(payload);
  }
  
  public static final short[] getChar(byte keyMap, short wait)
  {
    short waitLocal = wait;
    byte keyMapLocal = keyMap;
    
    short[] payload = new short[6];
    
    payload[0] = 1;
    payload[1] = 4;
    
    payload[2] = 0;
    payload[3] = 1;
    
    payload[4] = ((short)keyMapLocal);
    
    // A negative wait is sent as 0, and anything above 255 as 255.
    payload[5] = (waitLocal < 0 ? 0 : waitLocal > 255 ? 255 : waitLocal);
    
    Log.info("\t-->EFT: pinpad_get_char");
    
    return wrapSubcommand2(payload);
  }
  
  public static final short[] getPassword(short wait, short pwLen, boolean encryptPwd, boolean cleanDisplay, String txt, String mac)
  {
    String macLocal = mac;
    String txtLocal = txt;
    boolean cleanDisplayLocal = cleanDisplay;
    boolean encryptPwdLocal = encryptPwd;
    short pwLenLocal = pwLen;
    short waitLocal = wait;
    
    // The mac string is appended after the text and must be exactly 16 characters, otherwise
    // nothing is built.
    if (macLocal.length() != 16) {
      throw new IllegalArgumentException("The MAC of a display text must be of size 16!");
    }
    
    int txtLength = txtLocal == null ? 0 : txtLocal.length() > 86 ? 86 : txtLocal.length();
    
    short[] payload = new short[8 + txtLength + macLocal.length()];
    
    payload[0] = 1;
    payload[1] = 5;
    
    payload[2] = 0;
    payload[3] = 1;
    
    short displayFlag;
    
    // cleanDisplay contributes 1 and encryption 2, giving a display flag from 0 to 3.
    if (cleanDisplayLocal) {
      displayFlag = encryptPwdLocal ? (short)3 : 1;
    } else {
      displayFlag = encryptPwdLocal ? (short)2 : 0;
    }
    payload[4] = displayFlag;
    
    payload[5] = (waitLocal < 0 ? 0 : waitLocal > 255 ? 255 : waitLocal);
    
    // The password length is clamped to 1..16, so a requested 0 asks for one character.
    payload[6] = (pwLenLocal <= 0 ? 1 : pwLenLocal > 16 ? 16 : pwLenLocal);
    
    // The length value covers text plus mac. An 86-character text gives 102 here, a payload of 110
    // and a frame of 116.
    payload[7] = ((short)(txtLength + macLocal.length()));
    
    for (int index = 0; index < txtLength; index++) {
      payload[(8 + index)] = ((short)txtLocal.charAt(index));
    }
    for (int index = 0; index < macLocal.length(); index++) {
      payload[(8 + txtLength + index)] = ((short)macLocal.charAt(index));
    }
    
    Log.info(new StringBuilder("\t-->EFT: pinpad_get_password(wait=").append(waitLocal).append(", pwLen=").append(pwLenLocal).append(", encryptPwd=").append(encryptPwdLocal).append(", cleanDisplay=").append(cleanDisplayLocal).append(", txt='").append(txtLocal).append("')").toString());
    
    return wrapSubcommand2(payload);
  }
}
