/*
 * Supplies fixed credentials to the Netscape LDAP SDK whenever it asks how to authenticate while
 * following a referral to another server.
 */
package com.pelderio.arca;

import netscape.ldap.LDAPRebind;
import netscape.ldap.LDAPRebindAuth;

class ARCARebind implements LDAPRebind {

    /** Authentication identifier */
    private ARCAIdentifier authId;

    /** Authentication password */
    private String authPassword;



    public ARCARebind(ARCAIdentifier authId, String authPassword) {
        this.authId = authId;
        this.authPassword = authPassword;
    }



    /**
     * Logs only the target host and port, never the password, then returns the stored identifier's
     * string form as the bind name with the stored password.
     */
    public LDAPRebindAuth getRebindAuthentication(String host, int port) {
        ARCALogService.info(new StringBuffer().
            append(this.getClass().getName()).append(".getRebindAuthentication()").
            append(" - Host : ").append(host).
            append(" - Port : ").append(port).toString()
        );
        return new LDAPRebindAuth(authId.toString(), authPassword);
    }

}
