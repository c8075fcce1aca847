/*
 * Collects every management-role child of a management-roles element into a list, with one
 * ARCAGenMgtManagementRoleCfg per child in document order. Other element children are reported
 * through ARCALogService.alert and left out. An element with no matching children yields an empty
 * list, not null.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenMgtManagementRolesCfg {

  private static final String XML_TAG_MANAGEMENT_ROLE = "management-role";

  private List managementRoleConfigList;

  public ARCAGenMgtManagementRolesCfg(Element managementRolesElement) {
    // Created before the loop, so the getter never returns null.
    managementRoleConfigList = new ArrayList();

    String configLocation = "/general/management/management-roles";

    Node childNode = managementRolesElement.getFirstChild();
    while (childNode != null) {
      if (childNode instanceof Element) {
        Element element = (Element) childNode;
        String tempString = element.getNodeName();
        if (tempString.equalsIgnoreCase(XML_TAG_MANAGEMENT_ROLE)) {
          ARCAGenMgtManagementRoleCfg tempConfig = new ARCAGenMgtManagementRoleCfg(element);
          managementRoleConfigList.add(tempConfig);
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
   * Returns the stored list itself, so a caller that adds or removes entries changes this
   * configuration.
   */
  public List getManagementRoleConfigList() {
    return managementRoleConfigList;
  }
}
