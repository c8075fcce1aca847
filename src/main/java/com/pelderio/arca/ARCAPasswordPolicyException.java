package com.pelderio.arca;

// A SecurityException that might be in relation with a policy configuration
public abstract class ARCAPasswordPolicyException extends ARCASecurityException {
	/**
	 * There is no message constructor here, so subclasses cannot pass a message up through this
	 * class.
	 */
	public ARCAPasswordPolicyException() {
		super();
	}
}
