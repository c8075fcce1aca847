package com.pelderio.arca;

/**
 * Exception indiquant que l'attribut indiqué dans la demande n'existe pas.
 * 
 * Le paramètre de cette exception (objectId) est l'identifiant de l'objet ciblé.
 */
public class ARCANoSuchAttributeException extends ARCADirectoryException {

    private static final long serialVersionUID = -6469867441458326835L;

    /**
     * This identifies the targeted object, not the missing attribute, whose name is not stored.
     */
    private ARCAIdentifier objectId;

    /**
     * Constructeur
     * 
     * @param objectId
     *            identifiant de l'objet ciblé
     */
    public ARCANoSuchAttributeException(ARCAIdentifier objectId) {
        super();
        this.objectId = objectId;
    }

    /**
     * Retourne une représentation sous forme de chaîne de caractères de l'exception.
     * 
     * @return la représentation sous forme de chaîne de caractères de l'exception
     */
    public String toString() {
        // objectId is appended through its toString(), and a null identifier shows as "null".
        return new StringBuffer("[").append(getClass().getName()).append("] - ObjectId : ").append(
            objectId).toString();
    }
}
