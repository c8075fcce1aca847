package com.pelderio.arca;

/**
 * Classe abstraite générique correspondant au déclenchement d'une exception <b>ARCA</b> lors
 * de la navigation dans l'annuaire.
 */
public abstract class ARCADirectoryException extends ARCAException {

	/**
	 * Construit une exception <b>ARCA</b> concernant l'annuaire ou un objet de l'annuaire.
	 */
	public ARCADirectoryException() {
		super();
	}

	/**
	 * Construit une exception <b>ARCA</b> concernant l'annuaire ou un objet de l'annuaire en précisant un message complémentaire sur l'origine de l'exception.
	 * 
	 * @param message Message complémentaire sur l'origine de l'exception.
	 */
	public ARCADirectoryException(final String message) {
		// The message is passed up through ARCAException to Exception, so getMessage() returns it.
		super(message);
	}
}
