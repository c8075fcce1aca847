/*
 * Signals that a named referential does not accept a given operation, keeping both strings so
 * callers can read them back or see them in toString.
 */
package com.pelderio.arca;

public class ARCAOperationNotSupportedOnReferentialException extends ARCAReferentialException {

	private static final long serialVersionUID = 6028220875428901434L;
	
	
	private String referentialName;
    private String operation;
    
	public ARCAOperationNotSupportedOnReferentialException(String referentialName, String operation) {
		this.referentialName = referentialName;
		this.operation = operation;
	}

	public String getOperation() {
		return operation;
	}

	public String getReferentialName() {
		return referentialName;
	}

	/**
	 * Builds "[class name] - ReferentialName : name - Operation : op"; StringBuffer appends a null
	 * field as the text "null".
	 */
	public String toString() {
		return new StringBuffer("[").append(this.getClass().getName()).append("] - ReferentialName : ").append(referentialName).
            append(" - Operation : ").append(operation).toString();
	}
}
