package com.pelderio.arca;

/**
 * Exception indiquant qu'un élément de l'objet requis pour l'opération souhaitée n'est pas
 * rempli.
 * 
 * Cette exception possède un état missingElement qui spécifie le nom de l'élément manquant.
 */
public class ARCAMissingModelElementException extends ARCAObjectModelException {

    private static final long serialVersionUID = 3993860179374404308L;
    private String missingElement;

    /**
     * Constructeur
     * 
     * @param missingElement
     *            nom de l'élément de l'objet qui doit être rempli
     */
    public ARCAMissingModelElementException(String missingElement) {
        // No message is given to the superclass. The missing element's name is available only
        // through getMissingElement() and toString().
        super();
        this.missingElement = missingElement;
    }

    /**
     * Retourne le nom de l'élément de l'objet qui doit être rempli.
     * 
     * @return nom de l'élément
     */
    public String getMissingElement() {
        return missingElement;
    }

    /**
     * Retourne une représentation sous forme de chaîne de caractères de l'exception.
     * 
     * @return la représentation sous forme de chaîne de caractères de l'exception
     */
    public String toString() {
        // For example, the element "mail" gives
        // "[com.pelderio.arca.ARCAMissingModelElementException] - MissingElement : mail". A null
        // element prints "null".
        return new StringBuffer("[").append(getClass().getName()).append("] - MissingElement : ")
            .append(missingElement).toString();
    }
}
