/*
 * Reads the application and groups-set RDN strings of a generic-entity-domain-dit element from the
 * first child node of each matching child element. Tag names match case-insensitively, a repeated
 * tag overwrites the earlier value, and missing tags leave null. Other tags are reported through
 * ARCALogService.alert.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenDITGenericEntityDomainDITCfg {

	private static final String XML_TAG_APPLICATION_RDN = "application-rdn";
	private static final String XML_TAG_GROUPSSET_RDN = "groupsset-rdn";
	
	private String applicationRDN;
	private String groupsSetRDN;
	
	public ARCAGenDITGenericEntityDomainDITCfg(Element genericEntityDomainDITElement) {

		for (Node currentChild = genericEntityDomainDITElement.getFirstChild();
		currentChild != null; currentChild = currentChild.getNextSibling()) {

			if(!(currentChild instanceof Element)) {
				continue;
			}

			Element currentElement = (Element) currentChild;
			String elementName = currentElement.getNodeName();

			if (elementName.equalsIgnoreCase(XML_TAG_APPLICATION_RDN)) {
				// The node value is kept as is, without trimming, so whitespace around the RDN in
				// the XML becomes part of it.
				applicationRDN = currentElement.getFirstChild().getNodeValue();
            } else if (elementName.equalsIgnoreCase(XML_TAG_GROUPSSET_RDN)) {
            	groupsSetRDN = currentElement.getFirstChild().getNodeValue();
            } else {
            	ARCALogService.alert(new StringBuffer("[Config] Loading /general/dit/generic-entity-domain-dit - Unexpected tag: ").append(elementName).toString());
			}
		}
	}

	public String getApplicationRDN() {
		return applicationRDN;
	}

	public String getGroupsSetRDN() {
		return groupsSetRDN;
	}

}
