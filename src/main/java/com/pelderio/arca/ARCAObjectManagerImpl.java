/*
 * Loads the related objects of an ARCAObjectModel from the directory and runs the plugins
 * registered for the model's class, as shared groundwork for concrete object managers. The
 * constructor caches collaborators taken from the context manager and the session, including a
 * date formatter bound to the schema's pattern and time zone. setRelationObjects walks the model's
 * public relation rules and hands each rule to a loader chosen by the fully qualified name of its
 * target class. Each loader reads identifiers or RDN values from the source object's attribute,
 * fetches the targets through a DAO or manager, and adds them to the model under the rule's
 * relation. Plugin failures and model errors are rethrown as ARCAInternalException, while
 * categories and rule-based super domains that cannot be found are logged and skipped. The two
 * compute methods flatten the model to fill LDAP attribute or modification sets.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.internal.ManagementManager;
import com.pelderio.arca.internal.RelationManager;
import com.pelderio.arca.internal.RelationRule;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPModificationSet;

abstract class ARCAObjectManagerImpl {
  
  protected static final ARCAAttributeName ATTRIBUTE_OBJECT_CLASS = new ARCAAttributeName("objectclass");
  /**
   * The "*" and "1.1" entries are attribute selectors, not real attributes; setRelationObjects
   * removes both from the person attribute set before that set reaches the person DAO.
   */
  protected static final ARCAAttributeName ATTRIBUTE_ALL_USER_ATTRIBUTES = new ARCAAttributeName("*");
  protected static final ARCAAttributeName ATTRIBUTE_NO_ATTRIBUTE = new ARCAAttributeName("1.1");

  protected static final String[] EMPTY_STRING_ARRAY = new String[0];
  
  protected static final ARCAAttributeName[] EMPTY_ATTRIBUTE_NAME_ARRAY = new ARCAAttributeName[0];

  /**
   * Supplies schema info, DAOs and the managers cached below; the relation loaders still go
   * through it for each DAO lookup.
   */
  protected ARCAContextManager mgr;

  protected PersonSuperDomainManager personSuperDomainManager;
  protected RelationManager relationManager;
  protected VisibilityManager visibilityManager;
  protected ARCAObjectModelPluginManager objectModelPluginManager;
  protected ManagementManager managementManager;

  /**
   * Both names are read from the schema info manager during construction;
   * roleManagedObjectAttributeName comes from the role schema's managed-object attribute.
   */
  protected ARCAAttributeName lastModificationDateAttributeName;
  protected ARCAAttributeName roleManagedObjectAttributeName;

  /**
   * Built once per instance in the constructor; SimpleDateFormat keeps mutable state, so one
   * instance must not be used by several threads at the same time.
   */
  protected DateFormat dateFormat;

  /**
   * Its visibility manager filters super domains, and the session itself is passed to every plugin
   * and to the person DAO.
   */
  protected ARCAUserSession userSession;
  protected List userGroupList;

  /**
   * Resolves every schema-dependent value and collaborator once; mgr must be fully configured, and
   * userSession must be non-null because its visibility manager is read here.
   */
  protected ARCAObjectManagerImpl(ARCAContextManager mgr, ARCAUserSession userSession, List userGroupList) {
    this.mgr = mgr;
    this.userSession = userSession;
    this.userGroupList = userGroupList;

    this.roleManagedObjectAttributeName = this.mgr.getObjectSchemaInfoManager().getRoleSchemaInfo().getManagedObjectAttributeName();
    
    // Un format de date avec son calendrier
    this.dateFormat = new SimpleDateFormat(this.mgr.getObjectSchemaInfoManager().getDatePattern());
    // The calendar carries the schema's time zone, so formatted dates follow that zone rather than
    // the JVM default one.
    this.dateFormat.setCalendar(new GregorianCalendar(this.mgr.getObjectSchemaInfoManager().getTimeZone()));
    
    this.personSuperDomainManager = this.mgr.getPersonSuperDomainManager();
    this.relationManager = this.mgr.getRelationManager();
    this.visibilityManager = userSession.getVisibilityManager();    
    this.objectModelPluginManager = this.mgr.getObjectModelPluginManager();
    this.managementManager = this.mgr.getManagementManager();
    
    this.lastModificationDateAttributeName = this.mgr.getObjectSchemaInfoManager().getLastModificationDateAttributeName();
  }

  /**
   * Copies the array into a set, so duplicates collapse by ARCAAttributeName equality; a null
   * array yields null and an empty array yields an empty set. Example: [cn, mail, cn] gives a set
   * of two names.
   */
  protected HashSet asHashSet(ARCAAttributeName[] attributes) {
    if (attributes == null) 
      return null;
      
    HashSet attributeSet = new HashSet();
    
    for (int i = 0 ; i < attributes.length ; i++)
      attributeSet.add(attributes[i]);
      
    return attributeSet;
  }

  /**
   * Flattens the model's current values into a temporary flat model, which then writes the
   * resulting attributes into attributeSet, owned by the caller.
   */
  protected void computeAttributeSet(ARCAObjectModel objectModel, LDAPAttributeSet attributeSet) throws ARCASystemException {
    // Construire un objet flat contenant celui issu du modèle 
    ARCAFlatObjectModel flatObjectModel = new ARCAFlatObjectModel();
    objectModel.fillFlatObjectModelFromModel(flatObjectModel);
     
    // Accéder à la méthode de calcul souhaitée
    flatObjectModel.computeAttributeSet(attributeSet);
  }
  
  /**
   * Builds two flat views, one from the model's edited values and one from the source it was read
   * from, then asks the source view for the changes that turn it into the updated view, appended
   * to modificationSet.
   */
  protected void computeModificationSet(ARCAObject object, ARCAObjectModel objectModel, LDAPModificationSet modificationSet) throws ARCASystemException {
    // Construire deux objets flats contenant : un celui issu du modèle et l'autre, celui venant directement de l'objet lui-même    
    ARCAFlatObjectModel updatedModel = new ARCAFlatObjectModel();
    ARCAFlatObjectModel currentModel = new ARCAFlatObjectModel();
    objectModel.fillFlatObjectModelFromModel(updatedModel);    
    objectModel.fillFlatObjectModelFromSource(currentModel);
    
    // Accéder à la méthode de calcul souhaitée
    currentModel.computeModificationSet(updatedModel, modificationSet);
  }

  /**
   * A null date gives null instead of an exception; otherwise the text follows the schema's
   * pattern and time zone.
   */
  protected String formatDate(Date date) {
    if (date == null)
      return null;

    return this.dateFormat.format(date);    
  }

  /**
   * Plugins are looked up by the model's runtime class name, so a subclass only gets plugins
   * registered under its own name, and none registered means nothing runs. They run in list order;
   * the first ARCAObjectModelException is logged and rethrown wrapped, so later plugins are
   * skipped.
   */
  protected void invokeObjectModelBasicPlugins(ARCAObjectModel objectModel) throws ARCASystemException, ARCADirectoryException {
    List basicPluginList = this.objectModelPluginManager.getBasicPluginList(objectModel.getClass().getName());
    if (basicPluginList == null)
      return;

    Iterator basicPluginIt = basicPluginList.iterator();
    while (basicPluginIt.hasNext()) {
      ARCAObjectModelBasicPlugin basicPlugin = (ARCAObjectModelBasicPlugin)basicPluginIt.next();
      try {
        basicPlugin.invoke(objectModel, this.userSession);
      } catch (ARCAObjectModelException exc) {
        ARCALogService.alert(this.getClass().getName() + ".invokeObjectModelBasicPlugins() - " + exc);
        throw new ARCAInternalException(this.getClass().getName(), "invokeObjectModelBasicPlugins(ARCAObjectModel)", exc);
      }
    }
  }

  /**
   * Basic plugins run before relation plugins, and a failure in a basic plugin stops the relation
   * plugins from running at all.
   */
  protected void invokeObjectModelPlugins(ARCAObjectModel objectModel) throws ARCASystemException, ARCADirectoryException {
    this.invokeObjectModelBasicPlugins(objectModel);
    this.invokeObjectModelRelationPlugins(objectModel);
  }

  /**
   * Uses the same lookup by runtime class name, but each relation plugin runs only when the model
   * supports its relation and ARCAUtil.checkProperties accepts both its identity and its sub
   * properties; plugins that do not match are skipped without any log.
   */
  protected void invokeObjectModelRelationPlugins(ARCAObjectModel objectModel) throws ARCASystemException, ARCADirectoryException {
    List relationPluginList = this.objectModelPluginManager.getRelationPluginList(objectModel.getClass().getName());
    if (relationPluginList == null)
      return;

    ARCAObjectModelRelationPlugin relationPlugin;
    Iterator relationPluginIt = relationPluginList.iterator();
    while (relationPluginIt.hasNext()) {
      relationPlugin = (ARCAObjectModelRelationPlugin)relationPluginIt.next();
      if (objectModel.supportsRelation(relationPlugin.getRelation())) {
        if ((ARCAUtil.checkProperties(objectModel.getObjectIdentityProperties(), relationPlugin.getIdentityProperties())) && (ARCAUtil.checkProperties(objectModel.getObjectSubProperties(), relationPlugin.getSubProperties()))) {
          try {
            relationPlugin.invoke(objectModel, this.userSession);
          } catch (ARCAObjectModelException exc) {
            ARCALogService.alert(this.getClass().getName() + ".invokeObjectModelRelationPlugins() - " + exc);
            throw new ARCAInternalException(this.getClass().getName(), "invokeObjectModelRelationPlugins(ARCAObjectModel)", exc);
          }
        }
      }
    }
  }
  
  /**
   * Fetches each category identifier stored in the rule's attribute with its own DAO call; an
   * unknown identifier is logged and skipped so the remaining categories still load, while a model
   * error aborts the loop.
   */
  protected void setRelationCategoryObjects(ARCAObjectModel objectModel, RelationRule relationRule) throws ARCASystemException, ARCADirectoryException {
    
    ARCAObject object = objectModel.getObject();
    ARCARelation relation = relationRule.getRelation();
    ARCAAttributeName attributeName = relationRule.getAttributeName();
    ARCAIdentifier[] idsArray = object.getARCAIndentifierAttributeArray(attributeName);

    if (idsArray.length > 0) {       
      for (int i = 0 ; i < idsArray.length ; i++) {
        try {
          objectModel.addRelationObject(relation, mgr.getObjectDAOManager().getCategoryDAO().getCategoryById(idsArray[i]));            
        } catch (ARCAObjectNotFoundException exc) {
          ARCALogService.notice(this.getClass().getName() + ".setRelationCategoryObjects() - ARCAObject : " + object.getDN() +
          " - Category : " + idsArray[i] + " - Objet Category non trouvé");
        } catch (ARCAObjectModelException exc) {
          throw new ARCAInternalException(this.getClass().getName(), "setCategoryRelation(ARCAObjectModel, RelationRule)", exc);
        }
      }
    }
  }

  /**
   * The target referential is named by the rule's ReferentialName target identity property, and
   * its absence is an internal error. The format picks the query: FORMAT_DN fetches by identifier
   * set, FORMAT_RDN by RDN value list, and any other format fails. All units for one rule come
   * back from a single DAO call.
   */
  protected void setRelationFlatReferentialUnitObjects(ARCAObjectModel objectModel, RelationRule relationRule) throws ARCASystemException, ARCADirectoryException {
    
    ARCAObject object = objectModel.getObject();
    ARCARelation relation = relationRule.getRelation();
    ARCAAttributeName attributeName = relationRule.getAttributeName();
    
    // Récupération du nom du référentiel sur l'objet relation
    String referentialName = relationRule.getTargetIdentityProperty("ReferentialName");
    if (referentialName == null) {
      ARCALogService.alert(this.getClass().getName() + ".setRelationFlatReferentialUnitObjects() - RelationRule : " + relationRule + " - Propriété ReferentialName absente de la cible");
      throw new ARCAInternalException(this.getClass().getName(), "setRelationFlatReferentialUnitObjects(ARCAObjectModel, RelationRule)", "RelationRule : " + relationRule + " - Propriété ReferentialName absente de la cible");
    }
    
    switch(relationRule.getFormat()) {
      case RelationRule.FORMAT_DN : 
        // Les attributs contiennent des DN
        Set idSet = object.getARCAIndentifierAttributeSet(attributeName);
        // An empty attribute skips the DAO call and leaves this relation without objects.
        if (idSet.isEmpty())
          break;
        
        // On se réfère au référentiel plat
        try {
          // One batched query for all identifiers; since they are held in a set, an identifier
          // repeated in the attribute is looked up once.
          List referentialUnitList = mgr.getObjectDAOManager().getFlatReferentialUnitDAO(referentialName).getFlatReferentialUnitByIdSet(idSet);
          if (!referentialUnitList.isEmpty()) {
            for (int i = 0 ; i < referentialUnitList.size() ; i++) {
              objectModel.addRelationObject(relation, (ARCAObject)referentialUnitList.get(i));
            } 
          }
        } catch (ARCAReferentialException exc) {
          throw new ARCAInternalException(this.getClass().getName(), "setRelationFlatReferentialUnitObjects(ARCAObjectModel, RelationRule)", exc);
        } catch (ARCAObjectModelException exc) {
          throw new ARCAInternalException(this.getClass().getName(), "setRelationFlatReferentialUnitObjects(ARCAObjectModel, RelationRule)", exc);
        }
        break;
         
      case RelationRule.FORMAT_RDN : 
        // Les attributs contiennent des valeurs de RDN
        List rdnValueList = object.getStringAttributeList(attributeName);
        if (rdnValueList.isEmpty())
          break;
              
        // On se réfère au référentiel plat
        try {
          List referentialUnitList = mgr.getObjectDAOManager().getFlatReferentialUnitDAO(referentialName).getFlatReferentialUnitByRDNValueList(rdnValueList);
          if (!referentialUnitList.isEmpty()) {
            for (int i = 0 ; i < referentialUnitList.size() ; i++) {
              objectModel.addRelationObject(relation, (ARCAObject)referentialUnitList.get(i));
            } 
          }
        } catch (ARCAReferentialException exc) {
          throw new ARCAInternalException(this.getClass().getName(), "setRelationFlatReferentialUnitObjects(ARCAObjectModel, RelationRule)", exc);
        } catch (ARCAObjectModelException exc) {
          throw new ARCAInternalException(this.getClass().getName(), "setRelationFlatReferentialUnitObjects(ARCAObjectModel, RelationRule)", exc);
        }
        break;

      default :
        ARCALogService.alert(this.getClass().getName() + ".setRelationFlatReferentialUnitObjects() - RelationRule : " + relationRule + " - Format inattendu");
        throw new ARCAInternalException(this.getClass().getName(), "setRelationFlatReferentialUnitObjects(ARCAObjectModel, RelationRule)", "RelationRule : " + relationRule + " - Format inattendu");
    }
  }

  /**
   * Mirrors setRelationFlatReferentialUnitObjects but queries the hierarchical referential DAO
   * named by ReferentialName; the same missing-property error and DN/RDN dispatch apply.
   */
  protected void setRelationHierarchicalReferentialUnitObjects(ARCAObjectModel objectModel, RelationRule relationRule) throws ARCASystemException, ARCADirectoryException {
    
    ARCAObject object = objectModel.getObject();
    ARCARelation relation = relationRule.getRelation();
    ARCAAttributeName attributeName = relationRule.getAttributeName();
    
    // Récupération du nom du référentiel sur l'objet relation
    String referentialName = relationRule.getTargetIdentityProperty("ReferentialName");
    if (referentialName == null) {
      ARCALogService.alert(this.getClass().getName() + ".setRelationHierarchicalReferentialUnitObjects() - RelationRule : " + relationRule + " - Propriété ReferentialName absente de la cible");
      throw new ARCAInternalException(this.getClass().getName(), "setRelationHierarchicalReferentialUnitObjects(ARCAObjectModel, RelationRule)", "RelationRule : " + relationRule + " - Propriété ReferentialName absente de la cible");
    }
    
    switch(relationRule.getFormat()) {
      
      case RelationRule.FORMAT_DN : 
        // Les attributs contiennent des DN
        Set idSet = object.getARCAIndentifierAttributeSet(attributeName);
        // An empty attribute leaves the relation empty without reaching the DAO.
        if (idSet.isEmpty())
          break;
        
        // On se réfère au référentiel hiérarchique
        try {
          List referentialUnitList = mgr.getObjectDAOManager().getHierarchicalReferentialUnitDAO(referentialName).getHierarchicalReferentialUnitByIdSet(idSet);
          if (!referentialUnitList.isEmpty()) {
            for (int i = 0 ; i < referentialUnitList.size() ; i++) {
              objectModel.addRelationObject(relation, (ARCAObject)referentialUnitList.get(i));
            } 
          }
        } catch (ARCAReferentialException exc) {
          throw new ARCAInternalException(this.getClass().getName(), "setRelationHierarchicalReferentialUnitObjects(ARCAObjectModel, RelationRule)", exc);
        } catch (ARCAObjectModelException exc) {
          throw new ARCAInternalException(this.getClass().getName(), "setRelationHierarchicalReferentialUnitObjects(ARCAObjectModel, RelationRule)", exc);
        }
        break;
         
      case RelationRule.FORMAT_RDN : 
        // Les attributs contiennent des valeurs de RDN
        List rdnValueList = object.getStringAttributeList(attributeName);
        if (rdnValueList.isEmpty())
          break;
              
        // On se réfère au référentiel hiérarchique
        try {
          List referentialUnitList = mgr.getObjectDAOManager().getHierarchicalReferentialUnitDAO(referentialName).getHierarchicalReferentialUnitByRDNValueList(rdnValueList);
          if (!referentialUnitList.isEmpty()) {
            for (int i = 0 ; i < referentialUnitList.size() ; i++) {
              objectModel.addRelationObject(relation, (ARCAObject)referentialUnitList.get(i));
            } 
          }
        } catch (ARCAReferentialException exc) {
          throw new ARCAInternalException(this.getClass().getName(), "setRelationHierarchicalReferentialUnitObjects(ARCAObjectModel, RelationRule)", exc);
        } catch (ARCAObjectModelException exc) {
          throw new ARCAInternalException(this.getClass().getName(), "setRelationHierarchicalReferentialUnitObjects(ARCAObjectModel, RelationRule)", exc);
        }
        break;

      default :
        ARCALogService.alert(this.getClass().getName() + ".setRelationHierarchicalReferentialUnitObjects() - RelationRule : " + relationRule + " - Format inattendu");
        throw new ARCAInternalException(this.getClass().getName(), "setRelationHierarchicalReferentialUnitObjects(ARCAObjectModel, RelationRule)", "RelationRule : " + relationRule + " - Format inattendu");
    }
  }

  /**
   * personAttributes selects which person attributes are read; it is turned into a set and
   * modified right away, so it must be non-null here. A target class without a matching branch is
   * only logged as a warning, so that relation stays empty.
   */
  protected void setRelationObjects(ARCAObjectModel objectModel, ARCAAttributeName[] personAttributes) throws ARCASystemException, ARCADirectoryException {

    HashSet personAttributeSet = asHashSet(personAttributes);    
    // After both removals only real attribute names remain: [*, cn, mail] becomes {cn, mail}, and
    // [1.1] becomes an empty set.
    personAttributeSet.remove(ATTRIBUTE_ALL_USER_ATTRIBUTES);
    personAttributeSet.remove(ATTRIBUTE_NO_ATTRIBUTE);

    Iterator it = objectModel.getPublicRelationToRelationRuleMap().values().iterator();

    while (it.hasNext()) {
      RelationRule relationRule = (RelationRule)it.next();
    
      // Matching exact class name strings means a subclass of one of these targets falls through
      // to the warning branch.
      if (relationRule.getTargetClass().getName().equals("com.pelderio.arca.Person")) {
        this.setRelationPersonObjects(objectModel, personAttributeSet, relationRule);
      
      } else if (relationRule.getTargetClass().getName().equals("com.pelderio.arca.Category")) {
          this.setRelationCategoryObjects(objectModel, relationRule);
      
      } else if (relationRule.getTargetClass().getName().equals("com.pelderio.arca.PersonSuperDomain")) {
          this.setRelationPersonSuperDomainObjects(objectModel, relationRule);
        
      } else if (relationRule.getTargetClass().getName().equals("com.pelderio.arca.FlatReferentialUnit")) {
          this.setRelationFlatReferentialUnitObjects(objectModel, relationRule);
          
      } else if (relationRule.getTargetClass().getName().equals("com.pelderio.arca.HierarchicalReferentialUnit")) {
        this.setRelationHierarchicalReferentialUnitObjects(objectModel, relationRule);

      } else {
        ARCALogService.warning(this.getClass().getName() + ".setObjectRelations() - Relation : " + relationRule.getRelation() + " - Chargement non implémenté");
      }
    }
  }

  /**
   * Converts the stored identifiers to RDN values and fetches all persons in one DAO call, limited
   * to personAttributeSet and filtered through the user session; an empty RDN list skips the
   * query. Persons are added in the order the DAO returns them, and a model error stops the loop.
   */
  protected void setRelationPersonObjects(ARCAObjectModel objectModel, Set personAttributeSet, RelationRule relationRule) throws ARCASystemException, ARCADirectoryException {
    ARCAObject object = objectModel.getObject();
    ARCARelation relation = relationRule.getRelation();
    ARCAAttributeName attributeName = relationRule.getAttributeName();

    ARCAIdentifier[] idsArray = object.getARCAIndentifierAttributeArray(attributeName);
    List rdnValueList = ARCAUtil.createRDNValueListFromARCAIdArray(idsArray);

    if (!rdnValueList.isEmpty()) {
      
      List personList = this.mgr.getObjectDAOManager().getPersonDAO().getPersonByRDNValues(rdnValueList, personAttributeSet, this.userSession);
      
      for (int i = 0 ; i < personList.size() ; i++) {
        try {
          objectModel.addRelationObject(relation, (Person)personList.get(i));
        } catch (ARCAObjectModelException exc) {
          throw new ARCAInternalException(this.getClass().getName(), "setRelationPersonObjects(ARCAObjectModel, Set, RelationRule)", exc);
        }
      }
    }
  }

  /**
   * Adds every super domain of the given set with no visibility check and no catch, so lookup
   * errors and ARCAObjectModelException reach the caller unwrapped; an empty set returns at once.
   */
  protected void setRelationPersonSuperDomainObjects(ARCAObjectModel objectModel, ARCARelation relation, Set personSuperDomainIdSet) throws ARCASystemException, ARCADirectoryException, ARCAObjectModelException {
    if (personSuperDomainIdSet.isEmpty())
      return;

    PersonSuperDomain personSuperDomain;
    Iterator it = personSuperDomainIdSet.iterator();
    while (it.hasNext()) {
      personSuperDomain = this.personSuperDomainManager.getSuperDomainById((ARCAIdentifier)it.next());
      objectModel.addRelationObject(relation, personSuperDomain);
    }
  }

  /**
   * Looks up each identifier through the cached super-domain manager and adds the domain only when
   * the session's visibility manager reports it visible; hidden domains are dropped without a log,
   * unknown ones are logged with the object's identifier in lower case.
   */
  protected void setRelationPersonSuperDomainObjects(ARCAObjectModel objectModel, RelationRule relationRule) throws ARCASystemException, ARCADirectoryException {
    ARCAObject object = objectModel.getObject();
    ARCARelation relation = relationRule.getRelation();
    ARCAAttributeName attributeName = relationRule.getAttributeName();

    ARCAIdentifier[] idsArray = object.getARCAIndentifierAttributeArray(attributeName);

    if (idsArray.length > 0) {
      for (int i = 0 ; i < idsArray.length ; i++) {
        try {
          // Récupérer le PersonSuperDomain et ne l'ajouter que s'il est visible
          PersonSuperDomain personSuperDomain = this.personSuperDomainManager.getSuperDomainById(idsArray[i]);
          if (this.visibilityManager.isVisible(personSuperDomain)) {
            objectModel.addRelationObject(relation, personSuperDomain);
          }
        } catch (ARCAObjectNotFoundException exc) {
          ARCALogService.notice("ARCAObjectManager.setRelationPersonSuperDomainObjects() - Object '" + object.getARCAIdentifier().toString().toLowerCase() + "' - PersonSuperDomain '" + idsArray[i] + "' not found");
        } catch (ARCAObjectModelException exc) {
          throw new ARCAInternalException(this.getClass().getName(), "setRelationPersonSuperDomainObjects(ARCAObjectModel, RelationRule)", exc);
        }
      }
    }
  }

}
