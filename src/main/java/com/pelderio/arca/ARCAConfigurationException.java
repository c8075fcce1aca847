package com.pelderio.arca;

/**
 * Classe abstraite générique correspondant au déclenchement d'une exception ARCA de configuration.
 */

public abstract class ARCAConfigurationException extends ARCAException {

	/**
	 * Construit une exception de configuration <b>ARCA</b>.
	 */
	public ARCAConfigurationException() {
		super();
	}

	/**
	 * Construit une exception de configuration <b>ARCA</b> en précisant un message complémentaire sur l'origine de l'exception.
	 * 
	 * @param message Message complémentaire sur l'origine de l'exception.
	 */
	public ARCAConfigurationException(final String message) {
		// The message goes up to ARCAException. The no-argument constructor leaves it unset.
		super(message);
	}
}
