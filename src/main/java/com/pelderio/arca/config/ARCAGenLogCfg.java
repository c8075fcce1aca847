/*
 * Reads the log element and hands its audit-change child to ARCAGenLogAuditChangeCfg, keeping the
 * result. It is one level in a chain of readers in which each constructor parses its own element's
 * children.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenLogCfg {
	
	/********** PRIVATE ATTRIBUTES **********/
	
	private ARCAGenLogAuditChangeCfg auditChangeConfig;
	
	/********** STATIC ATTRIBUTES **********/
	
	private static final String XML_TAG_AUDIT_CHANGE = "audit-change";
	
	/********** PUBLIC METHODS **********/
	
	public ARCAGenLogCfg(Element logElement) {
				
		String logConfigLocation = "/general/log";
		
		for(Node currentSubNode=logElement.getFirstChild(); currentSubNode!=null; currentSubNode=currentSubNode.getNextSibling()) {
			if (!(currentSubNode instanceof Element)) {
				continue;
			}

			Element currentSubElement = (Element)currentSubNode;
			String subElementName = currentSubElement.getNodeName();
			
			if (subElementName.equalsIgnoreCase(XML_TAG_AUDIT_CHANGE)) {
				// A second audit-change child replaces the first.
				auditChangeConfig = new ARCAGenLogAuditChangeCfg(currentSubElement);
			}
			else {
				ARCALogService.alert(new StringBuffer("[Config] Loading ").append(logConfigLocation)
						.append(" - Unexpected tag: ").append(subElementName).toString());
			}
		}
	}

	/********** GETTERS **********/
	
	public ARCAGenLogAuditChangeCfg getAuditChangeConfig() {
		// Null when no audit-change tag was present.
		return auditChangeConfig;
	}
}
