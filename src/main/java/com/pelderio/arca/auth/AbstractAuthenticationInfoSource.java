package com.pelderio.arca.auth;

/**
 * Source d'informations d'authentification d'un utilisateur.
 * 
 * Les sous-classes renseignent le login, le mot de passe et l'indicateur
 * d'authentification dans leur constructeur.
 * 
 */
public abstract class AbstractAuthenticationInfoSource {
	/** Login de l'utilisateur. */
	protected String login;

	/** Mot de passe de l'utilisateur (null pour les sources de confiance). */
	protected String password;

	/** Vrai si l'utilisateur est déjà authentifié (aucun bind LDAP nécessaire). */
	protected boolean authenticated;

	/**
	 * Constructeur.
	 */
	public AbstractAuthenticationInfoSource() {
	}

	/**
	 * @return Le login de l'utilisateur
	 */
	public String getLogin() {
		return login;
	}

	/**
	 * @return Le mot de passe de l'utilisateur, null s'il n'est pas connu
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return Vrai si l'utilisateur est déjà authentifié par la source
	 */
	public boolean isAuthenticated() {
		return authenticated;
	}

	/**
	 * @return L'objet <code>AuthenticationInfo</code> de l'utilisateur
	 */
	public abstract AuthenticationInfo getAuthenticationInfo();
}
