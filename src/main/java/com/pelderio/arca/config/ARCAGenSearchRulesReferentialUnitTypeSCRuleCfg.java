/*
 * Builds one referential unit type SC rule from its XML element: the referential-name attribute,
 * an optional default-rule child and any number of value-rule children, each child parsed by
 * ARCACommonCombinabilityCfg. A location string for this rule is built first and passed down,
 * extended for each child, so child parsers and alerts can name the exact element. Child tags are
 * matched ignoring case, and non-element nodes such as whitespace text or comments are skipped.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenSearchRulesReferentialUnitTypeSCRuleCfg {
	// XML tags
	private static final String XML_TAG_DEFAULT_RULE = "default-rule";
	private static final String XML_TAG_VALUE_RULE = "value-rule";
	// XML attributes
	private static final String XML_ATTR_VALUE = "value";
	private static final String XML_ATTR_REFERENTIAL_NAME = "referential-name";

	private String referentialName;
	private ARCACommonCombinabilityCfg defaultCombinabilityConfig;
	/**
	 * Keyed by each value-rule's value attribute; a repeated value replaces the earlier entry, so
	 * the last one in document order wins.
	 */
	private Map valueToCombinabilityConfigMap = new HashMap();

	public ARCAGenSearchRulesReferentialUnitTypeSCRuleCfg(Element rootElement) {
		this.referentialName = rootElement.getAttribute(XML_ATTR_REFERENTIAL_NAME);

		// Compute configuration location string
		String configLocation =
			new StringBuffer("/general/search-rules/referential-unit-type-sc-rules/referential-unit-type-sc-rule#")
			.append(XML_ATTR_REFERENTIAL_NAME)
			.append("=")
			.append(this.referentialName)
			.toString();

		// Parse rule items
		for (Node currentChild = rootElement.getFirstChild(); currentChild != null; currentChild = currentChild.getNextSibling()) {
			if (currentChild instanceof Element) {
				Element currentElement = (Element)currentChild;
				String elementName = currentElement.getNodeName();

				// A second default-rule overwrites the first; if none appears,
				// getDefaultCombinabilityConfig returns null.
				if (elementName.equalsIgnoreCase(XML_TAG_DEFAULT_RULE)) {
					// Default rule
					this.defaultCombinabilityConfig = new ARCACommonCombinabilityCfg(
						currentElement,
						new StringBuffer(configLocation)
							.append("/")
							.append(XML_TAG_DEFAULT_RULE)
							.toString()
					);
				} else if (elementName.equalsIgnoreCase(XML_TAG_VALUE_RULE)) {
					// Value rule
					String value = currentElement.getAttribute(XML_ATTR_VALUE);
					// Example: referential name 'site' and value 'A' give the location
					// .../referential-unit-type-sc-rule#referential-name=site/value-rule#value=A.
					ARCACommonCombinabilityCfg combinabilityConfig = new ARCACommonCombinabilityCfg(
						currentElement,
						new StringBuffer(configLocation)
							.append("/")
							.append(XML_TAG_VALUE_RULE)
							.append("#")
							.append(XML_ATTR_VALUE)
							.append("=")
							.append(value)
							.toString()
					);
					this.valueToCombinabilityConfigMap.put(value, combinabilityConfig);
				} else {
					// Unknown tags are only logged; loading continues with the next sibling.
					ARCALogService.alert(
						new StringBuffer("[Config] Loading ")
							.append(configLocation)
							.append(" - Unexpected tag: ")
							.append(elementName).toString());
				}
			}
		}
	}

	public ARCACommonCombinabilityCfg getDefaultCombinabilityConfig() {
		return this.defaultCombinabilityConfig;
	}

	public String getReferentialName() {
		return this.referentialName;
	}

	public Map getValueToCombinabilityConfigMap() {
		return this.valueToCombinabilityConfigMap;
	}
}
