/*
 * Manages groups sets and their groups in an LDAP directory on behalf of one user session. Most
 * public operations first check a session permission, logging an alert and throwing on refusal,
 * then turn a model into an LDAP attribute or modification set and hand it to a DAO. Creating a
 * groups set runs in a fixed order: a management role is created, the set entry is written with
 * that role as owner, and the role is then updated to point back at the set. If writing the set
 * fails, the role is deleted again. Deleting a set also deletes its management roles, after the
 * set entry. Manageable sets are found by climbing to the root domain, collecting identifiers from
 * the user's management roles, and resolving them through the cache or the DAO.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCAPermission;
import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.interfaces.GroupsSetManager;
import com.pelderio.arca.internal.ManagementRoleManager;
import com.pelderio.arca.internal.ManagementRoleRule;
import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectSchemaInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPModificationSet;

/** Gestion des ensembles de groupes */
class GroupsSetManagerImpl extends GenericEntityManagerImpl implements GroupsSetManager
{
	/** Informations triviales sur la classe objet GroupsSet */
	protected ObjectDITInfo         groupsSetDITInfo;
	/** Informations triviales sur la classe objet Group */
	protected ObjectDITInfo         groupDITInfo;
	/** Informations triviales sur la classe objet GroupsSet */
	protected ObjectSchemaInfo      groupsSetSchemaInfo;
	/** Informations triviales sur la classe objet Group */
	protected ObjectSchemaInfo      groupSchemaInfo;
	/** Accès aux entrées LDAP des ensembles de groupes */
	protected GroupsSetDAO      groupsSetDAO;
	/** Accès aux entrées LDAP des groupes */
	protected GroupDAO          groupDAO;
	/** Fabrique des objets GroupsSet */
	protected GroupsSetFactory  groupsSetFactory;
	/** Fabrique des objets Group */
	protected GroupFactory      groupFactory;


	/**
	 * @param mgr gestionnaire de contexte
	 * @param userSession session utilisateur
	 * @param userGroupList listes des groupes POSIX
	 * @throws ARCASystemException
	 * @throws ARCADirectoryException
	 */
	protected GroupsSetManagerImpl( ARCAContextManager mgr, ARCAUserSession userSession, List userGroupList )
	throws ARCASystemException, ARCADirectoryException
	{
		// The parent constructor runs first, then the DIT info, schema info and DAOs for both
		// GroupsSet and Group are fetched once from the context manager and shared by every method
		// below.
		super( mgr, userSession, userGroupList );
		groupsSetDITInfo = mgr.getObjectDITInfoManager().getObjectDITInfo( GroupsSet.class );
		groupDITInfo = mgr.getObjectDITInfoManager().getObjectDITInfo( Group.class );
		groupsSetSchemaInfo = mgr.getObjectSchemaInfoManager().getObjectSchemaInfo( GroupsSet.class );
		groupSchemaInfo = mgr.getObjectSchemaInfoManager().getObjectSchemaInfo( Group.class );
		groupsSetDAO = mgr.getObjectDAOManager().getGroupsSetDAO();
		groupDAO = mgr.getObjectDAOManager().getGroupDAO();
		// The factory constructors can throw ClassNotFoundException, which is rethrown as
		// NoClassDefFoundError, an unchecked Error, so the constructor's throws clause does not
		// need to declare it.
		try {
			groupsSetFactory = new GroupsSetFactory(mgr);
			groupFactory = new GroupFactory(mgr);
		} catch (ClassNotFoundException exc) {
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}
	

	public void clearGroupMemberCache(GroupsSet groupsSet)
	{
		// Only drops the member data already loaded into the given set; no permission is checked.
		groupsSet.clearLoadedGenericGroupsMembers();
	}


	public Group createGroup(GroupModel groupModel)
	throws ARCASecurityException,ARCASystemException,ARCAObjectModelException,ARCADirectoryException
	{
		// A refusal is logged as an alert with the user's DN, then reported as an access control
		// exception naming the service "CreateGroup"; the same pattern guards every permission
		// check in this class.
		if (!userSession.hasPermission(ARCAPermission.CREATE_GROUP))
		{
			ARCALogService.alert(new StringBuffer().append(this.getClass().getName()).append(".createGroup() - User : ").
					append(userSession.getUser().getDN()).append(" - Service interdit").toString());
			throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "CreateGroup");
		}
		// An empty name is rejected before any plugin runs or any directory access happens.
		if (groupModel.getName().length() == 0)
		{
			ARCALogService.warning(new StringBuffer().append(this.getClass().getName()).append(".createGroup() - Nom non renseigné").toString());
			throw new ARCAMissingModelElementException("Name");
		}
		// Plugins run before the attribute set is computed, so any values they put on the model
		// reach the new entry.
		invokeObjectModelPlugins( groupModel );
		LDAPAttributeSet attributeSet = new LDAPAttributeSet();
		computeAttributeSet(groupModel, attributeSet);
		// The name is added explicitly after computeAttributeSet, under the schema's name
		// attribute.
		attributeSet.add(new LDAPAttribute(groupSchemaInfo.getNameAttributeName().toString(), groupModel.getName()));
		// The RDN is read from the assembled set, so it can come from the model's attributes or
		// from the name added above if the schema uses one attribute for both.
		LDAPAttribute rdnAttribute = attributeSet.getAttribute(groupDITInfo.getRDNAttributeName().toString());
		if (rdnAttribute == null)
		{
			ARCALogService.warning(new StringBuffer().append(this.getClass().getName()).append(".createGroup() - Attribut ").append(groupDITInfo.getRDNAttributeName()).append(" absent du modèle").toString());
			throw new ARCAMissingModelElementException(groupDITInfo.getRDNAttributeName().toString());
		}
		// A present RDN attribute with no values is treated as an internal error rather than a
		// missing model element.
		String[] rdnAttributeValues = rdnAttribute.getStringValueArray();
		if (rdnAttributeValues == null || rdnAttributeValues.length == 0)
		{
			ARCALogService.warning(new StringBuffer().append(this.getClass().getName()).append(".createGroup() - Attribut ").append(groupDITInfo.getRDNAttributeName()).append(" non valué").toString());
			throw new ARCAInternalException(this.getClass().getName(), "createGroup(GroupModel)", new StringBuffer().append("Attribut ").append(groupDITInfo.getRDNAttributeName()).append(" non valué").toString());
		}
		// Only the first RDN value is used, and the identifier is built under the model's groups
		// set; for example, if the RDN attribute were cn with values "a" and "b", the group would
		// be identified by the set's identifier extended with cn=a.
		ARCAIdentifier groupId = groupModel.getGroupsSet().getARCAIdentifier().add(new ARCARelativeIdentifier(groupDITInfo.getRDNAttributeName(), rdnAttributeValues[0]));
		return groupDAO.createGroup(groupModel.getGroupsSet(), groupId, attributeSet, userSession);
	}


	public GroupsSet createGroupsSet( GroupsSetDomain groupsSetDomain, GroupsSetModel groupsSetModel)
	throws ARCASecurityException,ARCASystemException,ARCAObjectModelException,ARCADirectoryException
	{
		// Guards creation of a groups set with the CREATE_GROUPSSET permission.
		if (!userSession.hasPermission(ARCAPermission.CREATE_GROUPSSET))
		{
			ARCALogService.alert(new StringBuffer().append(this.getClass().getName()).append(".createGroupsSet() - User : ").append(userSession.getUser().getDN()).append(" - Service interdit").toString());
			throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "CreateGroupsSet");
		}
		// The model must be a fresh one, as returned by getGroupsSetModel(), and must not already
		// be bound to an existing set.
		if (groupsSetModel.getGroupsSet() != null)
		{
			ARCALogService.warning(new StringBuffer().append(this.getClass().getName()).append(".createGroupsSet() - L'objet GroupsSetModel est associé à un objet GroupsSet").toString());
			throw new IllegalArgumentException("L'objet GroupsSetModel est associé à un objet GroupsSet");
		}
		if (groupsSetModel.getName().length() == 0)
		{
			ARCALogService.warning(new StringBuffer().append(this.getClass().getName()).append(".createGroupsSet() - Name non renseigné").toString());
			throw new ARCAMissingModelElementException("Name");
		}
		// The role is created first because the set entry stores the role's identifier as its
		// owner. Only the already-exists case is logged here; other exceptions propagate
		// unchanged.
		Role managementRole = null;
		try
		{
			managementRole = createGroupsSetDoCreateManagementRole(groupsSetDomain, groupsSetModel);
		}
		catch (ARCAObjectAlreadyExistsException exc)
		{
			ARCALogService.warning(new StringBuffer().append(this.getClass().getName()).append(".createGroupsSet() - GroupsSetDomain : ").append(groupsSetDomain.getDN()).append(" - GroupsSetName : ").
					append(groupsSetModel.getName()).append(" - Exception : ").append(exc).toString());
			throw exc;
		}
		// If this step throws, the role has already been deleted inside it.
		GroupsSet groupsSet = createGroupsSetDoCreateGroupsSet( groupsSetDomain, groupsSetModel, managementRole);
		// The back-link from the role to the set can only be written now, because it needs the new
		// set's identifier.
		createGroupsSetDoUpdateManagementRole( groupsSet, managementRole );
		return groupsSet;
	}


	private GroupsSet createGroupsSetDoCreateGroupsSet( GroupsSetDomain groupsSetDomain, GroupsSetModel groupsSetModel, Role managementRole )
	throws ARCASecurityException,ARCASystemException,ARCAObjectModelException,ARCADirectoryException
	{
		// Records whether the DAO write was reached. The finally block deletes the role only for
		// failures before that point, such as a model exception or a missing RDN. Failures of the
		// write itself are cleaned up by the catch blocks below. On success the flag is true, so
		// nothing is deleted.
		boolean writeAttempted = false;
		try
		{
		// The owner is set before plugins and attribute computation so that it is written into the
		// entry.
		groupsSetModel.setProtectedRelationAttributeValue(ARCAAttributeName.ATT_OWNER, managementRole.getARCAIdentifier());
		invokeObjectModelPlugins( groupsSetModel );
		LDAPAttributeSet groupsSetAttributeSet = new LDAPAttributeSet();
		computeAttributeSet(groupsSetModel, groupsSetAttributeSet);
		groupsSetAttributeSet.add(new LDAPAttribute(groupsSetSchemaInfo.getNameAttributeName().toString(), groupsSetModel.getName()));
		// RDN checks mirror those in createGroup, but here the identifier is built under the
		// domain rather than under a parent set.
		LDAPAttribute rdnAttribute = groupsSetAttributeSet.getAttribute(groupsSetDITInfo.getRDNAttributeName().toString());
		if (rdnAttribute == null)
		{
			ARCALogService.warning(new StringBuffer().append(this.getClass().getName()).append(".createGroupsSetDoCreateGroupsSet() - Attribut ").append(groupsSetDITInfo.getRDNAttributeName()).append(" absent du modèle").toString());
			throw new ARCAMissingModelElementException(groupsSetDITInfo.getRDNAttributeName().toString());
		}
		String[] rdnAttributeValues = rdnAttribute.getStringValueArray();
		if (rdnAttributeValues == null || rdnAttributeValues.length == 0)
		{
			ARCALogService.warning(new StringBuffer().append(this.getClass().getName()).append(".createGroupsSetDoCreateGroupsSet() - Attribut ").append(groupsSetDITInfo.getRDNAttributeName()).append(" non valué").toString());
			throw new ARCAInternalException(this.getClass().getName(), "createGroupsSetDoCreateGroupsSet(GroupsSetDomain, GroupsSetModel, Role)", new StringBuffer().append("Attribut ").append(groupsSetDITInfo.getRDNAttributeName()).append(" non valué").toString());
		}
		ARCAIdentifier groupsSetId = groupsSetDomain.getARCAIdentifier().add(new ARCARelativeIdentifier(groupsSetDITInfo.getRDNAttributeName(), rdnAttributeValues[0]));
		// Set just before the write, so that after a catch block below has deleted the role, the
		// finally block does not try to delete it a second time.
		writeAttempted = true;
		try
		{
			// Each of the three catches logs the error, deletes the management role and rethrows
			// the same exception object.
			return groupsSetDAO.createGroupsSet(groupsSetId, groupsSetAttributeSet, userSession);
		}
		catch (ARCASystemException exc)
		{
			ARCALogService.warning(new StringBuffer().append(this.getClass().getName()).append(".createGroupsSetDoCreateGroupsSet() - User : ").append(userSession.getUser().getDN()).append(" - Exception : ").append(exc).toString());
			createGroupsSetDoDeleteManagementRole(  managementRole );
			throw exc;
		}
		catch (ARCADirectoryException exc)
		{
			ARCALogService.warning(new StringBuffer().append(this.getClass().getName()).append(".createGroupsSetDoCreateGroupsSet() - User : ").append(userSession.getUser().getDN()).append(" - Exception : ").append(exc).toString());
			createGroupsSetDoDeleteManagementRole(  managementRole );
			throw exc;
		}
		catch (ARCASecurityException exc)
		{
			ARCALogService.warning(new StringBuffer().append(this.getClass().getName()).append(".createGroupsSetDoCreateGroupsSet() - User : ").append(userSession.getUser().getDN()).append(" - Exception : ").append(exc).toString());
			createGroupsSetDoDeleteManagementRole(  managementRole );
			throw exc;
		}
		}
		finally
		{
			if (!writeAttempted)
				createGroupsSetDoDeleteManagementRole(  managementRole );
		}
	}


	private Role createGroupsSetDoCreateManagementRole( GroupsSetDomain groupsSetDomain, GroupsSetModel groupsSetModel)
	throws ARCASecurityException,ARCASystemException,ARCADirectoryException
	{
		// The role model comes from the domain's management application and is named after the
		// groups set, so the set and its role share a name.
		Application managementApplication = getGroupsSetManagementApplication( groupsSetDomain );
		RoleModel roleModel = getRoleModel(managementApplication);
		try
		{
			roleModel.setName(groupsSetModel.getName());
			ManagementRoleManager managementRoleManager = managementManager.getManagementRoleManager();
			// The rule is looked up for the GroupsSet class with a null second argument. A missing
			// rule only logs a warning, and the role is then created without manager-class or
			// member-class relations.
			ManagementRoleRule managementRoleRule = managementRoleManager.getManagementRoleRule( GroupsSet.class, null );
			if ( managementRoleRule == null )
			{
				ARCALogService.warning(new StringBuffer().append(this.getClass().getName()).append(".createGroupsSetDoCreateManagementRole() - Aucun objet ManagementRoleRule adapté").toString());
			}
			else
			{
				// The rule's manager and member class identifier sets become the role's
				// MANAGER_CLASS and MEMBER_CLASS relations.
				setRelationPersonSuperDomainObjects( roleModel, ARCARelation.MANAGER_CLASS, managementRoleRule.getManagerClassIdSet() );
				setRelationPersonSuperDomainObjects( roleModel, ARCARelation.MEMBER_CLASS, managementRoleRule.getMemberClassIdSet() );
			}
			return createRole(roleModel);
		}
		catch (ARCAObjectModelException exc)
		{
			ARCALogService.alert(new StringBuffer().append(this.getClass().getName()).append(".createGroupsSetDoCreateManagementRole() - GroupsSetDomain : ").append(groupsSetDomain.getDN()).append(" - GroupsSetName : ").
					append(groupsSetModel.getName()).append(" - Exception : ").append(exc).toString());
			throw new ARCAInternalException(this.getClass().getName(), "createGroupsSetDoCreateManagementRole(GroupsSetDomain, GroupsSetModel)", exc);
		}
	}


	/**
	 * Best-effort cleanup: any ARCAException raised by the deletion is logged as an alert and
	 * swallowed, so the caller's original exception is the one that propagates.
	 */
	private void createGroupsSetDoDeleteManagementRole(Role managementRole)
	{
		try
		{
			roleDAO.deleteRole(managementRole, userSession);
		}
		catch (ARCAException exc)
		{
			ARCALogService.alert(new StringBuffer().append(this.getClass().getName()).append(".createGroupsSetDoDeleteManagementRole() - User : ").append(userSession.getUser().getDN()).append(" - Exception : ").append(exc).toString());
		}
	}


	private void createGroupsSetDoUpdateManagementRole(GroupsSet groupsSet, Role managementRole )
	throws ARCASecurityException,ARCASystemException,ARCADirectoryException
	{
		// Reloads a model for the freshly created role, sets its SEEALSO relation to the set's
		// identifier, and writes it back through updateRole.
		RoleModel roleModel = getRoleModel( managementRole );
		try
		{
			roleModel.setProtectedRelationAttributeValue(ARCAAttributeName.ATT_SEEALSO, groupsSet.getARCAIdentifier());
		}
		catch (ARCAObjectModelException exc)
		{
			ARCALogService.alert(new StringBuffer().append(this.getClass().getName()).append(".createGroupsSetDoUpdateManagementRole() - User : ").append(userSession.getUser().getDN()).append(" - Exception : ").append(exc).toString());
			throw new ARCAInternalException(this.getClass().getName(), "createGroupsSetDoUpdateManagementRole(GroupsSet, Role)", exc);
		}
		updateRole(roleModel);
	}


	/**
	 * Guards group deletion with the DELETE_GROUP permission before delegating to the DAO.
	 */
	public void deleteGroup(Group group)
	throws ARCASecurityException,ARCASystemException,ARCADirectoryException
	{
		if (!userSession.hasPermission(ARCAPermission.DELETE_GROUP))
		{
			ARCALogService.alert(new StringBuffer().append(this.getClass().getName()).append(".deleteGroup() - User : ").append(userSession.getUser().getDN()).append(" - Service interdit").toString());
			throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "DeleteGroup");
		}
		groupDAO.deleteGroup(group, userSession);
	}


	public void deleteGroupsSet(GroupsSet groupsSet)
	throws ARCASecurityException,ARCASystemException,ARCADirectoryException
	{
		if (!userSession.hasPermission(ARCAPermission.DELETE_GROUPSSET))
		{
			ARCALogService.alert(new StringBuffer().append(this.getClass().getName()).append(".deleteGroupsSet() - User : ").append(userSession.getUser().getDN()).append(" - Service interdit").toString());
			throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "DeleteGroupsSet");
		}
		// The roles are fetched while the set still exists, before its entry is removed.
		List managementRoleList = getManagementRoleList( groupsSet );
		groupsSetDAO.deleteGroupsSet(groupsSet, userSession);
		// Roles are deleted one at a time after the set. An exception from one deletion ends the
		// loop, with the set already gone and the remaining roles left in place.
		if (managementRoleList.isEmpty()) return;
		Iterator it = managementRoleList.iterator();
		while (it.hasNext())
			roleDAO.deleteRole((Role)it.next(), userSession);
	}


	public GroupModel getGroupModel(Group group)
	throws ARCASecurityException,ARCASystemException,ARCADirectoryException
	{
		if (!userSession.hasPermission(ARCAPermission.GROUP_MODEL))
		{
			ARCALogService.alert(new StringBuffer().append(this.getClass().getName()).append(".getGroupModel() - User : ").append(userSession.getUser().getDN()).append(" - Service interdit").toString());
			throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "GroupModel");
		}
		// The model wraps the existing group, and its relation objects are resolved with an empty
		// attribute name array.
		GroupModel groupModel = new GroupModel(mgr, group);
		setRelationObjects(groupModel, ARCAObjectManagerImpl.EMPTY_ATTRIBUTE_NAME_ARRAY);
		return groupModel;
	}


	public GroupModel getGroupModel(GroupsSet groupsSet)
	throws ARCASecurityException,ARCASystemException,ARCADirectoryException
	{
		if (!userSession.hasPermission(ARCAPermission.GROUP_MODEL))
		{
			ARCALogService.alert(new StringBuffer().append(this.getClass().getName()).append(".getGroupModel() - User : ").append(userSession.getUser().getDN()).append(" - Service interdit").toString());
			throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "GroupModel");
		}
		// Returns a blank model tied to the set; createGroup later reads the parent set from this
		// model to place the new entry.
		return new GroupModel(mgr, groupsSet);
	}


	public Application getGroupsSetManagementApplication( GroupsSetDomain groupsSetDomain)
	throws ARCASystemException,ARCADirectoryException
	{
		// Exposes the inherited lookup as a public method.
		return super.getGroupsSetManagementApplication(groupsSetDomain);
	}


	public GroupsSetModel getGroupsSetModel()
	throws ARCASecurityException,ARCASystemException
	{
		if (!userSession.hasPermission(ARCAPermission.GROUPSSET_MODEL))
		{
			ARCALogService.alert(new StringBuffer().append(this.getClass().getName()).append(".getGroupsSetModel() - User : ").append(userSession.getUser().getDN()).append(" - Service interdit").toString());
			throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "GroupsSetModel");
		}
		// Returns a blank model with no set attached, which is what createGroupsSet requires.
		return new GroupsSetModel(mgr);
	}


	public GroupsSetModel getGroupsSetModel(GroupsSet groupsSet, ARCAAttributeName[] personAttributes)
	throws ARCASecurityException,ARCASystemException,ARCADirectoryException
	{
		if (!userSession.hasPermission(ARCAPermission.GROUPSSET_MODEL))
		{
			ARCALogService.alert(new StringBuffer().append(this.getClass().getName()).append(".getGroupsSetModel() - User : ").append(userSession.getUser().getDN()).append(" - Service interdit").toString());
			throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "GroupsSetModel");
		}
		// Relation objects are resolved with the caller's list of person attributes.
		GroupsSetModel groupsSetModel = new GroupsSetModel(mgr, groupsSet);
		setRelationObjects(groupsSetModel, personAttributes);
		return groupsSetModel;
	}


	protected Set getManageableGroupsSetIdSet( GroupsSetDomain groupsSetDomain )
	throws ARCASystemException,ARCADirectoryException
	{
		// Climbs to the root, so any domain in the same tree gives the same result; for example, a
		// domain two levels below the root takes two getParent() calls.
		while ( !groupsSetDomain.isRoot() )
			groupsSetDomain = groupsSetDomain.getParent();
		Application gsmApplication = getGroupsSetManagementApplication(  groupsSetDomain);
		// Reads the user's roles in the root's management application, scoped to the user's person
		// super domain and also taking the user's POSIX group list into account.
		List managementRoleList = roleDAO.getRolesOf(gsmApplication, userSession.getUser().getPersonSuperDomain().getARCAIdentifier(), userSession.getUser(), userGroupList);
		if (managementRoleList.isEmpty())
		{
			ARCALogService.info(new StringBuffer().append(this.getClass().getName()).append(".getManageableGroupsSetIdSet() - Aucun rôle").toString());
			// Collections.EMPTY_SET is immutable, so callers must not add to the returned set.
			return Collections.EMPTY_SET;
		}
		Set groupsSetIdSet = new HashSet();
		Iterator managementRoleIt = managementRoleList.iterator();
		while (managementRoleIt.hasNext())
		{
			Role managementRole = (Role)managementRoleIt.next();
			// Every role must carry the managed-object identifier. A single role without it throws
			// and aborts the whole lookup. The HashSet merges duplicates when several roles point
			// to the same set.
			ARCAIdentifier manageableGroupsSetId = managementRole.getARCAIndentifierAttribute(roleManagedObjectAttributeName);
			if (manageableGroupsSetId == null)
			{
				ARCALogService.warning(new StringBuffer().append(this.getClass().getName()).append(".getManageableGroupsSetIdSet() - Rôle : ").append(managementRole.getDN()).
						append(" - Attribut ").append(roleManagedObjectAttributeName).append(" absent").toString());
				throw new ARCAInvalidAttributeValueException(managementRole.getARCAIdentifier(), roleManagedObjectAttributeName);
			}
			groupsSetIdSet.add(manageableGroupsSetId);
		}
		return groupsSetIdSet;
	}


	public List getManageableGroupsSets( GroupsSetDomain groupsSetDomain )
	throws ARCASystemException,ARCADirectoryException
	{
		// This variant needs the groups set cache and checks no permission; without the cache it
		// throws instead of falling back to the DAO.
		if (!mgr.getCacheManager().useGroupsSetCache())
		{
			ARCALogService.warning(new StringBuffer().append(this.getClass().getName()).append(".getManageableGroupsSets() - Cache des objets GroupsSet non configuré").toString());
			throw new ARCAUnavailableCacheException("GroupsSet");
		}
		while (!groupsSetDomain.isRoot())
			groupsSetDomain = groupsSetDomain.getParent();
		Set groupsSetIdSet = getManageableGroupsSetIdSet( groupsSetDomain);
		if (groupsSetIdSet.isEmpty())
			return Collections.EMPTY_LIST;
		// The root domain's identifier and the collected identifiers are passed to the cache,
		// which returns the matching GroupsSet objects.
		return mgr.getCacheManager().getGroupsSetCache().getGroupsSetByIdSet(groupsSetDomain.getARCAIdentifier(), groupsSetIdSet);
	}


	public List getManageableGroupsSets( GroupsSetDomain groupsSetDomain, ARCAAttributeName[] groupsSetAttributes)
	throws ARCASystemException,ARCADirectoryException
	{
		while (!groupsSetDomain.isRoot())
			groupsSetDomain = groupsSetDomain.getParent();
		Set groupsSetIdSet = getManageableGroupsSetIdSet( groupsSetDomain );
		if (groupsSetIdSet.isEmpty())
			return Collections.EMPTY_LIST;
		// The two special markers are removed so that only real attribute names reach the DAO; for
		// example, an array holding ATTRIBUTE_ALL_USER_ATTRIBUTES and one attribute name x is
		// reduced to {x}.
		HashSet attributeSet = asHashSet(groupsSetAttributes);
		attributeSet.remove(ARCAObjectManagerImpl.ATTRIBUTE_ALL_USER_ATTRIBUTES);
		attributeSet.remove(ARCAObjectManagerImpl.ATTRIBUTE_NO_ATTRIBUTE);
		return groupsSetDAO.getGroupsSetByIdSet(groupsSetDomain.getARCAIdentifier(), groupsSetIdSet, attributeSet);
	}


	public void renameGroup(Group group,String newName)
	throws ARCASecurityException,ARCASystemException,ARCADirectoryException
	{
		if (!userSession.hasPermission(ARCAPermission.RENAME_GROUP))
		{
			ARCALogService.alert(new StringBuffer().append(this.getClass().getName()).append(".renameGroup() - User : ").append(userSession.getUser().getDN()).append(" - Service interdit").toString());
			throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "RenameGroup");
		}
		GroupsSet groupsSet = group.getGroupsSet();
		String currentGroupName = group.getName();
		// The loaded state is read under the current name before the rename, because afterwards
		// the group is known under its new name.
		boolean groupLoaded = groupsSet.isGenericGroupLoaded(currentGroupName);
		Group newGroup = groupDAO.renameGroup(group, newName, userSession);
		// A null result leaves the Group object and the set's loaded groups as they were.
		if (newGroup != null)
		{
			// The group is unloaded while it still holds its old entry and reloaded after the new
			// entry is set, so the set's loaded groups follow the new name.
			if (groupLoaded)
				groupsSet.unloadGenericGroup(group);
			// The caller's Group object is kept and given the new entry, so existing references to
			// it stay valid.
			group.setLDAPEntry(newGroup.getLDAPEntry());
			if (groupLoaded)
				groupsSet.addLoadedGenericGroup(group);
		}
	}


	public void updateGroup(GroupModel groupModel)
	throws ARCASecurityException,ARCASystemException,ARCADirectoryException
	{
		if (!userSession.hasPermission(ARCAPermission.UPDATE_GROUP))
		{
			ARCALogService.alert(new StringBuffer().append(this.getClass().getName()).append(".updateGroup() - User : ").append(userSession.getUser().getDN()).append(" - Service interdit").toString());
			throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "UpdateGroup");
		}
		// Updating requires a model bound to an existing group, such as one returned by
		// getGroupModel(Group).
		Group updatedGroup = groupModel.getGroup();
		if (updatedGroup == null)
		{
			ARCALogService.warning(new StringBuffer().append(this.getClass().getName()).append(".updateGroup() - L'objet GroupModel n'est pas associé à un objet Group").toString());
			throw new IllegalArgumentException("L'objet GroupModel n'est pas associé à un objet Group");
		}
		invokeObjectModelPlugins( groupModel );
		LDAPModificationSet modificationSet = new LDAPModificationSet();
		// The modification set holds the differences between the group's current entry and the
		// model after plugins have run.
		computeModificationSet(updatedGroup, groupModel, modificationSet);
		groupDAO.updateGroup(updatedGroup, modificationSet, userSession);
	}


	public void updateGroupsSet(GroupsSetModel groupsSetModel)
	throws ARCASecurityException,ARCASystemException,ARCADirectoryException
	{
		if (!userSession.hasPermission(ARCAPermission.UPDATE_GROUPSSET))
		{
			ARCALogService.alert(new StringBuffer().append(this.getClass().getName()).append(".updateGroupsSet() - User : ").append(userSession.getUser().getDN()).append(" - Service interdit").toString());
			throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "UpdateGroupsSet");
		}
		GroupsSet updatedGroupsSet = groupsSetModel.getGroupsSet();
		if (updatedGroupsSet == null)
		{
			ARCALogService.warning(new StringBuffer().append(this.getClass().getName()).append(".updateGroupsSet() - L'objet GroupsSetModel n'est pas associé à un objet GroupsSet").toString());
			throw new IllegalArgumentException("L'objet GroupsSetModel n'est pas associé à un objet GroupsSet");
		}
		invokeObjectModelPlugins( groupsSetModel );
		LDAPModificationSet modificationSet = new LDAPModificationSet();
		computeModificationSet(updatedGroupsSet, groupsSetModel, modificationSet);
		groupsSetDAO.updateGroupsSet(updatedGroupsSet, modificationSet, userSession);
		// After the write, the name of each modified attribute is collected once, even if several
		// modifications touch the same attribute, and those attributes are reloaded into the
		// in-memory set so that it reflects the directory.
		Set attributesToLoadSet = new HashSet();
		for (int i = 0; i < modificationSet.size(); i++)
		{
			LDAPAttribute attribute = modificationSet.elementAt(i).getAttribute();
			attributesToLoadSet.add( attribute.getName() );
		}
		String[] attributesToLoad = new String[ attributesToLoadSet.size() ];
		// toArray fills the presized array with the collected names, in the set's iteration order.
		attributesToLoad = (String[])attributesToLoadSet.toArray( attributesToLoad );
		groupsSetDAO.loadAttributes(updatedGroupsSet, attributesToLoad, userSession);
	}
};
