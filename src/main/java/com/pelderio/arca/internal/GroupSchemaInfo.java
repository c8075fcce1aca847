package com.pelderio.arca.internal;

import com.pelderio.arca.config.ARCAGenSchemaGroupCfg;
import com.pelderio.arca.elements.ARCAAttributeName;

// ==================================================
// LDAP schema
// ==================================================

public class GroupSchemaInfo {
    
    // Name of the LDAP field containing the DN of baseGroup objects
    private ARCAAttributeName baseGroupAttributeName;
    
    /**
     * Stores the configured base group attribute name as given. A null from configuration is
     * returned by the getter.
     */
    public GroupSchemaInfo(ARCAGenSchemaGroupCfg groupConfig) {
        baseGroupAttributeName = groupConfig.getBaseGroupAttributeName();
    }

    public ARCAAttributeName getBaseGroupAttributeName() {
        return baseGroupAttributeName;
    }

}
