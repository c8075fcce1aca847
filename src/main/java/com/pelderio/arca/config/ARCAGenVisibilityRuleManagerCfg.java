/*
 * Reads the visibility-manager element of one visibility rule and keeps the text of its
 * visibility-manager-class child as a class name. Any other child element is logged as an alert
 * that names the owning rule, and the domain identifier is used only to build that location
 * string.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenVisibilityRuleManagerCfg {
  /**
   * XML TAG (/general/visibility-rules/visibility-rule/visibility-manager) - class name of the
   * visibility rule manager
   */
  private static final String XML_TAG_VISIBILITY_MANAGER_CLASS = "visibility-manager-class";

  private String visibilityManagerClassName;

  public ARCAGenVisibilityRuleManagerCfg(Element rootElement,
      ARCAIdentifier personSuperDomainId) {
    String configLocation = new StringBuffer()
        .append("/general/visibility-rules/visibility-rule#person-super-domain-id=")
        .append(personSuperDomainId).toString();

    for (Node currentChild = rootElement.getFirstChild(); currentChild != null; currentChild = currentChild
        .getNextSibling()) {
      // this is an element
      if (currentChild instanceof Element) {

        Element currentElement = (Element) currentChild;
        String elementName = currentElement.getNodeName();

        if (elementName.equalsIgnoreCase(XML_TAG_VISIBILITY_MANAGER_CLASS)) {
          // An empty visibility-manager-class element has no child node, so the name becomes null
          // instead of throwing; if the tag repeats, the last value wins.
          this.visibilityManagerClassName = currentElement.getFirstChild() != null
              ? currentElement.getFirstChild().getNodeValue() : null;
        } else {
          ARCALogService.alert(new StringBuffer().append("[Config] Loading ").append(configLocation)
              .append(" - Unexpected tag: ").append(elementName).toString());
        }
      }
    }
  }

  /**
   * Null when the tag is absent or empty.
   */
  public String getVisibilityManagerClassName() {
    return visibilityManagerClassName;
  }
}
