/*
 * Turns directory entries into GroupsSet objects, resolving the GroupsSet class once and caching
 * it statically for the shared factory base. The DAO turns checking on only when it looks a set up
 * by id, so that a wrong entry type fails there.
 */
package com.pelderio.arca;

import netscape.ldap.LDAPEntry;

/**
 * GroupsSetFactory is the implementation for a GroupsSetFactory.
 */
class GroupsSetFactory extends ARCAObjectFactory {
    static Class groupsSetClass;

    /**
     * Constructor with the contextManager.
     * 
     * @param contextManager contextManager
     * @throws ClassNotFoundException ClassNotFoundException
     */
    public GroupsSetFactory(ARCAContextManager contextManager)
            throws ClassNotFoundException {
        super(contextManager, loadGroupsSetClass());
    }

    private static Class loadGroupsSetClass() {
        Class setClass = GroupsSetFactory.groupsSetClass;
        if (setClass == null) {
            try {
                // The resolved class is stored in the static field, so later factories skip the
                // lookup.
                setClass = Class.forName("com.pelderio.arca.GroupsSet");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
            GroupsSetFactory.groupsSetClass = setClass;
        }
        return setClass;
    }

    /**
     * Return a new GroupsSet.
     * 
     * @param ldapEntry LDAPEntry
     * @return GroupsSet
     */
    public GroupsSet getGroupsSet(LDAPEntry ldapEntry, boolean checkObjectClass) {
        //----- Checks class
        if (checkObjectClass && !isExpectedObject(ldapEntry)) {
            ARCALogService.warning(new StringBuffer("[Factory ] Entry '")
                .append(ldapEntry.getDN()).append("' is not an GroupsSet")
                .toString());
            // The DAO's getGroupsSetByIdSet catches this unchecked exception when it looks up a
            // single id and returns an empty list instead.
            throw new ClassCastException(new StringBuffer("Entry '").append(
                ldapEntry.getDN()).append("' is not a GroupsSet").toString());
        }

        return new GroupsSet(mgr, ldapEntry);
    }

}
