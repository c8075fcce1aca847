/*
 * Reads the unsuspend-account element, turning its delete-attributes child into a set of attribute
 * names through ARCACommonAttributeSetCfg. The set is null when that child is absent, and other
 * tags are logged as alerts.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenMgtAccountManagementUnsuspendAccountCfg {
	
	/********** PRIVATE ATTRIBUTES **********/
	
	private Set deleteAttributeNameSet; // <ARCAAttributeName>
	
	/********** STATIC ATTRIBUTES **********/
	
	private static final String XML_TAG_DELETE_ATTRIBUTES = "delete-attributes";
	
	/********** PUBLIC METHODS **********/
	
	public ARCAGenMgtAccountManagementUnsuspendAccountCfg(Element accountManagementUnsuspendAccountElement) {
		
		String accountManagementUnsuspendAccountConfigLocation = "/general/management/account-management/unsuspend-account";
		
		for(Node currentSubNode=accountManagementUnsuspendAccountElement.getFirstChild(); currentSubNode!=null; currentSubNode=currentSubNode.getNextSibling()) {
			if (!(currentSubNode instanceof Element)) {
				continue;
			}
			
			Element currentSubElement = (Element)currentSubNode;
			String subElementName = currentSubElement.getNodeName();

			if (subElementName.equalsIgnoreCase(XML_TAG_DELETE_ATTRIBUTES)) {
				// The helper gets the full path
				// /general/management/account-management/unsuspend-account/delete-attributes as
				// its location.
				ARCACommonAttributeSetCfg unsuspendAccountDeleteAttributesConfig =
					new ARCACommonAttributeSetCfg(currentSubElement, 
							new StringBuffer(accountManagementUnsuspendAccountConfigLocation)
							.append("/").append(XML_TAG_DELETE_ATTRIBUTES).toString());
				// A repeated delete-attributes replaces the earlier set instead of adding to it.
				this.deleteAttributeNameSet = unsuspendAccountDeleteAttributesConfig.getAttributeNameSet();
			}
			else {
				ARCALogService.alert(new StringBuffer("[Config] Loading ").append(accountManagementUnsuspendAccountConfigLocation)
						.append(" - Unexpected tag: ").append(subElementName).toString());
			}
		}
	}
	
	/********** GETTERS **********/
	
	public Set getDeleteAttributeNameSet() {
		// Returns the set held by this object, so callers must handle null.
		return deleteAttributeNameSet;
	}	
}
