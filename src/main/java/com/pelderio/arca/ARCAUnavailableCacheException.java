/*
 * System exception naming the type of cache that could not be used.
 */
package com.pelderio.arca;

public class ARCAUnavailableCacheException extends ARCASystemException {

	private static final long serialVersionUID = -8016999846542823039L;
	
	
	private String cacheType;
	
	public ARCAUnavailableCacheException(String cacheType) {
		this.cacheType = cacheType;
	}

	public String getCacheType() {
		return cacheType;
	}

	/**
	 * Produces "[class name] - CacheType : type", or "null" in place of a missing type.
	 */
	public String toString() {
		return new StringBuffer("[").append(this.getClass().getName()).append("] - CacheType : ").append(cacheType).toString();
	}
}
