/*
 * Reads one name search-criteria rule from its XML element. The target class name comes from an
 * attribute of the element, while child tags give the target identity properties, the attribute
 * name, and minimum lengths for starts-with, ends-with and contains matching. Each minimum length
 * starts at 0, so an absent tag means 0. The attribute name and the properties stay null when
 * their tags are missing. A repeated tag overwrites the earlier value, and unknown tags are
 * reported through ARCALogService.alert without stopping the scan.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Name SC Rule configuration.<br>
 * Read configuration from XML file.
 */
public class ARCAGenSearchRulesNameSCRuleCfg {

    /** XML attribute name. */
    private static final String XML_ATTR_TARGET_CLASS_NAME = "target-class-name";
    /** Tag name. */
    private static final String XML_TAG_ATTRIBUTE = "attribute";
    /** Tag name. */
    private static final String XML_TAG_CONTAINS_WITH_MIN_LENGTH = "contains-min-length";
    /** Tag name. */
    private static final String XML_TAG_ENDS_WITH_MIN_LENGTH = "ends-with-min-length";
    /** Tag name. */
    private static final String XML_TAG_STARTS_WITH_MIN_LENGTH = "starts-with-min-length";
    /** Tag name. */
    private static final String XML_TAG_TARGET_IDENTITY_PROPERTIES = "target-identity-properties";

    /** Attribute name. */
    private ARCAAttributeName attributeName;
    /** contains min length. */
    private int containsMinLength = 0;
    /** endsWith min length. */
    private int endsWithMinLength = 0;
    /** startsWith min length. */
    private int startsWithMinLength = 0;
    /** Target class name. */
    private String targetClassName;
    /** Target identity properties. */
    private Properties targetIdentityProperties;

    /**
     * Constructor.
     * 
     * @param rootElement XML root element
     */
    public ARCAGenSearchRulesNameSCRuleCfg(Element rootElement) {
        // Read first because the alert prefix below embeds it.
        this.targetClassName = rootElement.getAttribute(XML_ATTR_TARGET_CLASS_NAME);

        // For a target-class-name of Person this yields
        // /general/search-rules/name-sc-rules/name-sc-rule#target-class-name=Person.
        String configLocation =
                new StringBuffer("/general/search-rules/name-sc-rules/name-sc-rule#").append(
                        XML_ATTR_TARGET_CLASS_NAME).append("=").append(this.targetClassName).toString();

        // Only direct child elements are examined; whitespace text nodes fail the instanceof test
        // and are ignored.
        for (Node currentchild = rootElement.getFirstChild(); currentchild != null; currentchild =
                currentchild.getNextSibling()) {
            if (currentchild instanceof Element) {
                Element currentElement = (Element) currentchild;
                String elementName = currentElement.getNodeName();

                if (elementName.equalsIgnoreCase(XML_TAG_TARGET_IDENTITY_PROPERTIES)) {
                    // The nested element is parsed by ARCACommonPropertiesCfg with a location of
                    // this prefix plus /target-identity-properties, so its messages identify this
                    // rule.
                    this.targetIdentityProperties =
                            new ARCACommonPropertiesCfg(currentElement, new StringBuffer(configLocation).append("/")
                                    .append(XML_TAG_TARGET_IDENTITY_PROPERTIES).toString(), "property", "name")
                                    .getProperties();

                } else if (elementName.equalsIgnoreCase(XML_TAG_ATTRIBUTE)) {
                    // An empty attribute tag has no first child, which makes this call throw a
                    // NullPointerException.
                    String attributeNameStr = currentElement.getFirstChild().getNodeValue();
                    this.attributeName = new ARCAAttributeName(attributeNameStr);
                } else if (elementName.equalsIgnoreCase(XML_TAG_STARTS_WITH_MIN_LENGTH)) {
                    // Integer.parseInt rejects padded or non-numeric text with
                    // NumberFormatException; for example, starts-with-min-length 3 stores 3, while
                    // a missing tag keeps 0.
                    this.startsWithMinLength = Integer.parseInt(currentElement.getFirstChild().getNodeValue());
                } else if (elementName.equalsIgnoreCase(XML_TAG_ENDS_WITH_MIN_LENGTH)) {
                    this.endsWithMinLength = Integer.parseInt(currentElement.getFirstChild().getNodeValue());
                } else if (elementName.equalsIgnoreCase(XML_TAG_CONTAINS_WITH_MIN_LENGTH)) {
                    // As with the other lengths, a negative number parses and is stored as given.
                    this.containsMinLength = Integer.parseInt(currentElement.getFirstChild().getNodeValue());
                } else {
                    StringBuffer sb = new StringBuffer("[Config] Loading ");
                    sb.append(configLocation).append(" - Unexpected tag: ").append(elementName);
                    ARCALogService.alert(sb.toString());
                }
            }
        }
    }

    /**
     * Get attributeName.
     * 
     * @return the attributeName
     */
    public ARCAAttributeName getAttributeName() {
        // Null when no attribute tag was present.
        return this.attributeName;
    }

    /**
     * Get containsMinLength.
     * 
     * @return the containsMinLength
     */
    public int getContainsMinLength() {
        // 0 unless a contains-min-length tag set it.
        return this.containsMinLength;
    }

    /**
     * Get endsWithMinLength.
     * 
     * @return the endsWithMinLength
     */
    public int getEndsWithMinLength() {
        return this.endsWithMinLength;
    }

    /**
     * Get startsWithMinLength.
     * 
     * @return the startsWithMinLength
     */
    public int getStartsWithMinLength() {
        return this.startsWithMinLength;
    }

    /**
     * Get targetClassName.
     * 
     * @return the targetClassName
     */
    public String getTargetClassName() {
        return this.targetClassName;
    }

    /**
     * Get targetIdentityProperties.
     * 
     * @return the targetIdentityProperties
     */
    public Properties getTargetIdentityProperties() {
        // Null when the target-identity-properties tag was absent.
        return this.targetIdentityProperties;
    }
}
