/*
 * Service contract adding person management and the browsing and editing of person management
 * domains to the basic finders and browsers.
 */
package com.pelderio.arca.services;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.interfaces.PersonManagementDomainBrowser;
import com.pelderio.arca.interfaces.PersonManagementDomainManager;
import com.pelderio.arca.interfaces.PersonManager;


public interface ARCAPersonManagementService extends ARCABasicService
{
	PersonManager	getPersonManager()
							throws	ARCASystemException, ARCADirectoryException;

	/**
	 * Matches the declaration in the application management service, so an implementation of both
	 * interfaces needs only one method.
	 */
	PersonManagementDomainBrowser	getPersonManagementDomainBrowser()
										throws	ARCASystemException;


	PersonManagementDomainManager	getPersonManagementDomainManager()
										throws	ARCASystemException, ARCADirectoryException;
}
