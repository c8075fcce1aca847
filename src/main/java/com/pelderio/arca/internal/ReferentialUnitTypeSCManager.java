package com.pelderio.arca.internal;

import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.config.ARCAGenSearchRulesReferentialUnitTypeSCRuleCfg;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class manages all the referential unit type SCs for the different search services.
 *
 */
public class ReferentialUnitTypeSCManager {

    //------------------------------------------------------------
    // Fields
    //------------------------------------------------------------
    /** Map of rules for referential unit type SC (key=referentialName, value=ReferentialUnitTypeSCRule). */
    private Map referentialNameToReferentialUnitTypeSCRuleMap = new HashMap();

    //------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------
    public ReferentialUnitTypeSCManager(ARCAGenConfig generalConfig) {
        ReferentialUnitTypeSCRule referentialUnitTypeSCRule;
        // Every step of this chain must be configured, or construction fails with an exception.
        for (Iterator ruleIt = generalConfig.getSearchRulesConfig().getReferentialUnitTypeSCRulesConfig().getReferentialUnitTypeSCRuleConfigList().iterator(); ruleIt.hasNext();) {
        	referentialUnitTypeSCRule = new ReferentialUnitTypeSCRule((ARCAGenSearchRulesReferentialUnitTypeSCRuleCfg) ruleIt.next());
            // Keyed by the name held in the rule. A repeated referential name replaces the earlier
            // rule, so the last one configured wins.
            this.referentialNameToReferentialUnitTypeSCRuleMap.put(referentialUnitTypeSCRule.getReferentialName(), referentialUnitTypeSCRule);
        }
    }

    //------------------------------------------------------------
    // Service methods
    //------------------------------------------------------------
    /**
     * Returns the rules for referential unit type SC for the specified referential name.
     * @param referentialName the referential name.
     * @return the rules for referential unit type SC for the specified referential name
     *         or <code>null</code> if no corresponding rules exist.
     */
    public ReferentialUnitTypeSCRule getReferentialUnitTypeSCRule(String referentialName) {
    	// Returns null when no rule was configured for that referential. Callers must handle that
    	// case.
    	return (ReferentialUnitTypeSCRule) this.referentialNameToReferentialUnitTypeSCRuleMap.get(referentialName);
    }
}
