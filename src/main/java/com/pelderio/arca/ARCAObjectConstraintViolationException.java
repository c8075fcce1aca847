package com.pelderio.arca;

/**
 * Cette exception est levée lorsque l'DirectoryManager refuse de réaliser une requête en
 * raison d'une contrainte d'usage sur les objets modifiés ou utilisés dans cette
 * requête.
 */

public class ARCAObjectConstraintViolationException extends ARCADirectoryException
{
	/**
	* Numéro de version
	*/	
	private static final long serialVersionUID = -1581609911301277632L;

	/**
	 * Identifiant d'un objet qui ne satisfait pas à toutes les contraintes d'usage dans 
	 * l'DirectoryManager.
	 */	
	private ARCAIdentifier objectId;

	/**
	 * Constructeur à partir de l'identifiant de l'objet qui viole une contrainte d'usage dans
	 * l'DirectoryManager.
	 * @param objectId identifiant de l'objet qui viole la contrainte d'usage
	 */
	public ARCAObjectConstraintViolationException(ARCAIdentifier objectId)
	{
		// The identifier is kept as given. toString prints it through StringBuffer.append, so a
		// null identifier shows as "null".
		this.objectId = objectId;
	}
	
	/**
	 * Retourne l'identifiant de l'objet qui viole la contrainte d'usage dans l'DirectoryManager.
	 * @return identifiant de l'objet qui viole la contrainte d'usage dans l'DirectoryManager.
	 */
	public ARCAIdentifier getObjectId()
	{
		return objectId;
	}

	/**
	 * Retourne une chaine représentative de l'exception sous la forme "[le type de l'exception]
	 * - ObjectId : <l'identifiant de l'objet en violation>".
	 * @return chaîne décrivant l'exception
	 */
	public String toString()
	{
		// Gives "[com.pelderio.arca.ARCAObjectConstraintViolationException] - ObjectId : " followed
		// by the identifier's own text.
		return new StringBuffer("[").append(this.getClass().getName()).append("] - ObjectId : ").append(this.objectId).toString();
	}
}
