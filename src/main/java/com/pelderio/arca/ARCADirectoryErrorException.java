package com.pelderio.arca;

/**
 * Cette exception est déclenchée lorsque le mécanisme ARCA rencontre une erreur de l'annuaire.
 * 
 * L'accesseur {@link #toString()} retourne une chaine de la forme :
 * <pre>
 *   [com.pelderio.arca.ARCADirectoryErrorException]
 * </pre>
 */
public class ARCADirectoryErrorException extends ARCASystemException {

	/**
	 * Numero unique pour la serialisation.
	 */
	private static final long serialVersionUID = 2809914002238269474L;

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
