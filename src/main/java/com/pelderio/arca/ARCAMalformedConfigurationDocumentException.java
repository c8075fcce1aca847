package com.pelderio.arca;

/**
 * Exception indiquant qu'un document de reference pour une configuration est malformé.
 */
public class ARCAMalformedConfigurationDocumentException extends ARCAConfigurationException {
    private static final long serialVersionUID = -5073986495815922775L;

    /**
     * Constructeur
     * 
     * @param message
     *            message levé par l'exception
     */
    public ARCAMalformedConfigurationDocumentException(String message) {
        super(message);
    }

    /**
     * Retourne une représentation sous forme de chaîne de caractères de l'exception.
     * 
     * @return la représentation sous forme de chaîne de caractères de l'exception
     */
    public String toString() {
        // Same format as the other configuration exceptions: "[<class name>] - Message :
        // <message>". A null message is written as "null".
        return new StringBuffer("[").append(getClass().getName()).append("] - Message : ").append(
            getMessage()).toString();
    }
}
