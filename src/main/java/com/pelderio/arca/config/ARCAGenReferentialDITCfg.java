/*
 * Reads a referential's dit element into a base identifier, built from the base-dn text, and an
 * attribute name, built from the rdn-attribute text. Either field stays null when its tag is
 * absent, a repeated tag overwrites the earlier value, and unknown tags only raise an alert.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* Configuration read access for referential DIT features.
*/
public class ARCAGenReferentialDITCfg {

	/* private constants */

	private static final String XML_TAG_BASE_DN = "base-dn";
	private static final String XML_TAG_RDN_ATTRIBUTE = "rdn-attribute";

	/* private attributes */

	private ARCAIdentifier baseId;
	private ARCAAttributeName rdnAttributeName;

	/**
	* Constructor.
	*/
	public ARCAGenReferentialDITCfg ( final Element rootElement, final String referentialType, final String referentialName ) {
		for ( Node currentChild = rootElement.getFirstChild() ; currentChild != null ; currentChild = currentChild.getNextSibling() ) {
			if ( currentChild instanceof Element ) {
				final Element currentElement = (Element) currentChild;
				final String elementName = currentElement.getNodeName();
				if ( elementName.equalsIgnoreCase(XML_TAG_BASE_DN) ) {
					// Only the first child node's value is used, so the element must start with
					// its text; an empty element has no child, and the call throws
					// NullPointerException.
					this.baseId = new ARCAIdentifier(currentElement.getFirstChild().getNodeValue());
				} else if ( elementName.equalsIgnoreCase(XML_TAG_RDN_ATTRIBUTE) ) {
					this.rdnAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
				} else {
					ARCALogService.alert(
						new StringBuffer("[Config] Loading /general/referentials/referential#type=").append(referentialType).append("#name=").append(referentialName).append("/dit - Unexpected tag: ").append(elementName).toString()
					);
				}
			}
		}
	}

	public ARCAIdentifier getBaseId () {
		return this.baseId;
	}

	public ARCAAttributeName getRDNAttributeName () {
		return this.rdnAttributeName;
	}

}
