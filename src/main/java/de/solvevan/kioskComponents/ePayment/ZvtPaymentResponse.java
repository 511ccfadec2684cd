package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.impl.device.eft.AbstractEFTDevice;

import java.nio.charset.CharacterCodingException;

/**
 * Response message from the electronic payment terminal, carrying a terminal status.
 * @see TerminalStatusInfo
 */
public final class ZvtPaymentResponse extends PaymentMessage
{
	private TerminalStatusInfo message = null;
	
	/**
	 * Initialise from the given terminal configuration and, if present, the EFT device.
	 */
	public ZvtPaymentResponse(DeviceConfiguration terminal, AbstractEFTDevice eftDevice)
	{
		super(terminal);
		this.message = new TerminalStatusInfo(this.terminal);
		if (eftDevice != null)
		    this.message.setCharset(eftDevice.getCharset());
	}
	
	/**
	 * Initialise from the given terminal configuration and, if present, the EFT device.
	 */
	public ZvtPaymentResponse(PayMessageListener payListener, DeviceConfiguration terminal, AbstractEFTDevice eftDevice)
	{
		super(payListener, terminal);
		this.message = new TerminalStatusInfo(this.terminal);
		if (eftDevice != null)
		    this.message.setCharset(eftDevice.getCharset());
	}
	
	/**
	 * Initialise from any other object of the same type.
	 */
	public ZvtPaymentResponse(ZvtPaymentResponse source)
	{
		super(source);
		copyFrom(source);
	}
	
	private void copyFrom(ZvtPaymentResponse source)
	{
		// Builds a new TerminalStatusInfo from the source's status, so the copy does not hold the
		// same instance as the source.
		if (source != null)
			setSettings(source.message);
	}
	
	/**
	 * Returns the held instance itself, not a copy, so changes made through it affect this
	 * response.
	 */
	public final TerminalStatusInfo getStatusInfo()
	{
		return this.message;
	}
	
	@Override
	public final void setSettings(FinalMessage terminalStatusInfo)
	{
		// A FinalMessage that is not a TerminalStatusInfo fails the cast with ClassCastException.
		this.message = new TerminalStatusInfo((TerminalStatusInfo) terminalStatusInfo);
	}
	
	@Override
	public final FinalMessage getSettings()
	{
		return message;
	}
	
	@Override
	public final void finish()
	{
	}
	
	@Override
	public final int getLength()
	{
		if (this.message != null && this.message.getErrorCode() != null)
			return this.message.getErrorCode();
		// Otherwise take the return byte following a leading 0x84
		if (this.rawData != null && this.rawData.length() > 1 && this.rawData.charAt(0) == 0x84)
			return (short) this.rawData.charAt(1);
		if (this.text != null && this.text.length() > 1 && this.text.charAt(0) == 0x84)
			return (short) this.text.charAt(1);
		return 0;
	}
	
	@Override
	public final String getCommandName()
	{
		String sbMessage = null;
		TerminalStatusInfo info = this.message;
		if (info != null)
		{
			String statusInfo = info.getErrorText();
			String online = info.getExtendedErrorText();
			if (online != null)
				online = "Extended: " + online;
			sbMessage = DataConverter.joinWords(statusInfo, online, true);
		}
		// Uses the error table only when there is no status info. A length of 0 or an unknown code
		// makes the result null.
		return sbMessage != null ? sbMessage : PaymentErrorCodes.getErrorMessage(getLength());
	}
	
	@Override
	public final boolean isComplete()
	{
		// True exactly when getLength finds no return code or finds 0.
		return getLength() == 0;
	}
	
	/**
	 * Encode text, which in this case just appends the given value untouched.
	 */
	@Override
	protected final int encodeText(char[] validatedProbableCommand, StringBuffer targetBuffer) throws CharacterCodingException
	{
		targetBuffer.append(validatedProbableCommand);
		return 0;
	}

	/**
	 * Decode text, which in this case returns <code>null</code>.
	 */
	@Override
	protected final String decodeText(char[] validatedProbableCommand)
	{
		return null;
	}

	/**
	 * Convert text, which in this case just passes the given value untouched.
	 */
	@Override
	protected final String convertText(char[] validatedProbableCommand) throws CharacterCodingException
	{
		return new String(validatedProbableCommand);
	}

	/**
	 * Decode a data segment (none in this case, so we return <code>null</code>).
	 */
	@Override
	protected final String decodeSegment(char[] validatedProbableCommand, int endOfMessageIndex, int endOfBusRequestIndex) throws CharacterCodingException
	{
		return null;
	}

	/**
	 * In this case, we return <code>null</code>.
	 */
	@Override
	public final String getStatusText()
	{
		return null;
	}
}
