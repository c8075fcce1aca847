/*
 * Builds the settings of one management role from a DOM element: the managed object class name
 * from an attribute, a Properties table, and two id sets for manager and member classes. The
 * attribute is read first because configLocation embeds its value. The constructor then walks the
 * direct children once, dispatches each by case-insensitive tag name to ARCACommonPropertiesCfg or
 * ARCACommonIdSetCfg, and stores what their getters return. Unknown tags are logged through
 * ARCALogService.alert and ignored. A repeated tag replaces the earlier result, and an absent tag
 * leaves its field null.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenMgtManagementRoleCfg {

  private static final String XML_ATTR_MANAGED_OBJECT_CLASS_NAME = "managed-object-class-name";
  private static final String XML_TAG_MANAGED_OBJECT_PROPERTIES = "managed-object-properties";
  private static final String XML_TAG_MANAGER_CLASS = "manager-class";
  private static final String XML_TAG_MEMBER_CLASS = "member-class";

  private String managedObjectClassName;
  private Properties managedObjectProperties;
  private Set managerClassIdSet;
  private Set memberClassIdSet;

  public ARCAGenMgtManagementRoleCfg(Element managementRoleElement) {
    String tempString;
    // Get attribute of config tag
    managedObjectClassName = managementRoleElement.getAttribute(XML_ATTR_MANAGED_OBJECT_CLASS_NAME);

    // Identifies the role in log messages and in the nested readers; a role with
    // managed-object-class-name=Group yields
    // /general/management/management-roles/management-role#managed-object-class-name=Group.
    String configLocation = new StringBuffer(
        "/general/management/management-roles/management-role#")
        .append(XML_ATTR_MANAGED_OBJECT_CLASS_NAME)
        .append("=")
        .append(managedObjectClassName)
        .toString();
    Node childNode = managementRoleElement.getFirstChild();
    while (childNode != null) {
      // Non-element nodes such as whitespace text are skipped without any message.
      if (childNode instanceof Element) {
        Element element = (Element) childNode;
        tempString = element.getNodeName();
        if (tempString.equalsIgnoreCase(XML_TAG_MANAGED_OBJECT_PROPERTIES)) {
          ARCACommonPropertiesCfg tempConfig = new ARCACommonPropertiesCfg(
              element,
              new StringBuffer(configLocation)
                  .append("/")
                  .append(XML_TAG_MANAGED_OBJECT_PROPERTIES)
                  .toString(),
              "property",
              "name");
          managedObjectProperties = tempConfig.getProperties();
        } else if (tempString.equalsIgnoreCase(XML_TAG_MANAGER_CLASS)) {
          // manager-class and member-class both pass the item name person-super-domain-id, so they
          // differ only in the path used for messages and the field they fill.
          ARCACommonIdSetCfg tempCfg = new ARCACommonIdSetCfg(
              element,
              new StringBuffer(configLocation)
                  .append("/")
                  .append(XML_TAG_MANAGER_CLASS)
                  .toString(),
              "person-super-domain-id");
          managerClassIdSet = tempCfg.getIdSet();
        } else if (tempString.equalsIgnoreCase(XML_TAG_MEMBER_CLASS)) {
          ARCACommonIdSetCfg tempCfg = new ARCACommonIdSetCfg(
              element,
              new StringBuffer(configLocation)
                  .append("/")
                  .append(XML_TAG_MEMBER_CLASS)
                  .toString(),
              "person-super-domain-id");
          memberClassIdSet = tempCfg.getIdSet();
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
   * Returns the attribute value read at the start of the constructor, the same value embedded in
   * every location path of this role.
   */
  public String getManagedObjectClassName() {
    return managedObjectClassName;
  }

  public Properties getManagedObjectProperties() {
    return managedObjectProperties;
  }

  public Set getManagerClassIdSet() {
    return managerClassIdSet;
  }

  public Set getMemberClassIdSet() {
    return memberClassIdSet;
  }
}
