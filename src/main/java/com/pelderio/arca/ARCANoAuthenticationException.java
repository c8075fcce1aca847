package com.pelderio.arca;

/**
 * Exception indiquant qu'aucune authentification n'a été utilisée lors de la connexion à 
 * l'annuaire.
 */
public class ARCANoAuthenticationException extends ARCAAuthenticationException {

    /**
     * This class adds no state or behaviour. Only the type marks the no-authentication case.
     */
    private static final long serialVersionUID = 3611569463695465738L;
    
}
