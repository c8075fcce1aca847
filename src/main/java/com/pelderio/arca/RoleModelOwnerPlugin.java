package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.Properties;

/**
 *
 * Plugin du modèle propriétaire du rôle.
 *
 */
class RoleModelOwnerPlugin extends ARCAObjectModelBasicPlugin {

  public RoleModelOwnerPlugin(
      ARCAContextManager mgr,
      Class objectClass,
      Properties identityProperties,
      Properties subProperties,
      Properties initProperties) {

    super(mgr, objectClass, identityProperties, subProperties);
  }

  /**
   * Copie l'attribut OWNER de l'application sur le rôle.
   *
   * @param objectModel Le modèle de création de l'objet cible.
   * @param userSession Session utilisateur.
   *
   * @exception ARCASystemException
   * @exception ARCADirectoryException
   *   Cette exception est déclenchée lorsqu'une erreur d'accès à l'annuaire se
   *   produit dans le module de persistance.
   */
  public void invoke(ARCAObjectModel objectModel, ARCAUserSession userSession)
    throws
      ARCASystemException,
      ARCAObjectModelException,
      ARCADirectoryException {

    // This plugin only handles role models; any other model makes this cast throw
    // ClassCastException.
    RoleModel roleModel = (RoleModel)objectModel;

    // Obtention des ARCAIdentifier sur le propriétaire de l'application

    ARCAIdentifier[] ownerValues =
        roleModel.getApplication().
          getARCAIndentifierAttributeArray(ARCAAttributeName.ATT_OWNER);

    // Définition du propriétaire du rôle en s'assurant que l'ensemble des
    // ARCAIdentifiers obtenus précédemment n'est pas null.

    if (ownerValues == null) {

      // L'application n'a pas de propriétaire : suppression de la
      // valeur éventuellement présente sur le rôle.

      if (roleModel.hasProtectedRelationAttributeValue(ARCAAttributeName.ATT_OWNER)) {
        // Clearing the owner when the application has none keeps the role from holding a stale
        // owner. The check above limits removal to a value that is actually present.
        roleModel.removeProtectedRelationAttribute(ARCAAttributeName.ATT_OWNER);
      }
    } else {

      // Les propriétaires de l'application sont affectés au rôle.

      roleModel.setProtectedRelationAttributeValues(
          ARCAAttributeName.ATT_OWNER,
          ownerValues);
    }
  }
}
