/*
 * Indexes name search criterion rules by the exact target class name given in the search rules
 * configuration, and answers which rule applies to a class and its properties. Rules for one class
 * keep configuration order in a NameSCRuleList, which picks the first match. A NameSCRule
 * constructor failure aborts the whole manager build.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.config.ARCAGenSearchRulesNameSCRuleCfg;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class NameSCManager {

	private Map targetClassNameToNameSCRuleListMap;

	public NameSCManager(ARCAGenConfig generalConfig) throws ARCASystemException {
		targetClassNameToNameSCRuleListMap = new HashMap();
		for (Iterator it = generalConfig.getSearchRulesConfig().getNameSCRulesConfig().getNameSCRuleConfigList().iterator(); it.hasNext(); ) {
			ARCAGenSearchRulesNameSCRuleCfg nameSCRuleConfig = (ARCAGenSearchRulesNameSCRuleCfg)it.next();
			getNameSCRuleList(nameSCRuleConfig.getTargetClassName(), true).add(new NameSCRule(nameSCRuleConfig));
		}
	}

	/**
	 * Returns null, with a warning logged, both when no list exists for the class name and when
	 * the list has no rule matching the properties; a subclass never falls back to its parent's
	 * rules.
	 */
	public NameSCRule getNameSCRule(Class targetClass, Properties targetProperties) {
		NameSCRuleList nameSCRuleList = getNameSCRuleList(targetClass.getName(), false);
		if (nameSCRuleList == null) {
			ARCALogService.warning("[SearchRules] NameSCManager.getNameSCRule() - TargetClass '" + targetClass.getName() + "' - TargetProperties '" + targetProperties + "' - Combination not found");
			return null;
		}
		NameSCRule nameSCRule = nameSCRuleList.get(targetClass, targetProperties);
		if (nameSCRule == null) {
			ARCALogService.warning("[SearchRules] NameSCManager.getNameSCRule() - TargetClass '" + targetClass.getName() + "' - TargetProperties '" + targetProperties + "' - Combination not found");
		}
		return nameSCRule;
	}

	/**
	 * With create false a lookup never adds an empty list to the map; only the constructor passes
	 * true.
	 */
	private NameSCRuleList getNameSCRuleList(String targetClassName, boolean create) {
		NameSCRuleList nameSCRuleList = (NameSCRuleList)targetClassNameToNameSCRuleListMap.get(targetClassName);
		if (nameSCRuleList != null) {
			return nameSCRuleList;
		}
		if (!create) {
			return null;
		}
		nameSCRuleList = new NameSCRuleList();
		targetClassNameToNameSCRuleListMap.put(targetClassName, nameSCRuleList);
		return nameSCRuleList;
	}

}
