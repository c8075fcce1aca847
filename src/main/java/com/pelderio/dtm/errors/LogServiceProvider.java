package com.pelderio.dtm.errors;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Locale;
import java.util.TimeZone;

/**
 *
 * A provider is an object which provides the effective logging protocol. It takes logs parameters form the LogService instance
 * and produces logs.
 * This represents a LogService provider: it handles error messages and output stream.
 *
 * @see LogService
 */


public abstract class LogServiceProvider {

	protected String applicationName = "";
	/**
	 * Locale and zone are taken from the JVM defaults when the provider is created. Later changes
	 * to those defaults are not seen.
	 */
	protected Locale locale = Locale.getDefault();
	protected TimeZone timeZone = TimeZone.getDefault();

	/**
	 * Get the Locale associated to this service to be used by error messages localized provider
	 */
	public Locale getLocale() {
		return locale;
	}

	public abstract OutputStream getOutputStream();
	public abstract OutputStreamWriter getOutputStreamWriter();

	public TimeZone getTimeZone() {
		return timeZone;	
	}
	
	abstract void logMessage(String message, int level, String messageDomain);
	abstract void logNumerotedMessage(NumerotedMessage error, int level, Object[] parameters);

	/**
	 * Inject within a Log Service
	 */
	public LogService provide(LogService l) {
		// With null, a fresh service is created. Otherwise the given service is reused and its
		// previous provider replaced. The same service is returned in both cases.
		if (l==null) l = new LogService();
		l.setProvider(this);
		return l;
	}


	/**
	 * Set the Application Name to be used in log messages
	 */
	public void setApplicationName(String appName) {
		// A null name makes header building throw, because the name is padded.
		applicationName = appName;
	}


	/**
	 * Set the Locale to be used by localized provider to render error messages
	 */
	public void setLocale(Locale newLocale) {
		locale = newLocale;
	}

	public void setTimeZone(TimeZone newTimeZone) { timeZone = newTimeZone; }
}
