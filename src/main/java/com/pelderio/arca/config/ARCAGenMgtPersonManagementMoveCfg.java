/*
 * Reads the two attribute name sets for moving a person, operational and unique, from the children
 * of a move element. Each matching child, found by case-insensitive tag name, goes to
 * ARCACommonAttributeSetCfg with a path under /general/management/person-management/move, and the
 * resulting set is stored. Children with other names are logged through ARCALogService.alert and
 * skipped, and non-element nodes are passed over. Either set stays null if its tag is missing.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenMgtPersonManagementMoveCfg {

  private static final String XML_TAG_OPERATIONAL_ATTRIBUTES = "operational-attributes";
  private static final String XML_TAG_UNIQUE_ATTRIBUTES = "unique-attributes";

  private Set operationalAttributeNameSet;
  private Set uniqueAttributeNameSet;

  public ARCAGenMgtPersonManagementMoveCfg(Element moveElement) {
    String tempString;
    // Fixed, because no attribute is read from the move element, so every instance reports under
    // the same path.
    String configLocation = "/general/management/person-management/move";

    Node childNode = moveElement.getFirstChild();
    while (childNode != null) {
      if (childNode instanceof Element) {
        Element element = (Element) childNode;
        tempString = element.getNodeName();
        if (tempString.equalsIgnoreCase(XML_TAG_OPERATIONAL_ATTRIBUTES)) {
          ARCACommonAttributeSetCfg tempConfig = new ARCACommonAttributeSetCfg(
              element,
              new StringBuffer(configLocation)
                  .append("/")
                  .append(XML_TAG_OPERATIONAL_ATTRIBUTES)
                  .toString());
          operationalAttributeNameSet = tempConfig.getAttributeNameSet();
        } else if (tempString.equalsIgnoreCase(XML_TAG_UNIQUE_ATTRIBUTES)) {
          ARCACommonAttributeSetCfg tempConfig = new ARCACommonAttributeSetCfg(
              element,
              new StringBuffer(configLocation)
                  .append("/")
                  .append(XML_TAG_UNIQUE_ATTRIBUTES)
                  .toString());
          uniqueAttributeNameSet = tempConfig.getAttributeNameSet();
        } else {
          // tag not identified
          ARCALogService.alert(
              new StringBuffer("[Config] Loading ")
                  .append(configLocation)
                  .append(" - Unexpected tag: ")
                  .append(tempString)
                  .toString());
        }
      }

      childNode = childNode.getNextSibling();
    }
  }

  /**
   * Returns the set built from operational-attributes, or null if that child was absent.
   */
  public Set getOperationalAttributeNameSet() {
    return operationalAttributeNameSet;
  }

  public Set getUniqueAttributeNameSet() {
    return uniqueAttributeNameSet;
  }
}
