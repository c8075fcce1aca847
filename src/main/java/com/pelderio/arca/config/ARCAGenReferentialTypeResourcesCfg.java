/*
 * Parses a referential's type-resources element into one default Properties set and a map from
 * language tag to Properties. Both kinds of child are read by the shared properties helper, which
 * is given a path locating the element plus the names resource and type. Each resources element is
 * filed under the value of its xml:lang attribute.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* Configuration read access for referential type resources features.
*/
public class ARCAGenReferentialTypeResourcesCfg {

	/* private constants */

	private static final String XML_ATTR_XML_LANG = "xml:lang";
	private static final String XML_TAG_DEFAULT_RESOURCES = "default-resources";
	private static final String XML_TAG_RESOURCES = "resources";

	/* private attributes */

	private Properties defaultResources;
	private Map langToResourcesMap;

	/**
	* Constructor.
	*/
	public ARCAGenReferentialTypeResourcesCfg ( final Element rootElement, final String referentialType, final String referentialName ) {
		// Created before the loop, so the getter returns an empty map, not null, when no resources
		// element exists; defaultResources, by contrast, stays null without a default-resources
		// element.
		this.langToResourcesMap = new HashMap();
		for ( Node currentChild = rootElement.getFirstChild() ; currentChild != null ; currentChild = currentChild.getNextSibling() ) {
			if ( currentChild instanceof Element ) {
				final Element currentElement = (Element) currentChild;
				final String elementName = currentElement.getNodeName();
				if ( elementName.equalsIgnoreCase(XML_TAG_DEFAULT_RESOURCES) ) {
					this.defaultResources = new ARCACommonPropertiesCfg(
						currentElement,
						new StringBuffer("/general/referentials/referential#type=").append(referentialType).append("#name=").append(referentialName).append("/type-resources/").append(XML_TAG_DEFAULT_RESOURCES).toString(),
						"resource",
						"type"
					).getProperties();
				} else if ( elementName.equalsIgnoreCase(XML_TAG_RESOURCES) ) {
					// Read by the qualified attribute name; for two resources elements with the
					// same language, the later Properties replaces the earlier one.
					final String lang = currentElement.getAttribute(XML_ATTR_XML_LANG);
					final Properties resources = new ARCACommonPropertiesCfg(
						currentElement,
						new StringBuffer("/general/referentials/referential#type=").append(referentialType).append("#name=").append(referentialName).append("/type-resources/").append(XML_TAG_RESOURCES).append("#").append(XML_ATTR_XML_LANG).append("=").append(lang).toString(),
						"resource",
						"type"
					).getProperties();
					this.langToResourcesMap.put(lang,resources);
				} else {
					ARCALogService.alert(
						new StringBuffer("[Config] Loading /general/referentials/referential#type=").append(referentialType).append("#name=").append(referentialName).append("/type-resources - Unexpected tag: ").append(elementName).toString()
					);
				}
			}
		}
	}

	public Properties getDefaultResources () {
		return this.defaultResources;
	}

	/**
	 * Returns the live map itself, so callers see and can change the stored entries.
	 */
	public Map getLangToResourcesMap () {
		return this.langToResourcesMap;
	}

}
