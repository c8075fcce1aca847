/*
 * Reads one cost-center search-criteria rule from its XML element. The target class name comes
 * from an attribute of the element itself, while the attribute name and the combined-only and
 * self-combinable flags come from child tags. A field stays at its Java default (null or false)
 * when its tag is absent. A repeated tag overwrites the earlier value, so the last one wins.
 * Unknown child tags are reported through ARCALogService.alert and skipped.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Cost center SC Rule configuration.<br>
 * Read configuration from XML file.
 */
public class ARCAGenSearchRulesCostCenterSCRuleCfg {

    /** XML attribute name. */
    private static final String XML_ATTR_TARGET_CLASS_NAME = "target-class-name";
    /** Tag name. */
    private static final String XML_TAG_ATTRIBUTE = "attribute";
    /** Tag name. */
    private static final String XML_TAG_COMBINED_ONLY = "combined-only";
    /** Tag name. */
    private static final String XML_TAG_SELF_COMBINABLE = "self-combinable";

    /** Attribute name. */
    private ARCAAttributeName attributeName;
    /** Combined only. */
    private boolean combinedOnly;
    /** Self combinable. */
    private boolean selfCombinable;
    /** Target class name. */
    private String targetClassName;

    /**
     * Constructor.
     * 
     * @param rootElement XML root element
     */
    public ARCAGenSearchRulesCostCenterSCRuleCfg(Element rootElement) {
        // Read before the loop because the message prefix below embeds it.
        this.targetClassName = rootElement.getAttribute(XML_ATTR_TARGET_CLASS_NAME);

        // Prefix for alert messages; for a target-class-name of Person it reads
        // /general/search-rules/cost-center-sc-rules/cost-center-sc-rule#target-class-name=Person.
        String configLocation =
                new StringBuffer("/general/search-rules/cost-center-sc-rules/cost-center-sc-rule#")
                        .append(XML_ATTR_TARGET_CLASS_NAME).append("=").append(this.targetClassName).toString();

        for (Node currentchild = rootElement.getFirstChild(); currentchild != null; currentchild =
                currentchild.getNextSibling()) {
            // Whitespace and other non-element nodes fail this test and are ignored without an
            // alert.
            if (currentchild instanceof Element) {
                Element currentElement = (Element) currentchild;
                String elementName = currentElement.getNodeName();

                if (elementName.equalsIgnoreCase(XML_TAG_ATTRIBUTE)) {
                    // An empty attribute element has no first child, so this call throws a
                    // NullPointerException and aborts the whole load.
                    String attributeNameStr = currentElement.getFirstChild().getNodeValue();
                    this.attributeName = new ARCAAttributeName(attributeNameStr);
                } else if (elementName.equalsIgnoreCase(XML_TAG_COMBINED_ONLY)) {
                    // Boolean.valueOf is true only for the text true in any letter case; yes, 1 or
                    // text padded with spaces all give false.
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
        // Null when no attribute tag was present.
        return this.attributeName;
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
     * Get combinedOnly.
     * 
     * @return the combinedOnly
     */
    public boolean isCombinedOnly() {
        // False unless a combined-only tag holding true was read.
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
