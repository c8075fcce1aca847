/*
 * Reads a groups-set context attribute from the child elements of a DOM element, matching tag
 * names case-insensitively. After the scan, arca-name and root-domain must both be non-blank
 * before the object is usable. The parsed values are read back through getters, and
 * getQueryElement turns the arca name into a URL-encoded query fragment for whoever assembles the
 * request. Unknown or empty child tags are only reported on standard error and do not stop
 * parsing.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAConfigurationException;
import com.pelderio.arca.ARCAMissingOrInvalidConfigurationElementException;

import java.net.URLEncoder;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACtxAttributesGroupsSetCfg extends ARCACtxAttributesObjectCfg {

	private String arcaName;
	private String rootDomain;
	/**
	 * Stays true unless a required tag is present. The flag is parsed with Boolean.valueOf, so any
	 * text other than a case-insensitive true, such as yes, turns it off.
	 */
	private boolean required = true;
	/**
	 * Off by default; only a load-groups tag whose text is true, in any case, switches it on.
	 */
	private boolean loadGroups = false;

	private static final String XML_TAG_ARCA_NAME		= "arca-name";
	private static final String XML_TAG_ROOT_DOMAIN		= "root-domain";
	private static final String XML_TAG_REQUIRED		= "required";
	private static final String XML_TAG_LOAD_GROUPS		= "load-groups";

	public ARCACtxAttributesGroupsSetCfg (String attributeName, Element applicationElement) throws ARCAConfigurationException {
		super(attributeName);
		for (Node currentChild = applicationElement.getFirstChild() ; currentChild != null ; currentChild = currentChild.getNextSibling()) {
			if (currentChild instanceof Element) {
				Element currentElement = (Element)currentChild;
				String elementName = currentElement.getNodeName();
				// Only the element's first child node is read, so the text must come first. A
				// repeated tag overwrites the earlier value.
				if (currentElement.getFirstChild() != null) {
					String value = currentElement.getFirstChild().getNodeValue();
					if (elementName.equalsIgnoreCase(XML_TAG_ARCA_NAME))
						arcaName = value;
					else if (elementName.equalsIgnoreCase(XML_TAG_ROOT_DOMAIN))
						rootDomain = value;
					else if (elementName.equalsIgnoreCase(XML_TAG_REQUIRED))
						required = Boolean.valueOf(value).booleanValue();
					else if (elementName.equalsIgnoreCase(XML_TAG_LOAD_GROUPS))
						loadGroups = Boolean.valueOf(value).booleanValue();
					else
						System.err.println(getClass().getName() + ".ARCACtxAttributesGroupsSetCfg() - Tag inattendu : " + elementName);
				} else {
					System.err.println(getClass().getName() + ".ARCACtxAttributesGroupsSetCfg() - Tag vide : " + elementName);
				}
			}
		}
		// Path used only in error messages; for example, attribute name G gives
		// context-attributes/groupsset#attribute-name=G/arca-name.
		String location = "context-attributes/groupsset#attribute-name=" + attributeName;
		if (arcaName == null || arcaName.trim().length() == 0) {
			System.err.println(getClass().getName() + ".ARCACtxAttributesGroupsSetCfg() - Tag manquant ou vide : " + location + '/' + XML_TAG_ARCA_NAME);
			throw new ARCAMissingOrInvalidConfigurationElementException("Tag manquant ou vide : " + location + '/' + XML_TAG_ARCA_NAME);
		}
		if (rootDomain == null || rootDomain.trim().length() == 0) {
			System.err.println(getClass().getName() + ".ARCACtxAttributesGroupsSetCfg() - Tag manquant ou vide : " + location + '/' + XML_TAG_ROOT_DOMAIN);
			throw new ARCAMissingOrInvalidConfigurationElementException("Tag manquant ou vide : " + location + '/' + XML_TAG_ROOT_DOMAIN);
		}
	}

	public String getARCAName() {
		return arcaName;
	}

	/**
	 * Encodes with the platform default charset, so an arca name of A B yields groupsset=A+B.
	 */
	public String getQueryElement() {
		return "groupsset=" + URLEncoder.encode(arcaName);
	}

	public String getRootDomain() {
		return rootDomain;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean loadGroups() {
		return loadGroups;
	}

	@Override
	public String toString() {
		return "ARCACtxAttributesGroupsSetCfg [attributeName=" + attributeName + " - ARCAName=" + arcaName + " - isRequired=" + required + "]";
	}
}
