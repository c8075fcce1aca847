/*
 * Collects attribute names from the child elements of a configuration element. The constructor
 * walks the direct children once. It wraps the text of each attribute element, with the tag
 * compared case-insensitively, in an attribute name object and adds it to a hash set. Any other
 * element tag raises an alert naming the configuration location.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACommonAttributeSetCfg {

	private static final String XML_TAG_ATTRIBUTE = "attribute";

	// Matrice des interactions
    // Objectif : charger une liste d'objets ARCAAttributeName (= nom d'attribut)
	private Set /* ARCAAttributeName */ attributeNameSet = new HashSet();

	public ARCACommonAttributeSetCfg(Element parentElement, String configLocation) {

		for (Node msg = parentElement.getFirstChild(); msg != null; msg = msg.getNextSibling()) {
			if (msg instanceof Element) {

				String tagName = ((Element) msg).getNodeName();

				if (tagName.equalsIgnoreCase(XML_TAG_ATTRIBUTE)) {
					attributeNameSet.add(new ARCAAttributeName(msg.getFirstChild().getNodeValue()));
				} else {
					ARCALogService.alert(new StringBuffer("[Config] Loading ").append(configLocation).append(" - Unexpected tag: ").append(tagName).toString());
				}
			}
		}
	}

	/**
	 * Returns the internal set itself, so a caller's changes affect this configuration.
	 */
	public Set getAttributeNameSet() {
		return this.attributeNameSet;
	}

}
