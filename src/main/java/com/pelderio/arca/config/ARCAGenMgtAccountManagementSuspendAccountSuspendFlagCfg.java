/*
 * Reads the suspend-flag element into a map from attribute name to value. Each suspend-attribute
 * child contributes one entry, taken from its attribute and value XML attributes rather than from
 * its text, and other child tags raise an alert.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenMgtAccountManagementSuspendAccountSuspendFlagCfg {
	
	/********** PRIVATE ATTRIBUTES **********/
	
	private Map attributeNameToValueMap; // <ARCAAttributeName,String>
	
	/********** STATIC ATTRIBUTES **********/
	
	private static final String XML_TAG_SUSPEND_ATTRIBUTE = "suspend-attribute";
	private static final String XML_ATTR_ATTRIBUTE = "attribute";
	private static final String XML_ATTR_VALUE = "value";
	
	/********** PUBLIC METHODS **********/
	
	public ARCAGenMgtAccountManagementSuspendAccountSuspendFlagCfg(Element accountManagementSuspendAccountSuspendFlagElement) {
		
		// Created up front so the map is empty rather than null when no suspend-attribute is
		// given.
		this.attributeNameToValueMap = new HashMap(); //<ARCAAttributeName,String>
		
		String accountManagementSuspendAccountSuspendFlagConfigLocation = "/general/management/account-management/suspend-account/suspend-flag";
		
		for(Node currentSubNode=accountManagementSuspendAccountSuspendFlagElement.getFirstChild(); currentSubNode!=null; currentSubNode=currentSubNode.getNextSibling()) {
			if (!(currentSubNode instanceof Element)) {
				continue;
			}
			
			Element currentSubElement = (Element)currentSubNode;
			String subElementName = currentSubElement.getNodeName();

			if (subElementName.equalsIgnoreCase(XML_TAG_SUSPEND_ATTRIBUTE)) {
				// Reads XML attributes with getAttribute, not child text, so an empty
				// suspend-attribute element does not hit the getFirstChild null case the text
				// readers have.
				ARCAAttributeName attributeName = new ARCAAttributeName(currentSubElement.getAttribute(XML_ATTR_ATTRIBUTE));
				String value = currentSubElement.getAttribute(XML_ATTR_VALUE);
				// Map.put replaces the value when an equal ARCAAttributeName key is already
				// present. With two entries naming the same attribute with values A then B, only B
				// remains.
				this.attributeNameToValueMap.put(attributeName, value);
			}
			else {
				ARCALogService.alert(new StringBuffer("[Config] Loading ").append(accountManagementSuspendAccountSuspendFlagConfigLocation)
						.append(" - Unexpected tag: ").append(subElementName).toString());
			}
		}
	}

	/********** GETTERS **********/
	
	public Map getAttributeNameToValueMap() {
		// Returns the internal map itself, not a copy.
		return attributeNameToValueMap;
	}	
}
