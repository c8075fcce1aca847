package com.pelderio.arca;

/**
 * Cette exception est déclenchée lorsque le mécanisme ARCA n'a pas réussi à établir une connexion sur le service d'authentification d'<b>ARCA</b>. 
 */
public class ARCAConnectionFailedException extends ARCASystemException {

	/**
	 * Numero unique pour la serialisation.
	 */
	private static final long serialVersionUID = -4887194495254801469L;

}
