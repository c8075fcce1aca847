/*
 * Abstract base for permission failures that records which user was refused; subclasses read
 * userId directly.
 */
package com.pelderio.arca;

public abstract class ARCAPermissionException extends ARCASecurityException {
	protected ARCAIdentifier userId;
	
    public ARCAPermissionException(ARCAIdentifier userId) {
		super();
        this.userId = userId;
	}

	public ARCAIdentifier getUserId() {
		return userId;
	}
}
