/*
 * Collects each name-sc-rule child element, compared case-insensitively, as an
 * ARCAGenSearchRulesNameSCRuleCfg in document order. Other child elements are reported through
 * ARCALogService.alert and skipped.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Name SC Rules configuration.<br>
 * Read configuration from XML file.
 */
public class ARCAGenSearchRulesNameSCRulesCfg {

    /** Tag name. */
    private static final String XML_TAG_NAME_SC_RULE = "name-sc-rule";

    /** Name SC Rule list. */
    private List nameSCRuleConfigList = new ArrayList();

    /**
     * Constructor.
     * 
     * @param rootElement XML root element
     */
    public ARCAGenSearchRulesNameSCRulesCfg(Element rootElement) {
        String configLocation = "/general/search-rules/name-sc-rules";
        // Only direct children are visited; deeper tags belong to each rule.
        for (Node currentchild = rootElement.getFirstChild(); currentchild != null; currentchild =
                currentchild.getNextSibling()) {
            // Whitespace and comment nodes are passed over silently.
            if (currentchild instanceof Element) {
                Element currentElement = (Element) currentchild;
                String elementName = currentElement.getNodeName();

                if (elementName.equalsIgnoreCase(XML_TAG_NAME_SC_RULE)) {
                    // An exception from a malformed rule, such as a non-numeric length, propagates
                    // and aborts the whole list.
                    this.nameSCRuleConfigList.add(new ARCAGenSearchRulesNameSCRuleCfg(currentElement));
                } else {
                    StringBuffer sb = new StringBuffer("[Config] Loading ");
                    sb.append(configLocation).append(" - Unexpected tag: ").append(elementName);
                    ARCALogService.alert(sb.toString());
                }
            }
        }
    }

    /**
     * Get nameSCRuleConfigList.
     * 
     * @return the nameSCRuleConfigList
     */
    public List getNameSCRuleConfigList() {
        // Returns the live list, which is empty rather than null when no rules were given.
        return this.nameSCRuleConfigList;
    }
}
