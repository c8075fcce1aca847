package com.pelderio.arca;

/**
 * Cette exception est déclenchée lorsque le container contenant la feuille
 * de l'annuaire recherché n'est pas trouvée.
 * 
 * L'accesseur {@link #getContainerId()} retourne l'identifiant du conteneur
 * qui est introuvable.
 * 
 * L'accesseur {@link #toString()} retourne une chaine de la forme :
 * <pre>
 *   [com.pelderio.arca.ARCAContainerNotFoundException] - ContainerId : ${CONTAINER_ID}
 * </pre>
 * où {@code ${CONTAINER_ID}} correspond à l'identifiant du conteneur qui est
 * introuvable.
 */
public class ARCAContainerNotFoundException extends ARCADirectoryException {

	/**
	 * Numéro unique pour la sérialisation.
	 */
	private static final long serialVersionUID = -2062711172017268802L;

	/**
	 * Identifiant du conteneur qui est introuvable.
	 */
	private ARCAIdentifier containerId;

	/**
	 * Constructeur de la classe ARCAContainerNotFoundException.
	 *
	 * @param containerId Identifiant du conteneur qui est introuvable.
	 */
	public ARCAContainerNotFoundException(final ARCAIdentifier containerId) {
		// The identifier is stored as given, null included. No message reaches the superclass, so
		// getContainerId() and toString() are the only way to read it.
		this.containerId = containerId;
	}

	/**
	 * Cette méthode retourne l'identifiant du conteneur.
	 * 
	 * @return L'identifiant du conteneur qui est introuvable.
	 */
	public ARCAIdentifier getContainerId() {
		return containerId;
	}

	/**
	 * Cette méthode retourne les informations sur le conteneur qui est
	 * introuvable.
	 * 
	 * @return Une représentation de cette exception sous la forme d'une String
	 *         contenant sa classe et les informations sur le conteneur qui est
	 *         introuvable.
	 */
	public String toString() {
		// The identifier is rendered through its own toString(). A null identifier prints as
		// "null".
		return new StringBuffer("[")
		  .append(getClass().getName())
		  .append("] - ContainerId : ")
		  .append(containerId)
		  .toString();
	}
}
