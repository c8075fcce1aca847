package com.pelderio.arca.auth;

import com.pelderio.arca.ARCASecurityException;

/**
 * Exception indiquant que les informations d'authentification de l'utilisateur
 * ne sont pas disponibles.
 * 
 * Cette classe est destinée à être dérivée pour regrouper au même niveau les
 * différentes exceptions prévues dans cette partie de l'API.
 * 
 */
public abstract class ARCAAuthenticationInfoException extends
		ARCASecurityException {

}
