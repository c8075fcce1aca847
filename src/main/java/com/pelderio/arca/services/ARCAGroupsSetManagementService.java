/*
 * Service contract adding group and groups-set management to the basic finders and browsers;
 * getGroupManager alone may also raise ARCASecurityException.
 */
package com.pelderio.arca.services;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCASecurityException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.interfaces.GroupFinder;
import com.pelderio.arca.interfaces.GroupManager;
import com.pelderio.arca.interfaces.GroupsSetManager;


public interface ARCAGroupsSetManagementService extends ARCABasicService
{
	GroupManager	getGroupManager()
						throws	ARCASystemException, ARCADirectoryException, ARCASecurityException;

	GroupsSetManager	getGroupsSetManager()
							throws	ARCASystemException, ARCADirectoryException;

	/**
	 * Same signature as the GroupFinder accessor of the application management service, so one
	 * class can implement both.
	 */
	GroupFinder	getGroupFinder()
						throws	ARCASystemException, ARCADirectoryException;
}
