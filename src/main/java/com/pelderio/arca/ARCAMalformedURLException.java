package com.pelderio.arca;

/**
 * Exception indiquant qu'une URL est malformée.
 */
public class ARCAMalformedURLException extends ARCAConfigurationException {
    private static final long serialVersionUID = -6174714023164738116L;

    /**
     * The faulty URL is kept apart from the message so callers can read it with getURL(). It may
     * be null, and toString then prints "null".
     */
    private String url;

    /**
     * Constructeur
     * 
     * @param url
     *            URL malformé
     * @param message
     *            message levé par l'exception
     */
    public ARCAMalformedURLException(String url, String message) {
        super(message);
        this.url = url;
    }

    /**
     * Retourne l'URL erroné
     * 
     * @return String url
     */
    public String getURL() {
        return url;
    }

    /**
     * Retourne une représentation sous forme de chaîne de caractères de l'exception.
     * 
     * @return la représentation sous forme de chaîne de caractères de l'exception
     */
    public String toString() {
        // For example: "[com.pelderio.arca.ARCAMalformedURLException] - URL : <url> - Message :
        // <message>".
        return new StringBuffer("[").append(getClass().getName()).append("] - URL : ").append(url)
            .append(" - Message : ").append(getMessage()).toString();
    }
}
