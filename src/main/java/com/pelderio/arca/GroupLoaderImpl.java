package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.interfaces.GroupLoader;

import java.util.Set;

/**
 * Implementation of the operations of the {@link com.pelderio.arca.interfaces.GroupLoader
 * GroupLoader} interface.
 *
 */
class GroupLoaderImpl extends GenericGroupLoaderImpl implements GroupLoader {

	/** {@link com.pelderio.arca.GroupDAO GroupDAO} for the necessary queries in DB. */
	protected GroupDAO groupDAO;

	/*
	 * CONSTRUCTORS ----------------------------------------------
	 */
	
	/**
	 * Constructor.
	 * @param mgr {@link com.pelderio.arca.ARCAContextManager ARCAContextManager} object.
	 * @param  userSession User session.
	 */		
	public GroupLoaderImpl(
		ARCAContextManager mgr,
		ARCAUserSession userSession
	) {

		super(mgr, userSession);
		this.groupDAO = mgr.getObjectDAOManager().getGroupDAO();
	}

	
	/**
	 * Loads all the Group objects of a GroupsSet.
	 * @param groupsSet GroupsSet object where the group is or will be.
	 * @throws ARCASystemException
	 * @throws ARCADirectoryException
	 */
	public void loadAllGroups(GroupsSet groupsSet)
			throws 	ARCASystemException,
					ARCADirectoryException {
		// This overload always loads membership information.
		groupDAO.loadAllGroups(groupsSet, true);
	}
	
	
	/**
	 * Loads all the Group objects of a GroupsSet.
	 * @param groupsSet GroupsSet object where the group is or will be.
	 * @param withMembershipInformation <b>true</b> to include the complete list of members identifiers.
	 * @throws ARCASystemException
	 * @throws ARCADirectoryException
	 */
	public void loadAllGroups(GroupsSet groupsSet, boolean withMembershipInformation)
			throws 	ARCASystemException,
					ARCADirectoryException {
		groupDAO.loadAllGroups(groupsSet, withMembershipInformation);
	}

	
	/**
	 * Loads the Person objects that are direct members of a Group object.
	 * @param group Group object to load.
	 * @param attributes Attributes to load for each direct member <b>Person</b> object.
	 * @throws ARCASystemException
	 * @throws ARCADirectoryException
	 */
	public void loadDirectMembers(
			Group group,
			ARCAAttributeName[] attributes
		)
		throws 	ARCASystemException,
				ARCADirectoryException {
		
		// The array is turned into a set, and then clearSearchAttributes adjusts it before it
		// reaches the DAO.
		Set attributesSet = asHashSet(attributes);
		clearSearchAttributes(attributesSet);
		groupDAO.loadDirectMembers(group, attributesSet, userSession);
	}


	/**
	 * Loads a Group belonging to a GroupsSet.
	 * @param groupsSet GroupsSet object where the group is or will be.
	 * @param groupName Group name.
	 * @throws ARCASystemException 
	 * @throws ARCADirectoryException
	 */
	public void loadGroup(GroupsSet groupsSet, String groupName)
			throws 	ARCASystemException,
					ARCADirectoryException {

		// An already loaded group is kept as is and not read again. A reload needs removing it
		// first.
		Group group = groupsSet.getLoadedGroup(groupName);
		if (group == null) {
			// The group is fetched with membership information.
			group = groupDAO.getGroupByName(groupsSet, groupName, true);
			if (group == null) {
				ARCALogService.warning (
						new StringBuffer("GroupLoader.loadGroup() - ").
							append("GroupsSet '").
							append(groupsSet.getARCAIdentifier()).
							append("' - Group '").
							append(groupName).
							append("' not found").
							toString()
				);
				// A missing group is logged and raised as not found, never returned as null.
				throw new ARCAObjectNotFoundException(
						new StringBuffer("GroupsSet '").
							append(groupsSet.getARCAIdentifier()).
							append("' - Group '").
							append(groupName).
							append("' not found").
							toString()
				);
			}
			// Nothing is returned. Callers read the group back from the GroupsSet, where it is now
			// cached.
			groupsSet.addLoadedGenericGroup(group);
		}
	}


	/**
	 * Loads the member identifiers of a specific Group.
	 * @param group Group object whose members are going to be loaded.
	 * @throws ARCASystemException
	 * @throws ARCADirectoryException
	 */
	public void loadMembersIds(Group group) 
			throws 	ARCASystemException,
					ARCADirectoryException {
		// The member identifiers are read under this loader's session, not the session of the
		// group's creator.
		groupDAO.loadMembersIds(group, userSession);
	}
	
	
}
