/*
 * Abstract parent for security errors, with or without a message.
 */
package com.pelderio.arca;

public abstract class ARCASecurityException extends ARCAException {

	public ARCASecurityException() {
		super();
	}


	public ARCASecurityException(String message) {
		super(message);
	}


    /**
     * Renders "[class name] - Message : text", where text is whatever getMessage() returns, or
     * "null".
     */
    public String toString() {
        return new StringBuffer("[").append(this.getClass().getName()).append("] - Message : ").append(getMessage()).toString();
    }
}
