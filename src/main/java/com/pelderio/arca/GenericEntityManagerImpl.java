package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectSchemaInfo;
import com.pelderio.arca.internal.SearchArgument;
import com.pelderio.arca.internal.SearchParameters;

import java.util.List;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPModificationSet;

/**
 * D?finit les mthodes communes suit aux managers d'entit?s
 * g?n?riques.
 *
 */

abstract class GenericEntityManagerImpl extends ARCAObjectManagerImpl {

    //
    //
    // Attributs
    //
    //
    
    protected ObjectDITInfo roleDITInfo ;
    protected ObjectSchemaInfo roleSchemaInfo ;
    protected RoleDAO roleDAO ;
    protected RoleFactory roleFactory ;
    protected ARCAAttributeName domainToManagementApplicationAttributeName ;
    protected Application sdmApplication ;
    protected Application pdmApplication ;
    



    //
    //
    // Constructeur
    //
    //

    /**
     * Cr? un nouveau manager d'entit?s g?n?riques, en fixant son
     * gestionnaire de contexte et l'utilisateur ouvrant la session
     * en cours.
     * 
     * @param mgr
     *   le gestionnaire de contexte.
     * @param session
     *   l'utilisateur ouvrant la session en cours.
     * @param userGroupList
     *   la liste des identifiants des groupes de l'utilisateur ouvrant
     *   la session.
     * @throws ARCASystemException
     *   si une erreur syst?me survient.
     * @throws ARCADirectoryException
     *   si une erreur se produit au cours d'une op?ration sur l'annuaire.
     */
    protected GenericEntityManagerImpl(ARCAContextManager mgr, ARCAUserSession session, List userGroupList) throws ARCASystemException, ARCADirectoryException {
        // The superclass constructor runs first because managementManager, read below to load the
        // predefined applications, is not set in this class.
        super(mgr, session, userGroupList) ;

        // Classes de donn?es et du DAO des r?les
	    this.roleDITInfo = mgr.getObjectDITInfoManager().getObjectDITInfo(Role.class) ;
	    this.roleSchemaInfo = mgr.getObjectSchemaInfoManager().getObjectSchemaInfo(Role.class) ;
        this.roleDAO = mgr.getObjectDAOManager().getRoleDAO() ;

        // Attribut applicatif d'un domaine vers l'application de gestion des domaines
        this.domainToManagementApplicationAttributeName = mgr.getObjectSchemaInfoManager().getGenericEntityDomainSchemaInfo().getManagementApplicationAttributeName() ;

        // Charge les classes de factory
        try {
            this.roleFactory = new RoleFactory(mgr) ;
        } catch (ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        }

        // Instancie les applications prdfindies
        this.sdmApplication = mgr.loadApplication(this.managementManager.getSDMApplicationId()) ;
        // Both predefined applications are loaded eagerly, so a failed load makes construction
        // fail.
        this.pdmApplication = mgr.loadApplication(this.managementManager.getPDMApplicationId()) ;
    }



    //
    //
    // M?thodes
    //
    //

    /**
     * Cr?e un r?le ? partir d'un mod?le de donn?es.<br>
     * 
     * Les valeurs des attributs obligatoires doivent appara?tre dans le
     * mod?le.
     * 
     * @param model
     *   le mod?le de donn?es d'un nouveau r?le.
     * @return
     *   l'objet Role cr??.
     * @throws ARCASystemException
     *   si une erreur syst?me survient.
     * @throws ARCAObjectModelException
     *   s'il manque un ?l?ment ou une relation.
     * @throws ARCADirectoryException
     *   si une erreur se produit au cours d'une op?ration sur l'annuaire.
     * @throws ARCASecurityException
     *   si l'utilisateur ne dispose pas des droits ad?quats.
     */
    protected Role createRole(RoleModel model) throws ARCASystemException, ARCAObjectModelException, ARCADirectoryException, ARCASecurityException {

        // V?rifie le nom du r?le
        if (model.getName().length() == 0) {
            // An empty name is rejected before plugins run, so nothing is computed or written; a
            // null name fails here with a NullPointerException.
            ARCALogService.warning("GenericEntityManager.createRole() - Application '" + model.getApplication().getARCAIdentifier() + "' - Role name must be supplied") ;
            throw new ARCAMissingModelElementException("Name") ;
        }

        // Invoque les plugins
        invokeObjectModelPlugins(model) ;

        // Rcupre les informations LDAP de l'entr?e
        LDAPAttributeSet ldapAttributeSet = new LDAPAttributeSet() ;
        // The name attribute is added after the computed set, so its value always comes from
        // model.getName() and never from the plugins.
        computeAttributeSet(model, ldapAttributeSet) ;
        ldapAttributeSet.add(new LDAPAttribute(this.roleSchemaInfo.getNameAttributeName().toString(), model.getName())) ;

        // Calcule l'identifiant ARCA de l'entre
        LDAPAttribute rdnLDAPAttribute = ldapAttributeSet.getAttribute(this.roleDITInfo.getRDNAttributeName().toString()) ;
        // The RDN attribute must be in the computed set, either from the model's attributes or
        // from the name attribute when both are the same attribute; without it no identifier can
        // be built.
        if (rdnLDAPAttribute == null) {
            ARCALogService.warning("GenericEntityManager.createRole() - Application '" + model.getApplication().getARCAIdentifier() + "' - Attribute '" + this.roleDITInfo.getRDNAttributeName() + "' must be supplied") ;
            throw new ARCAMissingModelElementException(this.roleDITInfo.getRDNAttributeName().toString()) ;
        }
        String[] rndValues = rdnLDAPAttribute.getStringValueArray() ;
        // A present but empty RDN attribute is reported as an internal error, not as a missing
        // model element.
        if ((rndValues == null) || (rndValues.length == 0)) {
            ARCALogService.warning("GenericEntityManager.createRole() - Application '" + model.getApplication().getARCAIdentifier() + "' - Attribute '" + this.roleDITInfo.getRDNAttributeName() + "' must be valued") ;
            throw new ARCAInternalException(getClass().getName(), "createRole(RoleModel)", "Attribute '" +  this.roleDITInfo.getRDNAttributeName() + "' must be valued") ;
        }
        // Only the first RDN value is used. For example, if the RDN attribute holds "A" and "B",
        // the role id is the application id extended with that attribute = "A".
        ARCAIdentifier roleId = model.getApplication().getARCAIdentifier().add(new ARCARelativeIdentifier(this.roleDITInfo.getRDNAttributeName(), rndValues[0])) ;

        // Cre l'objet dans l'annuaire LDAP
        return (this.roleDAO.createRole(model.getApplication(), roleId, ldapAttributeSet, this.userSession)) ;
    }



    /**
     * Retourne l'application de gestion du domaine d'applications
     * pass en paramtre.
     * 
     * @param domain
     *   le domaine d'applications dont on recherche l'application
     *   de gestion.
     * @return
     *   l'application de gestion cherche.
     * @throws ARCASystemException
     *   si une erreur systme survient.
     * @throws ARCADirectoryException
     *   si une erreur se produit au cours d'une opration sur l'annuaire.
     */
    protected Application getApplicationManagementApplication(ApplicationDomain domain) throws ARCASystemException, ARCADirectoryException {

	// Recherche le domaine d'applications racine
	while (!domain.isRoot())
	    domain = domain.getParent() ;

	// Recherche l'identifiant de l'application de gestion
	ARCAIdentifier applicationId = domain.getARCAIndentifierAttribute(this.domainToManagementApplicationAttributeName) ;
	// The management application is read only on the root domain, so an attribute set on a
	// sub-domain is ignored; an absent attribute on the root is reported as an invalid value.
	if (applicationId == null) {
	    ARCALogService.alert(this.getClass().getName() + ".getApplicationManagementApplication() - ApplicationDomain(Root) : " + domain + " - Attribut " + this.domainToManagementApplicationAttributeName + " absent de l'entr\u00e9e") ;
	    throw new ARCAInvalidAttributeValueException(domain.getARCAIdentifier(), this.domainToManagementApplicationAttributeName) ;
	}

	// Charge l'application de gestion
	try {
	    // Only a not-found application is turned into an invalid attribute value carrying the
	    // stale id; other load errors propagate unchanged.
	    return (this.mgr.loadApplication(applicationId)) ;
	} catch (ARCAObjectNotFoundException exc) {
	    ARCALogService.alert(this.getClass().getName() + ".getApplicationManagementApplication() - ApplicationDomain(Root) : " + domain + " - ApplicationId : " + applicationId + " - Application non trouv\u00e9e") ;
	    throw new ARCAInvalidAttributeValueException(domain.getARCAIdentifier(), this.domainToManagementApplicationAttributeName, applicationId.toString()) ;
	}

    }



    /**
     * Retourne l'application de gestion du domaine de groupes d'utilisateurs
     * pass en paramtre.
     * 
     * @param domain
     *   le domaine de groupes dont on recherche l'application de gestion.
     * @return
     *   l'application de gestion cherche.
     * @throws ARCASystemException
     *   si une erreur systme survient.
     * @throws ARCADirectoryException
     *   si une erreur se produit au cours d'une opration sur l'annuaire.
     */
    protected Application getGroupsSetManagementApplication(GroupsSetDomain domain) throws ARCASystemException, ARCADirectoryException {

	// Recherche le domaine de groupes racine
	while (!domain.isRoot())
	    domain = domain.getParent() ;

	// Recherche l'identifiant de l'application de gestion
	ARCAIdentifier applicationId = domain.getARCAIndentifierAttribute(this.domainToManagementApplicationAttributeName) ;
	// The management application is read only on the root groups domain; sub-domain values are
	// ignored and an absent root attribute is reported as an invalid value.
	if (applicationId == null) {
	    ARCALogService.alert(this.getClass().getName() + ".getGroupsSetManagementApplication() - GroupsSetDomain(Root) : " + domain + " - Attribut " + this.domainToManagementApplicationAttributeName + " absent de l'entr\u00e9e") ;
	    throw new ARCAInvalidAttributeValueException(domain.getARCAIdentifier(), this.domainToManagementApplicationAttributeName) ;
	}

	// Charge l'application de gestion
	try {
	    // Only a not-found application is turned into an invalid attribute value carrying the
	    // stale id; other load errors propagate unchanged.
	    return (this.mgr.loadApplication(applicationId)) ;
	} catch (ARCAObjectNotFoundException exc) {
	    ARCALogService.alert(this.getClass().getName() + ".getGroupsSetManagementApplication() - GroupsSetDomain(Root) : " + domain + " - ApplicationId : " + applicationId + " - Application non trouv\u00e9e") ;
	    throw new ARCAInvalidAttributeValueException(domain.getARCAIdentifier(), this.domainToManagementApplicationAttributeName, applicationId.toString()) ;
	}
    }
    

    
    /**
     * Retourne les rles de gestion d'une entit gnrique.
     * 
     * @param genericEntity
     *   L'entit gnrique dont on veut connatre les rles de gestion.
     * @return
     *   Une liste d'objets Role.
     * @throws ARCASystemException
     *   si une erreur systme se produit.
     * @throws ARCADirectoryException
     *   si une erreur se produit au cours d'une opration sur l'annuaire.
     */
    protected List getManagementRoleList(GenericEntity genericEntity) throws ARCASystemException, ARCADirectoryException {
        // The whole subtree under the role base is searched, matching the role object class and a
        // managed-object value equal to the entity's identifier, so every role pointing at the
        // entity is returned wherever it sits.
        SearchParameters searchParameters = new SearchParameters(this.roleDITInfo.getBaseId(), LDAPConnection.SCOPE_SUB) ;
        searchParameters.add(this.roleSchemaInfo.getObjectClassSearchArgument()) ;
        searchParameters.add(new SearchArgument(roleManagedObjectAttributeName, SearchArgument.OP_EQUALS, genericEntity.getARCAIdentifier())) ;
        return (this.roleDAO.getRolesByFilter(searchParameters.getSearchBaseId(), searchParameters.getSearchScope(), searchParameters.toFullLDAPFilter(), false)) ;
    }
    
    
    

    /**
     * Retourne un modle de donnes associ  un nouveau rle
     * dans une application donne.
     * 
     * @param application
     *   l'application dans laquelle est cr le nouveau rle.
     * @return
     *   le modle de donnes associ  un nouveau rle.
     * @throws ARCASystemException
     *   si une erreur systme se produit.
     * @throws ARCADirectoryException
     *   si une erreur se produit au cours d'une opration sur l'annuaire.
     * @throws ARCASecurityException
     *   si l'utilisateur ne dispose pas des droits adquats.
     */
    protected RoleModel getRoleModel(Application application) throws ARCASystemException, ARCADirectoryException, ARCASecurityException {
        return (new RoleModel(this.mgr, application)) ;
    }



    /**
     * Retourne un modle de donnes associ  un rle existant.
     * 
     * @param role
     *   le rle pour lequel on doit retourner un modle de donnes.
     * @return
     *   le modle de donnes associ  un rle existant.
     * @throws ARCASystemException
     *   si une erreur systme se produit.
     * @throws ARCADirectoryException
     *   si une erreur se produit au cours d'une opration sur l'annuaire.
     * @throws ARCASecurityException
     *   si l'utilisateur ne dispose pas des droits adquats.
     */
    protected RoleModel getRoleModel(Role role) throws ARCASystemException, ARCADirectoryException, ARCASecurityException {
	RoleModel model = new RoleModel(this.mgr, role) ;
	// Relation objects are loaded into the model before it is returned.
	setRelationObjects(model, ARCAObjectManagerImpl.EMPTY_ATTRIBUTE_NAME_ARRAY) ;
	return model ;
    }



    /**
     * Met  jour un rle partir d'un modle de donnes.
     * 
     * @param model
     *   la modle de donnes du rle  modifier.
     * @throws ARCASystemException
     *   si une erreur systme se produit.
     * @throws ARCADirectoryException
     *   si une erreur se produit au cours d'une opration sur l'annuaire.
     * @throws ARCASecurityException
     *   si l'utilisateur ne dispose pas des droits adquats.
     */
    protected void updateRole(RoleModel model) throws ARCASystemException, ARCADirectoryException, ARCASecurityException {
        Role role = model.getRole() ;
        // A model with no Role is rejected before plugins run, so nothing is written to the
        // directory.
        if (role == null) {
            ARCALogService.warning(this.getClass().getName() + ".updateRole() - L'objet RoleModel n'est pas associ\u00e9 \u00e0 un objet Role") ;
	    throw new IllegalArgumentException("L'objet RoleModel n'est pas associ\u00e9 \u00e0 un objet Role") ;
        }
        
        // Invoque les plugins
        invokeObjectModelPlugins(model) ;

        // Calcule la liste des modifications
        LDAPModificationSet modificationSet = new LDAPModificationSet() ;
        // Plugins run before this, so the modification set is computed from the model as they
        // leave it.
        computeModificationSet(role, model, modificationSet) ;

        // Met  jour l'entre dans l'annuaire LDAP
        this.roleDAO.updateRole(role, modificationSet, this.userSession) ;
    }

    
}
