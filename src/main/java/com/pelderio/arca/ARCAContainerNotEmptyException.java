package com.pelderio.arca;

/**
 * Cette exception est déclenchée en cas de tentative de suppression d'une unité
 * d'organisation qui n'est pas vide.
 * 
 * L'accesseur {@link #getContainerId()} retourne l'identifiant du conteneur
 * à supprimer.
 * 
 * L'accesseur {@link #toString()} retourne une chaine de la forme :
 * <pre>
 *   [com.pelderio.arca.ARCAContainerNotEmptyException] - ContainerId : ${CONTAINER_ID}
 * </pre>
 * où {@code ${CONTAINER_ID}} correspond à l'identifiant du conteneur à supprimer.
 */
public class ARCAContainerNotEmptyException extends ARCADirectoryException {

	/**
	 * Numéro unique pour la sérialisation.
	 */
	private static final long serialVersionUID = -8860135840975078979L;

	/**
	 * Identifiant du conteneur à supprimer.
	 */
	private ARCAIdentifier containerId;

	/**
	 * Constructeur de la classe ARCAContainerNotEmptyException.
	 * 
	 * @param containerId Identifiant du conteneur à supprimer.
	 */
	public ARCAContainerNotEmptyException(final ARCAIdentifier containerId) {
		// The identifier is stored as given, null included. No message reaches the superclass, so
		// getContainerId() and toString() are the only way to read it.
		this.containerId = containerId;
	}

	/**
	 * Cette méthode retourne l'identifiant du conteneur.
	 * 
	 * @return L'identifiant du conteneur à supprimer.
	 */
	public ARCAIdentifier getContainerId() {
		return containerId;
	}

	/**
	 * Cette méthode retourne les informations sur le conteneur à supprimer.
	 * 
	 * @return Une représentation de cette exception sous la forme d'une String
	 *         contenant sa classe et les informations sur le conteneur à supprimer.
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
