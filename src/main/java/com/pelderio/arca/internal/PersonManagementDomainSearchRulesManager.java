/*
 * Decides, for each person super domain, whether a get-all search on person management domains is
 * allowed. It reads the answer from the identifier-to-Boolean map held by the search rules
 * configuration.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAInternalException;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.PersonSuperDomain;
import com.pelderio.arca.config.ARCAGenConfig;

import java.util.Map;

public class PersonManagementDomainSearchRulesManager {
  private Map personSuperDomainIdToAllowGetAllMap;

  public PersonManagementDomainSearchRulesManager(ARCAGenConfig generalConfig) {
    // Keeps the configuration's map itself rather than a copy.
    personSuperDomainIdToAllowGetAllMap = generalConfig.getSearchRulesConfig().getPersonManagementDomainRulesConfig().getPersonSuperDomainIdToAllowGetAllMap();
  }

  /**
   * An identifier with no entry is an error here: it logs an alert and throws, whereas
   * PermissionManager returns false in that case. A Boolean that is present is unwrapped and
   * returned.
   */
  public boolean isGetAllAllowed(PersonSuperDomain personSuperDomain) throws ARCASystemException {
    Boolean allowGetAll = (Boolean) personSuperDomainIdToAllowGetAllMap.get(personSuperDomain.getARCAIdentifier());
    if (allowGetAll == null) {
      ARCALogService.alert(new StringBuffer("[SearchRules] PersonManagementDomainSearchRulesManager.isGetAllAllowed() - PersonSuperDomain '").append(personSuperDomain.getARCAIdentifier()).append("' - PersonSuperDomain not found").toString());
      throw new ARCAInternalException(getClass().getName(), "isGetAllAllowed(PersonSuperDomain)", new StringBuffer("PersonSuperDomain '").append(personSuperDomain.getARCAIdentifier()).append("' - PersonSuperDomain not found").toString());
    }
    return allowGetAll.booleanValue();
  }
}
