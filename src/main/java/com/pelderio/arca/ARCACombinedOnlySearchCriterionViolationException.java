package com.pelderio.arca;

/**
 * Cette exception est déclenchée lorsque les critères de recherche d'un objet d'annuaire n'incluent pas un critère uniquement utilisé en combinaison avec d'autres critères.
 * 
 * L'accesseur {@link #toString()} retourne une chaîne de la forme :
 * <pre>
 *   [com.pelderio.arca.ARCACombinedOnlySearchCriterionViolationException]
 * </pre>
 */
public class ARCACombinedOnlySearchCriterionViolationException extends ARCASearchCriteriaException {

	/**
	* Numero unique pour la serialisation.
	*/
	private static final long serialVersionUID = -4948391005183668602L;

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
