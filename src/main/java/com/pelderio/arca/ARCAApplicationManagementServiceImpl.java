/*
 * Application management service for one user session that lazily builds and caches six helper
 * objects from the context manager, the session and, for some, the user group list held by the
 * parent class. Two getters choose the implementation from the session user's person super domain
 * ID. The first four listed domains get one variant and the suppliers domain another. The clients
 * domain is refused with an alert and an access control exception, and any other ID is logged and
 * raised as an internal error. Once built, a helper is shared by every later call on the same
 * instance.
 */
package com.pelderio.arca;

import com.pelderio.arca.interfaces.ApplicationManager;
import com.pelderio.arca.interfaces.ApplicationUserContextManagerExt;
import com.pelderio.arca.interfaces.GroupFinder;
import com.pelderio.arca.interfaces.PersonManagementDomainBrowser;
import com.pelderio.arca.interfaces.RoleFinder;
import com.pelderio.arca.interfaces.RoleManager;
import com.pelderio.arca.services.ARCAApplicationManagementService;

import java.util.List;

class ARCAApplicationManagementServiceImpl extends ARCAManagementServiceImpl implements
        ARCAApplicationManagementService {
    /**
     * Each field stays null until its getter first runs, then holds the one instance that getter
     * returns from then on.
     */
    protected ApplicationManager            applicationManager;
    protected ApplicationUserContextManagerExt applicationUserContextManagerExt;
    protected GroupFinder                   groupFinder;
    protected PersonManagementDomainBrowser personManagementDomainBrowser;
    protected RoleFinder                    roleFinder;
    protected RoleManager                   roleManager;

    public ARCAApplicationManagementServiceImpl(ARCAContextManager mgr, ARCAUserSession userSession, List userGroupList) {
        super(mgr, userSession, userGroupList);
    }

    public ApplicationManager getApplicationManager() throws ARCASystemException, ARCADirectoryException {
        if (this.applicationManager == null)
            this.applicationManager = new ApplicationManagerImpl(mgr, userSession, userGroupList);
        return this.applicationManager;
    }

    public ApplicationUserContextManagerExt getApplicationUserContextManagerExt()
            throws ARCASystemException,
                   ARCADirectoryException,
                   ARCASecurityException {
        // The switch runs only while the field is null, so once an instance is cached later calls
        // skip the domain check. Both throwing branches leave the field null, so each retry
        // re-reads the domain and throws again.
        if (this.applicationUserContextManagerExt == null)
            // Implementation depends on the user's person super domain ID
            switch (userSession.getUser().getPersonSuperDomain().getID()) {
                // These four super domain IDs fall through to one implementation; adding an ID
                // here changes which context manager its users receive.
                case PersonSuperDomain.RENAULT:
                case PersonSuperDomain.NISSAN_EUROPE:
                case PersonSuperDomain.NISSAN_NORTH_AMERICA:
                case PersonSuperDomain.NISSAN_MOTORS_LIMITED:
                    this.applicationUserContextManagerExt = new ApplicationUserContextManagerExtRenaultImpl(mgr,
                            userSession, userGroupList);
                    break;
                // The suppliers super domain gets its own implementation, built with the same
                // three arguments.
                case PersonSuperDomain.RENAULT_SUPPLIERS:
                    this.applicationUserContextManagerExt = new ApplicationUserContextManagerExtSupplierImpl(mgr,
                            userSession, userGroupList);
                    break;
                // Users of this domain are denied: the alert logs their DN before the access
                // control exception names the refused service.
                case PersonSuperDomain.DVSP_CLIENTS:
                    ARCALogService.alert(getClass().getName()
                            + ".getApplicationUserContextManagerExt() - User: "
                            + userSession.getUser().getDN()
                            + " - Unauthorized service");
                    throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(),
                            "ApplicationUserContextManagerExt");
                // Any ID not listed above is treated as an internal error rather than an access
                // denial, so the log and exception carry the domain's identifier instead of the
                // user's.
                default:
                    ARCALogService.alert(getClass().getName()
                            + ".getApplicationUserContextManagerExt() - Unexpected PersonSuperDomain: "
                            + userSession.getUser().getPersonSuperDomain().getARCAIdentifier());
                    throw new ARCAInternalException(getClass().getName(),
                            "getApplicationUserContextManagerExt()",
                            "Unexpected PersonSuperDomain: "
                                    + userSession.getUser().getPersonSuperDomain().getARCAIdentifier());
            }
        return this.applicationUserContextManagerExt;
    }

    public GroupFinder getGroupFinder() throws ARCASystemException, ARCADirectoryException {
        if (this.groupFinder == null)
            this.groupFinder = new GroupFinderImpl(mgr, userSession);
        return this.groupFinder;
    }

    public PersonManagementDomainBrowser getPersonManagementDomainBrowser() throws ARCASystemException {
        // The last two constructor arguments are passed as null; this service supplies no value
        // for them.
        if (this.personManagementDomainBrowser == null)
            this.personManagementDomainBrowser = new PersonManagementDomainBrowserImpl(mgr,
                    userSession,
                    null,
                    null);
        return this.personManagementDomainBrowser;
    }

    public RoleFinder getRoleFinder() throws ARCASystemException, ARCADirectoryException {
        if (this.roleFinder == null)
            this.roleFinder = new RoleFinderImpl(mgr, userSession);
        return this.roleFinder;
    }

    public RoleManager getRoleManager() throws ARCASystemException, ARCADirectoryException, ARCASecurityException {
        // Same domain dispatch as getApplicationUserContextManagerExt; when a super domain is
        // added, both switches need the same case so the two getters agree on who is served and
        // who is refused.
        if (this.roleManager == null)
            // Implementation depends on the user's person super domain ID
            switch (userSession.getUser().getPersonSuperDomain().getID()) {
                case PersonSuperDomain.RENAULT:
                case PersonSuperDomain.NISSAN_EUROPE:
                case PersonSuperDomain.NISSAN_NORTH_AMERICA:
                case PersonSuperDomain.NISSAN_MOTORS_LIMITED:
                    this.roleManager = new RoleManagerRenaultImpl(mgr, userSession, userGroupList);
                    break;
                case PersonSuperDomain.RENAULT_SUPPLIERS:
                    this.roleManager = new RoleManagerSupplierImpl(mgr, userSession, userGroupList);
                    break;
                // The refusal names "RoleManager" as the service, matching this getter.
                case PersonSuperDomain.DVSP_CLIENTS:
                    ARCALogService.alert(getClass().getName()
                            + ".getRoleManager() - User: "
                            + userSession.getUser().getDN()
                            + " - Unauthorized service");
                    throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(),
                            "RoleManager");
                default:
                    ARCALogService.alert(getClass().getName()
                            + ".getRoleManager() - Unexpected PersonSuperDomain: "
                            + userSession.getUser().getPersonSuperDomain().getARCAIdentifier());
                    throw new ARCAInternalException(getClass().getName(),
                            "getRoleManager()",
                            "Unexpected PersonSuperDomain: "
                                    + userSession.getUser().getPersonSuperDomain().getARCAIdentifier());
            }
        return this.roleManager;
    }
}
