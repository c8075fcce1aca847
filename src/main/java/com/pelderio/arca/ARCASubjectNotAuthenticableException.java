/*
 * Authentication exception whose subject identifier is passed unchanged to the parent constructor.
 */
package com.pelderio.arca;

public class ARCASubjectNotAuthenticableException extends ARCAAuthenticationException {

	private static final long serialVersionUID = 3707085458935121226L;

	public ARCASubjectNotAuthenticableException(ARCAIdentifier id) {
		super(id);
	}
}
