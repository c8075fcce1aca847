/*
 * Derives a domain's name from the hierarchical referential unit it is related to. On invoke, the
 * plugin fetches the unit's hierarchy, joins the names from the top down with a configured
 * separator, and stores the result as the protected name attribute. It clears that attribute when
 * the relation holds no objects. The constructor validates all configuration up front: the
 * relation target class, the ReferentialName identity property that selects the DAO, and the
 * name.separator init property. Any mismatch or missing value raises ARCAInternalException, so a
 * badly configured plugin is never built.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.internal.ObjectSchemaInfo;

import java.util.Properties;

class PersonManagementDomainModelNamePlugin
    extends ARCAObjectModelRelationPlugin {

    private static final String INIT_PROPERTY_NAME_SEPARATOR = "name.separator";
    private ObjectSchemaInfo personManagementDomainSchemaInfo;
    protected HierarchicalReferentialUnitDAO hierarchicalReferentialUnitDAO;
    /**
     * The separator may be an empty string, because only a null value is rejected, and names are
     * then joined with nothing between them.
     */
    protected String nameSeparator;

    /**
     *
     * @param mgr ARCAContextManager
     * @param objectClass Class
     * @param relation ARCARelation
     * @param identityProperties Properties
     * @param subProperties Properties
     * @param initProperties Properties
     * @throws ARCASystemException
     */
    public PersonManagementDomainModelNamePlugin(ARCAContextManager mgr,
                                                 Class objectClass,
                                                 ARCARelation relation,
                                                 Properties identityProperties,
                                                 Properties subProperties,
                                                 Properties initProperties) throws
        ARCASystemException {

        super(mgr,
              objectClass,
              relation,
              identityProperties,
              subProperties);
        personManagementDomainSchemaInfo = mgr.getObjectSchemaInfoManager().
            getObjectSchemaInfo(PersonManagementDomain.class);
        // The target class is checked by its fully qualified name, because invoke casts related
        // objects to HierarchicalReferentialUnit.
        if (!relationRule.getTargetClass().getName().equals(
            "com.pelderio.arca.HierarchicalReferentialUnit")) {
            ARCALogService.alert(new StringBuffer().append(getClass().getName()).
                                 append(
                ".PersonManagementDomainModelNamePlugin() - ObjectClass : ").
                                 append(objectClass.getName()).append(
                " - Relation : ").append(relation).append(
                " - La cible de la relation n'est un objet de type com.pelderio.arca.HierarchicalReferentialUnit").
                                 toString());
            throw new ARCAInternalException(
                getClass().getName(),
                "PersonManagementDomainModelNamePlugin(ARCAContextManager, Class, ARCARelation, Properties, Properties, Properties)",
                new StringBuffer().append("ObjectClass : ").append(objectClass.
                getName()).append(" - Relation : ").append(relation).append(
                " - La cible de la relation n'est un objet de type com.pelderio.arca.HierarchicalReferentialUnit").
                toString());
        }
        // ReferentialName picks which referential's DAO is used to look up hierarchies.
        String referentialName = this.relationRule.getTargetIdentityProperty(
            "ReferentialName");
        if (referentialName == null) {
            ARCALogService.alert(new StringBuffer().append(getClass().getName()).
                                 append(
                ".PersonManagementDomainModelNamePlugin() - ObjectClass : ").
                                 append(objectClass.getName()).append(
                "  - Relation : ").append(relation).append(
                " - La proprité ReferentialName n'est pas définie").toString());
            throw new ARCAInternalException(
                getClass().getName(),
                "PersonManagementDomainModelNamePlugin(ARCAContextManager, Class, ARCARelation, Properties, Properties, Properties)",
                new StringBuffer().append("ObjectClass : ").append(objectClass.
                getName()).append("  - Relation : ").append(relation).append(
                " - La proprité ReferentialName n'est pas définie").toString());
        }
        // Both lookup failures are wrapped, so construction can only fail with an internal
        // exception.
        try {
            hierarchicalReferentialUnitDAO = mgr.getObjectDAOManager().
                getHierarchicalReferentialUnitDAO(referentialName);
        }
        catch (ARCADirectoryException exc) {
            throw new ARCAInternalException(
                getClass().getName(),
                "PersonManagementDomainModelNamePlugin(ARCAContextManager, Class, ARCARelation, Properties, Properties, Properties)",
                exc);
        }
        catch (ARCAReferentialException exc) {
            throw new ARCAInternalException(
                getClass().getName(),
                "PersonManagementDomainModelNamePlugin(ARCAContextManager, Class, ARCARelation, Properties, Properties, Properties)",
                exc);
        }
        // A null or empty initProperties is rejected before the separator is read, which keeps
        // getProperty from being called on null.
        if ( (initProperties == null) || (initProperties.isEmpty())) {
            ARCALogService.alert(new StringBuffer().append(getClass().getName()).
                                 append(
                ".PersonManagementDomainModelNamePlugin() - ObjectClass : ").
                                 append(objectClass.getName()).append(
                "  - Relation : ").append(relation).append(
                " - InitProperties non disponible").toString());
            throw new ARCAInternalException(
                getClass().getName(),
                "PersonManagementDomainModelNamePlugin(ARCAContextManager, Class, ARCARelation, Properties, Properties, Properties)",
                new StringBuffer().append("ObjectClass : ").append(objectClass.
                getName()).append(" - Relation : ").append(relation).append(
                " - InitProperties non disponible").toString());
        }
        nameSeparator = initProperties.getProperty(INIT_PROPERTY_NAME_SEPARATOR);
        if (nameSeparator == null) {
            ARCALogService.alert(new StringBuffer().append(getClass().getName()).
                                 append(
                ".PersonManagementDomainModelNamePlugin() - ObjectClass : ").
                                 append(objectClass.getName()).append(
                "  - Relation : ").append(relation).append(
                " - InitProperty ").append(
                INIT_PROPERTY_NAME_SEPARATOR).append(" non disponible").toString());
            throw new ARCAInternalException(
                getClass().getName(),
                "PersonManagementDomainModelNamePlugin(ARCAContextManager, Class, ARCARelation, Properties, Properties, Properties)",
                new StringBuffer().append("ObjectClass : ").append(objectClass.
                getName()).append("  - Relation : ").append(relation).append(
                " - InitProperty ").append(
                INIT_PROPERTY_NAME_SEPARATOR).append(" non disponible").toString());
        }
    }

    /**
     *
     * @param objectModel ARCAObjectModel
     * @param userSession ARCAUserSession
     * @throws ARCASystemException
     * @throws ARCAObjectModelException
     * @throws ARCADirectoryException
     */
    public void invoke(ARCAObjectModel objectModel,
                       ARCAUserSession userSession) throws ARCASystemException,
        ARCADirectoryException,
        ARCAObjectModelException {

        ARCAObject[] relObjects = objectModel.getRelationObjects(this.
            relationRule.getRelation());
        if (relObjects != null) {
            // At most one related unit is allowed, because the name comes from a single hierarchy.
            if (relObjects.length > 1) {
                ARCALogService.warning(new StringBuffer().append(getClass().
                    getName()).append(".invoke() - Relation : ").append(
                    this.relationRule.getRelation()).append(
                    " - Cardinalité illégale").toString());
                throw new ARCAIllegalCardinalityException(new StringBuffer().
                    append("Relation : ").append(this.relationRule.getRelation()).
                    toString());
            }
            HierarchicalReferentialUnit[] hierarchy = null;
            try {
                // The related object is cast to HierarchicalReferentialUnit, which the
                // constructor's target-class check is there to ensure.
                hierarchy = hierarchicalReferentialUnitDAO.
                    getHierarchyOf( (HierarchicalReferentialUnit) relObjects[0]);
            }
            catch (ARCAReferentialException exc) {
                throw new ARCAInternalException(getClass().getName(),
                                                "invoke(ARCAObjectModel)",
                                                exc);
            }

            // Names are joined from the top of the hierarchy down
            StringBuffer sb = new StringBuffer();
            // The last array element is appended first, and the separator goes only between names.
            // For example, a hierarchy of [Team, Dept, Company] with "/" gives
            // "Company/Dept/Team".
            for (int i = hierarchy.length - 1; i >= 0; i--) {
                sb.append(hierarchy[i].getName());
                if (i > 0) {
                    sb.append(nameSeparator);
                }
            }
            objectModel.setProtectedAttributeValue(personManagementDomainSchemaInfo.
                                                   getNameAttributeName(),
                                                   sb.toString());
        }
        else {
            // With no related object, any name left from an earlier invocation is removed, so the
            // model never keeps a name that no longer matches its relation.
            if (objectModel.hasProtectedStringAttributeValue(
                personManagementDomainSchemaInfo.getNameAttributeName())) {
                objectModel.removeProtectedStringAttribute(
                    personManagementDomainSchemaInfo.getNameAttributeName());
            }
        }
    }
}
