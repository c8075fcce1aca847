/*
 * Reads the base-url and base-url-aux strings of a context's general-config element from the text
 * of those child elements. Any other child element is reported on standard error and ignored, and
 * a missing one leaves its field null.
 */
package com.pelderio.arca.config;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACtxGeneralCfg {

	private static final String XML_TAG_BASE_URL = "base-url";
	private static final String XML_TAG_BASE_URL_AUX = "base-url-aux";
		
	private String baseURL;
	private String baseURLAux;
	
	public ARCACtxGeneralCfg(Element generalElement) {

		for (Node currentChild = generalElement.getFirstChild();
		currentChild != null; currentChild = currentChild.getNextSibling()) {

			if(!(currentChild instanceof Element)) {
				continue;
			}

			Element currentElement = (Element)currentChild;
			String elementName = currentElement.getNodeName();

			if(elementName.equalsIgnoreCase(XML_TAG_BASE_URL)) {
				// The first child node's value is kept as is, without trimming, so whitespace
				// around the text in the XML stays part of the URL.
				baseURL = currentElement.getFirstChild().getNodeValue();
			} else if(elementName.equalsIgnoreCase(XML_TAG_BASE_URL_AUX)) {
				baseURLAux = currentElement.getFirstChild().getNodeValue();
			} else {
				System.err.println(getClass().getName() + 
						".ARCACtxGeneralCfg() - Tag inattendu : " +
						elementName);
			}

		}
				
	}

	public String getBaseURL() {
		return baseURL;
	}
	
	public String getBaseURLAux() {
		return baseURLAux;
	}

}
