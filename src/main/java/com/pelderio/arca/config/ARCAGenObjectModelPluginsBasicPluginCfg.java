/*
 * Reads one basic plugin entry: the plugin, object model and object class names as child text,
 * plus three Properties tables for init, identity and sub properties. The constructor walks the
 * element's direct children once and matches tags case-insensitively. Text-valued tags take the
 * node value of the element's first child, and table-valued tags go to ARCACommonPropertiesCfg.
 * Unlike the object model reader, these class names are child elements rather than attributes, so
 * the location paths are fixed and do not say which plugin they come from. Unknown tags are logged
 * through ARCALogService.alert; missing tags leave fields null, and a repeated tag overwrites the
 * earlier value.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenObjectModelPluginsBasicPluginCfg {

  private static final String XML_TAG_INIT_PROPERTIES = "init-properties";
  private static final String XML_TAG_OBJECT_CLASS_NAME = "object-class-name";
  private static final String XML_TAG_OBJECT_IDENTITY_PROPERTIES = "object-identity-properties";
  private static final String XML_TAG_OBJECT_MODEL_CLASS_NAME = "object-model-class-name";
  private static final String XML_TAG_OBJECT_SUB_PROPERTIES = "object-sub-properties";
  private static final String XML_TAG_PLUGIN_CLASS_NAME = "plugin-class-name";

  private Properties initProperties;
  private String objectClassName;
  private Properties objectIdentityProperties;
  private String objectModelClassName;
  private Properties objectSubProperties;
  private String pluginClassName;

  public ARCAGenObjectModelPluginsBasicPluginCfg(Element basicPluginElement) {
    String tempString;

    Node childNode = basicPluginElement.getFirstChild();
    while (childNode != null) {
      if (childNode instanceof Element) {
        Element element = (Element) childNode;
        tempString = element.getNodeName();
        if (tempString.equalsIgnoreCase(XML_TAG_OBJECT_MODEL_CLASS_NAME)) {
          // The name must be the element's first child. An empty element has no first child and
          // makes the constructor fail, and a leading comment node would be read instead of the
          // text.
          Node tempText = element.getFirstChild();
          // The node value is stored as it stands, so whitespace around the name is kept.
          objectModelClassName = tempText.getNodeValue();
        } else if (tempString.equalsIgnoreCase(XML_TAG_OBJECT_CLASS_NAME)) {
          Node tempText = element.getFirstChild();
          objectClassName = tempText.getNodeValue();
        } else if (tempString.equalsIgnoreCase(XML_TAG_OBJECT_IDENTITY_PROPERTIES)) {
          // The path names only the tag, so two plugins whose identity properties report problems
          // produce identical messages.
          ARCACommonPropertiesCfg tempConfig = new ARCACommonPropertiesCfg(
              element,
              "/general/object-model-plugins/basic-plugins/plugin/"
                  + XML_TAG_OBJECT_IDENTITY_PROPERTIES,
              "property",
              "name");
          objectIdentityProperties = tempConfig.getProperties();
        } else if (tempString.equalsIgnoreCase(XML_TAG_OBJECT_SUB_PROPERTIES)) {
          ARCACommonPropertiesCfg tempConfig = new ARCACommonPropertiesCfg(
              element,
              "/general/object-model-plugins/basic-plugins/plugin/" + XML_TAG_OBJECT_SUB_PROPERTIES,
              "property",
              "name");
          objectSubProperties = tempConfig.getProperties();
        } else if (tempString.equalsIgnoreCase(XML_TAG_PLUGIN_CLASS_NAME)) {
          // The same first-child rule applies here as for the two class name tags.
          Node tempText = element.getFirstChild();
          pluginClassName = tempText.getNodeValue();
        } else if (tempString.equalsIgnoreCase(XML_TAG_INIT_PROPERTIES)) {
          ARCACommonPropertiesCfg tempConfig = new ARCACommonPropertiesCfg(
              element,
              "/general/object-model-plugins/basic-plugins/plugin/" + XML_TAG_INIT_PROPERTIES,
              "property",
              "name");
          initProperties = tempConfig.getProperties();
        } else {
          // tag not identified
          ARCALogService.alert(
              new StringBuffer("[Config] Loading ")
                  .append("/general/object-model-plugins/basic-plugins/plugin")
                  .append(" Unexpected tag: ")
                  .append(tempString)
                  .toString());
        }
      }

      childNode = childNode.getNextSibling();
    }
  }

  /**
   * Null when the plugin entry had no init-properties child; the other two Properties getters
   * behave the same way.
   */
  public Properties getInitProperties() {
    return initProperties;
  }

  public String getObjectClassName() {
    return objectClassName;
  }

  public Properties getObjectIdentityProperties() {
    return objectIdentityProperties;
  }

  public String getObjectModelClassName() {
    return objectModelClassName;
  }

  public Properties getObjectSubProperties() {
    return objectSubProperties;
  }

  /**
   * Returns the raw text of plugin-class-name, or null if that tag was absent.
   */
  public String getPluginClassName() {
    return pluginClassName;
  }
}
