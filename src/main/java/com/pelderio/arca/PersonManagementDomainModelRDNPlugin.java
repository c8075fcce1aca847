/*
 * Sets a domain's RDN attribute from the single object in its relation, using the value of that
 * object's first relative identifier. If the relation holds no objects, the attribute is removed.
 * The manager reads this attribute when it builds the domain identifier, so without an explicit id
 * this plugin is what supplies the RDN.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.internal.ObjectDITInfo;

import java.util.Properties;

class PersonManagementDomainModelRDNPlugin
    extends ARCAObjectModelRelationPlugin {

    private ObjectDITInfo personManagementDomainDITInfo;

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
    public PersonManagementDomainModelRDNPlugin(ARCAContextManager mgr,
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
        personManagementDomainDITInfo = mgr.getObjectDITInfoManager().
            getObjectDITInfo(PersonManagementDomain.class);
    }

    /**
     *
     * @param objectModel ARCAObjectModel
     * @param userSession ARCAUserSession
     * @throws ARCAObjectModelException
     */
    public void invoke(ARCAObjectModel objectModel,
                       ARCAUserSession userSession) throws
        ARCAObjectModelException {

        ARCAObject[] relObjects = objectModel.getRelationObjects(this.
            relationRule.getRelation());
        // A null relation means nothing is linked, so any RDN left from an earlier invocation is
        // cleared.
        if (relObjects == null) {
            if (objectModel.hasProtectedStringAttributeValue(personManagementDomainDITInfo.
                getRDNAttributeName())) {
                objectModel.removeProtectedStringAttribute(personManagementDomainDITInfo.
                    getRDNAttributeName());
            }
        }
        else {
            // Only one related object can supply the RDN; two or more raise
            // ARCAIllegalCardinalityException.
            if (relObjects.length > 1) {
                ARCALogService.warning(new StringBuffer().append(getClass().
                    getName()).append(".invoke() - Relation : ").append(
                    this.relationRule.getRelation()).append(
                    " - Cardinalité illégale").toString());
                throw new ARCAIllegalCardinalityException(new StringBuffer().
                    append("Relation : ").append(this.relationRule.getRelation()).
                    toString());
            }
            // For example, if the related object's first relative identifier has the value "hr",
            // the domain's RDN value becomes "hr".
            objectModel.setProtectedAttributeValue(
                personManagementDomainDITInfo.getRDNAttributeName(),
                relObjects[0].getARCAIdentifier().getFirstRelativeIdentifier().
                getValue());
        }
    }
}
