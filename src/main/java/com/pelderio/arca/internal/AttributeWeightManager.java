/*
 * Orders attribute names by their configured weight, and compares names by their string form when
 * the weights tie. The constructor loads a name-to-weight map from the configuration. The inner
 * comparator reads that map through getWeightOf, which gives 0 to any name without a configured
 * weight.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.config.ARCAGenAttributeWeightCfg;
import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AttributeWeightManager {

  /**
   * Not static, because compare calls the enclosing instance's getWeightOf.
   */
  private class AttributeNameComparator implements Comparator {
    /**
     * Construit une instance de la classe <code>AttributeNameComparator</code>.
     */
    AttributeNameComparator() {
      super();
    }

    private int compare(ARCAAttributeName o1, ARCAAttributeName o2) {
      // Ascending by weight: if one name weighs 5 and another weighs 2, the weight-2 name sorts
      // first, and a name with no weight (0) sorts before both.
      int compare = getWeightOf(o1).compareTo(getWeightOf(o2));
      return ((compare != 0) ? compare : o1.toString().compareTo(o2.toString()));
    }

    public int compare(Object o1, Object o2) {
      return compare((ARCAAttributeName) o1, (ARCAAttributeName) o2);
    }
  }

  private static final Integer ZERO_INTEGER = new Integer(0);

  private Comparator attributeNameComparator = new AttributeNameComparator();
  private Map attributeNameToWeightMap = new HashMap();

  /**
   * Construit une instance de la classe <code>AttributeWeightManager</code>.
   */
  public AttributeWeightManager(ARCAGenConfig generalConfig) {
    Iterator it = generalConfig
      .getAttributeWeightsConfig()
      .getAttributeWeightConfigList()
      .iterator();
    while (it.hasNext()) {
      ARCAGenAttributeWeightCfg attributeWeightConfig = (ARCAGenAttributeWeightCfg) it.next();
      // A name listed twice keeps the weight of its last entry, because put replaces the earlier
      // value.
      attributeNameToWeightMap.put(
        attributeWeightConfig.getAttributeName(),
        attributeWeightConfig.getWeight()
      );
    }
  }

  public Comparator getComparator() {
    return attributeNameComparator;
  }

  /**
   * Retourne le poids associé au nom d'attribut spécifié.
   */
  private Integer getWeightOf(ARCAAttributeName attributeName) {
    Integer weight = (Integer) attributeNameToWeightMap.get(attributeName);
    return (weight != null) ? weight : ZERO_INTEGER;
  }
}
