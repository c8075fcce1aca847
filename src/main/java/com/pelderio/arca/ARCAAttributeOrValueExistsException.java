/*
 * Directory exception reporting which object already has the attribute or value; it keeps only
 * that object's identifier.
 */
package com.pelderio.arca;

public class ARCAAttributeOrValueExistsException extends ARCADirectoryException {
    private static final long serialVersionUID = 2398463695647339284L;
    private ARCAIdentifier    objectId;

    public ARCAAttributeOrValueExistsException(ARCAIdentifier objectId) {
        this.objectId = objectId;
    }

    public ARCAIdentifier getObjectId() {
        return objectId;
    }

    public String toString() {
        // Output looks like "[<class name>] - ObjectId : <id>".
        StringBuffer result = new StringBuffer("[").append(getClass().getName())
                .append("] - ObjectId : ").append(objectId);
        return result.toString();
    }
}
