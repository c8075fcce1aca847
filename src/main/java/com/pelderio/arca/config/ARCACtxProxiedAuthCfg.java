/*
 * Reads the ipn and password values of a proxied-auth element from the text of its matching child
 * elements, compared case-insensitively. Any other child element is reported on standard error.
 */
package com.pelderio.arca.config;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACtxProxiedAuthCfg {
	
	private static final String XML_TAG_IPN = "ipn";
	private static final String XML_TAG_PASSWORD = "password";

	private String ipn;
	private String password;
	
	public ARCACtxProxiedAuthCfg (Element personElement) {

		for (Node currentChild = personElement.getFirstChild();
		currentChild != null; currentChild = currentChild.getNextSibling()) {
			
			if (!(currentChild instanceof Element)) {
				continue;
			}
			
			Element currentElement = (Element) currentChild;
			String elementName = currentElement.getNodeName();
			
			if(elementName.equalsIgnoreCase(XML_TAG_IPN)) {
				// Each value is the first child node's value; if a tag appears twice, the later
				// one overwrites the earlier.
				ipn = currentElement.getFirstChild().getNodeValue();
			} else if(elementName.equalsIgnoreCase(XML_TAG_PASSWORD)) {
				password = currentElement.getFirstChild().getNodeValue();
			} else {
				System.err.println(getClass().getName() +
						".ARCACtxProxiedAuthCfg() - Tag inattendu : " +
						elementName);
			}
			
		}
	}	
	
	public String getIPN() {
		return ipn;
	}

	public String getPassword() {
		return password;
	}
	
}
