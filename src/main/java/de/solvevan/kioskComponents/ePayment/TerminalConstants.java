/*
 * Keeps the numeric values of the EFT terminal protocol: single values as shorts, command headers
 * and flag patterns as two- or three-element short arrays, and a few strings. Only the public
 * final arrays can be read from other classes; the private fields are not final. PaymentTlvEncoder
 * reads cardReadModeBytes from here but writes its other tags as literals. A change to a tag field
 * here therefore does not change the encoded output.
 */
package de.solvevan.kioskComponents.ePayment;

/**
 * Constants of the EFT terminal protocol.
 */
public final class TerminalConstants
{
   /**
    * Values are stored as short, so those up to 0xFF keep their unsigned value; every value in
    * this class fits below 0x100.
    */
   private static short cardTypeDefault = 0x08;
   private static short cardTypeAlt = 0x04;
   /**
    * The section values are 5, 6, 9 and 38, with 38 written in decimal.
    */
   private static short sectionFive = 0x05;
   private static short sectionSix = 0x06;
   private static short sectionNine = 0x09;
   private static short sectionThirtyEight = 38;
   /**
    * flagOne to flagNine hold 1 to 9 in order.
    */
   private static short flagOne = 0x01;
   private static short flagTwo = 0x02;
   private static short flagThree = 0x03;
   private static short flagFour = 0x04;
   private static short flagFive = 0x05;
   private static short flagSix = 0x06;
   private static short flagSeven = 0x07;
   private static short flagEight = 0x08;
   private static short flagNine = 0x09;
   /**
    * The tag values run from 0x0d (13) to 0xf2 (242). 0x1c appears twice, as tagTwentyEight and
    * tagTwentyEightAlt, and tagTwentySix to tagThirty come after tagFortyEight, out of numeric
    * order.
    */
   private static short tagThirteen = 0x0d;
   private static short tagFourteen = 0x0e;
   private static short tagSixteen = 0x10;
   private static short tagSeventeen = 0x11;
   private static short tagEighteen = 0x12;
   private static short tagNineteen = 0x13;
   private static short tagTwenty = 0x14;
   private static short tagTwentyOne = 0x15;
   private static short tagTwentyThree = 0x17;
   private static short tagTwentyFour = 0x18;
   private static short tagTwentyFive = 0x19;
   private static short tagTwentyEight = 0x1c;
   private static short tagThirtyTwo = 0x20;
   private static short tagFortyEight = 0x30;
   private static short tagTwentySix = 0x1a;
   private static short tagTwentySeven = 0x1b;
   private static short tagTwentyEightAlt = 0x1c;
   private static short tagThirty = 0x1e;
   /**
    * tagNinetySix holds 0x60, the same 96 that encodeCardData writes as a literal after the
    * night-service flag.
    */
   private static short tagNinetySix = 0x60;
   private static short tagOneHundredOne = 0x65;
   /**
    * These three tags, 0xf0 to 0xf2, are the only tag values above 127.
    */
   private static short tagTwoFortyOne = 0xf1;
   private static short tagTwoForty = 0xf0;
   private static short tagTwoFortyTwo = 0xf2;
   /**
    * modeOne and modeOneAlt both hold 1; the modes are 1, 2, 3, 7, 16, 18, 20, 22, 23 and 100.
    */
   private static short modeOne = 0x01;
   private static short modeTwo = 0x02;
   private static short modeThree = 3;
   private static short modeSeven = 0x07;
   private static short modeOneAlt = 1;
   private static short modeSixteen = 0x10;
   private static short modeEighteen = 0x12;
   private static short modeTwenty = 0x14;
   private static short modeTwentyTwo = 0x16;
   private static short modeTwentyThree = 0x17;
   private static short modeHundred = 100;
   /**
    * The two values of each command array are sent first value first: commandHeaderA holds 0x22,
    * then 0xF3.
    */
   public static final short[] commandHeaderA = new short[]{0x22, 0xF3};
   private static short stateOne = 1;
   private static short stateTwo = 2;
   private static short stateThree = 0x03;
   private static short stateFour = 0x04;
   /**
    * stateNinetySix is 0x60, equal to tagNinetySix.
    */
   private static short stateNinetySix = 0x60;
   private static short stateZero = 0x0;
   /**
    * commandHeaderB to commandHeaderI share the first value 0 and differ only in the second.
    */
   public static final short[] commandHeaderB = new short[]{0x0, 0x1};
   public static final short[] commandHeaderC = new short[]{0x0, 0x3};
   public static final short[] commandHeaderD = new short[]{0x0, 0x4};
   public static final short[] commandHeaderE = new short[]{0x0, 0x6};
   public static final short[] commandHeaderF = new short[]{0x0, 0x7};
   public static final short[] commandHeaderG = new short[]{0x0, 0xc};
   public static final short[] commandHeaderH = new short[]{0x0, 0xe};
   public static final short[] commandHeaderI = new short[]{0x0, 0x1b};
   /**
    * lengthForty is 0x28, the first value of commandHeaderJ to commandHeaderP, whose second values
    * count from 1 to 7.
    */
   private static short lengthForty = 0x28;
   public static final short[] commandHeaderJ = new short[]{0x28, 0x1};
   public static final short[] commandHeaderK = new short[]{0x28, 0x2};
   public static final short[] commandHeaderL = new short[]{0x28, 0x3};
   public static final short[] commandHeaderM = new short[]{0x28, 0x4};
   public static final short[] commandHeaderN = new short[]{0x28, 0x5};
   public static final short[] commandHeaderO = new short[]{0x28, 0x6};
   public static final short[] commandHeaderP = new short[]{0x28, 0x7};
   private static short lengthFive = 0x5;
   /**
    * endMarker 0xFF equals 255, the value that markerTwoFiftyFive and maskTwoFiftyFive also hold.
    */
   private static short endMarker = 0xFF;
   /**
    * commandHeaderQ and R start with 1, and S to U with 9; commandCapK, set in the static block to
    * {9, 4}, has the same first value 9.
    */
   public static final short[] commandHeaderQ = new short[]{0x1, 0x3};
   public static final short[] commandHeaderR = new short[]{0x1, 0x4};
   public static final short[] commandHeaderS = new short[]{0x9, 0x1};
   public static final short[] commandHeaderT = new short[]{0x9, 0x2};
   public static final short[] commandHeaderU = new short[]{0x9, 0x3};
   /**
    * It is declared final without an initializer, so Java requires the static block to assign it
    * exactly once, when the class is initialized.
    */
   public static final short[] commandCapK;
   private static short stepZero = 0;
   private static short stepOne = 1;
   private static short stepTwo = 2;
   private static short stepThree = 3;
   private static short stepFour = 4;
   /**
    * Each primaryFlags array is a 16-bit value split into a high and a low part, matching the hex
    * digits of its name. primaryFlags0100 is {0x1, 0x0}, so 1 * 256 + 0 = 256; primaryFlags0080 is
    * {0x0, 0x80}, which is 128.
    */
   public static final short[] primaryFlags0000 = new short[]{0x0, 0x0};
   public static final short[] primaryFlags0001 = new short[]{0x0, 0x1};
   public static final short[] primaryFlags0002 = new short[]{0x0, 0x2};
   public static final short[] primaryFlags0004 = new short[]{0x0, 0x4};
   public static final short[] primaryFlags0008 = new short[]{0x0, 0x8};
   public static final short[] primaryFlags0010 = new short[]{0x0, 0x10};
   public static final short[] primaryFlags0020 = new short[]{0x0, 0x20};
   public static final short[] primaryFlags0040 = new short[]{0x0, 0x40};
   public static final short[] primaryFlags0080 = new short[]{0x0, 0x80};
   public static final short[] primaryFlags0100 = new short[]{0x1, 0x0};
   public static final short[] primaryFlags0200 = new short[]{0x2, 0x0};
   public static final short[] primaryFlags0400 = new short[]{0x4, 0x0};
   public static final short[] primaryFlags0800 = new short[]{0x8, 0x0};
   public static final short[] primaryFlags1000 = new short[]{0x10, 0x0};
   public static final short[] primaryFlags2000 = new short[]{0x20, 0x0};
   /**
    * The code values are 0 to 8 in order.
    */
   private static short codeZero = 0x00;
   private static short codeOne = 0x01;
   private static short codeTwo = 0x02;
   private static short codeThree = 0x03;
   private static short codeFour = 0x04;
   private static short codeFive = 0x05;
   private static short codeSix = 0x06;
   private static short codeSeven = 0x07;
   private static short codeEight = 0x08;
   /**
    * resultOne and resultOneAlt are both 1, resultTwo and resultTwoAlt both 2, and resultNone is
    * 0xff.
    */
   private static short resultOne = 0x01;
   private static short resultTwo = 0x02;
   private static short resultThree = 0x03;
   private static short resultFour = 0x04;
   private static short resultNone = 0xff;
   private static short resultZero = 0;
   private static short resultOneAlt = 1;
   private static short resultTwoAlt = 2;
   /**
    * This array has the same content as commandHeaderB and primaryFlags0001 but is a separate object,
    * so such arrays must be compared with Arrays.equals, never with ==.
    */
   public static final short[] secondaryFlags0001 = new short[]{0x0, 0x1};
   private static short[] secondaryFlags0002;
   private static short[] secondaryFlags0004;
   private static short[] secondaryFlags0008;
   private static short[] secondaryFlags0010;
   private static short[] secondaryFlags0020;
   private static String terminalModelEft = "EFT Terminal kompakt";
   private static String terminalModelMct = "MCT 5500";
   /**
    * terminalModelMctTlp is terminalModelMct followed by " tlp".
    */
   private static String terminalModelMctTlp = "MCT 5500 tlp";
   private static String terminalModelMat = "MAT7000";
   private static String terminalFamilyArtema = "Artema family";
   /**
    * The levels are 0, 1, 2, 3 and 5; there is no level 4.
    */
   private static short levelZero = 0;
   private static short levelOne = 1;
   private static short levelTwo = 2;
   private static short levelThree = 3;
   private static short levelFive = 5;
   /**
    * Kinds 0 to 3 and types 0 to 5 are declared, with typeFive placed before typeTwo.
    */
   private static short kindZero = 0;
   private static short kindOne = 1;
   private static short kindTwo = 2;
   private static short kindThree = 3;
   private static short typeZero = 0;
   private static short typeOne = 1;
   private static short typeFive = 5;
   private static short typeTwo = 2;
   private static short typeThree = 3;
   private static short typeFour = 4;
   private static short idThirtyFour = 34;
   private static short idOneThirtySix = 136;
   private static short idTwentyThree = 23;
   private static short idOneThirtySeven = 137;
   /**
    * idTwentyFive is 25, the same value encodePayKind writes as its tag.
    */
   private static short idTwentyFive = 25;
   private static short idOneThirtyEight = 138;
   private static short idOneFortyFour = 144;
   private static short idOneFortyTwo = 142;
   private static short idOneSixtyOne = 161;
   /**
    * The index values are 0 to 4.
    */
   private static short indexZero = 0;
   private static short indexOne = 1;
   private static short indexTwo = 2;
   private static short indexThree = 3;
   private static short indexFour = 4;
   /**
    * maskFortyEight (0x30), maskThirtyTwo (0x20) and maskSixtyFour (0x40) hold the values
    * payKindLabel compares against. maskTwoFiftyFive equals the 0xFF the encoders use to mask
    * bytes.
    */
   private static short maskZero = 0;
   private static short maskOne = 1;
   private static short maskTwo = 2;
   private static short maskFour = 4;
   private static short maskEight = 8;
   private static short maskSixteen = 16;
   private static short maskThirtyTwo = 32;
   private static short maskFortyEight = 48;
   private static short maskSixtyFour = 64;
   private static short maskEighty = 80;
   private static short maskOneTwelve = 112;
   private static short maskOneTwentyEight = 128;
   private static short maskOneFortyFour = 144;
   private static short maskOneSixty = 160;
   private static short maskOneSeventySix = 176;
   private static short maskTwoFiftyFive = 255;
   private static short groupZero = 0;
   private static short groupSixteen = 16;
   /**
    * numberOne to numberThirteen hold 1 to 13; numberOneTwelve (112) is declared after
    * numberOneThirtyTwo (132).
    */
   private static short numberOne = 1;
   private static short numberTwo = 2;
   private static short numberThree = 3;
   private static short numberFour = 4;
   private static short numberFive = 5;
   private static short numberSix = 6;
   private static short numberSeven = 7;
   private static short numberEight = 8;
   private static short numberNine = 9;
   private static short numberTen = 10;
   private static short numberEleven = 11;
   private static short numberTwelve = 12;
   private static short numberThirteen = 13;
   private static short numberOneTwentyEight = 128;
   private static short numberOneThirtyTwo = 132;
   private static short numberOneTwelve = 112;
   /**
    * stageSixteen to stageTwentyTwo run from 16 to 22 with no gap, after stageZero.
    */
   private static short stageZero = 0;
   private static short stageSixteen = 16;
   private static short stageSeventeen = 17;
   private static short stageEighteen = 18;
   private static short stageNineteen = 19;
   private static short stageTwenty = 20;
   private static short stageTwentyOne = 21;
   private static short stageTwentyTwo = 22;
   /**
    * Apart from bitZero, each bit value is a single bit: 1, 2, 4, 16, 32, 64 and 128. The value 8
    * is not among them.
    */
   private static short bitZero = 0;
   private static short bitOne = 1;
   private static short bitTwo = 2;
   private static short bitFour = 4;
   private static short bitSixteen = 16;
   private static short bitThirtyTwo = 32;
   private static short bitSixtyFour = 64;
   private static short bitOneTwentyEight = 128;
   private static short idOneSixtySix = 166;
   private static short[] tertiaryFlags0000;
   private static short[] tertiaryFlags0001;
   private static short[] tertiaryFlags0002;
   private static short[] tertiaryFlags0004;
   private static short[] tertiaryFlags0008;
   private static short[] tertiaryFlags0010;
   private static short[] tertiaryFlags0020;
   /**
    * Only tertiaryFlags 0040, 0100, 0800, 1000 and 2000 are public and filled. Their contents use
    * the same high/low split as primaryFlags.
    */
   public static final short[] tertiaryFlags0040 = new short[]{0x0, 0x40};
   private static short[] tertiaryFlags0080;
   public static final short[] tertiaryFlags0100 = new short[]{0x1, 0x0};
   private static short[] tertiaryFlags0200;
   private static short[] tertiaryFlags0400;
   public static final short[] tertiaryFlags0800 = new short[]{0x8, 0x0};
   public static final short[] tertiaryFlags1000 = new short[]{0x10, 0x0};
   public static final short[] tertiaryFlags2000 = new short[]{0x20, 0x0};
   private static short idOneEightyThree = 183;
   /**
    * Each triple array has its non-zero part where its name shows it: triple000100 is {0x0, 0x1,
    * 0x0}.
    */
   public static final short[] triple000100 = new short[]{0x0, 0x1, 0x0};
   public static final short[] triple010000 = new short[]{0x1, 0x0, 0x0};
   public static final short[] triple050000 = new short[]{0x5, 0x0, 0x0};
   private static short[] triple0B0000;
   private static short sizeOne = 1;
   private static short sizeTwo = 2;
   private static short sizeTwentyFour = 24;
   /**
    * currencyTag, currencyCodeHigh and currencyCodeLow hold 73, 9 and 120, the three values
    * encodeCurrency writes as literals.
    */
   private static short currencyTag = 73;
   private static short currencyCodeHigh = 9;
   private static short currencyCodeLow = 120;
   /**
    * dateTag 13 and timeTag 12 equal the tags encodeDate and encodeTime write. flagOff and flagOn
    * match the 0 and 1 encodeCardData uses for night service, and productsTag equals the 102
    * encodeProducts writes.
    */
   private static short dateTag = 13;
   private static short timeTag = 12;
   private static short flagOff = 0;
   private static short flagOn = 1;
   private static short productsTag = 102;
   private static short[] levelTriple010000;
   private static short[] levelTriple010002;
   private static short[] levelTriple010009;
   private static short[] levelTriple01000B;
   private static short[] levelTriple01000E;
   private static short[] levelTriple010013;
   /**
    * cardDataTag 22 and cardDataSubTag 96 equal the two tag values encodeCardData writes before
    * its length bytes.
    */
   private static short cardDataTag = 22;
   private static short cardDataSubTag = 96;
   /**
    * The prefix string is kept as it stands, including its trailing underscore.
    */
   private static String versionPrefix = "6667-7-101-00PS-08.02_";
   private static short[] byteBlock;
   private static short optionOne = 1;
   private static short optionTwo = 2;
   private static short phaseZero = 0;
   private static short phaseOne = 1;
   private static short phaseTwo = 2;
   private static short phaseThree = 3;
   private static short countTwo = 2;
   /**
    * Apart from statusThree, each status above zero is a single bit: 1, 2, 4, 8, 16, 32 and 64.
    */
   private static short statusZero = 0;
   private static short statusOne = 1;
   private static short statusTwo = 2;
   private static short statusThree = 3;
   private static short statusFour = 4;
   private static short statusEight = 8;
   private static short statusSixteen = 16;
   private static short statusThirtyTwo = 32;
   private static short statusSixtyFour = 64;
   /**
    * The result codes are 0, 244, 252 and 253.
    */
   private static short resultCodeZero = 0;
   private static short resultCodeTwoFortyFour = 244;
   private static short resultCodeTwoFiftyTwo = 252;
   private static short resultCodeTwoFiftyThree = 253;
   /**
    * fieldThirtyNine and fieldThirtyNineAlt both hold 39. fieldFiftyEight (58) and fieldFiftyNine
    * (59) equal the tags encodeCvv and encodeAid write, and fieldSeventyThree equals the currency
    * tag 73.
    */
   private static short fieldThirtyNine = 39;
   private static short fieldThirtyFour = 34;
   private static short fieldThirtySeven = 37;
   private static short fieldThirtyEight = 38;
   private static short fieldThirtyNineAlt = 39;
   private static short fieldSixty = 60;
   private static short fieldFiftySix = 56;
   private static short fieldFiftyEight = 58;
   private static short fieldFiftyNine = 59;
   private static short fieldFiftySeven = 57;
   private static short fieldSixtySix = 66;
   private static short fieldSixtySeven = 67;
   private static short fieldSixtyNine = 69;
   private static short fieldSeventyThree = 73;
   private static short fieldSeventySeven = 77;
   private static short fieldNinetyTwo = 92;
   private static short fieldOneFortyFive = 145;
   private static short fieldOneFortySix = 146;
   private static short fieldOneFifty = 150;
   private static short fieldOneSixtyTwo = 162;
   private static short fieldTwoTwentySeven = 227;
   private static short valueOne = 1;
   private static short valueNinetyEight = 98;
   private static short valueOneThirtyEight = 138;
   /**
    * valueThirtyEight equals sectionThirtyEight and fieldThirtyEight; all three are 38.
    */
   private static short valueThirtyEight = 38;
   private static short valueEighteen = 18;
   private static short lengthOne = 1;
   private static short lengthFour = 4;
   private static short optionFlagOne = 1;
   private static short optionFlagTwo = 2;
   private static short optionFlagEight = 8;
   /**
    * markerTwoFortyOne, 241, is the decimal form of tagTwoFortyOne, 0xf1.
    */
   private static short markerTwoFortyOne = 241;
   private static short markerTwoFiftyFive = 255;
   /**
    * 0xF2 fits in a short as 242, so it needs no sign handling when written to a short buffer. It
    * equals tagTwoFortyTwo.
    */
   public static final short[] commandCapT = new short[]{0x5, 0xF2};
   /**
    * The read modes are 0, 1, 2 and 4.
    */
   private static short readModeZero = 0;
   private static short readModeOne = 1;
   private static short readModeTwo = 2;
   private static short readModeFour = 4;

   /**
    * Both terminal name strings are exactly 12 characters, padded with trailing spaces; trimming
    * them changes their length.
    */
   private static String terminalNameNec = "NEC-ADF     ";
   private static String terminalNameManage = "manage-new  ";
   private static short[] readModeBytes00;
   private static short[] readModeBytes01;
   private static short[] readModeBytes02;
   private static short[] readModeBytes04;
   private static short[] readModeBytes08;
   private static short[] readModeBytes10;
   private static short[] readModeBytes20;
   /**
    * encodeCardReadMode copies indexes 0 to 3 in order, so this array needs at least four
    * elements. public final fixes only the reference: a store into an element changes every later
    * card-read-mode field.
    */
   public static final short[] cardReadModeBytes = new short[]{0x0, 0x0, 0x0, 0x40};

   /**
    * Runs once when the class is initialized, after all the field initializers above it, in
    * textual order.
    */
   static
   {
      // commandCapK gets a new array {9, 4}; it is the only final field this block assigns.
      short[] command0904Value = {9, 4};
      commandCapK = command0904Value;
      // The other arrays are built here but never stored in the fields of the same values.
      short[] secondaryFlags0002Value = {0, 2};
      short[] secondaryFlags0004Value = {0, 4};
      short[] secondaryFlags0008Value = {0, 8};
      short[] secondaryFlags0010Value = {0, 16};
      short[] secondaryFlags0020Value = {0, 32};
      short[] tertiaryFlags0000Value = {0, 0};
      short[] tertiaryFlags0001Value = {0, 1};
      short[] tertiaryFlags0002Value = {0, 2};
      short[] tertiaryFlags0004Value = {0, 4};
      short[] tertiaryFlags0008Value = {0, 8};
      short[] tertiaryFlags0010Value = {0, 16};
      short[] tertiaryFlags0020Value = {0, 32};
      short[] tertiaryFlags0080Value = {0, 128};
      short[] tertiaryFlags0200Value = {2, 0};
      short[] tertiaryFlags0400Value = {4, 0};
      short[] triple0B0000Value = {11, 0, 0};
      short[] levelTriple010000Value = {1, 0, 0};
      short[] levelTriple010002Value = {1, 0, 2};
      short[] levelTriple010009Value = {1, 0, 9};
      short[] levelTriple01000BValue = {1, 0, 11};
      short[] levelTriple01000EValue = {1, 0, 14};
      short[] levelTriple010013Value = {1, 0, 19};
      short[] byteBlockValue = {88, 1, 144, 64, 0, 0, 0, 0};
      short[] readModeBytes00Value = {0, 0, 0, 0};
      short[] readModeBytes01Value = {0, 0, 0, 1};
      short[] readModeBytes02Value = {0, 0, 0, 2};
      short[] readModeBytes04Value = {0, 0, 0, 4};
      short[] readModeBytes08Value = {0, 0, 0, 8};
      short[] readModeBytes10Value = {0, 0, 0, 16};
      short[] readModeBytes20Value = {0, 0, 0, 32};
   }
}
