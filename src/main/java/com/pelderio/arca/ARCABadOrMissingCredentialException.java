package com.pelderio.arca;

/**
 * Cette exception est dclench lorsque les informations d'authentification fournies lors de la tentative de connexion de l'utilisateur sont
 * incorrectes.
 * 
 */

public class ARCABadOrMissingCredentialException extends ARCAAuthenticationException {
    private static final long serialVersionUID = -6073368019720926947L;

    /**
     * Constructeur de cette classe.
     * 
     * @param arcaIdentifier
     *            L'identifiant ARCA de l'utilisateur synonyme de l'identifiant de connexion (ou du matricule si l'un ou l'autre est inconnu).
     */
    public ARCABadOrMissingCredentialException(ARCAIdentifier arcaIdentifier) {
        super(arcaIdentifier);
    }

    /**
     * Constructeur de cette classe.
     * 
     * @param arcaIdentifier
     *            L'identifiant ARCA de l'utilisateur synonyme de l'identifiant de connexion (ou du matricule si l'un ou l'autre est inconnu).
     * @param message
     *            Le message de l'exception.
     */

    public ARCABadOrMissingCredentialException(ARCAIdentifier arcaIdentifier, String message) {
        super(arcaIdentifier, message);
    }

}
