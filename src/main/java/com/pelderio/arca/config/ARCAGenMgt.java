/*
 * Reads the management element and dispatches each child tag, compared case-insensitively, either
 * to an ARCAIdentifier built from its text or to a nested reader whose constructor parses that
 * child's own subtree. The result is a tree of read-only config objects that callers reach through
 * the getters, starting here and descending, for example getAccountManagementConfig, then
 * getSuspendAccountConfig, then getSuspendFlagConfig. Child order does not matter. A repeated tag
 * replaces the earlier result, and an absent tag leaves its getter returning null.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenMgt {
	
	/********** PRIVATE ATTRIBUTES **********/
	
	private ARCAGenMgtAccountManagementCfg accountManagementConfig;
	private ARCAGenMgtGenericEntityManagementCfg genericEntityManagementConfig;
	private ARCAGenMgtPersonManagementCfg personManagementConfig;
	private ARCAGenMgtManagementRolesCfg managementRolesConfig;
	/**
	 * Both application ids come from element text and stay null unless their tag is present.
	 */
	private ARCAIdentifier pdmApplicationId;
	private ARCAIdentifier sdmApplicationId;
	
	/********** STATIC ATTRIBUTES **********/
	
	private static final String XML_TAG_SDM_APPLICATION = "sdm-application";
	private static final String XML_TAG_PDM_APPLICATION = "pdm-application";
	private static final String XML_TAG_MANAGEMENT_ROLES = "management-roles";
	private static final String XML_TAG_PERSON_MANAGEMENT = "person-management";
	private static final String XML_TAG_GENERIC_ENTITY_MANAGEMENT = "generic-entity-management";
	private static final String XML_TAG_ACCOUNT_MANAGEMENT = "account-management";
	
	/********** PUBLIC METHODS **********/
	
	public ARCAGenMgt(Element mgtElement) {
				
		// Used only as the location in alert messages for unknown tags.
		String logConfigLocation = "/general/management";
		
		for(Node currentSubNode=mgtElement.getFirstChild(); currentSubNode!=null; currentSubNode=currentSubNode.getNextSibling()) {
			if (!(currentSubNode instanceof Element)) {
				continue;
			}
			
			Element currentSubElement = (Element)currentSubNode;
			String subElementName = currentSubElement.getNodeName();

			if (subElementName.equalsIgnoreCase(XML_TAG_SDM_APPLICATION)) {
				// The sdm-application element must contain text. With none, getFirstChild returns
				// null and the constructor throws NullPointerException.
				sdmApplicationId = new ARCAIdentifier(currentSubElement.getFirstChild().getNodeValue());
			}
			else if (subElementName.equalsIgnoreCase(XML_TAG_PDM_APPLICATION)) {
				pdmApplicationId = new ARCAIdentifier(currentSubElement.getFirstChild().getNodeValue());
			}
			else if (subElementName.equalsIgnoreCase(XML_TAG_MANAGEMENT_ROLES)) {
				// Nested readers run immediately, so any exception or alert from a deeper level
				// surfaces while this constructor is still running.
				managementRolesConfig = new ARCAGenMgtManagementRolesCfg(currentSubElement);
			}
			else if (subElementName.equalsIgnoreCase(XML_TAG_PERSON_MANAGEMENT)) {
				personManagementConfig = new ARCAGenMgtPersonManagementCfg(currentSubElement);
			}
			else if (subElementName.equalsIgnoreCase(XML_TAG_GENERIC_ENTITY_MANAGEMENT)) {
				genericEntityManagementConfig = new ARCAGenMgtGenericEntityManagementCfg(currentSubElement);
			}
			else if (subElementName.equalsIgnoreCase(XML_TAG_ACCOUNT_MANAGEMENT)) {
				accountManagementConfig = new ARCAGenMgtAccountManagementCfg(currentSubElement);
			}
			else {
				// An unknown tag such as foo logs [Config] Loading /general/management -
				// Unexpected tag: foo and is otherwise ignored.
				ARCALogService.alert(new StringBuffer("[Config] Loading ").append(logConfigLocation)
						.append(" - Unexpected tag: ").append(subElementName).toString());
			}
		}
	}

	/********** GETTERS **********/
	
	public ARCAGenMgtAccountManagementCfg getAccountManagementConfig() {
		return accountManagementConfig;
	}

	public ARCAGenMgtGenericEntityManagementCfg getGenericEntityManagementConfig() {
		return genericEntityManagementConfig;
	}

	public ARCAGenMgtManagementRolesCfg getManagementRolesConfig() {
		return managementRolesConfig;
	}

	public ARCAIdentifier getPDMApplicationId() {
		return pdmApplicationId;
	}

	public ARCAGenMgtPersonManagementCfg getPersonManagementConfig() {
		return personManagementConfig;
	}

	public ARCAIdentifier getSDMApplicationId() {
		return sdmApplicationId;
	}
}
