/*
 * Reads the referential-unit cache settings, a size and a timeout, from a DOM element's children.
 * There is no attribute list here, and any other tag, including attributes, is only logged.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACtxCacheReferentialUnitCfg {

	private int size = 0;
	private int timeoutMS = 0;

	private static final String XML_TAG_SIZE				= "size";
	private static final String XML_TAG_TIMEOUT				= "timeout";

	public ARCACtxCacheReferentialUnitCfg (Element contextElement) throws ARCAConfigurationException {
		for (Node currentChild = contextElement.getFirstChild() ; currentChild != null ; currentChild = currentChild.getNextSibling()) {
			if (currentChild instanceof Element) {
				Element currentElement = (Element)currentChild;
				String elementName = currentElement.getNodeName();
				if (elementName.equalsIgnoreCase(XML_TAG_SIZE)) {
					// An empty size tag has no first child and ends in a NullPointerException.
					size = Integer.parseInt(currentElement.getFirstChild().getNodeValue());
				} else if (elementName.equalsIgnoreCase(XML_TAG_TIMEOUT)) {
					// Converted from seconds to milliseconds, so 10 becomes 10000; unset values
					// stay zero.
					timeoutMS = 1000 * Integer.parseInt(currentElement.getFirstChild().getNodeValue());
				} else {
					System.err.println(getClass().getName() + ".ARCACtxCacheReferentialUnitCfg() - Tag inattendu : " + elementName);
				}
			}
		}
	}

	public int getSize() {
		return size;
	}

	public int getTimeoutMS() {
		return timeoutMS;
	}
}
