/*
 * Collects the text of each attribute child of a DOM element into a set of ARCAAttributeName
 * values, logging other tags on standard error. The cache section parsers take the resulting set
 * as their attribute list.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACtxCacheObjectAttributesCfg {

	private static final String XML_TAG_ATTRIBUTE	= "attribute";

	private Set attributeSet = new HashSet();

	public ARCACtxCacheObjectAttributesCfg (Element rootElement) {
		for (Node currentChild = rootElement.getFirstChild() ; currentChild != null ; currentChild = currentChild.getNextSibling()) {
			if (currentChild instanceof Element) {
				Element currentElement = (Element)currentChild;
				String elementName = currentElement.getNodeName();
				if (elementName.equalsIgnoreCase(XML_TAG_ATTRIBUTE)) {
					attributeSet.add(new ARCAAttributeName(currentElement.getFirstChild().getNodeValue()));
				} else {
					System.err.println(getClass().getName() + ".ARCACtxCacheObjectAttributesCfg() - Tag inattendu : " + elementName);
				}
			}
		}
	}

	/**
	 * Returns the internal set itself, so changes made by a caller show up here.
	 */
	public Set getAttributeSet() {
		return attributeSet;
	}
}
