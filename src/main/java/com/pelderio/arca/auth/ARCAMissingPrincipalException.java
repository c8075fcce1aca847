/*
 * Thrown when no login or authenticated caller identity can be found.
 */
package com.pelderio.arca.auth;

public class ARCAMissingPrincipalException extends
		ARCAAuthenticationInfoException {
	private static final long serialVersionUID = -6557170607390653461L;
}
