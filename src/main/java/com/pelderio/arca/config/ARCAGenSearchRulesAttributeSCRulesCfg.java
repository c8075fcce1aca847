/*
 * Builds the list of attribute search-criteria rule configs from one XML element: each direct
 * child tagged attribute-sc-rule, matched case-insensitively, becomes an
 * ARCAGenSearchRulesAttributeSCRuleCfg appended in document order. Any other child element is
 * reported through ARCALogService.alert, and the load goes on.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Attribute SC Rules configuration.<br>
 * Read configuration from XML file.
 */
public class ARCAGenSearchRulesAttributeSCRulesCfg {

    /** Tag name. */
    private static final String XML_TAG_ATTRIBUTE_SC_RULE = "attribute-sc-rule";
    /** Attribute SC Rule list. */
    private List attributeSCRuleConfigList = new ArrayList();

    /**
     * Constructor.
     * 
     * @param rootElement XML root element
     */
    public ARCAGenSearchRulesAttributeSCRulesCfg(Element rootElement) {
        String configLocation = "/general/search-rules/attribute-sc-rules";
        // Only direct children are visited; nested descendants are left to each rule's own
        // constructor.
        for (Node currentchild = rootElement.getFirstChild(); currentchild != null; currentchild =
                currentchild.getNextSibling()) {
            // Text, whitespace and comment nodes between tags are skipped here, so indentation in
            // the file never triggers an alert.
            if (currentchild instanceof Element) {
                Element currentElement = (Element) currentchild;
                String elementName = currentElement.getNodeName();

                if (elementName.equalsIgnoreCase(XML_TAG_ATTRIBUTE_SC_RULE)) {
                    // Duplicates are kept, so two identical rule tags give two list entries.
                    this.attributeSCRuleConfigList.add(new ARCAGenSearchRulesAttributeSCRuleCfg(currentElement));
                } else {
                    StringBuffer sb = new StringBuffer("[Config] Loading ");
                    sb.append(configLocation).append(" - Unexpected tag: ").append(elementName);
                    ARCALogService.alert(sb.toString());
                }
            }
        }
    }

    /**
     * Get attributeSCRuleConfigList.
     * 
     * @return the attributeSCRuleConfigList
     */
    public List getAttributeSCRuleConfigList() {
        // Returns the live list held by this object, so a caller's changes alter this
        // configuration.
        return this.attributeSCRuleConfigList;
    }
}
