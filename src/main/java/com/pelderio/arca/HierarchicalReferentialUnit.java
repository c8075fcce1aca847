/*
 * Represents one directory entry of a hierarchical referential and answers where it sits in the
 * tree. Each answer depends on the descriptor kept in hierarchicalRD. The identifier type decides
 * what getId returns. The hierarchy type decides whether parentage is read from the LDAP DN
 * structure or from an attribute holding identifiers. In each of the three switches an unknown
 * type code is logged as an alert and raises a RuntimeException.
 */
package com.pelderio.arca;

import com.pelderio.arca.internal.HierarchicalReferentialDescriptor;

import java.util.Set;

import netscape.ldap.LDAPEntry;

public class HierarchicalReferentialUnit extends ReferentialUnit {

    /**
     * Same object as the inherited referentialDescriptor, kept with its hierarchical type so the
     * extra getters need no cast.
     */
    protected HierarchicalReferentialDescriptor hierarchicalRD;
    /**
     * Cached RDN value; null until the first getId call on an RDN-typed referential, and never set
     * for DN-typed ones.
     */
    protected String idValue;

    HierarchicalReferentialUnit(ARCAContextManager contextManager, LDAPEntry ldapEntry,
                                HierarchicalReferentialDescriptor referentialDescriptor) {
        super(contextManager, ldapEntry, referentialDescriptor);

        hierarchicalRD = referentialDescriptor;
    }

    public String getId()
    {
        // For ID_TYPE_DN there is no separate string id, so null is returned and callers must rely
        // on the ARCAIdentifier.
        switch (hierarchicalRD.getIdType()) {
            case HierarchicalReferentialDescriptor.ID_TYPE_DN :
                return null;
            case HierarchicalReferentialDescriptor.ID_TYPE_RDN :
                if (idValue == null) {
                    // Reads the value of the first relative identifier of this unit's
                    // ARCAIdentifier once; later calls return the cached string without parsing
                    // again.
                    idValue = getARCAIdentifier().getFirstRelativeIdentifier().getValue();
                }
                return idValue;
            default :
                ARCALogService.alert(getClass().getName()	+ ".getId() - This : " + getDN()
                                    + " - ReferentialName : " + getReferentialName() + " - IdType : "
                                    + hierarchicalRD.getIdType() + " - Type inattendu");
                throw new RuntimeException(getClass().getName() + ".getId() - This : " + getDN()
                                    + " - ReferentialName : " + getReferentialName() + " - IdType : "
                                    + hierarchicalRD.getIdType() + " - Type inattendu");
        }
    }

    public boolean isDescendantOf(HierarchicalReferentialUnit referentialUnit) {
        // Units of different referentials are never related, so this returns false before the
        // hierarchy type is consulted.
        if (!referentialDescriptor.getReferentialName().equals(referentialUnit.referentialDescriptor.getReferentialName()))
            return false;
        switch (hierarchicalRD.getHierarchyType()) {
            case HierarchicalReferentialDescriptor.HIERARCHY_TYPE_LDAP:
                // LDAP hierarchy: descent is decided by the DN structure of the two identifiers.
                return getARCAIdentifier().isDescendantOf(referentialUnit.getARCAIdentifier());
            case HierarchicalReferentialDescriptor.HIERARCHY_TYPE_ATTRIBUTE:
                // Attribute hierarchy: this unit counts as a descendant only if the other unit's
                // identifier appears in the set read from the hierarchy attribute. That attribute
                // is distinct from the parent attribute isRoot reads.
                Set parentIdSet = getARCAIndentifierAttributeSet(hierarchicalRD.getHierarchyAttributeName());
                return parentIdSet.contains(referentialUnit.getARCAIdentifier());
            default:
                ARCALogService.alert(getClass().getName() + ".isDescendantOf()"
                        + " - ReferentialName : " + referentialDescriptor.getReferentialName()
                        + " - HierarchyType : " + hierarchicalRD.getHierarchyType()
                        + " - Type inattendu");
                throw new RuntimeException(getClass().getName() + ".isDescendantOf()"
                        + " - ReferentialName : " + referentialDescriptor.getReferentialName()
                        + " - HierarchyType : " + hierarchicalRD.getHierarchyType()
                        + " - Type inattendu");
        }
    }

    public boolean isRoot() {
        int hierarchyType = hierarchicalRD.getHierarchyType();
        switch (hierarchyType) {
            case HierarchicalReferentialDescriptor.HIERARCHY_TYPE_LDAP :
                // With a single root, the root is the base entry itself. With several roots, each
                // root sits directly under the base, so its parent identifier must equal the base
                // id.
                if (hierarchicalRD.isSingleRoot())
                    return referentialDescriptor.getBaseId().equals(getARCAIdentifier()) ;
                else
                    return referentialDescriptor.getBaseId().equals(getARCAIdentifier().getParent());

            case HierarchicalReferentialDescriptor.HIERARCHY_TYPE_ATTRIBUTE :
                ARCAIdentifier parentId = getARCAIndentifierAttribute(hierarchicalRD.getParentAttributeName());
                // A missing parent attribute marks the top of the tree, and a parent equal to the
                // base id also counts as a root.
                if (parentId == null)
                    return true;
                else
                    return parentId.equals(hierarchicalRD.getBaseId());

            default :
                ARCALogService.alert(getClass().getName()	+ ".isRoot() - This : " + getDN()
                                    + " - ReferentialName : " + hierarchicalRD.getReferentialName()
                                    + " - HierarchyType : " + hierarchyType + " - Type de hiérarchie inattendu");
                throw new RuntimeException(getClass().getName() + ".isRoot() - This : " + getDN()
                                    + " - ReferentialName : " + hierarchicalRD.getReferentialName()
                                    + " - HierarchyType : " + hierarchyType + " - Type de hiérarchie inattendu");
        }
    }
}
