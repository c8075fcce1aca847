/*
 * Common base contract that the account, application, user-context, groups-set and person
 * management services extend. It hands out read-side helpers (finders, browsers and loaders) that
 * callers use to query persons, applications, groups, groups sets, categories and referential
 * units. Each accessor returns its helper or signals failure through the declared ARCA exceptions.
 */
package com.pelderio.arca.services;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCAReferentialException;
import com.pelderio.arca.ARCASecurityException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.interfaces.ApplicationDomainBrowser;
import com.pelderio.arca.interfaces.ApplicationFinder;
import com.pelderio.arca.interfaces.CategoryBrowser;
import com.pelderio.arca.interfaces.FlatReferentialUnitBrowser;
import com.pelderio.arca.interfaces.GroupLoader;
import com.pelderio.arca.interfaces.GroupsSetDomainBrowser;
import com.pelderio.arca.interfaces.GroupsSetFinder;
import com.pelderio.arca.interfaces.HierarchicalReferentialUnitBrowser;
import com.pelderio.arca.interfaces.PersonFinder;
import com.pelderio.arca.interfaces.PersonSuperDomainBrowser;
import com.pelderio.arca.interfaces.RoleLoader;


public interface ARCABasicService
{

	ApplicationFinder	getApplicationFinder()
								throws	ARCASystemException, ARCADirectoryException;

	ApplicationDomainBrowser	getApplicationDomainBrowser()
									throws	ARCASystemException, ARCADirectoryException;

	PersonFinder	getPersonFinder()
						throws	ARCASystemException, ARCADirectoryException;

	CategoryBrowser	getCategoryBrowser()
						throws	ARCASystemException, ARCADirectoryException;

	/**
	 * These three accessors declare no checked exceptions, unlike the rest of the interface.
	 */
	PersonSuperDomainBrowser	getPersonSuperDomainBrowser();

	GroupLoader	getGroupLoader();

	RoleLoader	getRoleLoader();

	GroupsSetDomainBrowser	getGroupsSetDomainBrowser()
									throws	ARCASystemException, ARCADirectoryException;

	GroupsSetFinder	getGroupsSetFinder()
							throws	ARCASystemException, ARCADirectoryException;

	/**
	 * Takes the referential unit type value as a string; the two referential unit browsers are the
	 * only accessors here that can also raise security and referential exceptions.
	 */
	FlatReferentialUnitBrowser	getFlatReferentialUnitBrowser(String referentialUnitTypeValue)
									throws	ARCASystemException, ARCADirectoryException, 
													ARCASecurityException,ARCAReferentialException;

	HierarchicalReferentialUnitBrowser	getHierarchicalReferentialUnitBrowser(String referentialUnitTypeValue)
									throws	ARCASystemException, ARCADirectoryException,
													ARCASecurityException, ARCAReferentialException;
}
