/*
 * Reads the application user context DIT settings: the container RDN as a plain string and the
 * context RDN attribute wrapped in ARCAAttributeName, each from the first text of its child
 * element. Other child elements are reported through ARCALogService.alert and skipped.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenDITApplicationUserContextDITCfg {

	private static final String XML_TAG_CONTAINER_RDN = "container-rdn";
	private static final String XML_TAG_CONTEXT_RDN_ATTRIBUTE = "context-rdn-attribute";

	private String containerRDN;
	private ARCAAttributeName contextRDNAttributeName;

	public ARCAGenDITApplicationUserContextDITCfg(Element applicationUserContextDITElement) {

		for (Node currentChild = applicationUserContextDITElement.getFirstChild(); currentChild != null; currentChild = currentChild
				.getNextSibling()) {

			if (!(currentChild instanceof Element)) {
				continue;
			}

			Element currentElement = (Element) currentChild;
			String elementName = currentElement.getNodeName();

			if (elementName.equalsIgnoreCase(XML_TAG_CONTAINER_RDN)) {
				containerRDN = currentElement.getFirstChild().getNodeValue();
			} else if (elementName.equalsIgnoreCase(XML_TAG_CONTEXT_RDN_ATTRIBUTE)) {
				// A repeated context-rdn-attribute tag replaces the earlier name. For an empty
				// element getFirstChild() returns null, so reading its value throws
				// NullPointerException.
				contextRDNAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
			} else {
				ARCALogService.alert(new StringBuffer("[Config] Loading /general/dit/application-user-context-dit - Unexpected tag: ").append(elementName).toString());
			}

		}
	}

	public String getContainerRDN() {
		return containerRDN;
	}

	public ARCAAttributeName getContextRDNAttributeName() {
		return contextRDNAttributeName;
	}

}
