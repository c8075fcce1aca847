/*
 * Reads the generic entity management settings from a DOM element into two application id sets and
 * two integer size limits. The constructor walks the element's direct children once and matches
 * each tag name case-insensitively. Set-valued children go to ARCACommonIdSetCfg with a location
 * path built from configLocation, and the getters only return what the constructor stored.
 * Unmatched tags are reported through ARCALogService.alert and skipped, and a repeated tag
 * overwrites the value read before it.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenMgtGenericEntityManagementCfg {

  private static final String XML_TAG_GROUP_SIZE_LIMIT = "group-size-limit";
  private static final String XML_TAG_PROTECTED_APPLICATIONS = "protected-applications";
  private static final String XML_TAG_ROLE_PROTECTED_APPLICATIONS = "role-protected-applications";
  private static final String XML_TAG_ROLE_SIZE_LIMIT = "role-size-limit";

  /**
   * Stays 0 when there is no group-size-limit child, because int fields default to zero;
   * roleSizeLimit behaves the same way.
   */
  private int groupSizeLimit;
  /**
   * Stays null when there is no protected-applications child, and likewise for
   * roleProtectedApplicationIdSet.
   */
  private Set protectedApplicationIdSet;
  private Set roleProtectedApplicationIdSet;
  private int roleSizeLimit;

  public ARCAGenMgtGenericEntityManagementCfg(Element genericEntityManagementElement) {
    String tempString;

    // Used as the prefix of the paths handed to the id set readers and in alert messages; for
    // example, protected-applications is read with the path
    // /general/management/generic-entity-management/protected-applications.
    String configLocation = "/general/management/generic-entity-management";

    Node childNode = genericEntityManagementElement.getFirstChild();
    // Only Element children are examined; text, comments and other node kinds between tags are
    // stepped over.
    while (childNode != null) {
      if (childNode instanceof Element) {
        Element element = (Element) childNode;
        tempString = element.getNodeName();
        if (tempString.equalsIgnoreCase(XML_TAG_PROTECTED_APPLICATIONS)) {
          ARCACommonIdSetCfg tempCfg = new ARCACommonIdSetCfg(
              element,
              new StringBuffer(configLocation)
                  .append("/")
                  .append(XML_TAG_PROTECTED_APPLICATIONS)
                  .toString(),
              "application");
          protectedApplicationIdSet = tempCfg.getIdSet();
        } else if (tempString.equalsIgnoreCase(XML_TAG_ROLE_PROTECTED_APPLICATIONS)) {
          ARCACommonIdSetCfg tempCfg = new ARCACommonIdSetCfg(
              element,
              new StringBuffer(configLocation)
                  .append("/")
                  .append(XML_TAG_ROLE_PROTECTED_APPLICATIONS)
                  .toString(),
              "application");
          roleProtectedApplicationIdSet = tempCfg.getIdSet();
        } else if (tempString.equalsIgnoreCase(XML_TAG_ROLE_SIZE_LIMIT)) {
          Node roleSizeLimitText = element.getFirstChild();
          // The number must be the element's first child and must parse as a plain decimal int. An
          // empty element, or whitespace around the digits, makes the constructor throw.
          roleSizeLimit = Integer.parseInt(roleSizeLimitText.getNodeValue());
        } else if (tempString.equalsIgnoreCase(XML_TAG_GROUP_SIZE_LIMIT)) {
          Node groupSizeLimitText = element.getFirstChild();
          groupSizeLimit = Integer.parseInt(groupSizeLimitText.getNodeValue());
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

  public int getGroupSizeLimit() {
    return groupSizeLimit;
  }

  public Set getProtectedApplicationIdSet() {
    return protectedApplicationIdSet;
  }

  public Set getRoleProtectedApplicationIdSet() {
    return roleProtectedApplicationIdSet;
  }

  public int getRoleSizeLimit() {
    return roleSizeLimit;
  }
}
