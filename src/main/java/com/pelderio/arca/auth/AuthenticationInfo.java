package com.pelderio.arca.auth;

/**
 * Informations d'authentification d'une session utilisateur.
 * 
 * Le mot de passe est modifiable : il est mis à jour quand l'utilisateur
 * change son propre mot de passe.
 * 
 */
public class AuthenticationInfo {
	private String password;

	/**
	 * Constructeur.
	 * 
	 * @param password
	 *            Mot de passe de l'utilisateur (null s'il n'est pas connu)
	 */
	public AuthenticationInfo(String password) {
		this.password = password;
	}

	/**
	 * @return Le mot de passe de l'utilisateur
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            Le nouveau mot de passe de l'utilisateur
	 */
	public void setPassword(String password) {
		this.password = password;
	}
}
