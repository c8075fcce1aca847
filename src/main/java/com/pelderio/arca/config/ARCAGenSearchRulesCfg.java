package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Search Rules configuration.<br>
 * Read configuration from XML file.
 */
public class ARCAGenSearchRulesCfg {

    /** Tag name. */
    private static final String XML_TAG_ACCOUNT_SUSPENDED_SC_RULES = "account-suspended-sc-rules";
    /** Tag name. */
    private static final String XML_TAG_ATTRIBUTE_SC_RULES = "attribute-sc-rules";
    /** Tag name. */
    private static final String XML_TAG_CHUNK_SIZE_GROUP = "chunk-size-group";
    /** Tag name. */
    private static final String XML_TAG_CHUNK_SIZE_OBJECT = "chunk-size-object";
    /** Tag name. */
    private static final String XML_TAG_COST_CENTER_SC_RULES = "cost-center-sc-rules";
    /** Tag name. */
    private static final String XML_TAG_DATE_RANGE_SC_RULES = "date-range-sc-rules";
    /** Tag name. */
    private static final String XML_TAG_GROUP_SEARCH_SCOPE = "group-search-scope";
    /** Tag name. */
    private static final String XML_TAG_NAME_SC_RULES = "name-sc-rules";
    /** Tag name. */
    private static final String XML_TAG_PERSON_MANAGEMENT_DOMAIN_RULES = "person-management-domain-rules";
    /** Tag name. */
    private static final String XML_TAG_REFERENTIAL_UNIT_TYPE_SC_RULES = "referential-unit-type-sc-rules";
    /** Tag name. */
    private static final String XML_TAG_RELATION_SC_RULES = "relation-sc-rules";
    /** Tag name. */
    private static final String XML_TAG_REQUIRED_ATTRIBUTES_RULES = "required-attributes-rules";
    /** Tag name. */
    private static final String XML_TAG_ROLE_SEARCH_SCOPE = "role-search-scope";

    /** Account suspended search criterias rules configuration. */
    private ARCAGenSearchRulesAccountSuspendedSCRulesCfg accountSuspendedRulesConfig;
    /** Attribute search criterias rules configuration. */
    private ARCAGenSearchRulesAttributeSCRulesCfg attributeSCRulesConfig;
    /** Chunk size for returned groups. */
    private int chunkSizeGroup;
    /**
     * Chunk size for returned objects.<br>
     * Does not apply for groups.
     */
    private int chunkSizeObject;
    /** Cost center search criterias rules configuration. */
    private ARCAGenSearchRulesCostCenterSCRulesCfg costCenterSCRulesConfig;
    /** Date range search criterias rules configuration. */
    private ARCAGenSearchRulesDateRangeSCRulesCfg dateRangeSCRulesConfig;
    /** Group search scope. */
    private int groupSearchScope;
    /** Name search criterias rules configuration. */
    private ARCAGenSearchRulesNameSCRulesCfg nameSCRulesConfig;
    /** Person management domain rules. */
    private ARCAGenSearchRulesPersonManagementDomainRulesCfg personManagementDomainRulesConfig;
    /** Referential unit type search criterias rules configuration. */
    private ARCAGenSearchRulesReferentialUnitTypeSCRulesCfg referentialUnitTypeSCRulesConfig;
    /** Relation search criterias rules configuration. */
    private ARCAGenSearchRulesRelationSCRulesCfg relationSCRulesConfig;
    /** Required attributes rules configuration. */
    private ARCAGenSearchRulesRequiredAttributesRulesCfg requiredAttributesRulesConfig;
    /** Role search scope. */
    private int roleSearchScope;

    /**
     * Constructor.
     * 
     * @param rootElement XML root element
     */
    public ARCAGenSearchRulesCfg(Element rootElement) {
        // Only used to build alert messages for tags not recognised below.
        String configLocation = "/general/search-rules";
        // Any tag that is not present leaves its field at the Java default: 0 for the scopes and
        // chunk sizes, and null for the nested configurations, so those getters can return null.
        for (Node currentchild = rootElement.getFirstChild(); currentchild != null; currentchild =
                currentchild.getNextSibling()) {
            if (currentchild instanceof Element) {
                Element currentElement = (Element) currentchild;
                String elementName = currentElement.getNodeName();

                // Tag names compare case-insensitively. When a tag occurs twice the later one
                // wins, replacing a nested configuration entirely rather than merging it.
                if (elementName.equalsIgnoreCase(XML_TAG_GROUP_SEARCH_SCOPE)) {
                    // The value is the element's first child node. An empty element has no child
                    // and throws NullPointerException. Text with spaces or non-digits makes
                    // Integer.parseInt throw NumberFormatException, which ends the whole load.
                    this.groupSearchScope = Integer.parseInt(currentElement.getFirstChild().getNodeValue());
                } else if (elementName.equalsIgnoreCase(XML_TAG_ROLE_SEARCH_SCOPE)) {
                    this.roleSearchScope = Integer.parseInt(currentElement.getFirstChild().getNodeValue());
                } else if (elementName.equalsIgnoreCase(XML_TAG_CHUNK_SIZE_OBJECT)) {
                    this.chunkSizeObject = Integer.parseInt(currentElement.getFirstChild().getNodeValue());
                } else if (elementName.equalsIgnoreCase(XML_TAG_CHUNK_SIZE_GROUP)) {
                    this.chunkSizeGroup = Integer.parseInt(currentElement.getFirstChild().getNodeValue());
                } else if (elementName.equalsIgnoreCase(XML_TAG_REQUIRED_ATTRIBUTES_RULES)) {
                    // Each nested configuration parses its own subtree and reports its own
                    // unexpected tags. Any exception thrown there propagates out of this
                    // constructor.
                    this.requiredAttributesRulesConfig = new ARCAGenSearchRulesRequiredAttributesRulesCfg(currentElement);
                } else if (elementName.equalsIgnoreCase(XML_TAG_PERSON_MANAGEMENT_DOMAIN_RULES)) {
                    this.personManagementDomainRulesConfig =
                            new ARCAGenSearchRulesPersonManagementDomainRulesCfg(currentElement);
                } else if (elementName.equalsIgnoreCase(XML_TAG_ATTRIBUTE_SC_RULES)) {
                    this.attributeSCRulesConfig = new ARCAGenSearchRulesAttributeSCRulesCfg(currentElement);
                } else if (elementName.equalsIgnoreCase(XML_TAG_RELATION_SC_RULES)) {
                    this.relationSCRulesConfig = new ARCAGenSearchRulesRelationSCRulesCfg(currentElement);
                } else if (elementName.equalsIgnoreCase(XML_TAG_COST_CENTER_SC_RULES)) {
                    this.costCenterSCRulesConfig = new ARCAGenSearchRulesCostCenterSCRulesCfg(currentElement);
                } else if (elementName.equalsIgnoreCase(XML_TAG_REFERENTIAL_UNIT_TYPE_SC_RULES)) {
                    this.referentialUnitTypeSCRulesConfig =
                            new ARCAGenSearchRulesReferentialUnitTypeSCRulesCfg(currentElement);
                } else if (elementName.equalsIgnoreCase(XML_TAG_NAME_SC_RULES)) {
                    this.nameSCRulesConfig = new ARCAGenSearchRulesNameSCRulesCfg(currentElement);
                } else if (elementName.equalsIgnoreCase(XML_TAG_ACCOUNT_SUSPENDED_SC_RULES)) {
                    this.accountSuspendedRulesConfig = new ARCAGenSearchRulesAccountSuspendedSCRulesCfg(currentElement);
                } else if (elementName.equalsIgnoreCase(XML_TAG_DATE_RANGE_SC_RULES)) {
                    this.dateRangeSCRulesConfig = new ARCAGenSearchRulesDateRangeSCRulesCfg(currentElement);
                } else {
                    // Unrecognised tags are reported and skipped, so a misspelt tag leaves its
                    // field at the default with only the alert to show for it.
                    StringBuffer sb = new StringBuffer("[Config] Loading ");
                    sb.append(configLocation).append(" - Unexpected tag: ").append(elementName);
                    ARCALogService.alert(sb.toString());
                }
            }
        }

    }

    /**
     * Get accountSuspendedRulesConfig.
     * 
     * @return the accountSuspendedRulesConfig
     */
    public ARCAGenSearchRulesAccountSuspendedSCRulesCfg getAccountSuspendedRulesConfig() {
        // Null when the configuration has no account-suspended-sc-rules tag.
        return this.accountSuspendedRulesConfig;
    }

    /**
     * Get attributeSCRulesConfig.
     * 
     * @return the attributeSCRulesConfig
     */
    public ARCAGenSearchRulesAttributeSCRulesCfg getAttributeSCRulesConfig() {
        // Null when the configuration has no attribute-sc-rules tag.
        return this.attributeSCRulesConfig;
    }

    /**
     * Get chunkSizeGroup.
     * 
     * @return the chunkSizeGroup
     */
    public int getChunkSizeGroup() {
        // 0 when chunk-size-group is absent; the parsed value gets no range check.
        return this.chunkSizeGroup;
    }

    /**
     * Get chunkSizeObject.
     * 
     * @return the chunkSizeObject
     */
    public int getChunkSizeObject() {
        // 0 when chunk-size-object is absent; the parsed value gets no range check.
        return this.chunkSizeObject;
    }

    /**
     * Get costCenterSCRulesConfig.
     * 
     * @return the costCenterSCRulesConfig
     */
    public ARCAGenSearchRulesCostCenterSCRulesCfg getCostCenterSCRulesConfig() {
        // Null when the configuration has no cost-center-sc-rules tag.
        return this.costCenterSCRulesConfig;
    }

    /**
     * Get dateRangeSCRulesConfig.
     * 
     * @return the dateRangeSCRulesConfig
     */
    public ARCAGenSearchRulesDateRangeSCRulesCfg getDateRangeSCRulesConfig() {
        // Null when the configuration has no date-range-sc-rules tag.
        return this.dateRangeSCRulesConfig;
    }

    /**
     * Get groupSearchScope.
     * 
     * @return the groupSearchScope
     */
    public int getGroupSearchScope() {
        // 0 when group-search-scope is absent; the value is returned as parsed, without range
        // checking.
        return this.groupSearchScope;
    }

    /**
     * Get nameSCRulesConfig.
     * 
     * @return the nameSCRulesConfig
     */
    public ARCAGenSearchRulesNameSCRulesCfg getNameSCRulesConfig() {
        // Null when the configuration has no name-sc-rules tag.
        return this.nameSCRulesConfig;
    }

    /**
     * Get personManagementDomainRulesConfig.
     * 
     * @return the personManagementDomainRulesConfig
     */
    public ARCAGenSearchRulesPersonManagementDomainRulesCfg getPersonManagementDomainRulesConfig() {
        // Null when no person-management-domain-rules tag was read.
        return this.personManagementDomainRulesConfig;
    }

    /**
     * Get referentialUnitTypeSCRulesConfig.
     * 
     * @return the referentialUnitTypeSCRulesConfig
     */
    public ARCAGenSearchRulesReferentialUnitTypeSCRulesCfg getReferentialUnitTypeSCRulesConfig() {
        // Null when no referential-unit-type-sc-rules tag was read.
        return this.referentialUnitTypeSCRulesConfig;
    }

    /**
     * Get relationSCRulesConfig.
     * 
     * @return the relationSCRulesConfig
     */
    public ARCAGenSearchRulesRelationSCRulesCfg getRelationSCRulesConfig() {
        // Null when the configuration has no relation-sc-rules tag.
        return this.relationSCRulesConfig;
    }

    /**
     * Get requiredAttributesRulesConfig.
     * 
     * @return the requiredAttributesRulesConfig
     */
    public ARCAGenSearchRulesRequiredAttributesRulesCfg getRequiredAttributesRulesConfig() {
        // Null when no required-attributes-rules tag was read.
        return this.requiredAttributesRulesConfig;
    }

    /**
     * Get roleSearchScope.
     * 
     * @return the roleSearchScope
     */
    public int getRoleSearchScope() {
        // 0 when role-search-scope is absent; the value is returned as parsed, without range
        // checking.
        return this.roleSearchScope;
    }
}
