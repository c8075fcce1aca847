/*
 * Gathers every date-range-sc-rule child element, matched case-insensitively, into a list of
 * ARCAGenSearchRulesDateRangeSCRuleCfg kept in document order. Any other child element is reported
 * through ARCALogService.alert, and the scan carries on.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Date range SC Rules configuration.<br>
 * Read configuration from XML file.
 */
public class ARCAGenSearchRulesDateRangeSCRulesCfg {

    /** Tag name. */
    private static final String XML_TAG_DATE_RANGE_SC_RULE = "date-range-sc-rule";

    /** Date range SC Rule list. */
    private List dateRangeSCRuleConfigList = new ArrayList();

    /**
     * Constructor.
     * 
     * @param rootElement XML root element
     */
    public ARCAGenSearchRulesDateRangeSCRulesCfg(Element rootElement) {
        String configLocation = "/general/search-rules/date-range-sc-rules";
        // Walks the direct children only; each rule element parses its own descendants.
        for (Node currentchild = rootElement.getFirstChild(); currentchild != null; currentchild =
                currentchild.getNextSibling()) {
            // Skipping non-element nodes keeps whitespace between tags from being reported.
            if (currentchild instanceof Element) {
                Element currentElement = (Element) currentchild;
                String elementName = currentElement.getNodeName();

                if (elementName.equalsIgnoreCase(XML_TAG_DATE_RANGE_SC_RULE)) {
                    // Duplicate rules for the same attribute and class are both kept; nothing here
                    // merges them.
                    this.dateRangeSCRuleConfigList.add(new ARCAGenSearchRulesDateRangeSCRuleCfg(currentElement));
                } else {
                    StringBuffer sb = new StringBuffer("[Config] Loading ");
                    sb.append(configLocation).append(" - Unexpected tag: ").append(elementName);
                    ARCALogService.alert(sb.toString());
                }
            }
        }
    }

    /**
     * Get dateRangeSCRuleConfigList.
     * 
     * @return the dateRangeSCRuleConfigList
     */
    public List getDateRangeSCRuleConfigList() {
        // The live list is returned; an element with no rules gives an empty list.
        return this.dateRangeSCRuleConfigList;
    }
}
