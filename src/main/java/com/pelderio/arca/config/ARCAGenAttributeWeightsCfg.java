/*
 * Collects every attribute-weight child of an attribute-weights element into a list of
 * ARCAGenAttributeWeightCfg, in document order. Other child elements are reported through
 * ARCALogService.alert and skipped.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenAttributeWeightsCfg {

	private static final String XML_TAG_ATTRIBUTE_WEIGHT = "attribute-weight";

	/**
	 * Raw list whose entries are all ARCAGenAttributeWeightCfg objects; two entries for the same
	 * attribute are kept as separate items.
	 */
	private List attributeWeightConfigList = new ArrayList();

	public ARCAGenAttributeWeightsCfg(Element attributeWeightsElement) {

		final String configLocation = "/general/attribute-weights";

		for (Node currentChild = attributeWeightsElement.getFirstChild(); currentChild != null; currentChild = currentChild
				.getNextSibling()) {

			if (!(currentChild instanceof Element)) {
				continue;
			}

			Element currentElement = (Element) currentChild;
			String elementName = currentElement.getNodeName();

			if (elementName.equalsIgnoreCase(XML_TAG_ATTRIBUTE_WEIGHT)) {
				attributeWeightConfigList.add(new ARCAGenAttributeWeightCfg(currentElement));
			} else {
				ARCALogService.alert(new StringBuffer("[Config] Loading ").append(configLocation).append(
						" - Unexpected tag: ").append(elementName).toString());
			}
		}
	}

	/**
	 * Returns the field itself, so changes a caller makes to the list show up in this object.
	 */
	public List getAttributeWeightConfigList() {
		return attributeWeightConfigList;
	}

}
