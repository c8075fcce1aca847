package com.pelderio.arca;

/**
 * Exception liée à l'absence d'un objet recherché dans l'annuaire.
 */
public class ARCAObjectNotFoundException extends ARCADirectoryException {

	/**
	 * Fixed so serialized forms stay compatible.
	 */
	private static final long serialVersionUID = -5480900828928285359L;
	
	/**
	 * Identifiant de l'objet recherché mais non trouvé.
	 */
	private ARCAIdentifier id;
	
	/**
	 * Construction de l'exception.
	 */
	public ARCAObjectNotFoundException() {
		// Without an id, toString prints "Id : null".
		this.id = null;
	}
	
	/**
	 * Construction de l'exception.
	 */
	public ARCAObjectNotFoundException(ARCAIdentifier id) {
		this.id = id;
	}
	
	/**
	 * Construction de l'exception.
	 */
	public ARCAObjectNotFoundException(ARCAIdentifier id, String message) {
		super(message);
		this.id = id;
	}
	
	/**
	 * Construction de l'exception.
	 */
	public ARCAObjectNotFoundException(String message) {
		super(message);
		this.id = null;
	}
	
	/**
	 * Description de l'erreur.
	 * @return la description de l'erreur.
	 */
	public String toString() {
		// Example: "[...ARCAObjectNotFoundException] - Id : null - Message : null" for the
		// no-argument constructor.
		return "[" + this.getClass().getName() + "] - Id : " + id + " - Message : " + getMessage();
	}
	
}
