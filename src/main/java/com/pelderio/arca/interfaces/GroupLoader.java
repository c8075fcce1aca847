package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.Group;
import com.pelderio.arca.GroupsSet;
import com.pelderio.arca.elements.ARCAAttributeName;

/**
 * Loads the group's members.
 */
public interface GroupLoader {
	/**
	 * Loads all groups of the specified groups set.
	 * <p>
	 * Note that only the reference of computed groups is retrieved by default. Preload the computed or live members with a GroupLoader.
	 */
	public void loadAllGroups(GroupsSet groupsSet) throws ARCASystemException, ARCADirectoryException;

	/**
	 * Loads all groups of the specified groups set.
	 * It optionally loads all data. Group are accessed explicitly, avoiding search operations.
	 * Set directMembersLoaded flag as appropriate.
	 * <p>
	 * Note that only the reference of computed groups is retrieved by default. Preload the computed or live members with a GroupLoader.
	 */
	public void loadAllGroups(GroupsSet groupsSet, boolean expandGroups) throws ARCASystemException, ARCADirectoryException;

	/**
	 * Loads the group's direct members.
	 * <p>
	 * Note that only the reference of computed groups is retrieved by default. Preload the computed or live members with a GroupLoader.
	 * 
	 * @param group - The group that the direct members are to be assigned to. This object is updated.
	 * @param attributes The requested user attributes. Some attributes may not be available.
	 */
	public void loadDirectMembers(Group group, ARCAAttributeName[] attributes) throws ARCASystemException, ARCADirectoryException;

	/**
	 * Loads the group.
	 * 
	 * <p>Note that only the reference of computed groups is retrieved by default. Preload the computed or live members with a GroupLoader.
	 * 
	 * @throws ARCADirectoryException if group is not found
	 */
	public void loadGroup(GroupsSet groupsSet, String name) throws ARCASystemException, ARCADirectoryException;
	/**
	 * Loads all identifiers of the group's direct members.
	 * <p>This function is just the same as {@link #loadDirectMembers(Group, ARCAAttributeName[])} with the attributes set at {ARCAAttribute.ARCA_IDENTIFIER}.
	 * 
	 * 
	 * Note that only the reference of computed groups is retrieved by default. Preload the computed or live members with a GroupLoader.
	 * 
	 * @param group - The group that the members are to be assigned to. This object is updated.
	 */
	public void loadMembersIds(Group group) throws ARCASystemException, ARCADirectoryException;
}
