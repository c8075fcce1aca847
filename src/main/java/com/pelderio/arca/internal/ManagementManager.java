package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.config.ARCAGenConfig;

// ==================================================
// Management
// ==================================================

public class ManagementManager {
	// SDM application identifier
	private ARCAIdentifier sdmApplicationId;
	
	// PDM application identifier
	private ARCAIdentifier pdmApplicationId;
	
	// Information for the management of managed roles
	private ManagementRoleManager managementRoleManager;

	// Information needed for the management of users
	private PersonManagementInfo personManagementInfo;
	
	// Information for the management of generic entities
	private GenericEntityManagementInfo genericEntityManagementInfo;

	// Information needed for the management of accounts
	private AccountManagementInfo accountManagementInfo;
	
	/**
	 * Creates every management sub-object eagerly. ManagementRoleManager can throw
	 * ARCASystemException, which aborts construction before the person, generic entity and account
	 * information are built.
	 */
	public ManagementManager(ARCAGenConfig generalConfig) throws ARCASystemException {
		// Both application identifiers are stored as configuration returns them, with no null
		// check.
		sdmApplicationId = generalConfig.getManagementConfig().getSDMApplicationId();
		pdmApplicationId = generalConfig.getManagementConfig().getPDMApplicationId();
		managementRoleManager = new ManagementRoleManager(generalConfig.getManagementConfig().getManagementRolesConfig());
		personManagementInfo = new PersonManagementInfo(generalConfig.getManagementConfig().getPersonManagementConfig());
		genericEntityManagementInfo = new GenericEntityManagementInfo(generalConfig.getManagementConfig().getGenericEntityManagementConfig());
		accountManagementInfo = new AccountManagementInfo(generalConfig.getManagementConfig().getAccountManagementConfig());
	}

	/**
	 * @return Returns the accountManagementInfo.
	 */
	public AccountManagementInfo getAccountManagementInfo() {
		return accountManagementInfo;
	}

	/**
	 * @return Returns the genericEntityManagementInfo.
	 */
	public GenericEntityManagementInfo getGenericEntityManagementInfo() {
		return genericEntityManagementInfo;
	}

	public ManagementRoleManager getManagementRoleManager() {
		return managementRoleManager;
	}

	/**
	 * @return Returns the pdmApplicationId.
	 */
	public ARCAIdentifier getPDMApplicationId() {
		return pdmApplicationId;
	}

	/**
	 * @return Returns the personManagementInfo.
	 */
	public PersonManagementInfo getPersonManagementInfo() {
		return personManagementInfo;
	}

	/**
	 * @return Returns the sdmApplicationId.
	 */
	public ARCAIdentifier getSDMApplicationId() {
		return sdmApplicationId;
	}
	
}
