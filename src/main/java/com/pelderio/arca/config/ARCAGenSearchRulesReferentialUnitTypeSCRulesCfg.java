/*
 * Collects every referential-unit-type-sc-rule child of the given element into a list in document
 * order, each parsed by ARCAGenSearchRulesReferentialUnitTypeSCRuleCfg. Other element tags are
 * logged as alerts and skipped, and text and comment nodes are ignored.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenSearchRulesReferentialUnitTypeSCRulesCfg {
	// XML tags
	private static final String XML_TAG_REFERENTIAL_UNIT_TYPE_SC_RULE = "referential-unit-type-sc-rule";

	private List referentialUnitTypeSCRuleConfigList = new ArrayList();

	public ARCAGenSearchRulesReferentialUnitTypeSCRulesCfg(Element rootElement) {
		// Compute configuration location string
		String configLocation = "/general/search-rules/referential-unit-type-sc-rules";

		// Parse rule items
		for (Node currentChild = rootElement.getFirstChild(); currentChild != null; currentChild = currentChild.getNextSibling()) {
			if (currentChild instanceof Element) {
				Element currentElement = (Element)currentChild;
				String elementName = currentElement.getNodeName();

				if (elementName.equalsIgnoreCase(XML_TAG_REFERENTIAL_UNIT_TYPE_SC_RULE)) {
					// Referential Unit Type SC rule
					this.referentialUnitTypeSCRuleConfigList.add(new ARCAGenSearchRulesReferentialUnitTypeSCRuleCfg(currentElement));
				} else {
					// An unexpected tag does not stop loading; the remaining siblings are still
					// parsed.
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
	 * Returns the internal list itself, so a caller that changes it changes this configuration.
	 */
	public List getReferentialUnitTypeSCRuleConfigList() {
		return this.referentialUnitTypeSCRuleConfigList;
	}
}
