/*
 * Manages group membership in the directory. Each public operation first checks that the session
 * user may manage the group, reloads the group's member ids through groupDAO, and filters the
 * requested objects. It then writes one LDAP ADD or DELETE modification per entry and reloads the
 * member ids again. A non-extensible group holds every member in one entry, capped at
 * groupSizeLimit. An extensible group spreads members over its base entry and extension entries,
 * creating a new extension through groupsSetManager when every existing entry is full. The
 * validate methods apply the same filtering and limit checks without writing anything, and
 * subclasses decide through isManageable(ARCAObject) which individual objects the user may add or
 * remove.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.interfaces.GroupManager;
import com.pelderio.arca.interfaces.GroupsSetManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

/**
 * This class describes the default implementation of all the management functions for groups
 *
 * @see Group
 */
abstract class GroupManagerImpl extends GenericGroupManagerImpl implements GroupManager {

	/**
	 * Used only to copy the base group's model and create extension groups in createExtension.
	 */
	private GroupsSetManager groupsSetManager;

	private GroupDAO groupDAO;

	/**
	 * Maximum number of members stored in one directory entry, read once at construction. For a
	 * non-extensible group it caps the whole group; for an extensible group it caps the base entry
	 * and each extension separately.
	 */
	private int groupSizeLimit;

	/**
	 * Relation attribute written on every new extension, holding the base group's identifier.
	 */
	private ARCAAttributeName baseGroupAttributeName;

	protected GroupManagerImpl(ARCAContextManager mgr, ARCAUserSession userSession, List userGroups) throws ARCASystemException, ARCADirectoryException {
		super(mgr, userSession, userGroups);

		groupsSetManager = new GroupsSetManagerImpl(mgr, userSession, userGroups);
		groupDAO = mgr.getObjectDAOManager().getGroupDAO();
		// managementManager is inherited, so it is available here only because the superclass
		// constructor has already run.
		groupSizeLimit = managementManager.getGenericEntityManagementInfo().getGroupSizeLimit();

		baseGroupAttributeName = mgr.getObjectSchemaInfoManager().getGroupSchemaInfo().getBaseGroupAttributeName();
	}

	/**
	 * Returns only the members actually written, which may be fewer than requested or empty. An
	 * empty result means nothing was sent to the directory. The access check comes before any
	 * load, so an unmanageable group fails with ARCADirectoryAccessControlException without
	 * touching the DAO.
	 */
	public Set addMembers(Group group, Set memberSet) throws ARCASecurityException, ARCASystemException, ARCADirectoryException {
		if (!isManageable(group)) {
			ARCALogService.warning(new StringBuffer("GroupManager.addMembers() - User '").append(userSession.getUser().getARCAIdentifier()).append(" cannot manage group '").append(group.getARCAIdentifier()).append("'").toString());
			throw new ARCADirectoryAccessControlException(userSession.getUser().getARCAIdentifier(), group.getARCAIdentifier(), "modify");
		}

		// Must run before the filter loop, because isDirectMember and, later, countEntryMembers
		// depend on the member ids loaded here.
		groupDAO.loadMembersIds(group, userSession);

		Set memberToAddSet = new HashSet();	
		Iterator memberIt = memberSet.iterator();
		while (memberIt.hasNext()) {
			ARCAObject arcaObject = (ARCAObject)memberIt.next();

			// A candidate is dropped if it is already a direct member, if the subclass says the
			// user cannot manage it, or if the group rejects its type. Duplicates collapse because
			// the result is a HashSet.
			if (group.isDirectMember(arcaObject) == false && isManageable(arcaObject) && group.canBeMember(arcaObject)) {
				memberToAddSet.add(arcaObject);
			}
		}

		if (memberToAddSet.isEmpty()) {
			ARCALogService.info(new StringBuffer("GroupManager.addMembers() - Group '").append(group.getARCAIdentifier()).append("' - No member to add").toString());
			return memberToAddSet;
		}

		ARCALogService.info(new StringBuffer("GroupManager.addMembers() - Group '").append(group.getARCAIdentifier()).append("' - ").append(memberToAddSet.size()).append(" member(s) to add").toString());

		if (group.isExtensible()) {
			return addMembersToExtensibleGroup(group, memberToAddSet);
		} else {
			return addMembersToNormalGroup(group, memberToAddSet);
		}			
	}

	/**
	 * Counts extension entries only, not the base entry; a non-extensible group or one with a null
	 * or empty extension map yields 0.
	 */
	public int countExtensions(Group group) {
		if (!group.isExtensible()) {
			return 0;
		}

		if (!isExtended(group)) {
			return 0;
		}

		return group.extensions.size();
	}

	/**
	 * extensionNumber 0 selects the base entry. A non-extensible group always reads its base entry
	 * whatever number is passed. Member ids are resolved against the groups set. Ids that resolve
	 * to null, members not visible to the session, and members the group rejects are all left out.
	 * An unknown extension number logs a warning and yields an empty list rather than failing.
	 */
	public List getDirectMembers(Group group, int extensionNumber) {
		if (extensionNumber < 0) {
			throw new IllegalArgumentException("Argument 'extensionNumber' must be greater or equal to zero");
		}

		List list = new ArrayList();

		GroupsSet groupsSet = group.getGroupsSet();

		if (!group.isExtensible() || (extensionNumber == 0)) {
			Iterator it = group.getEntryMemberIdSet().iterator();
			while (it.hasNext()) {
				ARCAIdentifier memberId = (ARCAIdentifier)it.next();
				ARCAObject member = groupsSet.getLoadedGenericGroupMember(memberId);
				if (member != null && visibilityManager.isVisible(member) && group.canBeMember(member)) {
					list.add(member);
				}	
			}
		} else {
			// The extension is found by the same id scheme, generateGenericGroupId, that
			// getNextFreeGroup uses when filling extensions.
			ARCAIdentifier extensionId = group.generateGenericGroupId(extensionNumber);
			Group extension = (Group)group.getExtension(extensionId);	

			if (extension != null) {
				Iterator it = extension.getEntryMemberIdSet().iterator();
				while (it.hasNext()) {
					ARCAIdentifier memberId = (ARCAIdentifier)it.next();
					ARCAObject member = groupsSet.getLoadedGenericGroupMember(memberId);
					if (member != null && visibilityManager.isVisible(member) && group.canBeMember(member)) {
						list.add(member);
					}	
				}
			} else {
				ARCALogService.warning(new StringBuffer("GroupManager.getDirectMembers() - Group '").append(group.getARCAIdentifier()).append("' - Extension #").append(extensionNumber).append(" could not be found").toString());
			}
		}

		if (ARCALogService.isDebugEnabled()) {
			ARCALogService.debug(new StringBuffer("GroupManager.getDirectMembers() - Group '").append(group.getARCAIdentifier()).append("' - Extension #").append(extensionNumber).append(" - ").append(list.size()).append(" member(s) returned").toString());			
		}
		
		return list;
	}

	/**
	 * Returns null for a non-extensible group and an empty array for one without extensions.
	 * Otherwise it returns extension names ordered by ascending extension counter, not by map
	 * order. For example, extensions with counters 3, 1 and 2 come back as the names of 1, 2, 3.
	 * The base group's own name is not included.
	 */
	public String[] getExtensionNames(Group group) throws ARCADirectoryException {
		if (!group.isExtensible()) {
			return null;
		}

		if (!isExtended(group)) {
			return ARCAObjectManagerImpl.EMPTY_STRING_ARRAY;
		}

		// The TreeMap supplies the ordering: keys are the numeric counters, so 10 sorts after 9
		// rather than after 1.
		SortedMap counterToExtensionMap = new TreeMap();
		Iterator it = group.extensions.values().iterator();
		while (it.hasNext()) {
			Group extension = (Group)it.next();
			counterToExtensionMap.put(new Integer(extension.extractExtensionCounter()), extension);
		}

		String[] extensionNames = new String[group.extensions.size()];
		it = counterToExtensionMap.values().iterator();
		int extensionNameIndex = 0;
		while (it.hasNext()) {
			extensionNames[extensionNameIndex++] = ((Group)it.next()).getName();
		}
		return extensionNames;
	}

	/**
	 * True only when the group is extensible and its extension map is non-null and non-empty; the
	 * other extension methods rely on this to avoid touching a null map.
	 */
	public boolean isExtended(Group group) {
		if (group.isExtensible() && (group.extensions != null) && !group.extensions.isEmpty()) {
			return true;
		}

		return false;
	}

	/**
	 * Loads the members of the base entry (number 0) or of one extension, with the requested
	 * person attributes. The two special marker values are removed first, so only real attribute
	 * names reach the DAO. Negative numbers are rejected as in getDirectMembers.
	 */
	public void loadDirectMembers(Group group, int extensionNumber, ARCAAttributeName[] personAttributes) throws ARCASystemException, ARCADirectoryException {
		if (extensionNumber < 0) {
			throw new IllegalArgumentException("Argument 'extensionNumber' must be greater or equal to zero");
		}

		Set personAttributesSet = asHashSet(personAttributes);
		personAttributesSet.remove(ARCAObjectManagerImpl.ATTRIBUTE_ALL_USER_ATTRIBUTES);
		personAttributesSet.remove(ARCAObjectManagerImpl.ATTRIBUTE_NO_ATTRIBUTE);

		groupDAO.loadDirectMembers(group, extensionNumber, personAttributesSet, true, userSession);	
	}
	
	
	/**
	 * Unlike addMembers, this method does no filtering of its own. Each helper picks the removable
	 * members, because an extensible group must first find which entry holds each member.
	 */
	public Set removeMembers(Group group, Set memberSet) throws ARCASecurityException, ARCASystemException, ARCADirectoryException {
		if (!isManageable(group)) {
			ARCALogService.warning(new StringBuffer("GroupManager.removeMembers() - User '").append(userSession.getUser().getARCAIdentifier()).append("' cannot manage group '").append(group.getARCAIdentifier()).append("'").toString());
			throw new ARCADirectoryAccessControlException(userSession.getUser().getARCAIdentifier(), group.getARCAIdentifier(), "modify");
		}

		groupDAO.loadMembersIds(group, userSession);

		if (group.isExtensible()) {
			return removeMembersFromExtensibleGroup(group, memberSet);
		} else {
			return removeMembersFromNormalGroup(group, memberSet);
		}	
	}

	/**
	 * Performs the same checks as addMembers but writes nothing, so a caller can learn which
	 * members would be added or whether the limit would be exceeded. For a non-extensible group
	 * with limit 100 and 95 current members, 5 candidates pass (95+5=100) but 6 throw
	 * ARCALimitExceededException (101>100). Extensible groups skip the limit check, since the
	 * overflow goes to extensions.
	 */
	public Set validateAddMembers(Group group, Set memberSet) throws ARCASecurityException, ARCASystemException, ARCADirectoryException{
		if (!isManageable(group)) {
			ARCALogService.warning(new StringBuffer("GroupManager.validateAddMembers() - User '").append(userSession.getUser().getARCAIdentifier()).append("' cannot manage group '").append(group.getARCAIdentifier()).append("'").toString());
			throw new ARCADirectoryAccessControlException(userSession.getUser().getARCAIdentifier(), group.getARCAIdentifier(), "modify");
		}

		groupDAO.loadMembersIds(group, userSession);

		Set memberToAddSet = new HashSet();	
		Iterator memberIt = memberSet.iterator();
		while (memberIt.hasNext()) {
			ARCAObject arcaObject = (ARCAObject)memberIt.next();

			if (group.isDirectMember(arcaObject) == false && isManageable(arcaObject) && group.canBeMember(arcaObject)) {
				memberToAddSet.add(arcaObject);
			}
		}

		if (memberToAddSet.isEmpty()) {
			ARCALogService.info(new StringBuffer("GroupManager.validateAddMembers() - Group '").append(group.getARCAIdentifier()).append("' - No member to add").toString());
			return memberToAddSet;
		}

		if (!group.isExtensible()) {
			if (group.countEntryMembers() + memberToAddSet.size() > groupSizeLimit) {
				ARCALogService.notice(new StringBuffer("GroupManager.validateAddMembers() - Group '").append(group.getARCAIdentifier()).append("' - Current size=").append(group.countEntryMembers()).append(" - ").append(memberToAddSet.size()).append(" members(s) to add - Size limit (").append(groupSizeLimit).append(") exceeded").toString());
				throw new ARCALimitExceededException();
			}
			ARCALogService.info(new StringBuffer("GroupManager.validateAddMembers() - Group '").append(group.getARCAIdentifier()).append("' - Current size=").append(group.countEntryMembers()).append(" - ").append(memberToAddSet.size()).append(" membre(s) to add - Size limit (").append(groupSizeLimit).append(") not reached").toString());
		} else {
			ARCALogService.info(new StringBuffer("GroupManager.validateAddMembers() - Group '").append(group.getARCAIdentifier()).append("' - Current size=").append(group.countCompleteMembers()).append(" - ").append(memberToAddSet.size()).append(" membre(s) to add - Role is extensible").toString());
		}	

		return memberToAddSet;
	}

	/**
	 * Keeps the requested objects that are direct members of the group. Unlike
	 * removeMembersFromNormalGroup and removeMembersFromExtensibleGroup, it does not consult
	 * isManageable for each member, so its result can be larger than what removeMembers would
	 * actually remove.
	 */
	public Set validateRemoveMembers(Group group, Set memberSet) throws ARCASecurityException, ARCASystemException, ARCADirectoryException {
		if (!isManageable(group)) {
			ARCALogService.warning(new StringBuffer("GroupManager.validateRemoveMembers() - User '").append(userSession.getUser().getARCAIdentifier()).append("' cannot manage group '").append(group.getARCAIdentifier()).append("'").toString());
			throw new ARCADirectoryAccessControlException(userSession.getUser().getARCAIdentifier(), group.getARCAIdentifier(), "modify");
		}

		groupDAO.loadMembersIds(group, userSession);

		Set memberToRemoveSet = new HashSet();
		Iterator memberIt = memberSet.iterator();
		while (memberIt.hasNext()) {
			ARCAObject arcaObject = (ARCAObject)memberIt.next();

			if (group.isDirectMember(arcaObject)) {
				memberToRemoveSet.add(arcaObject);
			}

		}

		if (memberToRemoveSet.isEmpty()) {
			ARCALogService.info(new StringBuffer("GroupManager.validateRemoveMembers() - Role '").append(group.getARCAIdentifier()).append("' - No member to remove").toString());
		} else {				
			ARCALogService.info(new StringBuffer("GroupManager.validateRemoveMembers() - Role '").append(group.getARCAIdentifier()).append("' - ").append(memberToRemoveSet.size()).append(" member(s) to remove").toString());
		}

		return memberToRemoveSet;
	}

	/**
	 * Fills entries in counter order. groupMap holds the base group and its extensions, keyed by
	 * identifier. getNextFreeGroup picks the first entry with room, creating one if needed. Ids
	 * build up in a batch that is written with one LDAP ADD once the entry reaches the limit. For
	 * example, with limit 100, a base entry of 98, extension 1 full and 5 members to add: 2 go to
	 * the base entry, extension 1 is skipped, extension 2 is created, and the last 3 are written
	 * to it after the loop.
	 */
	private Set addMembersToExtensibleGroup(Group group, Set memberToAddSet) throws ARCASecurityException, ARCASystemException, ARCADirectoryException {
		Map groupMap = new HashMap();
		groupMap.put(group.getARCAIdentifier(), group);
		if (group.extensions != null) {
			groupMap.putAll(group.extensions);				
		}

		int currentCounter = getNextFreeGroup(group, groupMap, 0);
		Group currentGroup = (Group)groupMap.get(group.generateGenericGroupId(currentCounter));
		List currentMemberIdList = new ArrayList();
		Iterator memberToAddIt = memberToAddSet.iterator();	
		while (memberToAddIt.hasNext()) {
			currentMemberIdList.add(((ARCAObject)memberToAddIt.next()).getARCAIdentifier());

			// Equality is enough to trigger a flush, because getNextFreeGroup only returns entries
			// below the limit and the batch grows by one per step, so the sum reaches the limit
			// exactly before it could pass it.
			if (currentGroup.countEntryMembers() + currentMemberIdList.size() == groupSizeLimit) {
				if (ARCALogService.isDebugEnabled()) {
					ARCALogService.debug(new StringBuffer("GroupManager.addMembers() - Entry '").append(currentGroup.getARCAIdentifier()).append("' - ").append(currentMemberIdList.size()).append(" member(s) to add").toString());
				}
				LDAPModificationSet modificationSet = new LDAPModificationSet();
				modificationSet.add(LDAPModification.ADD, buildMemberAttribute(currentMemberIdList));
				groupDAO.updateGroup(currentGroup, modificationSet, userSession);					
				currentMemberIdList.clear();

				// Searching resumes past the entry just filled, because its in-memory count is not
				// refreshed after updateGroup. Only when members remain, so a batch that exactly
				// fills an entry creates no empty extension.
				if (memberToAddIt.hasNext()) {
					currentCounter = getNextFreeGroup(group, groupMap, currentCounter + 1);
					currentGroup = (Group)groupMap.get(group.generateGenericGroupId(currentCounter));	
				}
			} 
		}

		// Writes the final partial batch. It is empty only when the last member exactly filled an
		// entry, which was already flushed above.
		if (currentMemberIdList.size() > 0) {
			LDAPModificationSet modificationSet = new LDAPModificationSet();
			modificationSet.add(LDAPModification.ADD, buildMemberAttribute(currentMemberIdList));
			groupDAO.updateGroup(currentGroup, modificationSet, userSession);					
		}

		// Reloads the member ids, since the in-memory counts of every entry touched above were not
		// updated after their writes.
		groupDAO.loadMembersIds(group, userSession);

		return memberToAddSet;
	}

	/**
	 * The batch is all-or-nothing: if current size plus candidates exceeds the limit, nothing is
	 * written. Otherwise all ids go to the single entry in one ADD modification.
	 */
	private Set addMembersToNormalGroup(Group group, Set memberToAddSet) throws ARCASecurityException, ARCASystemException, ARCADirectoryException {
		if (group.countEntryMembers() + memberToAddSet.size() > groupSizeLimit) {
			ARCALogService.notice(new StringBuffer("GroupManager.addMembersToNormalGroup()- Group '").append(group.getARCAIdentifier()).append("' - Current size=").append(group.countEntryMembers()).append(" - ").append(memberToAddSet.size()).append(" member(s) to add").append(" - Maximum size (").append(groupSizeLimit).append(") exceeded").toString());
			throw new ARCALimitExceededException();
		}

		LDAPModificationSet modificationSet = new LDAPModificationSet();
		modificationSet.add(LDAPModification.ADD, buildMemberAttributeFromMembers(memberToAddSet));
		groupDAO.updateGroup(group, modificationSet, userSession);

		groupDAO.loadMembersIds(group, userSession);

		return memberToAddSet;
	}

	/**
	 * Builds the new extension from a copy of the base group's model. It renames the copy with the
	 * extension name for the counter, points its base-group relation at the base group, creates it
	 * through groupsSetManager and links it back with setBase. A model error is rethrown as
	 * ARCAInternalException, so callers see only the system exception types they declare.
	 */
	private Group createExtension(Group baseGroup, int extensionCounter) throws ARCASecurityException, ARCASystemException, ARCADirectoryException {
		try {
			GroupModel baseModel = groupsSetManager.getGroupModel(baseGroup);
			GroupModel extensionModel = groupsSetManager.getGroupModel(baseGroup.getGroupsSet());
			baseModel.copyTo(extensionModel);
			extensionModel.setName(baseGroup.generateExtensionName(extensionCounter));
			extensionModel.setProtectedRelationAttributeValue(baseGroupAttributeName, baseGroup.getARCAIdentifier());
			Group extension = groupsSetManager.createGroup(extensionModel);
			if (ARCALogService.isDebugEnabled()) {
				ARCALogService.debug(new StringBuffer("GroupManager.createExtension() - Group '").append(baseGroup.getARCAIdentifier()).append("' - Extension '").append(extension.getARCAIdentifier()).append("' created").toString());
			}
			extension.setBase(baseGroup);
			return extension;	
		} catch(ARCAObjectModelException exc) {
			throw new ARCAInternalException(getClass().getName(), "createExtension(Group, int)", exc);
		}	
	}

	/**
	 * Scans counters upward from currentCounter and returns the first one whose entry has fewer
	 * than groupSizeLimit members. Full entries are skipped. The first counter with no entry in
	 * groupMap gets a newly created extension, which ends the loop. The caller turns the returned
	 * counter back into an entry with generateGenericGroupId.
	 */
	private int getNextFreeGroup(Group baseGroup, Map groupMap, int currentCounter) throws ARCASecurityException, ARCASystemException, ARCADirectoryException {
		Group freeGroup = null;
		while (freeGroup == null) {
			ARCAIdentifier currentRoleId = baseGroup.generateGenericGroupId(currentCounter);
			Group currentGroup = (Group)groupMap.get(currentRoleId);
			if (currentGroup != null) {
				if (currentGroup.countEntryMembers() < groupSizeLimit) {						
					if (ARCALogService.isDebugEnabled()) {
						ARCALogService.debug(new StringBuffer("GroupManager.getNextFreeGroup() - Entry '").append(currentGroup.getARCAIdentifier()).append("' has ").append(groupSizeLimit - currentGroup.countEntryMembers()).append(" free place(s)").toString());
					}
					freeGroup = currentGroup;
				} else {
					currentCounter++;
				} 
			} else {
				if (ARCALogService.isDebugEnabled()) {
					ARCALogService.debug(new StringBuffer("GroupManager.getNextFreeGroup() - Extension '").append(currentRoleId).append("' does not exist - Creating it...").toString());
				}
				freeGroup = createExtension(baseGroup, currentCounter);
				// Registration is required because the caller looks the entry up in groupMap
				// straight after this returns; without it the lookup would yield null.
				groupMap.put(freeGroup.getARCAIdentifier(), freeGroup);
			}	
		}	

		return currentCounter;
	}

	/**
	 * Groups the requested members by the entry (base or extension) that holds each one, so each
	 * affected entry gets a single DELETE modification. For example, members a and b in the base
	 * entry and c in extension 2 lead to two updates. Members found in no entry, or that the user
	 * cannot manage, are skipped and left out of the returned set.
	 */
	private Set removeMembersFromExtensibleGroup(Group group, Set memberSet) throws ARCASecurityException, ARCASystemException, ARCADirectoryException {
		Set memberToRemoveSet = new HashSet();
		Map groupToMemberIdToRemoveList = new HashMap();
		Iterator memberIt = memberSet.iterator();
		while (memberIt.hasNext()) {
			ARCAObject member = (ARCAObject)memberIt.next();	
			Group memberGroup = (Group)group.getGenericGroupOf(member);
			if (memberGroup != null && isManageable(member)) {
				List memberIdToRemoveList = (List)groupToMemberIdToRemoveList.get(memberGroup);
				if (memberIdToRemoveList == null) {
					memberIdToRemoveList = new ArrayList();
					groupToMemberIdToRemoveList.put(memberGroup, memberIdToRemoveList);
				}
				memberIdToRemoveList.add(member.getARCAIdentifier());
				memberToRemoveSet.add(member);
			}
		}

		if (memberToRemoveSet.isEmpty()) {
			ARCALogService.info(new StringBuffer("GroupManager.removeMembersFromExtensibleGroup() - Group '").append(group.getARCAIdentifier()).append("' - No member to remove").toString());
			return memberToRemoveSet;
		}

		ARCALogService.info(new StringBuffer("GroupManager.removeMembersFromExtensibleGroup() - Group '").append(group.getARCAIdentifier()).append("' - ").append(memberToRemoveSet.size()).append(" member(s) to remove").toString());

		Iterator groupToMemberIdToRemoveListEntryIt = groupToMemberIdToRemoveList.entrySet().iterator();
		while (groupToMemberIdToRemoveListEntryIt.hasNext()) {
			Map.Entry mapEntry = (Map.Entry)groupToMemberIdToRemoveListEntryIt.next();
			Group groupToUpdate = (Group)mapEntry.getKey();
			List memberToRemoveIdList = (List)mapEntry.getValue();
			if (ARCALogService.isDebugEnabled()) {
				ARCALogService.info(new StringBuffer("GroupManager.removeMembersFromExtensibleGroup() - Entry '").append(groupToUpdate.getARCAIdentifier()).append("' - ").append(memberToRemoveIdList.size()).append(" member(s) to remove").toString());
			}			
			LDAPModificationSet modificationSet = new LDAPModificationSet();
			modificationSet.add(LDAPModification.DELETE, buildMemberAttribute(memberToRemoveIdList));
			groupDAO.updateGroup(groupToUpdate, modificationSet, userSession);
		}

		groupDAO.loadMembersIds(group, userSession);

		return memberToRemoveSet;
	}
	
	/**
	 * Removes, in one DELETE modification, only the requested objects that are direct members and
	 * manageable. If none qualify it returns the empty set without writing.
	 */
	private Set removeMembersFromNormalGroup(Group group, Set memberSet) throws ARCASecurityException, ARCASystemException, ARCADirectoryException {
		Set memberToRemoveSet = new HashSet();
		List memberToRemoveIdList = new ArrayList();
		Iterator it = memberSet.iterator();
		while (it.hasNext()) {
			ARCAObject arcaObject = (ARCAObject)it.next();
			if (group.isDirectMember(arcaObject) && isManageable(arcaObject)) {
				memberToRemoveSet.add(arcaObject);
				memberToRemoveIdList.add(arcaObject.getARCAIdentifier());
			}
		}

		if (memberToRemoveSet.isEmpty()) {
			ARCALogService.info(new StringBuffer("GroupManager.removeMembersFromNormalGroup() - Group '").append(group.getARCAIdentifier()).append("' - No member to remove").toString());
			return memberToRemoveSet;
		}

		ARCALogService.info(new StringBuffer("GroupManager.removeMembersFromNormalGroup() - Group '").append(group.getARCAIdentifier()).append("' - ").append(memberToRemoveSet.size()).append(" member(s) to remove").toString());

		LDAPModificationSet modificationSet = new LDAPModificationSet();
		modificationSet.add(LDAPModification.DELETE, buildMemberAttribute(memberToRemoveIdList));
		groupDAO.updateGroup(group, modificationSet, userSession);		

		groupDAO.loadMembersIds(group, userSession);

		return memberToRemoveSet;
	}

	/**
	 * A group is manageable when it has a manager relation with the session user's person super
	 * domain; subclasses reuse this for Group members through super.
	 */
	protected boolean isManageable(Group group) {				
		return group.hasRelationWith(ARCARelation.MANAGER_CLASS, userSession.getUser().getPersonSuperDomain());
	}	

	/**
	 * Decides, per object, whether the session user may add or remove it as a member; the add,
	 * remove and validateAdd paths filter candidates with it.
	 */
	abstract public boolean isManageable(ARCAObject arcaObject);

	abstract public boolean mayRelatedObjectBeManageable(ARCAObject group, ARCARelation relation);
}
