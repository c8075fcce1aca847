/*
 * Builds domain objects from directory entries, optionally first checking that each entry is of
 * the expected kind. It resolves the domain class once and hands it to the shared factory base.
 * The two build methods differ only in whether a root name reaches the new domain; the browser
 * calls both with checking off.
 */
package com.pelderio.arca;

import netscape.ldap.LDAPEntry;

/**
 * GroupsSetDomainFactory is the implementation for a GroupsSetDomainFactory.
 */
class GroupsSetDomainFactory extends ARCAObjectFactory {
    /**
     * Shared by every factory instance; it stays null until the first constructor call fills it.
     */
    static Class groupsSetDomainClass;

    /**
     * Constructor with the contextManager.
     * 
     * @param contextManager contextManager
     * @throws ClassNotFoundException ClassNotFoundException
     */
    public GroupsSetDomainFactory(ARCAContextManager contextManager)
            throws ClassNotFoundException {
        // The class is resolved inside the super call because nothing else can run earlier in a
        // constructor.
        super(contextManager, loadGroupsSetDomainClass());
    }

    private static Class loadGroupsSetDomainClass() {
        Class domainClass = GroupsSetDomainFactory.groupsSetDomainClass;
        if (domainClass == null) {
            try {
                domainClass = Class.forName("com.pelderio.arca.GroupsSetDomain");
            } catch (ClassNotFoundException exc) {
                // A failed lookup surfaces as an unchecked error, not as the
                // ClassNotFoundException the constructor declares.
                throw new NoClassDefFoundError(exc.getMessage());
            }
            GroupsSetDomainFactory.groupsSetDomainClass = domainClass;
        }
        return domainClass;
    }

    /**
     * Return a new GroupsSetDomain.
     * 
     * @param ldapEntry LDAPEntry
     * @return GroupsSetDomain
     */
    public GroupsSetDomain getGroupsSetDomain(LDAPEntry ldapEntry,
            boolean checkObjectClass) {
        //----- Checks class
        if (checkObjectClass && !isExpectedObject(ldapEntry)) {
            ARCALogService.warning(new StringBuffer("[Factory ] Entry '")
                .append(ldapEntry.getDN()).append("' is not an GroupsSetDomain")
                .toString());
            // Only when checking is requested and the entry fails it does the caller get this
            // unchecked exception, after the warning; with checking off, any entry is wrapped.
            throw new ClassCastException(new StringBuffer("Entry '").append(
                ldapEntry.getDN()).append("' is not a GroupsSetDomain")
                .toString());
        }

        return new GroupsSetDomain(mgr, ldapEntry);
    }

    /**
     * Return a new GroupsSetDomain.
     * 
     * @param ldapEntry LDAPEntry
     * @return GroupsSetDomain
     */
    public GroupsSetDomain getGroupsSetDomain(LDAPEntry ldapEntry,
            boolean checkObjectClass, String rootName) {
        //----- Checks class
        if (checkObjectClass && !isExpectedObject(ldapEntry)) {
            ARCALogService.warning(new StringBuffer("[Factory ] Entry '")
                .append(ldapEntry.getDN()).append("' is not an GroupsSetDomain")
                .toString());
            throw new ClassCastException(new StringBuffer("Entry '").append(
                ldapEntry.getDN()).append("' is not a GroupsSetDomain")
                .toString());
        }

        return new GroupsSetDomain(mgr, ldapEntry, rootName);
    }

}
