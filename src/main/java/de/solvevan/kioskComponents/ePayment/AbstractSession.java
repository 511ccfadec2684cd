/*
 * Shared base for payment sessions. It holds the device configuration, terminal, message listener
 * and display language, which subclasses fill in and clear() sets back to null. Login state is
 * read through the terminal, and logout is left to subclasses. Building any session changes the
 * JVM-wide default locale and time zone, and formatDate then uses them.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.PayException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class AbstractSession
{
	protected DeviceConfiguration config = null;
	protected PayTerminal terminal = null;
	protected PayMessageListener listener = null;
	protected String language = null;
	private static final String VERSION = "5.10.1510.30";

	public AbstractSession() {
		this.terminal = null;

		// These defaults apply to the whole process, so they also change date and number handling
		// in other code running in the same JVM.
		Locale.setDefault(Locale.GERMANY);
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
	}

	public static void exit()
	{
		System.exit(0);
	}

	public Configuration getConfig() {
		return this.config;
	}

	protected void clear()
	{
		Log.debug("\t\tAbstractSession.clear()");
		this.config = null;
		this.terminal = null;
		this.listener = null;
		this.language = null;
	}

	public boolean isLoggedIn() {
		CallTrace trace = new CallTrace("AbstractSession.isLoggedIn()");
		// With no terminal attached, the session counts as logged out instead of failing.
		boolean loggedIn = (this.terminal != null) && (this.terminal.isLoggedIn());
		trace.exit(loggedIn);
		return loggedIn;
	}

	public abstract void logout()
			throws PayException;

	public String getLanguage()
	{
		CallTrace trace = new CallTrace("AbstractSession.getLanguage()");
		try {
			return this.language;
		}
		finally {
			trace.exit(this.language);
		}
	}

	public void setListener(PayMessageListener listener)
	{
		this.listener = listener;
	}

	public PayMessageListener getListener() {
		return this.listener;
	}

	public static String getVersion() {
		return "5.10.1510.30";
	}

	public String formatDate(long dateMilliseconds, String dateformat)
	{
		String formatedDate = null;
		CallTrace trace = new CallTrace("AbstractSession.formatDate()");
		try {
			Date datePATM = new Date(dateMilliseconds);
			// The pattern uses the default locale and time zone set in the constructor. A bad
			// pattern throws IllegalArgumentException, and the finally block still closes the
			// trace with null.
			SimpleDateFormat df = new SimpleDateFormat(dateformat);
			formatedDate = df.format(datePATM);
		}
		finally {
			trace.exit(formatedDate);
		}
		return formatedDate;
	}
}
