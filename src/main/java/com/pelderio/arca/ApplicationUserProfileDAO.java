package com.pelderio.arca;

import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectDITInfoManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;

/**
 * Cette classe permet d'accéder depuis l'annuaire à
 * la liste des applications auxquelles un utilisateur a accès ainsi que le
 * niveau d'accréditation qu'il a dans chaque application.
 */

class ApplicationUserProfileDAO extends GenericEntityUserProfileDAO {
	/**
	 * Filled on the first construction and reused afterwards. Concurrent first constructions may
	 * each run Class.forName, and each gets the same Class object for the same class loader.
	 */
	static Class applicationClass;
	
	private ApplicationDAO applicationDAO;
	private ObjectDITInfo applicationDITInfo;
	private RoleDAO roleDAO;
	private ApplicationUserContextDAO applicationUserContextDAO;


	/**
	 * Constructeur à partir d'une instance {@link ARCAContextManager}.
	 */
	public ApplicationUserProfileDAO(ARCAContextManager mgr) {
		super(mgr);
		ObjectDITInfoManager objectDITInfoManager = mgr.getObjectDITInfoManager();
		Class loadedClass = applicationClass;
		if (loadedClass == null) {
			try {
				loadedClass = Class.forName("com.pelderio.arca.Application");
			}
			catch (ClassNotFoundException cnfe) {
				// Turns the checked exception into an Error so the constructor does not have to
				// declare it.
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
			applicationClass = loadedClass;
		}
		// The base identifier from this DIT info is the search base for the overloads that take no
		// application domain.
		applicationDITInfo = objectDITInfoManager.getObjectDITInfo(loadedClass);
		applicationDAO = mgr.getObjectDAOManager().getApplicationDAO();
		roleDAO = mgr.getObjectDAOManager().getRoleDAO();
		applicationUserContextDAO = mgr.getObjectDAOManager().getApplicationUserContextDAO();
	}


	/**
	 * Retourne le profil d'un utilisateur pour une application.
	 * 
	 * @param application l'application.
	 * @param user l'utilisateur.
	 * @param userGroups la liste des groupes d'appartenance actuels de l'utilisateur.
	 * @return le profil utilisateur.
	 * @throws ARCASystemException.
	 * @throws ARCADirectoryException.
	 * @see #loadApplicationUserProfileSet(ApplicationUserProfileSet, List)
	 */
	public ApplicationUserProfile getApplicationUserProfile(Application application, Person user, List userGroups)
		throws ARCASystemException, ARCADirectoryException {
		// Roles are looked up within the user's super-domain and take the given groups into
		// account.
		List userRoleList = roleDAO.getRolesOf(application, user.getPersonSuperDomain().getARCAIdentifier(), user, userGroups);
		// Les rôles reçoivent leur application parente, comme dans buildApplicationIdToApplicationUserProfileMap
		for (int i = 0; i < userRoleList.size(); i++)
			((Role) userRoleList.get(i)).setParentEntity(application);
		ApplicationUserProfile applicationUserProfile = new ApplicationUserProfile(application, user, userRoleList);
		// The user context is fetched only for applications that support it, so otherwise the
		// profile has none.
		if (application.supportsUserContexts())
			applicationUserProfile.setApplicationUserContext(applicationUserContextDAO.getApplicationUserContext(application, user));
		return applicationUserProfile;
	}


	/**
	 * Charge dans l'ensemble des applications d'un domaine applicatif où un utilisateur a été identifié.
	 *
	 * @param applicationUserProfileSet l'ensemble des applications.
	 * @param applicationDomain le domaine d'applications.
	 * @param userGroupIdList la liste des groupes d'appartenance actuels de l'utilisateur.  
	 * @throws ARCASystemException.
	 * @throws ARCADirectoryException.
	 */
	public void loadApplicationUserProfileSet(ApplicationUserProfileSet applicationUserProfileSet, ApplicationDomain applicationDomain, List userGroupIdList)
		throws ARCASystemException, ARCADirectoryException {
		// Limits the search to the subtree of the given application domain.
		loadApplicationUserProfileSet(applicationUserProfileSet, applicationDomain.getARCAIdentifier(), userGroupIdList);
	}

	public void loadApplicationUserProfileSet(ApplicationUserProfileSet applicationUserProfileSet, ApplicationDomain applicationDomain, List userGroupIdList, Set applicationAttributeSet)
		throws ARCASystemException, ARCADirectoryException {
		loadApplicationUserProfileSet(applicationUserProfileSet, applicationDomain.getARCAIdentifier(), userGroupIdList, applicationAttributeSet);
	}

	/**
	 * Charge dans l'ensemble des applications où un utilisateur a été identifié.
	 *
	 * @param applicationUserProfileSet l'ensemble des applications.
	 * @param userGroupIdList la liste des groupes d'appartenance actuels de l'utilisateur.  
	 * @throws ARCASystemException.
	 * @throws ARCADirectoryException.
	 */
	public void loadApplicationUserProfileSet(ApplicationUserProfileSet applicationUserProfileSet, List userGroupIdList)
		throws ARCASystemException, ARCADirectoryException {
		// With no domain, the search covers the whole application base.
		loadApplicationUserProfileSet(applicationUserProfileSet, applicationDITInfo.getBaseId(), userGroupIdList);
	}

	/**
	 * Unlike the overload without an attribute set, this one reads applications from the directory
	 * rather than from the application cache.
	 */
	public void loadApplicationUserProfileSet(ApplicationUserProfileSet applicationUserProfileSet, List userGroupIdList, Set applicationAttributeSet)
		throws ARCASystemException, ARCADirectoryException {
		loadApplicationUserProfileSet(applicationUserProfileSet, applicationDITInfo.getBaseId(), userGroupIdList, applicationAttributeSet);
	}

	/**
	 * Construit une Map dont la clé est l'identifiant de l'application
	 * et la donnée associé est un objet ApplicationUserProfile.
	 */
	private Map buildApplicationIdToApplicationUserProfileMap(Person user, List userApplicationList, List userRoleList) {
		// Construction de la Map applicationIdToApplicationUserProfileMap
		Map applicationIdToApplicationUserProfileMap = new HashMap();
		// One profile per application, keyed by identifier. If an identifier appears twice, the
		// later application replaces the earlier one.
		for (int i = 0; i < userApplicationList.size(); i++) {
			Application userApplication = (Application) userApplicationList.get(i);
			applicationIdToApplicationUserProfileMap.put(userApplication.getARCAIdentifier(), new ApplicationUserProfile(userApplication, user));
		}
		// Association rôles / applications
		for (int i = 0; i < userRoleList.size(); i++) {
			Role userRole = (Role) userRoleList.get(i);
			// A role's identifier is a direct child of its application's identifier.
			ARCAIdentifier applicationId = userRole.getARCAIdentifier().getParent();
			// Every role's application must be in the loaded list. Otherwise the lookup gives null
			// and the next line throws NullPointerException.
			ApplicationUserProfile applicationUserProfile = (ApplicationUserProfile) applicationIdToApplicationUserProfileMap.get(applicationId);
			// Points the role at the loaded Application instance instead of whatever parent it had
			// before.
			userRole.setParentEntity(applicationUserProfile.getApplication());
			applicationUserProfile.addUserRole(userRole);
		}
		return applicationIdToApplicationUserProfileMap;
	}


	/**
	 * Charge les contextes applicatifs de l'utilisateur.
	 */
	private void loadApplicationUserContext(Person user, Map applicationIdToApplicationUserProfileMap)
	throws ARCASystemException, ARCADirectoryException {
		List applicationUserContextEntryList = applicationUserContextDAO.getApplicationUserContext(user);
		for (int i = 0; i < applicationUserContextEntryList.size(); i++) {
			LDAPEntry ldapEntry = (LDAPEntry) applicationUserContextEntryList.get(i); 
			ARCAIdentifier applicationUserContextId = new ARCAIdentifier(ldapEntry.getDN());
			// A context entry sits two levels below its application, so its grandparent is the
			// application identifier.
			ARCAIdentifier applicationId = applicationUserContextId.getParent().getParent();
			ApplicationUserProfile applicationUserProfile = (ApplicationUserProfile) applicationIdToApplicationUserProfileMap.get(applicationId);
			// A context whose application is not in the map, for example because the user has no
			// role there, is logged and ignored.
			if (applicationUserProfile != null) {
				applicationUserProfile.setApplicationUserContext(ldapEntry);
			}
			else {
				ARCALogService.info("ApplicationUserProfileDAO.loadApplicationUserContext() - User '" + user.getARCAIdentifier() + "' - Entry '" + applicationUserContextId + "' - Application not found");
			}
		}
	}


	/**
	 * Charge dans l'ensemble des applications où un utilisateur a été identifié.
	 *
	 * @param applicationUserProfileSet l'ensemble des applications.
	 * @param searchBaseId la base de recherche.
	 * @param userGroupIdList la liste des groupes d'appartenance actuels de l'utilisateur.  
	 * @throws ARCASystemException.
	 * @throws ARCADirectoryException.
	 */
	private void loadApplicationUserProfileSet(ApplicationUserProfileSet applicationUserProfileSet, ARCAIdentifier searchBaseId, List userGroupIdList)
		throws ARCASystemException, ARCADirectoryException {
		long beginTimeAll = System.currentTimeMillis();
		// Récupération des rôles pour tous les applications
		Person user = applicationUserProfileSet.getUser();
		// Roles are looked up for all applications under the search base in a single call. The
		// result decides which applications are loaded.
		List userRoleList = roleDAO.getRolesOf(searchBaseId, LDAPConnection.SCOPE_SUB, user.getPersonSuperDomain().getARCAIdentifier(), user, userGroupIdList);
		// No role means no application. The set is left unchanged and the audit records zero
		// counts.
		if (userRoleList.isEmpty()) {
			ARCAAuditService.auditPerformanceInfo(user.getIPN(), "getApplicationUserProfileSet (Cache: yes)", "Group(s): " + userGroupIdList.size() + " - Role(s): 0 - Application(s): 0", beginTimeAll);
			return;
		}
		
		// Récupération des applications
		Set userApplicationIdSet = getGenericEntityIdSetFromGenericGroupList(userRoleList);
		long beginTimeApplications = System.currentTimeMillis();
		// This path reads applications from the cache, which matches the "Cache : yes" audit
		// label.
		List userApplicationList = mgr.getCacheManager().getApplicationCache().getApplicationByIdSet(searchBaseId, userApplicationIdSet);
		ARCAAuditService.auditPerformanceDebug(user.getIPN(), "getApplicationsOf (Cache : yes)", "Application(s) : " + userApplicationList.size(), beginTimeApplications);

		// Construction de la Map applicationIdToApplicationUserProfileMap
		Map applicationIdToApplicationUserProfileMap = buildApplicationIdToApplicationUserProfileMap(user, userApplicationList, userRoleList);

		// The set keeps references to these profiles, so contexts attached afterwards are still
		// visible through it. A profile whose application is already in the set is not added.
		applicationUserProfileSet.addApplicationUserProfileCollection(applicationIdToApplicationUserProfileMap.values());
		
		// chargement des contextes applicatifs de l'utilisateur
		loadApplicationUserContext(user, applicationIdToApplicationUserProfileMap);
		
		ARCAAuditService.auditPerformanceInfo(user.getIPN(), "getApplicationUserProfileSet (Cache : yes)", "Group(s) : " + userGroupIdList.size() + " - Role(s): " + userRoleList.size() + " - Application(s): " + userApplicationList.size(), beginTimeAll);
	}

	
	/**
	 * Charge dans l'ensemble des applications où un utilisateur a été identifié.
	 * Note : La liste des attributs d'application à charger est utilisée uniquement pour les applications.
	 *
	 * @param applicationUserProfileSet l'ensemble des applications.
	 * @param searchBaseId la base de recherche.
	 * @param userGroupIdList la liste des groupes d'appartenance actuels de l'utilisateur.
	 * @param applicationAttributeSet liste des attributs d'application. 
	 * @throws ARCASystemException.
	 * @throws ARCADirectoryException.
	 */
	private void loadApplicationUserProfileSet(ApplicationUserProfileSet applicationUserProfileSet, ARCAIdentifier searchBaseId, List userGroupIdList, Set applicationAttributeSet)
		throws ARCASystemException, ARCADirectoryException {
		// This is the start of the total time that the final audit entry reports.
		long beginTimeAll = System.currentTimeMillis();
		// Récupération des rôles pour tous les applications
		Person user = applicationUserProfileSet.getUser();
		List userRoleList = roleDAO.getRolesOf(searchBaseId, LDAPConnection.SCOPE_SUB, user.getPersonSuperDomain().getARCAIdentifier(), user, userGroupIdList);
		if (userRoleList.isEmpty()) {
			ARCAAuditService.auditPerformanceInfo(user.getIPN(), "getApplicationUserProfileSet (Cache : no)", 
				"Group(s): " + userGroupIdList.size() + " - Role(s): 0 - Application(s): 0", beginTimeAll);
			return;
		}
		
		// Récupération des applications
		Set userApplicationIdSet = getGenericEntityIdSetFromGenericGroupList(userRoleList);
		long beginTimeApplications = System.currentTimeMillis();
		// Reads applications from the directory with only the requested attributes, bypassing the
		// application cache.
		List userApplicationList = applicationDAO.getApplicationByIdSet(searchBaseId, userApplicationIdSet, applicationAttributeSet);
		ARCAAuditService.auditPerformanceDebug(user.getIPN(), "getApplicationsOf (Cache : no)", "Application(s): " + userApplicationList.size(), beginTimeApplications);

		// Construction de la Map applicationIdToApplicationUserProfileMap
		Map applicationIdToApplicationUserProfileMap = buildApplicationIdToApplicationUserProfileMap(user, userApplicationList, userRoleList);

		applicationUserProfileSet.addApplicationUserProfileCollection(applicationIdToApplicationUserProfileMap.values());
		
		// chargement des contextes applicatifs de l'utilisateur
		loadApplicationUserContext(user, applicationIdToApplicationUserProfileMap);
		
		ARCAAuditService.auditPerformanceInfo(user.getIPN(), "getApplicationUserProfileSet (Cache : no)",
			"Group(s): " + userGroupIdList.size() + " - Role(s): " + userRoleList.size() + " - Application(s): " + userApplicationList.size(), beginTimeAll);
	}

}
