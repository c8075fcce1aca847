package com.pelderio.arca;

import com.pelderio.arca.config.ARCACtxCacheApplicationCfg;
import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectDITInfoManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Gère le cache d'objets de type {@link Application application AR/CA} 
 * associé à un {@link ARCAContextManager gestionnaire de contexte}.<BR>
 * Les applications absentes du cache ou expirées sont chargées par le biais
 * de l'{@link ApplicationDAO objet de lecture de l'annuaire}.
 * 
 * @see ApplicationDAO
 */
class ApplicationCache extends ARCAObjectCache
{
	private ObjectDITInfo	applicationDITInfo;
	private	ApplicationDAO	applicationDAO;
	// Le Set contient la liste des attributs à charger lors d'une recherche
	private Set				attributeToLoadSet;

	public ApplicationCache(ARCAContextManager contextManager, ARCAGenConfig generalConfig, ARCACtxCacheApplicationCfg cacheApplicationConfig)
		throws ARCASystemException
	{
		// The parent starts with the default timeout, and a valid configured value overrides it
		// below.
		super(contextManager, "ApplicationCache", generalConfig.getSystemConfig().getCacheConfig().getApplicationCacheConfig().getDefaultEntryTimeoutMS());
		ObjectDITInfoManager objectDITInfoManager;

		objectDITInfoManager = contextManager.getObjectDITInfoManager();
		// The base of this DIT info is the default search base for getApplicationByIdSet(Set).
		applicationDITInfo = objectDITInfoManager.getObjectDITInfo(Application.class);
		// Récupération de la durée d'enregistrement de la configuration
		if (cacheApplicationConfig.getTimeoutMS() > 0)
			if (cacheApplicationConfig.getTimeoutMS() <
				generalConfig.getSystemConfig().getCacheConfig().getApplicationCacheConfig().getMinEntryTimeoutMS())
				ARCALogService.warning
					(getClass().getName() + ".ApplicationCache() - " +
					 "Timeout illégal : " + cacheApplicationConfig.getTimeoutMS() + " ms - " +
					 "Valeur minimale : " + generalConfig.getSystemConfig().getCacheConfig().getApplicationCacheConfig().getMinEntryTimeoutMS() + " ms - " +
					 "Paramètre ignoré");
			else
				entryTimeoutMS = cacheApplicationConfig.getTimeoutMS();
		// Constitution de la liste des attributs à charger lors d'un chargement
		attributeToLoadSet = new HashSet(cacheApplicationConfig.getAttributeSet());
		// Ne doivent pas être indiqués dans le Set
		if (attributeToLoadSet.remove(ARCAObjectCache.ATTRIBUTE_ALL_USER_ATTRIBUTES))
			ARCALogService.warning
				(getClass().getName() + ".ApplicationCache() - " +
				 "Attribut illégal : " + ARCAObjectCache.ATTRIBUTE_ALL_USER_ATTRIBUTES +
				 " - Attribut supprimé");
		// These markers would widen or empty the attribute list, so only explicit attribute names
		// are kept.
		if (attributeToLoadSet.remove(ARCAObjectCache.ATTRIBUTE_NO_ATTRIBUTE))
			ARCALogService.warning
				(getClass().getName() + ".ApplicationCache() - " +
				 "Attribut illégal : " + ARCAObjectCache.ATTRIBUTE_NO_ATTRIBUTE +
				 " - Attribut supprimé");
		applicationDAO = contextManager.getObjectDAOManager().getApplicationDAO();
	}
	
	/**
	 * Retourne l'application correspondant à l'identifiant indiqué.<BR>
	 * L'instance présente dans le cache est retournée si elle n'a pas expiré ;
	 * sinon l'application est chargée depuis l'annuaire et ajoutée au cache.
	 * 
	 * @param applicationId un identifiant valide dans le périmètre du gestionnaire
	 * de contexte
	 * @return l'instance de l'application associée à l'identifiant indiqué.
	 * 
	 * @throws ARCASystemException l'application ne peut pas être chargée en raison d'une
	 * erreur interne au niveau de la couche de liaison à l'annuaire LDAP
	 * ou au niveau de l'API.
	 * @throws ARCADirectoryException erreur de liaison à l'annuaire LDAP.
	 */
	public Application getApplicationById(ARCAIdentifier applicationId)
		throws ARCASystemException, ARCADirectoryException
	{
		CacheEntry cacheEntry;
		Application application;
		long now;
		
		now = System.currentTimeMillis();
		synchronized (idToLoadedObjectMap)
		{
			cacheEntry = (CacheEntry) idToLoadedObjectMap.get(applicationId);
			if (cacheEntry != null)
			{
				// Entries stay valid up to and including the timeout. For example, with 60000 ms,
				// an entry added at t=1000 is served through t=61000 and reloaded at t=61001.
				if ((now - cacheEntry.getWhenAdded()) <= entryTimeoutMS)
					return ((Application) cacheEntry.getCachedObject());
				// Cette entrée n'est plus valide
				ARCALogService.info
					(getClass().getName() + ".getApplicationById() - " +
					 "Id : " + applicationId + " - Objet expiré");
				idToLoadedObjectMap.remove(applicationId);
			}
		}
		// The lock is released during the directory read. Two threads may load the same id, and
		// the later put replaces the earlier entry. The DAO always gets its own copy of the
		// attribute set.
		application = applicationDAO.getApplicationById(applicationId, new HashSet(
				attributeToLoadSet));
		synchronized (idToLoadedObjectMap)
		{
			// Peut-être déjà été ajouté par un autre thread
			idToLoadedObjectMap.put(application.getARCAIdentifier(),
					new CacheEntry(application));
		}
		return (application);
	}
	
	/**
	 * Retourne la liste des applications correspondant aux identifiants indiqués.
	 * <P>
	 * Les applications déjà présentes dans le cache sont reprises telles quelles ;
	 * les autres sont chargées depuis l'annuaire à partir de la base de recherche
	 * indiquée, puis ajoutées au cache.
	 * 
	 * @param searchBaseId la base de la recherche dans l'annuaire
	 * @param applicationIdSet les identifiants des applications recherchées
	 * @return la liste des applications associées aux identifiants
	 * ou une liste vide. 
	 * 
	 * @throws ARCASystemException la liste des applications ne peut pas être chargée
	 * en raison d'une erreur interne au niveau de la couche de liaison à l'annuaire LDAP
	 * ou au niveau de l'API.
	 * @throws ARCADirectoryException erreur de liaison à l'annuaire LDAP.
	 */
	public List getApplicationByIdSet(ARCAIdentifier searchBaseId, Set applicationIdSet)
		throws ARCASystemException, ARCADirectoryException
	{
		Set				unloadedApplicationIdSet;
		List			loadedApplicationList;
		List			applicationList;
	
		// An empty request returns the shared immutable empty list; otherwise the returned list is
		// a new ArrayList.
		if (applicationIdSet.isEmpty())
			return (Collections.EMPTY_LIST);
		unloadedApplicationIdSet = new HashSet();
		loadedApplicationList = new ArrayList();
		// Ids are split between the two collections. Only ids left in unloadedApplicationIdSet are
		// read from the directory, and cached applications come first in the result.
		filterObjectIdToLoadSet(applicationIdSet, unloadedApplicationIdSet, loadedApplicationList);
		if (!unloadedApplicationIdSet.isEmpty())
		{
			applicationList = applicationDAO.getApplicationByIdSet
				(searchBaseId, unloadedApplicationIdSet, new HashSet(attributeToLoadSet));
			updateLoadedObjectMap(applicationList);
			loadedApplicationList.addAll(applicationList);
		}
		return (loadedApplicationList);
	}
	
	public List getApplicationByIdSet(Set applicationIdSet)
		throws ARCASystemException, ARCADirectoryException
	{
		return (getApplicationByIdSet(applicationDITInfo.getBaseId(), applicationIdSet));
	}
	
	// Suppression de l'objet dans le cache du gestionnaire de contexte
	public void removeApplication(Application application)
	{
		super.removeObject(application);
	}
}
