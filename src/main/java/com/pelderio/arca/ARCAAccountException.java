/*
 * Abstract security exception that stores an ARCAIdentifier given by subclasses and returns it
 * through getARCAIdentifier.
 */
package com.pelderio.arca;

public abstract class ARCAAccountException extends ARCASecurityException {
    protected ARCAIdentifier id;

    public ARCAAccountException(ARCAIdentifier id) {
        this.id = id;
    }

    public ARCAIdentifier getARCAIdentifier() {
        return id;
    }
}
