package com.pelderio.arca;

import netscape.ldap.LDAPEntry;

/**
 * This class extends GenericEntityDomain
 * to do the distinction between applicative hierarchic elements and
 * infrastructure ones.
 */
public class ApplicationDomain extends GenericEntityDomain {

    protected ApplicationDomain(ARCAContextManager contextManager, LDAPEntry ldapEntry) {
        super(contextManager, ldapEntry);
    }

    protected ApplicationDomain(ARCAContextManager contextManager, LDAPEntry ldapEntry, String rootName) {
        super(contextManager, ldapEntry, rootName);
    }

    /**
     * The cast holds only if the parent was built as an ApplicationDomain; otherwise it throws
     * ClassCastException.
     */
    public ApplicationDomain getParent()
    {
        return (ApplicationDomain)super.getParentDomain();
    }

    public ApplicationDomain getRoot()
    {
        return (ApplicationDomain)super.getRootDomain();
    }

}
