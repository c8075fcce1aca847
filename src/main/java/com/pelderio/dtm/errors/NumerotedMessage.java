/*
 * Identifies a message by a number and a domain and looks its text up in a ResourceBundle named by
 * the base name given to the protected constructor, with the number in decimal as key. The
 * parameterized lookup then fills placeholders with MessageFormat. Lookup and formatting failures
 * become explanatory text instead of exceptions, so logging does not fail on a missing or broken
 * message.
 */
package com.pelderio.dtm.errors;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This object stores parameters related to error detection and traces:
 * <li> error code
 * <li> error domain
 * <li> internationalisation and localisation helper field
 *
 **/


public abstract class NumerotedMessage {

	private int number = 0;
	private String domain = "???";
	private String resourceBaseName = null;

	// Unused constructor (for private use)
	private NumerotedMessage() { }

	// Fully instantiated constructor (for accessibility from classes inheriting NumerotedMessage
	protected NumerotedMessage(int number, String domain, String resourceBaseName) {
		this.number = number;
		this.domain = domain;
		this.resourceBaseName = resourceBaseName;
	}


	public String getDomain() {
		return domain;
	}


	/**
	 * Returns the raw pattern unformatted, so placeholders such as {0} appear literally.
	 */
	public String getLocalizedMessage( Locale locale ) {
		String message;
		try {
			ResourceBundle l = ResourceBundle.getBundle( resourceBaseName, locale );
			// Number 1203 is looked up under key "1203"; a missing bundle or key both raise
			// MissingResourceException, caught below.
			message = l.getString( Integer.toString(number) );
		}
		catch (MissingResourceException mre) {
			// Number 7 without text yields "? Unknown message 7 (missing resource Exception)".
			message = new StringBuffer("? Unknown message ").append(number).append(" (missing resource Exception)").toString();
		}
		return message;
	}


	public String getLocalizedMessage( Locale locale, Object[] parms ) {
		String formatedMessage;

		String suppliedMessage;
		try {
			ResourceBundle l = ResourceBundle.getBundle( resourceBaseName, locale );
			suppliedMessage = l.getString( Integer.toString(number) );
		}
		catch (MissingResourceException mre) {
			formatedMessage = new String(new StringBuffer("? Unknown message ").append(number).append(" (missing resource Exception)").toString());
			return formatedMessage;
		}
		// A malformed pattern makes MessageFormat throw; the result then holds the number and raw
		// pattern instead.
		try {
			formatedMessage = MessageFormat.format(suppliedMessage, parms);
		}
		catch (Exception mfe) {
			formatedMessage = new String(new StringBuffer("? Unformatted message ").append(number).append(" [pattern=").append(suppliedMessage).append("]").toString());
		}
		return formatedMessage;
	}


	/**
	 * Uses the JVM default locale, not the locale a provider holds.
	 */
	public String getMessage() {
		return getLocalizedMessage( Locale.getDefault() );
	}


	public String getMessage(Object[] parms) {
		return getLocalizedMessage( Locale.getDefault(), parms);
	}


	public int getNumber() {
		return number;
	}


}
