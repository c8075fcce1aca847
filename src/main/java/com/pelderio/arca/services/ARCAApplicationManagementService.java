/*
 * Service contract extending the basic finders and browsers with accessors for application, role,
 * group and user-context management, each returning a handler object or failing with one of the
 * declared ARCA exceptions.
 */
package com.pelderio.arca.services;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCASecurityException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.interfaces.ApplicationManager;
import com.pelderio.arca.interfaces.ApplicationUserContextManagerExt;
import com.pelderio.arca.interfaces.GroupFinder;
import com.pelderio.arca.interfaces.PersonManagementDomainBrowser;
import com.pelderio.arca.interfaces.RoleFinder;
import com.pelderio.arca.interfaces.RoleManager;


public interface ARCAApplicationManagementService extends ARCABasicService
{
	ApplicationManager	getApplicationManager()
							throws	ARCASystemException, ARCADirectoryException;

	/**
	 * Unlike the application and group accessors, obtaining the role manager and the extended
	 * user-context manager may also fail with ARCASecurityException.
	 */
	RoleManager	getRoleManager()
					throws	ARCADirectoryException, ARCASystemException, ARCASecurityException;

	GroupFinder	getGroupFinder()
						throws	ARCASystemException, ARCADirectoryException;

	ApplicationUserContextManagerExt getApplicationUserContextManagerExt()
						throws	ARCASystemException, ARCADirectoryException, ARCASecurityException;

	RoleFinder	getRoleFinder()
					throws 	ARCASystemException, ARCADirectoryException;

	/**
	 * Declares only ARCASystemException, without the directory failure most other accessors allow.
	 */
	PersonManagementDomainBrowser getPersonManagementDomainBrowser()
					throws 	ARCASystemException;
}
