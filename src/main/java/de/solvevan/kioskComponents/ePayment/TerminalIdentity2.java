package de.solvevan.kioskComponents.ePayment;

/**
 * This class contains information about the merchant and the terminal.
 */
public final class TerminalIdentity2
{
	public String merchantNumber = "";        
	public String terminalCode = "";          
	public int    sequenceNumber = -1;     
	public String terminalId = "";         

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
	
}
