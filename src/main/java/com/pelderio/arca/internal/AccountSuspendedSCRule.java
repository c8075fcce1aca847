/*
 * Turns one account-suspended search rule from the configuration into ready-to-use objects: the
 * target Class, plus a SearchArgument and a CombinabilityInfo for the flag being true and for it
 * being false. Everything is built in the constructor and only read afterwards, so configuration
 * errors surface when the owning AccountSuspendedSCManager is built, not at search time.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAInternalException;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.config.ARCAGenSearchRulesAccountSuspendedSCRuleArgumentCfg;
import com.pelderio.arca.config.ARCAGenSearchRulesAccountSuspendedSCRuleCfg;

public class AccountSuspendedSCRule
{
    public AccountSuspendedSCRule(ARCAGenSearchRulesAccountSuspendedSCRuleCfg accountSuspendedSCRuleInfo)
    throws ARCASystemException
    {
        try
        {
            // Class.forName resolves the name through this class's defining loader and initializes
            // the class; an unresolvable name is logged as an alert and rethrown as
            // ARCAInternalException carrying the name.
            this.targetClass = Class.forName(accountSuspendedSCRuleInfo.getTargetClassName());
        }
        catch (ClassNotFoundException exc)
        {
            ARCALogService.alert(new StringBuffer("[SearchRules] AccountSuspendedSCRule() - Class '")
                .append(accountSuspendedSCRuleInfo.getTargetClassName())
                .append("' not found")
                .toString());

            throw new ARCAInternalException(this.getClass().getName(), "AccountSuspendedSCRule(ARCAGenSearchRulesAccountSuspendedSCRuleCfg)",
                new StringBuffer("Classe : ").append(accountSuspendedSCRuleInfo.getTargetClassName()).append(" non trouvée").toString());
        }

        // The true and false arguments come from separate config sections and each builder runs on
        // both; an illegal operator in either section aborts construction before any combinability
        // info is built.
        this.searchArgumentTrue = buildSearchArgument(accountSuspendedSCRuleInfo.getArgumentTrueConfig());
        this.searchArgumentFalse = buildSearchArgument(accountSuspendedSCRuleInfo.getArgumentFalseConfig());
        this.combinabilityInfoTrue = buildCombinabilityInfo(accountSuspendedSCRuleInfo.getArgumentTrueConfig());
        this.combinabilityInfoFalse = buildCombinabilityInfo(accountSuspendedSCRuleInfo.getArgumentFalseConfig());
    }

    public CombinabilityInfo getCombinabilityInfoFalse() { return this.combinabilityInfoFalse; }

    public CombinabilityInfo getCombinabilityInfoTrue() { return this.combinabilityInfoTrue; }

    public SearchArgument getSearchArgumentFalse() { return this.searchArgumentFalse; }

    public SearchArgument getSearchArgumentTrue() { return this.searchArgumentTrue; }

    public Class getTargetClass() { return this.targetClass; }

    private CombinabilityInfo buildCombinabilityInfo(ARCAGenSearchRulesAccountSuspendedSCRuleArgumentCfg argumentInfo)
    {
        // Copies the combined-only and self-combinable flags of the section into a new
        // CombinabilityInfo.
        return (new CombinabilityInfo(argumentInfo.isCombinedOnly(), argumentInfo.isSelfCombinable()));
    }

    // Search operation codes: 0 = equals, 4 = not equals
    private SearchArgument buildSearchArgument(ARCAGenSearchRulesAccountSuspendedSCRuleArgumentCfg argumentInfo)
    throws ARCASystemException
    {
        // Operator matching ignores case, so "Equals" or "NOTEQUALS" are accepted, while "not
        // equals" with a space or any other text falls to the else branch; attribute name and
        // value pass to SearchArgument unchecked.
        if (argumentInfo.getOperator().equalsIgnoreCase("equals"))
        return (new SearchArgument(argumentInfo.getAttributeName(), SearchArgument.OP_EQUALS, argumentInfo.getValue()));

        else if (argumentInfo.getOperator().equalsIgnoreCase("notequals"))
        return (new SearchArgument(argumentInfo.getAttributeName(), SearchArgument.OP_NOT_EQUALS, argumentInfo.getValue()));

        else
        {
            ARCALogService.alert(new StringBuffer("[SearchRules] AccountSuspendedSCRule() - Illegal operator: '")
                .append(argumentInfo.getOperator())
                .append("'")
                .toString());

            throw new ARCAInternalException(this.getClass().getName(), "buildSearchArgument(ARCAGenSearchRulesAccountSuspendedSCRuleArgumentCfg)",
                new StringBuffer("Illegal operator: '").append(argumentInfo.getOperator()).append("'").toString());
        }
    }

    private CombinabilityInfo combinabilityInfoFalse;

    private CombinabilityInfo combinabilityInfoTrue;

    private SearchArgument searchArgumentFalse;

    private SearchArgument searchArgumentTrue;

    private Class targetClass;
}
