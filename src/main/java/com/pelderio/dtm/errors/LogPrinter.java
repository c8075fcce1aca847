/*
 * Writes each log entry as one line to a PrintWriter that a subclass must create, together with
 * outputStream, before any logging call. Both logging methods prefix the text with a header from
 * OPCHeader, whose fields padString forces to fixed widths. The host name in that header is read
 * once when the class loads and shared by every instance, while application name, locale and time
 * zone come from the inherited per-provider fields.
 */
package com.pelderio.dtm.errors;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 *
 * This represents a LogService provider: it handles error messages and output stream.
 *
 */


public abstract class LogPrinter extends LogServiceProvider {

	/**
	 * Stays null until a subclass constructor assigns it; the subclasses shown build it with
	 * auto-flush, so each println reaches the stream at once.
	 */
	protected PrintWriter printer = null;
	protected OutputStream outputStream = null;
	protected boolean reducedFormat = false;


	public OutputStream getOutputStream() {
		return outputStream;
	}


	public OutputStreamWriter getOutputStreamWriter() {
		return new OutputStreamWriter(outputStream);
	}


	public PrintWriter getPrintWriter() {
		return printer;
	}


	public boolean isReducedFormat() {
		return reducedFormat;
	}


	/**
	 * Plain text messages carry no number, so the header's number field shows 0 padded to seven
	 * characters.
	 */
	void logMessage(String message, int level, String domain) {
		printer.println( OPCHeader( applicationName, level, domain, 0, reducedFormat, timeZone ) + message );
	}


	void logNumerotedMessage(NumerotedMessage error, int level, Object[] parameters) {
		printer.println( OPCHeader( applicationName, level, error.getDomain(), error.getNumber(), reducedFormat, timeZone )
						 + error.getLocalizedMessage( locale, parameters ) );
	}


	protected static String OPCHeader(String applicationName, int logLevel, String domain, int errNbr,
   									  boolean reducedFormat, TimeZone timeZone ) {
		// Reduced format leaves out the user name and the literal text. Its time is in the
		// timeZone argument, as in the full format.
		if (reducedFormat) {
   			// Eight fields joined by single spaces: with every field at exact width the header is
   			// 44 characters plus 7 separators, 51 in all, before the message text.
   			Object[] arguments = new Object[8];
   			Date currentDate = new Date();
			// Month names follow the JVM default locale, not the provider's locale; a month name
			// longer than three characters is cut to three.
			SimpleDateFormat formatter0 = new SimpleDateFormat("MMM"); formatter0.setTimeZone(timeZone);
			SimpleDateFormat formatter1 = new SimpleDateFormat("dd"); formatter1.setTimeZone(timeZone);
			SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm:ss"); formatter2.setTimeZone(timeZone);
			arguments[0] = padString( formatter0.format(currentDate), 3 );
			arguments[1] = padString( formatter1.format(currentDate), 2 );
			arguments[2] = padString( formatter2.format(currentDate), 8 );
			arguments[3] = padString( hostName, 8 );
			arguments[4] = padString( applicationName, 12 );
			arguments[5] = padString( Integer.toString(logLevel), 1 );
			arguments[6] = padString( domain, 3 );
			// Number 42 becomes "42" followed by five spaces; a number of more than seven
			// characters keeps only its first seven.
			arguments[7] = padString( Integer.toString(errNbr), 7 );
	    	return MessageFormat.format("{0} {1} {2} {3} {4} {5} {6} {7}", arguments);
		}
		Object[] arguments = new Object[9];
		Date currentDate = new Date();
		SimpleDateFormat formatter0 = new SimpleDateFormat("MMM"); formatter0.setTimeZone(timeZone);
		SimpleDateFormat formatter1 = new SimpleDateFormat("dd"); formatter1.setTimeZone(timeZone);
		SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm:ss"); formatter2.setTimeZone(timeZone);
		arguments[0] = padString( formatter0.format(currentDate), 3 );
		arguments[1] = padString( formatter1.format(currentDate), 2 );
		arguments[2] = padString( formatter2.format(currentDate), 8 );
		arguments[3] = padString( hostName, 8 );
		arguments[4] = padString( applicationName, 12 );
		arguments[5] = padString( System.getProperty("user.name"), 12 );
		arguments[6] = padString( Integer.toString(logLevel), 1 );
		arguments[7] = padString( domain, 3 );
		arguments[8] = padString( Integer.toString(errNbr), 7 );

    	
    	// All arguments are strings, so MessageFormat inserts them without number formatting; the
    	// fixed text around the user name field appears unchanged in every full-format header.
    	return MessageFormat.format("{0} {1} {2} {3} {4} [?????]: not_a_tty {5} ?????????? ?????????????????????????????? ?????? {6} {7} {8}", arguments);
	}


	public void setReducedFormat(boolean reducedFormat) {
		this.reducedFormat = reducedFormat;
	}

//
// STATIC AREA
//


	protected static String hostName = null;

	static {
		try {
			// Kept only up to the first dot, so "node1.lan" becomes "node1"; the "localhost"
			// fallback is later cut to "localhos" by the eight-character field.
			hostName = InetAddress.getLocalHost().getHostName();
			int idx = hostName.indexOf(".");
			if(idx!=-1)
				hostName = hostName.substring(0, idx);
		} catch (UnknownHostException uhe) {
			hostName = "localhost";
		}
	}


	/**
	 * Pads on the right with spaces or truncates so the result is exactly len characters: ("ab",
	 * 3) gives "ab " and ("abcdef", 3) gives "abc". A null s throws NullPointerException, so host
	 * name, application name, user name and domain must be non-null when a header is built.
	 */
	protected static String padString( String s, int len ) {
		int delta = len - s.length();
		if ( delta >= 0 ) {
			String result = new String();
			result = result + s;
			for (int i=0; i < delta; i++)
				result = result + ' ';
			return result;
		}
		else return s.substring(0, len);
	}


}
