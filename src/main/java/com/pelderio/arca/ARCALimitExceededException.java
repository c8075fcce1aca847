package com.pelderio.arca;

/**
 * Exception indiquant qu'une commande a déclenché un parcours d'annuaire (recherche par
 * exemple) qui a été forcée d'interrompre parce qu'un ou plusieurs limites avaient été
 * atteintes.
 */
public class ARCALimitExceededException extends ARCASystemException {

    private static final long serialVersionUID = 8360089903746449001L;

    /**
     * Retourne une représentation sous forme de chaîne de caractères de l'exception.
     * 
     * @return la représentation sous forme de chaîne de caractères de l'exception
     */
    public String toString() {
        // Unlike the sibling exceptions, this output has no message part. It is only the class
        // name in brackets, e.g. "[com.pelderio.arca.ARCALimitExceededException]".
        return new StringBuffer("[").append(getClass().getName()).append("]").toString();
    }
}
