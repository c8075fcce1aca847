package com.pelderio.arca;

/**
 * Exception déclenchée lorsqu'un objet existe déjà dans l'annuaire.
 * 
 */
public class ARCAObjectAlreadyExistsException extends ARCADirectoryException {

    /**
     * Kept fixed so serialized instances remain readable after the class is recompiled.
     */
    private static final long serialVersionUID = -5814337802091373056L;

    /** Identifiant de l'objet. */
    private ARCAIdentifier objectId;

    /**
     * Construit une nouvelle instance d'exception définissant l'identifiant de l'objet ayant créé le conflit.
     * 
     * @param objectId
     *        l'identifiant de l'objet.
     */
    public ARCAObjectAlreadyExistsException(ARCAIdentifier objectId) {
        // No message is passed to the parent; the conflicting identifier only shows through
        // getObjectId() and toString().
        super();
        this.objectId = objectId;
    }

    /**
     * Renvoie l'identifiant de l'objet ayant créé le conflit.
     * 
     * @return l'identifiant.
     */
    public ARCAIdentifier getObjectId() {
        return this.objectId;
    }

    public String toString() {
        return new StringBuffer("[").append(this.getClass().getName()).append("] - ObjectId : ").append(this.objectId)
                .toString();
    }
}
