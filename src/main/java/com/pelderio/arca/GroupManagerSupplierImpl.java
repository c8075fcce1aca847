package com.pelderio.arca;

import com.pelderio.arca.elements.ARCARelation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** <b>Gestionnaire de ARCA_GroupOfPerson - Fournisseur</b>.<br>
 * Une personne est gérable si elle appartient au domaine du fournisseur ou à l'un des domaines de gestion
 * des personnes désignés par les rôles du fournisseur dans l'applicatif.<br>
 * Un groupe est gérable selon les règles du gestionnaire parent.
 */

class GroupManagerSupplierImpl extends GroupManagerImpl {

    /** Table associative stockant la liste des domaines de gestion des personnes géré */
    protected Map managedPersonManagementDomainMap;

    /** Liste des unités organisationnelle externe */
    protected List externalOrganizationalUnitList;

    /** DAO domaines de gestion des personnes */
    protected PersonManagementDomainDAO personManagementDomainDAO;


    /** Constructeur */
    protected GroupManagerSupplierImpl(ARCAContextManager mgr,
                                                        ARCAUserSession userSession,
                                                        List userGroupList)
            throws ARCASystemException, ARCADirectoryException {

        // The parent constructor must run first because loadManagedPersonManagementDomainMap below
        // uses mgr, userSession and userGroupList.
        super(mgr, userSession, userGroupList);

        // The DAO must be assigned before the map is loaded, because the load reads this field.
        personManagementDomainDAO = mgr.getObjectDAOManager().getPersonManagementDomainDAO();

        // Chargement de la table associative contenant la liste des domaines géré
        loadManagedPersonManagementDomainMap();
    }

    /** Retourne la gestabilité d'un objet. Pour tout type d'objet autre qu'une personne ou un groupe,
     * retourne toujours faux.
     * Une personne est gérable si elle appartient au domaine du fournisseur ou à un des domaines
     * de gestion gérés par le fournisseur.
     * @param obj objet.
     * @return Gérable
     */
    public boolean isManageable(ARCAObject obj) {

        // obj must not be null: null fails both instanceof tests and then reaches obj.getDN(),
        // which throws NullPointerException.
        if (!(obj instanceof Person)) {

            if (!(obj instanceof Group)) {
                ARCALogService.warning(getClass().getName() +
                                       ".isManageable()" +
                                       " - Object(DN) : "  + obj.getDN()  +
                                       " - Object(Class) : " + obj.getClass().getName() +
                                       " - Objet inattendu");

                return false;
            }

            // Groupe : règle du gestionnaire parent
            return (super.isManageable((Group)obj));

        } else {

            // Les personnes du domaine du fournisseur sont gérables ainsi que les personnes
            // appartenant aux domaines gérés

            // domain du fournisseur
            if (userSession.getUser().getARCAIdentifier().getParent().equals(obj.getARCAIdentifier().getParent())) {
                return true;
            }

            // Domaines gérés par le fournisseur
            return (managedPersonManagementDomainMap.containsKey(obj.getARCAIdentifier().getParent()));

        }

    }

    /** Indique si un objet lié peut être gérable. Retourne toujours vrai.
     * @param obj objet.
     * @param relation relation.
     * @return Toujours vrai
     */
    public boolean mayRelatedObjectBeManageable(ARCAObject obj, ARCARelation relation)  {

        // Always true, so related objects are never excluded at this level and only isManageable
        // decides.
        return true;
    }


    /** Charge dans la table associative managedPersonManagementDomainMap la liste des domaines de gestion du fournisseur (userSession.getUser()).
     * Sans rôle dans l'applicatif, la table est vide.
     */
    private void loadManagedPersonManagementDomainMap() throws ARCASystemException, ARCADirectoryException {

        // Rôles du fournisseur dans le domaine de gestion de l'applicatif

        List userRoles = mgr.getObjectDAOManager().
                         getRoleDAO().
                         getRolesOf(pdmApplication,
                                    userSession.getUser().getPersonSuperDomain().getARCAIdentifier(),
                                    userSession.getUser(),
                                    userGroupList);

        // With no roles the map is empty rather than null, so isManageable then only accepts
        // persons whose parent identifier equals the supplier's own.
        if (userRoles.isEmpty()) {
            // Le fournisseur n'a pas de rôle déclaré
            ARCALogService.info(getClass().getName() +
                                   ".loadManagedPersonManagementDomainMap() -" +
                                   " User : " + userSession.getUser().getDN() +
                                   " - Aucun rôle dans " + pdmApplication.getDN());

            managedPersonManagementDomainMap = new HashMap();

        } else {

            // Préparation de la liste des identificateurs de domaines gérés par le fournisseur
            Set managedPersonManagementDomainIdSet = new HashSet();

            // Ids go into a Set, so a domain named by several roles is requested only once.
            Iterator it = userRoles.iterator();
            Role   pdmRole;
            ARCAIdentifier  id;

            while (it.hasNext()) {

                pdmRole  = (Role)it.next();

                // L'attribut roleManagedObjectAttributeName du rôle doit être renseigné
                id = pdmRole.getARCAIndentifierAttribute(roleManagedObjectAttributeName);
                // A single role without the attribute aborts the whole load, so the constructor
                // fails and no manager is built.
                if (id == null) {
                   ARCALogService.alert(getClass().getName() +
                                       ".loadManagedPersonManagementDomainMap() -" +
                                       " Rôle : " + pdmRole.getDN() +
                                       " - L'attribut " + roleManagedObjectAttributeName+ " est absent");

                    // L'attribut roleManagedObjectAttributeName est obligatoire
                   throw new ARCAInvalidAttributeValueException(pdmRole.getARCAIdentifier(),
                                                                roleManagedObjectAttributeName);
                }

                managedPersonManagementDomainIdSet.add(id);
            }

            // Préparation de la table associative Identificateur/Objet qui s'en suit
            List personManagementDomainList = this.personManagementDomainDAO.
                    getPersonManagementDomainByIdSet(managedPersonManagementDomainIdSet);

            // Map keys are domain identifiers, the same kind of value isManageable compares with a
            // person's parent identifier. Ids the DAO does not return are absent from the map.
            managedPersonManagementDomainMap = ARCAUtil.createARCAIdentifierToARCAObjectMap(personManagementDomainList);
        }
    }
}
