/*
 * Search criteria exception describing a search that is not allowed, by method signature,
 * optionally by class name, and with a message.
 */
package com.pelderio.arca;

public class ARCAUnauthorizedSearchException extends ARCASearchCriteriaException {

	private static final long serialVersionUID = -3851542984594346174L;
	
	
	private String className;
	
	private String methodSignature;
	
	/**
	 * Leaves className null, so toString then shows "ClassName : null".
	 */
	public ARCAUnauthorizedSearchException(String methodSignature, String message) {
        super(message);
		this.methodSignature = methodSignature;
	}

	public ARCAUnauthorizedSearchException(String className, String methodSignature, String message) {
		super(message);
		this.className = className;
		this.methodSignature = methodSignature;
	}

	public String getClassName() {
		return className;
	}

	public String getMethodSignature() {
		return methodSignature;
	}

	/**
	 * Always lists class name, method signature and message in that order, each shown as "null"
	 * when absent.
	 */
	public String toString() {
		return new StringBuffer("[").append(this.getClass().getName()).append("] - ClassName : ").append(className).
            append(" - MethodSignature : ").append(methodSignature).
            append(" - Message : ").append(getMessage()).
            toString();
	}
}
