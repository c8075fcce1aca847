package com.pelderio.arca.internal;

import com.pelderio.arca.config.ARCAGenSchemaRoleCfg;
import com.pelderio.arca.elements.ARCAAttributeName;

/**
 * This class stores the information specific to an Role.
 * <li>the attributes to use for the role.
 * 
 */
public class RoleSchemaInfo {
    /**
     * Both names are read once from the configuration object in the constructor, and the getters
     * return those stored references.
     */
    private ARCAAttributeName baseRoleAttributeName;
    
    private ARCAAttributeName managedObjectAttributeName;
    
    /**
     * Build an object that holds the attribute names of a role.
     *
     * @param roleConfig
     *      the role configuration object
     */
    public RoleSchemaInfo(ARCAGenSchemaRoleCfg roleConfig) {
        super();

        baseRoleAttributeName = roleConfig.getBaseRoleAttributeName();
        
        managedObjectAttributeName = roleConfig.getManagedObjectAttributeName();
    }
    
    /**
     * Return the baseRole attribute name.
     *
     * @return
     *      the baseRole attribute name
     */
    public ARCAAttributeName getBaseRoleAttributeName() {
        return baseRoleAttributeName;
    }
    
    /**
     * Return the managedObject attribute name.
     *
     * @return
     *      the managedObject attribute name
     */
    public ARCAAttributeName getManagedObjectAttributeName() {
        return managedObjectAttributeName;
    }
}
