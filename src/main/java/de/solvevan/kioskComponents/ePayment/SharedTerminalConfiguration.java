/*
 * Reads and writes a properties-based configuration for a shared payment terminal: a simulation
 * flag, a log configuration path, the merchant journal file and its encryption flag, and the
 * shared terminal server's IP and port. The constructor runs the whole setup in a fixed order: it
 * checks the file exists, applies defaults, loads the file over them, calls the afterLoad and
 * onInit hooks, rewrites the file and then starts Log. Each property keeps a value and a
 * description, and the write path uses both. buildPropertiesText places the known keys in fixed
 * groups, and formatLine turns each one into a padded line ending in its description. Any keys not
 * placed that way are collected under an "Unused" section.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.CryptingException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.TreeSet;

/**
 * Keeps each setting under a static key string with a matching default and description; subclasses
 * extend it through the afterLoad and onInit hooks and by overriding setDefaults or
 * buildPropertiesText.
 */
public class SharedTerminalConfiguration extends PropertiesConfiguration
{
	/**
	 * Shown by toString in place of the IP when getSharedTerminalIp returns null.
	 */
	private static String missingValueMessage = "***** ERROR: Mandatory value NOT set! *****";

	/**
	 * Every description passed to setValue is stored next to the value, and formatLine writes it
	 * after the "#" marker on that key's line in the saved file.
	 */
	private static String keySimulation = "Simulation";
	private static boolean simulationDefault = false;
	private static String simulationDescription =
		"Set this flag to run LUIS ePayment in simulation mode (without EFT device).";

	private static String keyLogConfig = "LogConfig";
	private static String logConfigDefault = "./LUIS_ePayment.xml";
	private static String logConfigDescription = "Full qualified path (use '/' instead of '\\') to a XML file, which contains the log4j configuration für LUIS ePayment.";

	private static String keyMerchantJournal = "MerchantJournal";
	private static String merchantJournalDefault = "";
	private static String merchantJournalDescription = "Filename of the merchant journal (use '/' instead of '\\') . If the file doesn't exist, it will be created. An empty value leads to no merchant journal. Default=<empty>";

	private static String keyMerchantJournalEncryption = "MerchantJournalEncryption";
	private static boolean merchantJournalEncryptionDefault = false;
	private static final String merchantJournalEncryptionDescription =
		"Boolean flag, if merchant journal is encrypted (=true) or not (=false). Default=false.";

	/**
	 * There is no default field for the IP; setDefaults stores an empty string, so
	 * hasSharedTerminalIp stays false until the file or setSharedTerminalIp supplies a value.
	 */
	private static String keySharedTerminalIp = "SharedTerminalIP";
	private static String sharedTerminalIpDescription = "Mandatory for sharedTerminalServer. Defines the IP of the machine, where LUIS ePayment SharedTerminalServer is running. If this value is set, LUIS ePayment is running in SharedTerminalServer mode.";

	private static String keySharedTerminalPort = "SharedTerminalPort";
	/**
	 * 1099 is the standard Java RMI registry port.
	 */
	private static int sharedTerminalPortDefault = 1099;
	private static String sharedTerminalPortDescription = "Mandatory for sharedTerminalServer. Sets the port of the Java RMI registry, where LUIS ePayment SharedTerminalServer is running. Default= 1099.";

	/**
	 * Cleared by reloadConfig.
	 */
	private static boolean simulationOverride = false;

	// some static default values
	private static String zvtConfigDefault = "./zvt.cfg";

	// static consts
	private final static int LABEL_WIDTH = 35;
	/**
	 * Column widths used by formatLine: keys plus indent are padded to LABEL_WIDTH, and values are
	 * padded to VALUE_WIDTH, so the "=" and "#" markers line up.
	 */
	private final static int VALUE_WIDTH = 40;

	/**
	 * All loading happens inside this constructor, so an overriding afterLoad, onInit or
	 * setDefaults runs before a subclass constructor body and before its field initializers, as
	 * Java constructor order requires.
	 */
	protected SharedTerminalConfiguration(String aConfigFile) throws ConfigException
	{
		super(aConfigFile);

		System.out.println("    config file: " + aConfigFile);

		validateConfigFile(aConfigFile);

	}

	/**
	 * Called before loadFile, so every value read from the file replaces the matching default, and
	 * keys missing from the file keep the value set here.
	 */
	protected void setDefaults()
	{
		setBoolean(keySimulation, simulationDefault, simulationDescription);
		setValue(keyLogConfig, logConfigDefault, logConfigDescription);
		setValue(keyMerchantJournal, merchantJournalDefault, merchantJournalDescription);
		setBoolean(keyMerchantJournalEncryption, merchantJournalEncryptionDefault, merchantJournalEncryptionDescription);

		setValue(keySharedTerminalIp, "", sharedTerminalIpDescription);
		setInt(keySharedTerminalPort, sharedTerminalPortDefault, sharedTerminalPortDescription);
	}

	/**
	 * A null or empty path leaves only in-memory defaults: nothing is read or written and Log is
	 * not started. Otherwise, a missing file stops construction with ConfigException code 31.
	 */
	private void validateConfigFile(String aConfigFile) throws ConfigException
	{
		String configFile;
		File f;

		if (aConfigFile == null || aConfigFile.length() == 0)
		{
			setDefaults();
		}
		else
		{
			configFile = aConfigFile;
			if (configFile != null && configFile.length() != 0)
			{
				f = new File(configFile);
				// Only existence is checked here; a file that exists but cannot be read is handled
				// later by loadFile, which prints a message and keeps the defaults.
				if (!f.exists())
				{
					throw new ConfigException(31,
							"Assigned parameter for ZVT configuration file '" + configFile + "' doesn't exist! Please specify a legal file.");
				}
			}
			else
			{
				// check for registry entry
				configFile = RegistryReader.runRegQuery("reg query \"HKLM\\Software\\LUTZ Informationssysteme GmbH\\de\\solvevan\\kioskComponents\\LUIS_ePayment\"  /v cfg");
				if (configFile != null && configFile.length() != 0)
				{
					f = new File(configFile);
					if (!f.exists())
					{
						throw new ConfigException(31,
								"Specified ZVT configuration file '" + configFile + "' in registry doesn't exist! Please define a legal file in registry path \"HKLM\\Software\\LUTZ Informationssysteme GmbH\\de\\solvevan\\kioskComponents\\LUIS_ePayment\" ");
					}
				}
				else
				{
					System.out.println("    WARNING: No ZVT configuration file specified in registry. Using default: ./zvt.cfg");
					f = new File(zvtConfigDefault);
					if (!f.exists())
					{
						throw new ConfigException(31,
								"No ZVT configuration file specified in registry! Default configuration file './zvt.cfg' doesn't exist either.!");
					}
				}
			}

			// Records the path that loadFile, writeConfigFile and the header's name line all read.
			setConfigFile(aConfigFile);

			/**
			 * init values
			 */
			setDefaults(); // set default values to config
			// loadFile merges with putAll, so a file holding only "Simulation=true" changes that
			// one key and leaves all other defaults in place.
			loadFile(); // load file with config data

			// Hooks run after the load, so subclasses see the merged values and can throw
			// ConfigException from afterLoad to abort construction.
			afterLoad(); // user defined methods
			onInit();

			// Rewriting straight away adds any key the file lacked, with its default value and
			// description.
			writeConfigFile(); // write back all values, new ones have defaults

			// Initiate LOGGER
			Log.getInstance(getLogConfig());
		}
	}

	/**
	 * Replaces the whole file with the header followed by the formatted properties, both encoded
	 * as ISO-8859-1 to match the encoding named in the header. Write errors are logged, and the
	 * stack trace goes to the debug log; none are thrown to the caller.
	 */
	public final void writeConfigFile()
	{
		FileOutputStream fos;
		String filename;
		String header;
		byte[] b;
		String configText;

		filename = getConfigFile();
		if (filename != null && filename.length() > 0)
		{
			try
			{
				fos = new FileOutputStream(filename);
				try
				{
					// building header and properties ...
					header = buildHeaderText();
					b = header.getBytes("ISO-8859-1");
					fos.write(b, 0, b.length);

					configText = buildPropertiesText();
					b = configText.getBytes("ISO-8859-1");
					fos.write(b, 0, b.length);
				}
				finally
				{
					// Closing in finally releases the file handle even when a write fails partway.
					fos.close();
				}
			}
			catch (Throwable e)
			{
				// Error writing from the configuration file.
				Log.error("Schreiben der Konfigurationsdatei '" + filename +
						"' fehlgeschlagen:" + FileUtil.LINE_SEPARATOR + e.toString());
				Log.debug(DataConverter.stackTraceToString(e));
			}
		}
	}

	/**
	 * Defaults are not applied again, and loading only adds or replaces entries, so a key deleted
	 * from the file keeps its in-memory value after a reload.
	 */
	@Override
	public final void reloadConfig()
	{
		super.reloadConfig();
		simulationOverride = false;
	}

	private void resetState()
	{
	}

	/**
	 * Checks the same three sources in order (the given path, then the registry query, then
	 * ./zvt.cfg) and throws code 31 when the selected file is missing; the path it resolves is not
	 * returned to the caller.
	 */
	private static void checkConfigPath(String aConfigFile) throws ConfigException
	{
		String msg;

		if (aConfigFile == null || aConfigFile.length() == 0)
		{
			aConfigFile = RegistryReader.runRegQuery("reg query \"HKLM\\Software\\LUTZ Informationssysteme GmbH\\de\\solvevan\\kioskComponents\\LUIS_ePayment\"  /v cfg");
			if (aConfigFile == null || aConfigFile.length() == 0)
			{
				System.out.println("    WARNING: No ZVT configuration file specified in registry. Using default: ./zvt.cfg");
				aConfigFile = zvtConfigDefault;
				File f = new File(aConfigFile);
				if (!f.exists())
				{
					throw new ConfigException(31, "No ZVT configuration file specified in registry! Default configuration file './zvt.cfg' doesn't exist either.!");
				}
			}
			else
			{
				File f = new File(aConfigFile);
				if (!f.exists())
				{
					msg = "Specified ZVT configuration file '" + aConfigFile + "' in registry doesn't exist! Please define a legal file in registry path \"HKLM\\Software\\LUTZ Informationssysteme GmbH\\de\\solvevan\\kioskComponents\\LUIS_ePayment\" ";
					throw new ConfigException(31, msg);
				}
			}
		}
		else
		{
			File f = new File(aConfigFile);
			if (!f.exists())
			{
				msg = "Assigned parameter for ZVT configuration file '" + aConfigFile + "' doesn't exist! Please specify a legal file.";
				throw new ConfigException(31, msg);
			}
		}
	}

	/**
	 * An empty string counts as missing, just like an absent key; values come through getValue, so
	 * any quotes have already been stripped.
	 */
	protected final String getMandatoryValue(String key) throws ConfigException
	{
		String value;

		value = getValue(key);
		if (value == null || value.length() == 0)
		{
			throw new ConfigException(31,
					"Mandatory key '" + key + "' has no value in config file. This MUST be changed.");
		}
		return value;
	}

	/**
	 * Return the value of the property with given key. If the value is missing
	 * or not an integer, an configuration exception will be thrown.
	 * 
	 * @param key
	 * @return value of property with given key.
	 * @throws ConfigException
	 */
	protected final int getMandatoryInt(String key) throws ConfigException
	{
		String value;
		int ret = 0;

		value = getValue(key);
		if (value == null || value.length() == 0)
		{
			throw new ConfigException(31,
					"Mandatory key '" + key + "' has no value in config file. This MUST be changed.");
		}
		else
		{
			try
			{
				// A value such as "10.5" is rejected here with code 31, whereas getInt would
				// quietly return 0 for it.
				ret = Integer.parseInt(value);
			}
			catch (NumberFormatException ex)
			{
				throw new ConfigException(31,
						"Mandatory key '" + key + "' is not an integer value. This MUST be changed.");
			}
		}
		return ret;
	}

	// hook for subclasses, called after the file is loaded
	protected void afterLoad() throws ConfigException
	{
	}

	// hook for subclasses, called after afterLoad()
	protected void onInit()
	{
	}

	/**
	 * With the empty default this returns false; any non-empty IP, even one that is not a valid
	 * address, returns true.
	 */
	protected final boolean hasSharedTerminalIp()
	{
		String value = getValue(keySharedTerminalIp);
		if (value != null && value.length() > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @return Returns the simulation.
	 */
	public final boolean isSimulation()
	{
		// getBoolean accepts "true" and "yes" (in any case) and "1"; every other value, or a
		// missing key, reads as false.
		return getBoolean(keySimulation);
	}

	/**
	 * @param aSimulation
	 *            The simulation to set.
	 */
	public final void setSimulation(boolean aSimulation)
	{
		setBoolean(keySimulation, aSimulation, simulationDescription);
	}

	/**
	 * @return Returns the logfile.
	 */
	public final String getLogConfig()
	{
		return getValue(keyLogConfig);
	}

	/**
	 * @param aLogfile
	 *            The logfile to set.
	 */
	public final void setLogConfig(String aLogfile)
	{
		setValue(keyLogConfig, aLogfile, logConfigDescription);

		// Log is restarted at once with the new path, before writeConfigFile saves the change to
		// disk.
		Log.getInstance(aLogfile);
	}

	/**
	 * @return Returns the merchantJournal.
	 */
	public final String getMerchantJournal()
	{
		return getValue(keyMerchantJournal);
	}

	/**
	 * @param aMerchantJournal
	 *            The merchantJournal to set.
	 */
	public final void setMerchantJournal(String aMerchantJournal)
	{
		setValue(keyMerchantJournal, aMerchantJournal, merchantJournalDescription);
	}

	/**
	 * @return Returns the encrypted.
	 */
	public final boolean isMerchantJournalEncrypted()
	{
		return getBoolean(keyMerchantJournalEncryption);
	}

	/**
	 * @param aEncrypted
	 *            The encrypted to set.
	 */
	public final void setMerchantJournalEncrypted(boolean aEncrypted)
	{
		setBoolean(keyMerchantJournalEncryption, aEncrypted, merchantJournalEncryptionDescription);
	}

	/**
	 * @return Returns the sharedTerminalIp.
	 */
	public final String getSharedTerminalIp()
	{
		return getValue(keySharedTerminalIp);
	}

	/**
	 * @param aSharedTerminalIp
	 *            The sharedTerminalIp to set.
	 */
	public final void setSharedTerminalIp(String aSharedTerminalIp)
	{
		setValue(keySharedTerminalIp, aSharedTerminalIp, sharedTerminalIpDescription);
	}

	/**
	 * @return Returns the sharedTerminalPort.
	 */
	public final int getSharedTerminalPort()
	{
		// getInt yields 0 when the value is missing or not a number, so 0 here can mean either the
		// value 0 or an unusable entry.
		return getInt(keySharedTerminalPort);
	}

	/**
	 * @param aSharedTerminalPort
	 *            The sharedTerminalPort to set.
	 */
	public final void setSharedTerminalPort(int aSharedTerminalPort)
	{
		setInt(keySharedTerminalPort, aSharedTerminalPort, sharedTerminalPortDescription);
	}

	/**
	 * Throws code 300 when the encryption flag is off; otherwise calls the static overload with
	 * the configured journal filename.
	 */
	public final void decryptMerchantJournal(String aConfigPassword) throws ConfigException, CryptingException
	{
		if (!isMerchantJournalEncrypted())
		{
			throw new ConfigException(300, "The merchant journal can't be decrypted because it's not encryped.");
		}
		else
		{
			decryptMerchantJournal(getMerchantJournal(), aConfigPassword);
		}
	}

	/**
	 * A null filename does nothing; otherwise both names are passed to
	 * StringCrypter.saveDecrypted.
	 */
	public static void decryptMerchantJournal(String aFilename, String aTargetFile) throws ConfigException, CryptingException
	{
		StringCrypter stringCrypter;

		if (aFilename != null)
		{
			stringCrypter = new StringCrypter();
			stringCrypter.saveDecrypted(aFilename, aTargetFile);
		}
	}

	/**
	 * The "last modified" line comes from the current time, so the header text changes on every
	 * write.
	 */
	private String buildHeaderText()
	{
		StringBuilder ret = new StringBuilder();

		ret.append(FileUtil.LINE_SEPARATOR);
		ret.append("#############################################################").append(FileUtil.LINE_SEPARATOR);
		ret.append("#").append(FileUtil.LINE_SEPARATOR);
		ret.append("#    LUIS ePayment properties file").append(FileUtil.LINE_SEPARATOR);
		ret.append("#").append(FileUtil.LINE_SEPARATOR);
		ret.append("#             name: ").append(getConfigFile()).append(FileUtil.LINE_SEPARATOR);
		ret.append("#         encoding: ISO 8859-1").append(FileUtil.LINE_SEPARATOR);
		ret.append("#    last modified: ").append(Calendar.getInstance().getTime().toString()).append(FileUtil.LINE_SEPARATOR);
		ret.append("#        copyright: Example Vendor Ltd").append(FileUtil.LINE_SEPARATOR);
		ret.append("#                   Sample Street 1").append(FileUtil.LINE_SEPARATOR);
		ret.append("#                   D-00000 Sampletown").append(FileUtil.LINE_SEPARATOR);
		ret.append("#                   Germany").append(FileUtil.LINE_SEPARATOR);
		ret.append("#                   http://www.vendor.example").append(FileUtil.LINE_SEPARATOR);
		ret.append("#").append(FileUtil.LINE_SEPARATOR);
		ret.append("#############################################################").append(FileUtil.LINE_SEPARATOR);
		ret.append(FileUtil.LINE_SEPARATOR);

		return ret.toString();
	}

	/**
	 * Copies every key into a sorted TreeSet. formatLine removes each key it prints, so after the
	 * fixed groups the set holds only keys outside this layout, and these become the "Unused"
	 * section.
	 */
	protected String buildPropertiesText()
	{
		StringBuilder ret = new StringBuilder();
		String line;
		String indent1 = "    ";
		String indent2 = indent1 + indent1;
		String indent3 = indent2 + indent1;
		String indent4 = indent2 + indent2;
		TreeSet keySet;
		Enumeration keys;
		String key;

		// sort keys
		keySet = new TreeSet();
		keys = getKeys();
		while (keys.hasMoreElements())
		{
			key = (String) keys.nextElement();
			keySet.add(key);
		}

		ret.append(FileUtil.LINE_SEPARATOR);
		ret.append("#-------------------").append(FileUtil.LINE_SEPARATOR);
		ret.append("# ePayment settings").append(FileUtil.LINE_SEPARATOR);
		ret.append("#-------------------").append(FileUtil.LINE_SEPARATOR);
		// Fixed output order, regardless of sort order; a new key must be added here, or it will
		// be listed under "Unused".
		ret.append(formatLine(indent1, keySimulation, keySet)).append(FileUtil.LINE_SEPARATOR);
		ret.append(formatLine(indent1, keyLogConfig, keySet)).append(FileUtil.LINE_SEPARATOR);
		ret.append(formatLine(indent1, keyMerchantJournal, keySet)).append(FileUtil.LINE_SEPARATOR);
		ret.append(formatLine(indent1, keyMerchantJournalEncryption, keySet)).append(FileUtil.LINE_SEPARATOR);

		// sharedTerminalServer
		ret.append(indent1).append("#---------------------").append(FileUtil.LINE_SEPARATOR);
		ret.append(indent1).append("# sharedTerminalServer").append(FileUtil.LINE_SEPARATOR);
		ret.append(indent1).append("#---------------------").append(FileUtil.LINE_SEPARATOR);
		// indent2 nests these two lines under the sharedTerminalServer subheading.
		ret.append(formatLine(indent2, keySharedTerminalIp, keySet)).append(FileUtil.LINE_SEPARATOR);
		ret.append(formatLine(indent2, keySharedTerminalPort, keySet)).append(FileUtil.LINE_SEPARATOR);

		ret.append(FileUtil.LINE_SEPARATOR);

		// write unused values
		line = buildUnusedPropertiesText(keySet);

		// The unused section is appended last, after the blank line that ends the known groups.
		return ret.toString() + line;
	}

	private String buildUnusedPropertiesText(TreeSet keySet)
	{
		StringBuffer ret = new StringBuffer();
		String indent1 = "    ";
		String key;

		if (!keySet.isEmpty())
		{
			ret.append("#----------").append(FileUtil.LINE_SEPARATOR);
			ret.append("# Unused").append(FileUtil.LINE_SEPARATOR);
			ret.append("#---------").append(FileUtil.LINE_SEPARATOR);
			// The loop ends only because formatLine removes keySet.first() on each pass; without
			// that removal the same key would be fetched again forever.
			while (!keySet.isEmpty())
			{
				key = (String) keySet.first();

				ret.append(formatLine(indent1, key, keySet)).append(FileUtil.LINE_SEPARATOR);
			}
		}

		return ret.toString();
	}

	/**
	 * Builds one output line: indent, key, padding, " = ", value, padding, " #" and the
	 * description. For example, with indent "    " (4) and key "Simulation" (10), 35−4−10 = 21
	 * spaces follow the key; a value "false" (5) gets 40−5 = 35 spaces. The key is expected to
	 * have a value in the store, because its length is read.
	 */
	protected final String formatLine(String aIndent, String aKey, TreeSet aKeySet)
	{
		String ret;
		String value;
		String description;
		int indentLen;
		int nameLen;
		char[] nameSpacer;
		String namespace;
		char[] valueSpacer;
		String valuespace;
		int valueLen;
		int i;

		// Removed first, so that callers can loop over the shrinking set and so that the leftovers
		// mark keys not yet written.
		aKeySet.remove(aKey);

		value = getValue(aKey);
		description = getDescription(aKey);

		nameLen = aKey.length();
		valueLen = value.length();

		// set name indent
		indentLen = aIndent.length();
		// Keys wider than the column get no padding rather than a negative array size; for
		// example, 4 + 36 > 35 gives zero spaces.
		if ((indentLen + nameLen) > LABEL_WIDTH)
		{
			nameSpacer = new char[0];
		}
		else
		{
			nameSpacer = new char[LABEL_WIDTH - indentLen - nameLen];
		}
		for (i = 0; i < nameSpacer.length; i++)
			nameSpacer[i] = ' ';
		namespace = new String(nameSpacer);

		// set value indent
		if (valueLen > VALUE_WIDTH)
		{
			valueSpacer = new char[0];
		}
		else
		{
			valueSpacer = new char[VALUE_WIDTH - valueLen];
		}
		for (i = 0; i < valueSpacer.length; i++)
			valueSpacer[i] = ' ';
		valuespace = new String(valueSpacer);

		// The " #" marker ends the value, and the description follows it on the same line.
		ret = aIndent + aKey + namespace +
				" = " +
				value + valuespace +
				" #" + // end of value marker
				" " + description;

		return ret;
	}

	/**
	 * Reads everything through the getters, so it shows the current merged values. Only a null IP
	 * is replaced by missingValueMessage; an empty IP prints as a blank.
	 */
	@Override
	public String toString()
	{
		StringBuilder ret = new StringBuilder();

		ret.append("++++++++++ SharedTerminalConfiguration ++++++++++").append(FileUtil.LINE_SEPARATOR);
		ret.append("SHARED-TERMINAL").append(FileUtil.LINE_SEPARATOR);
		ret.append("   client").append(FileUtil.LINE_SEPARATOR);
		ret.append("      simulation...........: ").append(isSimulation()).append(FileUtil.LINE_SEPARATOR);
		ret.append("      log4j config file ...: ").append(getLogConfig()).append(FileUtil.LINE_SEPARATOR);
		ret.append("      merchant journal ....: ").append(getMerchantJournal()).append((isMerchantJournalEncrypted() ? " [encrypted]" : " [not encrypted]")).append(FileUtil.LINE_SEPARATOR);
		ret.append("   server").append(FileUtil.LINE_SEPARATOR);
		ret.append("      IP ..................: ").append((getSharedTerminalIp() == null ? missingValueMessage : getSharedTerminalIp())).append(FileUtil.LINE_SEPARATOR);
		ret.append("      port.................: ").append(getSharedTerminalPort()).append(FileUtil.LINE_SEPARATOR);
		ret.append("---------- SharedTerminalConfiguration ----------").append(FileUtil.LINE_SEPARATOR);

		return ret.toString();
	}
}
