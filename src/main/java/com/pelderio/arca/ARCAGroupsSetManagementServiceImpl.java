/*
 * Service facade that builds each of its three helpers, a group finder, a group manager and a
 * groups-set manager, on the first call to its getter and returns that same instance afterwards.
 * They are built from the context manager, user session and group list held by the base class. The
 * group manager getter alone picks an implementation from the session user's person super domain
 * and can refuse access.
 */
package com.pelderio.arca;

import com.pelderio.arca.interfaces.GroupFinder;
import com.pelderio.arca.interfaces.GroupManager;
import com.pelderio.arca.interfaces.GroupsSetManager;
import com.pelderio.arca.services.ARCAGroupsSetManagementService;

import java.util.List;

class ARCAGroupsSetManagementServiceImpl extends ARCAManagementServiceImpl implements ARCAGroupsSetManagementService
{

	/**
	 * Stays null until getGroupFinder is first called.
	 */
	protected GroupFinder groupFinder;

	protected GroupManager groupManager;

	protected GroupsSetManager groupsSetManager;

	public ARCAGroupsSetManagementServiceImpl(ARCAContextManager mgr, ARCAUserSession userSession, List userGroupList)
	{
		super(mgr, userSession, userGroupList);
	}

	public GroupFinder getGroupFinder() throws ARCASystemException, ARCADirectoryException
    {
		if(this.groupFinder == null) {
			// The finder receives only the context manager and session, not the group list.
			this.groupFinder = new GroupFinderImpl(mgr, userSession);
		}
		return groupFinder;
    }

	public GroupManager getGroupManager() throws ARCASystemException, ARCADirectoryException, ARCASecurityException
    {
		if(this.groupManager == null) {
			// choose the manager implementation from the user's super domain ID
			switch(userSession.getUser().getPersonSuperDomain().getID()) {
				case   PersonSuperDomain.RENAULT:
				case   PersonSuperDomain.NISSAN_EUROPE:
				case   PersonSuperDomain.NISSAN_NORTH_AMERICA:
				case   PersonSuperDomain.NISSAN_MOTORS_LIMITED:
					groupManager = new GroupManagerRenaultImpl(mgr, userSession, userGroupList);
					break;
				case   PersonSuperDomain.RENAULT_SUPPLIERS:
					groupManager = new GroupManagerSupplierImpl(mgr, userSession, userGroupList);
					break;
				case   PersonSuperDomain.DVSP_CLIENTS:
					ARCALogService.alert(getClass().getName() + ".getGroupManager() - User: " + userSession.getUser().getDN() + " - Unauthorized service");
					throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "GroupManager");
				default:
					ARCALogService.alert(getClass().getName() + ".getGroupManager() - Unexpected PersonSuperDomain: " + userSession.getUser().getPersonSuperDomain().getARCAIdentifier());
					throw new ARCAInternalException(getClass().getName(), "getGroupManager()", "Unexpected PersonSuperDomain: " + userSession.getUser().getPersonSuperDomain().getARCAIdentifier());
			}
		}
		return groupManager;
    }

	public GroupsSetManager getGroupsSetManager() throws ARCASystemException, ARCADirectoryException
    {
		if(this.groupsSetManager == null) {
			groupsSetManager = new GroupsSetManagerImpl(mgr, userSession, userGroupList);
		}
		return groupsSetManager;
    }

}
