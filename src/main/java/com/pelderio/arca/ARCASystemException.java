/*
 * Abstract parent for system errors, with or without a message.
 */
package com.pelderio.arca;

public abstract class ARCASystemException extends ARCAException {

	public ARCASystemException() {
		super();
	}


	public ARCASystemException(String message) {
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
