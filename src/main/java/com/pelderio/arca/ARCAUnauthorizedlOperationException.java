/*
 * Object model exception for an operation that is not allowed, built with or without a message.
 */
package com.pelderio.arca;

public class ARCAUnauthorizedlOperationException extends ARCAObjectModelException {

	private static final long serialVersionUID = -8485955378291841390L;
	
	
	public ARCAUnauthorizedlOperationException() {
		super();
	}

	public ARCAUnauthorizedlOperationException(String message) {
		super(message);
	}
}
