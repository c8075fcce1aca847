/*
 * Reads the groups-set cache settings, an attribute list and a timeout, from a DOM element's
 * children; missing tags leave an empty set and a zero timeout.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAConfigurationException;

import java.util.Collections;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACtxCacheGroupsSetCfg {

	/**
	 * Holds the immutable empty set until an attributes tag replaces it.
	 */
	private Set	attributeSet	= Collections.EMPTY_SET;
	private int timeoutMS = 0;

	private static final String XML_TAG_ATTRIBUTES			= "attributes";
	private static final String XML_TAG_TIMEOUT				= "timeout";

	public ARCACtxCacheGroupsSetCfg (Element rootElement) throws ARCAConfigurationException {
		for (Node currentChild = rootElement.getFirstChild() ; currentChild != null ; currentChild = currentChild.getNextSibling()) {
			if (currentChild instanceof Element) {
				Element currentElement = (Element)currentChild;
				String elementName = currentElement.getNodeName();
				if (elementName.equalsIgnoreCase(XML_TAG_ATTRIBUTES)) {
					attributeSet = new ARCACtxCacheObjectAttributesCfg(currentElement).getAttributeSet();
				} else if (elementName.equalsIgnoreCase(XML_TAG_TIMEOUT)) {
					// Seconds are converted to milliseconds, so 45 gives 45000. Values above
					// 2147483 overflow the int, and an empty tag or non-numeric text throws.
					timeoutMS = 1000 * Integer.parseInt(currentElement.getFirstChild().getNodeValue());
				} else {
					System.err.println(getClass().getName() + ".ARCACtxCacheGroupsSetCfg() - Tag inattendu : " + elementName);
				}
			}
		}
	}

	public Set getAttributeSet() {
		return attributeSet;
	}

	public int getTimeoutMS() {
		return timeoutMS;
	}
}
