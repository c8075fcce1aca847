/*
 * Collects each visibility-rule child of the visibility-rules element, in document order, into a
 * list of ARCAGenVisibilityRuleCfg objects. Tag names match case-insensitively; other child
 * elements are logged as alerts and skipped.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenVisibilityRulesCfg {
  private List visibilityRuleListConfig;

  /**
   * XML TAG (/general/visibility-rules) - a visibility rule
   */
  private static final String XML_TAG_VISIBILITY_RULE = "visibility-rule";

  public ARCAGenVisibilityRulesCfg(Element generalElement) {
    // Created before the loop so an element with no rules yields an empty list, not null.
    this.visibilityRuleListConfig = new ArrayList();

    for (Node currentChild = generalElement.getFirstChild(); currentChild != null; currentChild = currentChild
        .getNextSibling()) {
      // this is an element
      if (currentChild instanceof Element) {
        Element currentElement = (Element) currentChild;
        String elementName = currentElement.getNodeName();

        if (elementName.equalsIgnoreCase(XML_TAG_VISIBILITY_RULE)) {
          visibilityRuleListConfig.add(new ARCAGenVisibilityRuleCfg(currentElement));
        } else {
          ARCALogService.alert(new StringBuffer().append(
              "[Config] Loading /general/visibility-rules").append(" - Unexpected tag: ").append(
              elementName).toString());
        }
      }
    }
  }

  /**
   * Returns the internal list itself, so changes made by callers alter this configuration.
   */
  public List getVisibilityRuleListConfig() {
    return visibilityRuleListConfig;
  }
}
