package com.pelderio.arca.internal;

import com.pelderio.arca.config.ARCAGenMgtGenericEntityManagementCfg;

import java.util.Set;

// ==================================================
// Information for the management of entities
// ==================================================

public class GenericEntityManagementInfo {
	// Protected application identifiers for generic entities
    private Set protectedApplicationIdSet;
    
    // Role-protected application identifiers for generic entity groups
    private Set roleProtectedApplicationIdSet;
    
	// Maximum number of user members of a role
	private int roleSizeLimit;
	
	// Maximum number of user members of a generic entity group
	private int groupSizeLimit;
	
	public GenericEntityManagementInfo(ARCAGenMgtGenericEntityManagementCfg genericEntityManagementConfig) {
		// The getters return these Set references themselves, so a caller that modifies a returned
		// set changes what every later caller sees.
		protectedApplicationIdSet = genericEntityManagementConfig.getProtectedApplicationIdSet();
        roleProtectedApplicationIdSet = genericEntityManagementConfig.getRoleProtectedApplicationIdSet();
		// Both limits are taken as configured with no range check, so zero or negative values pass
		// through unchanged.
		roleSizeLimit = genericEntityManagementConfig.getRoleSizeLimit();
		groupSizeLimit = genericEntityManagementConfig.getGroupSizeLimit();
	}

	public int getGroupSizeLimit() {
		return groupSizeLimit;
	}

	/**
     * @return Returns the protectedApplicationIdSet.
     */
    public Set getProtectedApplicationIdSet() {
        return protectedApplicationIdSet;
    }

    /**
     * @return Returns the roleProtectedApplicationIdSet.
     */
    public Set getRoleProtectedApplicationIdSet() {
        return roleProtectedApplicationIdSet;
    }

	public int getRoleSizeLimit() {
		return roleSizeLimit;
	}

}
