/*
 * Service for one session that exposes a single application user context manager. It is built on
 * first request from the context manager, session and user group list held by the parent class,
 * then returned unchanged on each later call.
 */
package com.pelderio.arca;

import com.pelderio.arca.interfaces.ApplicationUserContextManager;
import com.pelderio.arca.services.ARCAApplicationUserContextManagerService;

import java.util.List;

class ARCAApplicationUserContextManagerServiceImpl extends ARCAManagementServiceImpl implements
        ARCAApplicationUserContextManagerService {
    protected ApplicationUserContextManager applicationUserContextManager;

    public ARCAApplicationUserContextManagerServiceImpl(ARCAContextManager mgr,
            ARCAUserSession userSession,
            List userGroupList) {
        super(mgr, userSession, userGroupList);
    }

    public ApplicationUserContextManager getApplicationUserContextManager() {
        // No super domain check is made here, unlike the extended manager served by the
        // application management service.
        if (this.applicationUserContextManager == null)
            this.applicationUserContextManager = new ApplicationUserContextManagerImpl(mgr,
                    userSession,
                    userGroupList);
        return this.applicationUserContextManager;
    }
}
