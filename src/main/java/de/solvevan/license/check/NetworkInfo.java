package de.solvevan.license.check;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * Static class for dealing with the network.
 */
public final class NetworkInfo
{

	public static final String getLocalHostAddress() throws IOException
	{
		InetAddress localhost = InetAddress.getLocalHost();
		return localhost.getHostAddress();
	}

	/**
	 * Returns the MAC address of the local host as hex bytes separated by "-".
	 */
	public static final String getMacAddress() throws IOException
	{
		InetAddress address = InetAddress.getLocalHost();
		NetworkInterface ni = NetworkInterface.getByInetAddress(address);
		// If no interface has the local host address, or it reports no hardware address, the
		// result is null and the next step throws NullPointerException.
		byte[] mac = ni.getHardwareAddress();

		StringBuilder sb = new StringBuilder();
		
		for ( int i = 0; i < mac.length; i++ )
		{
			// Each byte becomes two uppercase hex digits, with "-" between bytes but not after the
			// last. For example, bytes 0x00 and 0x1A give "00-1A".
			sb.append
			( 
				String.format
				(
					"%02X%s",  
					mac[i], 
					(i < mac.length - 1) 
				    ? "-" 
				    : "" 
				)
			);
		}

		return sb.toString();
	}
}
