/*
 * Authentication exception for a subject that was not found, described by nothing, an identifier,
 * an identifier with a message, or a login.
 */
package com.pelderio.arca;

public class ARCASubjectNotFoundException extends ARCAAuthenticationException {

	private static final long serialVersionUID = 1104241579707771889L;

	/** Login */
	private String login;

	public ARCASubjectNotFoundException() {
		super(null);
	}

	public ARCASubjectNotFoundException(ARCAIdentifier id) {
		super(id);
	}

	public ARCASubjectNotFoundException(ARCAIdentifier id, String message) {
		super(id, message);
	}
	
	/**
	 * Only this constructor sets login; every other constructor leaves it null.
	 */
	public ARCASubjectNotFoundException(String login) {
		this.login = login;
	}

	/**
	 * With a login it prints "[class name] - Login : login"; otherwise the parent's text is used.
	 */
	public String toString() {
		if (login == null) {
			return super.toString();
		} else {
			return new StringBuffer("[").append(this.getClass().getName()).append("] - Login : ").append(login).toString();
		}
	}
}
