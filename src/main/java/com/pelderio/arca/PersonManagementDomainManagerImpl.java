/*
 * Creates person management domains in the directory and gives each one a management role and
 * access-control values. A caller gets a model from getPersonManagementDomainModel, fills it, and
 * passes it to createPersonManagementDomain. That method runs the model plugins, turns the model
 * into an LDAP attribute set, and stores the entry under its super domain. It then calls
 * createManagementRole and createACI in that order, because the ACI templates refer to the new
 * role's identifier. The constructor resolves DIT and schema info, DAOs, factories and the two
 * applications once, and every later call on the manager shares them.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.interfaces.PersonManagementDomainManager;
import com.pelderio.arca.internal.ManagementRoleRule;
import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectSchemaInfo;

import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

/**
 * Depends on the inherited fields mgr, userSession, managementManager and
 * roleManagedObjectAttributeName, which are not declared in this class.
 */
class PersonManagementDomainManagerImpl extends ARCAObjectManagerImpl implements PersonManagementDomainManager {

    /**
     * Supplies the RDN attribute name used to build and check each new domain's identifier;
     * roleDITInfo plays the same part for roles.
     */
    protected ObjectDITInfo personManagementDomainDITInfo;
    protected ObjectDITInfo roleDITInfo;
    protected ObjectSchemaInfo roleSchemaInfo;
    protected PersonManagementDomainDAO personManagementDomainDAO;
    protected RoleDAO roleDAO;
    protected PersonManagementDomainFactory personManagementDomainFactory;
    protected RoleFactory roleFactory;
    protected Application sdmApplication;
    /**
     * Each management role is created under this application, because createManagementRole binds
     * its RoleModel to it and derives the role identifier from the application's identifier.
     */
    protected Application pdmApplication;

    /**
     *
     * @param mgr ARCAContextManager
     * @param userSession ARCAUserSession
     * @param userGroups List
     * @throws ARCASystemException
     */
    public PersonManagementDomainManagerImpl(ARCAContextManager mgr,
                                             ARCAUserSession userSession,
                                             List userGroups) throws ARCASystemException,
                                                                     ARCADirectoryException {

        // Later lines read inherited state such as mgr and managementManager, so the superclass
        // must be set up first.
        super(mgr,
              userSession,
              userGroups);
        personManagementDomainDITInfo = mgr.getObjectDITInfoManager().
            getObjectDITInfo(PersonManagementDomain.class);
        roleDITInfo = mgr.getObjectDITInfoManager().getObjectDITInfo(Role.class);
        roleSchemaInfo = mgr.getObjectSchemaInfoManager().getObjectSchemaInfo(Role.class);
        personManagementDomainDAO = mgr.getObjectDAOManager().getPersonManagementDomainDAO();
        roleDAO = mgr.getObjectDAOManager().getRoleDAO();
        // ClassNotFoundException is rethrown as NoClassDefFoundError, an Error that callers need
        // not declare, so a missing class makes construction fail unchecked.
        try {
            personManagementDomainFactory = new PersonManagementDomainFactory(mgr);
            roleFactory = new RoleFactory(mgr);
        } catch (ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        }
        // Both applications are loaded once, using ids supplied by managementManager; a failure
        // here aborts construction of the manager.
        sdmApplication = mgr.loadApplication(managementManager.getSDMApplicationId());
        pdmApplication = mgr.loadApplication(managementManager.getPDMApplicationId());
    }

    /**
     *
     * @param acis String[]
     * @param personManagementDomain PersonManagementDomain
     * @param managementRole Role
     * @throws ARCASecurityException
     * @throws ARCADirectoryException
     * @throws ARCASystemException
     */
    private void createACI(String[] acis,
                           PersonManagementDomain personManagementDomain,
                           Role managementRole) throws ARCASystemException,
        ARCADirectoryException,
        ARCASecurityException {

        // With no templates, no modification is sent, so any existing aci values on the entry are
        // left untouched.
        if (acis.length == 0) {
            return;
        }

        // {0} is the domain identifier, {1} the management role identifier
        Object[] msgArgs = {
            personManagementDomain.getARCAIdentifier(),
            managementRole.getARCAIdentifier()};
        LDAPAttribute acisAttribute = new LDAPAttribute("aci");
        for (int i = 0; i < acis.length; i++) {
            // MessageFormat replaces {0} with the domain identifier and {1} with the role
            // identifier. Apostrophes are quoting characters for MessageFormat, so a literal one
            // in a template must be written as two.
            acisAttribute.addValue(MessageFormat.format(acis[i],
                msgArgs));
        }
        LDAPModificationSet modSet = new LDAPModificationSet();
        // REPLACE makes the entry's aci attribute hold exactly the formatted values and drops any
        // it had before.
        modSet.add(LDAPModification.REPLACE,
                   acisAttribute);
        personManagementDomainDAO.updatePersonManagementDomain(
            personManagementDomain,
            modSet,
            userSession);
    }

    /**
     *
     * @param personManagementDomain PersonManagementDomain
     * @throws ARCASecurityException
     * @return Role
     * @throws ARCASystemException
     */
    private Role createManagementRole(PersonManagementDomain personManagementDomain) throws
        ARCASystemException,
        ARCADirectoryException,
        ARCASecurityException {

        // The role name is the super domain name, a dot, and the value of the domain's first
        // relative identifier. For example, super domain "North" and first value "hr" give
        // "North.hr".
        StringBuffer sbRoleName = new StringBuffer();
        sbRoleName.append(personManagementDomain.getPersonSuperDomain().getName());
        sbRoleName.append(".");
        sbRoleName.append(personManagementDomain.getARCAIdentifier().
                          getFirstRelativeIdentifier().getValue());

        // Binding the model to pdmApplication decides where the role is stored, because the role
        // identifier below is built from roleModel.getApplication().
        RoleModel roleModel = new RoleModel(mgr,
                                            pdmApplication);
        LDAPAttributeSet attributeSet = new LDAPAttributeSet();
        try {
            roleModel.setName(sbRoleName.toString());
            ManagementRoleRule managementRoleRule = managementManager.
                getManagementRoleManager().getManagementRoleRule(
                personManagementDomain);
            // With no matching rule, only a warning is logged, and the role is created without
            // manager-class or member-class relations.
            if (managementRoleRule == null) {

                ARCALogService.warning(new StringBuffer().append(getClass().
                    getName()).append(
                    ".createManagementRole() - Aucun objet ManagementRoleRule adapté").
                                       toString());
            }
            else {
                setRelationPersonSuperDomainObjects(roleModel,
                                                    ARCARelation.MANAGER_CLASS,
                                                    managementRoleRule.
                                                    getManagerClassIdSet());
                setRelationPersonSuperDomainObjects(roleModel,
                                                    ARCARelation.MEMBER_CLASS,
                                                    managementRoleRule.
                                                    getMemberClassIdSet());
            }
            // Links the role back to the domain it manages through a protected relation attribute.
            roleModel.setProtectedRelationAttributeValue(
                this.roleManagedObjectAttributeName,
                personManagementDomain.getARCAIdentifier());
            // Plugins run before computeAttributeSet, so any values they set end up in the
            // attribute set.
            invokeObjectModelPlugins(roleModel);
            computeAttributeSet(roleModel,
                                attributeSet);
            attributeSet.add(new LDAPAttribute(this.roleSchemaInfo.
                getNameAttributeName().toString(),
                                               roleModel.getName()));
        }
        catch (ARCAObjectModelException exc) {
            // Model errors are logged with the domain DN and wrapped as ARCAInternalException.
            ARCALogService.alert(new StringBuffer().append(getClass().getName()).
                                 append(
                ".createManagementRole() - PersonManagementDomain : ").append(
                personManagementDomain.getDN()).append(" - Exception : ").
                                 append(exc).toString());
            throw new ARCAInternalException(
                getClass().getName(),
                "createManagementRole(PersonManagementDomain)",
                exc);
        }
        // The RDN value must come from the computed attribute set. If it is absent or has no
        // value, an internal exception is thrown, and the domain entry the caller already created
        // stays in place.
        LDAPAttribute nameAttribute = attributeSet.getAttribute(this.roleDITInfo.
            getRDNAttributeName().toString());
        if (nameAttribute == null) {

            ARCALogService.warning(new StringBuffer().append(getClass().getName()).
                                   append(".createManagementRole() - Attribut ").
                                   append(this.roleDITInfo.getRDNAttributeName()).
                                   append(" absent du modèle").toString());
            throw new ARCAInternalException(getClass().getName(),
                                            "createManagementRole(RoleModel)",
                                            new StringBuffer().append(
                "Attribut ").append(this.roleDITInfo.getRDNAttributeName()).
                                            append(" absent du modèle").
                                            toString());
        }
        String[] values = nameAttribute.getStringValueArray();
        if ( (values == null) || (values.length == 0)) {
            ARCALogService.warning(new StringBuffer().append(getClass().getName()).
                                   append(".createManagementRole() - Attribut ").
                                   append(this.roleDITInfo.getRDNAttributeName()).
                                   append(" non valué").toString());
            throw new ARCAInternalException(getClass().getName(),
                                            "createManagementRole(RoleModel)",
                                            new StringBuffer().append(
                "Attribut ").append(this.roleDITInfo.getRDNAttributeName()).
                                            append(" non valué").toString());
        }
        // The role identifier is the application identifier extended by one RDN that uses only the
        // first value; any extra values are ignored.
        ARCAIdentifier roleId = roleModel.getApplication().getARCAIdentifier().
            add(new ARCARelativeIdentifier(this.roleDITInfo.
                                           getRDNAttributeName(),
                                           values[0]));
        return roleDAO.createRole(roleModel.getApplication(),
                                  roleId,
                                  attributeSet,
                                  userSession);

    }

    /**
     *
     * @param personManagementDomainModel PersonManagementDomainModel
     * @throws ARCASystemException
     * @throws ARCAObjectModelException
     * @throws ARCASecurityException
     * @return PersonManagementDomain
     * @throws ARCADirectoryException
     */
    public PersonManagementDomain createPersonManagementDomain(PersonManagementDomainModel
        personManagementDomainModel) throws ARCASecurityException,
        ARCASystemException,
        ARCAObjectModelException,
        ARCADirectoryException {

        // Plugins run first so that values they derive from relations, such as the name and the
        // RDN, are included when the attribute set is computed.
        invokeObjectModelPlugins(personManagementDomainModel);
        LDAPAttributeSet attributeSet = new LDAPAttributeSet();
        computeAttributeSet(personManagementDomainModel,
                            attributeSet);
        // In explicit-id mode, the id given through setId becomes the RDN value. setId trims its
        // input, so an id of only spaces counts as empty here and is rejected.
        if (personManagementDomainModel.useExplicitId()) {
            if (personManagementDomainModel.getId().length() == 0) {
                ARCALogService.warning(new StringBuffer().append(getClass().
                    getName()).append(
                    ".createPersonManagementDomain() - Attribut ").append(
                    this.personManagementDomainDITInfo.getRDNAttributeName()).
                                       append(" absent du modèle").toString());
                throw new ARCAMissingModelElementException(this.
                    personManagementDomainDITInfo.getRDNAttributeName().
                    toString());
            }
            attributeSet.add(new LDAPAttribute(this.personManagementDomainDITInfo.
                getRDNAttributeName().toString(),
                                               personManagementDomainModel.
                                               getId()));
        }
        // This check covers both modes. Without an explicit id, the RDN must already come from the
        // model, for example from the RDN plugin.
        LDAPAttribute nameAttribute = attributeSet.getAttribute(this.
            personManagementDomainDITInfo.getRDNAttributeName().toString());
        if (nameAttribute == null) {
            ARCALogService.warning(new StringBuffer().append(getClass().getName()).
                                   append(
                ".createPersonManagementDomain() - Attribut ").append(this.
                personManagementDomainDITInfo.getRDNAttributeName()).append(
                " absent du modèle").toString());
            throw new ARCAMissingModelElementException(this.
                personManagementDomainDITInfo.getRDNAttributeName().toString());
        }
        String[] values = nameAttribute.getStringValueArray();
        if ( (values == null) || (values.length == 0)) {
            ARCALogService.warning(new StringBuffer().append(getClass().getName()).
                                   append(
                ".createPersonManagementDomain() - Attribut ").append(this.
                personManagementDomainDITInfo.getRDNAttributeName()).append(
                " non valué").toString());
            throw new ARCAInternalException(getClass().getName(),
                                            "createPersonManagementDomain(PersonManagementDomainModel)",
                                            new StringBuffer().append(
                "Attribut ").append(this.personManagementDomainDITInfo.
                                    getRDNAttributeName()).append(
                " non valué").toString());
        }
        // The new identifier is the super domain's identifier extended by one RDN built from the
        // first value. For example, RDN value "hr" is added under that super domain.
        ARCAIdentifier personManagementDomainId = personManagementDomainModel.
            getPersonSuperDomain().getARCAIdentifier().add(new
            ARCARelativeIdentifier(this.personManagementDomainDITInfo.
                                   getRDNAttributeName(),
                                   values[0]));
        // The entry is created before the role and the ACI. If either later step fails, the domain
        // already exists.
        PersonManagementDomain personManagementDomain = personManagementDomainDAO.
            createPersonManagementDomain(personManagementDomainId,
                                         attributeSet,
                                         userSession);
        // The role must exist before createACI, because the ACI templates are formatted with its
        // identifier.
        Role managementRole = createManagementRole(personManagementDomain);
        createACI(personManagementDomainModel.getACIArray(),
                  personManagementDomain,
                  managementRole);
        return personManagementDomain;
    }

    /**
     *
     * @param personSuperDomain PersonSuperDomain
     * @throws ARCASystemException
     * @return PersonManagementDomainModel
     */
    public PersonManagementDomainModel getPersonManagementDomainModel(
        PersonSuperDomain personSuperDomain) throws ARCASystemException {

        // The super domain's ID, as a string, travels as the PersonSuperDomainID property to the
        // model constructor, which forwards the properties to ARCAObjectModel.
        Properties properties = new Properties();
        properties.setProperty("PersonSuperDomainID",
                               String.valueOf(personSuperDomain.getID()));
        return new PersonManagementDomainModel(mgr,
                                               personSuperDomain,
                                               properties);
    }

}
