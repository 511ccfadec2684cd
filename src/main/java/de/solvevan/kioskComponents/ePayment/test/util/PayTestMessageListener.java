/*
 * Implements the payment message callbacks by printing each message to standard output between
 * opening and closing marker lines. Intermediate and final messages pass through formatHexDump so
 * that control characters become visible, while receipt and display texts are printed as given.
 * The listener keeps no state, so the callbacks may arrive in any order.
 */
package de.solvevan.kioskComponents.ePayment.test.util;

import de.solvevan.kioskComponents.ePayment.FileUtil;
import de.solvevan.kioskComponents.ePayment.PayMessageListener;

/** 
 * Gibt die Meldungen des Bezahlvorgangs in der Konsole aus.
 */
public class PayTestMessageListener implements PayMessageListener {

	@Override
	public void setIntermediateMessage(String message) {
		System.out.println("+++++Intermediate Message+++++"+ FileUtil.LINE_SEPARATOR
				+ formatHexDump(message)+ FileUtil.LINE_SEPARATOR
				+"-----Intermediate Message-----");

	}

	@Override
	public void setFinalMessage(String message) {
		System.out.println("+++++Final Message+++++"+ FileUtil.LINE_SEPARATOR
				+ formatHexDump(message)+ FileUtil.LINE_SEPARATOR
				+"-----Final Message-----");

	}

	/*
	 * type = 0 (customer receipt)
	 * type = 1 (merchant receipt)
	 * type = 2 (administrator receipt)
	 */
	@Override
	public void setReceiptMessage(String message, short type) {
		// The type only selects the banner; any value other than 0, 1 or 2 falls to default and
		// prints nothing at all.
		switch (type) {
		case 0:
			/*Customer Report*/
			System.out.println("+++++customer receipt+++++"+ FileUtil.LINE_SEPARATOR
					+ message+ FileUtil.LINE_SEPARATOR
					+"-----customer receipt-----");
			break;
		case 1:
			/*Merchant Report*/
			System.out.println("+++++merchant receipt+++++"+ FileUtil.LINE_SEPARATOR
					+ message+ FileUtil.LINE_SEPARATOR
					+"-----merchant receipt-----");
			break;
		case 2:
			/*Admin Report*/
			System.out.println("+++++administrator receipt+++++"+ FileUtil.LINE_SEPARATOR
					+ message+ FileUtil.LINE_SEPARATOR
					+"-----administrator receipt-----");
			break;
		default:
			break;
		}
	}

	@Override
	public void setDisplayMessage(String message, int index) {
		System.out.println("+++++Display Message+++++"+ FileUtil.LINE_SEPARATOR
				+ index + ": "+message+ FileUtil.LINE_SEPARATOR
				+"-----Display Message-----");
	}

	// Zeichen als zweistellige Hex-Werte, 16 pro Zeile
	private static String formatHexDump(String string) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			// Values below 0x10 get a leading zero, so each char shows at least two hex digits:
			// "A\n" gives " 41 0a". Larger chars are not cut, so 0x100 yields " 100".
			if (c < 0x10) result.append(" 0").append(Integer.toHexString(c));
			else result.append(" ").append(Integer.toHexString(c));
			// A break follows every 16th char; when the length is a multiple of 16, the dump ends
			// in a separator and the caller's own separator leaves an empty line.
			if ((i + 1) % 16 == 0) result.append(FileUtil.LINE_SEPARATOR);
		}
		return result.toString();
	}
}
