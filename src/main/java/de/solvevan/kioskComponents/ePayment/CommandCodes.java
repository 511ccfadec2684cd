/*
 * Holds fixed short-array codes as shared static constants, built once when the class is first
 * loaded. Most public entries are two-element pairs; the last three are three-element triples.
 * Other classes read the public arrays directly, since the class has no methods. Static fields are
 * set in textual order: commandCode1 and commandCode2 first, then the constantValue fields, then
 * the static block that assigns the remaining public finals.
 */
package de.solvevan.kioskComponents.ePayment;

public final class CommandCodes { 
  /**
   * Each public code is a final reference to a mutable array: the reference can't change but the
   * elements can, and every caller shares the same instance, so callers must treat the contents as
   * read-only or work on a clone().
   */
  public static final short[] commandCode1 = { 6, 0 };
  public static final short[] commandCode2 = { 6, 1 };
  private static short[] commandTable1;
  private static short[] commandTable2;
  private static short[] commandTable3;
  private static short[] commandTable4; 
  /**
   * Declared blank final and given its value in the static block below; Java requires each such
   * field to be assigned exactly once there, so removing or duplicating one of those assignments
   * stops compilation.
   */
  public static final short[] commandCode3;
  public static final short[] commandCode4;
  public static final short[] commandCode5;
  public static final short[] commandCode6;
  private static short[] commandTable5;
  private static short[] commandTable6;
  public static final short[] commandCode7;
  public static final short[] commandCode8;
  public static final short[] commandCode9;
  public static final short[] commandCode10;
  public static final short[] commandCode11;
  public static final short[] commandCode12;
  public static final short[] commandCode13;
  private static short[] commandTable7;
  public static final short[] commandCode14;
  public static final short[] commandCode15;
  public static final short[] commandCode16;
  private static short[] commandTable8;
  private static short[] commandTable9;
  private static short[] commandTable10;
  private static short[] commandTable11;
  public static final short[] commandCode17;
  private static short[] commandTable12;
  private static short[] commandTable13;
  private static short[] commandTable14;
  private static short[] commandTable15;
  public static final short[] commandCode18;
  public static final short[] commandCode19;
  public static final short[] commandCode20;
  public static final short[] commandCode21;
  private static short[] commandTable16;
  public static final short[] commandCode22;
  public static final short[] commandCode23;
  private static short[] commandTable17;
  public static final short[] commandCode24;
  private static short[] commandTable18;
  private static short[] commandTable19;
  public static final short[] commandCode25;
  public static final short[] commandCode26;
  private static short[] commandTable20;
  private static short[] commandTable21;
  public static final short[] commandCode27;
  /**
   * These shorts are plain static fields, not final, so they are not compile-time constants, are
   * not inlined into other classes and can be reassigned while running.
   */
  private static short constantValue1 = 132;
  public static final short[] commandCode28;
  private static short[] commandTable22;
  private static short[] commandTable23;
  public static final short[] commandCode29;
  public static final short[] commandCode30;
  public static final short[] commandCode31;
  public static final short[] commandCode32;
  public static final short[] commandCode33;
  public static final short[] commandCode34;
  private static short[] commandTable24;
  private static short[] commandTable25;
  private static short[] commandTable26;
  private static short[] commandTable27;
  private static short[] commandTable28;
  private static short[] commandTable29;
  public static final short[] commandCode35;
  public static final short[] commandCode36;
  public static final short[] commandCode37;

  private static short constantValue2 = 2;
  private static short constantValue3 = 4;
  private static short constantValue4 = 8;
  private static short constantValue5 = 0;
  private static short constantValue6 = 16;
  private static short constantValue7 = 32;
  private static short constantValue8 = 48;
  private static short constantValue9 = 64;
  private static short constantValue10 = 1;
  private static short constantValue11 = 2;
  private static short constantValue12 = 4;
  private static short constantValue13 = 8;
  private static short constantValue14 = 16;
  private static short constantValue15 = 1;
  private static short constantValue16 = 2;  
  private static short constantValue17 = 3;  
  private static short constantValue18 = 3;
  private static short constantValue19 = 1;
  private static short constantValue20 = 2;
  private static short constantValue21 = 3;
  private static short constantValue22 = 4;
  private static short constantValue23 = 5;
  private static short constantValue24 = 6;
  private static short constantValue25 = 6;  
  /**
   * The values 128 down to 1 halve at each step, so each has exactly one bit set, from 0x80
   * through 0x01.
   */
  private static short constantValue26 = 128;
  private static short constantValue27 = 64;
  private static short constantValue28 = 32;
  private static short constantValue29 = 16;
  private static short constantValue30 = 8;
  private static short constantValue31 = 4;
  private static short constantValue32 = 2;
  private static short constantValue33 = 1;  
  private static short constantValue34 = 128;
  private static short constantValue35 = 128;
  private static short constantValue36 = 64;  
  private static short constantValue37 = 1;
  private static short constantValue38 = 2;
  private static short constantValue39 = 3;
  private static short constantValue40 = 4;
  private static short constantValue41 = 5;
  private static short constantValue42 = 0;
  private static short constantValue43 = 2;
  private static short constantValue44 = 4;
  private static short constantValue45 = 8;
  private static short constantValue46 = 16;
  private static short constantValue47 = 32;
  private static short constantValue48 = 128;
  private static short constantValue49 = 3;
  private static short constantValue50 = 1;
  private static short constantValue51 = 2;
  private static short constantValue52 = 1;
  private static short constantValue53 = 2;
  private static short constantValue54 = 73;
  private static short constantValue55 = 9;
  private static short constantValue56 = 120;
  /**
   * 254 fits in a short as a positive value; stored in a Java byte it would read -2.
   */
  private static short constantValue57 = 254;
  private static short constantValue58 = 0;
  private static short constantValue59 = 1;
  private static short constantValue60 = 1;
  private static short constantValue61 = 2;
  private static short constantValue62 = 3;
  private static short constantValue63 = 4;
  private static short constantValue64 = 5;
  private static short constantValue65 = 6;
  private static short constantValue66 = 7;

  static {
    // the local arrays are created but not kept
    short[] code6_3 = { 6, 3 };
    short[] code6_4 = { 6, 4 };
    short[] code6_12 = { 6, 12 };
    short[] code6_33 = { 6, 33 };
    // Codes are held as short so that second elements above 127 stay positive: {6, 147} keeps 147
    // here, whereas (byte) 147 would be -109.
    commandCode3 = new short[] { 6, 34 };
    commandCode4 = new short[] { 6, 48 };
    commandCode5 = new short[] { 6, 35 };
    commandCode6 = new short[] { 6, 36 };
    short[] code6_37 = { 6, 37 };
    short[] code6_35 = { 6, 35 };
    commandCode7 = new short[] { 6, 49 };
    commandCode8 = new short[] { 6, 80 };
    commandCode9 = new short[] { 6, 112 };
    commandCode10 = new short[] { 6, 147 };
    commandCode11 = new short[] { 6, 18 };
    commandCode12 = new short[] { 6, 32 };
    commandCode13 = new short[] { 6, 192 };
    short[] code8_80 = { 8, 80 };
    commandCode14 = new short[] { 6, 176 };
    commandCode15 = new short[] { 6, 2 };
    commandCode16 = new short[] { 6, 145 };
    short[] code6_224 = { 6, 224 };
    short[] code6_225 = { 6, 225 };
    short[] code6_226 = { 6, 226 };
    short[] code6_227 = { 6, 227 };
    commandCode17 = new short[] { 8, 48 };
    short[] code8_16 = { 8, 16 };
    short[] code8_17 = { 8, 17 };
    short[] code8_18 = { 8, 18 };
    short[] code6_10 = { 6, 10 };
    commandCode18 = new short[] { 6, 16 };
    commandCode19 = new short[] { 6, 24 };
    commandCode20 = new short[] { 6, 26 };
    commandCode21 = new short[] { 6, 27 };
    short[] code6_81 = { 6, 81 };
    commandCode22 = new short[] { 6, 121 };
    commandCode23 = new short[] { 6, 149 };
    short[] code8_1 = { 8, 1 };
    // Most pairs start with 6, but commandCode17 starts with 8, this one with 5, commandCode27
    // with 128 and commandCode28 to commandCode30 with 4, so the first element alone does not
    // single out one group.
    commandCode24 = new short[] { 5, 1 };
    short[] code8_64 = { 8, 64 };
    short[] code6_9 = { 6, 9 };
    commandCode25 = new short[] { 6, 209 };
    commandCode26 = new short[] { 6, 211 };
    short[] code8_2 = { 8, 2 };
    short[] code6_229 = { 6, 229 };
    commandCode27 = new short[] { 128, 0 };
    commandCode28 = new short[] { 4, 1 };
    short[] code4_13 = { 4, 13 };
    short[] code4_14 = { 4, 14 };
    commandCode29 = new short[] { 4, 15 };
    // 255 is the largest value that fits in one unsigned byte; as a signed Java byte it would be
    // -1.
    commandCode30 = new short[] { 4, 255 };
    commandCode31 = new short[] { 6, 15 };
    commandCode32 = new short[] { 6, 30 };
    // These two hold {6, 209} and {6, 211}, the same contents as commandCode25 and commandCode26
    // but in separate arrays, so == between them is false and equality needs Arrays.equals.
    commandCode33 = new short[] { 6, 209 };
    commandCode34 = new short[] { 6, 211 };
    short[] code6_216 = { 6, 216 };
    short[] code6_219 = { 6, 219 };
    short[] code6_217 = { 6, 217 };
    short[] code6_218 = { 6, 218 };
    short[] code6_221 = { 6, 221 };
    short[] code6_228 = { 6, 228 };
    // The last three codes have three elements, not two, so code that reads index 2 or assumes
    // length 2 must check the length first.
    commandCode35 = new short[] { 132, 156, 0 };
    commandCode36 = new short[] { 128, 0, 0 };
    commandCode37 = new short[] { 132, 255, 0 };
  }
}
