/*
 * Runs a reg query command line and returns the text that follows the REG_SZ type marker in its
 * output; the stored query strings all start from the same prefix and key path.
 */
package de.solvevan.kioskComponents.ePayment;

public final class RegistryReader {

	// query keys

	private static final String QUERY_COMMAND_PREFIX = "reg query ";

	private static final String REG_SZ_TYPE = "REG_SZ";

	private static String KEY_PATH = "\"HKLM\\Software\\Example Kiosk Systems\\de\\solvevan\\kioskComponents\\LUIS_ePayment\" ";

	private static final String CONFIG_KEY_QUERY = QUERY_COMMAND_PREFIX + KEY_PATH;

	private static String CONFIG_VALUE_QUERY = QUERY_COMMAND_PREFIX + KEY_PATH + " /v cfg";

	private static String LOGLEVEL_QUERY = QUERY_COMMAND_PREFIX + KEY_PATH + " /v loglevel";

	// run reg query, return the text after REG_SZ or null if not found
	public static String runRegQuery(String regQuery) {
		try {
			Process process = Runtime.getRuntime().exec(regQuery);

			ProcessOutputReader procOutputReader = new ProcessOutputReader(process.getInputStream());
			procOutputReader.start();
			// The reader thread empties the process output while this waits for exit, and join
			// makes sure every byte is collected before getOutput is read.
			process.waitFor();
			procOutputReader.join();
			String resultStr = procOutputReader.getOutput();

			int index;
			if ((index = resultStr.indexOf(REG_SZ_TYPE)) == -1) {
				return null;
			}
			// Only the first REG_SZ counts and everything after it is kept; output "  cfg
			// REG_SZ    abc" gives "abc". A missing marker or any exception gives null.
			return resultStr.substring(index + REG_SZ_TYPE.length()).trim();
		}

		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
