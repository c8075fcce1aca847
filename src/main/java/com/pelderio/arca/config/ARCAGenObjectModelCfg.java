/*
 * Reads one object model definition from a DOM element: two class names from attributes, three
 * Properties tables, six attribute or relation name sets, and two string arrays. Both attributes
 * are read first because configLocation embeds them. The constructor then walks the direct
 * children once and dispatches each by case-insensitive tag name to ARCACommonPropertiesCfg,
 * ARCACommonAttributeSetCfg, ARCACommonRelationSetCfg or ARCACommonStringArrayCfg, storing what
 * each returns. Unknown tags are logged through ARCALogService.alert. Absent tags leave their
 * field null, a repeated tag replaces the earlier value, and the getters return the stored
 * references.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenObjectModelCfg {

  private static final String XML_ATTR_OBJECT_CLASS_NAME = "object-class-name";
  private static final String XML_ATTR_OBJECT_MODEL_CLASS_NAME = "object-model-class-name";
  private static final String XML_TAG_ACL = "acl";
  private static final String XML_TAG_OBJECTCLASSES = "objectclasses";
  private static final String XML_TAG_OBJECT_IDENTITY_PROPERTIES = "object-identity-properties";
  private static final String XML_TAG_OBJECT_MODEL_PROPERTIES = "object-model-properties";
  private static final String XML_TAG_OBJECT_SUB_PROPERTIES = "object-sub-properties";
  private static final String XML_TAG_PROTECTED_RELATION_ATTRIBUTES = "protected-relation-attributes";
  private static final String XML_TAG_PROTECTED_STRING_ATTRIBUTES = "protected-string-attributes";
  private static final String XML_TAG_PUBLIC_BINARY_ATTRIBUTES = "public-binary-attributes";
  private static final String XML_TAG_PUBLIC_RELATIONS = "public-relations";
  private static final String XML_TAG_PUBLIC_STRING_ATTRIBUTES = "public-string-attributes";
  private static final String XML_TAG_PUBLIC_TELEPHONE_NUMBER_ATTRIBUTES = "public-telephone-number-attributes";

  /**
   * Filled from the acl child using aci items; null if the model has no acl child.
   */
  private String[] aciArray;
  /**
   * Filled from the objectclasses child using objectclass items; null if that child is absent.
   */
  private String[] objectClassArray;
  private String objectClassName;
  private String objectModelClassName;
  private Properties objectIdentityProperties;
  private Properties objectModelProperties;
  private Properties objectSubProperties;
  /**
   * Comes from getAttributeNameSet, the same reader used for the string and binary attribute sets,
   * not from the relation set reader behind publicRelationSet.
   */
  private Set protectedRelationAttributeNameSet;
  private Set protectedStringAttributeNameSet;
  private Set publicBinaryAttributeNameSet;
  private Set publicRelationSet;
  private Set publicStringAttributeNameSet;
  private Set publicTelephoneNumberAttributeNameSet;

  public ARCAGenObjectModelCfg(Element objectModelElement) {
    String tempString;
    objectModelClassName = objectModelElement.getAttribute(XML_ATTR_OBJECT_MODEL_CLASS_NAME);
    objectClassName = objectModelElement.getAttribute(XML_ATTR_OBJECT_CLASS_NAME);

    // Both class names go into the path so that messages from nested readers name the exact model;
    // for example, object-model-class-name=M and object-class-name=O give
    // /general/object-models/object-model#object-model-class-name=M#object-class-name=O.
    String configLocation = new StringBuffer(
        "/general/object-models/object-model#")
        .append(XML_ATTR_OBJECT_MODEL_CLASS_NAME)
        .append("=")
        .append(objectModelClassName)
        .append("#")
        .append(XML_ATTR_OBJECT_CLASS_NAME)
        .append("=")
        .append(objectClassName)
        .toString();

    Node childNode = objectModelElement.getFirstChild();
    while (childNode != null) {
      // Only element children are dispatched; whitespace text and comments between tags are
      // skipped silently.
      if (childNode instanceof Element) {
        Element element = (Element) childNode;
        tempString = element.getNodeName();
        // All three Properties children pass the same item and key names, property and name, and
        // differ only in path suffix and destination field.
        if (tempString.equalsIgnoreCase(XML_TAG_OBJECT_IDENTITY_PROPERTIES)) {
          ARCACommonPropertiesCfg tempConfig = new ARCACommonPropertiesCfg(
              element,
              new StringBuffer(configLocation)
                  .append("/")
                  .append(XML_TAG_OBJECT_IDENTITY_PROPERTIES)
                  .toString(),
              "property",
              "name");
          objectIdentityProperties = tempConfig.getProperties();
        } else if (tempString.equalsIgnoreCase(XML_TAG_OBJECT_SUB_PROPERTIES)) {
          ARCACommonPropertiesCfg tempConfig = new ARCACommonPropertiesCfg(
              element,
              new StringBuffer(configLocation)
                  .append("/")
                  .append(XML_TAG_OBJECT_SUB_PROPERTIES)
                  .toString(),
              "property",
              "name");
          objectSubProperties = tempConfig.getProperties();
        } else if (tempString.equalsIgnoreCase(XML_TAG_PUBLIC_STRING_ATTRIBUTES)) {
          ARCACommonAttributeSetCfg tempConfig = new ARCACommonAttributeSetCfg(
              element,
              new StringBuffer(configLocation)
                  .append("/")
                  .append(XML_TAG_PUBLIC_STRING_ATTRIBUTES)
                  .toString());
          publicStringAttributeNameSet = tempConfig.getAttributeNameSet();
        } else if (tempString.equalsIgnoreCase(XML_TAG_PUBLIC_BINARY_ATTRIBUTES)) {
          ARCACommonAttributeSetCfg tempConfig = new ARCACommonAttributeSetCfg(
              element,
              new StringBuffer(configLocation)
                  .append("/")
                  .append(XML_TAG_PUBLIC_BINARY_ATTRIBUTES)
                  .toString());
          publicBinaryAttributeNameSet = tempConfig.getAttributeNameSet();
        } else if (tempString.equalsIgnoreCase(XML_TAG_PUBLIC_TELEPHONE_NUMBER_ATTRIBUTES)) {
          ARCACommonAttributeSetCfg tempConfig = new ARCACommonAttributeSetCfg(
              element,
              new StringBuffer(configLocation)
                  .append("/")
                  .append(XML_TAG_PUBLIC_TELEPHONE_NUMBER_ATTRIBUTES)
                  .toString());
          publicTelephoneNumberAttributeNameSet = tempConfig.getAttributeNameSet();
        } else if (tempString.equalsIgnoreCase(XML_TAG_PUBLIC_RELATIONS)) {
          ARCACommonRelationSetCfg tempConfig = new ARCACommonRelationSetCfg(
              element,
              new StringBuffer(configLocation)
                  .append("/")
                  .append(XML_TAG_PUBLIC_RELATIONS)
                  .toString());
          publicRelationSet = tempConfig.getRelationSet();
        } else if (tempString.equalsIgnoreCase(XML_TAG_PROTECTED_STRING_ATTRIBUTES)) {
          ARCACommonAttributeSetCfg tempConfig = new ARCACommonAttributeSetCfg(
              element,
              new StringBuffer(configLocation)
                  .append("/")
                  .append(XML_TAG_PROTECTED_STRING_ATTRIBUTES)
                  .toString());
          protectedStringAttributeNameSet = tempConfig.getAttributeNameSet();
        } else if (tempString.equalsIgnoreCase(XML_TAG_PROTECTED_RELATION_ATTRIBUTES)) {
          ARCACommonAttributeSetCfg tempConfig = new ARCACommonAttributeSetCfg(
              element,
              new StringBuffer(configLocation)
                  .append("/")
                  .append(XML_TAG_PROTECTED_RELATION_ATTRIBUTES)
                  .toString());
          protectedRelationAttributeNameSet = tempConfig.getAttributeNameSet();
        } else if (tempString.equalsIgnoreCase(XML_TAG_OBJECTCLASSES)) {
          ARCACommonStringArrayCfg tempCfg = new ARCACommonStringArrayCfg(
              element,
              new StringBuffer(configLocation)
                  .append("/")
                  .append(XML_TAG_OBJECTCLASSES)
                  .toString(),
              "objectclass");
          objectClassArray = tempCfg.getStringArray();
        } else if (tempString.equalsIgnoreCase(XML_TAG_ACL)) {
          ARCACommonStringArrayCfg tempCfg = new ARCACommonStringArrayCfg(
              element,
              new StringBuffer(configLocation)
                  .append("/")
                  .append(XML_TAG_ACL)
                  .toString(),
              "aci");
          aciArray = tempCfg.getStringArray();
        } else if (tempString.equalsIgnoreCase(XML_TAG_OBJECT_MODEL_PROPERTIES)) {
          ARCACommonPropertiesCfg tempConfig = new ARCACommonPropertiesCfg(
              element,
              new StringBuffer(configLocation)
                  .append("/")
                  .append(XML_TAG_OBJECT_MODEL_PROPERTIES)
                  .toString(),
              "property",
              "name");
          objectModelProperties = tempConfig.getProperties();
        } else {
          // tag not identified
          ARCALogService.alert(
              new StringBuffer("[Config] Loading ")
                  .append(configLocation)
                  .append(" Unexpected tag: ")
                  .append(tempString)
                  .toString());
        }
      }

      childNode = childNode.getNextSibling();
    }
  }

  /**
   * Returns the stored array itself, so a caller that writes into it alters this configuration.
   */
  public String[] getACIArray() {
    return aciArray;
  }

  public String[] getObjectClassArray() {
    return objectClassArray;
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

  /**
   * Null when the model had no object-model-properties child; the identity and sub properties
   * getters behave the same way.
   */
  public Properties getObjectModelProperties() {
    return objectModelProperties;
  }

  public Properties getObjectSubProperties() {
    return objectSubProperties;
  }

  public Set getProtectedRelationAttributeNameSet() {
    return protectedRelationAttributeNameSet;
  }

  public Set getProtectedStringAttributeNameSet() {
    return protectedStringAttributeNameSet;
  }

  public Set getPublicBinaryAttributeNameSet() {
    return publicBinaryAttributeNameSet;
  }

  /**
   * Holds only what the relation set reader returned; the protected relation attribute names are
   * kept in a separate set.
   */
  public Set getPublicRelationSet() {
    return publicRelationSet;
  }

  public Set getPublicStringAttributeNameSet() {
    return publicStringAttributeNameSet;
  }

  public Set getPublicTelephoneNumberAttributeNameSet() {
    return publicTelephoneNumberAttributeNameSet;
  }
}
