package com.pelderio.arca;

/**
 * Classe abstraite générique correspondant au déclenchement d'une exception ARCA.
 */
public abstract class ARCAException extends Exception {

	/**
	 * Construit une exception <b>ARCA</b>.
	 */
	public ARCAException() {
		// The base class extends Exception, so every ARCA exception is checked and must be
		// declared or caught.
		super();
	}

	/**
	 * Construit une exception <b>ARCA</b> en précisant un message complémentaire sur l'origine de l'exception.
	 * 
	 * @param message Message complémentaire sur l'origine de l'exception.
	 */
	public ARCAException(String message) {
		super(message);
	}
}
