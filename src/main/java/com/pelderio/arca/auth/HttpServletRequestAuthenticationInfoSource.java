package com.pelderio.arca.auth;

import com.pelderio.arca.ARCALogService;

import javax.servlet.http.HttpServletRequest;

/**
 * Cette classe tient lieu de source d'informations d'autorisation dans un cadre
 * Web.
 * 
 * Elle ne fait que stocker une fois pour toutes le login de l'utilisateur
 * authentifié et met ainsi simplement en cache cette information.
 * 
 * Egalement, teste l'authentification de l'utilisateur et lève une exception
 * s'il n'a pas été authentifié.
 * 
 */
public class HttpServletRequestAuthenticationInfoSource extends AbstractAuthenticationInfoSource {

    /**
     * Constructeur.
     * 
     * @param req
     * @throws ARCAAuthenticationInfoException
     */
    public HttpServletRequestAuthenticationInfoSource(HttpServletRequest req) throws ARCAAuthenticationInfoException {
        super();

        /*
         * Recherche d'une éventuelle définition de l'identifiant de l'utilisateur via une propriété système.
         */
        String envLogin = System.getProperty("arca.auth.login");

        // Any non-null value of the system property wins over the request. It becomes the login
        // and is marked authenticated without looking at the HTTP request.
        if (envLogin != null) {
            // Une propriété système donne directement l'identifiant
            ARCALogService
                    .warning(
                            "[HttpServletRequestAuthenticationInfoSource] System property 'arca.auth.login' overrides authentication");

            // le login sera obtenu à partir de la propriété système
            this.login = envLogin;
            this.authenticated = true;
        }
        else {
            // Pas de propriété système -> recherche de l'identifiant de l'utilisateur via la requête HTTP

            String remoteUser = req.getRemoteUser();

            // getRemoteUser returns null when the request carries no authenticated user. That is
            // the only case rejected here.
            if (remoteUser == null) {
                ARCALogService
                        .warning("[HttpServletRequestAuthenticationInfoSource] User has not been authenticated");
                throw new ARCAMissingPrincipalException();
            }

            // Unlike the basic source, the remote user name is stored as returned, without
            // trimming.
            this.login = remoteUser;
            this.authenticated = true;
        }
    }

	/**
	 * le mot de passe de l'utilisateur n'étant pas connu, il n'est pas possible
	 * de retourner un objet <code>AuthenticationInfo</code> valide
	 * 
	 * @return L'objet <code>AuthenticationInfo</code> construit
	 */
	public AuthenticationInfo getAuthenticationInfo() {
		// No password is known from the request, so the info carries null.
		return new AuthenticationInfo(null);
	}
}
