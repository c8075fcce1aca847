package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * La classe <code>RoleManagerSupplierImpl</code> est la classe de base
 * de l'implémentation <i>Fournisseur</i> de l'interface {@link RoleManager}.
 *
 * @see RoleManager
 */
class RoleManagerSupplierImpl extends RoleManagerImpl {

  /**
   * Nom d'attribut des <code>PersonManagementDomain</code> pointant vers un
   * référentiel d'unités.
   */
  protected ARCAAttributeName personManagementDomainToHRUAttributeName;

  /**
   * En ce qui concerne les PersonManagementDomain gérés :
   *   clé : PersonManagementDomain.id
   *   valeur : Objet PersonManagementDomain correspondant
   */
  protected Map managedPersonManagementDomainMap;

  /**
   * Liste des unités du référentiel des organisations sur lesquelles
   * l'utilisateur est détenteur du rôle <i>Responsable de compte</i>.
   * <br/>
   * Liste d'objets HierarchicalReferentialUnit.
   * <br/>
   * Si aucun PersonManagementDomain n'est géré, cette liste est vide.
   */
  protected List referentialUnitList;

  /**
   * <code>PersonManagementDomainDAO</code> pour communication avec l'annuaire.
   */
  protected PersonManagementDomainDAO personManagementDomainDAO;

  /**
   * Créée une instance de la classe <code>RoleManagerSupplierImpl</code>
   * pour l'utilisateur spécifié <code>userSession</code> possédant la liste
   * de groupes <code>userGroupList</code>.
   * <br/>
   * L'analyse des rôles est effectuée lors de l'appel de cette méthode.
   *
   * @param mgr Le context manager ARCA.
   * @param userSession La session utilisateur.
   * @param userGroupList La liste de groupes génériques de l'utilisateur.
   *
   * @exception ARCASystemException
   *   (!) Cette exception doit être considérée comme irréversible.
   * @exception ARCADirectoryException
   *
   * @see #loadManagedPersonManagementDomainMap()
   * @see #loadReferentialUnitList()
   */
  protected RoleManagerSupplierImpl(
      ARCAContextManager mgr,
      ARCAUserSession userSession,
      List userGroupList)
      throws
        ARCASystemException,
        ARCADirectoryException {

    super(mgr, userSession, userGroupList);

    // The attribute name and the DAO must be set before the two loads. The domain map is fetched
    // through the DAO, and the unit list reads this attribute from each domain.
    personManagementDomainToHRUAttributeName =
        mgr
          .getObjectSchemaInfoManager()
          .getPersonManagementDomainSchemaInfo()
          .getStructuralAttachmentAttributeName();

    personManagementDomainDAO = mgr
        .getObjectDAOManager()
        .getPersonManagementDomainDAO();

    // Order matters: the unit list is built from the managed domain map, so the map must be loaded
    // first. If either load throws, no instance is created.
    loadManagedPersonManagementDomainMap();
    loadReferentialUnitList();
  }

  /**
   * Indique si l'objet <code>obj</code> est modifiable ou non.
   * <br/>
   * Méthode utilisée uniquement pour la gestion des objets principaux.
   *
   * @param obj L'objet sur lequel vérifier la capacité de modification.
   *
   * @return <i>vrai</i> si l'objet est modifiable, sinon <i>faux</i>.
   */
  public boolean isManageable(ARCAObject obj) {

    // Persons whose parent entry is the user's own are always manageable. Any other person is
    // manageable only if its parent identifier is a key of the managed domain map. Groups are
    // never manageable, and unexpected types are logged and refused.
    if (obj instanceof Person) {

      // L'objet est une personne

      // S'il s'agit d'une personne du pft prive, le role joue sur le domaine de
      // ressources humaines où se trouve l'utilisateur
      if (userSession.getUser().getARCAIdentifier().getParent().equals(obj.getARCAIdentifier().getParent())) {
        return true;
      }
      // Sinon, la personne doit appartenir à l'un des PersonManagementDomain
      // où le role de l'utilisateur joue
      return managedPersonManagementDomainMap.containsKey(obj.getARCAIdentifier().getParent());
    } else if (obj instanceof Role) {

      // L'objet est un rôle

      return super.isManageable((Role)obj);
    } else if (obj instanceof Group) {

      // L'objet est un groupe

      return false;
    } else {

      // L'objet n'est pas attendu

      ARCALogService.warning(
          getClass().getName()
              + ".isManageable() - "
              + "Object(DN) : " + obj.getDN() + " - "
              + "Object(Class) : " + obj.getClass().getName() + " - "
              + "Objet inattendu");

      return false;
    }
  }

  // Méthodes utilitaires //////////////////////////////////////////////////////

  /**
   * Charge en mémoire le Map des <code>PersonManagementDomain</code> gérés par
   * l'utilisateur à partir des rôles qu'il possède dans le
   * <i>PersonManagementDomain.APPLICATION</i>.
   *
   * @see #managedPersonManagementDomainMap
   */
  private void loadManagedPersonManagementDomainMap()
    throws
      ARCASystemException ,
      ARCADirectoryException {

    // Les rôles sur lesquels effectuer l'analyse sont ceux que possède
    // l'utilisateur dans le PersonManagementDomain.APPLICATION
    // pour le PersonSuperDomain de l'utilisateur.

    RoleDAO roleDAO = mgr.getObjectDAOManager().getRoleDAO();

    List userRoles =
        roleDAO
          .getRolesOf(
              pdmApplication,
              userSession.getUser().getPersonSuperDomain().getARCAIdentifier(),
              userSession.getUser(),
              userGroupList);

    // An empty map, never null, is kept here, so isManageable and loadReferentialUnitList can test
    // it without a null check.
    if (userRoles.isEmpty()) {

      // L'utilisateur ne possède aucun rôle dans le PersonManagementDomain.APPLICATION

      ARCALogService.info(
          getClass().getName()
              + ".loadManagedPersonManagementDomainMap() - "
              + "User : " + userSession.getUser().getDN() + " - "
              + "Aucun rôle dans " + pdmApplication.getDN());

      // La structure de gestion est vide

      managedPersonManagementDomainMap = new HashMap();
      return;
    }

    // L'utilisateur possède au moins un rôle dans le PersonManagementDomain.APPLICATION.
    // Analyse de chacun d'eux afin de localiser les PersonManagementDomain gérés.

    Set managedPersonManagementDomainIdSet = new HashSet();

    // The Set collapses several roles that point at the same domain into one lookup; for example,
    // three roles on two domains give two identifiers.
    Iterator it = userRoles.iterator();
    while (it.hasNext()) {

      Role pdmRole = (Role)it.next();

      // Obtention de l'ARCAIdentifer du PersonManagementDomain sur lequel
      // le rôle joue

      ARCAIdentifier id =
          pdmRole.getARCAIndentifierAttribute(roleManagedObjectAttributeName);

      // A role without the target attribute aborts the whole load with an exception rather than
      // being skipped, so a partial map is never kept.
      if (id == null) {

        // Le rôle ne possède pas l'attribut qui pointe
        // vers le PersonManagementDomain géré

        ARCALogService.alert(
            getClass().getName()
                + ".loadManagedPersonManagementDomainMap() - "
                + "Rôle : " + pdmRole.getDN() + " - "
                + "L'attribut " + roleManagedObjectAttributeName + " est absent");

        throw
            new ARCAInvalidAttributeValueException(
                pdmRole.getARCAIdentifier(),
                roleManagedObjectAttributeName);
      }

      managedPersonManagementDomainIdSet.add(id);
    }

    // Obtention des PersonManagementDomain correspondants
    // aux ARCAIdentifiers précédemment récupérés.

    List personManagementDomainList =
        personManagementDomainDAO.getPersonManagementDomainByIdSet(managedPersonManagementDomainIdSet);

    // Création du Map

    managedPersonManagementDomainMap =
        ARCAUtil.createARCAIdentifierToARCAObjectMap(personManagementDomainList);
  }

  /**
   * Charge en mémoire la liste des <code>HierarchicalReferentialUnit</code>
   * sur lesquelles l'utilisateur possède le rôle <i>Responsable de compte</i>.
   *
   * @see #referentialUnitList
   */
  private void loadReferentialUnitList()
    throws ARCASystemException, ARCADirectoryException {

    // No managed domain means no unit. The shared immutable empty list is used, and the unit DAO
    // is not fetched.
    if (managedPersonManagementDomainMap.isEmpty()) {
      referentialUnitList = Collections.EMPTY_LIST;
      return;
    }

    HierarchicalReferentialUnitDAO hrUnitDAO = null;

    // ARCAReferentialException is not declared by this method, so it is logged and wrapped in
    // ARCAInternalException.
    try {
      hrUnitDAO = mgr
        .getObjectDAOManager()
        .getHierarchicalReferentialUnitDAO("renault-suppliers-organizations");
    } catch (ARCAReferentialException exc) {
      ARCALogService.alert(getClass().getName() + ".loadReferentialUnitList() - " + exc);
      throw new ARCAInternalException(getClass().getName(), "loadReferentialUnitList()", exc);
    }

    // Constitution de l'ensemble des ARCAIdentifier d'unités du référentiel

    Set hrUnitIdSet = new HashSet();

    // Only domains whose super domain ID is 1 contribute a unit. Others are logged and skipped, so
    // the set may end up empty even when the map is not.
    Iterator it = managedPersonManagementDomainMap.values().iterator();
    while (it.hasNext()) {

      PersonManagementDomain personManagementDomain =
          (PersonManagementDomain)it.next();

      // Analyse seulement les PersonManagementDomain appartenant au
      // PersonSuperDomain d'identifiant 1

      if (personManagementDomain.getPersonSuperDomainID() == PersonSuperDomain.RENAULT_SUPPLIERS) {

        ARCAIdentifier hrUnitId =
            personManagementDomain
              .getARCAIndentifierAttribute(personManagementDomainToHRUAttributeName);

        // A domain of that super domain that lacks its unit attribute stops the load with an
        // exception.
        if (hrUnitId == null) {

          // L'attribut qui pointe vers une unité du référentiel est absent

          ARCALogService.alert(
              getClass().getName()
                  + ".loadReferentialUnitList() - "
                  + "PersonManagementDomain : " + personManagementDomain.getDN() + " - "
                  + "Attribut " + personManagementDomainToHRUAttributeName + " absent de l'entrée");

          throw new ARCAInvalidAttributeValueException(
              personManagementDomain.getARCAIdentifier(),
              personManagementDomainToHRUAttributeName);
        }

        // The Set drops a unit shared by several domains.
        hrUnitIdSet.add(hrUnitId);

      } else {

        // Un PersonSuperDomain inattendu contient le PersonManagementDomain

        ARCALogService.warning(
            getClass().getName()
                + ".loadReferentialUnitList() - "
                + "User : " + userSession.getUser().getDN() + " - "
                + "PersonManagementDomain : " + personManagementDomain.getDN() + " - "
                + "PersonSuperDomain inattendu");
      }
    }

    // Obtention des HierarchicalReferentialUnit correspondants
    // aux ARCAIdentifiers précédemment récupérés.

    referentialUnitList =
        hrUnitDAO.getHierarchicalReferentialUnitByIdSet(hrUnitIdSet);
  }

  /**
   * Indique si un lien administratif donné peut impliquer un objet donné.
   * <br/>
   * Méthode utilisée lors de la manipulation des liens administratifs.
   *
   * @param obj L'objet issu du lien à vérifier.
   * @param relation Le lien à vérifier.
   */
  public boolean mayRelatedObjectBeManageable(ARCAObject obj, ARCARelation relation) {

    // Only referential units are constrained; any other related object is accepted.
    if (obj instanceof HierarchicalReferentialUnit) {

      // Objet référentiel d'unités (organisations)

      return mayRelatedObjectBeManageable((HierarchicalReferentialUnit)obj, relation);
    } else {

      // Autre objet

      return true;
    }
  }

  /**
   * Indique si un lien administratif donné peut impliquer un objet donné
   * appartenant au référentiel d'unités.
   * <br/>
   * Dans la limite de validité des droits du responsable, le rattachement
   * administratif doit se faire en relation avec l'une des unités gérées
   * où le rôle est tenu.
   *
   * @param relReferentialUnit L'objet impliqué à vérifier.
   * @param relation Le lien à vérifier.
   *
   * @return <i>vrai</i> si l'objet référentiel d'unités peut être impliqué,
   *         sinon <i>faux</i>.
   *
   * @see #referentialUnitList
   */
  private boolean mayRelatedObjectBeManageable(
      HierarchicalReferentialUnit relReferentialUnit,
      ARCARelation relation) {

    // Only the two attachment relations are restricted. For those, a relation the user already has
    // with the unit is always accepted. Otherwise the unit must equal a managed unit, be an
    // ancestor or descendant of one for a plain attachment, or be an ancestor of one for a direct
    // attachment. With no managed unit, only an existing relation passes.
    if (!relation.equals(ARCARelation.ADMINISTRATIVE_ATTACHMENT)
        && !relation.equals(ARCARelation.DIRECT_ADMINISTRATIVE_ATTACHMENT)) {

      // Autre lien que le rattachement : autorisé quelle que soit
      // l'unité à laquelle se trouve rattachée l'utilisateur.

      return true;

    } else {

      // Lien de rattachement

      if (userSession.getUser().hasRelationWith(relation, relReferentialUnit)) {

        // L'utilisateur possède déjà ce lien avec l'unité

        return true;
      }

      // Analyse vis-à-vis de toutes les unités gérées par l'utilisateur

      Iterator it = referentialUnitList.iterator();
      // The first managed unit that satisfies the rule ends the search.
      while (it.hasNext()) {

        HierarchicalReferentialUnit hrUnit =
            (HierarchicalReferentialUnit)it.next();

        if (hrUnit.equals(relReferentialUnit)) {

          // Le rattachement s'effectue exactement
          // sur une unité gérée où l'utilisateur possède le rôle

          return true;
        }

        if (relation.equals(ARCARelation.ADMINISTRATIVE_ATTACHMENT)) {

          if (userSession
              .getUser()
              .hasRelationWith(
                  ARCARelation.ADMINISTRATIVE_ATTACHMENT,
                  relReferentialUnit)) {

            // L'utilisateur est déjà rattaché à l'unité

            return true;
          }

          if (hrUnit.isDescendantOf(relReferentialUnit)
              || relReferentialUnit.isDescendantOf(hrUnit)) {

            // La personne s'attache en dessous ou au dessus de l'une
            // de ses unités.

            return true;
          }

        } else { // Lien DIRECT_ADMINISTRATIVE_ATTACHMENT

          // Unlike the plain attachment, a target that lies below a managed unit is refused here.
          if (hrUnit.isDescendantOf(relReferentialUnit)) {

            // Une unité gérée où l'utilisateur possède le rôle
            // se trouve en dessous de l'unité visée

            return true;
          }
        }
      }

      // L'utilisateur ne gère pas une unité en relation avec
      // l'unité à laquelle doit être attaché l'utilisateur.

      return false;
    }
  }
}
