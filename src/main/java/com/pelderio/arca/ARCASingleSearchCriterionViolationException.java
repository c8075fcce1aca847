/*
 * Search criteria exception carrying the class name of the search criterion that must be used
 * alone, exposed by the getter and toString.
 */
package com.pelderio.arca;

public class ARCASingleSearchCriterionViolationException extends ARCASearchCriteriaException {

	private static final long serialVersionUID = -8508376425959182609L;
	
	
	private String searchCriterionClassName;
	
	public ARCASingleSearchCriterionViolationException(String searchCriterionClassName) {
		this.searchCriterionClassName = searchCriterionClassName;
	}

	public String getSearchCriterionClassName() {
		return searchCriterionClassName;
	}

	/**
	 * Its label reads "SingleSearchCriterion" although the value is a class name, e.g. "... -
	 * SingleSearchCriterion : name".
	 */
	public String toString() {
		return new StringBuffer("[").append(this.getClass().getName()).append("] - SingleSearchCriterion : ").append(searchCriterionClassName).toString();
	}
}
