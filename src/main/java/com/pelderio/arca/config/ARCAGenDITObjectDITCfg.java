/*
 * Builds a read-only holder for one object-dit configuration element. The object-class-name
 * attribute is read first, then the direct child elements are scanned once: base-dn text becomes
 * an ARCAIdentifier and rdn-attribute text becomes an ARCAAttributeName. Tag names match
 * case-insensitively, other child tags are logged at debug level and skipped, and a field whose
 * tag is absent stays null.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenDITObjectDITCfg {
	
	/***** PRIVATE ATTRIBUTES *****/
	
	private ARCAIdentifier baseId;
	private String objectClassName;
	private ARCAAttributeName rdnAttributeName;
	
	/*****  STATIC ATTRIBUTES *****/
	
	private static final String XML_ATTR_OBJECT_CLASS_NAME = "object-class-name";
	private static final String XML_TAG_BASE_DN = "base-dn";
	private static final String XML_TAG_RDN_ATTRIBUTE = "rdn-attribute";
	
	/***** PUBLIC METHODS *****/
	
	public ARCAGenDITObjectDITCfg(Element objectDITElement) {

		// INIT OBJECT
		objectClassName = objectDITElement.getAttribute(XML_ATTR_OBJECT_CLASS_NAME);
		
		// Walks only direct children in document order, so if a tag appears twice the later one
		// overwrites the earlier value.
		for(Node currentSubNode=objectDITElement.getFirstChild(); currentSubNode!=null; currentSubNode=currentSubNode.getNextSibling()) {
			// Whitespace text, comments and other non-element nodes between tags are skipped.
			if (!(currentSubNode instanceof Element)) {
				continue;
			}
			
			Element currentSubElement = (Element)currentSubNode;
			String subElementName = currentSubElement.getNodeName();
			
			if (subElementName.equalsIgnoreCase(XML_TAG_BASE_DN)) {
				// The element must hold text. An empty base-dn has no first child, so
				// getFirstChild returns null and the call throws NullPointerException.
				baseId = new ARCAIdentifier(currentSubElement.getFirstChild().getNodeValue());
			}
			else if (subElementName.equalsIgnoreCase(XML_TAG_RDN_ATTRIBUTE)) {
				rdnAttributeName = new ARCAAttributeName(currentSubElement.getFirstChild().getNodeValue());
			}
			else {
				// Unknown tags are only logged, at debug level here, with the object class in the
				// message, e.g. ...#object-class-name=person - Unexpected tag: foo.
				ARCALogService.debug(new StringBuffer("[Config] Loading ").append("/general/dit/object-dit")
						.append("#").append(XML_ATTR_OBJECT_CLASS_NAME).append("=").append(objectClassName)
						.append(" - Unexpected tag: ").append(subElementName).toString());
			}
		}
	}
	
	/***** GETTERS *****/
	
	public ARCAIdentifier getBaseId() {
		return baseId;
	}
	
	public String getObjectClassName() {
		return objectClassName;
	}
	
	public ARCAAttributeName getRDNAttributeName() {
		return rdnAttributeName;
	}
}
