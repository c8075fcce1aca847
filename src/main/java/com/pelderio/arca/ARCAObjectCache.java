package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Classe abstraite commune à tous les caches
 */
abstract class ARCAObjectCache 
{
	/**
	 * Reference au ContextManager d'où l'on peut récupérer des références à d'autres objets :
	 * - Paramètres systèmes 
	 * - Pool de connexions LDAP par défaut.
	 */
	protected ARCAContextManager mgr;

	/**
	 * LDAP attribute-list value that asks for all user attributes of an entry.
	 */
	protected static ARCAAttributeName ATTRIBUTE_ALL_USER_ATTRIBUTES = new ARCAAttributeName("*");
	/**
	 * LDAP attribute-list value that asks for no attributes, so a search returns the entries
	 * without their attributes.
	 */
	protected static ARCAAttributeName ATTRIBUTE_NO_ATTRIBUTE = new ARCAAttributeName("1.1");
	
	/**
	 * Maps an ARCAIdentifier to its CacheEntry. Every read and write of this map synchronizes on
	 * the map itself.
	 */
	protected Map idToLoadedObjectMap;
	protected int entryTimeoutMS;
	protected String cacheName;
	protected long cacheTries;
	protected long cacheHits;
	
	// ----------------------------------------------
	//   STRUCTURE D'UNE ENTREE DANS LE CACHE
	// ----------------------------------------------
	/**
	 * Une entrée dans le cache correspond au triplet {ObjectId ==> (ARCAObject, Date de chargement) 
	 */
	protected static class CacheEntry
	{
		private ARCAObject cachedObject;
		private long whenAdded;

		// ----------------------------
		//  PUBLIC METHODS
		// ----------------------------
		
		public CacheEntry(ARCAObject obj)
		{
			this.cachedObject = obj;
			// The age starts when the entry is built, so putting the same object again restarts
			// its timeout.
			this.whenAdded = System.currentTimeMillis();
		}

		public ARCAObject getCachedObject() {
			return cachedObject;
		}

		public long getWhenAdded() {
			return whenAdded;
		}
	}
	
	//=========================================================
	//			PUBLIC METHODS
	//=========================================================
	
	/**
	 * Constructeur
	 * @param mgr
	 * @param cacheName
	 * @param entryTimeoutMS
	 */
	public ARCAObjectCache(ARCAContextManager mgr, String cacheName, int entryTimeoutMS)
	{
		this.mgr = mgr;
		this.cacheName = cacheName;
		this.entryTimeoutMS = entryTimeoutMS;
		this.idToLoadedObjectMap = new HashMap();
	}

	//=========================================================
	//			PROTECTED METHODS (UTILISATION DU CACHE)
	//=========================================================
	/**
	 * Détermine, parmi l'ensemble des ObjectId passé en paramètre, ceux
	 * qui ne sont pas dans le cache. Pour les ObjectId qui y sont, ajoute
	 * l'objet associé à la liste des objets chargés.
	 * @param objectIdToLoadSet
	 * @param unloadedObjectIdSet
	 * @param loadedObjectList
	 */
	protected void filterObjectIdToLoadSet(
		Set objectIdToLoadSet, 
		Set unloadedObjectIdSet, 
		List loadedObjectList)
	{
		// The output set and list are only added to, never cleared. An empty input set leaves both
		// untouched. All entries are judged against one "now", taken before the lock.
		CacheEntry cacheEntry;
		ARCAIdentifier objectId;
		// Heure courante
		long now = System.currentTimeMillis();
		// Lock de la HashMap
		synchronized (idToLoadedObjectMap)
		{
			// Parcours de la liste des objets à charger
			Iterator objectIdToLoadIt = objectIdToLoadSet.iterator();
			while (objectIdToLoadIt.hasNext())
			{
				// Counts every identifier looked at, whether it ends as a hit, a miss or an
				// expiry. cacheHits counts only fresh hits.
				cacheTries++;
				objectId = (ARCAIdentifier) objectIdToLoadIt.next();
				cacheEntry = (CacheEntry) idToLoadedObjectMap.get(objectId);
				if (cacheEntry != null)
				{
					// An entry must be strictly older than the timeout to expire. With a timeout
					// of 60000 ms, an entry added at 1000 is still served at 61000 and has expired
					// at 61001.
					if (now - cacheEntry.getWhenAdded() > entryTimeoutMS)
					{
						// L'entrée est trop vieille, elle doit être supprimée et l'objet rechargée
						ARCALogService.info(new StringBuffer(getClass().getName()).append(".filterObjectIdToLoadSet()").
	                             append(" - ObjectId : ").append(objectId).append(" - Objet expiré").toString());
						// An expired entry is dropped at once and handled like a miss, so its
						// identifier goes into the set still to be loaded.
						idToLoadedObjectMap.remove(objectId);
						unloadedObjectIdSet.add(objectId);
					}
					else
					{
						// L'objet est dans le cache, on récupère l'objet du cache
						cacheHits++;
						loadedObjectList.add(cacheEntry.getCachedObject());
					}
				}
				else
				{
					unloadedObjectIdSet.add(objectId);
				}
			}
		}
	}


	/* Statistiques à vocation d'audit fonctionnel */
	public void logStats()
	{
		ARCALogService.notice(new StringBuffer("CacheName : ").append(this.cacheName).
							 append(" - CacheTries : ").append(this.cacheTries).
							 append(" - CacheHits : ").append(this.cacheHits).
							 toString());
	}
	

	/**
	 * Supprime un objet du cache
	 * @param objToRemove
	 */
	protected void removeObject(ARCAObject objToRemove)
	{																			 
		synchronized (idToLoadedObjectMap)
		{
			// Removing an identifier that is not cached changes nothing.
			idToLoadedObjectMap.remove(objToRemove.getARCAIdentifier());
		}
	}
	
	
	/**
	 * Met à jour le cache avec de nouveaux objets
	 * @param objectList
	 */
	protected void updateLoadedObjectMap (List objectList)
	{
		synchronized (idToLoadedObjectMap)
		{
			ARCAObject obj;
			for (int i = 0 ; i < objectList.size() ; i++)
			{
				obj = (ARCAObject) objectList.get(i);
				// Replaces any entry with the same identifier, which also resets its age.
				idToLoadedObjectMap.put(obj.getARCAIdentifier(), new CacheEntry(obj));
			}
		}			
	}
}
