/*
 * Abstract security exception for authentication failures, carrying an optional identifier and,
 * through one constructor, a message passed to the parent.
 */
package com.pelderio.arca;

public abstract class ARCAAuthenticationException extends ARCASecurityException {
    protected ARCAIdentifier id;

    public ARCAAuthenticationException() {
        // The no-argument form stores a null identifier.
        this(null);
    }

    public ARCAAuthenticationException(ARCAIdentifier id) {
        this.id = id;
    }

    public ARCAAuthenticationException(ARCAIdentifier id, String message) {
        super(message);
        this.id = id;
    }

    public ARCAIdentifier getARCAIdentifier() {
        return id;
    }

    public String toString() {
        // Only the class name and identifier are printed; a message given to the two-argument
        // constructor is not included.
        StringBuffer result = new StringBuffer("[").append(getClass().getName())
                .append("] - Id : ").append(id);
        return result.toString();
    }
}
