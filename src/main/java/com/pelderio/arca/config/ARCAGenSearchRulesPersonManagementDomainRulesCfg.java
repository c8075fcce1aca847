/*
 * Builds a map from person super-domain identifier to an allow-get-all flag, with one entry per
 * person-management-domain-rule child. Both values are read from XML attributes of each rule
 * element rather than from child text. Other child elements are reported through
 * ARCALogService.alert and skipped.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCALogService;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Person management domain rules configuration.<br>
 * Read configuration from XML file.
 */
public class ARCAGenSearchRulesPersonManagementDomainRulesCfg {

    /** XML attribute name. */
    private static final String XML_ATTR_ALLOW_GET_ALL = "allow-get-all";
    /** XML attribute name. */
    private static final String XML_ATTR_PERSON_SUPER_DOMAIN_ID = "person-super-domain-id";
    /** Tag name. */
    private static final String XML_TAG_PERSON_MANAGEMENT_DOMAIN_RULE = "person-management-domain-rule";

    /** Person super-domain ID to allow-get-all map. */
    private Map personSuperDomainIdToAllowGetAllMap = new HashMap();

    /**
     * Constructor.
     * 
     * @param rootElement XML root element
     */
    public ARCAGenSearchRulesPersonManagementDomainRulesCfg(Element rootElement) {
        String configLocation = "/general/search-rules/person-management-domain-rules";

        for (Node currentchild = rootElement.getFirstChild(); currentchild != null; currentchild =
                currentchild.getNextSibling()) {
            if (currentchild instanceof Element) {
                Element currentElement = (Element) currentchild;
                String elementName = currentElement.getNodeName();

                if (elementName.equalsIgnoreCase(XML_TAG_PERSON_MANAGEMENT_DOMAIN_RULE)) {
                    // Wraps the raw attribute text; the map key is this ARCAIdentifier, so a
                    // lookup must use an equal identifier.
                    ARCAIdentifier personSuperDomainId =
                            new ARCAIdentifier(currentElement.getAttribute(XML_ATTR_PERSON_SUPER_DOMAIN_ID));
                    // Boolean.valueOf gives TRUE only for the text true in any case; any other
                    // value gives FALSE, so get-all is off unless stated.
                    Boolean allowGetAll = Boolean.valueOf(currentElement.getAttribute(XML_ATTR_ALLOW_GET_ALL));
                    // A later rule with an equal identifier replaces the earlier one, so the last
                    // one in the file wins.
                    this.personSuperDomainIdToAllowGetAllMap.put(personSuperDomainId, allowGetAll);
                } else {
                    StringBuffer sb = new StringBuffer("[Config] Loading ");
                    sb.append(configLocation).append(" - Unexpected tag: ").append(elementName);
                    ARCALogService.alert(sb.toString());
                }
            }
        }
    }

    /**
     * Get personSuperDomainIdToAllowGetAllMap.
     * 
     * @return the personSuperDomainIdToAllowGetAllMap
     */
    public Map getPersonSuperDomainIdToAllowGetAllMap() {
        // Returns the live map; an ID with no rule has no entry, so get returns null rather than
        // FALSE.
        return this.personSuperDomainIdToAllowGetAllMap;
    }
}
