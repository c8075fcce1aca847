package com.pelderio.arca;

/**
 * Cette exception est déclenchée lorsqu'un utilisateur n'a pas accès pour raison d'un mot de passe périmé.
 */
public class ARCAExpiredCredentialException extends ARCAAuthenticationException {

	/**
	 * Numero unique pour la serialisation.
	 */
	private static final long serialVersionUID = -2704145228047404591L;

	/**
	 * Constructeur de la classe ARCAExpiredCredentialException.
	 * 
	 * @param id Identifiant de l'objet de l'annuaire.
	 */
	public ARCAExpiredCredentialException(final ARCAIdentifier id) {
		// The identifier is handed to ARCAAuthenticationException, which holds it. This class adds
		// only its serialization number.
		super(id);
	}

	/**
	 * Constructeur de la classe ARCAExpiredCredentialException.
	 * 
	 * @param id      Identifiant de l'objet de l'annuaire.
	 * @param message Message complémentaire sur l'origine de l'exception.
	 */
	public ARCAExpiredCredentialException(final ARCAIdentifier id, final String message) {
		super(id, message);
	}
}
