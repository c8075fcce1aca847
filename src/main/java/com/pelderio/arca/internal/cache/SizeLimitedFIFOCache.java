/*
 * Bounds a cache to a fixed entry count on top of a FIFOHashMap. When a new key would exceed the
 * bound, it evicts the entry put longest ago, and it passes an optional per-entry timeout through
 * to the map. Single-key reads, writes and removals lock the table object, and getObject counts
 * tries and hits for logStats. Batch calls loop over the single-key paths, while putObjects holds
 * the lock for its whole loop.
 */
package com.pelderio.arca.internal.cache;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SizeLimitedFIFOCache extends Cache{
	protected int maxSize;
	protected long cacheEntryTimeout;
	/**
	 * Serves both as the storage and as the lock object for every operation; maxSize is also
	 * passed to it as the initial map capacity.
	 */
	protected FIFOHashMap cacheTable;

	/**
	 * Constructor
	 */
	public SizeLimitedFIFOCache(String pCacheName,int pCacheSize){
		// A timeout of 0 means entries never expire.
		this(pCacheName,pCacheSize,0);
	}

	public SizeLimitedFIFOCache(String pCacheName,int pCacheSize,long pCacheEntryTimeout){
		super(pCacheName);
		this.maxSize=pCacheSize;
		this.cacheEntryTimeout=pCacheEntryTimeout;
		this.cacheTable= new FIFOHashMap(pCacheSize,pCacheEntryTimeout);
	}

	/**
	 * Must run under the table lock just before the put. It evicts only when the table is full and
	 * the key is new: with maxSize 3 and keys a, b, c stored, putting d evicts a, while re-putting
	 * b evicts nothing.
	 */
	private void checkForCleaning(Object pKey){
	  if(maxSize == cacheTable.size() && !cacheTable.containsKey(pKey)){
		ARCALogService.debug(new StringBuffer().append(getClass().getName()).append(".checkForCleaning() - Invocation removeFirstIn").toString());
		cacheTable.removeFirstIn();
	  }
	}

	public void clean(){
	}

	public Object getObject(Object pKey){
		// the lookup, which may remove an expired entry, and the counters run under the table lock
		synchronized (cacheTable) {
		// An expired entry counts as a try but not a hit.
		Object object = this.cacheTable.getObject(pKey);
		this.cacheTries++;
		if(object != null){
			this.cacheHits++;
		}
		return object;
		}
	}

	public CacheResponse getObjects(Collection pKeys){
		// A null collection gives null; an empty one gives an empty response.
		if(pKeys == null){
			return null;
		}
		CacheResponse response = new CacheResponse();
		if(pKeys.isEmpty()){
			return response;
		}
		Object key=null;
		List rejectedKeys = new ArrayList();
		List foundObjects = new ArrayList();
		Object object = null;
		Iterator iterator = pKeys.iterator();
		while(iterator.hasNext()){
			key = iterator.next();
			// Each key takes the lock separately, so the table may change between keys, and every
			// key counts as a try.
			object = this.getObject(key);
			if(object == null){
				rejectedKeys.add(key);
			}
			else{
				foundObjects.add(object);
			}
		}
		response.setFoundObjects(foundObjects);
		response.setRejectedKeys(rejectedKeys);
		return response;
	}

	public void putObject(Object pKey, Object pObject){
		// eviction and insertion happen under the table lock
		synchronized (cacheTable) {
		checkForCleaning(pKey);
		cacheTable.putObject(pKey, pObject);
		}
	}

	public void putObjects(Map pCacheEntries){
		if(pCacheEntries == null || pCacheEntries.isEmpty()){
			return;
		}
		Iterator iterator = pCacheEntries.keySet().iterator();
		Object key = null;
		// eviction and insertion happen under the table lock
		 synchronized (cacheTable) {
		while(iterator.hasNext()){
			key = iterator.next();
			// A null key ends the loop with an exception, and the entries put before it stay in
			// the cache.
			if(key == null){
				ARCALogService.alert(new StringBuffer().append(getClass().getName()).append(".putObjects() - key cannot be null").toString());
				throw new IllegalArgumentException("key cannot be null");
			}
			checkForCleaning(key);
			cacheTable.putObject(key, pCacheEntries.get(key));
			}
		}
	}

	public void removeObject(Object pKey){
	synchronized (cacheTable) {
	this.cacheTable.removeByKey(pKey);
	}
	}

	public void removeObjects(List pKeys){
	if(pKeys == null || pKeys.isEmpty()){
		return;
	}
	for(int i=0;i<pKeys.size();i++){
	  // Each removal takes the lock separately; unknown keys are only logged by the table.
	  removeObject(pKeys.get(i));
	}
	}

}
