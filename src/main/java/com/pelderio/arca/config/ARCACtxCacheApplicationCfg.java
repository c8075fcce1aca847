/*
 * Reads the application cache settings, an attribute list and a timeout, from the child elements
 * of a DOM element; absent tags leave an empty attribute set and a zero timeout.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAConfigurationException;

import java.util.Collections;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACtxCacheApplicationCfg {

	protected Set	attributeSet	= Collections.EMPTY_SET;
	protected int timeoutMS			= 0;

	protected static final String XML_TAG_ATTRIBUTES			= "attributes";
	protected static final String XML_TAG_TIMEOUT				= "timeout";

	public ARCACtxCacheApplicationCfg (Element rootElement) throws ARCAConfigurationException {
		for (Node currentChild = rootElement.getFirstChild() ; currentChild != null ; currentChild = currentChild.getNextSibling()) {
			if (currentChild instanceof Element) {
				Element currentElement = (Element)currentChild;
				String elementName = currentElement.getNodeName();
				if (elementName.equalsIgnoreCase(XML_TAG_ATTRIBUTES)) {
					// The attribute list is parsed by ARCACtxCacheObjectAttributesCfg; a second
					// attributes tag replaces the first set.
					attributeSet = new ARCACtxCacheObjectAttributesCfg(currentElement).getAttributeSet();
				} else if (elementName.equalsIgnoreCase(XML_TAG_TIMEOUT)) {
					// The timeout is given in seconds, so 30 becomes 30000 ms. An empty tag or
					// non-numeric text throws at parse time.
					timeoutMS = 1000 * Integer.parseInt(currentElement.getFirstChild().getNodeValue());
				} else {
					System.err.println(getClass().getName() + ".ARCACtxCacheApplicationCfg() - Tag inattendu : " + elementName);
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
