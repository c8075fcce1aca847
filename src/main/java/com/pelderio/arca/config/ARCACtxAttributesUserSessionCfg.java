/*
 * Reads a user-session context attribute, an ipn and a password, from the child elements of a DOM
 * element, matching tag names case-insensitively. After the scan both values must be non-blank, or
 * the constructor logs the missing path and throws, so a built object holds both. getQueryElement
 * exposes only the URL-encoded ipn, and toString masks the password.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAConfigurationException;
import com.pelderio.arca.ARCAMissingOrInvalidConfigurationElementException;

import java.net.URLEncoder;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACtxAttributesUserSessionCfg extends ARCACtxAttributesObjectCfg {

	private String ipn;
	private String password;

	private static final String XML_TAG_IPN				= "ipn";
	private static final String XML_TAG_PASSWORD		= "password";

	public ARCACtxAttributesUserSessionCfg (String attributeName, Element personElement) throws ARCAConfigurationException {
		super(attributeName);
		for (Node currentChild = personElement.getFirstChild() ; currentChild != null ; currentChild = currentChild.getNextSibling()) {
			if (currentChild instanceof Element) {
				Element currentElement = (Element)currentChild;
				String elementName = currentElement.getNodeName();
				// Only the first child node's value is taken. A childless tag is logged as empty
				// and skipped, and a repeated tag overwrites the earlier one.
				if (currentElement.getFirstChild() != null) {
					String value = currentElement.getFirstChild().getNodeValue();
					if (elementName.equalsIgnoreCase(XML_TAG_IPN))
						ipn = value;
					else if (elementName.equalsIgnoreCase(XML_TAG_PASSWORD))
						password = value;
					else
						System.err.println(getClass().getName() + ".ARCACtxAttributesUserSessionCfg() - Tag inattendu : " + elementName);
				} else {
					System.err.println(getClass().getName() + ".ARCACtxAttributesUserSessionCfg() - Tag vide : " + elementName);
				}
			}
		}
		String location = "context-attributes/user-session#attribute-name=" + attributeName;
		// ipn is checked before password, so when both are missing only the ipn path is reported
		// in the exception.
		if (ipn == null || ipn.trim().length() == 0) {
			System.err.println(getClass().getName() + ".ARCACtxAttributesUserSessionCfg() - Tag manquant ou vide : " + location + '/' + XML_TAG_IPN);
			throw new ARCAMissingOrInvalidConfigurationElementException("Tag manquant ou vide : " + location + '/' + XML_TAG_IPN);
		}
		if (password == null || password.trim().length() == 0) {
			System.err.println(getClass().getName() + ".ARCACtxAttributesUserSessionCfg() - Tag manquant ou vide : " + location + '/' + XML_TAG_PASSWORD);
			throw new ARCAMissingOrInvalidConfigurationElementException("Tag manquant ou vide : " + location + '/' + XML_TAG_PASSWORD);
		}
	}

	public String getIPN() {
		return ipn;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Built from ipn alone; for ipn AB 12 the fragment is ipn=AB+12.
	 */
	public String getQueryElement() {
		return "ipn=" + URLEncoder.encode(ipn);
	}

	@Override
	public String toString() {
		return "ARCACtxAttributesUserSessionCfg [attributeName=" + attributeName + " - ipn=" + ipn + " - password=********]";
	}
}
