/*
 * Permission exception recording which user was refused which service; the user comes from the
 * parent's userId field.
 */
package com.pelderio.arca;

public class ARCAServiceAccessControlException extends ARCAPermissionException {

	private static final long serialVersionUID = 4825377298158230081L;

	private String service;
	
	public ARCAServiceAccessControlException(ARCAIdentifier userId, String service) {
		super(userId);
		this.service = service;
	}

	public String getService() {
		return service;
	}

	/**
	 * Lists the user identifier first, then the service name, each shown as "null" when absent.
	 */
	public String toString() {
		return new StringBuffer("[").append(this.getClass().getName()).append("] - UserId : ").append(userId).append(" - Service : ").append(service).toString();
	}
}
