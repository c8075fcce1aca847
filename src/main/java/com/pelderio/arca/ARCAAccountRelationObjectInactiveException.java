/*
 * Account exception recording the identifier plus the identifier of a related object, both printed
 * by toString.
 */
package com.pelderio.arca;

public class ARCAAccountRelationObjectInactiveException extends ARCAAccountException {
    private static final long serialVersionUID = -4641260048137984700L;
    private ARCAIdentifier    relationObjectId;

    public ARCAAccountRelationObjectInactiveException(ARCAIdentifier id, ARCAIdentifier relationObjectId) {
        super(id);
        this.relationObjectId = relationObjectId;
    }

    public ARCAIdentifier getRelationObjectId() {
        return relationObjectId;
    }

    public String toString() {
        // Produces e.g. "[<class name>] - Id : <id> - RelationObjectId : <relation id>", where
        // either null identifier prints as "null".
        StringBuffer result = new StringBuffer("[").append(getClass().getName())
                .append("] - Id : ").append(id).append(" - RelationObjectId : ").append(relationObjectId);
        return result.toString();
    }
}
