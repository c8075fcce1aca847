/*
 * Search criteria exception carrying the class name of the search criterion that broke the
 * self-combination rule, exposed by the getter and toString.
 */
package com.pelderio.arca;

public class ARCASelfCombinedSearchCriterionViolationException extends ARCASearchCriteriaException {

	private static final long serialVersionUID = 1612693927463436629L;
	
	
	private String searchCriterionClassName;
	
	public ARCASelfCombinedSearchCriterionViolationException(String searchCriterionClassName) {
		this.searchCriterionClassName = searchCriterionClassName;
	}

	public String getSearchCriterionClassName() {
		return searchCriterionClassName;
	}

	/**
	 * Produces "[class name] - SearchCriterionClassName : name", or "null" in place of a missing
	 * name.
	 */
	public String toString() {
		return new StringBuffer("[").append(this.getClass().getName()).append("] - SearchCriterionClassName : ").append(searchCriterionClassName).toString();
	}
}
