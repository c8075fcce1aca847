package com.pelderio.arca;

/**
 * Cette exception est déclenchée lorsque le mécanisme ARCA n'a pas réussi à joindre l'annuaire.
 * 
 * L'accesseur {@link #toString()} retourne une chaine de la forme :
 * <pre>
 *   [com.pelderio.arca.ARCADirectoryUnavailableException] 
 * </pre>
 */

public class ARCADirectoryUnavailableException extends ARCASystemException {

	/**
	 * Numéro unique pour la sérialisation.
	 */
	private static final long serialVersionUID = -7425349174469443958L;

	/**
	 * Retourne une représentation de cette exception sous la forme <i>String</i> contenant sa classe.
	 * 
	 * @return Une représentation de cette exception sous la forme <i>String</i>.
	 */
	public String toString() {
		// The output is only the class name in brackets. No message or detail is appended.
		return new StringBuffer("[")
		  .append(getClass().getName())
		  .append("]")
		  .toString();
	}
}
