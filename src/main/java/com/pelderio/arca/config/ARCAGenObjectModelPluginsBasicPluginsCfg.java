/*
 * Gathers every plugin child of a basic-plugins element into a list, with one
 * ARCAGenObjectModelPluginsBasicPluginCfg per child in document order. Other element names are
 * logged through ARCALogService.alert and left out, and non-element nodes are skipped.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenObjectModelPluginsBasicPluginsCfg {

  private static final String XML_TAG_PLUGIN = "plugin";

  private List pluginConfigList;

  public ARCAGenObjectModelPluginsBasicPluginsCfg(Element basicPluginsElement) {
    // Created up front, so an element without plugin children yields an empty list, not null.
    pluginConfigList = new ArrayList();
    String tempString;

    Node childNode = basicPluginsElement.getFirstChild();
    while (childNode != null) {
      if (childNode instanceof Element) {
        Element element = (Element) childNode;
        tempString = element.getNodeName();
        if (tempString.equalsIgnoreCase(XML_TAG_PLUGIN)) {
          ARCAGenObjectModelPluginsBasicPluginCfg tempConfig = new ARCAGenObjectModelPluginsBasicPluginCfg(
              element);
          pluginConfigList.add(tempConfig);
        } else {
          // tag not identified
          ARCALogService.alert(
              new StringBuffer("[Config] Loading ")
                  .append("/general/object-model-plugins/basic-plugins")
                  .append(" Unexpected tag: ")
                  .append(tempString)
                  .toString());
        }
      }

      childNode = childNode.getNextSibling();
    }
  }

  /**
   * Returns the stored list itself rather than a copy.
   */
  public List getPluginConfigList() {
    return pluginConfigList;
  }
}
