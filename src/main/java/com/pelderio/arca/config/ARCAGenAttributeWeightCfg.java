/*
 * Reads one attribute-weight element's attribute and weight XML attributes, wrapping the name in
 * ARCAAttributeName and parsing the weight as an Integer.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.elements.ARCAAttributeName;

import org.w3c.dom.Element;

public class ARCAGenAttributeWeightCfg {

	private static final String XML_ATTR_ATTRIBUTE = "attribute";
	private static final String XML_ATTR_WEIGHT = "weight";
	
	private ARCAAttributeName attributeName;
	private Integer weight;
	
	public ARCAGenAttributeWeightCfg(Element rootElement) {
		this.attributeName = new ARCAAttributeName(rootElement.getAttribute(XML_ATTR_ATTRIBUTE));
		// Integer.valueOf accepts decimal text such as "5", giving 5; any non-numeric value throws
		// NumberFormatException.
		this.weight = Integer.valueOf(rootElement.getAttribute(XML_ATTR_WEIGHT));
	}

	public ARCAAttributeName getAttributeName() {
		return attributeName;
	}

	public Integer getWeight() {
		return weight;
	}	
	

}
