package com.pelderio.arca;

/**
 * Exception déclenchée lorsqu'un utilisateur tente d'utiliser un objet de l'annuaire auquel il n'a pas accès.
 * 
 */
public class ARCAObjectAccessControlException extends ARCAPermissionException {

    /**
     * Kept fixed so serialized instances remain readable after the class is recompiled.
     */
    private static final long serialVersionUID = 8906738543628288076L;

    /** Identifiant de l'objet auquel l'utilisateur a tenté d'accéder. */
    private ARCAIdentifier objectId;

    /**
     * Construit une nouvelle instance d'exception définissant les identifiants de l'utilisateur ayant tenté d'effectuer
     * une action illégale et de l'objet auquel il a tenté d'accéder.
     * 
     * @param userId
     *        identifiant de l'utilisateur.
     * @param objectId
     *        identifiant de l'objet.
     */
    public ARCAObjectAccessControlException(ARCAIdentifier userId, ARCAIdentifier objectId) {
        // The user identifier is held by the parent class; toString reads it back as userId.
        super(userId);
        this.objectId = objectId;
    }

    /**
     * Renvoie l'identifiant de l'objet auquel l'utilisateur a tenté d'accéder.
     * 
     * @return l'indentifiant de l'objet.
     */
    public ARCAIdentifier getObjectId() {
        return this.objectId;
    }

    /**
     * A null identifier is printed as "null".
     */
    public String toString() {
        return new StringBuffer("[").append(this.getClass().getName()).append("] - UserId : ").append(this.userId)
                .append(" - ObjectId : ").append(this.objectId).toString();
    }
}
