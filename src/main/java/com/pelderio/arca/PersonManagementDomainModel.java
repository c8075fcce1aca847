/*
 * Holds the data for one new person management domain, tied to a single super domain. The
 * constructor stores the super domain's name as a protected attribute. It also reads the required
 * explicit-id setting from the model schema properties. That setting decides whether setId is
 * allowed, and the manager reads it through useExplicitId and getId when it builds the entry's
 * RDN.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.Properties;

public class PersonManagementDomainModel
    extends ARCAObjectModel {

    private static final String PROPERTY_EXPLICIT_ID = "explicit-id";
    private PersonSuperDomain personSuperDomain;
    private boolean useExplicitId;
    private String id;

    /**
     *
     * @param mgr ARCAContextManager
     * @param personSuperDomain PersonSuperDomain
     * @param properties Properties
     * @throws ARCASystemException
     */
    PersonManagementDomainModel(ARCAContextManager mgr,
                                PersonSuperDomain personSuperDomain,
                                Properties properties) throws
        ARCASystemException {

        super(mgr,
              null,
              properties);
        this.personSuperDomain = personSuperDomain;
        ARCAAttributeName semAttributeName = mgr.getObjectSchemaInfoManager().
            getPersonManagementDomainSchemaInfo().getSuperDomainAttributeName();
        try {
            // The super domain name is stored as a protected attribute; if the schema rejects it,
            // the failure becomes an internal exception.
            setProtectedAttributeValue(semAttributeName,
                                       personSuperDomain.getName());
        }
        catch (ARCAObjectModelException exc) {
            ARCALogService.alert(new StringBuffer().append(getClass().getName()).
                                 append(
                ".PersonManagementDomainModel() - ProtectedStringAttribute ").
                                 append(semAttributeName).append(
                " non défini").toString());
            throw new ARCAInternalException(
                getClass().getName(),
                "PersonManagementDomainModel(ARCAContextManager, PersonSuperDomain)",
                new StringBuffer().append("ProtectedStringAttribute ").append(
                semAttributeName).append(" non défini").toString());
        }
        // objectModelSchema is inherited and only available after the superclass constructor has
        // run.
        Properties modelProperties = objectModelSchema.
            getObjectModelProperties();

        String propertyValue = modelProperties.getProperty(
            PersonManagementDomainModel.PROPERTY_EXPLICIT_ID);
        // explicit-id is mandatory; a model schema without it cannot produce a model at all.
        if (propertyValue == null) {
            ARCALogService.alert(new StringBuffer().append(getClass().getName()).
                                 append(
                ".PersonManagementDomainModel() - PersonSuperDomain : ").append(
                personSuperDomain.getDN()).append(" - Propriété ").append(
                PersonManagementDomainModel.PROPERTY_EXPLICIT_ID).append(
                " absente des propriétés du modèle").toString());
            throw new ARCAInternalException(
                getClass().getName(),
                "PersonManagementDomainModel(ARCAContextManager, PersonSuperDomain)",
                new StringBuffer().append("PersonSuperDomain : ").append(
                personSuperDomain.getDN()).append(" - Propriété ").append(
                PersonManagementDomainModel.PROPERTY_EXPLICIT_ID).append(
                " absente des propriétés du modèle").toString());
        }
        // Boolean.valueOf returns true only for "true", ignoring case. Any other text, such as
        // "yes" or "1", turns explicit mode off.
        useExplicitId = Boolean.valueOf(propertyValue).booleanValue();
        // The id starts empty, so a model in explicit mode whose setId was never called is
        // rejected by the manager as missing its RDN.
        this.id = ARCAObjectModel.EMPTY_STRING;
    }

    /**
     *
     * @return String
     */
    public String getId() {
        return this.id;
    }

    /**
     *
     * @return PersonSuperDomain
     */
    public PersonSuperDomain getPersonSuperDomain() {
        return this.personSuperDomain;
    }

    /**
     *
     * @param id String
     * @throws ARCAObjectModelException
     */
    public void setId(String id) throws ARCAObjectModelException {
        // Only explicit mode accepts an id, and it is stored trimmed; a null argument throws
        // NullPointerException. In the other mode the call is refused with
        // ARCAUnauthorizedlOperationException.
        if (this.useExplicitId) {
            this.id = id.trim();
            return;
        }
        ARCALogService.warning(new StringBuffer().append(getClass().getName()).
                               append(".setId() - Opération interdite").
                               toString());
        throw new ARCAUnauthorizedlOperationException();
    }

    /**
     *
     * @return boolean
     */
    public boolean useExplicitId() {
        return this.useExplicitId;
    }

}
