/*
 * Thrown by the basic authentication source when the password is null or blank.
 */
package com.pelderio.arca.auth;

public class ARCAMissingCredentialException extends
		ARCAAuthenticationInfoException {
	private static final long serialVersionUID = 6752228002155585857L;
}
