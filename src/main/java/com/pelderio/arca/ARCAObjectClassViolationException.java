package com.pelderio.arca;

/**
 * Exception levée quand le gestionnaire de base de donnée répond que la modification d'un
 * objet (ajout, suppression,...) ne peut être réalisée car cela violerait le contrat objet
 * de l'DirectoryManager.
 */
public class ARCAObjectClassViolationException extends ARCADirectoryException
{
	/**
	* Numéro de version
	*/	
	private static final long serialVersionUID = 8536122001371430949L;

	/**
	 * Objet qui ne satisfait pas à toutes les contraintes d'usage dans l'DirectoryManager.
	 */	
	private ARCAIdentifier objectId;
	
	/**
	 * Constructeur à partir de l'identifiant de l'objet qui viole le contrat objet d'
	 * l'DirectoryManager.
	 * @param objectId identifiant de l'objet qui viole le contrat objet
	 */
	public ARCAObjectClassViolationException(ARCAIdentifier objectId)
	{
		// The identifier is kept as given. toString prints it through StringBuffer.append, so a
		// null identifier shows as "null".
		this.objectId = objectId;
	}
	
	/**
	 * Retourne une chaine représentative de l'exception sous la forme "[le type de l'exception]
	 * - ObjectId : <l'identifiant de l'objet en violation>".
	 * @return chaîne décrivant l'exception
	 */
	public String toString()
	{
		// Gives "[com.pelderio.arca.ARCAObjectClassViolationException] - ObjectId : " followed by
		// the identifier's own text.
		return new StringBuffer("[").append(this.getClass().getName()).append("] - ObjectId : ").append(this.objectId).toString();
	}

	/**
	 * Retourne l'identifiant de l'objet qui viole le contrat objet.
	 * @return identifiant de l'objet qui ne satisfait pas à la contrainte d'usage dans l'DirectoryManager.
	 */
	public ARCAIdentifier getObjectId()
	{
		return objectId;
	}

}
