package de.solvevan.license.check;

/**
 * Enum for the different states of a license.
 */
public enum State
{
	UNKNOWN,

	VALID,

	EXPIRED,

	INVALID_ENVIRONMENT,

	MANIPULATED,

	INVALID;

	/**
	 * Returns a copy of all states.
	 */
	public static State[] copyValues()
	{
		// values() already returns a fresh array, so changes to the result never affect the enum.
		return (State[])values().clone();
	}
	
	/**
	 * Defines how to get the instance which is represented by this name.
	 * @param name The name as string.
	 * @return Instance which is represented by this name.
	 */
	private static State fromName(String name)
	{
		// Enum.valueOf throws IllegalArgumentException for an unknown name and
		// NullPointerException for null.
		return Enum.valueOf(State.class, name);
	}
}
