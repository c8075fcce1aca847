/*
 * Abstract parent for search criteria errors, built with or without a message that is passed to
 * ARCAException.
 */
package com.pelderio.arca;

public abstract class ARCASearchCriteriaException extends ARCAException {

	public ARCASearchCriteriaException() {
		super();
	}

	public ARCASearchCriteriaException(String message) {
		super(message);
	}
}
