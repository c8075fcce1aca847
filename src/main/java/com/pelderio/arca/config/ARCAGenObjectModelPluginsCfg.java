/*
 * Splits an object-model-plugins element into its basic and relation plugin sections and hands
 * each to its own reader class. The constructor walks the direct children once and matches tag
 * names case-insensitively; any other element name is logged through ARCALogService.alert and
 * skipped. An absent section leaves its field null, and a repeated section replaces the one read
 * before it.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenObjectModelPluginsCfg {

  private static final String XML_TAG_BASIC_PLUGINS = "basic-plugins";
  private static final String XML_TAG_RELATION_PLUGINS = "relation-plugins";

  private ARCAGenObjectModelPluginsBasicPluginsCfg basicPluginsConfig;
  private ARCAGenObjectModelPluginsRelationPluginsCfg relationPluginsConfig;

  public ARCAGenObjectModelPluginsCfg(Element objectModelPluginsElement) {
    String tempString;

    Node childNode = objectModelPluginsElement.getFirstChild();
    while (childNode != null) {
      if (childNode instanceof Element) {
        Element element = (Element) childNode;
        tempString = element.getNodeName();
        if (tempString.equalsIgnoreCase(XML_TAG_BASIC_PLUGINS)) {
          // The section reader walks its own children, so all parsing below this level happens
          // inside this constructor call.
          ARCAGenObjectModelPluginsBasicPluginsCfg tempConfig = new ARCAGenObjectModelPluginsBasicPluginsCfg(
              element);
          basicPluginsConfig = tempConfig;
        } else if (tempString.equalsIgnoreCase(XML_TAG_RELATION_PLUGINS)) {
          // The relation-plugins element is passed whole to its reader, the same way the basic
          // plugins section is handled.
          ARCAGenObjectModelPluginsRelationPluginsCfg tempConfig = new ARCAGenObjectModelPluginsRelationPluginsCfg(
              element);
          relationPluginsConfig = tempConfig;
        } else {
          // tag not identified
          ARCALogService.alert(
              new StringBuffer("[Config] Loading ")
                  .append("/general/object-model-plugins")
                  .append(" Unexpected tag: ")
                  .append(tempString)
                  .toString());
        }
      }

      childNode = childNode.getNextSibling();
    }
  }

  /**
   * Null if the element had no basic-plugins child, so callers must check before asking for the
   * plugin list.
   */
  public ARCAGenObjectModelPluginsBasicPluginsCfg getBasicPluginsConfig() {
    return basicPluginsConfig;
  }

  public ARCAGenObjectModelPluginsRelationPluginsCfg getRelationPluginsConfig() {
    return relationPluginsConfig;
  }
}
