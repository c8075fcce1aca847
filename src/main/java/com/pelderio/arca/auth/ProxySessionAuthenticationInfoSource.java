package com.pelderio.arca.auth;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCAUserSession;

/**
 * This class is an <code>AbstractAuthenticationInfoSource</code> implementation dedicated to Proxy Sessions
 * featured by <code>ARCAUserSession</code> object.
 * 
 * Its purpose is to store the proxied login instead of the login of the initial user.
 * 
 * @see ARCAUserSession
 */
public class ProxySessionAuthenticationInfoSource extends AbstractAuthenticationInfoSource {

    /**
     * Constructor.
     * 
     * @param userSession
     * @param login
     * @throws ARCAAuthenticationInfoException
     */
    public ProxySessionAuthenticationInfoSource(ARCAUserSession userSession, String login)
            throws ARCAAuthenticationInfoException {
        super();

        // Only the proxied login counts. userSession is not read by this constructor.
        if (login == null || login.trim().length() == 0) {
            ARCALogService.warning("[ProxySessionAuthenticationInfoSource] Login must be specified");
            throw new ARCAMissingPrincipalException();
        }

        // The proxied login is stored trimmed and accepted as authenticated as soon as it is
        // non-blank.
        this.login = login.trim();
        this.authenticated = true;
    }

    /**
     * le mot de passe de l'utilisateur n'étant pas connu, il n'est pas possible de retourner un objet
     * <code>AuthenticationInfo</code> valide
     * 
     * @return L'objet <code>AuthenticationInfo</code> construit
     */
    public AuthenticationInfo getAuthenticationInfo() {
        return new AuthenticationInfo(null);
    }
}
