/*
 * Builds, for one user session, the lists of person super domains that session may see, and
 * answers name lookups for it. The constructor takes the name-keyed map that PersonSuperDomainDAO
 * holds, which is the DAO's own map object. It filters that map's values through the inherited
 * visibilityManager into a visible list and a visible, non-abstract list, and getAll hands out
 * copies of these. A name lookup goes back to the full map and checks visibility again for the one
 * domain it finds.
 */
package com.pelderio.arca;

import com.pelderio.arca.interfaces.PersonSuperDomainBrowser;
import com.pelderio.arca.types.CIS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class PersonSuperDomainBrowserImpl extends ARCAObjectFinderImpl
															implements PersonSuperDomainBrowser {

	private PersonSuperDomainDAO personSuperDomainDAO;
	private Map cisNameToPersonSuperDomainMap;
	private List visiblePersonSuperDomainList;
	private List visibleAndConcretePersonSuperDomainList;


	protected PersonSuperDomainBrowserImpl
		(ARCAContextManager mgr, ARCAUserSession userSession)
	{
		super(mgr, userSession);

		this.personSuperDomainDAO =
			mgr.getObjectDAOManager().getPersonSuperDomainDAO();

		this.cisNameToPersonSuperDomainMap =
			personSuperDomainDAO.getCISNameToPersonSuperDomainMap();

		// Both lists are filled only here, so if a domain's visibility changes after construction,
		// getAll does not show it until a new browser is built.
		visiblePersonSuperDomainList = new ArrayList();
		visibleAndConcretePersonSuperDomainList = new ArrayList();
		PersonSuperDomain personSuperDomain;
		Iterator itAll = cisNameToPersonSuperDomainMap.values().iterator();
		while (itAll.hasNext()) {
			personSuperDomain = (PersonSuperDomain)itAll.next();
			if (visibilityManager.isVisible(personSuperDomain)) {
				visiblePersonSuperDomainList.add(personSuperDomain);
				// The concrete list is a subset of the visible list: an abstract or invisible
				// domain never reaches it.
				if (!personSuperDomain.isAbstract()) {
					visibleAndConcretePersonSuperDomainList.add(personSuperDomain);
				}
			}
		}

	}



	/**
	 * Each call returns a fresh ArrayList, so callers may sort or edit the result without touching
	 * the cached list; the domain objects inside are shared.
	 */
	public List getAll() {
		return
			new ArrayList(this.visiblePersonSuperDomainList);
	}

	public List getAll(boolean concreteOnly) {
		if (concreteOnly) {
			return
				new ArrayList(this.visibleAndConcretePersonSuperDomainList);
		}
		else {
			return
				new ArrayList(this.visiblePersonSuperDomainList);
		}
	}

	/**
	 * Two failures are kept apart, each logged as a warning first: a name missing from the map
	 * raises ARCAObjectNotFoundException, and a known but hidden domain raises
	 * ARCAObjectAccessControlException with the user's and the domain's identifiers.
	 */
	public PersonSuperDomain getPersonSuperDomainByName(String name)
		throws ARCADirectoryException, ARCASecurityException
	{
		// The key is a new CIS built from the raw name, the same way PersonSuperDomainDAO keys
		// this map with new CIS(getName()).
		PersonSuperDomain personSuperDomain =
			(PersonSuperDomain)cisNameToPersonSuperDomainMap.get
																	(new CIS(name));

		if (personSuperDomain == null) {
			ARCALogService.warning(new StringBuffer()
											.append("PersonSuperDomainBrowser.getPersonSuperDomainByName()")
											.append(" - ")
											.append("Name '")
											.append(name)
											.append("'")
											.append(" - ")
											.append("Unknown PersonSuperDomain")
											.toString());
			throw new ARCAObjectNotFoundException
							(new StringBuffer()
										.append("PersonSuperDomainBrowser.getPersonSuperDomainByName()")
										.append(" - ")
										.append("Name '")
										.append(name)
										.append("'")
										.append(" - ")
										.append("Unknown PersonSuperDomain")
										.toString());
		}
		else if (!visibilityManager.isVisible(personSuperDomain)) {
			ARCALogService.warning(new StringBuffer()
											.append("PersonSuperDomainBrowser.getPersonSuperDomainByName()")
											.append(" - ")
											.append("Name '")
											.append(name)
											.append("'")
											.append(" - ")
											.append("User '")
											.append(userSession.getUser().getARCAIdentifier())
											.append("'")
											.append(" has not access to this PersonSuperDomain")
											.toString());
			throw new ARCAObjectAccessControlException
						(userSession.getUser().getARCAIdentifier(),
							personSuperDomain.getARCAIdentifier());
		}
		else {
			return personSuperDomain;
		}

	}


}
