package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.Properties;

/***
 * Plug-in de gestion de l'attribut de liaison "owner" d'un groupe (ARCA_GroupOfPerson).
 */

class GroupModelOwnerPlugin extends ARCAObjectModelBasicPlugin {

    /** Construction du plugin de gestion de l'attribut de liaison "owner" d'un groupe.
     * @param mgr Gestionnaire de contexte.
     * @param objectClass Classe sur laquelle se déclenche le plugin.
     * @param identityProperties Paramètres d'identité.
     * @param subProperties Paramètres de déclenchement.
     * @param initProperties Paramètres d'initialisation.
     */
	public GroupModelOwnerPlugin (ARCAContextManager mgr,
            Class objectClass,
            Properties identityProperties,
            Properties subProperties,
            Properties initProperties) {

            super(mgr, objectClass, identityProperties, subProperties);
    }

    /** Initialisation ou mise à jour de l'attribut de liaison "owner" pour un groupe à partir
     * de celui de son ensemble de groupes.
     * @param objectModel Modèle de l'objet sur lequel a été déclenché le plugin (groupe).
     * @param userSession Session de l'utilisateur ayant effectué l'action de création ou de modification.
     * @exception ARCASystemException Une exception système a été levée.
     * @exception ARCAObjectModelException Une exception modèle a été levée.
     * @exception ARCADirectoryException Une exception annuaire a été levée.
     */
    public void invoke (ARCAObjectModel objectModel, ARCAUserSession userSession) throws ARCASystemException,
            ARCAObjectModelException, ARCADirectoryException {
        
        // The plugin must only be triggered on group models; any other model type throws
        // ClassCastException here.
        GroupModel groupModel = (GroupModel)objectModel;
        
        ARCAIdentifier[] ownerValues = groupModel.
            getGroupsSet().
            getARCAIndentifierAttributeArray(ARCAAttributeName.ATT_OWNER);

        // When the groups set has no owner, any owner on the group is removed, so the group always
        // mirrors its set.
        if (ownerValues == null) {
            if (groupModel.hasProtectedRelationAttributeValue(ARCAAttributeName.ATT_OWNER))
                groupModel.removeProtectedRelationAttribute(ARCAAttributeName.ATT_OWNER);
        } else {
            // Otherwise the group's owner values are replaced by those of its groups set.
            groupModel.
            setProtectedRelationAttributeValues(ARCAAttributeName.ATT_OWNER, ownerValues);
        }
    }
}
