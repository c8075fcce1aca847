/*
 * Reads the update-password-admin element: delete-attributes becomes a set of attribute names via
 * ARCACommonAttributeSetCfg, and wait-ms becomes an int. Tags are matched case-insensitively.
 * Absent tags leave the set null and the wait at zero, and any other tag is logged as an alert.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenMgtAccountManagementUpdatePasswordAdminCfg {
	
	/********** PRIVATE ATTRIBUTES **********/
	
	private Set deleteAttributeNameSet; // <ARCAAttributeName>
	/**
	 * Defaults to 0 when no wait-ms tag is present.
	 */
	private int waitMS;
	
	/********** STATIC ATTRIBUTES **********/
	
	private static final String XML_TAG_DELETE_ATTRIBUTES = "delete-attributes";
	private static final String XML_TAG_WAIT_MS = "wait-ms";
	
	/********** PUBLIC METHODS **********/
	
	public ARCAGenMgtAccountManagementUpdatePasswordAdminCfg(Element accountManagementUpdatePasswordAdminElement) {
		
		String accountManagementUpdatePasswordAdminConfigLocation = "/general/management/account-management/update-password-admin";
		
		for(Node currentSubNode=accountManagementUpdatePasswordAdminElement.getFirstChild(); currentSubNode!=null; currentSubNode=currentSubNode.getNextSibling()) {
			if (!(currentSubNode instanceof Element)) {
				continue;
			}
			
			Element currentSubElement = (Element)currentSubNode;
			String subElementName = currentSubElement.getNodeName();

			if (subElementName.equalsIgnoreCase(XML_TAG_DELETE_ATTRIBUTES)) {
				ARCACommonAttributeSetCfg updatePasswordAdminDeleteAttributesConfig =
					new ARCACommonAttributeSetCfg(currentSubElement, 
							new StringBuffer(accountManagementUpdatePasswordAdminConfigLocation)
							.append("/").append(XML_TAG_DELETE_ATTRIBUTES).toString());
				// Uses the same location scheme as the unsuspend reader, with delete-attributes
				// appended to this element's path. A repeated tag replaces the set.
				this.deleteAttributeNameSet = updatePasswordAdminDeleteAttributesConfig.getAttributeNameSet();
			}
			else if (subElementName.equalsIgnoreCase(XML_TAG_WAIT_MS)) {
				// Integer.parseInt accepts only an optional sign and digits. 250 gives 250, while
				// 250ms or text with surrounding spaces throws NumberFormatException and stops
				// construction, and an empty tag throws NullPointerException first.
				this.waitMS = Integer.parseInt(currentSubElement.getFirstChild().getNodeValue());
			}
			else {
				ARCALogService.alert(new StringBuffer("[Config] Loading ").append(accountManagementUpdatePasswordAdminConfigLocation)
						.append(" - Unexpected tag: ").append(subElementName).toString());
			}
		}
	}
	
	/********** GETTERS **********/
	
	public Set getDeleteAttributeNameSet() {
		return deleteAttributeNameSet;
	}
	
	public int getWaitMS() {
		// Returned as parsed, with no range applied, so a negative number in the file comes
		// through unchanged.
		return waitMS;
	}
}
