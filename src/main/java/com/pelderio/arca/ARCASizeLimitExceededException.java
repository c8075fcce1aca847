/*
 * Directory exception carrying the size limit, as a count, that a result went beyond.
 */
package com.pelderio.arca;

public class ARCASizeLimitExceededException extends ARCADirectoryException {

	private static final long serialVersionUID = 5157243490253645350L;
	
	
	private int sizeLimit;
	
	public ARCASizeLimitExceededException(int sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	public int getSizeLimit() {
		return sizeLimit;
	}

	/**
	 * A limit of 500, for example, prints "[class name] - SizeLimit : 500".
	 */
	public String toString() {
		return new StringBuffer("[").append(this.getClass().getName()).append("] - SizeLimit : ").append(sizeLimit).toString();
	}
}
