/*
 * Account management service for one user session that hands out an account manager and a person
 * finder. Each is built from the shared context manager and session on first request, then reused
 * for later calls on the same instance.
 */
package com.pelderio.arca;

import com.pelderio.arca.interfaces.AccountManager;
import com.pelderio.arca.interfaces.PersonFinder;
import com.pelderio.arca.services.ARCAAccountManagementService;

class ARCAAccountManagementServiceImpl extends ARCABasicServiceImpl implements ARCAAccountManagementService {

    protected AccountManager accountManager;


    public ARCAAccountManagementServiceImpl(ARCAContextManager mgr, ARCAUserSession userSession) {
        super(mgr, userSession);
    }

    public AccountManager getAccountManager() throws ARCASystemException {
        if (this.accountManager == null) {
            // Created only on the first call; every later call returns this same manager.
            this.accountManager = new AccountManagerImpl(mgr, userSession);
        }
        return this.accountManager;
    }

    public PersonFinder getPersonFinder() throws ARCASystemException, ARCADirectoryException {
        if (this.personFinder == null) {
            // Every person finder built here gets false as its third constructor argument, and the
            // inherited field caches it after the first call.
            this.personFinder = new PersonFinderImpl(mgr, userSession, false);
        }
        return this.personFinder;
    }

}
