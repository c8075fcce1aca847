package com.pelderio.arca;

import java.util.List;

/**
 * Classe de base abstraite des services de gestion, qui conserve la liste des groupes de
 * l'utilisateur.
 */
abstract class ARCAManagementServiceImpl extends ARCABasicServiceImpl {

    /**
     * Liste des groupes auxquels l'utilisateur est ajouté
     */
    protected List userGroupList;

    /**
     * Construit une instance de <code>ARCAManagementServiceImpl</code>.
     * 
     * @param context_manager
     *            gestionnaire de session
     * @param user_session
     *            session de l'utilisateur
     * @param list_of_groups
     *            liste des groupes auxquels l'utilisateur est ajouté
     */
    public ARCAManagementServiceImpl(ARCAContextManager context_manager,
        ARCAUserSession user_session, List list_of_groups) {
        super(context_manager, user_session);

        // The list is stored by reference, not copied, and null is accepted. Changes the caller
        // makes to it afterwards are visible through userGroupList.
        userGroupList = list_of_groups;
    }
}
