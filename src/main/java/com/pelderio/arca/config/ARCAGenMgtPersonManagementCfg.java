/*
 * Reads the person management settings: a relation set from manageability-relations and a nested
 * move configuration from move. The constructor walks the element's direct children once and
 * matches tag names case-insensitively. The relation set comes from ARCACommonRelationSetCfg with
 * a location path, while the move child is parsed whole by ARCAGenMgtPersonManagementMoveCfg.
 * Unrecognised tags go to ARCALogService.alert, absent tags leave their field null, and a repeated
 * tag replaces the earlier value.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenMgtPersonManagementCfg {

  private static final String XML_TAG_MANAGEABILITY_RELATIONS = "manageability-relations";
  private static final String XML_TAG_MOVE = "move";

  private Set manageabilityRelationSet;
  private ARCAGenMgtPersonManagementMoveCfg moveConfig;

  public ARCAGenMgtPersonManagementCfg(Element personManagementElement) {
    String tempString;
    String configLocation = "/general/management/person-management";

    Node childNode = personManagementElement.getFirstChild();
    while (childNode != null) {
      if (childNode instanceof Element) {
        Element element = (Element) childNode;
        tempString = element.getNodeName();
        if (tempString.equalsIgnoreCase(XML_TAG_MANAGEABILITY_RELATIONS)) {
          ARCACommonRelationSetCfg tempConfig = new ARCACommonRelationSetCfg(
              element,
              new StringBuffer(configLocation)
                  .append("/")
                  .append(XML_TAG_MANAGEABILITY_RELATIONS)
                  .toString());
          manageabilityRelationSet = tempConfig.getRelationSet();
        } else if (tempString.equalsIgnoreCase(XML_TAG_MOVE)) {
          // No location path is passed, because the move reader uses its own fixed path.
          ARCAGenMgtPersonManagementMoveCfg tempConfig = new ARCAGenMgtPersonManagementMoveCfg(
              element);
          moveConfig = tempConfig;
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

  public Set getManageabilityRelationSet() {
    return manageabilityRelationSet;
  }

  /**
   * Null when the element had no move child, so callers must check before reading its attribute
   * sets.
   */
  public ARCAGenMgtPersonManagementMoveCfg getMoveConfig() {
    return moveConfig;
  }
}
