/*
 * Holds account-management settings read once from an ARCAGenMgtAccountManagementCfg: the
 * attributes deleted on an admin password update and the wait in milliseconds it uses, the
 * attribute-to-value map that flags a suspended account, and the attributes deleted on
 * unsuspension.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.config.ARCAGenMgtAccountManagementCfg;

import java.util.Map;
import java.util.Set;

public class AccountManagementInfo
{
    public AccountManagementInfo(ARCAGenMgtAccountManagementCfg accountInfo)
    {
        // Walks nested sub-configs without null checks, so a missing update-password-admin,
        // suspend-account, suspend-flag or unsuspend-account section throws NullPointerException
        // here; the map and sets are stored by reference as the config returns them.
        this.updatePasswordAdminDeleteAttributeNameSet = accountInfo.getUpdatePasswordAdminConfig().getDeleteAttributeNameSet();
        this.updatePasswordAdminWaitMS = accountInfo.getUpdatePasswordAdminConfig().getWaitMS();
        this.suspendAccountAttributeNameToValueMap = accountInfo.getSuspendAccountConfig().getSuspendFlagConfig().getAttributeNameToValueMap();
        this.unsuspendAccountDeleteAttributeNameSet = accountInfo.getUnsuspendAccountConfig().getDeleteAttributeNameSet();
    }

    public Map getSuspendAccountAttributeNameToValueMap() { return suspendAccountAttributeNameToValueMap; }

    public Set getUnsuspendAccountDeleteAttributeNameSet() { return unsuspendAccountDeleteAttributeNameSet; }

    public Set getUpdatePasswordAdminDeleteAttributeNameSet() { return updatePasswordAdminDeleteAttributeNameSet; }

    public int getUpdatePasswordAdminWaitMS() { return updatePasswordAdminWaitMS; }

    private Map suspendAccountAttributeNameToValueMap;

    private Set unsuspendAccountDeleteAttributeNameSet;

    private Set updatePasswordAdminDeleteAttributeNameSet;

    private int updatePasswordAdminWaitMS;
}
