/*
 * Search criteria exception naming the relation that the search is not allowed to use.
 */
package com.pelderio.arca;

public class ARCAUnauthorizedlRelationException extends ARCASearchCriteriaException {

	private static final long serialVersionUID = -2203449926871198478L;

	
	private String relationName;

	public ARCAUnauthorizedlRelationException(String relationName) {
		this.relationName = relationName;
	}

	public String getRelationName() {
		return relationName;
	}

	/**
	 * Produces "[class name] - Relation : name", or "null" in place of a missing name.
	 */
	public String toString() {
		return new StringBuffer("[").append(this.getClass().getName()).append("] - Relation : ").append(relationName).toString();
	}
}
