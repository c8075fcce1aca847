/*
 * Represents one authenticated user's working session. It holds the session's Person and builds,
 * on first request, the readers and services that act on that session's behalf, then reuses them
 * for the life of the object. Profile lookups for the session user are cached in maps and fields,
 * while lookups for any other Person go to the DAOs on every call. Most lookups for the session
 * user share one list of the user's group identifiers, which getUserGroupIdList loads once.
 * Several profile-set methods only work when the context manager's application or groups-set cache
 * is enabled, and they throw ARCAUnavailableCacheException otherwise.
 */
package com.pelderio.arca;

import com.pelderio.arca.auth.AuthenticationInfo;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCAPermission;
import com.pelderio.arca.internal.PermissionManager;
import com.pelderio.arca.internal.ReferentialDescriptor;
import com.pelderio.arca.services.ARCAAccountManagementService;
import com.pelderio.arca.services.ARCAApplicationManagementService;
import com.pelderio.arca.services.ARCAApplicationUserContextManagerService;
import com.pelderio.arca.services.ARCABasicService;
import com.pelderio.arca.services.ARCAGroupsSetManagementService;
import com.pelderio.arca.services.ARCAPersonManagementService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ARCAUserSession
{
	protected ARCAAccountManagementService accountManagementService;
	protected ARCAApplicationManagementService applicationManagementService;
	protected ApplicationReader applicationReader;
	protected ApplicationUserContextElementMetaDataReader applicationUserContextElementMetaDataReader;
	protected ARCAApplicationUserContextManagerService applicationUserContextManagerService;
	protected ApplicationUserProfileDAO applicationUserProfileDAO;
	/**
	 * Caches the session user's application profiles, keyed by the application's ARCA identifier.
	 * Because it is a Hashtable, putting a null identifier or a null profile throws
	 * NullPointerException rather than storing an entry.
	 */
	protected Map applicationUserProfileMap = new Hashtable();
	protected AuthenticationInfo authenticationInfo;
	protected ARCABasicService basicService;
	protected CategoryReader categoryReader;
	protected GenericEntityDomainReader genericEntityDomainReader;
	/**
	 * Set built by the attribute-name overload of getApplicationUserProfileSet. It is kept apart
	 * from the cached set below, so the attribute-loaded and the plain variants never overwrite
	 * each other.
	 */
	protected ApplicationUserProfileSet globalApplicationUserProfileSet;
	/**
	 * Set built by the no-argument getApplicationUserProfileSet, which loads no attributes and is
	 * reachable only while the application cache is enabled.
	 */
	protected ApplicationUserProfileSet globalCachedApplicationUserProfileSet;
	/**
	 * Plain groups-set profile set for the session user, filled only through the cache-checked
	 * no-argument overload.
	 */
	protected GroupsSetUserProfileSet globalCachedGroupsSetUserProfileSet;
	/**
	 * Attribute-loaded groups-set profile set for the session user. It is filled on the first call
	 * to the attribute-name overload.
	 */
	protected GroupsSetUserProfileSet globalGroupsSetUserProfileSet;
	protected GroupDAO groupDAO;
	protected GroupReader groupReader;
	protected ARCAGroupsSetManagementService groupsSetManagementService;
	protected GroupsSetReader groupsSetReader;
	protected GroupsSetUserProfileDAO groupsSetUserProfileDAO;
	/**
	 * Caches the session user's groups-set profiles, keyed by the groups set's ARCA identifier.
	 * Like the application map, it cannot hold null keys or values.
	 */
	protected Map groupsSetUserProfileMap = new Hashtable();
	protected ARCAContextManager mgr;
	protected PermissionManager permissionManager;
	protected ARCAPersonManagementService personManagementService;
	protected PersonReader personReader;
	protected PersonSuperDomainReader personSuperDomainReader;
	/**
	 * Holds one ReferentialUnitReader per referential name. The map is a plain HashMap, so every
	 * access goes through getReferentialUnitReader, which synchronizes on the map itself.
	 */
	protected Map referentialNameToReferentialUnitReaderMap = new HashMap();
	protected RoleReader roleReader;
	/**
	 * A null value means no transient language is set. setTransientPreferredLanguage never stores
	 * an empty or blank string here.
	 */
	protected String transientPreferredLanguage;
	protected Person user;
	/**
	 * Stays null until getUserGroupIdList first runs. After that the same list instance is handed
	 * to every service and DAO call for the session user.
	 */
	protected List userGroupIdList = null;
	protected VisibilityManager visibilityManager;

	/**
	 * The constructor is package-private, so sessions are created inside this package. The
	 * authentication check runs before any field is set, so no session object exists without
	 * AuthenticationInfo. The warning message reads the user's identifier, so the user must be
	 * non-null to reach the exception.
	 */
	ARCAUserSession(ARCAContextManager mgr, Person user, AuthenticationInfo authInfo, VisibilityManager visibilityManager) throws ARCASystemException, ARCADirectoryException, ARCASecurityException
	{
		// Journalisation
		if (authInfo == null)
        {
			ARCALogService.warning(new StringBuffer("ARCAUserSession() - User '").append(user.getARCAIdentifier()).append("' - No authentication").toString());
			throw new ARCANoAuthenticationException();
        }
        
		this.mgr = mgr;
		this.user = user;
		authenticationInfo = authInfo;
		this.visibilityManager = visibilityManager;

		// Recherche de DAO
		permissionManager = mgr.getPermissionManager();
		// The DAOs are fetched once at construction, and every later lookup uses these references
		// instead of asking the manager again.
		applicationUserProfileDAO = mgr.getObjectDAOManager().getApplicationUserProfileDAO();
		groupDAO = mgr.getObjectDAOManager().getGroupDAO();
		groupsSetUserProfileDAO = mgr.getObjectDAOManager().getGroupsSetUserProfileDAO();
	}

	public void clearTransientPreferredLanguage()
	{
		transientPreferredLanguage = null;
	}

	public ARCAAccountManagementService getAccountManagementService() throws ARCASystemException, ARCADirectoryException
	{
		// Created on first call and reused afterwards. The service receives this session, so it
		// acts with this session's identity.
		if (accountManagementService == null)
			accountManagementService = new ARCAAccountManagementServiceImpl(mgr, this);
		return accountManagementService;
	}

	public ARCAApplicationManagementService getApplicationManagementService() throws ARCASystemException, ARCADirectoryException
	{
		if (applicationManagementService == null)
			applicationManagementService = new ARCAApplicationManagementServiceImpl(mgr, this, getUserGroupIdList());
		return applicationManagementService;
	}

	public ApplicationReader getApplicationReader()
	{
		if (applicationReader == null)
			applicationReader = new ApplicationReader(mgr, this);
		return applicationReader;
	}

	public ApplicationUserContextElementMetaDataReader getApplicationUserContextElementMetaDataReader()
	{
		if (applicationUserContextElementMetaDataReader == null)
			applicationUserContextElementMetaDataReader = new ApplicationUserContextElementMetaDataReader(mgr, this);
		return applicationUserContextElementMetaDataReader;
	}

	public ARCAApplicationUserContextManagerService getApplicationUserContextManagerService() throws ARCASystemException, ARCADirectoryException
	{
		if (applicationUserContextManagerService == null)
			applicationUserContextManagerService = new ARCAApplicationUserContextManagerServiceImpl(mgr, this, getUserGroupIdList());
		return applicationUserContextManagerService;
	}

	public ApplicationUserProfile getApplicationUserProfile(Application application) throws ARCASystemException, ARCADirectoryException
	{
		// A cache hit returns at once with no DAO access. This cache covers only the session user,
		// through this overload or the Person overload when it is given the same user.
		ApplicationUserProfile applicationUserProfile = (ApplicationUserProfile) applicationUserProfileMap.get(application.getARCAIdentifier());
		if (applicationUserProfile != null)
			return applicationUserProfile;

		// On a miss, the DAO query uses the session's memoized group identifiers, and the result
		// is stored under the same identifier used for the lookup.
		applicationUserProfile = applicationUserProfileDAO.getApplicationUserProfile(application, user, getUserGroupIdList());
		applicationUserProfileMap.put(application.getARCAIdentifier(), applicationUserProfile);
		return applicationUserProfile;
	}

	public ApplicationUserProfile getApplicationUserProfile(Application application, Person user) throws ARCASystemException, ARCADirectoryException
	{
		// Compares the users with equals. A match goes through the cached path. Any other person
		// costs a fresh group-membership query and a fresh profile query on every call, and
		// neither result is stored.
		if (this.user.equals(user))
			return getApplicationUserProfile(application);
		else
		{
			// Recherche des identifiants des groupes dont le user est membre
			List groupIdList = groupDAO.getGroupsIdentifiersOf(user.getPersonSuperDomain().getARCAIdentifier(), user);

			// Recherche de l'application user profile
			return applicationUserProfileDAO.getApplicationUserProfile(application, user, groupIdList);
		}
	}

	public ApplicationUserProfileSet getApplicationUserProfileSet() throws ARCASystemException, ARCADirectoryException
	{
		// Vérification de l'utilisation du cache
		if (!mgr.getCacheManager().useApplicationCache())
		{
			ARCALogService.warning("ARCAUserSession.getApplicationUserProfileSet() - Application cache is not enabled");
			throw new ARCAUnavailableCacheException("Application");
		}

		// Test si l'ApplicationUserProfileSet du user a déjà été construit et est donc présent dans le cache
		if (globalCachedApplicationUserProfileSet != null)
			return globalCachedApplicationUserProfileSet;

		// ApplicationUserProfileSet non trouée dans le cache : construire la liste sans attributs
		globalCachedApplicationUserProfileSet = new ApplicationUserProfileSet(user);
		// Loads profiles without attributes, using the session user's group identifiers. Later
		// calls return this same object unchanged.
		applicationUserProfileDAO.loadApplicationUserProfileSet(globalCachedApplicationUserProfileSet, getUserGroupIdList());
		return globalCachedApplicationUserProfileSet;
	}

	/**
	 * Never cached, even for the session user, and the group identifiers are always recomputed for
	 * the given person instead of using the memoized list.
	 */
	public ApplicationUserProfileSet getApplicationUserProfileSet(ApplicationDomain domain, Person user) throws ARCASystemException, ARCADirectoryException
	{
		// Vérification de l'utilisation du cache
		if (!mgr.getCacheManager().useApplicationCache())
		{
			ARCALogService.warning("ARCAUserSession.getApplicationUserProfileSet() - Application cache is not enabled");
			throw new ARCAUnavailableCacheException("Application");
		}

		// Recherche des identifiants des groupes dont le user est membre
		List groupIdList = groupDAO.getGroupsIdentifiersOf(user.getPersonSuperDomain().getARCAIdentifier(), user);

		// Recherche des applications user profile : construire la liste sans attributs
		ApplicationUserProfileSet applicationUserProfileSet = new ApplicationUserProfileSet(user);
		applicationUserProfileDAO.loadApplicationUserProfileSet(applicationUserProfileSet, domain, groupIdList);
		return applicationUserProfileSet;
	}

	/**
	 * Unlike the other domain overload, this one does no cache-flag check, so it works with the
	 * application cache disabled.
	 */
	public ApplicationUserProfileSet getApplicationUserProfileSet(ApplicationDomain domain, Person user, ARCAAttributeName[] attributeNames) throws ARCASystemException, ARCADirectoryException
	{
		// Transformation en ensemble des identifiants des annotations
		Set applicationAttributeNameSet = new HashSet();
		// Copying into a set merges duplicate attribute names. A null array fails with
		// NullPointerException when length is read, and an empty array yields an empty set.
		for (int i = 0; i < attributeNames.length; i++)
			applicationAttributeNameSet.add(attributeNames[i]);

		// Recherche des identifiants des groupes dont le user est membre
		List groupIdList = groupDAO.getGroupsIdentifiersOf(user.getPersonSuperDomain().getARCAIdentifier(), user);

		// Recherche des applications user profile : construire la liste avec attributs
		ApplicationUserProfileSet applicationUserProfileSet = new ApplicationUserProfileSet(user);
		applicationUserProfileDAO.loadApplicationUserProfileSet(applicationUserProfileSet, domain, groupIdList, applicationAttributeNameSet);
		return applicationUserProfileSet;
	}

	/**
	 * Only the first call decides the contents: once built, the set is returned whatever
	 * attributeNames is passed later. For example, a first call with [A] followed by a call with
	 * [B] returns the set loaded for A.
	 */
	public ApplicationUserProfileSet getApplicationUserProfileSet(ARCAAttributeName[] attributeNames) throws ARCASystemException, ARCADirectoryException
	{
		// Test si l'ApplicationUserProfileSet du user a déjà été construit
		if (globalApplicationUserProfileSet != null)
			return globalApplicationUserProfileSet;

		// Transformation en ensemble des identifiants des annotations
		Set applicationAttributeNameSet = new HashSet();
		for (int i = 0; i < attributeNames.length; i++)
			applicationAttributeNameSet.add(attributeNames[i]);

		// ApplicationUserProfileSet non trouée dans le cache : construire la liste avec attributs
		globalApplicationUserProfileSet = new ApplicationUserProfileSet(user);
		// Loads attributes as well as profiles, using the session user's memoized group
		// identifiers.
		applicationUserProfileDAO.loadApplicationUserProfileSet(globalApplicationUserProfileSet, getUserGroupIdList(), applicationAttributeNameSet);
		return globalApplicationUserProfileSet;
	}

	/**
	 * The cache check comes before the user comparison, so requests about another person also fail
	 * when the application cache is disabled.
	 */
	public ApplicationUserProfileSet getApplicationUserProfileSet(Person user) throws ARCASystemException, ARCADirectoryException
	{
		// Vérification de l'utilisation du cache
		if (!mgr.getCacheManager().useApplicationCache())
		{
			ARCALogService.warning("ARCAUserSession.getApplicationUserProfileSet() - Application cache is not enabled");
			throw new ARCAUnavailableCacheException("Application");
		}

		// For the session user this goes to the cached no-argument overload. Otherwise it builds a
		// fresh, uncached set without attributes for that person.
		if (this.user.equals(user))
			return getApplicationUserProfileSet();
		else
		{
			// Recherche des identifiants des groupes dont le user est membre
			List groupIdList = groupDAO.getGroupsIdentifiersOf(user.getPersonSuperDomain().getARCAIdentifier(), user);

			// Recherche des applications user profile : construire la liste sans attributs
			ApplicationUserProfileSet applicationUserProfileSet = new ApplicationUserProfileSet(user);
			applicationUserProfileDAO.loadApplicationUserProfileSet(applicationUserProfileSet, groupIdList);
			return applicationUserProfileSet;
		}
	}

	public ApplicationUserProfileSet getApplicationUserProfileSet(Person user, ARCAAttributeName[] attributeNames) throws ARCASystemException, ARCADirectoryException
	{
		// No cache-flag check here. For the session user, the result comes from the
		// first-call-wins field described in the attribute overload above.
		if (this.user.equals(user))
			return getApplicationUserProfileSet(attributeNames);
		else
		{
			// Transformation en ensemble des identifiants des annotations
			Set applicationAttributeNameSet = new HashSet();
			// Duplicate names collapse in the set. A null array throws before any DAO call.
			for (int i = 0; i < attributeNames.length; i++)
				applicationAttributeNameSet.add(attributeNames[i]);

			// Recherche des identifiants des groupes dont le user est membre
			List groupIdList = groupDAO.getGroupsIdentifiersOf(user.getPersonSuperDomain().getARCAIdentifier(), user);

			// Recherche des applications user profile : construire la liste avec attributs
			ApplicationUserProfileSet applicationUserProfileSet = new ApplicationUserProfileSet(user);
			applicationUserProfileDAO.loadApplicationUserProfileSet(applicationUserProfileSet, groupIdList, applicationAttributeNameSet);
			return applicationUserProfileSet;
		}
	}

	public AuthenticationInfo getAuthenticationInfo()
	{
		return authenticationInfo;
	}

	public ARCABasicService getBasicService()
	{
		if (basicService == null)
			basicService = new ARCABasicServiceImpl(mgr, this);
		return basicService;
	}

	public CategoryReader getCategoryReader()
	{
		if (categoryReader == null)
			categoryReader = new CategoryReader(mgr, this);
		return categoryReader;
	}

	public GenericEntityDomainReader getGenericEntityDomainReader()
	{
		if (genericEntityDomainReader == null)
			genericEntityDomainReader = new GenericEntityDomainReader(mgr, this);
		return genericEntityDomainReader;
	}

	public GroupReader getGroupReader()
	{
		if (groupReader == null)
			groupReader = new GroupReader(mgr, this);
		return groupReader;
	}

	public ARCAGroupsSetManagementService getGroupsSetManagementService() throws ARCASystemException, ARCADirectoryException
	{
		if (groupsSetManagementService == null)
			groupsSetManagementService = new ARCAGroupsSetManagementServiceImpl(mgr, this, getUserGroupIdList());
		return groupsSetManagementService;
	}

	public GroupsSetReader getGroupsSetReader()
	{
		if (groupsSetReader == null)
			groupsSetReader = new GroupsSetReader(mgr, this);
		return groupsSetReader;
	}

	public GroupsSetUserProfile getGroupsSetUserProfile(GroupsSet groupsSet) throws ARCASystemException, ARCADirectoryException
	{
		// Cache hit by the groups set's ARCA identifier. Unlike the application profile, the DAO
		// needs only the user and no group identifiers.
		GroupsSetUserProfile groupsSetUserProfile = (GroupsSetUserProfile) groupsSetUserProfileMap.get(groupsSet.getARCAIdentifier());
		if (groupsSetUserProfile != null)
			return groupsSetUserProfile;

		// Stored after the DAO call, so a lookup that throws leaves no entry and the next call
		// retries.
		groupsSetUserProfile = groupsSetUserProfileDAO.getGroupsSetUserProfile(groupsSet, user);
		groupsSetUserProfileMap.put(groupsSet.getARCAIdentifier(), groupsSetUserProfile);
		return groupsSetUserProfile;
	}

	public GroupsSetUserProfile getGroupsSetUserProfile(GroupsSet groupsSet, Person user) throws ARCASystemException, ARCADirectoryException
	{
		// Only the session user's profiles are cached. Any other person triggers a DAO query on
		// every call.
		if (this.user.equals(user))
			return getGroupsSetUserProfile(groupsSet);
		else
			return groupsSetUserProfileDAO.getGroupsSetUserProfile(groupsSet, user);
	}

	public GroupsSetUserProfileSet getGroupsSetUserProfileSet() throws ARCASystemException, ARCADirectoryException
	{
		// Vérification de l'utilisation du cache
		if (!mgr.getCacheManager().useGroupsSetCache())
		{
			ARCALogService.warning("ARCAUserSession.getGroupsSetUserProfileSet() - GroupsSet cache is not enabled");
			throw new ARCAUnavailableCacheException("GroupsSet");
		}

		// Test si l'GroupsSetUserProfileSet du user a déjà été construit et est donc présent dans le cache
		if (globalCachedGroupsSetUserProfileSet != null)
			return globalCachedGroupsSetUserProfileSet;

		// GroupsSetUserProfileSet non trouée dans le cache : construire la liste
		globalCachedGroupsSetUserProfileSet = new GroupsSetUserProfileSet(user);
		// The set is built around the session user and loaded without attributes, then reused by
		// every later call.
		groupsSetUserProfileDAO.loadGroupsSetUserProfileSet(globalCachedGroupsSetUserProfileSet);
		return globalCachedGroupsSetUserProfileSet;
	}

	/**
	 * No cache-flag check. As with the application variant, the first call's attribute names fix
	 * the contents of the reused set.
	 */
	public GroupsSetUserProfileSet getGroupsSetUserProfileSet(ARCAAttributeName[] attributeNames) throws ARCASystemException, ARCADirectoryException
	{
		// Test si l'GroupsSetUserProfileSet du user a déjà été construit
		if (globalGroupsSetUserProfileSet != null)
			return globalGroupsSetUserProfileSet;

		// Transformation en ensemble des identifiants des annotations
		Set groupsSetAttributeNameSet = new HashSet();
		for (int i = 0; i < attributeNames.length; i++)
			groupsSetAttributeNameSet.add(attributeNames[i]);

		// GroupsSetUserProfileSet non trouée dans le cache : construire la liste avec attributs
		globalGroupsSetUserProfileSet = new GroupsSetUserProfileSet(user);
		groupsSetUserProfileDAO.loadGroupsSetUserProfileSet(globalGroupsSetUserProfileSet, groupsSetAttributeNameSet);
		return globalGroupsSetUserProfileSet;
	}

	/**
	 * Never cached. The person reaches the DAO only through the set constructed for them, together
	 * with the domain filter.
	 */
	public GroupsSetUserProfileSet getGroupsSetUserProfileSet(GroupsSetDomain domain, Person user) throws ARCASystemException, ARCADirectoryException
	{
		// Vérification de l'utilisation du cache
		if (!mgr.getCacheManager().useGroupsSetCache())
		{
			ARCALogService.warning("ARCAUserSession.getGroupsSetUserProfileSet() - GroupsSet cache is not enabled");
			throw new ARCAUnavailableCacheException("GroupsSet");
		}

		// Construire la liste des GroupsSetUserProfile
		GroupsSetUserProfileSet groupsSetUserProfileSet = new GroupsSetUserProfileSet(user);
		groupsSetUserProfileDAO.loadGroupsSetUserProfileSet(groupsSetUserProfileSet, domain);
		return groupsSetUserProfileSet;
	}

	public GroupsSetUserProfileSet getGroupsSetUserProfileSet(GroupsSetDomain domain, Person user, ARCAAttributeName[] attributeNames) throws ARCASystemException, ARCADirectoryException
	{
		// Transformation en ensemble des identifiants des annotations
		Set groupsSetAttributeNameSet = new HashSet();
		// Duplicate attribute names collapse, and a null array fails before any set is built.
		for (int i = 0; i < attributeNames.length; i++)
			groupsSetAttributeNameSet.add(attributeNames[i]);

		// Construire la liste des GroupsSetUserProfile
		GroupsSetUserProfileSet groupsSetUserProfileSet = new GroupsSetUserProfileSet(user);
		// No cache-flag check and no caching, even when the person is the session user.
		groupsSetUserProfileDAO.loadGroupsSetUserProfileSet(groupsSetUserProfileSet, domain, groupsSetAttributeNameSet);
		return groupsSetUserProfileSet;
	}

	public GroupsSetUserProfileSet getGroupsSetUserProfileSet(Person user) throws ARCASystemException, ARCADirectoryException
	{
		// Vérification de l'utilisation du cache
		if (!mgr.getCacheManager().useGroupsSetCache())
		{
			ARCALogService.warning("ARCAUserSession.getGroupsSetUserProfileSet() - GroupsSet cache is not enabled");
			throw new ARCAUnavailableCacheException("GroupsSet");
		}

		// The cache check above runs first for every person, and only the session user goes
		// through the reused set.
		if (this.user.equals(user))
			return getGroupsSetUserProfileSet();
		else
		{
			// Construire la liste des GroupsSetUserProfile
			GroupsSetUserProfileSet groupsSetUserProfileSet = new GroupsSetUserProfileSet(user);
			// A fresh set for the other person, loaded without attributes on every call.
			groupsSetUserProfileDAO.loadGroupsSetUserProfileSet(groupsSetUserProfileSet);
			return groupsSetUserProfileSet;
		}
	}

	public GroupsSetUserProfileSet getGroupsSetUserProfileSet(Person user, ARCAAttributeName[] attributeNames) throws ARCASystemException, ARCADirectoryException
	{
		// The session user is served from the first-call-wins attribute set. Other people get a
		// fresh set each time.
		if (this.user.equals(user))
			return getGroupsSetUserProfileSet(attributeNames);
		else
		{
			// Transformation en ensemble des identifiants des annotations
			Set groupsSetAttributeNameSet = new HashSet();
			for (int i = 0; i < attributeNames.length; i++)
				groupsSetAttributeNameSet.add(attributeNames[i]);

			// Construire la liste des GroupsSetUserProfile
			GroupsSetUserProfileSet groupsSetUserProfileSet = new GroupsSetUserProfileSet(user);
			groupsSetUserProfileDAO.loadGroupsSetUserProfileSet(groupsSetUserProfileSet, groupsSetAttributeNameSet);
			return groupsSetUserProfileSet;
		}
	}

	public ARCAPersonManagementService getPersonManagementService() throws ARCASystemException, ARCADirectoryException
	{
		// Receives the session's group identifiers at creation. A later change in membership is
		// not seen, because both the list and the service are memoized.
		if (personManagementService == null)
			personManagementService = new ARCAPersonManagementServiceImpl(mgr, this, getUserGroupIdList());
		return personManagementService;
	}

	public PersonReader getPersonReader()
	{
		if (personReader == null)
			personReader = new PersonReader(mgr, this);
		return personReader;
	}

	public PersonSuperDomainReader getPersonSuperDomainReader()
	{
		if (personSuperDomainReader == null)
			personSuperDomainReader = new PersonSuperDomainReader(mgr, this);
		return personSuperDomainReader;
	}

	public ReferentialUnitReader getReferentialUnitReader(String referentialName) throws ARCAReferentialException
	{
		// Locks the map for the whole lookup-or-create sequence, so concurrent callers asking for
		// the same name all get one reader instance.
		synchronized (referentialNameToReferentialUnitReaderMap)
		{
			// Rechercher un ReferentialUnitReader correspondant à la demande
			ReferentialUnitReader referentialUnitReader = (ReferentialUnitReader) referentialNameToReferentialUnitReaderMap.get(referentialName);
			if (referentialUnitReader != null)
				// Le ReferentialUnitReader a déjà été demandé, il a donc déjà été construit et est associé au nom du référentiel dans la Map 
				return referentialUnitReader;

			// Le ReferentialUnitReader n'a encore jamais été demandé : rechercher le ReferentialDescriptor associée au nom du référentiel
			ReferentialDescriptor referentialDescriptor = mgr.getReferentialManager().getReferentialDescriptor(referentialName);
			// An unregistered name logs an alert and throws. Nothing is stored, so a later call
			// for the same name repeats the descriptor lookup.
			if (referentialDescriptor == null)
			{
				// Le nom du référentiel n'est pas enregistré
				ARCALogService.alert(new StringBuffer("ARCAUserSession.getReferentialUnitReader() - ReferentialName '").append(referentialName).append("' - Unknown referential").toString());
				throw new ARCAUnknownReferentialException(referentialName);
			}

			// En déduire le ReferentialUnitReader et le stocker dans la Map
			referentialUnitReader = new ReferentialUnitReader(mgr, this, referentialDescriptor);
			referentialNameToReferentialUnitReaderMap.put(referentialName, referentialUnitReader);
			return referentialUnitReader;
		}
	}

	public RoleReader getRoleReader()
	{
		if (roleReader == null)
			roleReader = new RoleReader(mgr, this);
		return roleReader;
	}

	public String getTransientPreferredLanguage()
	{
		return transientPreferredLanguage;
	}

	public Person getUser()
	{
		return user;
	}

	public boolean hasPermission(ARCAPermission permission)
	{
		// Permissions are resolved against the user's person super domain, not against the user
		// directly, so all users sharing that super domain get the same answer.
		return permissionManager.hasPermission(user.getPersonSuperDomain(), permission);
	}

	public boolean hasTransientPreferredLanguage()
	{
		// True exactly when a non-blank language was last set and has not been cleared.
		if (transientPreferredLanguage != null)
			return true;
		else
			return false;
	}

	public void setTransientPreferredLanguage(String lang)
	{
		// Blank input clears the value instead of storing it. For example, "   " results in null,
		// while " en " is stored untrimmed as " en ".
		if (lang != null && lang.trim().length() > 0)
			transientPreferredLanguage = lang;
		else
			transientPreferredLanguage = null;
	}

	private List getUserGroupIdList() throws ARCASystemException, ARCADirectoryException
	{
		// Loaded on first use from the user's super domain and then shared. The session never
		// reloads it, so membership changes made after the first call are not seen.
		if (userGroupIdList == null)
			userGroupIdList = groupDAO.getGroupsIdentifiersOf(user.getPersonSuperDomain().getARCAIdentifier(), user);
		return userGroupIdList;
	}

	/*####################################################################*/
	/*							Implémentation							  */
	/*####################################################################*/
	VisibilityManager getVisibilityManager()
	{
		// Returns the manager given at construction, which is accessible only within the package.
		return visibilityManager;
	}
}
