/*
 * Referential exception naming a referential that is not known; the name is exposed by the getter
 * and toString.
 */
package com.pelderio.arca;

public class ARCAUnknownReferentialException extends ARCAReferentialException {

	private static final long serialVersionUID = -5976445765527801141L;
	
	
	private String referentialName;
	
	public ARCAUnknownReferentialException(String referentialName) {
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
