/*
 * Reads the user-session cache settings, an attribute list, a size and a timeout, from a DOM
 * element's children, matching tags case-insensitively and logging unknown ones. Absent tags leave
 * the empty set and zeros, and a repeated tag overwrites the earlier value.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAConfigurationException;

import java.util.Collections;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACtxCacheUserSessionCfg {

	private Set	attributeSet	= Collections.EMPTY_SET;
	private int size = 0;
	private int timeoutMS = 0;

	private static final String XML_TAG_ATTRIBUTES			= "attributes";
	private static final String XML_TAG_SIZE				= "size";
	private static final String XML_TAG_TIMEOUT				= "timeout";

	public ARCACtxCacheUserSessionCfg (Element rootElement) throws ARCAConfigurationException {
		for (Node currentChild = rootElement.getFirstChild() ; currentChild != null ; currentChild = currentChild.getNextSibling()) {
			if (currentChild instanceof Element) {
				Element currentElement = (Element)currentChild;
				String elementName = currentElement.getNodeName();
				if (elementName.equalsIgnoreCase(XML_TAG_ATTRIBUTES)) {
					attributeSet = new ARCACtxCacheObjectAttributesCfg(currentElement).getAttributeSet();
				} else if (elementName.equalsIgnoreCase(XML_TAG_SIZE)) {
					// Both numeric tags must hold a plain integer; empty tags or other text throw
					// and abort the surrounding ARCACtxCacheCfg parse.
					size = Integer.parseInt(currentElement.getFirstChild().getNodeValue());
				} else if (elementName.equalsIgnoreCase(XML_TAG_TIMEOUT)) {
					// Stored in milliseconds, so a timeout of 60 yields 60000.
					timeoutMS = 1000 * Integer.parseInt(currentElement.getFirstChild().getNodeValue());
				} else {
					System.err.println(getClass().getName() + ".ARCACtxCacheUserSessionCfg() - Tag inattendu : " + elementName);
				}
			}
		}
	}

	public Set getAttributeSet() {
		return attributeSet;
	}

	public int getSize() {
		return size;
	}

	public int getTimeoutMS() {
		return timeoutMS;
	}
}
