/*
 * Defines the contract for named caches: single and batch put, get and remove of keyed objects,
 * plus a clean hook. Subclasses are expected to update the tries and hits counters, which logStats
 * reports at notice level.
 */
package com.pelderio.arca.internal.cache;

import com.pelderio.arca.ARCALogService;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class Cache{
	protected String cacheName;
	/**
	 * The base class only sets these to zero, so logStats reports zeros unless a subclass
	 * increments them on lookups.
	 */
	protected long cacheTries;
	protected long cacheHits;

	public Cache(String pCacheName){
		this.cacheName=pCacheName;
		this.cacheTries = 0;
		this.cacheHits = 0;
	}

	public abstract void putObject(Object pKey,Object pObject);

	public abstract Object getObject(Object pKey);

	public abstract void removeObject(Object pKey) ;

	/**
	 * Returns found objects and missing keys together in one CacheResponse instead of a null for
	 * each missing key.
	 */
	public abstract CacheResponse getObjects(Collection pKeys);

	public abstract void removeObjects(List pKeys);

	public abstract void putObjects(Map pCacheEntries);

	public abstract void clean();

	/**
	  * This method is used to show cache statistics: cache tries and cache hits.
	  * Used a NOTICE log level.
	  */
	public void logStats(){
	  ARCALogService.notice("[Cache] Name '"+cacheName+"' - Cache tries: "+cacheTries+" - Cache hits: "+cacheHits);
	}

}
