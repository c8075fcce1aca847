/*
 * Reads the account-management element and builds up to three nested readers, for
 * update-password-admin, suspend-account and unsuspend-account, each parsing its own child
 * element. Tags match case-insensitively and in any order. A repeated tag rebuilds and replaces
 * its reader, an absent one leaves its getter returning null, and any other tag is logged as an
 * alert and skipped.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenMgtAccountManagementCfg {
	
	/********** PRIVATE ATTRIBUTES **********/
	
	private ARCAGenMgtAccountManagementSuspendAccountCfg suspendAccountConfig;
	private ARCAGenMgtAccountManagementUnsuspendAccountCfg unsuspendAccountConfig;
	/**
	 * Filled from the update-password-admin tag and returned by getUpdatePasswordAdminConfig.
	 */
	private ARCAGenMgtAccountManagementUpdatePasswordAdminCfg updatePasswordConfig;
	
	/********** STATIC ATTRIBUTES **********/
	
	private static final String XML_TAG_SUSPEND_ACCOUNT = "suspend-account";
	private static final String XML_TAG_UNSUSPEND_ACCOUNT = "unsuspend-account";
	private static final String XML_TAG_UPDATE_PASSWORD_ADMIN = "update-password-admin";
	
	/********** PUBLIC METHODS **********/
	
	public ARCAGenMgtAccountManagementCfg(Element accountManagementElement) {
		
		// Location text used only in alert messages.
		String accountManagementConfigLocation = "/general/management/account-management";
		
		for(Node currentSubNode=accountManagementElement.getFirstChild(); currentSubNode!=null; currentSubNode=currentSubNode.getNextSibling()) {
			if (!(currentSubNode instanceof Element)) {
				continue;
			}
			
			Element currentSubElement = (Element)currentSubNode;
			String subElementName = currentSubElement.getNodeName();

			if (subElementName.equalsIgnoreCase(XML_TAG_UPDATE_PASSWORD_ADMIN)) {
				// Built eagerly, so a bad wait-ms value inside update-password-admin fails here,
				// during this constructor.
				updatePasswordConfig = new ARCAGenMgtAccountManagementUpdatePasswordAdminCfg(currentSubElement);
			}
			else if (subElementName.equalsIgnoreCase(XML_TAG_SUSPEND_ACCOUNT)) {
				suspendAccountConfig = new ARCAGenMgtAccountManagementSuspendAccountCfg(currentSubElement);
			}
			else if (subElementName.equalsIgnoreCase(XML_TAG_UNSUSPEND_ACCOUNT)) {
				unsuspendAccountConfig = new ARCAGenMgtAccountManagementUnsuspendAccountCfg(currentSubElement);
			}
			else {
				ARCALogService.alert(new StringBuffer("[Config] Loading ").append(accountManagementConfigLocation)
						.append(" - Unexpected tag: ").append(subElementName).toString());
			}
		}
	}

	/********** GETTERS **********/
	
	public ARCAGenMgtAccountManagementSuspendAccountCfg getSuspendAccountConfig() {
		return suspendAccountConfig;
	}

	public ARCAGenMgtAccountManagementUnsuspendAccountCfg getUnsuspendAccountConfig() {
		return unsuspendAccountConfig;
	}

	public ARCAGenMgtAccountManagementUpdatePasswordAdminCfg getUpdatePasswordAdminConfig() {
		// Returns the reader for update-password-admin, or null if that tag was absent.
		return updatePasswordConfig;
	}
}
