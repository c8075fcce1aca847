package com.pelderio.arca;

import com.pelderio.arca.internal.SearchArgument;
import com.pelderio.arca.internal.SearchFilter;
import com.pelderio.arca.internal.VisibilityRule;

/**
 * La classe <i>VisibilityManagerDVSPClientsImpl</i> permet d'appliquer les filtres de sécurité suivant
 * pour les objets <i>ARCA</i> utilisés par l'<i>ARCAUserSession</i>.
 * <ol>
 * <li>Les personnes
 * <ul>
 * <li>Seul l'utilisateur lui-même est visible.</li>
 * <li>Les autres personnes ne sont pas visibles.</li>
 * </ul>
 * </li>
 * <li>Les personSuperDomains
 * <ul>
 * <li>Visibles selon les règles de visibilités de l'utilisateur.</li>
 * </ul>
 * </li>
 * <li>Les autres objets
 * <ul>
 * <li>Ne faire aucun tri.</li>
 * </ul>
 * </li>
 * </ol>
 *
 * @see ARCAUserSession
 */
class VisibilityManagerDVSPClientsImpl extends VisibilityManager {
  /** Le filtre de recherche ajouter pour la lecture de <code>Person</code>. */
  private String personAdditionalSearchFilter;

  /**
   * Constructeur.
   *
   * @param mgr Référence vers le <i>ARCAContextManager</i>.
   * @param user L'utilisateur.
   * @param visibilityRule Le domaine de visibilités de l'utilisateur.
   */
  public VisibilityManagerDVSPClientsImpl(ARCAContextManager mgr, Person user, VisibilityRule visibilityRule) {
    super(mgr, user, visibilityRule);
    // This runs after the parent constructor because it reads mgr and user, which are set there.
    initPersonAdditionalSearchFilter();
  }

  /**
   * Retourne le filtre de recherche LDAP à ajouter au chaine de recherche pour des objets <i>Person</i>.
   *
   * @return Le filtre de recherche LDAP à ajouter au chaine de recherche pour des objets <i>Person</i>.
   */
  public String getPersonAdditionalSearchFilter() {
    return personAdditionalSearchFilter;
  }

  /**
   * Initialise le filtre de recherche LDAP restreignant les objets
   * <code>Person</code> à l'IPN de l'utilisateur.
   */
  private void initPersonAdditionalSearchFilter() {
    // The filter matches only the user's own IPN, in line with isVisible letting a person through
    // only when it is the user. It is built once, at construction.
    SearchFilter searchFilter = new SearchFilter();
    searchFilter.add(
        new SearchArgument(
            mgr.getObjectSchemaInfoManager().getPersonSchemaInfo().getIPNAttributeName(),
            SearchArgument.OP_EQUALS,
            user.getIPN()));
    personAdditionalSearchFilter = searchFilter.toLDAPFilter();
  }

  /**
   * Indique si l'objet <code>obj</code> est visible pour l'utilisateur.
   *
   * @param obj L'objet à tester.
   *
   * @return <i>vrai</i> si l'objet <code>obj</code> est visible, sinon <i>faux</i>.
   */
  public boolean isVisible(ARCAObject obj) {
    // Objects that are neither persons nor super domains are never filtered out.
    if (obj instanceof Person) {
      // L'objet est une personne
      return obj.equals(user);
    } else if (obj instanceof PersonSuperDomain) {
      // L'objet est une PersonSuperDomain
      return super.isVisible((PersonSuperDomain)obj);
    } else {
      // L'objet n'est ni une personne ni un PersonSuperDomain
      return true;
    }
  }
}
