/*
 * Reads and writes group entries in the directory through the inherited request controller, and
 * turns each entry into a Group object through the group factory. A group may be extensible. Its
 * extensions are entries found by a one-level search under the group's container, filtered on the
 * group object class and on the base-group attribute equal to the group's identifier, and each
 * loaded extension is tied back to its base with setBase. Lookup, load, delete and rename all
 * follow the same order: handle the base entry, then fetch or process its extensions. The settings
 * resolved in the constructor are shared by every method. LDAP time, size and admin limit codes
 * met while reading results become the matching ARCA limit exceptions.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectSchemaInfo;
import com.pelderio.arca.internal.SearchArgument;
import com.pelderio.arca.internal.SearchParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPSearchResults;

/**
 * Group-specific data access built on the generic group DAO, which supplies the request
 * controller, factories, search rules, member attribute name and configured limits used below.
 */
class GroupDAO extends GenericGroupDAO
{
	// =================================================================================================================
	//   ATTRIBUTES
	// =================================================================================================================
	private ARCAAttributeName baseGroupAttributeName;
	
	/**
	 * Supplies the RDN attribute name used to build ids in getGroupByName, and the base id for the
	 * subtree search in getGroupsIdentifiersOf.
	 */
	private ObjectDITInfo groupDITInfo;
	
	/**
	 * Supplies the object class search argument used in one-level searches and the LDAP object
	 * class name handed to the generic group operations.
	 */
	private ObjectSchemaInfo groupSchemaInfo;
	
	/**
	 * Scope used by the getGroupsOf overload that takes a GroupsSet instead of an explicit search
	 * base.
	 */
	private int groupSearchScope;
	
	// =================================================================================================================
	//   CONSTRUCTORS
	// =================================================================================================================
	public GroupDAO(final ARCAContextManager mgr)
	{
		// The superclass gets the same manager. All four fields below are resolved once from it
		// here and are not reassigned anywhere else in this class.
		super(mgr);
		
		this.groupDITInfo               = mgr.getObjectDITInfoManager().getObjectDITInfo(Group.class);
		this.groupSchemaInfo            = mgr.getObjectSchemaInfoManager().getObjectSchemaInfo(Group.class);
		this.groupSearchScope           = mgr.getSearchRulesManager().getGroupSearchScope();
		// The attribute name comes from the manager's general group schema info, not from the
		// Group.class schema info stored in groupSchemaInfo.
		this.baseGroupAttributeName     = mgr.getObjectSchemaInfoManager().getGroupSchemaInfo().getBaseGroupAttributeName();
	}

  // -----------------------------------------------------------------------------------------------------------------
  //   INTERFACE
  // -----------------------------------------------------------------------------------------------------------------
	public Group createGroup(final GroupsSet groupsSet, final ARCAIdentifier groupId, final LDAPAttributeSet attributeSet, final ARCAUserSession userSession) throws ARCASystemException, ARCADirectoryException, ARCASecurityException
  {
    // The controller creates the entry from the given id and attributes, and the entry it returns
    // goes straight to the factory together with the target groups set.
    return groupFactory.getGroup(groupsSet, this.requestController.createLDAPEntry(groupId, attributeSet, userSession), false);
  }
  
	public void deleteAllGroups(final GroupsSet groupsSet, final ARCAUserSession userSession) throws ARCASystemException, ARCADirectoryException, ARCASecurityException
	{
		// Hands the whole deletion to the shared generic-group code, passing the LDAP object class
		// of groups along with the set and the session.
		super.deleteAllGenericGroups(groupsSet, this.groupSchemaInfo.getObjectClassLDAP(), userSession);
	}
	
	public void deleteGroup(final Group group, final ARCAUserSession userSession) throws ARCASystemException, ARCADirectoryException, ARCASecurityException
	{
		// The group leaves its set's in-memory state before any directory call. If a later delete
		// throws, it stays unloaded even though its entry may still exist.
		group.getGroupsSet().unloadGenericGroup(group);
		
		/* Delete all the extensions of the group if any */
		if (group.isExtensible())
		{
			// Extensions are looked for only as direct children of the groups set, so an extension
			// placed deeper is not found or deleted here.
			final SearchParameters searchParameters = new SearchParameters(group.getGroupsSet().getARCAIdentifier(), LDAPConnection.SCOPE_ONE);
			searchParameters.add(this.groupSchemaInfo.getObjectClassSearchArgument());
			// Matches entries whose base-group attribute equals this group's identifier, which is
			// what marks them as extensions of it.
			searchParameters.add(new SearchArgument(this.baseGroupAttributeName, SearchArgument.OP_EQUALS, group.getARCAIdentifier()));
			
			// Only the entry ids are requested, because the extensions are deleted, not read.
			final LDAPSearchResults res = this.requestController.getLDAPEntryIds(searchParameters);
			
			if (res.hasMoreElements())
			{
				// getCount only sizes the list up front; the loop below still drains the results
				// through hasMoreElements.
				final List groupIdList     = new ArrayList(res.getCount());				
				final ARCAIdentifier[] groupIdArray;
				
				while (res.hasMoreElements())
				{
					try
					{
						// Any LDAPException while reading a result aborts the method before a
						// single extension is deleted. It is logged and wrapped in an internal
						// exception, and the base entry is left in place.
						groupIdList.add(new ARCAIdentifier(res.next().getDN()));
					}
					catch (final LDAPException exc)
					{
						ARCALogService.alert(new StringBuffer("GroupDAO.deleteGroup()" ).append("- Group ' ").append(group.getARCAIdentifier()).append("' - ").append("LDAPException {").append(exc.getLDAPResultCode()).append(", ").append(exc.getLDAPErrorMessage()).append('}').toString());
						throw new ARCAInternalException(getClass().getName(), "deleteGroup(Group, ARCAUserSession)", exc);
					}
				}
				
				// The controller's bulk delete takes an array, so the collected ids are copied
				// into one sized exactly to the list.
				groupIdArray = (ARCAIdentifier[])groupIdList.toArray(new ARCAIdentifier[groupIdList.size()]);				
				
				// Extensions are removed before the base entry. If this call throws, the base
				// group entry is not deleted.
				this.requestController.deleteLDAPEntries(groupIdArray, userSession);
			}
			else
			{
				// An extensible group with no extensions still reaches the base entry delete that
				// follows this branch.
				ARCALogService.info(new StringBuffer("GroupDAO.deleteGroup() - Group '").append(group.getARCAIdentifier()).append("' has no extension").toString());
			}
			
			/* Delete the group itself */
			this.requestController.deleteLDAPEntry(group.getARCAIdentifier(), userSession);
		}
		else
		{
			// A non-extensible group is a single entry, so one delete is enough.
			this.requestController.deleteLDAPEntry(group.getARCAIdentifier(), userSession);
		}
	}

	/**
	 * Minimal lookup without a groups set: it neither loads extensions nor rejects extension
	 * entries. getGroupsOf uses it to resolve the base group of an extension found in a search.
	 */
	public Group getGroupById(final ARCAIdentifier id) throws ARCASystemException, ARCADirectoryException
	{
		/** Fill the attribute set */
		final Set attributeSet = new HashSet();
		// The search rules fill in the attribute names requested for Group, so the entry carries
		// the attributes the factory expects.
		this.searchRulesManager.completeRequestedAttributeNameSet(attributeSet, Group.class);
		
		/* Search the group */
		final LDAPEntry entry = this.requestController.getLDAPEntry(id, attributeSet);
		
		// A missing entry is logged and reported as not found, never returned as null.
		if (entry == null)
		{
			ARCALogService.warning(new StringBuffer("GroupDAO.getGroupById() - Entry '").append(id).append("' could not be found").toString());
			throw new ARCAObjectNotFoundException(id);
		}
		
		return groupFactory.getGroup(entry, true);
	}
	
	/**
	 * Full lookup by id, tied to the group's set. It rejects extension entries and, for an
	 * extensible group, loads each extension and links it to the returned base group.
	 */
	public Group getGroupById(final ARCAIdentifier id, final ARCAUserSession userSession, final boolean withMembersIds) throws ARCASystemException, ARCADirectoryException
	{
		/** Search the GroupsSet */
		final GroupsSet groupsSet = mgr.getObjectDAOManager().getGroupsSetDAO().getGroupsSetById(id.getParent(), new HashSet());
		
		/** Fill the attribute set */
		final Set attributeSet = new HashSet();
		this.searchRulesManager.completeRequestedAttributeNameSet(attributeSet, Group.class);
		
		/* Search whether members ids should be loaded */
		if (withMembersIds)
		{
			// Member ids come back only when asked for, which keeps the entry smaller when members
			// are not needed.
			attributeSet.add(this.memberAttributeName);
		}
		
		/* Search the group */
		final LDAPEntry entry = this.requestController.getLDAPEntry(id, attributeSet);
		
		if (entry == null)
		{
			ARCALogService.warning(new StringBuffer("GroupDAODAO.getGroupById() - Group '").append(id).append("' not found").toString());
			throw new ARCAObjectNotFoundException(id);
		}
		
		/** Get the group */
		final Group group = groupFactory.getGroup(groupsSet, entry, true);
		
		// An extension's own id is reported as not found even though the entry exists, so callers
		// only get base groups from this method.
		if (group.isExtension())
		{
			ARCALogService.warning(new StringBuffer("GroupDAODAO.getGroupById() - Entry '").append(id).append("' is an extension").toString());
			throw new ARCAObjectNotFoundException(id);
		}
		
		/** Search the extensions of the group */
		if (group.isExtensible())
		{
			// Extensions are read with the same member-id choice as the base group, so both carry
			// member data or neither does.
			final List extensionEntries = getExtensionEntries(group, userSession, withMembersIds);
			
			if (!extensionEntries.isEmpty())
			{
				final Iterator it = extensionEntries.iterator();
				
				while (it.hasNext())
				{
					/** Get the current extension from the search result */
					final Group extensionGroup = groupFactory.getGroup(groupsSet, (LDAPEntry)it.next(), false);
					
					/** Set the base group in the extension */
					extensionGroup.setBase(group);
				}
			}
		}
		
		return group;
	}
	
	/**
	 * Unlike getGroupById, this lookup returns null, not an exception, when the entry is missing
	 * or is an extension.
	 */
	public Group getGroupByName(final GroupsSet groupsSet, final String groupName, final boolean withMembersIds) throws ARCASystemException, ARCADirectoryException
	{
		/* Build the id */
		final ARCAIdentifier groupId = groupsSet.getARCAIdentifier().add(new ARCARelativeIdentifier(this.groupDITInfo.getRDNAttributeName(), groupName));
		
		/** Fill the attribute set */
		final Set attributeSet = new HashSet();
		// Base group and extensions are read with this same attribute set, built once here.
		this.searchRulesManager.completeRequestedAttributeNameSet(attributeSet, Group.class);
		
		/* Search whether members ids should be loaded */
		if (withMembersIds)
		{
			attributeSet.add(this.memberAttributeName);
		}		
		
		/* Search the group */
		final LDAPEntry entry = this.requestController.getLDAPEntry(groupId, attributeSet);
		
		if (entry == null)
		{
			ARCALogService.info(new StringBuffer("GroupDAO.getGroupByName() - GroupsSet '").append(groupsSet.getARCAIdentifier()).append("' - Group '").append(groupName).append("' could not be found").toString());
			// Returning null here lets callers test for absence without catching
			// ARCAObjectNotFoundException.
			return null;
		}
		

		/** Get the group */
		final Group group = groupFactory.getGroup(groupsSet, entry, false);
		
		if (group.isExtension())
		{
			ARCALogService.warning(new StringBuffer("GroupDAO.getGroupByName() - GroupsSet '").append(groupsSet.getARCAIdentifier()).append("' - Entry '").append(group.getARCAIdentifier()).append("' is an extension").toString());
			// An extension reached by name is treated as absent, so callers never receive an
			// extension as a group.
			return null;
		}
		
		/** Search the extensions of the group */
		if (group.isExtensible())
		{
			if (ARCALogService.isDebugEnabled())
			{
				ARCALogService.debug(new StringBuffer("GroupDAO.getGroupByName() - Group '").append(group.getARCAIdentifier()).append("' is extensible - Loading extensions...").toString());
			}
				
			/* Creates the search parameters */
			final SearchParameters searchParameters = new SearchParameters(groupsSet.getARCAIdentifier(), LDAPConnection.SCOPE_ONE);
			searchParameters.add(this.groupSchemaInfo.getObjectClassSearchArgument());
			searchParameters.add(new SearchArgument(this.baseGroupAttributeName, SearchArgument.OP_EQUALS, group.getARCAIdentifier()));
				
			/* Perform the search */
			final LDAPSearchResults res = this.requestController.getLDAPEntries(searchParameters, attributeSet);
			
			while (res.hasMoreElements()) 
			{
				try
				{
					/* Get the current extension from the search result */
					final Group extendedGroup = groupFactory.getGroup(groupsSet, res.next(), false);
					
					if (ARCALogService.isDebugEnabled())
					{
						ARCALogService.debug(new StringBuffer("GroupDAO.getGroupByName() - Group '").append(extendedGroup.getARCAIdentifier()).append("' loaded").toString());
					}
					
					/* Set the base group of the extension */
					extendedGroup.setBase(group);
				}
				catch (final LDAPException exc)
				{
					ARCALogService.alert(new StringBuffer("GroupDAO.getGroupByName() - GroupsSet '").append(groupsSet.getARCAIdentifier()).append("' - Group '").append(groupName).append("' - LDAPException {").append(exc.getLDAPResultCode()).append(", ").append(exc.getLDAPErrorMessage()).append('}').toString());
					
					// The LDAP server time limit and the client timeout both become a time-limit
					// exception carrying the configured milliseconds. The size limit carries the
					// configured size. The admin limit gets its own exception, and any other code
					// becomes an internal error.
					switch(exc.getLDAPResultCode())
					{
						case LDAPException.TIME_LIMIT_EXCEEDED:
						case LDAPException.LDAP_TIMEOUT:
							throw new ARCATimeLimitExceededException(this.timeLimitMS);
						
						case LDAPException.SIZE_LIMIT_EXCEEDED:
							throw new ARCASizeLimitExceededException(this.sizeLimit);
							
						case LDAPException.ADMIN_LIMIT_EXCEEDED:
							throw new ARCALimitExceededException();
							
						default:
							throw new ARCAInternalException(getClass().getName(), "getGroupByName(GroupsSet, String, boolean)", exc);
					}
				}
			}
		}
		
		return group;
	}
	
	/**
	 * Gives the distinct identifiers of the base groups the member belongs to, found by a subtree
	 * search from the group DIT base. An extension counts as its base group.
	 */
	public List getGroupsIdentifiersOf(final ARCAIdentifier memberClassId, final Person member) throws ARCASystemException, ARCADirectoryException
	{
		// Start time of the call, used by the performance audit at both exits.
		final long beginTime = System.currentTimeMillis();
		
		/** Fill the attribute set */
		final Set attributeSet = new HashSet();
		// The search returns the same group attributes a normal lookup would, so each entry can be
		// turned into a Group to tell bases from extensions.
		this.searchRulesManager.completeRequestedAttributeNameSet(attributeSet, Group.class);
		
		/** Search all the groups directly or indirectly linked to the member */
		final List entryList = getGenericGroupOf(this.groupDITInfo.getBaseId(), LDAPConnection.SCOPE_SUB, this.groupSchemaInfo.getObjectClassLDAP(), memberClassId, member, attributeSet);
			
		if (entryList.isEmpty())
		{
			ARCAAuditService.auditPerformanceDebug(member.getIPN(), "getGroupsIdentifiersOf", new StringBuffer("SearchBase: ").append(this.groupDITInfo.getBaseId()).append(" - Group(s): 0").toString(), beginTime);
			// The empty case returns the shared immutable empty list, so callers must not add to
			// the result.
			return Collections.EMPTY_LIST;
		}
		
		// A set removes duplicates. If a member appears in group G and in G's extension, both
		// entries map to G's id and G is reported once.
		final Set groupIdSet        = new HashSet();
		
		for (int i = 0; i < entryList.size(); i++)
		{
			/** Get the current group from the search result */
			final Group group = groupFactory.getGroup((LDAPEntry)entryList.get(i), false);
			
			if (group.isExtension())
			{
				if (ARCALogService.isDebugEnabled())
				{
					ARCALogService.debug(new StringBuffer("GroupDAO.getGroupsIdentifiersOf() - Entry '").append(group.getARCAIdentifier()).append("' is an extension").toString());
				}
				
				// The base id comes from the extension object itself, so no extra directory
				// request is needed, unlike getGroupsOf.
				groupIdSet.add(group.getBaseId());
			}
			else
			{
				if (ARCALogService.isDebugEnabled())
				{
					// The lowercasing only affects this debug message, not the identifier stored
					// in the set.
					ARCALogService.debug(new StringBuffer("GroupDAO.getGroupsIdentifiersOf() - Entry '").append(group.getARCAIdentifier().toString().toLowerCase()).append("' is a group").toString());
				}

				groupIdSet.add(group.getARCAIdentifier());
			}
		}
		
		// The order of the returned list follows HashSet iteration and is not defined.
		final List groupList = new ArrayList(groupIdSet);
		
		ARCAAuditService.auditPerformanceDebug(member.getIPN(), "getGroupsIdentifiersOf", new StringBuffer("SearchBase: ").append(this.groupDITInfo.getBaseId()).append(" - Group(s): ").append(groupList.size()).toString(), beginTime);
		
		return groupList;
	}	
	
	/**
	 * Gives Group objects for the member's groups under the given base and scope. Extensions are
	 * replaced by their base groups, but duplicates are not removed: a member in G and in G's
	 * extension yields two entries for G.
	 */
	public List getGroupsOf(final ARCAIdentifier searchBaseId, final int scope, final ARCAIdentifier memberClassId, final Person member) throws ARCASystemException, ARCADirectoryException
	{
		final long beginTime = System.currentTimeMillis();
		
		/** Fill the attribute set */
		final Set attributeSet = new HashSet();
		this.searchRulesManager.completeRequestedAttributeNameSet(attributeSet, Group.class);
		
		/** Search all the groups directly or indirectly linked to the member */
		final List entryList = getGenericGroupOf(searchBaseId, scope, this.groupSchemaInfo.getObjectClassLDAP(), memberClassId, member, attributeSet);
			
		if (entryList.isEmpty())
		{
			ARCAAuditService.auditPerformanceDebug(member.getIPN(), "getGroupsOf", new StringBuffer("SearchBase: ").append(searchBaseId).append(" - Group(s): 0").toString(), beginTime);
			return Collections.EMPTY_LIST;
		}
		
		// Sized to the entry count, since each entry adds at most one group.
		final List groupList = new ArrayList(entryList.size());
		
		for (int i = 0; i < entryList.size(); i++)
		{
			/** Get the current group from the search result */
			final Group group = groupFactory.getGroup((LDAPEntry)entryList.get(i), false);
			
			if (group.isExtension())
			{
				// The base id is read from the extension's base-group attribute.
				final ARCAIdentifier baseGroupId = group.getARCAIndentifierAttribute(this.baseGroupAttributeName);
				
				if (ARCALogService.isDebugEnabled())
				{
					ARCALogService.debug(new StringBuffer("GroupDAO.getGroupsOf() - Entry '").append(group.getARCAIdentifier()).append("' is an extension of group '").append(baseGroupId).append('\'').toString());
				}
				
				try
				{
					// Each extension costs one extra directory read to fetch its base group.
					groupList.add(getGroupById(baseGroupId));
				}
				catch (final ARCAObjectNotFoundException exc)
				{
					// A base that cannot be found means the extension's attribute points nowhere.
					// It is reported as an invalid value on that extension, carrying the dangling
					// id.
					throw new ARCAInvalidAttributeValueException(group.getARCAIdentifier(), this.baseGroupAttributeName, baseGroupId.toString());
				}
			}
			else
			{
				if (ARCALogService.isDebugEnabled())
				{
					ARCALogService.debug(new StringBuffer("GroupDAO.getGroupsOf() - Entry '").append(group.getARCAIdentifier()).append("' is a group").toString());
				}
				
				groupList.add(group);
			}
		}
		
		ARCAAuditService.auditPerformanceDebug(member.getIPN(), "getGroupsOf", new StringBuffer("SearchBase: ").append(searchBaseId).append(" - Group(s): ").append(groupList.size()).toString(), beginTime);
		
		return groupList;
	}
	
	public List getGroupsOf(final GroupsSet groupsSet, final ARCAIdentifier memberClassId, final Person member) throws ARCASystemException, ARCADirectoryException
	{
		// Uses the configured group search scope, with the set's own identifier as the search
		// base.
		return getGroupsOf(groupsSet.getARCAIdentifier(), this.groupSearchScope, memberClassId, member);
	}
	
	/**
	 * Rebuilds the in-memory content of the set from the directory. An already-loaded group with
	 * the same name keeps its object identity and only gets a fresh LDAP entry, and loaded groups
	 * missing from the search are dropped.
	 */
	public void loadAllGroups(final GroupsSet groupsSet, final boolean withMembersIds) throws ARCASystemException, ARCADirectoryException
	{
		/** Load all groups from the Directory */
		final List loadedGroupList = new ArrayList();
		
		// getGroups returns base groups only, with their extensions already linked.
		final Iterator it = getGroups(groupsSet, withMembersIds).iterator();
		
		while (it.hasNext())
		{
			final Group group       = (Group)it.next();
			// Existing objects are matched by name, which works only while the set still holds its
			// old groups.
			Group loadedGroup = groupsSet.getLoadedGroup(group.getName());
			
			if (loadedGroup != null)
			{
				// Refreshing the existing object, rather than replacing it, keeps references that
				// other code holds to it valid.
				loadedGroup.setLDAPEntry(group.getLDAPEntry());
			}
			else
			{
				loadedGroup = group;
			}
			
			loadedGroupList.add(loadedGroup);
		}
		
		/* Unload all groups of the GroupsSet */
		groupsSet.unLoadGenericGroups();
		
		/* Add the loaded groups to the GroupsSet */
		final Iterator it2 = loadedGroupList.iterator();
		
		while (it2.hasNext())
		{
			// Only base groups are re-added, in the order getGroups returned them.
			groupsSet.addLoadedGenericGroup((Group)it2.next());
		}
	}
	
	/**
	 * Loads the persons that are direct members of one entry of the group. The entry is the group
	 * itself, or for an extensible group the extension with the given number.
	 */
	public void loadDirectMembers(final Group group, final int extensionNumber, final Set attributeSet, final boolean withMembersIds, final ARCAUserSession userSession) throws ARCASystemException, ARCADirectoryException
	{
		// A negative number is rejected before any directory access.
		if (extensionNumber < 0)
		{
			throw new IllegalArgumentException("Argument 'extensionNumber' must be greater or equal to zero");
		}
		
		final long beginTime = System.currentTimeMillis();
		
		/** Get the group which must be loaded */
		Group groupToLoad = null;
		
		if (group.isExtensible())
		{
			// For an extensible group, 0 selects the base group itself, and n greater than 0
			// selects the extension whose id the group generates for n.
			if (extensionNumber == 0)
			{
				groupToLoad = group;
			}
			else
			{
				/* Assemble the extension id */
				final ARCAIdentifier extensionId = group.generateGenericGroupId(extensionNumber);
				
				/* Search the extension in memory */
				final Group extension = (Group)group.getExtension(extensionId);
				
				if (extension == null)
				{
					ARCALogService.warning(new StringBuffer("GroupDAO.loadDirectMembers() - Group '").append(group.getARCAIdentifier()).append("' - Extension #").append(extensionNumber).append(" could not be found").toString());
				}
				else
				{
					groupToLoad = extension;
				}
			}
		}
		else
		{
			// A non-extensible group ignores extensionNumber, so any value of 0 or more loads the
			// group itself.
			groupToLoad = group;
		}
		
		if (groupToLoad != null)
		{
			final GroupsSet groupsSet = group.getGroupsSet();
			
			/** Load only the LastModificationDate attribute */
			final String currentLastModificationDate = groupToLoad.getLastModificationDateStringValue();
			loadAttributes(groupToLoad, lastModificationDateAttributeArray);
			final String newLastModificationDate = groupToLoad.getLastModificationDateStringValue();
			
			if (! currentLastModificationDate.equalsIgnoreCase(newLastModificationDate))
			{
				ARCALogService.info(new StringBuffer("GroupDAO.loadDirectMembers() - Entry '").append(groupToLoad.getARCAIdentifier()).append("' has changed").toString());
				// A changed date means the entry was modified, so its member ids are read again
				// from the directory.
				loadMembersIds(groupToLoad, userSession);
			}
	
			/* Create the list of persons which must be loaded */
			final Set personToLoadIdSet = new HashSet();
			// Uses only the member ids held in this entry, not the combined set of the group and
			// its extensions.
			Iterator memberIdIt         = groupToLoad.getEntryMemberIdSet().iterator();
			
			while (memberIdIt.hasNext())
			{
				final ARCAIdentifier memberId = (ARCAIdentifier)memberIdIt.next();
				
				/* Search whether the current direct member is already loaded */
				if (! groupsSet.isGenericGroupMemberLoaded(memberId))
				{
					// Members that are not persons, such as other groups, are logged and skipped,
					// not loaded.
					if (personFactory.isPerson(memberId))
					{
						personToLoadIdSet.add(memberId);
					}
					else
					{
						ARCALogService.warning(new StringBuffer("GroupDAO.loadDirectMembers() - Group '").append(group.getARCAIdentifier()).append("' - Member '").append(memberId).append("' is not a person").toString());
					}
				}
			}
			
			/* Load the direct persons if any */
			if (! personToLoadIdSet.isEmpty())
			{
				// Called only when there is something to load, which spares an empty directory
				// request.
				loadMembersPerson(group, personToLoadIdSet, attributeSet, userSession);
			}
			
			// The audit records how many persons were loaded for this entry, with its start time.
			ARCAAuditService.auditPerformanceInfo(userSession.getUser().getIPN(), "loadDirectMembers", new StringBuffer("Group: ").append(groupToLoad.getARCAIdentifier()).append(" - Members to load: ").append(personToLoadIdSet.size()).toString(), beginTime);
		}
	}
	
	/**
	 * Loads every person that is a direct member of the group, taking its extensions into account
	 * through its complete member id set.
	 */
	public void loadDirectMembers(final Group group, final Set attributeSet, final ARCAUserSession userSession) throws ARCASystemException, ARCADirectoryException
	{
		final long beginTime = System.currentTimeMillis();
		
		// Only a non-extensible group uses the modification date check to avoid reloading member
		// ids.
		if (! group.isExtensible())
		{
			/** Load only the LastModificationDate attribute */
			final String currentLastModificationDate = group.getLastModificationDateStringValue();
	
			loadAttributes(group, lastModificationDateAttributeArray);
		
			final String newLastModificationDate = group.getLastModificationDateStringValue();

			if (! currentLastModificationDate.equalsIgnoreCase(newLastModificationDate))
			{
				ARCALogService.info(new StringBuffer("GroupDAO.loadDirectMembers() - Group '").append(group.getARCAIdentifier()).append("' has changed").toString());
				loadMembersIds(group, userSession);
			}
		}
		else // GROUP EXTENSIBLE
		{
			// An extensible group always reloads member ids for itself and its extensions, with no
			// date comparison.
			loadMembersIds(group, userSession);
		}
		
		final GroupsSet groupsSet = group.getGroupsSet();
		
		/* Create the list of persons which must be loaded */
		final Set personToLoadIdSet = new HashSet();
		// Uses the complete member id set, not the entry-only set that the other overload reads.
		final Iterator memberIdIt   = group.getCompleteMemberIdSet().iterator();
		
		while(memberIdIt.hasNext())
		{
			final ARCAIdentifier memberId = (ARCAIdentifier)memberIdIt.next();
			
			/* Search whether the current direct member is already loaded */
			if (! groupsSet.isGenericGroupMemberLoaded(memberId))
			{
				if (personFactory.isPerson(memberId))
				{
					personToLoadIdSet.add(memberId);
				}
				else
				{
					ARCALogService.warning(new StringBuffer("GroupDAO.loadDirectMembers() - Group '").append(group.getARCAIdentifier()).append("' - Member '").append(memberId).append("' is not a person").toString());
				}
			}
		}
		
		/* Load the direct persons if any */
		if (! personToLoadIdSet.isEmpty())
		{
			loadMembersPerson(group, personToLoadIdSet, attributeSet, userSession);
		}
		
		ARCAAuditService.auditPerformanceInfo(userSession.getUser().getIPN(), "loadDirectMembers", new StringBuffer("Group '").append(group.getARCAIdentifier()).append("' - Members to load: ").append(personToLoadIdSet.size()).toString(), beginTime);
	}
	
	/**
	 * Reloads the member ids of the group from the directory and, for an extensible group, those
	 * of its extensions too, creating extension objects that were not yet in memory.
	 */
	public void loadMembersIds(final Group group, final ARCAUserSession userSession) throws ARCASystemException, ARCADirectoryException
	{
		/** Fill the attribute set */
		Set attributeSet = new HashSet();
		// Only the member attribute is requested for the base entry.
		attributeSet.add(this.memberAttributeName);
		
		/** Load the entry */
		final LDAPEntry entry = this.requestController.getLDAPEntry(group.getARCAIdentifier(), attributeSet, userSession);
		
		// A vanished entry is treated here as an internal error, not as not found, because the
		// group was expected to exist.
		if (entry == null)
		{
			ARCALogService.warning(new StringBuffer("GroupDAO.loadMembersIds() - Group '").append(group.getARCAIdentifier()).append("' could not be found").toString());
			throw new ARCAInternalException(getClass().getName(), "loadMembersIds(Group, ARCAUserSession)", new StringBuffer("Entry '").append(group.getARCAIdentifier()).append("' not found").toString());
		}
		
		/** Clear the current members ids */
		group.clearMembersIds();
		
		/** Load the group */
		LDAPAttribute attribute = entry.getAttribute(this.memberAttributeName.toString());
		
		if (attribute != null)
		{
			group.setAttribute(attribute);
		}
		else
		{
			// With no member attribute in the entry, the attribute is removed, so an emptied group
			// keeps no old members in memory.
			group.removeAttribute(this.memberAttributeName);
		}
		
		/** Load the extensions if any */
		if (group.isExtensible())
		{
			/* Fill the attribute set */
			attributeSet = new HashSet();
			this.searchRulesManager.completeRequestedAttributeNameSet(attributeSet, Group.class);
			attributeSet.add(this.memberAttributeName);
			
			/* Create the search parameters */
			final SearchParameters searchParameters = new SearchParameters(group.getParentEntity().getARCAIdentifier(), LDAPConnection.SCOPE_ONE);
			searchParameters.add(this.groupSchemaInfo.getObjectClassSearchArgument());
			searchParameters.add(new SearchArgument(this.baseGroupAttributeName, SearchArgument.OP_EQUALS, group.getARCAIdentifier()));
				
			/* Perform the search */
			if (ARCALogService.isDebugEnabled())
			{
				ARCALogService.debug(new StringBuffer("GroupDAO.loadMembersIds() - Group '").append(group.getARCAIdentifier()).append("' is extensible - Loading extensions...").toString());
			}
			
			final LDAPSearchResults res = this.requestController.getLDAPEntries(searchParameters, attributeSet);
			
			while (res.hasMoreElements()) 
			{
				try
				{
					/* Get the current extension from the search result */
					final LDAPEntry extensionEntry = res.next();
					
					// Extensions are matched by the DN of the returned entry against those already
					// attached to the group.
					Group extensionGroup = (Group)group.getExtension(new ARCAIdentifier(extensionEntry.getDN()));
					
					if (extensionGroup != null)
					{
						attribute = extensionEntry.getAttribute(this.memberAttributeName.toString());
						
						if (attribute != null)
						{
							// Existing extension objects only get their member attribute replaced
							// or removed. Their other in-memory attributes are left as they are.
							extensionGroup.setAttribute(attribute);
						}
						else
						{
							extensionGroup.removeAttribute(this.memberAttributeName);
						}
						
						// Recomputed after the member attribute changes, so the extension's
						// complete member id set reflects the new value.
						extensionGroup.updateCompleteMemberIdSet();
					}
					else
					{
						// An extension not yet in memory is built from the full entry and linked
						// to the group, just as the lookups do.
						extensionGroup = groupFactory.getGroup(group.getGroupsSet(), extensionEntry, false);
						
						/* Set the base group of the extension */
						extensionGroup.setBase(group);
					}
					
					if (ARCALogService.isDebugEnabled())
					{
						ARCALogService.debug(new StringBuffer("GroupDAO.loadMembersIds() - Extension '").append(extensionGroup.getARCAIdentifier()).append("' loaded").toString());
					}
				}
				catch (final LDAPException exc)
				{
					ARCALogService.alert(new StringBuffer("GroupDAO.loadMembersIds() - Group '").append(group.getARCAIdentifier()).append(" - ").append("LDAPException {").append(exc.getLDAPResultCode()).append(", ").append(exc.getLDAPErrorMessage()).append('}').toString());
					
					switch(exc.getLDAPResultCode())
					{
						case LDAPException.TIME_LIMIT_EXCEEDED:
						case LDAPException.LDAP_TIMEOUT:
							throw new ARCATimeLimitExceededException(this.timeLimitMS);
						
						case LDAPException.SIZE_LIMIT_EXCEEDED:
							throw new ARCASizeLimitExceededException(this.sizeLimit);
							
						case LDAPException.ADMIN_LIMIT_EXCEEDED:
							throw new ARCALimitExceededException();
							
						default:
							throw new ARCAInternalException(getClass().getName(), "loadMembersIds(Group, ARCAUserSession)", exc);
					}
				}
			}
		}
	}
	
	public Group renameGroup(final Group group, final String newName, final ARCAUserSession userSession) throws ARCASecurityException, ARCASystemException, ARCADirectoryException
  {
	  // Extensible groups take the path that also renames and relinks their extensions. Other
	  // groups need only the single entry renamed.
	  return group.isExtensible() ? renameExtensibleGroup(group, newName, userSession) : renameNormalGroup(group, newName, userSession);
  }
	
	public void updateGroup(final Group group, final LDAPModificationSet modificationSet, final ARCAUserSession userSession) throws ARCASecurityException, ARCASystemException, ARCADirectoryException
	{
		// The change is delegated to the shared generic-group update. renameExtensibleGroup also
		// calls it to rewrite an extension's base-group attribute.
		super.updateGenericGroup(group, modificationSet, userSession);
	}
	
	// =================================================================================================================
	// INTERNAL    
	// =================================================================================================================      
	
	private List getExtensionEntries(final Group group, final ARCAUserSession userSession, final boolean withMembersIds) throws ARCASystemException, ARCADirectoryException
	{
		/* Fill the attribute set */
		final Set attributeSet = new HashSet();
		this.searchRulesManager.completeRequestedAttributeNameSet(attributeSet, Group.class);
		
		if (withMembersIds)
		{
			// Member ids are requested only if the caller wants them, so the extensions match the
			// base group's attributes.
			attributeSet.add(this.memberAttributeName);
		}
		
		/* Create the search parameters */
		final SearchParameters searchParameters = new SearchParameters(group.getParentEntity().getARCAIdentifier(), LDAPConnection.SCOPE_ONE);
		searchParameters.add(this.groupSchemaInfo.getObjectClassSearchArgument());
		searchParameters.add(new SearchArgument(this.baseGroupAttributeName, SearchArgument.OP_EQUALS, group.getARCAIdentifier()));
		
		/* Get the extensions */
		final List list = new ArrayList();
		
		final LDAPSearchResults res = this.requestController.getLDAPEntries(searchParameters, attributeSet);
		
		while (res.hasMoreElements())
		{
			try
			{
				/* Get the current extension from the search result */
				final LDAPEntry extensionEntry = res.next();
				
				// The entry is added before the debug message, whose identifier parse is the only
				// other step in the try block.
				list.add(extensionEntry);
				
				if (ARCALogService.isDebugEnabled())
				{
					ARCALogService.debug(new StringBuffer("GroupDAO.getExtensionEntries() - Extension '").append(new ARCAIdentifier(extensionEntry.getDN())).append("' loaded").toString());
				}
			}
			catch (final LDAPException exc)
			{
				ARCALogService.alert(new StringBuffer("GroupDAO.getExtensionEntries() - Group '").append(group.getARCAIdentifier()).append("' - LDAPException {").append(exc.getLDAPResultCode()).append(", ").append(exc.getLDAPErrorMessage()).append('}').toString());
				
				// Same limit mapping as the other result loops. The first failure ends the method,
				// and the entries gathered so far are discarded.
				switch(exc.getLDAPResultCode())
				{
					case LDAPException.TIME_LIMIT_EXCEEDED:
					case LDAPException.LDAP_TIMEOUT:
						throw new ARCATimeLimitExceededException(this.timeLimitMS);
					
					case LDAPException.SIZE_LIMIT_EXCEEDED:
						throw new ARCASizeLimitExceededException(this.sizeLimit);
						
					case LDAPException.ADMIN_LIMIT_EXCEEDED:
						throw new ARCALimitExceededException();
						
					default:
						throw new ARCAInternalException(getClass().getName(), "getExtensionEntries(Group, ARCAUserSession, boolean)", exc);
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Reads every group entry directly under the set, splits bases from extensions, and links each
	 * extension to its base. Only the base groups are returned.
	 */
	private List getGroups(final GroupsSet groupsSet, final boolean withMembersIds) throws ARCASystemException, ARCADirectoryException
	{
		/* Create the search parameters */
		final SearchParameters searchParameters = new SearchParameters(groupsSet.getARCAIdentifier(), LDAPConnection.SCOPE_ONE);
		searchParameters.add(this.groupSchemaInfo.getObjectClassSearchArgument());
		
		/* Set the attribute set */
		final Set attributeSet = new HashSet();
		this.searchRulesManager.completeRequestedAttributeNameSet(attributeSet, Group.class);
		
		if (withMembersIds)
		{
			attributeSet.add(this.memberAttributeName);
		}
		
		Group group = null;
		
		final List baseGroups = new ArrayList();
		final List extensionGroups = new ArrayList();
		// Keyed by the base group's identifier, so the id read from an extension's base attribute
		// must equal it as an ARCAIdentifier for the link to be found.
		final Map idToBaseGroupMap = new HashMap();
		
		/* Perform the search */
		final LDAPSearchResults res = this.requestController.getLDAPEntries(searchParameters.getSearchBaseId(), searchParameters.getSearchScope(), searchParameters.toFullLDAPFilter(), attributeSet);
		
		while (res.hasMoreElements()) 
		{
			try
			{
				/* Get the current group from the search result */
				group = groupFactory.getGroup(groupsSet, res.next(), false);
				
				// Each entry is classified as it is read. Linking waits until every result is in,
				// so an extension listed before its base is still matched.
				if (group.isBase())
				{
					if (ARCALogService.isDebugEnabled())
					{
						ARCALogService.alert(new StringBuffer("GroupDAO.getGroups() - GroupsSet '").append(groupsSet.getARCAIdentifier()).append("' - Group '").append(group.getARCAIdentifier()).append("' found").toString());
					}
					
					baseGroups.add(group);
					idToBaseGroupMap.put(group.getARCAIdentifier(), group);
				}
				else // EXTENSION GROUP
				{
					if (ARCALogService.isDebugEnabled())
					{
						ARCALogService.alert(new StringBuffer("GroupDAO.getGroups() - GroupsSet '").append(groupsSet.getARCAIdentifier()).append("' - Extension '").append(group.getARCAIdentifier()).append("' found").toString());
					}
					
					extensionGroups.add(group);
				}
			}
			catch (final LDAPException exc)
			{
				ARCALogService.alert(new StringBuffer("GroupDAO.getGroups() - GroupsSet '").append(groupsSet.getARCAIdentifier()).append(" - LDAPException {").append(exc.getLDAPResultCode()).append(", ").append(exc.getLDAPErrorMessage()).append('}').toString());
				
				switch(exc.getLDAPResultCode())
				{
					case LDAPException.TIME_LIMIT_EXCEEDED:
					case LDAPException.LDAP_TIMEOUT:
						throw new ARCATimeLimitExceededException(this.timeLimitMS);
					
					case LDAPException.SIZE_LIMIT_EXCEEDED:
						throw new ARCASizeLimitExceededException(this.sizeLimit);
						
					case LDAPException.ADMIN_LIMIT_EXCEEDED:
						throw new ARCALimitExceededException();
						
					default:
						throw new ARCAInternalException(getClass().getName(), "getGroups(GroupsSet, boolean)", exc);
				}
			}
		}
		
		/* Link each extension to its base group */
		Iterator it = extensionGroups.iterator();
		
		while (it.hasNext())
		{
			final Group extensionGroup = (Group)it.next();
			
			final ARCAIdentifier baseId = extensionGroup.getARCAIndentifierAttribute(this.baseGroupAttributeName);
			
			final Group baseGroup = (Group)idToBaseGroupMap.get(baseId);
			
			if (baseGroup == null)
			{
				ARCALogService.alert(new StringBuffer("GroupDAO.getGroups() - Extension '").append(extensionGroup.getARCAIdentifier()).append("' is linked to the group '").append(baseId).append("' that could not be found").toString());
				// One dangling extension aborts the whole load; nothing is returned, even for
				// groups that were read correctly.
				throw new ARCAInvalidAttributeValueException(extensionGroup.getARCAIdentifier(), this.baseGroupAttributeName, baseId.toString());
			}
			else
			{
				if (ARCALogService.isDebugEnabled())
				{
					ARCALogService.debug(new StringBuffer("GroupDAO.getGroups() - Extension '").append(extensionGroup.getARCAIdentifier()).append("' is linked to the group '").append(baseGroup.getARCAIdentifier()).append('\'').toString());
				}
				
				extensionGroup.setBase(baseGroup);
			}
		}
		
		// Extensions are reachable only through the base links set above.
		return baseGroups;
	}
	
	/**
	 * Renames the base entry, then renames each extension after the new group name and rewrites
	 * its base-group attribute to the new id. It returns the renamed group, or null if the base
	 * rename gave no entry.
	 */
	private Group renameExtensibleGroup(final Group group, final String newName, final ARCAUserSession userSession) throws ARCASecurityException, ARCASystemException, ARCADirectoryException
	{
		if (ARCALogService.isDebugEnabled())
		{
			ARCALogService.debug(new StringBuffer("GroupDAO.renameExtensibleGroup() - Renaming group '").append(group.getARCAIdentifier()).append("' - New name '").append(newName).append('\'').toString());
		}
		
		/** Rename the group */
		LDAPEntry newGroupEntry = this.requestController.renameLDAPEntry(group.getARCAIdentifier(), group.getAttributeSet(), newName, userSession);
		
		// If the base rename gives no entry, the extensions are left untouched and null is
		// returned.
		if (newGroupEntry != null)
		{
			final Group newGroup = groupFactory.getGroup(group.getGroupsSet(), newGroupEntry, false);
			
			/* Get the extensions of the  group */
			final List extensionEntries = getExtensionEntries(group, userSession, false);
			
			if (ARCALogService.isDebugEnabled())
			{
				ARCALogService.debug(new StringBuffer("GroupDAO.renameExtensibleGroup() - Group '").append(group.getARCAIdentifier()).append("' has ").append(extensionEntries.size()).append(" extension(s)").toString());
			}
			
			if (! extensionEntries.isEmpty())
			{
				final Iterator it = extensionEntries.iterator();
				
				while (it.hasNext())
				{
					/** Get the current extension from the search result */
					final Group currentExtension = groupFactory.getGroup((LDAPEntry)it.next(), false);
					
					// The counter taken from the old extension name keeps its number under the new
					// name. Counter n yields the new group's extension name for n.
					final String newExtensionName = newGroup.generateExtensionName(currentExtension.extractExtensionCounter());
					
					if (ARCALogService.isDebugEnabled())
					{
						ARCALogService.debug(new StringBuffer("GroupDAO.renameExtensibleGroup() - Renaming extension '").append(currentExtension.getARCAIdentifier()).append("' - New name '").append(newExtensionName).append('\'').toString());
					}
					
					// Each extension is renamed on its own. A failure here is only logged, and the
					// loop goes on with the next one.
					final LDAPEntry newExtensionEntry = this.requestController.renameLDAPEntry(currentExtension.getARCAIdentifier(), currentExtension.getAttributeSet(), newExtensionName, userSession);
					
					if (newExtensionEntry != null)
					{
						final Group newExtension = groupFactory.getGroup(group.getGroupsSet(), newExtensionEntry, false);
						
						// The new value is the renamed group's identifier, which the extension
						// must carry to stay linked after the rename.
						final LDAPAttribute newBaseRoleAttribute = new LDAPAttribute(this.baseGroupAttributeName.toString(), newGroup.getARCAIdentifier().toString());
						
						/* Update the extension to link it to the new group */
						final LDAPModificationSet modificationSet = new LDAPModificationSet();
						// REPLACE swaps the old base-group value for the new one, so only one
						// value is left.
						modificationSet.add(LDAPModification.REPLACE, newBaseRoleAttribute);
						
						if (ARCALogService.isDebugEnabled())
						{
							ARCALogService.debug(new StringBuffer("GroupDAO.renameExtensibleGroup() - Updating extension '").append(newExtension.getARCAIdentifier()).append('\'').toString());
						}
						
						// The directory is updated before the in-memory copy, so a failed update
						// leaves memory matching the old base link.
						updateGroup(newExtension, modificationSet, userSession);
						
						/* Update the extension in memory */
						newExtension.getAttributeSet().remove(this.baseGroupAttributeName.toString());
						newExtension.getAttributeSet().add(newBaseRoleAttribute);
						// Links the extension object to the renamed group, not to the stale one
						// passed in.
						newExtension.setBase(newGroup);
					}
					else
					{
						ARCALogService.alert(new StringBuffer("GroupDAO.renameExtensibleGroup() - Extension '").append(currentExtension.getARCAIdentifier()).append("' has not been renamed").toString());
					}
				}
				
				// Both branches return the renamed group. Extensions whose rename failed keep
				// their old names and base link.
				return newGroup;
			}
			
			return newGroup;
		}
		
		// Reached only when the base rename gave no entry.
		return null;
	}
	
	private Group renameNormalGroup(final Group group, final String newName, final ARCAUserSession userSession) throws ARCASecurityException, ARCASystemException, ARCADirectoryException
	{
		// A non-extensible group needs a single rename. A null entry from the controller gives a
		// null result.
		final LDAPEntry newEntry = this.requestController.renameLDAPEntry(group.getARCAIdentifier(), group.getAttributeSet(), newName, userSession);
		return newEntry == null ? null : groupFactory.getGroup(group.getGroupsSet(), newEntry, false);
	}
}
