/*
 * Reads the ipn and password values from the text of the matching child elements of a context-auth
 * element, compared case-insensitively, and reports any other child tag on standard error.
 */
package com.pelderio.arca.config;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACtxContextAuthCfg {

	private static final String XML_TAG_IPN ="ipn";
	private static final String XML_TAG_PASSWORD ="password";

	private String ipn;
	private String password;
	
	public ARCACtxContextAuthCfg(Element personElement) {

		for (Node currentChild = personElement.getFirstChild();
		currentChild != null; currentChild = currentChild.getNextSibling()) {

			if(!(currentChild instanceof Element)) {
				continue;
			}
			
			Element currentElement = (Element)currentChild;
			String elementName = currentElement.getNodeName();

			if(elementName.equalsIgnoreCase(XML_TAG_IPN)) {
				// Requires the element to have a child node: for an empty element getFirstChild()
				// returns null and reading its value throws NullPointerException. A repeated tag
				// overwrites the earlier value.
				ipn = currentElement.getFirstChild().getNodeValue();
			} else if(elementName.equalsIgnoreCase(XML_TAG_PASSWORD)) {
				password = currentElement.getFirstChild().getNodeValue();
			} else {
				System.err.println(getClass().getName() + 
						".ARCACtxContextAuthCfg() - Tag inattendu : " +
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
