/*
 * Records, once at construction, two facts from a hierarchical referential descriptor: whether the
 * tree has a single root, and whether units carry a string id (RDN value) rather than only a full
 * DN. The package-private constructor accepts only the DN and RDN identifier types. Any other type
 * is logged as an alert and raises a RuntimeException, so an instance never holds an undefined id
 * mode.
 */
package com.pelderio.arca;

import com.pelderio.arca.internal.HierarchicalReferentialDescriptor;

public class HierarchicalReferentialInfo extends ReferentialInfo {

    private boolean hasUniqueRoot;
    private boolean hasStringId;

    HierarchicalReferentialInfo(HierarchicalReferentialDescriptor hierarchicalRD) {
        super(hierarchicalRD);

        hasUniqueRoot = hierarchicalRD.isSingleRoot();

        // ID_TYPE_RDN gives true and ID_TYPE_DN gives false; the browser reads this flag to allow
        // or refuse lookup by string id.
        switch (hierarchicalRD.getIdType()) {
            case HierarchicalReferentialDescriptor.ID_TYPE_DN :
                hasStringId = false;
                break;
            case HierarchicalReferentialDescriptor.ID_TYPE_RDN :
                hasStringId = true;
                break;
            default :
                ARCALogService.alert(getClass().getName()	+ ".HierarchicalReferentialInfo() - ReferentialName : "
                                    + hierarchicalRD.getReferentialName() + " - IdType : " + hierarchicalRD.getIdType()
                                    + " - Valeur inattendue");

                throw new RuntimeException(getClass().getName() + ".HierarchicalReferentialInfo() - ReferentialName : "
                                    + hierarchicalRD.getReferentialName() + " - IdType : " + hierarchicalRD.getIdType()
                                    + " - Valeur inattendue");
        }
    }

    public boolean hasStringId() {
        return hasStringId;
    }

    public boolean hasUniqueRoot() {
        return hasUniqueRoot;
    }
}
