package com.pelderio.arca;

/***
 * Lecteur de groupe (ARCA_GroupOfPerson).
 */

public class GroupReader extends GenericGroupReader {


    /** Construction du lecteur de groupe.
     * @param mgr Gestionnaire de contexte.
     * @param userSession Session de l'utilisateur.
     */
    protected GroupReader(ARCAContextManager mgr,
                          ARCAUserSession   userSession) {
        // All reading behaviour comes from GenericGroupReader.
        super(mgr, userSession);
    }

}
