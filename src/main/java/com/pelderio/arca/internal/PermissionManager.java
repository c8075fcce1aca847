/*
 * Answers whether a person super domain holds a permission. It uses a map from each configured
 * super domain's identifier to its permission set, filled once from configuration. Super domains
 * that are not in the map are treated as having no permissions.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.PersonSuperDomain;
import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.config.ARCAGenPersonSuperDomainCfg;
import com.pelderio.arca.elements.ARCAPermission;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PermissionManager {
  private Map personSuperDomainIdToPermissionSetMap;

  public PermissionManager(ARCAGenConfig generalConfig) {
    personSuperDomainIdToPermissionSetMap = new HashMap();
    Iterator it = generalConfig.getPersonSuperDomainsConfig().getPersonSuperDomainIdToPersonSuperDomainConfigMap().entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry mapEntry = (Map.Entry) it.next();
      ARCAIdentifier personSuperDomainId = (ARCAIdentifier) mapEntry.getKey();
      ARCAGenPersonSuperDomainCfg personSuperDomainConfig = (ARCAGenPersonSuperDomainCfg) mapEntry.getValue();
      // Stores the config's set reference as it is. Lookups depend on the equals and hashCode of
      // the ARCAIdentifier key.
      personSuperDomainIdToPermissionSetMap.put(personSuperDomainId, personSuperDomainConfig.getPermissionSet());
    }
  }

  /**
   * An identifier missing from the map logs a warning and returns false instead of throwing.
   * Otherwise the answer is Set.contains on the permission.
   */
  public boolean hasPermission(PersonSuperDomain personSuperDomain, ARCAPermission permission) {
    Set permissionSet = (Set) personSuperDomainIdToPermissionSetMap.get(personSuperDomain.getARCAIdentifier());
    if (permissionSet == null) {
      ARCALogService.warning(new StringBuffer("[PermissionManager] PermissionManager.hasPermission() - PersonSuperDomain '").append(personSuperDomain.getARCAIdentifier()).append("' - Permission '").append(permission).append("' - PersonSuperDomain not found").toString());
      return false;
    }
    return permissionSet.contains(permission);
  }
}
