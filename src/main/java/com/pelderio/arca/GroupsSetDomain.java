/*
 * Wraps a directory entry as a domain node, with two constructors that differ only in whether a
 * root name is passed up, and narrows the inherited parent and root lookups to this type.
 */
package com.pelderio.arca;

import netscape.ldap.LDAPEntry;

/**
 * GroupsSetDomain.
 */
public class GroupsSetDomain extends GenericEntityDomain {

    protected GroupsSetDomain(ARCAContextManager mgr, LDAPEntry ldapEntry) {
        super(mgr, ldapEntry);
    }

    protected GroupsSetDomain(ARCAContextManager mgr, LDAPEntry ldapEntry,
            String rootName) {
        super(mgr, ldapEntry, rootName);
    }

    /**
     * Returns the parent.
     * 
     * @return GroupsSetDomain.
     */
    public GroupsSetDomain getParent() {
        // A parent of another domain type makes this cast throw ClassCastException; a null parent
        // passes through unchanged.
        return (GroupsSetDomain) super.getParentDomain();
    }

    /**
     * Returns the root.
     * 
     * @return GroupsSetDomain.
     */
    public GroupsSetDomain getRoot() {
        return (GroupsSetDomain) super.getRootDomain();
    }
}
