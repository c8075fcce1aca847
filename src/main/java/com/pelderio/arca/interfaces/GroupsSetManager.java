package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCAObjectModelException;
import com.pelderio.arca.ARCASecurityException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.Application;
import com.pelderio.arca.Group;
import com.pelderio.arca.GroupModel;
import com.pelderio.arca.GroupsSet;
import com.pelderio.arca.GroupsSetDomain;
import com.pelderio.arca.GroupsSetModel;
import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.List;

/**
 * Groups and groups sets are changed through models. getGroupModel(Group) is meant for updateGroup
 * or createGroup, and getGroupModel(GroupsSet) for createGroup. getGroupsSetModel(GroupsSet,
 * names) is meant for updateGroupsSet or createGroupsSet, and a null names array fills every known
 * attribute. updateGroupsSet throws ARCADirectoryException when the groups set has been modified.
 * Computed groups cannot be renamed through renameGroup or updateGroup, because the name must
 * correspond to a group authorization rule; a new computed group has to be created instead.
 * updateGroup may also change the group of the model it is given. deleteGroup removes the group's
 * members and assignments too, and deleteGroupsSet removes every group in the set.
 * clearGroupMemberCache is keyed by groups set, and it does nothing when the group is not a
 * ComputedGroup.
 */
public interface GroupsSetManager {

	/**
	 * Clears the group's "computed" cache.
	 * 
	 * <p>This cache is cleared according to what the environment is supposed to do, (e.g. a site with partitionned sessions).
	 * The natural key for clearing the cache is the groups set.</p>
	 * 
	 * <p>The function does nothing if this group is not a ComputedGroup.</p>
	 */
	public void clearGroupMemberCache(GroupsSet groupsSet);

	/**
	 * Creates a new group.
	 */
	public Group createGroup(GroupModel groupModel) throws ARCASecurityException, ARCASystemException, ARCAObjectModelException, ARCADirectoryException;

	/**
	 * Creates a new groups set.
	 */
	public GroupsSet createGroupsSet(GroupsSetDomain domain, GroupsSetModel groupsSetModel) throws ARCASecurityException, ARCASystemException, ARCAObjectModelException, ARCADirectoryException;

	/**
	 * Deletes a group, its group members, and its assignments.
	 */
	public void deleteGroup(Group group) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

	/**
	 * Deletes a groups set and all its groups.
	 */
	public void deleteGroupsSet(GroupsSet groupsSet) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

	/**
	 * Retrieves a group model from the corresponding group. This model should be used with {@link #updateGroup(GroupModel)}, {@link #createGroup(GroupModel)}.
	 * 
	 * @throws ARCADirectoryException if this group is not found or if one of its member is not found
	 * @throws ARCASecurityException 
	 */
	public GroupModel getGroupModel(Group group) throws ARCASystemException, ARCADirectoryException, ARCASecurityException;

	/**
	 * Retrieves a group model from the corresponding groupsSet. This model should be used with {@link #createGroup(GroupModel)}.
	 * 
	 * @throws ARCASecurityException 
	 */
	public GroupModel getGroupModel(GroupsSet groupsSet) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

	/**
	 * Retrieves the application that manages this groups set.
	 * 
	 * @throws ARCASystemException 
	 */
	public Application getGroupsSetManagementApplication(GroupsSetDomain domain) throws ARCASystemException, ARCADirectoryException;

	/**
	 * Retrieves the groups set properties that this user can create instances of.
	 * 
	 * @throws ARCASecurityException 
	 */
	public GroupsSetModel getGroupsSetModel() throws ARCASecurityException, ARCASystemException;

	/**
	 * Retrieves a groups set model from the corresponding groups set. This model should be used with {@link #updateGroupsSet(GroupsSetModel)}, {@link #createGroupsSet(GroupsSetDomain, GroupsSetModel)}.
	 * 
	 * @param groupsSet
	 * @param attrNames names to fill in the group set model. If null provided, all attributes known are provided.
	 * 
	 * @throws ARCASecurityException 
	 */
	public GroupsSetModel getGroupsSetModel(GroupsSet groupsSet, ARCAAttributeName[] attrNames) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

	/**
	 * Retrieves the groups sets that the calling user can administer in this groups set domain..
	 * 
	 * @return a List of GroupsSet objects.
	 */
	public List getManageableGroupsSets(GroupsSetDomain domain) throws ARCASystemException, ARCADirectoryException;

	/**
	 * Retrieves the manageable groups sets for a domain.
	 * 
	 * @param attributes The requested user attributes. Some attributes may not be available.
	 * 
	 * @return a List of GroupsSet objects.
	 */
	public List getManageableGroupsSets(GroupsSetDomain domain, ARCAAttributeName[] attributes) throws ARCASystemException, ARCADirectoryException;

	/**
	 * Renames a group.
	 *
	 * <p><b>Important:</b> Computed groups' names cannot be changed, as the new name has to correspond to a group authorization rule. A new computed group has to be created for this purpose.</p>
	 */
	public void renameGroup(Group group, String name) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

	/**
	 * Updates a group's model.
	 * 
	 * <p><b>Important:</b> Computed groups' names cannot be changed, as the new name has to correspond to a group authorization rule. A new computed group has to be created for this purpose.</p>
	 * 
	 * <p>Also note that the group of the group model could be changed.</p>
	 */
	public void updateGroup(GroupModel group) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

	/**
	 * Updates the groups set.
	 *
	 * @throws ARCADirectoryException This groups set has been modified.
	 */
	public void updateGroupsSet(GroupsSetModel groupsSet) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;
}
