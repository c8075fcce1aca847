/*
 * Referential exception reporting that the named referential does not have a unique root.
 */
package com.pelderio.arca;

public class ARCARootNotUniqueException extends ARCAReferentialException {

	private static final long serialVersionUID = -2429970097060452963L;
	
	
	private String referentialName;
	
	public ARCARootNotUniqueException(String referentialName) {
		this.referentialName = referentialName;
	}

	public String getReferentialName() {
		return referentialName;
	}

	/**
	 * Produces "[class name] - ReferentialName : name", or "null" in place of a missing name.
	 */
	public String toString() {
		return new StringBuffer("[").append(this.getClass().getName()).append("] - ReferentialName : ").append(referentialName).toString();
	}
}
