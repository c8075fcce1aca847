/*
 * Keeps an ordered, growing array of attribute search criterion rules and returns the first one
 * whose target matches. Each add copies the array into a new one that is one slot longer.
 * Insertion order is therefore kept, and lookups scan the rules in the order they were added.
 */
package com.pelderio.arca.internal;

import java.util.Properties;

public class AttributeSCRuleList {
  /**
   * Starts as an empty array rather than null, so size, isEmpty and the scanning get work before
   * any add.
   */
  private AttributeSCRule[] attributeSCRuleArray = new AttributeSCRule[0];

  /**
   * Construit une instance de la classe <code>AttributeSCRuleList</code>.
   */
  public AttributeSCRuleList() {
    super();
  }

  /**
   * Ajoute une règle de recherche pour l'attribut spécifié du critère de recherche.
   */
  public void add(AttributeSCRule attributeSCRule) {
    AttributeSCRule[] extendedAttributeSCRuleArray = new AttributeSCRule[this.attributeSCRuleArray.length + 1];
    System.arraycopy(
      this.attributeSCRuleArray,
      0,
      extendedAttributeSCRuleArray,
      0,
      this.attributeSCRuleArray.length
    );
    extendedAttributeSCRuleArray[this.attributeSCRuleArray.length] = attributeSCRule;
    this.attributeSCRuleArray = extendedAttributeSCRuleArray;
  }

  public AttributeSCRule get(
    Class targetClass,
    Properties targetProperties
  ) {
    AttributeSCRule attributeSCRule;
    for (int i = 0; i < attributeSCRuleArray.length; i++) {
      attributeSCRule = attributeSCRuleArray[i];
      // The first match wins, so an earlier rule shadows any later rule that would also match.
      if (attributeSCRule.checkTarget(targetClass, targetProperties)) {
        return attributeSCRule;
      }
    }
    return null;
  }

  public AttributeSCRule get(int index) {
    return attributeSCRuleArray[index];
  }

  public boolean isEmpty() {
    if (size() == 0) {
      return true;
    } else {
      return false;
    }
  }

  public int size() {
    return this.attributeSCRuleArray.length;
  }
}
