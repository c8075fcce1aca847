/*
 * Search criteria exception carrying the class name of the search criterion that is not allowed,
 * exposed by the getter and toString.
 */
package com.pelderio.arca;

public class ARCAUnauthorizedlSearchCriterionException extends ARCASearchCriteriaException {

	private static final long serialVersionUID = 3517056358326116524L;
	
	
	private String searchCriterionClassName;
	
	public ARCAUnauthorizedlSearchCriterionException(String searchCriterionClassName) {
		this.searchCriterionClassName = searchCriterionClassName;
	}

	public String getSearchCriterionClassName() {
		return searchCriterionClassName;
	}

	/**
	 * Produces "[class name] - SearchCriterion : name", or "null" in place of a missing name.
	 */
	public String toString() {
		return new StringBuffer("[").append(this.getClass().getName()).append("] - SearchCriterion : ").append(searchCriterionClassName).toString();
	}
}
