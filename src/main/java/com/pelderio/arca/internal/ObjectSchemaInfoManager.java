/*
 * Builds, from the schema section of the general configuration, the schema info used elsewhere:
 * the creation and last-modification date attribute names, the time zone and date pattern, a
 * lookup of ObjectSchemaInfo by Java class name, and one info object for each fixed object kind.
 * Everything is filled in the constructor and only read afterward through getters.
 * getObjectSchemaInfo is the only lookup that can fail, and it throws rather than returning null.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.config.ARCAGenSchemaObjectSchemaCfg;
import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public class ObjectSchemaInfoManager {
  private AccountSchemaInfo accountSchemaInfo;
  private ApplicationUserContextSchemaInfo applicationUserContextSchemaInfo;
  private ARCAAttributeName creationDateAttributeName;
  private String datePattern;
  private GenericEntityDomainSchemaInfo genericEntityDomainSchemaInfo;
  private GenericGroupSchemaInfo genericGroupSchemaInfo;
  private GroupSchemaInfo groupSchemaInfo;
  private ARCAAttributeName lastModificationDateAttributeName;
  /**
   * Keyed by the class name string from each config entry. getObjectSchemaInfo matches these keys
   * against Class.getName().
   */
  private Map objectClassNameToObjectSchemaInfoMap;
  private PersonManagementDomainSchemaInfo personManagementDomainSchemaInfo;
  private PersonSchemaInfo personSchemaInfo;
  private PersonSuperDomainSchemaInfo personSuperDomainSchemaInfo;
  private RoleSchemaInfo roleSchemaInfo;
  private TimeZone timeZone;

  public ObjectSchemaInfoManager(ARCAGenConfig generalConfig) {
    creationDateAttributeName = generalConfig.getSchemaConfig().getCreationDateAttributeName();
    lastModificationDateAttributeName = generalConfig.getSchemaConfig().getLastModificationDateAttributeName();
    timeZone = generalConfig.getSchemaConfig().getTimeZone();
    datePattern = generalConfig.getSchemaConfig().getDatePattern();
    objectClassNameToObjectSchemaInfoMap = new HashMap();
    // Entries are added in list order. If two entries carry the same object class name, the later
    // one replaces the earlier one.
    Iterator it = generalConfig.getSchemaConfig().getObjectSchemaConfigList().iterator();
    while (it.hasNext()) {
      ARCAGenSchemaObjectSchemaCfg objectSchemaConfig = (ARCAGenSchemaObjectSchemaCfg) it.next();
      ObjectSchemaInfo objectSchemaInfo = new ObjectSchemaInfo(objectSchemaConfig);
      objectClassNameToObjectSchemaInfoMap.put(objectSchemaInfo.getObjectClassName(), objectSchemaInfo);
    }
    // Each specialized info object is built from its own sub-config of the schema config.
    accountSchemaInfo = new AccountSchemaInfo(generalConfig.getSchemaConfig().getAccountConfig());
    applicationUserContextSchemaInfo = new ApplicationUserContextSchemaInfo(generalConfig.getSchemaConfig().getApplicationUserContextConfig());
    genericEntityDomainSchemaInfo = new GenericEntityDomainSchemaInfo(generalConfig.getSchemaConfig().getGenericEntityDomainConfig());
    genericGroupSchemaInfo = new GenericGroupSchemaInfo(generalConfig.getSchemaConfig().getGenericGroupConfig());
    personSchemaInfo = new PersonSchemaInfo(generalConfig.getSchemaConfig().getPersonConfig());
    personManagementDomainSchemaInfo = new PersonManagementDomainSchemaInfo(generalConfig.getSchemaConfig().getPersonManagementDomainConfig());
    personSuperDomainSchemaInfo = new PersonSuperDomainSchemaInfo(generalConfig.getSchemaConfig().getPersonSuperDomainConfig());
    roleSchemaInfo = new RoleSchemaInfo(generalConfig.getSchemaConfig().getRoleConfig());
    groupSchemaInfo = new GroupSchemaInfo(generalConfig.getSchemaConfig().getGroupConfig());
  }

  public AccountSchemaInfo getAccountSchemaInfo() {
    return accountSchemaInfo;
  }

  public ApplicationUserContextSchemaInfo getApplicationUserContextSchemaInfo() {
    return applicationUserContextSchemaInfo;
  }

  public ARCAAttributeName getCreationDateAttributeName() {
    return creationDateAttributeName;
  }

  public String getDatePattern() {
    return datePattern;
  }

  public GenericEntityDomainSchemaInfo getGenericEntityDomainSchemaInfo() {
    return genericEntityDomainSchemaInfo;
  }

  public GenericGroupSchemaInfo getGenericGroupSchemaInfo() {
    return genericGroupSchemaInfo;
  }

  public GroupSchemaInfo getGroupSchemaInfo() {
    return groupSchemaInfo;
  }

  public ARCAAttributeName getLastModificationDateAttributeName() {
    return lastModificationDateAttributeName;
  }

  /**
   * Looks up by fully qualified class name, so a configured name must equal Class.getName()
   * exactly. A miss logs an alert and throws an unchecked RuntimeException, which callers need not
   * declare, instead of returning null.
   */
  public ObjectSchemaInfo getObjectSchemaInfo(Class objectClass) {
    ObjectSchemaInfo objectSchemaInfo = (ObjectSchemaInfo) objectClassNameToObjectSchemaInfoMap.get(objectClass.getName());
    if (objectSchemaInfo == null) {
      ARCALogService.alert(new StringBuffer("[Schema] ObjectSchemaInfoManager.getObjectSchemaInfo() - ObjectClass '").append(objectClass.getName()).append("' - ObjectSchemaInfo not found").toString());
      throw new RuntimeException(new StringBuffer("ObjectClass '").append(objectClass.getName()).append("' - ObjectSchemaInfo not found").toString());
    }
    return objectSchemaInfo;
  }

  public PersonManagementDomainSchemaInfo getPersonManagementDomainSchemaInfo() {
    return personManagementDomainSchemaInfo;
  }

  public PersonSchemaInfo getPersonSchemaInfo() {
    return personSchemaInfo;
  }

  public PersonSuperDomainSchemaInfo getPersonSuperDomainSchemaInfo() {
    return personSuperDomainSchemaInfo;
  }

  public RoleSchemaInfo getRoleSchemaInfo() {
    return roleSchemaInfo;
  }

  public TimeZone getTimeZone() {
    return timeZone;
  }
}
