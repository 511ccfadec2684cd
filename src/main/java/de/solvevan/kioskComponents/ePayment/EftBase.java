/*
 * Builds log prefixes tagged with a per-instance label, and packs amounts and password digits into
 * packed-BCD values stored in short arrays. Each element holds two decimal digits, most
 * significant first. The helpers are protected static, so subclasses can use them while building
 * message fields.
 */
package de.solvevan.kioskComponents.ePayment;

public abstract class EftBase {

	public static short sendCounter = 0;
	public static short receiveCounter = 0;
  private String label = null;
  public String sendPrefix = "\t-->EFT: ";
  public String receivePrefix = "\t<--EFT: ";

  /**
   * Example: label "A" gives "\t-->EFT: [A] " and "\t<--EFT: [A] ", replacing the field defaults.
   */
  protected EftBase(String label){
		this.label = label;
    this.sendPrefix = "\t-->EFT: [" + this. label+ "] ";
    this.receivePrefix = "\t<--EFT: [" + this. label + "] ";
	}

  /**
   * Rounds to whole cents, then each pass takes two digits, starting at 10^10, with the tens digit
   * in the high nibble. Example: 12.34 becomes 1234 cents. Passes i=10 to 4 yield 0, i=2 yields
   * 0x12 at index 4, and i=0 yields 0x34 at index 5.
   */
  private static short[] encodeAmount(double amount) {
    short[] amnt = new short[6];

    long lAmount = DataConverter.roundToLong(amount * 100);
    for(int i = 10; i >= 0; i-= 2) {
      long step = lAmount / (long)Math.pow(10, i);

      long line = (((step / 10) << 4) + (step % 10)) & 0xFF;
      amnt[5 - i / 2] = (short) line;
      lAmount %= (long)Math.pow(10, i);
    }
    return amnt;
  }

  /**
   * Same packing as encodeAmount, for a value already in cents.
   */
  protected static final short[] encodeCents(long amount) {
    short[] cents = new short[6];

    long lAmount = amount;
    for(int i = 10; i >= 0; i-= 2) {
      long step = lAmount / (long)Math.pow(10, i);

      long line = (((step / 10) << 4) + (step % 10)) & 0xFF;
      cents[5 - i / 2] = (short) line;
      lAmount %= (long)Math.pow(10, i);
    }
    
    return cents;
  }
  
  /**
   * Parses each of the first six characters as a number, so a non-digit throws
   * NumberFormatException. Missing positions count as 0 and later characters are ignored. Example:
   * "1234" gives {0x12, 0x34, 0x00}.
   */
  protected static final short[] encodePassword(String pwd) {
		if ((pwd == null) || (pwd.length() == 0)) {
		  throw new IllegalArgumentException("Das Passwort darf nicht null oder leer sein!");
		}
		short[] block = new short[3];
		
		int len = pwd.length();
		short p0 = (len <= 0 ? 0 : new Short(pwd.substring(0, 1)).shortValue());
		short p1 = (len < 2 ? 0 : new Short(pwd.substring(1, 2)).shortValue());
		short p2 = (len < 3 ? 0 : new Short(pwd.substring(2, 3)).shortValue());
		short p3 = (len < 4 ? 0 : new Short(pwd.substring(3, 4)).shortValue());
		short p4 = (len < 5 ? 0 : new Short(pwd.substring(4, 5)).shortValue());
		short p5 = (len < 6 ? 0 : new Short(pwd.substring(5, 6)).shortValue());
		
		block[0] = (short)(p1 + (p0 << 4));
		block[1] = (short)(p3 + (p2 << 4));
		block[2] = (short)(p5 + (p4 << 4));
		
		return block;
	}
  
  // writes up to eight characters after posn, padding the rest with 0x0F
  protected static void fillField(short[] bitMap, int posn, String data, int length, byte filler) {
		// Writes start at posn + 1 and end at posn + 8, so bitMap needs at least posn + 9
		// elements.
		int i = 0;
		if(data != null) {
   		for(i=0; i<data.length() && i < 8; i++) {
  			bitMap[++posn] = (byte)data.charAt(i);
    	}
		}
		for(; i<8; i++) {
			bitMap[++posn] = 15;
		}
	}
}
