package com.pelderio.arca;

/**
 * Cette exception est déclenchée lorsque les critères de recherche d'un objet d'annuaire sont vides.
 * 
 * L'accesseur toString() retourne une chaine de la forme :
 * <pre>
 *   [com.pelderio.arca.ARCAEmptySearchCriteriaException]
 * </pre>
 */
public class ARCAEmptySearchCriteriaException extends ARCASearchCriteriaException {

	/**
	 * Numéro unique pour la sérialisation.
	 */
	private static final long serialVersionUID = 2798271118291156111L;

	/**
	 * Retourne une représentation de cette exception sous la forme d'une <i>String</i> contenant sa classe.
	 * 
	 * @return Une représentation de cette exception sous la forme d'une <i>String</i>.
	 */
	public String toString() {
		// The output is only the class name in brackets. No message or detail is appended.
		return new StringBuffer("[")
		  .append(getClass().getName())
		  .append("]")
		  .toString();
	}
}
