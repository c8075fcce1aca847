package com.pelderio.arca;

/**
 * Cette exception est déclenchée lorsque le nom d'un attribut défini dans la configuration
 * du mécanisme d'<b>ARCA</b> correspond à un nom déjà existant.
 * 
 * L'accesseur {@link #getAttributeName()} retourne le nom de l'attribut dont le nom
 * n'est pas unique.
 * 
 * L'accesseur {@link #toString()} retourne une chaine de la forme suivante :
 * <pre>
 *   [com.pelderio.arca.ARCADuplicateAttributeNameException] - AttributeName : ${ATTRIBUTE_NAME}
 * </pre>
 * où {@code ${ATTRIBUTE_NAME}} correspond au nom de l'attribut ayant un nom identique à
 * l'un des attributs précédemment spécifiés dans la configuration d'<b>ARCA</b>.
 */
public class ARCADuplicateAttributeNameException extends ARCAConfigurationException {

	/**
	 * Numéro unique pour la sérialisation.
	 */
	private static final long serialVersionUID = -8992367910520071448L;

	/**
	 * Nom de l'attribut qui n'a pas reçu de nom unique.
	 */
	private String attributeName;

	/**
	 * Constructeur de la classe ARCADuplicateAttributeNameException.
	 * 
	 * @param attributeName Nom de l'attribut qui n'a pas reçu de nom unique.
	 */
	public ARCADuplicateAttributeNameException(final String attributeName) {
		// No message goes to the superclass. The duplicated name is reported only through
		// getAttributeName() and toString().
		super();
		this.attributeName = attributeName;
	}

	/**
	 * Retourne le nom de l'attribut qui n'a pas reçu de nom unique.
	 * 
	 * @return Le nom de l'attribut qui n'a pas reçu de nom unique.
	 */
	public String getAttributeName() {
		return attributeName;
	}

	/**
	 * Retourne une représentation de cette exception sous la forme d'une
	 * <i>String</i> contenant sa classe et le nom de l'attribut qui n'a pas
	 * reçu de nom unique.
	 * 
	 * @return Une représentation de cette exception sous la forme d'une
	 *         <i>String</i>.
	 */
	public String toString() {
		// A null attribute name prints as "null" through StringBuffer.append.
		return new StringBuffer("[")
		  .append(getClass().getName())
		  .append("] - AttributeName : ")
		  .append(attributeName)
		  .toString();
	}
}
