package de.solvevan.kioskComponents.ePayment;

/**
 * Command factory of the Ingenico terminals. It builds the same ZVT commands as DeviceSettings.
 */
public final class IngenicoTerminalIdentity extends DeviceSettings {

	/**
	 * @param terminalId passed to the super class.
	 */
	public IngenicoTerminalIdentity(String terminalId) {
		super(terminalId);
	}

	/**
	 * Systemdaten (06 1A), built as ZVTEFTDevice.readSystemData builds it; the terminal ID passed
	 * in is not sent.
	 */
	public short[] settingsRequest(String terminalId) {
		short[] command = new short[3];
		command[0] = sendCounter = CommandCodes.commandCode20[0];
		command[1] = receiveCounter = CommandCodes.commandCode20[1];
		command[2] = 0;
		Log.info(sendPrefix + "systemdatenausdruck");
		return command;
	}
}
