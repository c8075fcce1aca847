package com.pelderio.arca;

/**
 * La classe <i>RoleModel</i> représente une image de l'objet <i>Role</i>
 * d'ARCA.
 * Elle est utilisée par l'<i>ARCAObjectModelManager</i> pour la création et
 * la modification d'un objet <i>Role</i> au travers du module de
 * persistance d'ARCA.
 *
 * @see Role
 * @see RoleManager
 * @see ARCAObjectModelManager
 */
public class RoleModel extends ARCAObjectModel {

  private Application application;
  private String name;

  /**
   * Constructeur
   *
   * @param mgr Référence vers le <i>ARCAContextManager</i>.
   * @param application L'application du rôle à créer.
   */
  RoleModel(ARCAContextManager mgr, Application application) throws ARCASystemException {
    super(mgr);
    this.application = application;
    // A creation model starts with an empty name until setName is called.
    this.name = new String();
    initObject();
  }

  /**
   * Constructeur
   *
   * @param mgr Référence vers le <i>ARCAContextManager</i>.
   * @param role Référence vers un objet <i>Role</i>.
   */
  RoleModel(ARCAContextManager mgr, Role role) throws ARCASystemException {
    super(mgr, role);
    this.application = role.getApplication();
    this.name = role.getName();
    initObject();
  }

  // Méthodes de gestions des attributs du modèle //////////////////////////////

  /**
   * Retourne la valeur de l'attribut obligatoire du type <i>Application</i> portant le même nom.
   *
   * @return La valeur de l'attribut obligatoire du type <i>Application</i> portant le même nom.
   */
  public Application getApplication() {
    return application;
  }

  /**
   * Retourne la valeur de l'attribut obligatoire du type <i>String</i> portant le même nom.
   *
   * @return La valeur de l'attribut obligatoire du type <i>String</i> portant le même nom.
   */
  public String getName() {
    // Once the model is linked to a role, the role's own name is returned and the name field is
    // not consulted.
    if (this.sourceObject != null) {
      return this.sourceObject.getName();
    } else {
      return this.name;
    }
  }

  public Role getRole() {
    // Returns null when the model is not linked to a role.
    return (Role)this.sourceObject;
  }

  // Méthodes utilitaires //////////////////////////////////////////////////////

  /**
   * Initialise le modèle.
   * Elle est appelée :
   * - soit par le constructeur RoleModel(ARCAContextManager mgr, Application application)
   * - soit par le constructeur RoleModel(ARCAContextManager mgr, Role role)
   *
   * @exception ARCASystemException Problème de récuperation des informations des attributs.
   */
  private void initObject() throws ARCASystemException {
    setAttributesValues();
  }

  // Méthodes de gestion des attributs du modèle //////////////////////////////

  /**
   * Défini la valeur de l'attribut obligatoire du type <i>String</i> portant le même nom.<br>
   *
   * Comportement :<br>
   * Supprime les espaces en début et en fin de chaîne.
   *
   * @param name Le nouveau nom du rôle.
   *
   * @exception ARCAObjectModelException Le modèle est lié à un rôle.
   */
  public void setName(String name) throws ARCAObjectModelException {
    // A model linked to an existing role cannot be renamed. A null name throws
    // NullPointerException through trim().
    if (this.sourceObject != null) {
      ARCALogService.warning("[Model     ] RoleModel.setName() - RoleModel is linked to a role");
      throw new ARCAUnauthorizedlOperationException();
    } else {
      this.name = name.trim();
    }
  }
}
