/*
 * Maps each target class name to a single cost center search rule. The constructor builds a rule
 * from every configured entry, and building a rule loads its class. getCostCenterSCRule looks a
 * rule up by the class's name and returns null when none is configured.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.config.ARCAGenSearchRulesCostCenterSCRuleCfg;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CostCenterSCManager {
  private Map targetClassNameToCostCenterCRuleMap = new HashMap();

  /**
   * Construit une instance de la classe <code>CostCenterSCManager</code>.
   */
  public CostCenterSCManager(ARCAGenConfig generalConfig)
    throws ARCASystemException
  {
    CostCenterSCRule costCenterSCRule;
    Iterator it = generalConfig
      .getSearchRulesConfig()
      .getCostCenterSCRulesConfig()
      .getCostCenterSCRuleConfigList()
      .iterator();
    while (it.hasNext()) {
      costCenterSCRule = new CostCenterSCRule(
        (ARCAGenSearchRulesCostCenterSCRuleCfg) it.next()
      );
      // Keyed by the loaded class's name, so a later entry for the same class replaces an earlier
      // one.
      targetClassNameToCostCenterCRuleMap.put(
        costCenterSCRule.getTargetClass().getName(),
        costCenterSCRule
      );
    }
  }

  /**
   * Retourne la règle associée au type d'entité spécifié.<br>
   * Retourne <code>null</code> s'il n'y en a pas.
   */
  public CostCenterSCRule getCostCenterSCRule(Class targetClass) {
    return (CostCenterSCRule) this.targetClassNameToCostCenterCRuleMap.get(targetClass.getName());
  }
}
