/*
 * Search criteria exception naming the attribute that the search is not allowed to use.
 */
package com.pelderio.arca;

public class ARCAUnauthorizedlSearchAttributeException extends ARCASearchCriteriaException {

	private static final long serialVersionUID = 1521956113152785265L;

	
		private String attributeName;

	public ARCAUnauthorizedlSearchAttributeException(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getAttributeName() {
		return attributeName;
	}

	/**
	 * Produces "[class name] - Attribut : name", keeping that label spelling, or "null" in place
	 * of a missing name.
	 */
	public String toString() {
		return new StringBuffer("[").append(this.getClass().getName()).append("] - Attribut : ").append(attributeName).toString();
	}
}
