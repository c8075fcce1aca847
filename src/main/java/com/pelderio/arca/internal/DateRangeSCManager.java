/*
 * Indexes date range search criterion rules by target class name and attribute name, and finds the
 * rule that applies to a given date range criterion. The constructor walks the configured rules
 * and builds a key from each rule's class name and attribute name. It adds a new rule to the list
 * for that key, creating the list the first time the key appears. A lookup builds the same key
 * from the target class and the criterion's attribute name, and fetches the list without creating
 * one. It then asks that list for a rule matching the class and properties; a missing list or no
 * match logs a warning and returns null.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.config.ARCAGenSearchRulesDateRangeSCRuleCfg;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.search.DateRangeSC;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class DateRangeSCManager {
  /** Nested class for structuring keys in 'keyToDateRangeSCRuleListMap' multi dimensional HashMap. */
  private static class DateRangeSCKey {
    private ARCAAttributeName attributeName;
    private Integer hashCode;
    private String targetClassName;

    public DateRangeSCKey(
      String targetClassName,
      ARCAAttributeName attributeName
    ) {
      this.targetClassName = targetClassName;
      this.attributeName = attributeName;
    }

    public boolean equals(Object obj) {
      if (!(obj instanceof DateRangeSCKey)) {
        return false;
      } else {
        // Calls the private overload below; a null argument never gets here, because instanceof is
        // false for null.
        return equals((DateRangeSCKey) obj);
      }
    }

    /**
     * Adds the two component hash codes on the first call and caches the sum. The fields are not
     * reassigned after construction, so the cache stays consistent with equals.
     */
    public int hashCode() {
      if (hashCode == null) {
        hashCode = new Integer(
          this.attributeName.hashCode()
          + this.targetClassName.hashCode()
        );
      }
      return hashCode;
    }

    public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append("{TargetClassName='"); sb.append(targetClassName);
      sb.append("', AttributeName='"); sb.append(attributeName);
      sb.append("'}");
      return sb.toString();
    }

    private boolean equals(DateRangeSCKey obj) {
      if (
        (attributeName.equals(obj.attributeName))
        && (targetClassName.equals(obj.targetClassName))
      ) {
        return true;
      } else {
        return false;
      }
    }
  }

  private Map keyToDateRangeSCRuleListMap = new HashMap();

  /**
   * Construit une instance de la classe <code>DateRangeSCManager</code>.
   */
  public DateRangeSCManager(ARCAGenConfig generalConfig)
    throws ARCASystemException
  {
    Iterator it = generalConfig
      .getSearchRulesConfig()
      .getDateRangeSCRulesConfig()
      .getDateRangeSCRuleConfigList()
      .iterator();
    while (it.hasNext()) {
      ARCAGenSearchRulesDateRangeSCRuleCfg dateRangeSCRuleConfig = (ARCAGenSearchRulesDateRangeSCRuleCfg) it.next();
      DateRangeSCKey key = new DateRangeSCKey(
        dateRangeSCRuleConfig.getTargetClassName(),
        dateRangeSCRuleConfig.getAttributeName()
      );
      // Each config entry adds one rule to its key's list; the list is created here the first time
      // a class and attribute pair is seen.
      getDateRangeSCRuleList(key, true).add(new DateRangeSCRule(dateRangeSCRuleConfig));
    }
  }

  /**
   * Retourne la règle de recherche pour l'attribut spécifié du critère de recherche associé à
   * la classe et à l'identification spécifiées.<br>
   * Retourne <code>null</code> si aucune règle de recherche n'a été trouvée.
   */
  public DateRangeSCRule getDateRangeSCRule(
    Class targetClass,
    Properties targetProperties,
    DateRangeSC dateRangeSC
  ) {
    // Built from Class.getName(), which must equal the configured class name string for the lookup
    // to find a list.
    DateRangeSCKey key = new DateRangeSCKey(
      targetClass.getName(),
      dateRangeSC.getAttributeName()
    );
    DateRangeSCRuleList dateRangeSCRuleList = getDateRangeSCRuleList(key, false);
    if (dateRangeSCRuleList == null) {
      ARCALogService.warning(new StringBuffer("[SearchRules] DateRangeSCManager.getDateRangeSCRule() - TargetClass '").append(targetClass.getName()).append("' - AttributeName '").append(dateRangeSC.getAttributeName()).append("' - Combination not found").toString());
      return null;
    }
    DateRangeSCRule dateRangeSCRule = dateRangeSCRuleList.get(
      targetClass,
      targetProperties
    );
    if (dateRangeSCRule == null) {
      ARCALogService.warning(new StringBuffer("[SearchRules] DateRangeSCManager.getDateRangeSCRule() - TargetClass '").append(targetClass.getName()).append("' - TargetProperties '").append(targetProperties).append("' - AttributeName '").append(dateRangeSC.getAttributeName()).append("' - Combination not found").toString());
    }
    return dateRangeSCRule;
  }

  /**
   * Retourne la liste des règles de recherche pour le nom de la classe et le nom de l'attribut
   * spécifiés.<br>
   * Retourne <code>null</code> si aucune liste n'a été trouvée et que la valeur du paramètre
   * 'create' est <code>false</code>.
   */
  private DateRangeSCRuleList getDateRangeSCRuleList(DateRangeSCKey key, boolean create) {
    // Only the constructor passes create as true, so lookups never add empty lists to the map.
    DateRangeSCRuleList dateRangeSCRuleList = (DateRangeSCRuleList) keyToDateRangeSCRuleListMap.get(key);
    if (dateRangeSCRuleList != null) {
      return dateRangeSCRuleList;
    }
    if (!create) {
      return null;
    }
    dateRangeSCRuleList = new DateRangeSCRuleList();
    keyToDateRangeSCRuleListMap.put(key, dateRangeSCRuleList);
    return dateRangeSCRuleList;
  }
}
