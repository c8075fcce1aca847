/*
 * Holds the outcome of a batch lookup as two lists: the objects found and the keys not found. The
 * cache fills them through the protected setters. Both lists start as the shared immutable empty
 * list, so counts and getters work before anything is set.
 */
package com.pelderio.arca.internal.cache;

import java.util.Collections;
import java.util.List;

/**
 * A CacheResponse object is returned by the method Cache.getObjects(). <br>
 * It contains all objects found and the keys that were not found.
 */
public class CacheResponse{

	private List foundObjectList;
	private List rejectedKeyList;

	public CacheResponse(){
		this.foundObjectList = Collections.EMPTY_LIST;
		rejectedKeyList = Collections.EMPTY_LIST;
	}

	public int getFoundCount(){
		return foundObjectList.size();
	}

	/**
	 * An out-of-range index yields null instead of an exception; for example, index 2 on a list of
	 * size 2 returns null.
	 */
	public Object getFoundObjectAt(int pIndex) {
	 	try{
	 		return this.foundObjectList.get(pIndex);
	 	}catch (IndexOutOfBoundsException e){
	 		return null;
	 	}
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List getFoundObjects(){
		return foundObjectList;
	}

	public int getRejectedCount(){
		return rejectedKeyList.size();
	}

	public Object getRejectedKeyAt(int pIndex) {
		try{
			return this.rejectedKeyList.get(pIndex);
		}catch (IndexOutOfBoundsException e){
			return null;
		}
	}

	public List getRejectedKeys(){
		return rejectedKeyList;
	}

	protected void setFoundObjects(List pFoundObjectList){
		// A null argument falls back to the empty list, so size() never meets null.
		foundObjectList = pFoundObjectList != null ? pFoundObjectList : Collections.EMPTY_LIST;
	}

	protected void setRejectedKeys(List pRejectedKeys){
		rejectedKeyList = pRejectedKeys != null ? pRejectedKeys : Collections.EMPTY_LIST;
	}

}
