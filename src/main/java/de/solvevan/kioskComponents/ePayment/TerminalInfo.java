/*
 * Parses the free-text system-data printout of a payment terminal into terminal and PIN pad
 * details, and renders them as a labelled text report. The constructor passes the whole text to
 * parseSystemData. That method finds fixed keywords with indexOf and slices out the value behind
 * each one, and hands the two software sections to parseTerminalSoftware and parsePinpadSoftware.
 * The PIN pad parser, and one branch of the terminal parser, read line by line until a line starts
 * with neither a space nor a known module prefix. All parsers fill the shared fields that toString
 * prints, and skipBlanks moves past whitespace and colons between each keyword and its value.
 */
package de.solvevan.kioskComponents.ePayment;

import java.util.StringTokenizer;

/**
 * All parsing happens once, in the constructor; the public fields can be read or overwritten
 * afterwards, and toString prints their current values.
 */
public final class TerminalInfo {

  //------------------------------------------------
  // Terminal
  //------------------------------------------------

  public  String      deviceName     = "";
  /**
   * Holds either the upper-stage module name and its version joined by a space, or only the
   * version token of the line starting 6667-3-79B-; it stays empty if neither is found.
   */
  public  String      versionTerm    = "";
  /**
   * Accumulates each other 6667- line of the terminal section, every entry starting with indent so
   * that toString shows one module per line.
   */
  public  String      modulesTerm    = "";
  private String      spareText;
  //------------------------------------------------
  // PINPad
  //------------------------------------------------

  public  String      versionPp   = "";
  /**
   * Collects each recognised PIN pad module line in upper case, each prefixed with indent; lines
   * accepted only by the generic 6667-3 or 6667-PINPAD test are not added.
   */
  public  String      modulesPp   = "";
  /**
   * Eight characters taken after PINPad-SerienNr: or after the padded PINPad label; the padded
   * label wins when both occur because it is read second.
   */
  public  String      pinpadSerial   = "";
  /**
   * Each adf field keeps the last five characters of its module line, which for a line ending in a
   * version such as 25.05 is exactly that version; the combination checks at the end of
   * parsePinpadSoftware compare these values.
   */
  private String      adfEc          = "";
  private String      adfEcChip      = "";
  private String      adfGeldkarte   = "";
  private String      adfNec         = "";
  private String      adfManage      = "";
  private String      adfOpt         = "";
  /**
   * Last five characters of the 6667-PINPAD-CDF line; it is printed but not used in the version
   * combinations.
   */
  private String      cdf            = "";
  //------------------------------------------------
  // Global
  //------------------------------------------------

  private String      terminalId     = "";
  /**
   * True unless the terminal module token is found and fails its character check; it stays true
   * when the text has no terminal section.
   */
  private boolean     productiveTerm = true;
  /**
   * Reset to true at the start of parsePinpadSoftware and cleared by any matched module whose
   * prefix ends in TR; the &=true updates leave it as it is, so one such module makes the whole
   * pad non-productive.
   */
  public  boolean     productivePp   = true;
  //------------------------------------------------
  // Online parameters
  //------------------------------------------------

  public  String      onlineIsdn1    = "";
  /**
   * The Datex fields get the part of a RufNr line before the first slash or backslash, and the
   * ISDN fields get the rest up to the newline; all four are reset at each parse.
   */
  public  String      onlineIsdn2    = "";
  public  String      onlineDatex1   = "";
  public  String      onlineDatex2   = "";

  //------------------------------------------------
  // Global for Systemdaten print
  //------------------------------------------------

  public String       amtsholung     = "";

  //------------------------------------------------
  private static final String indent = FileUtil.LINE_SEPARATOR + "\t\t\t";


  //------------------------------------------------------------------------------

  public TerminalInfo(String systemInfo) {
    // The whole result comes from this single call; a null text leaves every field at its initial
    // value.
    parseSystemData(systemInfo);
  }

  //------------------------------------------------------------------------------

  private void parseSystemData(String systemData) {
    // Resets the online numbers first because the loops below append to them one character at a
    // time.
    onlineIsdn1="";
    onlineIsdn2="";
    onlineDatex1="";
    onlineDatex2="";

    // A null input stops here, after the reset, so all other fields keep their empty or true
    // defaults.
    if (systemData==null) return;

    // "Terminal-Software":
    String terminalSwKey="Terminal-Software";

    int terminalSwIndex=systemData.indexOf(terminalSwKey);
    // A match at index 0 is not taken: the key must be preceded by at least one character, as the
    // 10 prefix in both samples does.
    if (terminalSwIndex>0) {
        // The substring passed on runs from the first non-blank after the key to the end of the
        // whole text, so the section parser decides where the section stops.
        String terminalSwString=systemData.substring(skipBlanks(terminalSwIndex+terminalSwKey.length(),systemData));
        parseTerminalSoftware(terminalSwString);
    }

    // "PINPad-Software":
    String pinpadSwKey="PINPad-Software";
    int pinpadSwIndex=systemData.indexOf(pinpadSwKey);
    // Same rule as for the terminal section; in the second sample this section comes before the
    // terminal section and still qualifies.
    if (pinpadSwIndex>0) {
        String pinpadSwString=systemData.substring(skipBlanks(pinpadSwIndex+pinpadSwKey.length(),systemData));
        parsePinpadSoftware(pinpadSwString);
    }

    // "PINPad-SerienNr":
    String pinpadSerialKey="PINPad-SerienNr";

    int pinpadSerialIndex=systemData.indexOf(pinpadSerialKey);
    if (pinpadSerialIndex>=0) {
        // skipBlanks starts on the key itself, whose first character is not blank, so the index
        // does not move and the value is read at fixed offsets.
        pinpadSerialIndex=skipBlanks(pinpadSerialIndex,systemData);
        // Key length 15 plus the colon gives offset 16, and the end offset 15+1+8 = 24 takes the
        // eight characters right after the colon; a space after the colon would shift the slice.
        pinpadSerial=systemData.substring(pinpadSerialIndex+16,
                                          pinpadSerialIndex+
                                             pinpadSerialKey.length()+1+
                                             8);
    }

    // A second layout prints the serial behind a padded PINPad label; when it is found, it
    // replaces any value from the first layout.
    pinpadSerialIndex=systemData.indexOf("PINPad       :  ");
    if (pinpadSerialIndex>=0) {
        String pinpadSerialKey2="PINPad       :  ";
        pinpadSerialIndex=systemData.indexOf(pinpadSerialKey2);
        if (pinpadSerialIndex>=0) {
            // Takes eight characters starting right after the label, which already includes the
            // colon and two spaces.
            pinpadSerial=systemData.substring(pinpadSerialIndex+
                                 pinpadSerialKey2.length(),
                                 pinpadSerialIndex+
                                 pinpadSerialKey2.length()+
                                 8);
        }
    }

    // "Amtsholung":
    String amtsholungKey="Amtsholung";
    int amtsholungIndex=systemData.indexOf(amtsholungKey);
    if (amtsholungIndex>=0) {
        // Moves past the colon and spaces, so for Amtsholung: 0 the index lands on the 0.
        amtsholungIndex=skipBlanks(amtsholungIndex+amtsholungKey.length(),systemData);
        // Copies characters up to the newline; a newline must follow the value, otherwise charAt
        // runs past the end of the text and throws.
        while (true) {
            char c=systemData.charAt(amtsholungIndex++);
            if (c=='\n') break;
            // Appends rather than assigns, relying on the field starting empty for this single
            // parse.
            amtsholung+=c;
        }
        if (amtsholung.length()>0) {
            // only numeric values are kept
            try {
                // The result is discarded and the call only validates: a value such as 0 survives,
                // while - or any other text fails parseInt and is cleared.
                Integer.parseInt(amtsholung);
            } catch (NumberFormatException ex) {
                amtsholung="";
            }
        }
    }

    // "Terminal-ID":
    String terminalIdKey="Terminal-ID";
    int terminalIdIndex=systemData.indexOf(terminalIdKey);
    if (terminalIdIndex>=0) {
        terminalIdIndex=skipBlanks(terminalIdIndex+terminalIdKey.length(),systemData);
        // Requires at least eight characters after the blanks; a shorter tail makes substring
        // throw.
        terminalId=systemData.substring(terminalIdIndex,terminalIdIndex+8);
    }

    // "OnlineRufNr.1":
    String onlineKey="Online\nRufNr.1";
    // Searching from the Terminal-ID position skips earlier RufNr.1 lines under other headings and
    // only accepts Online directly followed by a newline and RufNr.1. If no Terminal-ID was found
    // the index is -1, which indexOf treats as a search from the start.
    int onlineIndex=systemData.indexOf(onlineKey,terminalIdIndex);
    if (onlineIndex>=0) {
        // skipBlanks jumps the colon and space after RufNr.1.
        onlineIndex=skipBlanks(onlineIndex+onlineKey.length(),systemData);
        int index=onlineIndex;
        // For a line RufNr.1: 123/456 this loop collects 123 into onlineDatex1 and consumes the
        // slash, and the next loop collects 456 into onlineIsdn1 up to the newline. The first loop
        // stops only on a slash or backslash, so a newline before one would end up in the Datex
        // value.
        while (true) {
            char c=systemData.charAt(index++);
            if ((c=='/')||(c=='\\')) break;
            onlineDatex1+=c;
        }
        while (true) {
            char c=systemData.charAt(index++);
            if (c=='\n') break;
            onlineIsdn1+=c;
        }

        // "RufNr.2":
        String rufNr2Key="RufNr.2";
        // RufNr.2 is searched from where the first number ended, so the second number of the same
        // Online block is taken and split the same way.
        int rufNr2Index=systemData.indexOf(rufNr2Key,index);
        if (rufNr2Index>=0) {
            rufNr2Index=skipBlanks(rufNr2Index+rufNr2Key.length(),systemData);
            int index2=rufNr2Index;
            while (true) {
                char c=systemData.charAt(index2++);
                if ((c=='/')||(c=='\\')) break;
                onlineDatex2+=c;
            }
            while (true) {
                char c=systemData.charAt(index2++);
                if (c=='\n') break;
                onlineIsdn2+=c;
            }

        }
    }
  }

  //------------------------------------------------------------------------------

  private void parseTerminalSoftware(String terminalSwString) {

    // SW-Oberstufe
    int terminalSwOberstufeIndex=terminalSwString.indexOf("Terminal-SW-Oberstufe:\n");
    // The upper-stage layout is detected by searching the whole remaining text, so the marker may
    // also lie outside the terminal section.
    if (terminalSwOberstufeIndex>=0) {
        String test=terminalSwString.substring(terminalSwOberstufeIndex+"Terminal-SW-Oberstufe:\n".length());
        // Spaces and newlines both separate tokens, so the first token is the module name and the
        // second its version; in the second sample these are 7445-5-220-DUPO and 17.04.
        StringTokenizer st=new StringTokenizer(test," \n");
        String firstToken=st.nextToken();
        // Characters 7 to 9 of the module name select the device name; the token needs at least
        // ten characters, otherwise deviceName stays empty.
        if ((firstToken!=null)&&firstToken.length()>9) {
          // For 7445-5-220-DUPO the characters at 7, 8 and 9 are 2, 2 and 0, which matches the
          // fifth alternative.
          if ((firstToken.charAt(7)=='5') &&
              (firstToken.charAt(8)=='9') &&
              (firstToken.charAt(9)=='0') ) {
              deviceName="EFT Terminal kompakt";
          } else if ((firstToken.charAt(7)=='6') &&
              (firstToken.charAt(8)=='9') &&
              (firstToken.charAt(9)=='0') ) {
              deviceName="MCT 5500";
          } else if ((firstToken.charAt(7)=='7') &&
              (firstToken.charAt(8)=='9') &&
              (firstToken.charAt(9)=='0') ) {
              deviceName="MCT 5500 tlp";
          } else if ((firstToken.charAt(7)=='7') &&
              (firstToken.charAt(8)=='9') &&
              (firstToken.charAt(9)=='B') ) {
              deviceName="MAT7000";
          } else if ((firstToken.charAt(7)=='2') &&
                     (firstToken.charAt(8)=='2') &&
                     (firstToken.charAt(9)=='0') ) {
                     deviceName="Artema family";
          } else {
              // An unmatched code falls back to the raw three characters, for example 301 for a
              // name of the form 7432-5-301-00PR.
              deviceName=firstToken.substring(7,10);
          }
        }
        // Throws NoSuchElementException if the module name is the last token of the text.
        versionTerm=firstToken+
                          " "+
                          st.nextToken();
        // True when index 13 is P and index 14 is R or O, which needs at least 15 characters;
        // 7445-5-220-DUPO has P and O there and yields true.
        productiveTerm=((firstToken!=null)&&
                        firstToken.length()>14&&
                        (firstToken.charAt(13)=='P')&&
                        ((firstToken.charAt(14)=='R')||(firstToken.charAt(14)=='O')));

        // SW-Unterstufe
    } else {
        // Lower-stage layout: lines are examined until one starts with something other than a
        // space and is not a module line. The tokenizer drops empty lines, and running out of
        // lines throws NoSuchElementException, so a terminating line must follow.
        StringTokenizer st=new StringTokenizer(terminalSwString,"\n");
        boolean        hasBeenAllLoaded=false;
        while (true) {
            String test=st.nextToken();
            // This module supplies device name and version and is not added to modulesTerm; the
            // version is its second space-separated token. Here only P and R at 13 and 14 count,
            // without the O accepted in the other layout; 6667-3-79B-AYTS has T and S there, so
            // the result is false.
            if (test.startsWith("6667-3-79B-")) {
                StringTokenizer st_stringtoken=new StringTokenizer(test," ");
                st_stringtoken.nextToken();
                deviceName="MAT7000";
                versionTerm=st_stringtoken.nextToken();
                productiveTerm=((test.length()>14)&&(test.charAt(13)=='P')&&(test.charAt(14)=='R'));
            } else if (test.startsWith("6667-")) {
                // Other module lines are listed, each on its own indented line.
                modulesTerm+=indent+test;
            } else if ( (test.length()!=0) && (test.charAt(0)!=' ') ) {
                // In the first sample the line after 6667-3-79B-AYTS starts with 10 and ends the
                // section at once, so modulesTerm stays empty.
                hasBeenAllLoaded=true;
            }
            if (hasBeenAllLoaded) break;
        }
    }
  }

  //------------------------------------------------------------------------------

  private void parsePinpadSoftware(String pinpadSwString) {
  // Upper-casing first makes the prefix tests case-insensitive, so 6667-PINPad-CDF and x9TR in the
  // samples match, and the later indexOf checks also run on upper-case text.
  pinpadSwString=pinpadSwString.toUpperCase();
  // Reset before the loop so that the &= updates below start from true.
  productivePp=true;
    StringTokenizer st=new StringTokenizer(pinpadSwString,"\n");
    boolean        hasBeenAllLoaded=false;
    while (true) {
        String test=st.nextToken().toUpperCase();
        if (test.startsWith("6667-PINPAD-CDF")) {
            // substring(length-5) keeps the last five characters, so 6667-PINPAD-CDF 06.23 gives
            // 06.23; the prefix is longer than five characters, so the slice is always in range.
            cdf=test.substring(test.length()-5);
            modulesPp+=indent+test;
        } else if (test.startsWith("6667-3 222-X9TR")||test.startsWith("6667-3-222-X9TR")){
            adfEc=test.substring(test.length()-5);
            modulesPp+=indent+test;
            productivePp&=false;
        } else if (test.startsWith("6667-3 222-Y9PR")||test.startsWith("6667-3-222-Y9PR")){
            adfEc=test.substring(test.length()-5);
            modulesPp+=indent+test;
            productivePp&=true;
        } else if (test.startsWith("6667-3 222-Q0TR")||test.startsWith("6667-3-222-Q0TR")){
            adfEcChip=test.substring(test.length()-5);
            modulesPp+=indent+test;
            productivePp&=false;
        } else if (test.startsWith("6667-3 222-Q0PR")||test.startsWith("6667-3-222-Q0PR")){
            adfEcChip=test.substring(test.length()-5);
            modulesPp+=indent+test;
            productivePp&=true;
        } else if (test.startsWith("6667-TEST-GK-TR")){
            adfGeldkarte=test.substring(test.length()-5);
            modulesPp+=indent+test;
            productivePp&=false;
        } else if (test.startsWith("6667-3 222-C0PR")||test.startsWith("6667-3-222-C0PR")){
            adfGeldkarte=test.substring(test.length()-5);
            modulesPp+=indent+test;
            productivePp&=true;
        } else if (test.startsWith("6667-3 222-J2TR")||test.startsWith("6667-3-222-J2TR")){
            adfNec=test.substring(test.length()-5);
            modulesPp+=indent+test;
            productivePp&=false;
        } else if (test.startsWith("6667-3 222-J2PR")||test.startsWith("6667-3-222-J2PR")){
            adfNec=test.substring(test.length()-5);
            modulesPp+=indent+test;
            productivePp&=true;
        } else if (test.startsWith("6667-3 222-A0P1")||test.startsWith("6667-3-222-A0P1")){
            adfManage=test.substring(test.length()-5);
            modulesPp+=indent+test;
        } else if (test.startsWith("6667-3 222-K0TR")||test.startsWith("6667-3-222-K0TR")){
            adfOpt=test.substring(test.length()-5);
            modulesPp+=indent+test;
            productivePp&=false;
        } else if (test.startsWith("6667-3 222-K0PR")||test.startsWith("6667-3-222-K0PR")){
            adfOpt=test.substring(test.length()-5);
            modulesPp+=indent+test;
            productivePp&=true;
        } else if ( test.startsWith("6667-3") ||
                    test.startsWith("6667-PINPAD") ) {
            // other PINPad modules: keep reading
        } else if  ( (test.length()!=0) && (test.charAt(0)!=' ') ) {
            // Any line starting 6667-3 or 6667-PINPAD that is not listed above is skipped without
            // being recorded. The first other line beginning with a non-space character ends the
            // section, as 10Hardware-Seriennummern does in the first sample; without such a line,
            // nextToken throws when the lines run out.
            hasBeenAllLoaded=true;
        }
        if (hasBeenAllLoaded) {
          break;
        }
    }
    // Combinations:
    if (adfEc.equals("25.05")&&
        adfEcChip.equals("21.07")&&
        adfGeldkarte.equals("03.01")&&
        adfNec.equals("02.02")&&
        adfManage.equals("02.01")&&
        adfOpt.equals("01.31") ) {
        // Reached only when all six ADF versions match exactly; the first sample has 25.05, 21.07,
        // 03.01, 02.02, 02.01 and 01.32, differs only in adfOpt, and so gets the next result,
        // 16.04 or 16.05 or 16.06.
        versionPp="16.03";
    } else if (adfEc.equals("25.05")&&
        adfEcChip.equals("21.07")&&
        adfGeldkarte.equals("03.01")&&
        (adfNec.equals("02.02")||adfNec.equals("03.05"))&&
        adfManage.equals("02.01")&&
        adfOpt.equals("01.32") ) {
        // Either of the two NEC versions is accepted here.
        versionPp="16.04 or 16.05 or 16.06";
    } else if (adfEc.equals("31.03")&&
               adfEcChip.equals("26.01")&&
               adfNec.equals("03.05")&&
               adfManage.equals("02.01")&&
               adfOpt.equals("01.32")) {
        // This set and the next leave adfGeldkarte out of the comparison; the next one requires
        // adfOpt to be empty, meaning no K0 module line was seen.
        versionPp="16.08";
    } else if (adfEc.equals("31.01")&&
               adfEcChip.equals("26.01")&&
               adfNec.equals("03.05")&&
               adfManage.equals("02.01")&&
               adfOpt.equals("")) {
        versionPp="16.08 Test";
    } else if ((pinpadSwString!=null)&&
               (pinpadSwString.indexOf("6667-PINPAD-CDF 06.23")>=0)&&
               (pinpadSwString.indexOf("6667-3-222-Y9PR 31.14")>=0)&&
               (pinpadSwString.indexOf("6667-3-222-T0PR 01.08")>=0)&&
               (pinpadSwString.indexOf("6667-3-222-P0PR 04.10")>=0)&&
               (pinpadSwString.indexOf("6667-3-222-A0PR 02.02")>=0)&&
               (pinpadSwString.indexOf("6667-3-222-60PR 01.54")>=0)&&
               (pinpadSwString.indexOf("6667-3-222-J0TR 01.08")>=0)&&
               (pinpadSwString.indexOf("6667-3-222-40PR 01.06")>=0)&&
               (pinpadSwString.indexOf("6667-3-222-J2PR 03.08")>=0)){
        // The last two sets look for complete module lines in the upper-cased text, which runs
        // past the PIN pad section to the end of the system data; T0, P0, 60, J0 and 40 modules
        // are not stored in fields, so only this search sees them.
        versionPp="05.06 or 05.07";
    } else if ((pinpadSwString!=null)&&
               (pinpadSwString.indexOf("6667-PINPAD-CDF 06.23")>=0)&&
               (pinpadSwString.indexOf("6667-3-222-X9TR 31.14")>=0)&&
               (pinpadSwString.indexOf("6667-3-222-T0TR 01.08")>=0)&&
               (pinpadSwString.indexOf("6667-3-222-P0TR 04.10")>=0)&&
               (pinpadSwString.indexOf("6667-3-222-A0TR 02.02")>=0)&&
               (pinpadSwString.indexOf("6667-3-222-60TR 01.54")>=0)&&
               (pinpadSwString.indexOf("6667-3-222-J0TR 01.08")>=0)&&
               (pinpadSwString.indexOf("6667-3-222-40PR 01.06")>=0)&&
               (pinpadSwString.indexOf("6667-3-222-J2TR 03.08")>=0)){
        versionPp="6667-5-230-Y5TO 05.07";
    } else {
        // Any other combination leaves versionPp empty; the second sample ends here because its A0
        // line is A0T1 02.01 rather than A0TR 02.02, and its X9TR version rules out the earlier
        // sets.
        versionPp="";
    }
  }

  //------------------------------------------------------------------------------

  private static int skipBlanks(int pos, String text) {
    // Advances pos over carriage returns, newlines, tabs, spaces and colons; the empty case bodies
    // fall through to the shared pos++. It returns the first other position, or text.length() when
    // only such characters remain, and returns pos unchanged if it already points at another
    // character or past the end.
    boolean   nonBlankFound=false;
    int       len=text.length();
    char      c;
    while ((pos<len)&&!nonBlankFound) {
      c=text.charAt(pos);
      switch (c) {
        case '\r' :
        case '\n' :
        case '\t' : ;
        case ' '  : ;
        case ':'  : {
          pos++;
          break;
        }
        // Any other character ends the loop with pos left on it.
        default:        nonBlankFound=true;
      }
    }
    return pos;
  }

  //------------------------------------------------------------------------------

  @Override
  public final String toString() {
    // The report is framed by dashed lines, and each labelled value ends with the line separator;
    // the module lists start on a new line because each entry begins with indent.
    StringBuilder text=new StringBuilder("---------------------------------");

    text.append(FileUtil.LINE_SEPARATOR)
        .append("Terminal:")
        .append(FileUtil.LINE_SEPARATOR)
        .append("=========")
        .append(FileUtil.LINE_SEPARATOR)
        .append("             TID : ")
        .append(terminalId)
        .append(FileUtil.LINE_SEPARATOR)
        .append("     Device Name : ")
        .append(deviceName)
        .append(FileUtil.LINE_SEPARATOR)
        .append("   Online ISDN 1 : ")
        .append(onlineIsdn1)
        .append(FileUtil.LINE_SEPARATOR)
        .append("Online Datex/P 1 : ")
        .append(onlineDatex1)
        .append(FileUtil.LINE_SEPARATOR)
        .append("   Online ISDN 2 : ")
        .append(onlineIsdn2)
        .append(FileUtil.LINE_SEPARATOR)
        .append("Online Datex/P 2 : ")
        .append(onlineDatex2)
        .append(FileUtil.LINE_SEPARATOR)
        .append("      Amtsholung : ")
        .append(amtsholung)
        .append(FileUtil.LINE_SEPARATOR)
        .append("     VersionTERM : ")
        .append(versionTerm)
        .append(FileUtil.LINE_SEPARATOR)
        .append("     ModulesTERM : ")
        .append(modulesTerm)
        .append(FileUtil.LINE_SEPARATOR)
        .append("  productiveTERM : ")
        .append(productiveTerm)
        .append(FileUtil.LINE_SEPARATOR)
        .append("PINpad:")
        .append(FileUtil.LINE_SEPARATOR)
        .append("=======")
        .append(FileUtil.LINE_SEPARATOR)
        .append("             HGN : ")
        .append(pinpadSerial)
        .append(FileUtil.LINE_SEPARATOR)
        .append("       VersionPP : ")
        .append(versionPp)
        .append(FileUtil.LINE_SEPARATOR)
        .append("       ModulesPP : ")
        .append(modulesPp)
        .append(FileUtil.LINE_SEPARATOR)
        .append("    productivePP : ")
        .append(productivePp)
        .append(FileUtil.LINE_SEPARATOR)
        .append("   CDF ......... : ")
        .append(cdf)
        .append(FileUtil.LINE_SEPARATOR)
        .append("   ADF .......ec : ")
        .append(adfEc)
        .append(FileUtil.LINE_SEPARATOR)
        .append("   ADF ..ec chip : ")
        .append(adfEcChip)
        .append(FileUtil.LINE_SEPARATOR)
        .append("   ADF Geldkarte : ")
        .append(adfGeldkarte)
        .append(FileUtil.LINE_SEPARATOR)
        .append("   ADF ......nec : ")
        .append(adfNec)
        .append(FileUtil.LINE_SEPARATOR)
        .append("   ADF ...manage : ")
        .append(adfManage)
        .append(FileUtil.LINE_SEPARATOR)
        .append("   ADF ......opt : ")
        .append(adfOpt)
        .append(FileUtil.LINE_SEPARATOR)
        .append("---------------------------------");

    return text.toString();
  }

  //------------------------------------------------------------------------------
  // Demo

  private static void demo() {
  // The first sample uses the lower-stage terminal listing, PINPad-SerienNr and an Online block
  // with RufNr lines after Terminal-ID.
  String systemInfo1=
"   --------------------\n"+
"  Systemdaten  -  Info\n"+
"  --------------------\n"+
"10H\u00e4ndler-Logo:\n"+
"ae=\u00e4 oe=\u00f6 ue=\u00fc\n"+
"AE=\u00c4 OE=\u00d6 UE=\u00dc\n"+
"szet=\u00df\n"+
"10Werbezeilen:\n"+
"10Terminal-Software:\n"+
"6667-3-79B-AYTS 46.57\n"+
"106667-3-791-2APR 20.14\n"+
"6667-3-701-2APR 01.08\n"+
"6667-3-69A-00PR 23.04\n"+
"6667-3-79D-00PR 02.07\n"+
"6667-3-79F-00PR 02.02\n"+
"6667-3-79E-00PR 03.01\n"+
"6667-3-79C-00TR 03.03\n"+
"PINPad-Software:\n"+
"6667-PINPad-CDF 36.13\n"+
"6667-3-222-K0TR 01.32\n"+
"6667-3 222-X9TR 25.05\n"+
"6667-3-222-Q0TR 21.07\n"+
"6667-TEST-GK-TR 03.01\n"+
"6667-3-222-J2TR 02.02\n"+
"6667-3-222-A0P1 02.01\n"+
"10Hardware-Seriennummern:\n"+
"Ger\u00e4te-SerienNr:00000000\n"+
"PINPad-SerienNr:30307680\n"+
"10DF\u00dc-Treiber: ISDN_B\n"+
"Amtsholung: 0\n"+
"DF\u00dc-Ident: V5.376-D\n"+
"TK-Netz: -\n"+
"MSN: 1111\n"+
"10WZ-RufNr\n"+
"RufNr.1: 45/066219650\n"+
"RufNr.2: 45/066219650\n"+
"RufNr.3: -\n"+
"W\u00e4hlinformation: TMS\n"+
"10Kassen-Protokoll: THALES\n"+
"W\u00e4hrung:             EUR\n"+
"10Netzb.: AGES\n"+
"10Terminal-ID     51090039\n"+
"Online\n"+
"RufNr.1: 51522867011/19492408927301\n"+
"RufNr.2: 51522867011/19492408927301\n"+
"W\u00e4hlinformation: POSK\n"+
"10OPT\n"+
"RufNr.1: 51522867011/02408927301\n"+
"RufNr.2: 51522867011/02408927301\n"+
"W\u00e4hlinformation: POSK\n"+
"10OPT-Onlinezeitpunkt\n"+
"Datum 08.10.04 05:20 Uhr\n"+
"ZKA-Nr. B00510T000000893\n"+
"ZKA-Funktionen\n"+
"ecc\n"+
"Typ 0\n"+
"nicht personalisiert\n"+
"Typ 1 personalisiert\n"+
"10Kassenschnitt\n"+
"Zeitauftrag: Nein\n"+
"10Datum 29.09.04 11:43 Uhr\n"+
"========================\n"+
"Inbetriebnahmeprotokoll:\n"+
"10Zahlungs-      : Betrieb\n"+
" system        : JA NEIN\n"+
"------------------------\n"+
"ec cash        :  J\n"+
"ecc            :  J\n"+
"Lastschrift    :  J\n"+
"MasterCard     :  J\n"+
"VISA           :  J\n"+
"AGIP(Routex)   :  J\n"+
"ARAL(Routex)   :  J\n"+
"BP(Routex)     :  J\n"+
"IP(Routex)     :  J\n"+
"OMV(Routex)    :  J\n"+
"Statoil(Routex):  J\n"+
"UTA            :  J\n"+
"DKV            :  J\n"+
"DKV-Selection  :  J\n"+
"SVG FLOT       :  J\n"+
"EUROSHELL CRT  :  J\n"+
"EUROSHELL FLOT :  J\n"+
"EUROSHELL PRIV :  J\n"+
"TOTAL FLOT     :  J\n"+
"ESSO FLOT      :  J\n"+
"Westfalen Card :  J\n"+
"========================\n";

  // The second sample uses the upper-stage marker and the padded PINPad label, and has no Online
  // RufNr block after Terminal-ID; its PIN pad section comes first and ends at the
  // 1010Terminal-Software line.
  String systemInfo2=
"=====================SYSTEMDATEN========================\n"+
"1010  --------------------\n"+
"  Systemdaten  -  Info\n"+
"  --------------------\n"+
"10PINPad-Software:\n"+
"6667-PINPad-BSL 05.60\n"+
"6667-PINPad-CDF 06.23\n"+
"6667-3-222-T0TR 01.08\n"+
"6667-3-222-P0TR 04.10\n"+
"6667-3-222-x9TR 31.14\n"+
"6667-3-222-60TR 01.54\n"+
"6667-3-222-j0TR 01.08\n"+
"6667-3-222-40PR 01.06\n"+
"6667-3-222-K0TR 01.32\n"+
"6667-3-222-J2TR 03.08\n"+
"6667-3-222-A0T1 02.01\n"+
"1010Terminal-Software:\n"+
"10Terminal-SW-Oberstufe:\n"+
"7445-5-220-DUPO 17.04\n"+
"104432-5-220-01PR 24.07\n"+
"PosiModular\n"+
"Prog: 1090 Version: 2407\n"+
"0x52F583C  May 12 2010\n"+
"107432-5-301-00PR 02.06\n"+
"SEC App GK3 Desk\n"+
"Prog: 1510 Version: 9206\n"+
"0x63C178\n"+
"104432-5-306-DUTR 13.11\n"+
"SEC EXT B+S ALL\n"+
"Prog: 1560 Version: 1311\n"+
"0x519560\n"+
"104432-5-304-00PR 03.09\n"+
"SEC App GSM\n"+
"Prog: 1600 Version: 0309\n"+
"0x74644C\n"+
"104432-5-049-00PR 02.20\n"+
"DL LINE\n"+
"Prog: 2074 Version: 0220\n"+
"0x2A60F2\n"+
"107445-5-045-00PR 02.01\n"+
"Mobile4ACT DL\n"+
"Prog: 2077 Version: 0201\n"+
"0x3D0BBE\n"+
"104432-5-041-00PR 01.60\n"+
"MCU5900/PPI DL\n"+
"Prog: 2012 Version: 0160\n"+
"0x774E71\n"+
"10RSASHA_D\n"+
"Prog: 2022 Version: 0106\n"+
"0xFC698\n"+
"104432-5-045-00PR 01.21\n"+
"ACR-DL\n"+
"Prog: 2701 Version: 0121\n"+
"0x521A6F\n"+
"107432-5-045-01PR 01.36\n"+
"ECR-Thales\n"+
"Prog: 2706 Version: 0136\n"+
"0x4DBFE6\n"+
"104432-5-060-00PR 01.02\n"+
"HCR-DL\n"+
"Prog: 2714 Version: 0102\n"+
"0xB3F92\n"+
"104432-5-061-00PR 01.08\n"+
"ModPrint-DL\n"+
"Prog: 2715 Version: 0108\n"+
"0x20CF9B\n"+
"104432-5-196-02PR 01.54\n"+
"ML_DE_ZKA00033\n"+
"Prog: 1470 Version: 0154\n"+
"0x14A780C\n"+
"Vorhandene Sprachen:\n"+
"- deutsch\n"+
"- English\n"+
"- fran\u00e7ais\n"+
"- Nederlands\n"+
"104432-5-197-00PR 01.10\n"+
"ML_GD_ZKA00033\n"+
"Prog: 1471 Version: 0110\n"+
"0x2F4B43\n"+
"104432-5-046-00PR 03.19\n"+
"Ger_Func\n"+
"Prog: 1980 Version: 0319\n"+
"0x5D3E7A\n"+
"104432-5-050-00PR 02.24\n"+
"TCP/IP protocol\n"+
"Prog: 3710 Version: 0224\n"+
"0x804796\n"+
"107432-5-046-00PR 02.25\n"+
"TCP/IP LAN\n"+
"Prog: 3714 Version: 0225\n"+
"0x21208C\n"+
"104432-5-048-00PR 02.06\n"+
"TRANSPARENT\n"+
"Prog: 3702 Version: 0206\n"+
"0xF1406\n"+
"107445-5-044-00PR 02.01\n"+
"FPGA Driver\n"+
"Prog: 2044 Version: 0201\n"+
"0x4FB074\n"+
"107445-5-043-00PR 01.09\n"+
"Pinpad Driver\n"+
"Prog: 2063 Version: 0109\n"+
"0x116249\n"+
"107432-5-042-00PR 02.38\n"+
"DIALER Driver\n"+
"Prog: 2073 Version: 0238\n"+
"0x4B3D8F\n"+
"104432-5-016-00PR 04.32\n"+
"MLOADER EXPORT\n"+
"Prog: 3012 Version: 0432\n"+
"0x16BCC9E\n"+
"107445-5-010-00PR 02.03\n"+
"O.S.A. ACT\n"+
"Prog: 2142 Version: 0203\n"+
"107445-5-011-00PR 01.04\n"+
"PrimBoot ACT\n"+
"Prog: 0043 Version: 0104\n"+
"101010Hardware-Seriennummern:\n"+
"Terminal     :  62654578\n"+
"PINPad       :  13028709\n"+
"10DF\u00dc-Treiber  :  ???\n"+
"Online\n"+
"Transfer\n"+
"10Kassen-Protokoll:\n"+
"                Hypercom\n"+
"10H\u00e4ndler-Logo:\n"+
"   AGES International\n"+
"     GmbH & Co. KG\n"+
"       Testsystem\n"+
"10Werbezeilen:\n"+
"10Netzb.: B+S\n"+
"10Terminal-ID     51090201\n"+
"W\u00e4hrung:             EUR\n"+
"10Kassenschnitt\n"+
"Zeitauftrag: Nein\n"+
"10Datum 17.06.10 13:29 Uhr\n"+
"10========================\n"+
"Inbetriebnahmeprotokoll:\n"+
"10Zahlungs-        Betrieb\n"+
" system          JA NEIN\n"+
"------------------------\n"+
"girocard         : J\n"+
"Online           : J\n"+
"ELV Offline      : J\n"+
"EAPS             : J\n"+
"MasterCard       : J\n"+
"VISA             : J\n"+
"AMEX             : J\n"+
"========================\n"+
"10101010EMV Chksm: 6B72CEBACE\n"+
"6667-3-052-01MN 02.58\n"+
"6667-3-052-00MN 30.10\n"+
"10Terminaltyp 22\n"+
"L\u00e4ndercode 0280\n"+
"W\u00e4hrungscode 0978\n"+
"9F33=60D8C8/9F40=E000B01\n"+
"001/5F36=02/\n"+
"10girocard\n"+
"EMV-AID A000000359101002\n"+
"8001\n"+
"EMV-MID 0000\n"+
"KartenartID 0000\n"+
"Anz.-Offline-TRX 0001\n"+
"Ziel% 00 bis 00\n"+
"Floor-Limit 999999999999\n"+
"Country-Code 0280\n"+
"Spz.-TRX 20500000\n"+
"DF27=605048/DF28=6000/X\n"+
"       /DF0B=01/9F15=554\n"+
"1/9F16=56552D31323334353\n"+
"6373839303137/DF11=04000\n"+
"00000/DF12=F850ACF800/DF\n"+
"13=FC50ACA000/DF19=8E575\n"+
"F34/DF0C=9F3704/DF0D=/DF\n"+
"2A=43/DF2F=01/DF25=22000\n"+
"000/DF40=DF020F95059B028\n"+
"4059F340ADF010F/DF41=DF0\n"+
"20F95059B0284059F340ADF0\n"+
"10F/DF42=DF020F95059B028\n"+
"4059F340ADF010F/DF43=DF0\n"+
"20F95059B0284059F340ADF0\n"+
"10F/DF44=DF020F95059B028\n"+
"4059F340ADF010F/DF45=DF0\n"+
"20F95059B0284059F340ADF0\n"+
"10F/DF1A=01/EE=E5049F530\n"+
"152E71E9F4E1B4E435220546\n"+
"573746861656E646C6572202\n"+
"03E2020202020204445E3069\n"+
"F0103000510E2039F1D00\n"+
"1010girocard\n"+
"EMV-AID D276000025474101\n"+
"00\n"+
"EMV-MID 0000\n"+
"KartenartID 0000\n"+
"Anz.-Offline-TRX 0001\n"+
"Ziel% 00 bis 00\n"+
"Vorrang A000000359101002\n"+
"8001\n"+
"Floor-Limit 000000000000\n"+
"Country-Code 0276\n"+
"Spz.-TRX 20500000\n"+
"DF27=604000/DF28=6000/X\n"+
"       /DF0B=01/9F15=554\n"+
"1/9F16=56552D31323334353\n"+
"6373839303137/DF11=04000\n"+
"00000/DF12=F850ACF800/DF\n"+
"13=FC50ACA000/DF19=8E575\n"+
"F34/DF0C=9F3704/DF0D=/DF\n"+
"2A=E3/DF2F=01/DF25=22000\n"+
"000/DF40=DF020F95059B028\n"+
"4059F340ADF010F/DF41=DF0\n"+
"20F95059B0284059F340ADF0\n"+
"10F/DF42=DF020F95059B028\n"+
"4059F340ADF010F/DF43=DF0\n"+
"20F95059B0284059F340ADF0\n"+
"10F/DF44=DF020F95059B028\n"+
"4059F340ADF010F/DF45=DF0\n"+
"20F95059B0284059F340ADF0\n"+
"10F/DF1A=01/EE=E5049F530\n"+
"152E71E9F4E1B4E435220546\n"+
"573746861656E646C6572202\n"+
"03E2020202020204445E3069\n"+
"F0103000510E2039F1D00\n"+
"1010girocard\n"+
"EMV-AID D276000025454302\n"+
"00\n"+
"EMV-MID 0000\n"+
"KartenartID 002D\n"+
"Anz.-Offline-TRX 0005\n"+
"Ziel% 00 bis 00\n"+
"Vorrang A000000359101002\n"+
"8001\n"+
"Vorrang D276000025474101\n"+
"00\n"+
"Floor-Limit 000009999999\n"+
"Spz.-TRX 20500000\n"+
"DF27=60D8C8/DF28=E000/X\n"+
"     C /DF0B=00/9F15=599\n"+
"9/9F16=20202020202020202\n"+
"0202020202020/DF11=00000\n"+
"00000/DF12=CC00000000/DF\n"+
"13=CC00000000/DF0C=9F370\n"+
"4/DF0D=9F02065F2A029A039\n"+
"C0195059F3704/\n"+
"10EAPS\n"+
"EMV-AID A0000003591010\n"+
"EMV-MID 00A6\n"+
"KartenartID 00A6\n"+
"Anz.-Offline-TRX 0001\n"+
"Ziel% 00 bis 00\n"+
"Vorrang A000000359101002\n"+
"8001\n"+
"Vorrang D276000025474101\n"+
"00\n"+
"Floor-Limit 999999999999\n"+
"Country-Code 0280\n"+
"Spz.-TRX 20500000\n"+
"DF27=60D0C8/DF28=6000/X\n"+
"       /DF0B=01/9F15=554\n"+
"1/9F16=56552D31323334353\n"+
"6373839303139/DF11=04000\n"+
"00000/DF12=F850ACF800/DF\n"+
"13=FC50ACA000/DF19=8E57/\n"+
"DF0C=9F3704/DF0D=/DF2F=0\n"+
"1/DF25=22000000/DF40=DF0\n"+
"20F95059B0284059F340ADF0\n"+
"10F/DF41=DF020F95059B028\n"+
"4059F340ADF010F/DF42=DF0\n"+
"20F95059B0284059F340ADF0\n"+
"10F/DF43=DF020F95059B028\n"+
"4059F340ADF010F/DF44=DF0\n"+
"20F95059B0284059F340ADF0\n"+
"10F/DF45=DF020F95059B028\n"+
"4059F340ADF010F/DF1A=01/\n"+
"EE=E5049F530152E71E9F4E1\n"+
"B4E435220546573746861656\n"+
"E646C657220203E202020202\n"+
"0204445E3069F0103000510E\n"+
"2039F1D00\n"+
"10101010girocard\n"+
"EMV_MID 0000\n"+
"DF18=01/DF14=00000000000\n"+
"0/DF27=604048/DF28=6000/\n"+
"DF22=20500000/X        /\n"+
"DF46=02\n"+
"10101010EAPS\n"+
"EMV_MID 00A6\n"+
"DF18=01/DF14=00000000000\n"+
"0/DF27=604048/DF28=6000/\n"+
"DF22=20500000/X        /\n"+
"DF46=02\n"+
"EMV PUBLIC CA key list\n"+
"A000000004 0xFF\n"+
"A000000004 0xFE\n"+
"A000000004 0xFD\n"+
"A000000004 0xFC\n"+
"A000000004 0xFB\n"+
"A000000004 0xFA\n"+
"A000000004 0xF9\n"+
"A000000004 0xF8\n"+
"A000000004 0xF7\n"+
"A000000004 0xF6\n"+
"A000000004 0xF5\n"+
"A000000004 0xF3\n"+
"A000000004 0xF1\n"+
"A000000004 0xEF\n"+
"A000000003 0x95\n"+
"A000000003 0x96\n"+
"A000000003 0x97\n"+
"A000000003 0x98\n"+
"A000000003 0x99\n"+
"A000000065 0x0F\n"+
"A000000065 0x08\n"+
"A000000065 0xDA\n"+
"A000000065 0xEA\n"+
"A000000065 0xEB\n"+
"A000000065 0xEC\n"+
"A000000111 0x01\n"+
"A000000111 0x02\n"+
"A000000025 0x01\n"+
"A000000025 0x02\n"+
"A000000025 0x04\n"+
"A000000025 0x62\n"+
"A000000025 0x63\n"+
"A000000025 0x64\n"+
"A000000025 0x65\n"+
"A000000025 0x91\n"+
"A000000003 0x92\n"+
"A000000003 0x94\n"+
"101010=====================SYSTEMDATEN========================\n";


    // The second sample is parsed first; each result is printed through toString.
    TerminalInfo ti=new TerminalInfo(systemInfo2);
    System.out.println(ti.toString());
    ti=new TerminalInfo(systemInfo1);
    System.out.println(ti.toString());
  }

}
