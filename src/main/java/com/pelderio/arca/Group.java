package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;

import netscape.ldap.LDAPEntry;

/**
 * Implementation of the {@link com.pelderio.arca.interfaces.Group Group} interface.
 *
 *  Possible members: {@link com.pelderio.arca.Person Person} objects.
 *
 */
public class Group extends GenericGroup {

	/*
	 * CONSTRUCTORS --------------------------------------------------
	 */

	/**
	 * Constructor.
	 * 
	 * @param mgr
	 *            {@link com.pelderio.arca.ARCAContextManager ARCAContextManager} object.
	 * @param groupsSet GroupsSet parent entity.
	 * @param entry
	 *            LDAPEntry object with the information of the entry.
	 */
	protected Group(
		ARCAContextManager mgr,
		GroupsSet groupsSet,
		LDAPEntry entry
	) {
		super(mgr, ARCAAttributeName.ATT_RENBASEGROUP, groupsSet, entry);
	}

	/*
	 * Constructor (without parent entity).
	 */
	protected Group(ARCAContextManager mgr, LDAPEntry entry) {
		// Without a parent, getGroupsSet returns null.
		this(mgr, null, entry);
	}

	/**
	 * Determines whether the object indicated could be a member of
	 * this Group.
	 * 
	 * @param arcaObject
	 *            Object (can be of any type).
	 * @return <b>true</b> if the object indicated is a possible
	 *         member of this Group, <b>false</b> in other case.
	 */
	public boolean canBeMember(ARCAObject arcaObject) {
		// A Group accepts only Person members. Every other type is rejected before the parent
		// class's check runs.
		if (arcaObject instanceof Person) {
			return super.canBeMember((Person) arcaObject);
		}
		return false;
	}

	
	/*
	 *  ACCESOR METHODS ---------------------------------------------
	 */	
	 
	/**
	 * Obtains GroupsSet that contains this Group.
	 * 
	 * @return {@link com.pelderio.arca.GroupsSet GroupsSet} object.
	 */
	public GroupsSet getGroupsSet() {
		// This is null when the group was built without a GroupsSet.
		return (GroupsSet) this.parentEntity;
	}

	
	/*
	 *  METHODS -----------------------------------------------------------
	 */	
	
	/**
	 * Sets the base group of this Group, which must be an extension of it.
	 * 
	 * @param baseGroup Base Group to set.
	 */ 
	void setBase(Group baseGroup) throws ARCADirectoryException, ARCASystemException {
		// The checks run in order: this group is an extension, the given group is its recorded
		// base, and that base allows extension.
		if (!isExtension()) {
			ARCALogService.alert (
					new StringBuffer ("Group.setBase() - ").
						append("Entry '").
						append(getARCAIdentifier()).
						append("' is not an extension").
						toString()
			);
			throw new ARCAInternalException(
					getClass().getName(),
					"setBase(com.pelderio.arca.Group)",
					new StringBuffer ("Entry '").
						append(getARCAIdentifier()).
						append("' is not an extension").
						toString()
			);
		}
		if (!baseGroup.getARCAIdentifier().equals(getBaseId())) {
			ARCALogService.alert (
					new StringBuffer ("Group.setBase() - ").
					append("Entry '").
					append(getARCAIdentifier()).
					append("' is not an extension of group '").
					append(baseGroup.getARCAIdentifier()).
					append("'").
					toString()
			);
			throw new ARCAInternalException(
					getClass().getName(),
					"setBase(com.pelderio.arca.Role)",
					new StringBuffer ("Entry '").
						append(getARCAIdentifier()).
						append("' is not an extension of group '").
						append(baseGroup.getARCAIdentifier()).
						append("'").
						toString()
			);
		}
		// Unlike the two checks above, this failure concerns the base group's data and is reported
		// as an invalid value of the base-group attribute.
		if (!baseGroup.isExtensible()) {
			ARCALogService.alert (
					new StringBuffer ("Group.setBase() - ").
						append("Group '").
						append(baseGroup.getARCAIdentifier()).
						append("' is not extensible").
						toString()
			);
			throw new ARCAInvalidAttributeValueException(
					baseGroup.getARCAIdentifier(),
					baseGenericGroupAttributeName
			);
		}
		super.setBase(baseGroup);
	}

	
}
