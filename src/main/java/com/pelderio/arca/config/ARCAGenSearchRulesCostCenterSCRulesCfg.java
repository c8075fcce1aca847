/*
 * Collects every cost-center-sc-rule child of the given element, compared case-insensitively, into
 * a list of ARCAGenSearchRulesCostCenterSCRuleCfg in document order. Other child elements are
 * reported through ARCALogService.alert, and the scan goes on.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Cost Center SC Rules configuration.<br>
 * Read configuration from XML file.
 */
public class ARCAGenSearchRulesCostCenterSCRulesCfg {

    /** Tag name. */
    private static final String XML_TAG_COST_CENTER_SC_RULE = "cost-center-sc-rule";

    /** Cost center SC Rule list. */
    private List costCenterSCRuleConfigList = new ArrayList();

    /**
     * Constructor.
     * 
     * @param rootElement XML root element
     */
    public ARCAGenSearchRulesCostCenterSCRulesCfg(Element rootElement) {
        // Used only to prefix alert messages.
        String configLocation = "/general/search-rules/cost-center-sc-rules";
        for (Node currentchild = rootElement.getFirstChild(); currentchild != null; currentchild =
                currentchild.getNextSibling()) {
            // Non-element nodes such as whitespace text are ignored without an alert.
            if (currentchild instanceof Element) {
                Element currentElement = (Element) currentchild;
                String elementName = currentElement.getNodeName();

                if (elementName.equalsIgnoreCase(XML_TAG_COST_CENTER_SC_RULE)) {
                    // Each rule parses its own children; an exception thrown inside it propagates
                    // out of this constructor.
                    this.costCenterSCRuleConfigList.add(new ARCAGenSearchRulesCostCenterSCRuleCfg(currentElement));
                } else {
                    StringBuffer sb = new StringBuffer("[Config] Loading ");
                    sb.append(configLocation).append(" - Unexpected tag: ").append(elementName);
                    ARCALogService.alert(sb.toString());
                }
            }
        }
    }

    /**
     * Get costCenterSCRuleConfigList.
     * 
     * @return the costCenterSCRuleConfigList
     */
    public List getCostCenterSCRuleConfigList() {
        // An element with no matching children leaves this list empty, never null.
        return this.costCenterSCRuleConfigList;
    }
}
