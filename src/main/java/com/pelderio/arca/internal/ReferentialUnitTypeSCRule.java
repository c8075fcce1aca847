package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAIllegalSearchValueException;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASearchCriteriaException;
import com.pelderio.arca.config.ARCACommonCombinabilityCfg;
import com.pelderio.arca.config.ARCAGenSearchRulesReferentialUnitTypeSCRuleCfg;
import com.pelderio.arca.search.ReferentialUnitTypeSC;
import com.pelderio.arca.types.CIS;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class represents the Referential Unit Type SC rule.
 *
 */
public class ReferentialUnitTypeSCRule {

    //------------------------------------------------------------
    // Fields
    //------------------------------------------------------------
    /** Default combinability info. */
    private CombinabilityInfo defaultCombinabilityInfo;
    /** Map of combinability info rules for referential unit type SC (key=CIS value, value=CombinabilityInfo). */
    private Map cisValueToCombinabilityInfoMap = new HashMap();
    /** Referential name. */
    private String referentialName;

    //------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------
    public ReferentialUnitTypeSCRule(ARCAGenSearchRulesReferentialUnitTypeSCRuleCfg referentialUnitTypeSCRule) {
    	this.referentialName = referentialUnitTypeSCRule.getReferentialName();

        // Retrieve default combinability info.
        ARCACommonCombinabilityCfg combinabilityConfig = referentialUnitTypeSCRule.getDefaultCombinabilityConfig();
        // The default config must be present; it answers every value with no entry of its own.
        this.defaultCombinabilityInfo = new CombinabilityInfo(combinabilityConfig.isCombinedOnly(), combinabilityConfig.isSelfCombinable());

        // Compute map of combinability info rules for referential unit type SC.
        Map.Entry mapEntry;
        String cisValue;
        CombinabilityInfo combinabilityInfo;
        for (Iterator mapEntryIt = referentialUnitTypeSCRule.getValueToCombinabilityConfigMap().entrySet().iterator(); mapEntryIt.hasNext();) {
            mapEntry = (Map.Entry) mapEntryIt.next();
            cisValue = (String) mapEntry.getKey();
            combinabilityConfig = (ARCACommonCombinabilityCfg) mapEntry.getValue();
            combinabilityInfo = new CombinabilityInfo(combinabilityConfig.isCombinedOnly(), combinabilityConfig.isSelfCombinable());
            // Keys are wrapped in CIS, and lookups wrap the searched value in CIS too, so both
            // sides compare by the same equals and hashCode.
            this.cisValueToCombinabilityInfoMap.put(new CIS(cisValue), combinabilityInfo);
        }
    }

    //------------------------------------------------------------
    // Service methods
    //------------------------------------------------------------
    /**
     * Returns the combinability info associated to the specified referential unit type SC
     * for the corresponding referential. If no combinability info associated to the specified
     * referential unit type exists, this method returns the associated default combinability.
     * @param referentialUnitTypeSC the referential unit type SC.
     * @return the combinability info associated to the specified referential unit type SC
     *         for the corresponding referential.
     * @throws ARCASearchCriteriaException in case of invalid search criteria.
     */
    public CombinabilityInfo getCombinabilityInfo(ReferentialUnitTypeSC referentialUnitTypeSC) throws ARCASearchCriteriaException {
    	// Check referential unit type SC validity.
    	this.validateReferentialUnitTypeSC(referentialUnitTypeSC);

    	// Return corresponding rule if it exists, return default rule otherwise.
        CombinabilityInfo combinabilityInfo = (CombinabilityInfo) this.cisValueToCombinabilityInfoMap.get(new CIS(referentialUnitTypeSC.getReferentialUnitTypeValue()));
        // The value passed validation, so it is neither null nor blank. It is looked up untrimmed,
        // so " X" and "X" are different keys unless CIS equals makes them match.
        if (combinabilityInfo != null) {
        	return combinabilityInfo;
        }
    	// Also the answer when the map is empty.
    	return this.defaultCombinabilityInfo;
    }

    /**
     * Returns the referential name.
     * @return the referential name.
     */
    public String getReferentialName() {
    	return this.referentialName;
    }

    /**
     * Checks the validity of a referential unit type SC.
     * @param referentialUnitTypeSC the referential unit type SC to check.
     * @throws ARCASearchCriteriaException in case of invalid search criteria.
     */
    public void validateReferentialUnitTypeSC(ReferentialUnitTypeSC referentialUnitTypeSC) throws ARCASearchCriteriaException {
    	String referentialUnitTypeValue = referentialUnitTypeSC.getReferentialUnitTypeValue();
    	// Null and whitespace-only values are both rejected. The value itself is not changed.
    	if ((referentialUnitTypeValue == null) || (referentialUnitTypeValue.trim().length() == 0)) {
    		ARCALogService.warning("[SearchRules] ReferentialUnitTypeSCRule.validateReferentialUnitTypeSC() - Null or empty value");
    		throw new ARCAIllegalSearchValueException();
    	}
    }
}
