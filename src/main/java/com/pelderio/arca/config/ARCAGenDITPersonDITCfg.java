/*
 * Reads a person-dit configuration element and keeps only the text of its context-auth-base-dn
 * child, as an ARCAIdentifier that stays null when that child is absent.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenDITPersonDITCfg {
	
	/***** PRIVATE ATTRIBUTES *****/
	
	private ARCAIdentifier contextAuthBaseId;
	
	/*****  STATIC ATTRIBUTES *****/
	
	private static final String XML_TAG_CONTEXT_AUTH_BASE_DN = "context-auth-base-dn";
	
	/***** PUBLIC METHODS *****/
	
	public ARCAGenDITPersonDITCfg(Element personDITElement) {

		for(Node currentSubNode=personDITElement.getFirstChild(); currentSubNode!=null; currentSubNode=currentSubNode.getNextSibling()) {
			if (!(currentSubNode instanceof Element)) {
				continue;
			}
			Element currentSubElement = (Element)currentSubNode;
			String subElementName = currentSubElement.getNodeName();
			
			if (subElementName.equalsIgnoreCase(XML_TAG_CONTEXT_AUTH_BASE_DN)) {
				// A repeated context-auth-base-dn overwrites the earlier one. An empty one throws,
				// since getFirstChild returns null.
				contextAuthBaseId = new ARCAIdentifier(currentSubElement.getFirstChild().getNodeValue());
			}
			else {
				// Unlike the object-dit reader, this reader logs unknown tags as alerts.
				ARCALogService.alert(new StringBuffer("[Config] Loading ").append("/general/dit/person-dit")
						.append(" - Unexpected tag: ").append(subElementName).toString());
			}
		}
	}
	
	/********** GETTERS **********/
	
	public ARCAIdentifier getContextAuthBaseId() {
		return contextAuthBaseId;
	}
}
