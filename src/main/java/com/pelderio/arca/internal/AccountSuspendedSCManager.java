/*
 * Indexes account-suspended search rules by the fully qualified name of their target class and
 * answers lookups for either value of the account-suspended flag. The constructor builds one
 * AccountSuspendedSCRule per configured entry, so a bad class name or operator in the config fails
 * construction with the exception raised by that rule; afterwards the map is only read. Both
 * lookup methods log a warning and return null for an unknown class, so callers must handle null.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.config.ARCAGenSearchRulesAccountSuspendedSCRuleCfg;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AccountSuspendedSCManager
{
    public AccountSuspendedSCManager(ARCAGenConfig generalConfig)
    throws ARCASystemException
    {
        this.targetClassNameToAccountSuspendedSCRuleMap = new HashMap();

        Iterator it = generalConfig.getSearchRulesConfig().getAccountSuspendedRulesConfig().getAccountSuspendedSCRuleConfigList().iterator();

        while (it.hasNext())
        {
            AccountSuspendedSCRule accountSuspendedSCRule = new AccountSuspendedSCRule((ARCAGenSearchRulesAccountSuspendedSCRuleCfg)it.next());

            // Keyed by class name rather than by Class; two entries with the same target class
            // leave only the later one in the map.
            this.targetClassNameToAccountSuspendedSCRuleMap.put(accountSuspendedSCRule.getTargetClass().getName(), accountSuspendedSCRule);
        }
    }

    public AccountSuspendedSCRule getAccountSuspendedSCRule(Class targetClass)
    {
        // A null targetClass throws NullPointerException here; an unknown class yields null.
        return ((AccountSuspendedSCRule)this.targetClassNameToAccountSuspendedSCRuleMap.get(targetClass.getName()));
    }

    public CombinabilityInfo getCombinabilityInfo(Class targetClass, boolean accountSuspendedSC)
    {
        AccountSuspendedSCRule accountSuspendedSCRule = getAccountSuspendedSCRule(targetClass);

        if (accountSuspendedSCRule == null)
        {
            ARCALogService.warning(new StringBuffer("[SearchRules] AccountSuspendedSCManager.getCombinabilityInfo() - TargetClass '")
                .append(targetClass.getName())
                .append("' not found")
                .toString());

            return null;
        }
        else
        {
            // The flag picks the matching half of the rule, e.g. getCombinabilityInfo(C, true)
            // returns the rule for C's getCombinabilityInfoTrue().
            return (accountSuspendedSC ?
                accountSuspendedSCRule.getCombinabilityInfoTrue()
                : accountSuspendedSCRule.getCombinabilityInfoFalse());
        }
    }

    public SearchArgument getSearchArgument(Class targetClass, boolean accountSuspendedSC)
    {
        AccountSuspendedSCRule accountSuspendedSCRule = getAccountSuspendedSCRule(targetClass);

        if (accountSuspendedSCRule == null)
        {
            ARCALogService.warning(new StringBuffer("[SearchRules] AccountSuspendedSCManager.getSearchArgument() - TargetClass '")
                .append(targetClass.getName())
                .append("' not found")
                .toString());

            return null;
        }
        else
        {
            return (accountSuspendedSC ?
                accountSuspendedSCRule.getSearchArgumentTrue()
                : accountSuspendedSCRule.getSearchArgumentFalse());
        }
    }

    private Map targetClassNameToAccountSuspendedSCRuleMap;
}
