/*
 * Filters log calls by severity and forwards the ones that pass to a LogServiceProvider. Lower
 * level numbers mean more severe entries: a call at level L reaches the provider only when the
 * configured logLevel is at least L, and alert calls skip the check. Each severity has overloads
 * taking zero to four loose parameters or an array, which end in logNumerotedMessage, plus a
 * plain-text overload that ends in logMessage. A provider must be attached through setProvider,
 * normally via LogServiceProvider.provide, before any call that passes the filter.
 */
package com.pelderio.dtm.errors;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Locale;

/**
 * This object stores application logging parameters and delegates the logging task to specifics LogServiceProvider.
 *
 * @see com.pelderio.dtm.errors.LogServiceProvider
 *
 */

public class LogService {

	/**
	 * Levels run from 1, the most severe, to 5; setLogLevel accepts only this range and every
	 * filter compares against these values.
	 */
	public final static int ALERT_LOG_LEVEL     = 1;
	public final static int WARNING_LOG_LEVEL   = 2;
	public final static int NOTICE_LOG_LEVEL    = 3;
	public final static int INFO_LOG_LEVEL      = 4;
	public final static int DEBUG_LOG_LEVEL     = 5;

	/**
	 * With the default of 3, alert, warning and notice entries are written while info and debug
	 * are dropped.
	 */
	private int logLevel = NOTICE_LOG_LEVEL;
	/**
	 * Null until setProvider runs; a call dropped by the level filter never touches it, but any
	 * call that passes, and the locale and stream getters, need it set.
	 */
	private LogServiceProvider provider;


	/**
	 * Package-private: instances come from LogServiceProvider.provide when it is given null.
	 */
	LogService() {
	}


	/**
	 * No level check, so alerts are written at every logLevel. With an empty array, a placeholder
	 * such as {0} in the message pattern is left as literal text by MessageFormat.
	 */
	public void alert(NumerotedMessage m) {
		Object[] parameters = new Object[0];
		provider.logNumerotedMessage(m, ALERT_LOG_LEVEL, parameters);
	}


	/**
	 * The caller's array is handed to the provider as is; its element i fills placeholder {i}.
	 */
	public void alert(NumerotedMessage m, Object[] parameters) {
		provider.logNumerotedMessage(m, ALERT_LOG_LEVEL, parameters);
	}


	/**
	 * Loose parameters are placed in order, so parm0 fills {0} of the message pattern.
	 */
	public void alert(NumerotedMessage m, Object parm0) {
		Object[] parameters = new Object[1];
		parameters[0] = parm0;
		provider.logNumerotedMessage(m, ALERT_LOG_LEVEL, parameters);
	}


	public void alert(NumerotedMessage m, Object parm0, Object parm1) {
		Object[] parameters = new Object[2];
		parameters[0] = parm0;
		parameters[1] = parm1;
		provider.logNumerotedMessage(m, ALERT_LOG_LEVEL, parameters);
	}


	public void alert(NumerotedMessage m, Object parm0, Object parm1, Object parm2) {
		Object[] parameters = new Object[3];
		parameters[0] = parm0;
		parameters[1] = parm1;
		parameters[2] = parm2;
		provider.logNumerotedMessage(m, ALERT_LOG_LEVEL, parameters);
	}


	public void alert(NumerotedMessage m, Object parm0, Object parm1, Object parm2, Object parm3) {
		Object[] parameters = new Object[4];
		parameters[0] = parm0;
		parameters[1] = parm1;
		parameters[2] = parm2;
		parameters[3] = parm3;
		provider.logNumerotedMessage(m, ALERT_LOG_LEVEL, parameters);
	}


	/**
	 * Free text with a caller-chosen domain; with a LogPrinter provider the header's domain field
	 * keeps only its first three characters.
	 */
	public void alert(String message, String messageDomain) {
		provider.logMessage(message, ALERT_LOG_LEVEL, messageDomain);
	}


	/**
	 * Written only when logLevel is 5, the most verbose setting; otherwise the parameter array is
	 * not even built.
	 */
	public void debug(NumerotedMessage m) {
		if (logLevel >= DEBUG_LOG_LEVEL) {
			Object[] parameters = new Object[0];
			provider.logNumerotedMessage(m, DEBUG_LOG_LEVEL, parameters);
		}
	}


	public void debug(NumerotedMessage m, Object[] parameters) {
		if (logLevel >= DEBUG_LOG_LEVEL) provider.logNumerotedMessage(m, DEBUG_LOG_LEVEL, parameters);
	}


	public void debug(NumerotedMessage m, Object parm0) {
		if (logLevel >= DEBUG_LOG_LEVEL) {
			Object[] parameters = new Object[1];
			parameters[0] = parm0;
			provider.logNumerotedMessage(m, DEBUG_LOG_LEVEL, parameters);
		}
	}


	public void debug(NumerotedMessage m, Object parm0, Object parm1) {
		if (logLevel >= DEBUG_LOG_LEVEL) {
			Object[] parameters = new Object[2];
			parameters[0] = parm0;
			parameters[1] = parm1;
			provider.logNumerotedMessage(m, DEBUG_LOG_LEVEL, parameters);
		}
	}


	public void debug(NumerotedMessage m, Object parm0, Object parm1, Object parm2) {
		if (logLevel >= DEBUG_LOG_LEVEL) {
			Object[] parameters = new Object[3];
			parameters[0] = parm0;
			parameters[1] = parm1;
			parameters[2] = parm2;
			provider.logNumerotedMessage(m, DEBUG_LOG_LEVEL, parameters);
		}
	}


	public void debug(NumerotedMessage m, Object parm0, Object parm1, Object parm2, Object parm3) {
		if (logLevel >= DEBUG_LOG_LEVEL) {
			Object[] parameters = new Object[4];
			parameters[0] = parm0;
			parameters[1] = parm1;
			parameters[2] = parm2;
			parameters[3] = parm3;
			provider.logNumerotedMessage(m, DEBUG_LOG_LEVEL, parameters);
		}
	}


	public void debug(String message, String messageDomain) {
		if (logLevel >= DEBUG_LOG_LEVEL) provider.logMessage(message, DEBUG_LOG_LEVEL, messageDomain);
	}


	/**
	 * Comes from the provider, so it fails if none is set; LogService keeps no locale of its own.
	 */
	public Locale getLocale() {
		return provider.getLocale();
	}


	public int getLogLevel() {
		return logLevel;
	}


	/**
	 * Writes made directly to this stream bypass the level filter and the header.
	 */
	public OutputStream getOutputStream() {
		return provider.getOutputStream();
	}


	/**
	 * For LogPrinter providers each call yields a new writer on the same stream.
	 */
	public OutputStreamWriter getOutputStreamWriter() {
		return provider.getOutputStreamWriter();
	}


	/**
	 * Written when logLevel is 4 or 5, so not at the default level 3.
	 */
	public void info(NumerotedMessage m) {
		if (logLevel >= INFO_LOG_LEVEL) {
			Object[] parameters = new Object[0];
			provider.logNumerotedMessage(m, INFO_LOG_LEVEL, parameters);
		}
	}


	public void info(NumerotedMessage m, Object[] parameters) {
		if (logLevel >= INFO_LOG_LEVEL) provider.logNumerotedMessage(m, INFO_LOG_LEVEL, parameters);
	}


	public void info(NumerotedMessage m, Object parm0) {
		if (logLevel >= INFO_LOG_LEVEL) {
			Object[] parameters = new Object[1];
			parameters[0] = parm0;
			provider.logNumerotedMessage(m, INFO_LOG_LEVEL, parameters);
		}
	}


	public void info(NumerotedMessage m, Object parm0, Object parm1) {
		if (logLevel >= INFO_LOG_LEVEL) {
			Object[] parameters = new Object[2];
			parameters[0] = parm0;
			parameters[1] = parm1;
			provider.logNumerotedMessage(m, INFO_LOG_LEVEL, parameters);
		}
	}


	public void info(NumerotedMessage m, Object parm0, Object parm1, Object parm2) {
		if (logLevel >= INFO_LOG_LEVEL) {
			Object[] parameters = new Object[3];
			parameters[0] = parm0;
			parameters[1] = parm1;
			parameters[2] = parm2;
			provider.logNumerotedMessage(m, INFO_LOG_LEVEL, parameters);
		}
	}


	public void info(NumerotedMessage m, Object parm0, Object parm1, Object parm2, Object parm3) {
		if (logLevel >= INFO_LOG_LEVEL) {
			Object[] parameters = new Object[4];
			parameters[0] = parm0;
			parameters[1] = parm1;
			parameters[2] = parm2;
			parameters[3] = parm3;
			provider.logNumerotedMessage(m, INFO_LOG_LEVEL, parameters);
		}
	}


	public void info(String message, String messageDomain) {
		if (logLevel >= INFO_LOG_LEVEL) provider.logMessage(message, INFO_LOG_LEVEL, messageDomain);
	}


	/**
	 * Passes at the default level 3 and above; setting the level to 1 or 2 drops it.
	 */
	public void notice(NumerotedMessage m) {
		if (logLevel >= NOTICE_LOG_LEVEL) {
			Object[] parameters = new Object[0];
			provider.logNumerotedMessage(m, NOTICE_LOG_LEVEL, parameters);
		}
	}


	public void notice(NumerotedMessage m, Object[] parameters) {
		if (logLevel >= NOTICE_LOG_LEVEL) provider.logNumerotedMessage(m, NOTICE_LOG_LEVEL, parameters);
	}


	public void notice(NumerotedMessage m, Object parm0) {
		if (logLevel >= NOTICE_LOG_LEVEL) {
			Object[] parameters = new Object[1];
			parameters[0] = parm0;
			provider.logNumerotedMessage(m, NOTICE_LOG_LEVEL, parameters);
		}
	}


	public void notice(NumerotedMessage m, Object parm0, Object parm1) {
		if (logLevel >= NOTICE_LOG_LEVEL) {
			Object[] parameters = new Object[2];
			parameters[0] = parm0;
			parameters[1] = parm1;
			provider.logNumerotedMessage(m, NOTICE_LOG_LEVEL, parameters);
		}
	}


	public void notice(NumerotedMessage m, Object parm0, Object parm1, Object parm2) {
		if (logLevel >= NOTICE_LOG_LEVEL) {
			Object[] parameters = new Object[3];
			parameters[0] = parm0;
			parameters[1] = parm1;
			parameters[2] = parm2;
			provider.logNumerotedMessage(m, NOTICE_LOG_LEVEL, parameters);
		}
	}


	public void notice(NumerotedMessage m, Object parm0, Object parm1, Object parm2, Object parm3) {
		if (logLevel >= NOTICE_LOG_LEVEL) {
			Object[] parameters = new Object[4];
			parameters[0] = parm0;
			parameters[1] = parm1;
			parameters[2] = parm2;
			parameters[3] = parm3;
			provider.logNumerotedMessage(m, NOTICE_LOG_LEVEL, parameters);
		}
	}


	public void notice(String message, String messageDomain) {
		if (logLevel >= NOTICE_LOG_LEVEL) provider.logMessage(message, NOTICE_LOG_LEVEL, messageDomain);
	}


	/**
	 * Values outside 1 to 5 are ignored and the previous level stays, so setLogLevel(0) or
	 * setLogLevel(6) changes nothing.
	 */
	public void setLogLevel(int logLevel) {
		if(logLevel >= ALERT_LOG_LEVEL && logLevel <= DEBUG_LOG_LEVEL) {
			this.logLevel = logLevel;
		}
	}


	/**
	 * Called by LogServiceProvider.provide; replacing the provider redirects all later calls,
	 * while the level setting is kept.
	 */
	void setProvider(LogServiceProvider prov) {
		provider = prov;
	}


	/**
	 * Dropped only when logLevel is 1, which leaves alerts as the sole output.
	 */
	public void warning(NumerotedMessage m) {
		if (logLevel >= WARNING_LOG_LEVEL) {
			Object[] parameters = new Object[0];
			provider.logNumerotedMessage(m, WARNING_LOG_LEVEL, parameters);
		}
	}


	public void warning(NumerotedMessage m, Object[] parameters) {
		if (logLevel >= WARNING_LOG_LEVEL) provider.logNumerotedMessage(m, WARNING_LOG_LEVEL, parameters);
	}


	public void warning(NumerotedMessage m, Object parm0) {
		if (logLevel >= WARNING_LOG_LEVEL) {
			Object[] parameters = new Object[1];
			parameters[0] = parm0;
			provider.logNumerotedMessage(m, WARNING_LOG_LEVEL, parameters);
		}
	}


	public void warning(NumerotedMessage m, Object parm0, Object parm1) {
		if (logLevel >= WARNING_LOG_LEVEL) {
			Object[] parameters = new Object[2];
			parameters[0] = parm0;
			parameters[1] = parm1;
			provider.logNumerotedMessage(m, WARNING_LOG_LEVEL, parameters);
		}
	}


	public void warning(NumerotedMessage m, Object parm0, Object parm1, Object parm2) {
		if (logLevel >= WARNING_LOG_LEVEL) {
			Object[] parameters = new Object[3];
			parameters[0] = parm0;
			parameters[1] = parm1;
			parameters[2] = parm2;
			provider.logNumerotedMessage(m, WARNING_LOG_LEVEL, parameters);
		}
	}


	/**
	 * Four loose parameters is the most an overload takes; more must go through the array
	 * overload.
	 */
	public void warning(NumerotedMessage m, Object parm0, Object parm1, Object parm2, Object parm3) {
		if (logLevel >= WARNING_LOG_LEVEL) {
			Object[] parameters = new Object[4];
			parameters[0] = parm0;
			parameters[1] = parm1;
			parameters[2] = parm2;
			parameters[3] = parm3;
			provider.logNumerotedMessage(m, WARNING_LOG_LEVEL, parameters);
		}
	}


	/**
	 * Plain-text entries carry no message number and are not localized; the text is written as
	 * given.
	 */
	public void warning(String message, String messageDomain) {
		if (logLevel >= WARNING_LOG_LEVEL) provider.logMessage(message, WARNING_LOG_LEVEL, messageDomain);
	}


}
