package com.pelderio.arca.auth;

import com.pelderio.arca.ARCALogService;

/**
 * Cette classe tient lieu de source d'informations d'autorisation dans un cadre
 * non Web.
 * 
 * Elle ne fait que stocker une fois pour toutes le login et le mot de passe de
 * l'utilisateur.
 * 
 */
public class BasicAuthenticationInfoSource extends
		AbstractAuthenticationInfoSource {
	/**
	 * Constructeur.
	 * 
	 * @param login
	 *            Login de l'utilisateur
	 * @param password
	 *            Mot de passe de l'utilisateur
	 * @throws ARCAAuthenticationInfoException
	 */
	public BasicAuthenticationInfoSource(String login, String password)
			throws ARCAAuthenticationInfoException {
		super();

		// The login is checked before the password, so when both are blank the principal exception
		// is the one thrown.
		if (login == null || login.trim().length() == 0) {
            ARCALogService.warning("[BasicAuthenticationInfoSource] Login must be specified");
			throw new ARCAMissingPrincipalException();
		}
		if (password == null || password.trim().length() == 0) {
            ARCALogService.warning("[BasicAuthenticationInfoSource] Password must be specified");
			throw new ARCAMissingCredentialException();
		}

		// The login is stored trimmed. The password keeps any surrounding spaces; a
		// whitespace-only password was already rejected above.
		this.login = login.trim();
		this.password = password;
		// Stays false because this source only holds the given credentials and never checks them.
		this.authenticated = false;
	}

	/**
	 * Retourne un objet <code>AuthenticationInfo</code> construit à partir du
	 * mot de passe stocké.
	 * 
	 * @return L'objet <code>AuthenticationInfo</code> construit
	 */
	public AuthenticationInfo getAuthenticationInfo() {
		return new AuthenticationInfo(password);
	}
}
