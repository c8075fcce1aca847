package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCAObject;
import com.pelderio.arca.ARCASecurityException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.Group;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;

import java.util.List;
import java.util.Set;

/**
 * addMembers and removeMembers succeed partially. Members that could not be processed come back in
 * the returned Set while the rest still succeed, so an empty Set means full success.
 * validateAddMembers and validateRemoveMembers return what those calls would add or remove. They
 * accept any ARCAObject, so callers must pass only valid members, and validity also depends on the
 * other groups in the updated group's groups set. removeMembers never removes members registered
 * as "other" members, typically computed groups. getDirectMembers and loadDirectMembers cap
 * results at maxResults. On an extended group with more members than that, non-person members such
 * as groups and applications are returned preferentially, so the result may be an incomplete load.
 * Foreign-key attributes like MANAGER come back as identifiers only.
 */
public interface GroupManager {

	/**
	 * Adds members to a group.
	 * 
	 * @param members This parameter can contain Person, Application, or Group objects.
	 * 
	 * @return the set of members that could not be added to the group. This set will be empty if the operation
	 * succeeds. If one or more members could not be added, the rest of the operation still succeeds.
	 */
	public Set addMembers(Group group, Set members) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

	/**
	 * Counts the number of groups that model this attribute.
	 */
	public int countExtensions(Group attributeGroup);

	/**
	 * Retrieves, limits the number of results, the group's direct members.
	 * 
	 * Some limitations may apply if the group is extended, and has more members than the number of results.
	 * In this case, the non-person direct members (non-ARCA Objects in particular, Groups, Applications)
	 * will be returned preferentially. Client applications may consider this exception to be an incomplete load.
	 * 
	 * @param maxResults maximum number of results to return
	 */
	public List getDirectMembers(Group group, int maxResults);

	/**
	 * Retrieves the names of the extensions that model this attribute.
	 * 
	 * @return an array of Strings.
	 */
	public String[] getExtensionNames(Group attributeGroup) throws ARCADirectoryException;

	/**
	 * Is this group extended?
	 */
	public boolean isExtended(Group group);

	/**
	 * Verifies if the calling user is allowed to manage this object.
	 */
	public boolean isManageable(ARCAObject related);

	/**
	 * Loads the group's direct members.
	 * 
	 * <p>The members are automatically loaded into the Group object.
	 * 
	 * @param maxResults maximum number of members to return
	 * @param attributes The requested user attributes. Should some of these attributes be
	 * foreign keys (such as <tt>ARCAAttribute.MANAGER</tt>), only their identifier will be returned.
	 * @see GroupLoader#loadDirectMembers(Group, ARCAAttributeName[])
	 */
	public void loadDirectMembers(Group group, int maxResults, ARCAAttributeName[] attributes) throws ARCASystemException, ARCADirectoryException;

	/**
	 * May a group related to this class of object through this relation be manageable?
	 * 
	 * This is a fast test made to choose the correct setup for the exchange of data.
	 */
	public boolean mayRelatedObjectBeManageable(ARCAObject related, ARCARelation relation);

	/**
	 * Removes members from a group.
	 * 
	 * The function validates each member to remove. It will not remove the objects registered as "other" members (typically computed groups) 
	 * 
	 * @param members This parameter can contain Person, Application, or Group objects.
	 * 
	 * @return the set of members that could not be removed from the group. This set will be empty if
	 * the operation succeeds. If one or more members could not be removed, the rest of the operation still succeeds.
	 */
	public Set removeMembers(Group group, Set members) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

	/**
	 * Retrieves the members of this set that would be added if addMembers is given this set.
	 * 
	 * Note that any ARCType is accepted. Caution should be taken to pass only valid Group members,
	 * which also depends of the other groups in the updated group's groups set.
	 * 
	 * @param members This parameter can contain any subclass of ARCAObject
	 */
	public Set validateAddMembers(Group group, Set members) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

	/**
	 * Retrieves the members of this set that would be removed if removeMembers were given the set.
	 * 
	 * Note that any ARCType is accepted. Exceptions should be raised, however, for real permissions to
	 * remove them.
	 * 
	 * @param members This parameter can contain any subclass of ARCAObject. Any other type of entry than a Group, a
	 * Person or an Application is not removed.
	 */
	public Set validateRemoveMembers(Group group, Set members) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;
}
