/*
 * Directory exception identifying the object that could not be deleted.
 */
package com.pelderio.arca;

public class ARCAUndeletableObjectException extends ARCADirectoryException {

	private static final long serialVersionUID = 9106350878135032128L;


    private ARCAIdentifier objectId;


    public ARCAUndeletableObjectException(ARCAIdentifier objectId) {
        this.objectId = objectId;
    }


	public ARCAIdentifier getObjectId() {
		return objectId;
	}


    /**
     * Appends objectId as an Object, so its toString supplies the text, or "null" when absent.
     */
    public String toString() {
        return new StringBuffer("[").append(this.getClass().getName()).append("] - ObjectId : ").append(objectId).toString();
    }
}
