package com.pelderio.arca;

import netscape.ldap.LDAPEntry;

/**
 * Factory of (is able to build) {@link com.pelderio.arca.Group Group} objects.
 *
 */
class GroupFactory extends GenericGroupFactory {
	
	/**
	 * This is resolved on first use and shared by every factory. Concurrent first calls may each
	 * resolve it, but they store the same Class.
	 */
	private static Class groupClass;
	
	/*
	 * CONSTRUCTORS -------------------------------------------------
	 */
	
	public GroupFactory(ARCAContextManager mgr) throws ClassNotFoundException {
		super(mgr, loadGroupClass());
	}

	/**
	 * Resolves (once) the Group class.
	 */
	private static Class loadGroupClass() throws ClassNotFoundException {
		Class found = groupClass;
		if (found == null) {
			try {
				found = Class.forName("com.pelderio.arca.Group");
			} catch (ClassNotFoundException cnfe) {
				// A missing class becomes an Error, so the declared ClassNotFoundException is
				// never thrown from here.
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
			groupClass = found;
		}
		return found;
	}
	
	
	/*
	 * PUBLIC METHODS -------------------------------------------------
	 */
	
	/**
	 * Builds a {@link com.pelderio.arca.Group Group} object for the L.D.A.P. entry passed as parameter.
	 * @param groupsSet GroupsSet parent entity.
	 * @param ldapEntry LDAPEntry object with the information of the entry.
	 * @param checkObject <b>true</b> to check if the entry is a Group object.
	 * @return A new {@link com.pelderio.arca.Group Group} object.
	 */	
	public Group getGroup(
		GroupsSet groupsSet,
		LDAPEntry ldapEntry,
		boolean checkObject
	) {
		// With checkObject false, any entry is wrapped as a Group without inspection.
		if (checkObject && !isExpectedObject(ldapEntry)) {
			ARCALogService.warning(
					new StringBuffer("[Factory] ").
						append("Entry '").
						append(ldapEntry.getDN()).
						append("' is not a Group").
						toString()
			);
			// The rejection is unchecked, so callers that do not catch ClassCastException
			// propagate it.
			throw new ClassCastException(
					new StringBuffer("Entry '").
						append(ldapEntry.getDN()).
						append("' is not a Group").
						toString()
			);
		} else {
			return new Group(mgr, groupsSet, ldapEntry);
		}
    }
    
	public Group getGroup(LDAPEntry ldapEntry, boolean checkObject) {
		// The result has no GroupsSet, so getGroupsSet on it returns null.
		return getGroup(null, ldapEntry, checkObject);	
	}
	
}
