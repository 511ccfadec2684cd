package de.solvevan.kioskComponents.ePayment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The class for easy access to configFile.
 */
public class PropertiesConfiguration
{

	// static object to serialize object access
	private static final Object LOCK = new Object();

	private static String listSeparator = ";"; // separates the values of a
												// list

	// set values for boolean
	private static String stringTrue = "true";
	private static String stringFalse = "false";

	// name of the configuration file.
	private String configFile = null;

	// list of the properties
	private Properties values = new Properties();

	/**
	 * Descriptions are kept apart from values; saveProperties writes only the values.
	 */
	private Properties descriptions = new Properties();

	/**
	 * Creates an <code>PropertiesConfiguration</code> and set name for
	 * configuration file.
	 */
	protected PropertiesConfiguration(String aConfigFile)
	{
		super();
		configFile = aConfigFile;
	}

	/**
	 * Load the config file.
	 */
	protected final void loadFile()
	{
		// The lock is static, so loads, reads and writes are serialized across all instances.
		synchronized (LOCK)
		{
			try
			{
				// load file - overwriting all existing
				Properties loadedValues = FileUtil.loadProperties(configFile);
				// putAll merges rather than replaces. Keys in the file overwrite, keys absent from
				// it keep their current value, so a reload never removes an entry. On IOException
				// the current values stay untouched.
				values.putAll(loadedValues);
			}
			catch (IOException e)
			{
				// Handle the file-not-found exception
				// Use the default values
				System.out.println("Error loading file '" + configFile +
						"'. Using default values. : " + e.toString());
			}
		}
	}

	/**
	 * Reload all file based entries from file to object.
	 */
	public void reloadConfig()
	{
		// first load values from file
		loadFile();
	}

	/**
	 * Speichert alle Properties Werte in File.
	 */
	private void saveProperties()
	{
		// Writes the plain values through FileUtil without descriptions; errors are logged, not
		// thrown.
		synchronized (LOCK)
		{
			if (values != null
					&& configFile != null
					&& configFile.length() > 0)
			{
				try
				{
					FileUtil.saveProperties(configFile, values);
				}
				catch (Throwable e)
				{
					// Error writing from the configuration file.
					Log.error("Schreiben der Konfigurationsdatei '" + configFile +
							"' fehlgeschlagen:" + FileUtil.LINE_SEPARATOR + e.toString());
					Log.debug(DataConverter.stackTraceToString(e));
				}
			}
		}
	}

	private void saveAll(boolean stripComments)
	{
		synchronized (LOCK)
		{
			if (values != null
					&& configFile != null
					&& configFile.length() > 0)
			{
				try
				{
					FileUtil.saveProperties(configFile, values);
				}
				catch (Throwable e)
				{
					// Error writing from the configuration file.
					Log.error("Schreiben der Konfigurationsdatei '" + configFile +
							"' fehlgeschlagen:" + FileUtil.LINE_SEPARATOR + e.toString());
					Log.debug(DataConverter.stackTraceToString(e));
				}
			}
		}
	}

	/**
	 * Returns the names of the configuration file.
	 */
	public final String getConfigFile()
	{
		return configFile;
	}

	/**
	 * Set name of configuration file.
	 * 
	 * @param aConfigFile
	 *            The file name.
	 */
	public final void setConfigFile(String aConfigFile)
	{
		// set new config file
		configFile = aConfigFile;
	}

	/**
	 * Return the value of the property with given key.
	 * 
	 * @param key
	 * @return value of property with given key or null if no value exist.
	 */
	protected final String getValue(String key)
	{
		synchronized (LOCK)
		{
			if (values != null && values.containsKey(key))
			{
				return DataConverter.stripQuotes(values.getProperty(key));
			}
			else
			{
				return null;
			}
		}
	}

	protected final String getDescription(String key)
	{
		synchronized (LOCK)
		{
			if (descriptions != null && descriptions.containsKey(key))
			{
				return descriptions.getProperty(key);
			}
			else
			{
				return null;
			}
		}
	}

	/**
	 * Returns the keys of all properties.
	 */
	protected final Enumeration getKeys()
	{
		Enumeration ret;

		synchronized (LOCK)
		{
			ret = values.keys();
		}

		return ret;
	}

	/**
	 * Returns TRUE, if value of given key is "true", "yes" or "1". Otherwise
	 * this method return FALSE.
	 */
	protected final boolean getBoolean(String key)
	{
		String value;
		boolean ret;

		// Example: "YES" and "1" give true, while "on", "2" and a missing key give false.
		value = getValue(key);
		if (value == null)
		{
			ret = false;
		}
		else if (value.equalsIgnoreCase("true") ||
				value.equalsIgnoreCase("yes") ||
				value.equals("1"))
		{
			ret = true;
		}
		else
		{
			ret = false;
		}

		return ret;
	}

	protected final int getInt(String key)
	{
		int ret = 0;

		try
		{
			// A missing key makes parseInt(null) throw NumberFormatException. Missing, non-numeric
			// and out-of-range values therefore all return 0.
			ret = Integer.parseInt(getValue(key));
		}
		catch (NumberFormatException e)
		{
			ret = 0;
		}

		return ret;
	}

	private long getLong(String key)
	{
		long ret = 0;

		try
		{
			ret = Long.parseLong(getValue(key));
		}
		catch (NumberFormatException e)
		{
			ret = 0;
		}

		return ret;
	}

	private long getHexLong(String key)
	{
		long ret = 0;

		try
		{
			String stringValue = getValue(key);
			// check "0x" prefix
			if (stringValue.startsWith("0x"))
				stringValue = stringValue.substring(2);

			// Example: "0x1F" and "1F" both give 31. An uppercase "0X" prefix isn't stripped and
			// yields 0.
			ret = Long.parseLong(stringValue, 16);
		}
		catch (NumberFormatException e)
		{
			ret = 0;
		}

		return ret;
	}

	protected final double getDouble(String key)
	{
		double ret = 0.0;

		try
		{
			String value = getValue(key);
			if (value == null)
				return 0.0;

			ret = Double.parseDouble(value);
		}
		catch (NumberFormatException e)
		{
			ret = 0.0;
		}

		return ret;
	}

	protected final Date getDate(String key)
	{
		// The value is milliseconds since the epoch, as setDate stores it; a missing or invalid
		// value gives the epoch itself.
		long value = getLong(key);
		Date ret = new Date(value);

		return ret;
	}

	private ArrayList getList(String key)
	{
		ArrayList ret = new ArrayList();
		String value;
		StringTokenizer st;

		value = getValue(key);
		if (value != null && value.length() > 0)
		{
			// Empty items are dropped, so "a;;b" yields [a, b]. A null or empty value gives an
			// empty list.
			st = new StringTokenizer(value, listSeparator); // separate list
															// items
			while (st.hasMoreTokens())
			{
				ret.add(st.nextToken());
			}
		}

		return ret;
	}

	/**
	 * Sets the property with given key the value. It sets also the description
	 * used in config file.
	 * 
	 * @param key
	 * @param aValue
	 * @param aDescription
	 */
	public final void setValue(String key, String aValue, String aDescription)
	{
		synchronized (LOCK)
		{
			// A null value or description leaves the existing entry unchanged, so passing null
			// can't clear a key.
			if (aValue != null) values.setProperty(key, aValue);
			if (aDescription != null) descriptions.setProperty(key, aDescription);
		}
	}

	public final void setBoolean(String key, boolean aValue, String aDescription)
	{
		String stringValue;

		if (aValue) stringValue = stringTrue;
		else stringValue = stringFalse;
		setValue(key, stringValue, aDescription);
	}

	private void setLong(String key, long aValue, String aDescription)
	{
		String stringValue;

		stringValue = Long.toString(aValue);
		setValue(key, stringValue, aDescription);
	}

	public final void setInt(String key, int aValue, String aDescription)
	{
		String stringValue = Integer.toString(aValue);
		setValue(key, stringValue, aDescription);
	}

	public final void setDouble(String key, double aValue, String aDescription)
	{
		String stringValue;

		stringValue = Double.toString(aValue);
		setValue(key, stringValue, aDescription);
	}

	public final void setDate(String key, Date aValue, String aDescription)
	{
		String stringValue;
		long tmp;

		// A null date leaves the stored value unchanged.
		if (aValue != null)
		{
			tmp = aValue.getTime();
			stringValue = Long.toString(tmp);
			setValue(key, stringValue, aDescription);
		}
	}

	private void removeValue(String key)
	{
		if (key != null)
		{
			synchronized (LOCK)
			{
				// The description is removed along with the value.
				values.remove(key);
				descriptions.remove(key);
			}
		}
	}
}
