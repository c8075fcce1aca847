/*
 * Directory object for a person management domain, built from an LDAP entry, whose super domain is
 * set by package code after construction.
 */
package com.pelderio.arca;

import netscape.ldap.LDAPEntry;

public class PersonManagementDomain extends ARCAObject {
    
    private PersonSuperDomain personSuperDomain;
    
    protected PersonManagementDomain(ARCAContextManager mgr, LDAPEntry entry) {
        super(mgr, entry);
    }
    
    public PersonSuperDomain getPersonSuperDomain() {
        return this.personSuperDomain;
    }
    
    /**
     * Needs the super domain to be set first; otherwise the call fails.
     */
    public int getPersonSuperDomainID() {
        return this.personSuperDomain.getID();
    }
    
    void setPersonSuperDomain(PersonSuperDomain personSuperDomain) {
        this.personSuperDomain = personSuperDomain;
    }
}
