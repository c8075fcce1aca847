package com.pelderio.arca.auth;

import com.pelderio.arca.ARCALogService;

import javax.ejb.EJBContext;

/**
 * Cette classe tient lieu de source d'informations d'authentification dans un
 * cadre EJB.
 * 
 * Elle ne fait que stocker une fois pour toutes le login de l'utilisateur
 * authentifié et met ainsi simplement en cache cette information.
 * 
 * Egalement, teste l'authentification de l'utilisateur et lève une exception
 * s'il n'a pas été authentifié.
 * 
 */
public class EJBContextAuthenticationInfoSource extends
		AbstractAuthenticationInfoSource {

    /**
     * Constructeur.
     * 
     * @param ejbCtx
     * @throws ARCAAuthenticationInfoException
     */
    public EJBContextAuthenticationInfoSource(EJBContext ejbCtx) throws ARCAAuthenticationInfoException {
        super();

        /*
         * Recherche d'une éventuelle définition de l'identifiant de l'utilisateur via une propriété système.
         */
        String envLogin = System.getProperty("arca.auth.login");

        // Any non-null value of the system property wins over the EJB caller. It becomes the login
        // and is marked authenticated without consulting the context.
        if (envLogin != null) {
            // Une propriété système donne directement l'identifiant
            ARCALogService
                    .warning(
                            "[EJBContextAuthenticationInfoSource] System property 'arca.auth.login' overrides authentication");

            // le login sera obtenu à partir de la propriété système
            this.login = envLogin;
            this.authenticated = true;
        }
        else {
            // Pas de propriété système -> recherche de l'identifiant de l'utilisateur via le contexte EJB

            String remoteUser = null;
            // getCallerPrincipal throws IllegalStateException when the call is not allowed in the
            // current bean state. That case and a null context or principal both become
            // ARCAMissingPrincipalException.
            try {
                remoteUser = ejbCtx.getCallerPrincipal().getName();
            }
            catch (IllegalStateException exc) {
                ARCALogService
                        .warning("[EJBContextAuthenticationInfoSource] Caller has not been authenticated");
                throw new ARCAMissingPrincipalException();
            }
            catch (NullPointerException exc) {
                ARCALogService
                        .warning("[EJBContextAuthenticationInfoSource] Caller has not been authenticated");
                throw new ARCAMissingPrincipalException();
            }

            // A principal named UNAUTHENTICATED, in any letter case, counts as no authenticated
            // caller and is rejected.
            if (remoteUser.equalsIgnoreCase("UNAUTHENTICATED")) {
                ARCALogService.warning(new StringBuffer(
                        "[EJBContextAuthenticationInfoSource] CallerPrincipal '").append(remoteUser).append(
                        "' - Caller has not been authenticated").toString());
                throw new ARCAMissingPrincipalException();
            }

            // le login est obtenu à partir du CallerPrincipal
            this.login = remoteUser;
            // The caller name is stored as returned, without trimming.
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
		// The EJB context never yields a password, so the info carries null.
		return new AuthenticationInfo(null);
	}
}
