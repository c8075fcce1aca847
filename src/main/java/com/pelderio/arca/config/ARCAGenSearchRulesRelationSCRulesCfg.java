/*
 * Collects every relation-sc-rule child of the given element into a list in document order, each
 * built by ARCAGenSearchRulesRelationSCRuleCfg; other tags are logged and skipped.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenSearchRulesRelationSCRulesCfg {
	// XML tags
	private static final String XML_TAG_RELATION_SC_RULE = "relation-sc-rule";

	private List relationSCRuleConfigList= new ArrayList();

	public ARCAGenSearchRulesRelationSCRulesCfg(Element rootElement) {
		// Compute configuration location string
		String configLocation = "/general/search-rules/relation-sc-rules";

		// Parse rule items
		for (Node currentChild = rootElement.getFirstChild(); currentChild != null; currentChild = currentChild.getNextSibling()) {
			if (currentChild instanceof Element) {
				Element currentElement = (Element)currentChild;
				String elementName = currentElement.getNodeName();

				// A rule whose attribute-location is illegal throws from its constructor, and
				// nothing here catches it, so this whole list fails to load.
				if (elementName.equalsIgnoreCase(XML_TAG_RELATION_SC_RULE)) {
					// Relation SC rule
					this.relationSCRuleConfigList.add(new ARCAGenSearchRulesRelationSCRuleCfg(currentElement));
				} else {
					ARCALogService.alert(
						new StringBuffer("[Config] Loading ")
							.append(configLocation)
							.append(" - Unexpected tag: ")
							.append(elementName).toString());
				}
			}
		}
	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List getRelationSCRuleConfigList() {
		return this.relationSCRuleConfigList;
	}
}
