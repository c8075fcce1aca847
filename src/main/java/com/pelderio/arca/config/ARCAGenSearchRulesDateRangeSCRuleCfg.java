/*
 * Reads one date-range search-criteria rule from its XML element. Unlike the cost-center and name
 * rules, both the attribute name and the target class name come from XML attributes of the element
 * itself, so attributeName is always set. Child tags then supply the target identity properties,
 * the begin-date-only, combined-only and self-combinable flags, and the range-max-days limit. An
 * absent tag leaves its field at the Java default (false, 0 or null), a repeated tag overwrites
 * the earlier value, and unknown tags are reported through ARCALogService.alert.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Date range SC Rule configuration.<br>
 * Read configuration from XML file.
 */
public class ARCAGenSearchRulesDateRangeSCRuleCfg {

    /** XML attribute name. */
    private static final String XML_ATTR_ATTRIBUTE = "attribute";
    /** XML attribute name. */
    private static final String XML_ATTR_TARGET_CLASS_NAME = "target-class-name";
    /** Tag name. */
    private static final String XML_TAG_BEGIN_DATE_ONLY = "begin-date-only";
    /** Tag name. */
    private static final String XML_TAG_COMBINED_ONLY = "combined-only";
    /** Tag name. */
    private static final String XML_TAG_RANGE_MAX_DAYS = "range-max-days";
    /** Tag name. */
    private static final String XML_TAG_SELF_COMBINABLE = "self-combinable";
    /** Tag name. */
    private static final String XML_TAG_TARGET_IDENTITY_PROPERTIES = "target-identity-properties";

    /** Attribute name. */
    private ARCAAttributeName attributeName;
    /** BeginDate only. */
    private boolean beginDateOnly;
    /** Combined only. */
    private boolean combinedOnly;
    /** Range max days. */
    private long rangeMaxDays;
    /** Self combinable. */
    private boolean selfCombinable;
    /** Target class name. */
    private String targetClassName;
    /** Target identity properties. */
    private Properties targetIdentityProperties;

    /**
     * Constructor.
     * 
     * @param rootElement XML root element
     */
    public ARCAGenSearchRulesDateRangeSCRuleCfg(Element rootElement) {
        // An ARCAAttributeName is built from whatever getAttribute returns; an absent attribute is
        // not rejected here.
        String attributeNameStr = rootElement.getAttribute(XML_ATTR_ATTRIBUTE);
        this.attributeName = new ARCAAttributeName(attributeNameStr);
        this.targetClassName = rootElement.getAttribute(XML_ATTR_TARGET_CLASS_NAME);

        // Alert-message prefix built from both identifying attributes; attributeName is appended
        // through its toString, so the exact text depends on ARCAAttributeName.
        String configLocation =
                new StringBuffer("/general/search-rules/date-range-sc-rules/attribute-sc-rule#")
                        .append(XML_ATTR_ATTRIBUTE).append("=").append(this.attributeName).append("#")
                        .append(XML_ATTR_TARGET_CLASS_NAME).append("=").append(this.targetClassName).toString();

        // Only direct children are scanned; whitespace and other non-element nodes are skipped by
        // the instanceof test.
        for (Node currentchild = rootElement.getFirstChild(); currentchild != null; currentchild =
                currentchild.getNextSibling()) {
            if (currentchild instanceof Element) {
                Element currentElement = (Element) currentchild;
                String elementName = currentElement.getNodeName();

                if (elementName.equalsIgnoreCase(XML_TAG_TARGET_IDENTITY_PROPERTIES)) {
                    // Hands the nested block to ARCACommonPropertiesCfg, together with this rule's
                    // location plus /target-identity-properties, so its own messages point here;
                    // the field stays null if the tag is absent.
                    this.targetIdentityProperties =
                            new ARCACommonPropertiesCfg(currentElement, new StringBuffer(configLocation).append("/")
                                    .append(XML_TAG_TARGET_IDENTITY_PROPERTIES).toString(), "property", "name")
                                    .getProperties();

                } else if (elementName.equalsIgnoreCase(XML_TAG_BEGIN_DATE_ONLY)) {
                    // Boolean.valueOf yields true only for the text true, ignoring case; anything
                    // else, including text padded with spaces, gives false.
                    this.beginDateOnly = Boolean.valueOf(currentElement.getFirstChild().getNodeValue()).booleanValue();
                } else if (elementName.equalsIgnoreCase(XML_TAG_RANGE_MAX_DAYS)) {
                    // Long.parseLong throws NumberFormatException on non-numeric text or on a
                    // value padded with spaces, and an empty tag throws because it has no first
                    // child; either aborts the load.
                    this.rangeMaxDays = Long.parseLong(currentElement.getFirstChild().getNodeValue());
                } else if (elementName.equalsIgnoreCase(XML_TAG_COMBINED_ONLY)) {
                    this.combinedOnly = Boolean.valueOf(currentElement.getFirstChild().getNodeValue()).booleanValue();
                } else if (elementName.equalsIgnoreCase(XML_TAG_SELF_COMBINABLE)) {
                    this.selfCombinable = Boolean.valueOf(currentElement.getFirstChild().getNodeValue()).booleanValue();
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
        return this.attributeName;
    }

    /**
     * Get rangeMaxDays.
     * 
     * @return the rangeMaxDays
     */
    public long getRangeMaxDays() {
        // 0 when the range-max-days tag is absent.
        return this.rangeMaxDays;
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
        // Null unless a target-identity-properties tag was present.
        return this.targetIdentityProperties;
    }

    /**
     * Get beginDateOnly.
     * 
     * @return the beginDateOnly
     */
    public boolean isBeginDateOnly() {
        return this.beginDateOnly;
    }

    /**
     * Get combinedOnly.
     * 
     * @return the combinedOnly
     */
    public boolean isCombinedOnly() {
        return this.combinedOnly;
    }

    /**
     * Get selfCombinable.
     * 
     * @return the selfCombinable
     */
    public boolean isSelfCombinable() {
        return this.selfCombinable;
    }
}
