package com.pelderio.arca.internal;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCAObject;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.config.ARCAGenMgtManagementRoleCfg;
import com.pelderio.arca.config.ARCAGenMgtManagementRolesCfg;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Indexes ManagementRoleRule objects by exact managed object class name. Lookups pick the list by
 * name, then let that list choose the rule.
 */
public class ManagementRoleManager {

	// ==================================================
	// Fields
	// ==================================================

	// Management role rule lists organized by managed object class
	private Map managedObjectClassNameToManagementRoleRuleListMap;

	// ==================================================
	// Constructors
	// ==================================================

	/**
	 * Creates the ManagementRoleRule objects and 
	 * adds them to list associated with same class.
	 */	
	public ManagementRoleManager(ARCAGenMgtManagementRolesCfg managementRolesConfig) throws ARCASystemException {
		// Filled only by the constructor. Lookups call getManagementRoleRuleList with create false
		// and never add entries.
		managedObjectClassNameToManagementRoleRuleListMap = new HashMap();

		Iterator managementRoleIterator = managementRolesConfig.getManagementRoleConfigList().iterator();
		ManagementRoleRule managementRoleRule;
		ARCAGenMgtManagementRoleCfg managementRoleConfig;
		while (managementRoleIterator.hasNext()) {
			managementRoleConfig = (ARCAGenMgtManagementRoleCfg) managementRoleIterator.next();
			// Rules are appended in configuration order to the list for their class, which is
			// created on first use.
			managementRoleRule = new ManagementRoleRule(managementRoleConfig);
			// Associates with management role rule list for the specified class
			getManagementRoleRuleList(managementRoleConfig.getManagedObjectClassName(), true).add(managementRoleRule);
		}
	}

	// ==================================================
	// Methods
	// ==================================================

	/**
	 * Retrieves the role rule for the specified object.
	 */
	public ManagementRoleRule getManagementRoleRule(ARCAObject obj) throws ARCASystemException {
		ManagementRoleRuleList managementRoleRuleList;
		ManagementRoleRule managementRoleRule;

		// Locates the list for the object class
		managementRoleRuleList = getManagementRoleRuleList(obj.getClass().getName(), false);
		// Uses the runtime class name, so an instance of a subclass finds no list unless rules are
		// configured under the subclass name itself.
		if (managementRoleRuleList == null) {
			ARCALogService.warning(
				new StringBuffer("[Manager] ManagementRoleManager.getManagementRoleRule() - Class '")
					.append(obj.getClass().getName())
					.append("' - No rule defined for that class")
					.toString());
			// A missing list and a missing rule both log a warning and yield null, so callers must
			// handle null.
			return null;
		}

		// Locates the specified role in list
		managementRoleRule = managementRoleRuleList.getManagementRoleRule(obj);
		if (managementRoleRule == null) {
			ARCALogService.warning(
				new StringBuffer("[Manager] ManagementRoleManager.getManagementRoleRule() - Class '")
					.append(obj.getClass().getName())
					.append("' - No rule defined for the specified object")
					.toString());
		}
		// Null if no rule matches
		return managementRoleRule;
	}

	/**
	 * Retrieves the role rule from the managed object information.
	 */
	public ManagementRoleRule getManagementRoleRule(Class managedObjectClass, Properties managedObjectProperties) throws ARCASystemException {
		ManagementRoleRuleList managementRoleRuleList;
		ManagementRoleRule managementRoleRule;

		// Locates the list for the managed object class
		managementRoleRuleList = getManagementRoleRuleList(managedObjectClass.getName(), false);
		// Same exact-name lookup as above, using the supplied class instead of an object's class.
		if (managementRoleRuleList == null) {
			ARCALogService.warning(
				new StringBuffer("[Manager] ManagementRoleManager.getManagementRoleRule() - ManagedObjectClass '")
					.append(managedObjectClass.getName())
					.append("' - No rule defined for that class")
					.toString());
			return null;
		}

		// Locates the specified role in list
		managementRoleRule = managementRoleRuleList.getManagementRoleRule(managedObjectClass, managedObjectProperties);
		if (managementRoleRule == null) {
			ARCALogService.warning(
				new StringBuffer("[Manager] ManagementRoleManager.getManagementRoleRule() - ManagedObjectClass '")
					.append(managedObjectClass.getName())
					.append("' - No rule defined for the specified object")
					.toString());
		}
		// Null if no rule matches
		return managementRoleRule;
	}

	/**
	 * Retrieves the management role rule list associated with specified class.
	 * If not found, creates the requested list when specified.
	 */
	private ManagementRoleRuleList getManagementRoleRuleList(String managedObjectClassName, boolean create) {
		// With create false the map is never changed and null means not found. With create true
		// the result is never null.
		ManagementRoleRuleList managementRoleRuleList;

		// Searches role list for the specified class
		managementRoleRuleList = (ManagementRoleRuleList) managedObjectClassNameToManagementRoleRuleListMap.get(managedObjectClassName);
		if (managementRoleRuleList != null) {
			return managementRoleRuleList;
		} else {
			// Creates list when not found and requested
			if (!create) {
				return null;
			} else {
				// The new list is registered before returning, so later rules for the same class
				// are appended to it.
				managementRoleRuleList = new ManagementRoleRuleList();
				managedObjectClassNameToManagementRoleRuleListMap.put(managedObjectClassName, managementRoleRuleList);
				return managementRoleRuleList;
			}
		}
	}

}
