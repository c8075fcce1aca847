/*
 * Reads the suspend-account element. Its one expected child, suspend-flag, is passed to
 * ARCAGenMgtAccountManagementSuspendAccountSuspendFlagCfg to build the attribute-to-value map, and
 * other child tags are logged as alerts and ignored.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenMgtAccountManagementSuspendAccountCfg {
	
	/********** PRIVATE ATTRIBUTES **********/
	
	private ARCAGenMgtAccountManagementSuspendAccountSuspendFlagCfg suspendFlagConfig;
	
	/********** STATIC ATTRIBUTES **********/

	private static final String XML_TAG_SUSPEND_FLAG = "suspend-flag";
		
	/********** PUBLIC METHODS **********/
	
	public ARCAGenMgtAccountManagementSuspendAccountCfg(Element accountManagementSuspendAccountElement) {
		
		String accountManagementSuspendAccountConfigLocation = "/general/management/account-management/suspend-account";
		
		for(Node currentSubNode=accountManagementSuspendAccountElement.getFirstChild(); currentSubNode!=null; currentSubNode=currentSubNode.getNextSibling()) {
			if (!(currentSubNode instanceof Element)) {
				continue;
			}
			
			Element currentSubElement = (Element)currentSubNode;
			String subElementName = currentSubElement.getNodeName();

			if (subElementName.equalsIgnoreCase(XML_TAG_SUSPEND_FLAG)) {
				// A second suspend-flag replaces the first reader, so its entries are not merged
				// with the earlier ones.
				suspendFlagConfig = new ARCAGenMgtAccountManagementSuspendAccountSuspendFlagCfg(currentSubElement);
			}
			else {
				ARCALogService.alert(new StringBuffer("[Config] Loading ").append(accountManagementSuspendAccountConfigLocation)
						.append(" - Unexpected tag: ").append(subElementName).toString());
			}
		}
	}

	/********** GETTERS **********/
	
	public ARCAGenMgtAccountManagementSuspendAccountSuspendFlagCfg getSuspendFlagConfig() {
		// Null when suspend-account had no suspend-flag child. Otherwise the map inside is never
		// null.
		return suspendFlagConfig;
	}	
}
