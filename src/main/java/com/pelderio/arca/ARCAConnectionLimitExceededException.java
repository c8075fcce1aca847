package com.pelderio.arca;

/**
 * Cette exception est déclenchée en cas de dépassement du nombre maximal de sessions utilisables configuré pour le mécanisme <b>ARCA</b>.
 */
public class ARCAConnectionLimitExceededException extends ARCASystemException {

	/**
	 * Numero unique pour la serialisation.
	 */
	private static final long serialVersionUID = -5215560320088849783L;

	/**
	 * Construit une exception de dépassement du nombre maximal de sessions utilisables pour le mécanisme <b>ARCA</b>.
	 */
	public ARCAConnectionLimitExceededException() {
		super();
	}

	/**
	 * Constructeur de la classe ARCAConnectionLimitExceededException.
	 * 
	 * @param message Message complémentaire sur l'origine de l'exception.
	 */
	public ARCAConnectionLimitExceededException(String message) {
		// Only the message is kept. This class adds no field and no toString of its own.
		super(message);
	}
}
