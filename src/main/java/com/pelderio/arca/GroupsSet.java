package com.pelderio.arca;

import java.util.ArrayList;
import java.util.List;

import netscape.ldap.LDAPEntry;

/***
 * Ensemble de groupes (ARCA_GroupsSet).
 */

public class GroupsSet extends GenericEntity {

    /** Construction de l'ensemble de groupes.
     * @param mgr Gestionnaire de contexte.
     * @param ldapEntry Entrée LDAP.
     */
    protected GroupsSet(ARCAContextManager mgr, LDAPEntry ldapEntry) {

        super(mgr, ldapEntry);
    }

    /** Retourne un groupe chargé.
     * @param groupName Nom du groupe chargé (relatif).
     * @return Groupe chargé ou null si non trouvé.
     */
    public Group getLoadedGroup(String groupName) {

        // The null result for an unknown name passes through the cast unchanged.
        return (Group)super.getLoadedGenericGroup(groupName);
    }

    /** Retourne l'ensemble des groupes chargés.
     * @return Liste d'objets groupe ou null si les groupes ne sont pas chargés.
     */
    public List getLoadedGroups() {

        // Null means "not loaded", which is distinct from an empty list. The result is a new list,
        // so callers can change it without affecting the loaded groups.
        if (!isGenericGroupLoaded())
            return null;
        else
            return new ArrayList(getLoadedGenericGroups());
    }
    
    /** Supprime le chargement des groupes.
     * Remet les groupes et leurs membres dans l'état non chargé.
     */
    public void unLoadGroups() {
        // Both the groups and their members return to the unloaded state.
        super.unLoadGenericGroups();
        super.unLoadGenericGroupsMembers();
    }
}
