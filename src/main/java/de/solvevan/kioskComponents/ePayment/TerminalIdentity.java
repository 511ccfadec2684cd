package de.solvevan.kioskComponents.ePayment;

import java.util.Arrays;

/**
 * This class contains information about the merchant and the terminal.
 */
public final class TerminalIdentity
{
	public String merchantNumber = "";        
	public String terminalCode = "";          
	public int    sequenceNumber = -1;     
	public String terminalId = "";         

	private PaymentTlvEncoder encoder = new PaymentTlvEncoder("KRONE");

	public TerminalIdentity(String terminalId)
	{
		this.terminalId = terminalId;
	}

	/**
	 * Valid only with a 22-character merchant number, a 4-character terminal code, an 8-character
	 * terminal ID and a non-negative sequence number. The field defaults fail every check, so a
	 * fresh instance is invalid.
	 */
	private boolean isValid()
	{
		if (  (merchantNumber != null && merchantNumber.length() == 22) 
		   && (terminalCode != null && terminalCode.length() == 4) 
		   && (sequenceNumber >= 0) 
		   && (terminalId != null && terminalId.length() == 8) 
		   )
		    return true;
		else
			return false;
	}

	/**
	 * Zahlungsanforderung: Kommando 06 01 mit Passwort, Betrag und den Feldern der PayProperties.
	 */
	public short[] paymentRequest(String terminalId, PayProperties props)
	{
		return buildRequest(CommandCodes.commandCode2, terminalId, props);
	}

	/**
	 * Baut Klasse, Instruktion und L\u00e4nge vor die mit PaymentTlvEncoder kodierten Felder.
	 */
	short[] buildRequest(short[] command, String password, PayProperties props)
	{
		short[] buf = new short[512];
		// index of the last used slot; class, instruction and length take slots 0 to 2
		int i = 2;
		i += PaymentTlvEncoder.encodeString(buf, i, password);
		buf[++i] = 0x04;
		i += PaymentTlvEncoder.encodeAmount(buf, i, props);
		i += PaymentTlvEncoder.encodeTraceNr(buf, i, props);
		i += encoder.encodePayKind(buf, i, props);
		i += encoder.encodeTrack2(buf, i, props);
		i += PaymentTlvEncoder.encodeCvv(buf, i, props);
		i += PaymentTlvEncoder.encodeTransKind(buf, i, props);
		i += PaymentTlvEncoder.encodeAid(buf, i, props);
		i += PaymentTlvEncoder.encodeCurrency(buf, i);
		i += PaymentTlvEncoder.encodeProducts(buf, i, props);
		buf[0] = command[0];
		buf[1] = command[1];
		buf[2] = (short) (i - 2);
		return Arrays.copyOf(buf, i + 1);
	}
}
