/*
 * Parses the required-attributes-rules element into one optional default rule and a list of
 * class-specific rules, all built by ARCAGenSearchRulesRequiredAttributesRuleCfg. Each child is
 * given a location extended with its tag name, and only the class-specific rules are told to read
 * a target-class-name attribute. List order follows the document, and tags are matched ignoring
 * case.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenSearchRulesRequiredAttributesRulesCfg {
	// XML tags
	private static final String XML_TAG_DEFAULT_RULE = "default-rule";
	private static final String XML_TAG_REQUIRED_ATTRIBUTES_RULE = "required-attributes-rule";

	private ARCAGenSearchRulesRequiredAttributesRuleCfg defaultRuleConfig;
	private List requiredAttributesRuleConfigList = new ArrayList();

	public ARCAGenSearchRulesRequiredAttributesRulesCfg(Element rootElement) {
		// Compute configuration location string
		String configLocation = "/general/search-rules/required-attributes-rules";

		// Parse rule items
		for (Node currentChild = rootElement.getFirstChild(); currentChild != null; currentChild = currentChild.getNextSibling()) {
			if (currentChild instanceof Element) {
				Element currentElement = (Element)currentChild;
				String elementName = currentElement.getNodeName();

				// A second default-rule replaces the first; with none, getDefaultRuleConfig
				// returns null.
				if (elementName.equalsIgnoreCase(XML_TAG_DEFAULT_RULE)) {
					// Default rule
					this.defaultRuleConfig = new ARCAGenSearchRulesRequiredAttributesRuleCfg(
						currentElement,
						new StringBuffer(configLocation)
							.append("/")
							.append(XML_TAG_DEFAULT_RULE)
							.toString(),
						false
					);
				} else if (elementName.equalsIgnoreCase(XML_TAG_REQUIRED_ATTRIBUTES_RULE)) {
					// Spec required attributes rule
					this.requiredAttributesRuleConfigList.add(new ARCAGenSearchRulesRequiredAttributesRuleCfg(
						currentElement,
						new StringBuffer(configLocation)
							.append("/")
							.append(XML_TAG_REQUIRED_ATTRIBUTES_RULE)
							.toString(),
						true
					));
				} else {
					// Unexpected tags are logged and skipped, and the other rules still load.
					ARCALogService.alert(
						new StringBuffer("[Config] Loading ")
							.append(configLocation)
							.append(" - Unexpected tag: ")
							.append(elementName)
							.toString()
					);
				}
			}
		}
	}

	public ARCAGenSearchRulesRequiredAttributesRuleCfg getDefaultRuleConfig() {
		return this.defaultRuleConfig;
	}

	/**
	 * Returns the internal list itself; nothing here checks for repeated target classes, so every
	 * such rule is kept.
	 */
	public List getRequiredAttributesRuleConfigList() {
		return this.requiredAttributesRuleConfigList;
	}
}
