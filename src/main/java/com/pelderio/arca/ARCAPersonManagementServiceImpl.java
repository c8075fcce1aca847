/*
 * Gives access to person-related helpers, each built on first request from the context manager and
 * user session held by the parent class. Each helper is then cached in a field, so every later
 * call on the same instance returns the same object. The finder, the domain browser, the domain
 * manager and the person manager are each created independently, in whatever order the getters are
 * first called.
 */
package com.pelderio.arca;

import com.pelderio.arca.interfaces.PersonFinder;
import com.pelderio.arca.interfaces.PersonManagementDomainBrowser;
import com.pelderio.arca.interfaces.PersonManagementDomainManager;
import com.pelderio.arca.interfaces.PersonManager;
import com.pelderio.arca.services.ARCAPersonManagementService;

import java.util.List;

class ARCAPersonManagementServiceImpl extends ARCAManagementServiceImpl implements ARCAPersonManagementService {



    /** Person manager */
    protected PersonManager personManager;

	/** Person management domain browser */
    protected PersonManagementDomainBrowser personManagementDomainBrowser;
    
	/** Person management domain manager */
    protected PersonManagementDomainManager personManagementDomainManager;



    /**
     * Constructor.
     * 
     * @param mgr context manager.
     * @param userSession user session.
     * @param userGroups user group list.
     */
    public ARCAPersonManagementServiceImpl(ARCAContextManager mgr, ARCAUserSession userSession, List userGroups) {
        // The group list goes to the parent; the domain manager and person manager later read the
        // inherited userGroupList field.
        super(mgr, userSession, userGroups);
    }



    /**
     * {@inheritDoc}
     */
    public PersonFinder getPersonFinder() throws ARCASystemException, ARCADirectoryException {
    	// personFinder is declared in the parent class, not here; it is filled on the first call
    	// and returned unchanged afterwards.
    	if (personFinder == null) {
        	personFinder = new PersonFinderImpl(mgr, userSession, false);
    	}
        return personFinder;
    }

    /**
     * {@inheritDoc}
     */
    public PersonManagementDomainBrowser getPersonManagementDomainBrowser() throws ARCASystemException {
        if (personManagementDomainBrowser == null) {
            // Unlike the two managers, the browser gets no user group list; its last two arguments
            // are passed as null.
            personManagementDomainBrowser = new PersonManagementDomainBrowserImpl(mgr, userSession, null, null);
        }
        return personManagementDomainBrowser;
    }
    
    /**
     * {@inheritDoc}
     */
    public PersonManagementDomainManager getPersonManagementDomainManager() throws ARCASystemException, ARCADirectoryException {
        if (personManagementDomainManager == null) {
            personManagementDomainManager = new PersonManagementDomainManagerImpl(mgr, userSession, userGroupList);
        }
        return personManagementDomainManager;
    }
    
    /**
     * {@inheritDoc}
     */
    public PersonManager getPersonManager() throws ARCASystemException, ARCADirectoryException {
        if (personManager == null) {
            personManager = new PersonManagerImpl(mgr, userSession, userGroupList);
        }
        return personManager;
    }
}
