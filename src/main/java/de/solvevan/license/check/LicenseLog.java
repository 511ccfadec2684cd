/*
 * Collects license diagnostic lines in one static buffer shared by all callers; flush writes the
 * whole buffer to Log as a single error entry and then starts a fresh buffer.
 */
package de.solvevan.license.check;

import de.solvevan.kioskComponents.ePayment.Log;

/**
 * Log class for license relevant errors and warnings.
 */
public final class LicenseLog
{
	private static final int bufferSize = 2048;
	
	static private StringBuffer buffer = new StringBuffer( bufferSize );

	public static void reset()
	{
		buffer = new StringBuffer( bufferSize );
	}
	
	public static void append2(String line)
	{
		buffer.append( line ).append("\r\n");
	}
	
	public static void flush()
	{
		Log.error( buffer.toString() );
		reset();
	}
	

}
