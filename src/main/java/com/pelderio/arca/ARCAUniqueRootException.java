/*
 * Referential exception raised about the unique root of the named referential.
 */
package com.pelderio.arca;

public class ARCAUniqueRootException extends ARCAReferentialException {

	private static final long serialVersionUID = 1201235131479082859L;
	
	
	private String referentialName;
	
	public ARCAUniqueRootException(String referentialName) {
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
