/*
 * Manages applications in the directory, and the management roles that go with them, on behalf of
 * one user session. Each public operation first checks a session permission, logs an alert and
 * throws an access-control exception when it is missing, and then works through the application,
 * role and user-context DAOs. Creating an application follows a fixed order. A management role is
 * created first. The application entry is written with that role as its owner. The role is then
 * updated to point back at the application. If the role exists but the application write fails,
 * the private helpers delete the role again.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCAPermission;
import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.interfaces.ApplicationManager;
import com.pelderio.arca.internal.ManagementRoleManager;
import com.pelderio.arca.internal.ManagementRoleRule;
import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectDITInfoManager;
import com.pelderio.arca.internal.ObjectSchemaInfo;
import com.pelderio.arca.internal.ObjectSchemaInfoManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPModificationSet;

/**
 * Extends the generic entity manager, which supplies the inherited state used throughout this
 * class, such as mgr, userSession, managementManager, roleDAO and userGroupList.
 */
class ApplicationManagerImpl
  extends GenericEntityManagerImpl
  implements ApplicationManager
{
  /**
   * Used to create, update, delete and reload application entries, and to fetch them by identifier
   * sets without going through the cache.
   */
  protected ApplicationDAO          applicationDAO;
  /**
   * Supplies the RDN attribute name, which is used to build the identifier of a new application.
   */
  protected ObjectDITInfo           applicationDITInfo;
  protected ApplicationFactory      applicationFactory;
  /**
   * Supplies the attribute that receives the application name when the entry is created.
   */
  protected ObjectSchemaInfo        applicationSchemaInfo;
  /**
   * Handles the user-context container of applications that support user contexts: creating it,
   * and checking that it exists before a delete.
   */
  protected ApplicationUserContextDAO applicationUserContextDAO;
  /**
   * Identifiers of applications that deleteApplication refuses to delete; read once in the
   * constructor from the management info.
   */
  protected Set                     protectedApplicationIdSet;
  /**
   * Identifiers of applications whose roles deleteRole refuses to delete; this set is separate
   * from the protected-application set.
   */
  protected Set                     roleProtectedApplicationIdSet;




  protected ApplicationManagerImpl(ARCAContextManager mgr, ARCAUserSession userSession, List userGroupList)
    throws ARCASystemException, ARCADirectoryException
  {
    // The parent constructor must run first, because the following lines read mgr-provided
    // managers and the inherited managementManager.
    super(mgr, userSession, userGroupList);
    
    ObjectDITInfoManager objecDITInfoManager = mgr.getObjectDITInfoManager();
    applicationDITInfo = objecDITInfoManager.getObjectDITInfo(com.pelderio.arca.Application.class);
    
    ObjectSchemaInfoManager objectSchemaInfoManager = mgr.getObjectSchemaInfoManager();
    applicationSchemaInfo = objectSchemaInfoManager.getObjectSchemaInfo(com.pelderio.arca.Application.class);
    applicationDAO = mgr.getObjectDAOManager().getApplicationDAO();
      applicationUserContextDAO = mgr.getObjectDAOManager().getApplicationUserContextDAO();
    
    protectedApplicationIdSet = managementManager.getGenericEntityManagementInfo().getProtectedApplicationIdSet();
    roleProtectedApplicationIdSet = managementManager.getGenericEntityManagementInfo().getRoleProtectedApplicationIdSet();
    
    // ApplicationFactory throws the checked ClassNotFoundException; it is rethrown as an Error, so
    // callers of this constructor do not have to declare it.
    try {
      applicationFactory = new ApplicationFactory(mgr);
    } catch (ClassNotFoundException exc) {
      throw new NoClassDefFoundError(exc.getMessage());
    }
  }




  /**
   * Drops the members of generic groups that the application has already loaded, so the next
   * access loads them again.
   */
  public void clearRoleMemberCache(Application application)
  {
    application.clearLoadedGenericGroupsMembers();
  }




  /**
   * Calling this also needs the CREATE_ROLE and UPDATE_ROLE permissions, because the helpers go
   * through the overridden createRole and updateRole, which check those permissions as well.
   */
  public Application createApplication(ApplicationDomain applicationDomain, ApplicationModel applicationModel)
    throws ARCASecurityException, ARCASystemException, ARCAObjectModelException, ARCADirectoryException
  {
    if (!userSession.hasPermission(ARCAPermission.CREATE_APPLICATION)) {
      ARCALogService.alert(new StringBuffer("ApplicationManager.createApplication() - User '")
        .append(userSession.getUser().getARCAIdentifier())
        .append("' is not authorized to call this operation")
        .toString()
        );
      throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "CreateApplication");
    }
    
    // A model that is already linked to an application describes an existing entry, and such a
    // model can only be used with updateApplication.
    if (applicationModel.getApplication() != null) {
      ARCALogService.warning("ApplicationManager.createApplication() - ApplicationModel object is linked to an application");
      throw new IllegalArgumentException("ApplicationModel object is linked to an application");
    }
    if (applicationModel.getName().length() == 0) {
      ARCALogService.warning("ApplicationManager.createApplication() - Name is required");
      throw new ARCAMissingModelElementException("Name");
    }
    
    // Validated before anything is written, so an invalid user-context definition leaves the
    // directory untouched.
    applicationModel.validateApplicationUserContextDefinition();
    Role managementRole = null;
    // The role must exist before the application, because its identifier becomes the owner
    // attribute of the application entry.
    try { managementRole = createApplicationDoCreateManagementRole(applicationDomain, applicationModel); }
    catch (ARCAObjectAlreadyExistsException exc) {
      ARCALogService.warning(new StringBuffer("ApplicationManager.createApplication() - ApplicationDomain '")
        .append(applicationDomain.getARCAIdentifier())
        .append("' - ApplicationName '")
        .append(applicationModel.getName())
        .append("' - ")
        .append(exc)
        .toString()
        );
      // An existing role with the same name stops creation before any application entry is
      // written; the existing role is not deleted.
      throw exc;
    }
    Application application = createApplicationDoCreateApplication(applicationDomain, applicationModel, managementRole);
    // The back-link from the role to the application can only be set once the application
    // identifier exists.
    createApplicationDoUpdateManagementRole(application, managementRole);
      // The user-context container is created only for applications that support contexts, and
      // only after the application entry exists.
      if (application.supportsUserContexts()) applicationUserContextDAO.createContainer(application, userSession);
    return application;
  }




  /**
   * Surclasse la méthode définie dans la classe parente pour effectuer les contrôles d'accès.
   */
  public Role createRole(RoleModel roleModel)
    throws ARCASecurityException, ARCASystemException, ARCAObjectModelException, ARCADirectoryException
  {
    // Checked here so that role creation is subject to the CREATE_ROLE permission whether it is
    // called directly or from createApplication.
    if (!userSession.hasPermission(ARCAPermission.CREATE_ROLE)) {
      ARCALogService.alert(new StringBuffer(String.valueOf(this.getClass().getName()))
        .append(".createRole() - User : ")
        .append(userSession.getUser().getDN())
        .append(" - Service interdit")
        .toString()
        );
      throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "CreateRole");
    }
    // Role creation proper is done by the parent implementation; this override only adds the
    // check.
    return super.createRole(roleModel);
  }




  public void deleteApplication(Application application)
    throws ARCASecurityException, ARCASystemException, ARCADirectoryException
  {
    if (!userSession.hasPermission(ARCAPermission.DELETE_APPLICATION)) {
      ARCALogService.alert(new StringBuffer(String.valueOf(this.getClass().getName()))
        .append(".deleteApplication() - User : ")
        .append(userSession.getUser().getDN())
        .append(" - Service interdit")
        .toString()
        );
      throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "DeleteApplication");
    }
    
    // Deletion is blocked when the application's identifier is in the protected set, even for
    // users who hold DELETE_APPLICATION.
    if (isProtected(application)) {
      ARCALogService.alert(new StringBuffer(String.valueOf(this.getClass().getName()))
        .append(".deleteApplication() - User : ")
        .append(userSession.getUser().getDN())
        .append(" - Application : ")
        .append(application.getDN())
        .append(" - Application protégée")
        .toString()
        );
      throw new ARCAUndeletableObjectException(application.getARCAIdentifier());
    }

      // An application that still has a user-context container cannot be deleted; the container
      // has to be removed first.
      if (applicationUserContextDAO.containerExists(application)) {
        ARCALogService.warning(new StringBuffer(String.valueOf(this.getClass().getName()))
          .append(".deleteApplication() - Application : ")
          .append(application.getDN())
          .append(" - L'application a un container à contextes")
          .toString()
          );
        throw new ARCAUndeletableObjectException(application.getARCAIdentifier());
      }
    
    // The management roles are collected before the application entry is removed, so the set of
    // roles to delete is already fixed when the delete runs.
    List managementRoleList = getManagementRoleList(application);
    // The application entry is deleted before its roles; if deleting a role then fails, the roles
    // after it in the list are left in place.
    applicationDAO.deleteApplication(application, userSession);
    if (!managementRoleList.isEmpty()) {
      Iterator it = managementRoleList.iterator();
      while (it.hasNext()) {
        roleDAO.deleteRole((Role)it.next(), userSession);
      }
    }
  }




  /**
   * Surclasse la méthode définie dans la classe parente pour effectuer les contrôles d'accès.
   */
  public void deleteRole(Role role)
    throws ARCASecurityException, ARCASystemException, ARCADirectoryException
  {
    if (!userSession.hasPermission(ARCAPermission.DELETE_ROLE)) {
      ARCALogService.alert(new StringBuffer(String.valueOf(this.getClass().getName()))
        .append(".deleteRole() - User : ")
        .append(userSession.getUser().getDN())
        .append(" - Service interdit")
        .toString()
        );
      throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "DeleteRole");
    }
    // Protection is decided by the role's application, so every role of an application in the
    // role-protected set is undeletable.
    if (isRoleProtected(role.getApplication())) {
      ARCALogService.alert(new StringBuffer(String.valueOf(this.getClass().getName()))
        .append(".deleteRole() - User : ")
        .append(userSession.getUser().getDN())
        .append(" - Role : ")
        .append(role.getDN())
        .append(" - Role protégé")
        .toString()
        );
      throw new ARCAUndeletableObjectException(role.getARCAIdentifier());
    }
    roleDAO.deleteRole(role, userSession);
  }




  /**
  * Retourne l'objet Application gérant l'objet ApplicationDomain indiqué.
  */
  public Application getApplicationManagementApplication(ApplicationDomain applicationDomain)
    throws ARCASystemException, ARCADirectoryException
  {
    // Only delegates to the inherited lookup; this override adds no permission check.
    return super.getApplicationManagementApplication(applicationDomain);
  }




  /**
   * Retourne un objet ApplicationModel.
   *
   */
  public ApplicationModel getApplicationModel()
    throws ARCASecurityException, ARCASystemException
  {
    // Even an empty model needs the APPLICATION_MODEL permission.
    if (!userSession.hasPermission(ARCAPermission.APPLICATION_MODEL)) {
      ARCALogService.alert(new StringBuffer(String.valueOf(this.getClass().getName()))
        .append(".getApplicationModel() - User : ")
        .append(userSession.getUser().getDN())
        .append(" - Service interdit")
        .toString()
        );
      throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "ApplicationModel");
    }
    // The returned model has no linked application, which is what createApplication requires.
    return new ApplicationModel(mgr);
  }




  /**
   * Retourne un objet ApplicationModel correspondant à objet 'Application' indiqué et dont les attributs de l'objet 'PersonList'
   * sont renseignés.
   *
   * @param application             Objet Application
   * @param personAttributes        Liste des attributs à renseigner dans les objets 'Person' et 'PersonList'.
   */
  public ApplicationModel getApplicationModel(Application application, ARCAAttributeName[] personAttributes)
    throws ARCASecurityException, ARCASystemException, ARCADirectoryException
  {
    if (!userSession.hasPermission(ARCAPermission.APPLICATION_MODEL)) {
      ARCALogService.alert(new StringBuffer(String.valueOf(this.getClass().getName()))
        .append(".getApplicationModel() - User : ")
        .append(userSession.getUser().getDN())
        .append(" - Service interdit")
        .toString()
        );
      throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "ApplicationModel");
    }
    // The model is linked to the application, so it is suited to updateApplication and rejected by
    // createApplication.
    ApplicationModel applicationModel = new ApplicationModel(mgr, application);
    // Fills in the Person and PersonList relation objects, using only the requested person
    // attributes.
    setRelationObjects(applicationModel, personAttributes);
    return applicationModel;
  }




  /**
  * Retourne le groupe contenant les applications gérant l'objet GroupsSetDomain indiqué.
  * <P>
  *
  * @param groupsSetDomain          Plage d'identifiants des groupes gérés par l'application à retourner.
  * @return <code>Application</code>
  * @exception ARCASystemException  Cette exception est levée lorsqu'une erreur technique s'est produite.
  * @exception ARCADirectoryException Cette exception est levée lorsqu'une erreur LDAP se produit.
  */
  public Application getGroupsSetManagementApplication(GroupsSetDomain groupsSetDomain)
    throws ARCASystemException, ARCADirectoryException
  {
    // Plain delegation to the parent class, with no extra access control.
    return super.getGroupsSetManagementApplication(groupsSetDomain);
  }




  /**
  * Retourne la liste des objets Application gérables par l'utilisateur dans l'objet ApplicationDomain racine
  * de celui indiqué.
  * <P>
  * Cette méthode nécessite que le cache des objets Application soit configuré.
  * <P>
  *
  * @param applicationDomain      Objet ApplicationDomain recherché.
  * @return <code>List</code> de <code>Application</code>. Si aucune application n'est gérable, la liste est vide.
  * @exception ARCASystemException Cette exception est levée lorsqu'une erreur technique s'est produite.
  * @exception ARCADirectoryException Cette exception est levée lorsqu'une erreur LDAP se produit.
  */
  public List getManageableApplications(ApplicationDomain applicationDomain)
    throws ARCASystemException, ARCADirectoryException
  {
    // This overload reads applications from the application cache, so it fails fast when that
    // cache is not configured.
    if (!mgr.getCacheManager().useApplicationCache()) {
      ARCALogService.warning(new StringBuffer(String.valueOf(this.getClass().getName()))
        .append(".getManageableApplications() - Cache des objets Application non configuré")
        .toString()
        );
      throw new ARCAUnavailableCacheException("Application");
    }

    while (!applicationDomain.isRoot()) applicationDomain = applicationDomain.getParent();
    // The domain has been replaced by its root ancestor, so manageability is always judged at the
    // root. For example, a domain two levels deep climbs twice.
    Set applicationIdSet = getManageableApplicationIdSet(applicationDomain);
    // Returns the shared immutable empty list, so callers must not add to the result.
    if (applicationIdSet.isEmpty()) return Collections.EMPTY_LIST;
    // The cache lookup is keyed by the root domain identifier and the manageable identifiers.
    return mgr.getCacheManager().getApplicationCache().getApplicationByIdSet(applicationDomain.getARCAIdentifier(), applicationIdSet);
  }




  /**
  * Retourne la liste des objets Application gérables par l'utilisateur dans l'objet ApplicationDomain racine
  * de celui indiqué.
  * <P>
  *
  * @param applicationDomain        Objet ApplicationDomain recherché.
  * @param applicationAttributes    Liste des attributs à renseigner dans les objets Application retournés.
  * @return <code>List</code> de <code>Application</code>. Si aucune application n'est gérable, la liste est vide.
  * @exception ARCASystemException Cette exception est levée lorsqu'une erreur technique s'est produite.
  * @exception ARCADirectoryException Cette exception est levée lorsqu'une erreur LDAP se produit.
  */
  public List getManageableApplications(ApplicationDomain applicationDomain, ARCAAttributeName[] applicationAttributes)
    throws ARCASystemException, ARCADirectoryException
  {
    while (!applicationDomain.isRoot()) applicationDomain = applicationDomain.getParent();
    // Same root resolution and identifier set as the cached overload; here the entries are read
    // through the DAO instead.
    Set applicationIdSet = getManageableApplicationIdSet(applicationDomain);
    if (applicationIdSet.isEmpty()) return Collections.EMPTY_LIST;
    HashSet attributeSet = asHashSet(applicationAttributes);
    // The all-attributes and no-attribute markers are removed, so that only real attribute names
    // reach the DAO.
    attributeSet.remove(ARCAObjectManagerImpl.ATTRIBUTE_ALL_USER_ATTRIBUTES);
    attributeSet.remove(ARCAObjectManagerImpl.ATTRIBUTE_NO_ATTRIBUTE);
    // If both markers were the only names requested, the DAO receives an empty attribute set.
    return applicationDAO.getApplicationByIdSet(applicationDomain.getARCAIdentifier(), applicationIdSet, attributeSet);
  }




  /**
  * Retourne l'objet Application gérant l'objet PersonDomain "root".
  *
  * @return <code>Application</code>
  * @exception ARCASystemException Cette exception est levée lorsqu'une erreur technique s'est produite.
  * @exception ARCADirectoryException Cette exception est levée lorsqu'une erreur LDAP se produit.
  */
  public Application getPersonDomainManagementApplication()
    throws ARCASystemException, ARCADirectoryException
  {
    // Returns the inherited field as it is, with no directory lookup.
    return pdmApplication;
  }




  /**
  * Retourne l'objet Application gérant l'objet PersonSuperDomain "root".
  *
  * @return <code>Application</code>
  * @exception ARCASystemException Cette exception est levée lorsqu'une erreur technique s'est produite.
  * @exception ARCADirectoryException Cette exception est levée lorsqu'une erreur LDAP se produit.
  */
  public Application getPersonSuperDomainManagementApplication()
    throws ARCASystemException, ARCADirectoryException
  {
    // Returns the inherited field as it is, with no directory lookup.
    return sdmApplication;
  }




 /**
  * Retourne un objet RoleModel correspondant à un nouvel objet 'Role'.
  * <P>
  *
  * @param application              Objet Application associé au rôle créé.
  * @return RoleModel
  * @exception ARCASystemException Cette exception est levée lorsqu'une erreur technique s'est produite.
  * @exception ARCADirectoryException Cette exception est levée lorsqu'une erreur LDAP se produit.
  */
  public RoleModel getRoleModel(Application application)
    throws ARCASecurityException, ARCASystemException, ARCADirectoryException
  {
    // No permission check is added here; the permission is enforced later, when the model is
    // passed to createRole.
    return super.getRoleModel(application);
  }




 /**
  * Retourne un objet RoleModel correspondant à un objet 'Role' existant.
  * <P>
  *
  * @param role                     Objet 'Role' à mettre à jour.
  * @return RoleModel
  * @exception ARCASystemException Cette exception est levée lorsqu'une erreur technique s'est produite.
  * @exception ARCADirectoryException Cette exception est levée lorsqu'une erreur LDAP se produit.
  */
  public RoleModel getRoleModel(Role role)
    throws ARCASecurityException, ARCASystemException, ARCADirectoryException
  {
    // Delegates to the parent; the permission is checked when the model is passed to updateRole.
    return super.getRoleModel(role);
  }




  public boolean isProtected(Application application)
  {
    // A membership test on the identifier set cached at construction; changes made later in the
    // management info are not seen.
    return protectedApplicationIdSet.contains(application.getARCAIdentifier());
  }




  public boolean isRoleProtected(Application application)
  {
    // Reads the role-protected set, which is independent from the set used by isProtected.
    return roleProtectedApplicationIdSet.contains(application.getARCAIdentifier());
  }




  public void renameRole(Role role, String newName)
    throws ARCASecurityException, ARCASystemException, ARCADirectoryException
  {
    if (!userSession.hasPermission(ARCAPermission.RENAME_ROLE)) {
      ARCALogService.alert(new StringBuffer("ApplicationManager.renameRole() - User '")
        .append(userSession.getUser().getARCAIdentifier())
        .append("' is not authorized to call this operation")
        .toString()
        );
      throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "RenameRole");
    }

    Application application = role.getApplication();
    // Tested with the old name, so it must be read before the rename changes the role.
    boolean roleIsLoaded = application.isGenericGroupLoaded(role.getName());

    // The application's loaded groups are left unchanged when the DAO returns null.
    Role newRole = roleDAO.renameRole(role, newName, userSession);

    if (newRole != null) {
      // The role is unloaded while it still carries its old entry, then added back after the new
      // entry is set, so the application's loaded groups follow the rename.
      if (roleIsLoaded) application.unloadGenericGroup(role);
      // The caller's Role object is updated in place, rather than handing back the DAO's new
      // instance.
      role.setLDAPEntry(newRole.getLDAPEntry());
      if (roleIsLoaded) application.addLoadedGenericGroup(role);
    }
  }




  public void updateApplication(ApplicationModel applicationModel)
    throws ARCASecurityException, ARCASystemException, ARCAObjectModelException, ARCADirectoryException
  {
    if (!userSession.hasPermission(ARCAPermission.UPDATE_APPLICATION)) {
      ARCALogService.alert(new StringBuffer(String.valueOf(this.getClass().getName()))
        .append(".updateApplication() - User : ")
        .append(userSession.getUser().getDN())
        .append(" - Service interdit")
        .toString()
        );
      throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "UpdateApplication");
    }
    // Only a model linked to an existing application can be applied.
    Application updatedApplication = applicationModel.getApplication();
    if (updatedApplication == null) {
      ARCALogService.warning(new StringBuffer(String.valueOf(this.getClass().getName()))
        .append(".updateApplication() - L'objet ApplicationModel n'est pas associé à un objet Application")
        .toString()
        );
      throw new IllegalArgumentException("L'objet ApplicationModel n'est pas associé à un objet Application");
    }
      applicationModel.validateApplicationUserContextDefinition();
    // Plugins run before the diff is computed, so the values they change are part of the
    // modification set.
    invokeObjectModelPlugins(applicationModel);
    LDAPModificationSet modificationSet = new LDAPModificationSet();
    // Builds the LDAP modifications needed to bring the entry in line with the model.
    computeModificationSet(updatedApplication, applicationModel, modificationSet);
    applicationDAO.updateApplication(updatedApplication, modificationSet, userSession);
    
      // Recharge les attributs modifiés.
      Set attributesToLoadSet = new HashSet();
    // Collects the names of the modified attributes. The set removes duplicates: a replace and an
    // add on the same attribute give a single name to reload.
    for (int i = 0; i < modificationSet.size(); i++) {
      LDAPAttribute attribute = modificationSet.elementAt(i).getAttribute();
      attributesToLoadSet.add(attribute.getName());
    }
      String[] attributesToLoad = new String[attributesToLoadSet.size()];
      attributesToLoad = (String[])attributesToLoadSet.toArray(attributesToLoad);
      // Reloads only the changed attributes, so the in-memory application matches what was
      // written.
      applicationDAO.loadAttributes(updatedApplication, attributesToLoad, userSession);

      // Called on every update of an application that supports contexts, so turning context
      // support on through an update also leads to this call.
      if (updatedApplication.supportsUserContexts()) applicationUserContextDAO.createContainer(updatedApplication, userSession);
  }




  /**
   * Surclasse la méthode définie dans la classe parente pour effectuer les contrôles d'accès.
   */
  public void updateRole(RoleModel roleModel)
    throws ARCASecurityException, ARCASystemException, ARCADirectoryException
  {
    // UPDATE_ROLE is checked here, so this check also applies to the back-link update done during
    // createApplication.
    if (!userSession.hasPermission(ARCAPermission.UPDATE_ROLE)) {
      ARCALogService.alert(new StringBuffer(String.valueOf(this.getClass().getName()))
        .append(".updateRole() - User : ")
        .append(userSession.getUser().getDN())
        .append(" - Service interdit")
        .toString()
        );
      throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "UpdateRole");
    }
    super.updateRole(roleModel);
  }




  //============================================
  //     ========Méthodes privées========
  //============================================

  private Application createApplicationDoCreateApplication(ApplicationDomain applicationDomain, ApplicationModel applicationModel, Role managementRole)
    throws ARCASystemException, ARCADirectoryException, ARCASecurityException, ARCAObjectModelException
  {
    // Tells the finally block whether the DAO write was reached; it drives the rollback of the
    // management role.
    boolean writeAttempted = false;
    try
    {
    // The owner attribute links the new application to the management role created just before.
    applicationModel.setProtectedRelationAttributeValue(ARCAAttributeName.ATT_OWNER,managementRole.getARCAIdentifier());
    invokeObjectModelPlugins(applicationModel);
    LDAPAttributeSet applicationAttributeSet = new LDAPAttributeSet();
    // The attributes come from the model after the plugins have run; the name attribute is added
    // to them separately.
    computeAttributeSet(applicationModel, applicationAttributeSet); 
    applicationAttributeSet.add(new LDAPAttribute(applicationSchemaInfo.getNameAttributeName().toString(), applicationModel.getName()));
    // If the RDN attribute is the name attribute, the name added just above provides its value.
    LDAPAttribute rdnAttribute = applicationAttributeSet.getAttribute(applicationDITInfo.getRDNAttributeName().toString());
    if (rdnAttribute == null) {
      ARCALogService.warning(new StringBuffer("ApplicationManager.createApplicationDoCreateApplication() - Attribute '")
        .append(applicationDITInfo.getRDNAttributeName())
        .append("' must be specified")
        .toString()
        );
      throw new ARCAMissingModelElementException(applicationDITInfo.getRDNAttributeName().toString());
    }
    // Only the first value is used; with values ["app1", "alt"] the relative identifier is built
    // from "app1".
    String[] rdnAttributeValues = rdnAttribute.getStringValueArray();
    if (rdnAttributeValues == null || rdnAttributeValues.length == 0) {
      ARCALogService.warning(new StringBuffer("ApplicationManager.createApplicationDoCreateApplication() - Attribute '")
        .append(applicationDITInfo.getRDNAttributeName())
        .append("' has no value")
        .toString()
        );
      throw new ARCAInternalException(this.getClass().getName(), "createApplicationDoCreateApplication(ApplicationDomain, ApplicationModel, Role)", 
                                      new StringBuffer("Attribute '").append(applicationDITInfo.getRDNAttributeName()).append("' has no value").toString()
                                      );
    }
    // The application's identifier is the domain identifier extended by one RDN component.
    ARCAIdentifier applicationId = applicationDomain.getARCAIdentifier().
                                      add(
                                        new ARCARelativeIdentifier(
                                          applicationDITInfo.getRDNAttributeName(), rdnAttributeValues[0]
                                        )
                                      );
    // From this point, rollback is done by the catch blocks below, so the finally block no longer
    // deletes the role.
    writeAttempted = true;
    try  {
      return applicationDAO.createApplication(applicationId, applicationAttributeSet, userSession);
    }
    catch (ARCASystemException exc) {
      ARCALogService.warning(new StringBuffer("ApplicationManager.createApplicationDoCreateApplication() - User '")
        .append(userSession.getUser().getARCAIdentifier())
        .append(" - Application '")
        .append(applicationId)
        .append("' - ")
        .append(exc)
        .toString()
        );
      // The management role is deleted before the exception is rethrown, so a failed write does
      // not leave an orphan role.
      createApplicationDoDeleteManagementRole(managementRole);
      throw exc;
    }
    catch (ARCADirectoryException exc) {
      ARCALogService.warning(new StringBuffer("ApplicationManager.createApplicationDoCreateApplication() - User '")
        .append(userSession.getUser().getARCAIdentifier())
        .append(" - Application '")
        .append(applicationId)
        .append("' - ")
        .append(exc)
        .toString()
        );
      createApplicationDoDeleteManagementRole(managementRole);
      throw exc;
    }
    catch (ARCASecurityException exc) {
      ARCALogService.warning(new StringBuffer("ApplicationManager.createApplicationDoCreateApplication() - User '")
        .append(userSession.getUser().getARCAIdentifier())
        .append(" - Application '")
        .append(applicationId)
        .append("' - ")
        .append(exc)
        .toString()
        );
      createApplicationDoDeleteManagementRole(managementRole);
      throw exc;
    }
    }
    finally
    {
      // Covers failures before the write, such as a missing RDN attribute or a plugin error; the
      // role is deleted and the exception goes on.
      if (!writeAttempted)
        createApplicationDoDeleteManagementRole(managementRole);
    }
  }




  /**
  * Crée le rôle de gestion de l'application, avec les attributs 'ManagerClass' et 'MemberClass'
  * issus de la règle ManagementRoleRule des objets Application.
  */
  private Role createApplicationDoCreateManagementRole(ApplicationDomain applicationDomain, ApplicationModel applicationModel)
    throws ARCASystemException, ARCADirectoryException, ARCASecurityException
  {
    // The role is created under the application that manages the domain, not under the new
    // application.
    Application managementApplication = getApplicationManagementApplication(applicationDomain);
    RoleModel roleModel = getRoleModel(managementApplication);
    try {
      // The role takes the application's name, so an existing role with that name makes
      // createApplication fail.
      roleModel.setName(applicationModel.getName());
      ManagementRoleManager managementRoleManager = managementManager.getManagementRoleManager();
      // The rule is looked up for the Application class, with no extra qualifier.
      ManagementRoleRule managementRoleRule = managementRoleManager.getManagementRoleRule(com.pelderio.arca.Application.class, null);
      // Without a rule, the role is still created, with no manager or member classes; only a
      // warning is logged.
      if (managementRoleRule == null) {
        ARCALogService.warning(new StringBuffer(String.valueOf(this.getClass().getName()))
          .append(".createApplicationDoCreateManagementRole() - Aucun objet ManagementRoleRule adapté")
          .toString()
          );
      }
      else {
        setRelationPersonSuperDomainObjects(roleModel, ARCARelation.MANAGER_CLASS, managementRoleRule.getManagerClassIdSet());
        setRelationPersonSuperDomainObjects(roleModel, ARCARelation.MEMBER_CLASS, managementRoleRule.getMemberClassIdSet());
      }
      // Goes through the overridden createRole, so CREATE_ROLE is enforced here.
      return createRole(roleModel);
    }
    catch (ARCAObjectModelException exc) {
      ARCALogService.alert(new StringBuffer("ApplicationManager.createApplicationDoCreateManagementRole() - ApplicationDomain '")
        .append(applicationDomain.getARCAIdentifier())
        .append("' - ApplicationName '")
        .append(applicationModel.getName())
        .append("' - ")
        .append(exc)
        .toString()
        );
      // Model errors on a model built internally are reported as internal errors, not as caller
      // model errors.
      throw new ARCAInternalException(this.getClass().getName(), "createApplicationDoCreateManagementRole(ApplicationDomain, ApplicationModel)", exc);
    }
  }




  /**
   * Errors are logged and not rethrown, so a failed rollback does not hide the exception that
   * caused it.
   */
  private void createApplicationDoDeleteManagementRole(Role managementRole)
  {
    try {
      roleDAO.deleteRole(managementRole, userSession);
    }
    catch (ARCAException exc) {
      ARCALogService.alert(new StringBuffer("ApplicationManager.createApplicationDoDeleteManagementRole() - User '")
        .append(userSession.getUser().getARCAIdentifier())
        .append("' - ")
        .append(exc)
        .toString()
        );
    }
  }




  private void createApplicationDoUpdateManagementRole(Application application, Role managementRole)
    throws ARCASystemException, ARCADirectoryException, ARCASecurityException
  {
    RoleModel roleModel = getRoleModel(managementRole);
    try {
      // The seeAlso attribute points back from the role to the application, completing the owner
      // link set at creation.
      roleModel.setProtectedRelationAttributeValue(ARCAAttributeName.ATT_SEEALSO, application.getARCAIdentifier());
    }
    catch (ARCAObjectModelException exc) {
      ARCALogService.alert(new StringBuffer(String.valueOf(this.getClass().getName()))
        .append(".createApplicationDoUpdateManagementRole() - User : ")
        .append(userSession.getUser().getDN())
        .append(" - Exception : ")
        .append(exc)
        .toString()
        );
      throw new ARCAInternalException(this.getClass().getName(), "createApplicationDoUpdateManagementRole(Application, Role)", exc);
    }
    // If this update fails, the application and the role stay in place without the back-link.
    updateRole(roleModel);
  }




  /**
  * Retourne un ensemble contenant les identifiants des objets Application gérés par les rôles de
  * l'utilisateur associés à l'objet ApplicationDomain racine de celui indiqué.
  *
  * @param applicationDomain        Objet ApplicationDomain.
  * @return <code>Set</code> contenant des ARCAIdentifier, vide si l'utilisateur n'a aucun rôle de gestion.
  */
  protected Set getManageableApplicationIdSet(ApplicationDomain applicationDomain)
    throws ARCASystemException, ARCADirectoryException
  {
    while (!applicationDomain.isRoot()) applicationDomain = applicationDomain.getParent();

    // Management roles are looked up in the root domain's management application.
    Application apmApplication = getApplicationManagementApplication(applicationDomain);
    // Only roles reachable by this user count: directly, through the user's person super-domain,
    // or through the session's groups.
    List managementRoleList = roleDAO.getRolesOf(apmApplication, userSession.getUser().getPersonSuperDomain().getARCAIdentifier(), userSession.getUser(), userGroupList);
    if (managementRoleList.isEmpty()) {
      ARCALogService.info(new StringBuffer(String.valueOf(this.getClass().getName()))
        .append(".getManageableApplicationIdSet() - Aucun rôle")
        .toString()
        );
      // The immutable empty set is shared, so callers only read it.
      return Collections.EMPTY_SET;
    }
    Set applicationIdSet = new HashSet();
    Iterator managementRoleIt = managementRoleList.iterator();
    while (managementRoleIt.hasNext()) {
      Role managementRole = (Role)managementRoleIt.next();
      // Each management role names the single application it manages through the inherited
      // attribute name.
      ARCAIdentifier manageableApplicationId = managementRole.getARCAIndentifierAttribute(roleManagedObjectAttributeName);
      if (manageableApplicationId == null) {
        ARCALogService.warning(new StringBuffer(String.valueOf(this.getClass().getName()))
          .append(".getManageableApplicationIdSet() - Rôle : ")
          .append(managementRole.getDN())
          .append(" - Attribut ")
          .append(roleManagedObjectAttributeName)
          .append(" absent")
          .toString()
        );
        // One malformed role makes the whole lookup fail; no partial set is returned.
        throw new ARCAInvalidAttributeValueException(managementRole.getARCAIdentifier(), roleManagedObjectAttributeName);
      }
      // Several roles managing the same application add its identifier only once.
      applicationIdSet.add(manageableApplicationId);
    }
    return applicationIdSet;
  }

}
