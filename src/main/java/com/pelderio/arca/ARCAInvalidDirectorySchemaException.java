package com.pelderio.arca;

/**
 * Exception indiquant que le schéma de l'annuaire utilisé ne permet pas d'utiliser les services
 * de l'API ARCA.
 */
public class ARCAInvalidDirectorySchemaException extends ARCAConfigurationException {

    /**
     * A fixed serialVersionUID keeps serialized instances of this exception readable across
     * builds.
     */
    private static final long serialVersionUID = 500118388431063462L;

    /**
     * Constructeur
     * 
     * @param message
     *            message d'erreur levé
     */
    public ARCAInvalidDirectorySchemaException(String message) {
        super(message);
    }

    /**
     * Retourne une représentation sous forme de chaîne de caractères de l'exception.
     * 
     * @return la représentation sous forme de chaîne de caractères de l'exception
     */
    public String toString() {
        // Produces "[<fully qualified class name>] - Message : <message>". If the message is null,
        // StringBuffer writes "null".
        return new StringBuffer("[").append(getClass().getName()).append("] - Message : ").append(
            getMessage()).toString();
    }
}
