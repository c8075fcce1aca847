/*
 * Reads the audit-change element. Its only expected child, hidden-attributes, is turned by
 * ARCACommonAttributeSetCfg into a set of attribute names, and the set stays null when that child
 * is absent.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenLogAuditChangeCfg {
	
	/********** PRIVATE ATTRIBUTES **********/
	
	private Set hiddenAttributeNameSet; // <ARCAAttributeName>
	
	/********** STATIC ATTRIBUTES **********/
	
	private static final String XML_TAG_HIDDEN_ATTRIBUTES = "hidden-attributes";
	
	/********** PUBLIC METHODS **********/
	
	public ARCAGenLogAuditChangeCfg(Element auditChangeElement) {
		
		for(Node currentSubNode=auditChangeElement.getFirstChild(); currentSubNode!=null; currentSubNode=currentSubNode.getNextSibling()) {
			if (!(currentSubNode instanceof Element)) {
				continue;
			}

			Element currentSubElement = (Element)currentSubNode;
			String subElementName = currentSubElement.getNodeName();
			
			if (subElementName.equalsIgnoreCase(XML_TAG_HIDDEN_ATTRIBUTES)) {
				// The location given to the helper is the audit-change path itself, without the
				// hidden-attributes tag appended.
				ARCACommonAttributeSetCfg auditChangeHiddenAttributesConfig =
					new ARCACommonAttributeSetCfg(currentSubElement, "/general/log/audit-change");
				// A repeated hidden-attributes tag replaces the earlier set rather than merging
				// with it.
				hiddenAttributeNameSet = auditChangeHiddenAttributesConfig.getAttributeNameSet();
			}
			else {
				ARCALogService.alert(new StringBuffer("[Config] Loading ").append("/general/log/audit-change")
						.append(" - Unexpected tag: ").append(subElementName).toString());
			}
		}
	}

	/********** GETTERS ***********/
	
	public Set getHiddenAttributeNameSet() {
		// May return null, so callers check before use.
		return hiddenAttributeNameSet;
	}
}
