package com.pelderio.arca;

/**
 * Cette exception est déclenchée par le mécanisme <b>ARCA</b> lorsqu'une donnée ne correspond pas au format attendu, par exemple lorsqu'une <i>URL</i> est mal formée.
 * 
 * L'accesseur toString() retourne une chaine de la forme :
 * <pre>
 *   [com.pelderio.arca.ARCADataFormatException] - Exception : ${RAISED_EXCEPTION}
 * </pre>
 * où {@code ${RAISED_EXCEPTION}} correspond à l'exception d'entrée.
 */
public class ARCADataFormatException extends ARCAObjectModelException {

	/**
	 * Numéro unique pour la sérialisation.
	 */
	private static final long serialVersionUID = 3333059341906948653L;

	/**
	 * Exception d'entrée à propager.
	 */
	private Exception raisedException;

	/**
	 * Construit une exception <b>ARCA</b> concernant un mauvais format de données.
	 */
	public ARCADataFormatException() {
		super();
	}

	/**
	 * Construit une exception <b>ARCA</b> concernant un mauvais format de données en précisant l'exception à propager.
	 * 
	 * @param exception L'exception déclenchée qui doit être propagée.
	 */
	public ARCADataFormatException(final Exception exception) {
		// The wrapped exception is kept in this class's own field, not handed to the superclass.
		// Read it with getRaisedException().
		super();
		this.raisedException = exception;
	}

	/**
	 * Construit une exception <b>ARCA</b> concernant un mauvais format de données en précisant un message complémentaire sur l'origine de l'exception et l'exception à propager.
	 * 
	 * @param exception L'exception déclenchée qui doit être propagée.
	 * @param message   Message complémentaire sur l'origine de l'exception.
	 */
	public ARCADataFormatException(final Exception exception, final String message) {
		// The message and the wrapped exception are independent, and either may be null.
		super(message);
		this.raisedException = exception;
	}

	/**
	 * Retourne l'exception d'entrée à propager.
	 * 
	 * @return L'exception d'entrée à propager.
	 */
	public Exception getRaisedException() {
		return raisedException;
	}

	/**
	 * Retourne une représentation de cette exception sous la forme d'une <i>String</i> contenant sa classe et l'exception d'entrée.
	 * 
	 * @return Une représentation de cette exception sous la forme d'une <i>String</i>.
	 */
	public String toString() {
		// Only the wrapped exception's toString() is shown, or "null" after the no-argument
		// constructor. The message is not included.
		return new StringBuffer("[")
		  .append(getClass().getName())
		  .append("] - Exception : ")
		  .append(raisedException)
		  .toString();
	}
}
