/*
 * Indexes attribute search criterion rules by target class name and attribute name, and finds the
 * rule that applies to a given search criterion. The constructor walks the configured rule list
 * and appends each rule to a list kept for its key. It creates those lists on demand by calling
 * getAttributeSCRuleList with create set to true. A lookup builds the same kind of key from the
 * target class name and the criterion's attribute name, and fetches the list without creating one.
 * It then asks that list for the first rule whose target matches; a missing list or no matching
 * rule logs a warning and yields null.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.config.ARCAGenSearchRulesAttributeSCRuleCfg;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.search.AttributeSC;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class AttributeSCManager {
  /** Nested class for structuring keys in 'keyToAttributeSCRuleListMap' multi dimensional HashMap. */
  private static class AttributeSCKey {
    private ARCAAttributeName attributeName;
    private Integer hashCode;
    private String targetClassName;

    public AttributeSCKey(
      String targetClassName,
      ARCAAttributeName attributeName
    ) {
      this.targetClassName = targetClassName;
      this.attributeName = attributeName;
    }

    /**
     * Private overload, reached only from equals(Object) after the type check.
     */
    private boolean equals(AttributeSCKey obj) {
      if (
        (attributeName.equals(obj.attributeName))
        && (targetClassName.equals(obj.targetClassName))
      ) {
        return true;
      } else {
        return false;
      }
    }

    public boolean equals(Object obj) {
      // A null argument also fails instanceof, so equals(null) returns false.
      if (!(obj instanceof AttributeSCKey)) {
        return false;
      } else {
        return equals((AttributeSCKey) obj);
      }
    }

    /**
     * Adds the two component hash codes on the first call and caches the sum. The fields are never
     * reassigned after construction, so the cached value stays consistent with equals.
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
  }

  private Map keyToAttributeSCRuleListMap = new HashMap();

  /**
   * Construit une instance de la classe <code>AttributeSCManager</code>.
   */
  public AttributeSCManager(ARCAGenConfig generalConfig)
    throws ARCASystemException
  {
    Iterator it = generalConfig
      .getSearchRulesConfig()
      .getAttributeSCRulesConfig()
      .getAttributeSCRuleConfigList()
      .iterator();
    while (it.hasNext()) {
      ARCAGenSearchRulesAttributeSCRuleCfg attributeSCRuleConfig = (ARCAGenSearchRulesAttributeSCRuleCfg) it.next();
      AttributeSCKey key = new AttributeSCKey(
        attributeSCRuleConfig.getTargetClassName(),
        attributeSCRuleConfig.getAttributeName()
      );
      // Rules with the same class and attribute pair are appended in config order, and that order
      // decides which rule a later lookup returns first.
      getAttributeSCRuleList(key, true).add(new AttributeSCRule(attributeSCRuleConfig));
    }
  }

  /**
   * Retourne la règle de recherche pour l'attribut spécifié du critère de recherche associé à
   * la classe et à l'identification spécifiées.<br>
   * Retourne <code>null</code> si aucune règle de recherche n'a été trouvée.
   */
  public AttributeSCRule getAttributeSCRule(
    Class targetClass,
    Properties targetProperties,
    AttributeSC attributeSC
  ) {
    // Uses Class.getName(), which must equal the configured class name string for the key to find
    // a list.
    AttributeSCKey key = new AttributeSCKey(
      targetClass.getName(),
      attributeSC.getAttributeName()
    );
    AttributeSCRuleList attributeSCRuleList = getAttributeSCRuleList(key, false);
    if (attributeSCRuleList == null) {
      ARCALogService.warning(new StringBuffer("[SearchRules] AttributeSCManager.getAttributeSCRule() - TargetClass '").append(targetClass.getName()).append("' - AttributeName '").append(attributeSC.getAttributeName()).append("' - Combination not found").toString());
      return null;
    }
    AttributeSCRule attributeSCRule = attributeSCRuleList.get(
      targetClass,
      targetProperties
    );
    if (attributeSCRule == null) {
      ARCALogService.warning(new StringBuffer("[SearchRules] AttributeSCManager.getAttributeSCRule() - TargetClass '").append(targetClass.getName()).append("' - TargetProperties '").append(targetProperties).append("' - AttributeName '").append(attributeSC.getAttributeName()).append("' - Combination not found").toString());
    }
    return attributeSCRule;
  }

  /**
   * Retourne la liste des règles de recherche pour le nom de la classe et le nom de l'attribut
   * spécifiés.<br>
   * Retourne <code>null</code> si aucune liste n'a été trouvée et que la valeur du paramètre
   * 'create' est <code>false</code>.
   */
  private AttributeSCRuleList getAttributeSCRuleList(AttributeSCKey key, boolean create) {
    AttributeSCRuleList attributeSCRuleList = (AttributeSCRuleList) keyToAttributeSCRuleListMap.get(key);
    if (attributeSCRuleList != null) {
      return attributeSCRuleList;
    }
    if (!create) {
      return null;
    }
    attributeSCRuleList = new AttributeSCRuleList();
    keyToAttributeSCRuleListMap.put(key, attributeSCRuleList);
    return attributeSCRuleList;
  }
}
