package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.internal.ObjectSchemaInfo;
import com.pelderio.arca.internal.ObjectSchemaInfoManager;
import com.pelderio.arca.internal.RelationManager;
import com.pelderio.arca.internal.SearchArgument;
import com.pelderio.arca.internal.VisibilityRule;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * La classe <i>VisibilityManager</i> permet d'appliquer des filtres de visibilités sur les objets <i>ARCA</i>
 * utilisés par l'<i>ARCAUserSession</i>.
 * Elle utilise un objet <i>VisibilityRule</i> pour filtrer les objets.
 *
 * @see ARCAUserSession
 * @see VisibilityRule
 */
abstract class VisibilityManager {
  /**
   * Nom de l'attribut de classe d'objet utilisé dans les filtres de recherche.
   */
  protected static ARCAAttributeName ATTRIBUTE_OBJECT_CLASS = new ARCAAttributeName("objectclass");

  protected final static String EMPTY_STRING = new String();
  protected ARCAContextManager mgr;
  /** L'utilisateur. */
  protected Person user;
  /** Référence vers le <i>RelationManager</i>. */
  protected RelationManager relationManager;
  /** Référence vers le <i>PersonSuperDomainManager</i>. */
  protected PersonSuperDomainManager personSuperDomainManager;
  /** Référence vers l'ensemble de règles de visibilités. */
  protected VisibilityRule visibilityRule;
  /** Le filtre de recherche ajouter pour la lecture de <code>Person</code>. */
  protected SearchArgument[] personObjectClassSearchArgumentArray;

  /**
   * Constructeur.
   *
   * @param mgr Référence vers le <i>ARCAContextManager</i>.
   * @param user L'utilisateur.
   * @param visibilityRule Le domaine de visibilités de l'utilisateur.
   */
  public VisibilityManager(ARCAContextManager mgr, Person user, VisibilityRule visibilityRule) {
    this.mgr = mgr;
    this.user = user;
    this.visibilityRule = visibilityRule;
    this.relationManager = mgr.getRelationManager();
    this.personSuperDomainManager = mgr.getPersonSuperDomainManager();
    // This runs last because it reads mgr, visibilityRule and personSuperDomainManager, all
    // assigned above.
    initPersonObjectClassSearchArgument();
  }

  /**
   * Test si l'objet <code>object</code> est visible pour l'utilisateur, puis retourne <code>object</code>
   * s'il est visible ou <code>null</code> si <code>object</code> n'est pas visible ou égal à <code>null</code>.
   *
   * @param object L'objet à tester.
   *
   * @return L'objet à tester ou <code>null</code> si <code>object</code> n'est pas visible.
   */
  public ARCAObject filterObject(ARCAObject object) {
    // A null object is answered with null without calling isVisible.
    if (object == null) {
      return null;
    }
    if (isVisible(object)) {
      return object;
    } else {
      return null;
    }
  }

  /**
   * Filtre le tableau d'objets et retourne un tableau de tous les objets visibles.
   * Si le paramètre passé est <code>null</code> ou un tableau vide,
   * cette méthode retourne le paramètre.
   *
   * @param objectArray Le tableau d'objets à filtrer.
   *
   * @return Un nouveau tableau contenant les objets visibles du tableau
   * reçu en argument.
   */
  public ARCAObject[] filterObjectArray(ARCAObject[] objectArray) {
    // Null or empty input is returned as is: the same instance, not a copy.
    if ((objectArray == null) || (objectArray.length == 0)) {
      return objectArray;
    }

    // Sized for the case where every object is visible.
    List filteredObjectList = new ArrayList(objectArray.length);

    for (int i = 0; i < objectArray.length; i++) {
      if (isVisible(objectArray[i])) {
        filteredObjectList.add(objectArray[i]);
      }
    }

    // The result keeps the runtime component type of the input, so a Person[] passed in comes back
    // as a Person[] the caller can cast. It is sized exactly so toArray fills it instead of
    // allocating another array.
    ARCAObject[] filteredObjectArray = (ARCAObject[])Array.newInstance(objectArray.getClass().getComponentType(), filteredObjectList.size());

    return (ARCAObject[])filteredObjectList.toArray(filteredObjectArray);
  }

  /**
   * Filtre la liste d'objets et retourne une liste de tous les objets visibles.
   * Si la liste passée est vide, cette méthode retourne le paramètre.
   *
   * @param objectList Une liste d'objets à filtrer.
   *
   * @return Une nouvelle liste contenant les objets visibles de la liste
   * reçue en argument ou une liste vide.
   */
  public List filterObjectList(List objectList) {
    // objectList must not be null, or isEmpty throws NullPointerException. An empty list is
    // returned as the same instance.
    if (objectList.isEmpty()) {
      return objectList;
    }
    List filteredObjectList = new ArrayList(objectList.size());
    for (int i = 0; i < objectList.size(); i++) {
      // Each element must be an ARCAObject, or the cast throws ClassCastException.
      if (isVisible((ARCAObject)objectList.get(i))) {
        filteredObjectList.add(objectList.get(i));
      }
    }
    return filteredObjectList;
  }

  /**
   * Retourne le filtre de recherche LDAP à ajouter au chaine de recherche pour des objets <i>Person</i>.
   *
   * @return Le filtre de recherche LDAP à ajouter au chaine de recherche pour des objets <i>Person</i>.
   */
  public abstract String getPersonAdditionalSearchFilter();

  /**
   * Retourne le filtre de recherche <code>SearchArgument</code> à ajouter au chaine de recherche
   * pour des objets <code>Person</code>.
   *
   * @return Le filtre de recherche <code>SearchArgument</code> à ajouter au chaine de recherche
   * pour des objets <code>Person</code>.
   */
  public SearchArgument[] getPersonObjectClassSearchArgumentArray() {
    return personObjectClassSearchArgumentArray;
  }

  /**
   * Initialise les filtres de recherche de classes d'objets <code>Person</code>.
   */
  private void initPersonObjectClassSearchArgument() {
    Map idToPersonSuperDomainMap = mgr.getObjectDAOManager().getPersonSuperDomainDAO().getIdToPersonSuperDomainMap();
    Set visiblePersonSuperDomainIdSet = visibilityRule.getVisiblePersonSuperDomainIdSet();
    // If every super domain known to the directory is visible, the standard Person filter is
    // enough. Otherwise one objectclass argument is built per visible super domain; for example,
    // three known and two visible give two arguments.
    if (!visiblePersonSuperDomainIdSet.containsAll(idToPersonSuperDomainMap.keySet())) {
      List personObjectClassSearchArgumentList = new ArrayList(visiblePersonSuperDomainIdSet.size());
      for (Iterator it = visiblePersonSuperDomainIdSet.iterator(); it.hasNext();) {
        ARCAIdentifier personSuperDomainId = (ARCAIdentifier)it.next();
        PersonSuperDomain personSuperDomain = (PersonSuperDomain)idToPersonSuperDomainMap.get(personSuperDomainId);
        // A visible identifier absent from the directory is logged and skipped, so the array can
        // be shorter than the visible set, or even empty.
        if (personSuperDomain == null) {
          ARCALogService.warning(getClass().getName() + ".initPersonObjectClassSearchArgument() - PersonSuperDomain : " + personSuperDomainId + " absent de l'annuaire");
        } else {
          String objectClass = personSuperDomainManager.getObjectClassOf(personSuperDomain);
          personObjectClassSearchArgumentList.add(new SearchArgument(ATTRIBUTE_OBJECT_CLASS, SearchArgument.OP_EQUALS, objectClass));
        }
      }
      // Sized exactly so toArray fills this array.
      personObjectClassSearchArgumentArray = new SearchArgument[personObjectClassSearchArgumentList.size()];
      personObjectClassSearchArgumentArray = (SearchArgument[])personObjectClassSearchArgumentList.toArray(personObjectClassSearchArgumentArray);
    } else {
      // Utiliser le filtre standard pour les objets personnes
      ObjectSchemaInfoManager objectSchemaInfoManager = mgr.getObjectSchemaInfoManager();
      Class personClass = null;
      try {
        // The class is looked up once and cached in the static field for later instances.
        if (VisibilityManager.personClass == null) {
          VisibilityManager.personClass = Class.forName("com.pelderio.arca.Person");
        }
        personClass = VisibilityManager.personClass;
      } catch (ClassNotFoundException exc) {
        // ClassNotFoundException is checked; rethrowing it as NoClassDefFoundError keeps the
        // constructor free of a throws clause.
        throw new NoClassDefFoundError(exc.getMessage());
      }
      ObjectSchemaInfo personSchemaInfo = objectSchemaInfoManager.getObjectSchemaInfo(personClass);
      personObjectClassSearchArgumentArray = new SearchArgument[] {personSchemaInfo.getObjectClassSearchArgument()};
    }
  }

  /**
   * Indique si l'objet <code>object</code> est visible pour l'utilisateur.
   *
   * @param object L'objet à tester.
   *
   * @return <i>vrai</i> si l'objet <code>object</code> est visible, sinon
   * <i>faux</i>.
   */
  public abstract boolean isVisible(ARCAObject object);

  /**
   * Indique si <code>personSuperDomain</code> est visible pour l'utilisateur.
   *
   * @param personSuperDomain Le personSuperDomain à tester.
   *
   * @return <i>vrai</i> si <code>personSuperDomain</code> est visible, sinon <i>faux</i>.
   */
  protected boolean isVisible(PersonSuperDomain personSuperDomain) {
    return visibilityRule.isVisible(personSuperDomain);
  }

  /** La classe com.pelderio.arca.Person. */
  static Class personClass = null;
}
