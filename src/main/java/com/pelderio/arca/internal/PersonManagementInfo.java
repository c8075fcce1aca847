/*
 * Holds the manageability relations and the operational and unique attribute name sets used for
 * moves, all taken from the person management config. The getters return the same references.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.config.ARCAGenMgtPersonManagementCfg;

import java.util.Set;

public class PersonManagementInfo {
  private Set manageabilityRelationSet;
  private Set moveOperationalAttributeNameSet;
  private Set moveUniqueAttributeNameSet;

  public PersonManagementInfo(ARCAGenMgtPersonManagementCfg personManagementConfig) {
    manageabilityRelationSet = personManagementConfig.getManageabilityRelationSet();
    // Both move sets come from the nested move config, which is fetched once for each set.
    moveOperationalAttributeNameSet = personManagementConfig.getMoveConfig().getOperationalAttributeNameSet();
    moveUniqueAttributeNameSet = personManagementConfig.getMoveConfig().getUniqueAttributeNameSet();
  }

  public Set getManageabilityRelationSet() {
    return manageabilityRelationSet;
  }

  public Set getMoveOperationalAttributeNameSet() {
    return moveOperationalAttributeNameSet;
  }

  public Set getMoveUniqueAttributeNameSet() {
    return moveUniqueAttributeNameSet;
  }
}
