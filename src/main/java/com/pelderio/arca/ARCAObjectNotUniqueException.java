package com.pelderio.arca;

/**
 * Exception liée à plusieurs objets recherchés qui sont retournés.
 */
public class ARCAObjectNotUniqueException extends ARCADirectoryException {

	private static final long serialVersionUID = 6795425093000618147L;

	/**
	 * Construction de l'exception.
	 */
	public ARCAObjectNotUniqueException(String message) {
		// Carries only a message; no identifier is kept.
		super(message);
	}
	
}
