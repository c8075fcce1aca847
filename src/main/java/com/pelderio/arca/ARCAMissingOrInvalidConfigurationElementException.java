package com.pelderio.arca;

/**
 * Exception indiquant que la configuration possède un ou plusieurs champs absents ou
 * invalides de la configuration ARCA.
 */
public class ARCAMissingOrInvalidConfigurationElementException
    extends ARCAConfigurationException {

    private static final long serialVersionUID = -5003371326329051016L;

    /**
     * Constructeur
     * 
     * @param message
     *            message levé par l'exception
     */
    public ARCAMissingOrInvalidConfigurationElementException(String message) {
        super(message);
    }

    /**
     * Retourne une représentation sous forme de chaîne de caractères de l'exception.
     * 
     * @return la représentation sous forme de chaîne de caractères de l'exception
     */
    public String toString() {
        // Same format as the other configuration exceptions: "[<class name>] - Message : "
        // followed by the message, or "null" when no message was given.
        return new StringBuffer("[").append(getClass().getName()).append("] - Message : ").append(
            getMessage()).toString();
    }

}
