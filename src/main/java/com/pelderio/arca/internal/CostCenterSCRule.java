/*
 * Holds one cost center search rule: the loaded target class, the attribute name, and whether the
 * criterion is combined-only and self-combinable. The constructor resolves the configured class
 * name with Class.forName. On ClassNotFoundException it logs an alert and throws an internal
 * exception, so a class that cannot be loaded stops the rule from being built.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAInternalException;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.config.ARCAGenSearchRulesCostCenterSCRuleCfg;
import com.pelderio.arca.elements.ARCAAttributeName;

public class CostCenterSCRule {
  private ARCAAttributeName attributeName;
  private boolean combinedOnly;
  private boolean selfCombinable;
  private Class targetClass;

  public CostCenterSCRule(ARCAGenSearchRulesCostCenterSCRuleCfg costCenterSCRuleConfig)
    throws ARCASystemException
  {
    try {
      targetClass = Class.forName(costCenterSCRuleConfig.getTargetClassName());
    } catch (ClassNotFoundException exc) {
      ARCALogService.alert(new StringBuffer("[SearchRules] CostCenterSCRule() - Class '").append(costCenterSCRuleConfig.getTargetClassName()).append("' not found").toString());
      throw new ARCAInternalException(
        this.getClass().getName(),
        "CostCenterSCRule(ARCAGenSearchRulesCostCenterSCRuleCfg)",
        new StringBuffer("Class '").append(costCenterSCRuleConfig.getTargetClassName()).append("' not found").toString()
      );
    }
    // Reached only after the class has loaded; the remaining values are taken from the config as
    // given.
    attributeName = costCenterSCRuleConfig.getAttributeName();
    combinedOnly = costCenterSCRuleConfig.isCombinedOnly();
    selfCombinable = costCenterSCRuleConfig.isSelfCombinable();
  }

  /**
   * Returns the value of the 'attributeName' property.
   */
  public ARCAAttributeName getAttributeName() {
    return attributeName;
  }

  /**
   * Returns the value of the 'targetClass' property.
   */
  public Class getTargetClass() {
    return targetClass;
  }

  public boolean isCombinedOnly() {
    return combinedOnly;
  }
  public boolean isSelfCombinable() {
    return selfCombinable;
  }
}
