/*
 * Hands out the finder, browser and loader objects for one user session. Each object is built on
 * first request from the context manager and session given to the constructor, and later calls
 * return the same instance. Browsers for flat and hierarchical referentials are cached per
 * referential name in two maps. On every call the referential's descriptor is looked up through
 * the context manager's referential manager and the user is checked against it, even when a cached
 * browser already exists. Only the map-based creation runs inside a lock; the other getters test
 * and assign a plain field.
 */
package com.pelderio.arca;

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
import com.pelderio.arca.internal.FlatReferentialDescriptor;
import com.pelderio.arca.internal.HierarchicalReferentialDescriptor;
import com.pelderio.arca.internal.PermissionManager;
import com.pelderio.arca.services.ARCABasicService;

import java.util.HashMap;
import java.util.Map;

/**
 * Implantation par défaut de l'interface {@link com.pelderio.arca.services.ARCABasicService ARCABasicService}.
 */

class ARCABasicServiceImpl implements ARCABasicService {

	/**
	 * Référence vers le gestionnaire de contexte ARCA associé à ce service.
	 */
	protected ARCAContextManager mgr;

	/**
	 * Référence vers le gestionnaire de permissions <b>ARCA</b> associé à ce 
	 * service.
	 */
	protected PermissionManager permissionManager;

	/**
	 * Session utilisateur associée à ce service.
	 */
	protected ARCAUserSession userSession;

	/**
	 * Référence vers <i>PersonFinder</i> et son singleton.
	 */
	protected PersonFinder personFinder;

	/**
	 * Référence vers <i>PersonSuperDomainBrowser</i> et son singleton.
	 */
	protected PersonSuperDomainBrowser personSuperDomainBrowser;

	/**
	 * Référence vers <i>ApplicationFinder</i> et son singleton.
	 */
	protected ApplicationFinder applicationFinder;

	/**
	 * Référence vers <i>ApplicationDomainBrowser</i> et son singleton.
	 */
	protected ApplicationDomainBrowser applicationDomainBrowser;

	/**
	 * Référence vers <i>GroupsSetFinder</i> et son singleton.
	 */
	protected GroupsSetFinder groupsSetFinder;

	/**
	 * Référence vers <i>GroupsSetDomainBrowser</i> et son singleton.
	 */
	protected GroupsSetDomainBrowser groupsSetDomainBrowser;

	/**
	 * Référence vers <i>CategoryBrowser</i> et son singleton.
	 */
	protected CategoryBrowser categoryBrowser;

	/**
	 * <i>Map</i> NOM-DU-REFERENTIEL &lt;-&gt; SINGLETON-FLATREFERENTIALUNITBROWSER.
	 */
	protected Map referentialNameToFlatReferentialUnitBrowserMap;

	/**
	 * <i>Map</i> NOM-DU-REFERENTIEL &lt;-&gt; SINGLETON-HIERARCHICALREFERENTIALUNITBROWSER.
	 */
	protected Map referentialNameToHierarchicalReferentialUnitBrowserMap;

	/**
	 * Référence vers <i>RoleLoader</i> et son singleton.
	 */
	protected RoleLoader roleLoader;

	/**
	 * Référence vers <i>GroupLoader</i> et son singleton.
	 */
	protected GroupLoader groupLoader;

	/**
	 * Constructeur de la classe ARCABasicServiceImpl.
	 * 
	 * @param mgr Référence vers le gestionnaire de contexte ARCA associé à ce service.
	 * @param userSession Session utilisateur associée à ce service.
	 */
	public ARCABasicServiceImpl(ARCAContextManager mgr, ARCAUserSession userSession) {
		// The context manager and session are kept for the object's lifetime and passed to every
		// service this class constructs.
		this.mgr = mgr;
		this.userSession = userSession;
		// Both maps are created here so they are never null; the referential getters synchronize
		// on them, and a null lock object would throw a NullPointerException.
		referentialNameToFlatReferentialUnitBrowserMap = new HashMap();
		referentialNameToHierarchicalReferentialUnitBrowserMap = new HashMap();
	}

	/**
	 * @see com.pelderio.arca.services.ARCABasicService#getApplicationDomainBrowser()
	 */
	public ApplicationDomainBrowser getApplicationDomainBrowser()
	throws ARCASystemException, ARCADirectoryException {
		// If the constructor throws, the field stays null and the next call tries to build the
		// object again.
		if (applicationDomainBrowser == null) {
			applicationDomainBrowser = new ApplicationDomainBrowserImpl(mgr, userSession);
		}
		return applicationDomainBrowser;
	}

	/**
	 * @see com.pelderio.arca.services.ARCABasicService#getApplicationFinder()
	 */
	public ApplicationFinder getApplicationFinder()
	throws ARCASystemException, ARCADirectoryException {
		if (applicationFinder == null) {
			applicationFinder = new ApplicationFinderImpl(mgr, userSession);
		}
		return applicationFinder;
	}

	/**
	 * @see com.pelderio.arca.services.ARCABasicService#getCategoryBrowser()
	 */
	public CategoryBrowser getCategoryBrowser()
	throws ARCASystemException, ARCADirectoryException {
		if (categoryBrowser == null) {
			categoryBrowser = new CategoryBrowserImpl(mgr, userSession);
		}
		return categoryBrowser;
	}

	/**
	 * @see com.pelderio.arca.services.ARCABasicService#getFlatReferentialUnitBrowser(String)
	 */
	public FlatReferentialUnitBrowser getFlatReferentialUnitBrowser(String referentialName)
	throws ARCASystemException, ARCADirectoryException, ARCASecurityException, ARCAReferentialException {
		// Vérification du domaine de référence
		FlatReferentialDescriptor referentialDescriptor = mgr.getReferentialManager().getFlatReferentialDescriptor(referentialName);
		// An unknown name is logged as a warning and rejected with ARCAUnknownReferentialException
		// before the cache is consulted, so nothing is stored for it.
		if (referentialDescriptor == null) {
			ARCALogService.warning(getClass().getName() + ".getFlatReferentialUnitBrowser() - ReferentialName : " + referentialName + " - Référentiel inconnu");
			throw new ARCAUnknownReferentialException(referentialName);
		}

		// Vérification des permissions
		if (! referentialDescriptor.isAllowed(userSession.getUser())) {
			// The alert log carries the user's DN, while the exception carries the ARCA identifier
			// and a service label; for the name "regions" the label is
			// FlatReferentialUnitBrowser("regions").
			ARCALogService.alert(getClass().getName() + ".getFlatReferentialUnitBrowser() - User : " + userSession.getUser().getDN() + " - ReferentialName : " + referentialName + " - Service interdit");
			throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "FlatReferentialUnitBrowser(\"" + referentialName + "\")");
		}
		// Maintenant, on crée l'objet (la création doit être synchronisée)
		synchronized (referentialNameToFlatReferentialUnitBrowserMap) {
			// The lookup and the creation run under one lock on the map, so two threads asking for
			// the same name both receive the single instance stored by whichever enters first.
			FlatReferentialUnitBrowser flatReferentialUnitBrowser = null;
			flatReferentialUnitBrowser = (FlatReferentialUnitBrowser) referentialNameToFlatReferentialUnitBrowserMap.get(referentialName);
			if (flatReferentialUnitBrowser != null) {
				return flatReferentialUnitBrowser;
			}
			// applyFilterActiveOnly is given the session user and this service, and runs only when
			// no browser is cached yet; its result is then fixed into the cached browser for that
			// name.
			flatReferentialUnitBrowser =
				new FlatReferentialUnitBrowserImpl(
					mgr,
					userSession,
					referentialDescriptor,
					referentialDescriptor.applyFilterActiveOnly(userSession.getUser(), this));
			// Stored under the exact name passed in; a later call with the same string returns
			// this instance, but only after the descriptor and permission checks pass again.
			referentialNameToFlatReferentialUnitBrowserMap.put(referentialName, flatReferentialUnitBrowser);
			return flatReferentialUnitBrowser;
		}
	}

	/**
	 * @see com.pelderio.arca.services.ARCABasicService#getGroupLoader()
	 */
	public GroupLoader getGroupLoader() {
		// Declares no checked exceptions, unlike most getters here, and follows the same lazy
		// create-once pattern.
		if (groupLoader == null) {
			groupLoader = new GroupLoaderImpl(mgr, userSession);
		}
		return groupLoader;
	}

	/**
	 * @see com.pelderio.arca.services.ARCABasicService#getGroupsSetDomainBrowser()
	 */
	public GroupsSetDomainBrowser getGroupsSetDomainBrowser()
	throws ARCASystemException, ARCADirectoryException {
		if (groupsSetDomainBrowser == null) {
			groupsSetDomainBrowser = new GroupsSetDomainBrowserImpl(mgr, userSession);
		}
		return groupsSetDomainBrowser;
	}

	/**
	 * @see com.pelderio.arca.services.ARCABasicService#getGroupsSetFinder()
	 */
	public GroupsSetFinder getGroupsSetFinder()
	throws ARCASystemException, ARCADirectoryException {
		if (groupsSetFinder == null) {
			groupsSetFinder = new GroupsSetFinderImpl(mgr, userSession);
		}
		return groupsSetFinder;
	}

	/**
	 * @see com.pelderio.arca.services.ARCABasicService#getHierarchicalReferentialUnitBrowser(String)
	 */
	public HierarchicalReferentialUnitBrowser getHierarchicalReferentialUnitBrowser(String referentialName)
	throws ARCASystemException, ARCADirectoryException, ARCASecurityException, ARCAReferentialException {
		// Vérification du domaine de référence
		HierarchicalReferentialDescriptor referentialDescriptor = mgr.getReferentialManager().getHierarchicalReferentialDescriptor(referentialName);
		// Same pattern as the flat case, but descriptors come from
		// getHierarchicalReferentialDescriptor, so a name known only as a flat referential is
		// rejected here.
		if (referentialDescriptor == null) {
			ARCALogService.warning(getClass().getName() + ".getHierarchicalReferentialUnitBrowser() - ReferentialName : " + referentialName + " - Référentiel inconnu");
			throw new ARCAUnknownReferentialException(referentialName);
		}
		// Vérification des permissions
		if (! referentialDescriptor.isAllowed(userSession.getUser())) {
			// The message names this method and the user's DN; the exception's label uses the
			// HierarchicalReferentialUnitBrowser("name") form.
			ARCALogService.alert(getClass().getName() + ".getHierarchicalReferentialUnitBrowser() - User : " + userSession.getUser().getDN() + " - ReferentialName : " + referentialName + " - Service interdit");
			throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "HierarchicalReferentialUnitBrowser(\"" + referentialName + "\")");
		}
		// Maintenant, on crée l'objet (la création doit être synchronisée)
		synchronized (referentialNameToHierarchicalReferentialUnitBrowserMap) {
			// This uses a separate map and lock from the flat browsers, so the same referential
			// name can hold one flat and one hierarchical browser at once.
			HierarchicalReferentialUnitBrowser hierarchicalReferentialUnitBrowser = null;
			hierarchicalReferentialUnitBrowser = (HierarchicalReferentialUnitBrowser) referentialNameToHierarchicalReferentialUnitBrowserMap.get(referentialName);
			if (hierarchicalReferentialUnitBrowser != null) {
				return hierarchicalReferentialUnitBrowser;
			}
			// The descriptor and the filter result are captured when the browser is built, so they
			// are not recomputed for later calls with the same name.
			hierarchicalReferentialUnitBrowser =
				new HierarchicalReferentialUnitBrowserImpl(
					mgr,
					userSession,
					referentialDescriptor,
					referentialDescriptor.applyFilterActiveOnly(userSession.getUser(), this));
			// Putting the browser in the map before returning is what makes later calls reuse it
			// rather than build another.
			referentialNameToHierarchicalReferentialUnitBrowserMap.put(referentialName, hierarchicalReferentialUnitBrowser);
			return hierarchicalReferentialUnitBrowser;
		}
	}

	/**
	 * @see com.pelderio.arca.services.ARCABasicService#getPersonFinder()
	 */
	public PersonFinder getPersonFinder()
	throws ARCASystemException, ARCADirectoryException {
		if (personFinder == null) {
			// Unlike the other services, PersonFinderImpl receives a third argument, fixed to true
			// here; every caller of this getter shares that one configuration.
			personFinder = new PersonFinderImpl(mgr, userSession, true);
		}
		return personFinder;
	}

	/**
	 * @see com.pelderio.arca.services.ARCABasicService#getPersonSuperDomainBrowser()
	 */
	public PersonSuperDomainBrowser getPersonSuperDomainBrowser() {
		// Declares no checked exceptions and follows the create-on-first-call pattern with the
		// same manager and session.
		if (personSuperDomainBrowser == null) {
			personSuperDomainBrowser = new PersonSuperDomainBrowserImpl(mgr, userSession);
		}
		return personSuperDomainBrowser;
	}

	/**
	 * @see com.pelderio.arca.services.ARCABasicService#getRoleLoader()
	 */
	public RoleLoader getRoleLoader() {
		// Last of the lazy getters; once built, the role loader is reused for the rest of this
		// service's life.
		if (roleLoader == null) {
			roleLoader = new RoleLoaderImpl(mgr, userSession);
		}
		return roleLoader;
	}
}
