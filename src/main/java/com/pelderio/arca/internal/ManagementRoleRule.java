/*
 * Holds one management role rule built from configuration: the managed object class, optional
 * property constraints, and the sets of manager and member class ids. The constructor resolves the
 * class and replaces missing values with empty defaults, so the getters never return null. Callers
 * test a candidate with one of the two checkObject overloads, either on a live object or on a
 * class plus properties before any object exists.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAInternalException;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCAObject;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.ARCAUtil;
import com.pelderio.arca.config.ARCAGenMgtManagementRoleCfg;

import java.util.Collections;
import java.util.Properties;
import java.util.Set;

public class ManagementRoleRule {

	/**
	 * Shared by every rule configured without properties, so getManagedObjectProperties returns
	 * this same instance for all of them.
	 */
	private static final Properties EMPTY_PROPERTIES;

	static {
		EMPTY_PROPERTIES = new Properties();
	}

	private Class managedObjectClass;
	private Properties managedObjectProperties;
	private PropertyRuleList managedObjectPropertyRuleList;
	private Set managerClassIdSet;
	private Set memberClassIdSet;

	public ManagementRoleRule(ARCAGenMgtManagementRoleCfg managementRoleConfig) throws ARCASystemException {
		try {
			// A missing class is logged as an alert and rethrown as ARCAInternalException, so no
			// rule is ever built with a null class.
			managedObjectClass = Class.forName(managementRoleConfig.getManagedObjectClassName());
		} catch (ClassNotFoundException exc) {
			ARCALogService.alert("[Manager] ManagementRoleRule() - Class '" + managementRoleConfig.getManagedObjectClassName() + "' not found");
			throw new ARCAInternalException(getClass().getName(), "ManagementRoleRule(ARCAGenMgtManagementRoleCfg)", "Class '" + managementRoleConfig.getManagedObjectClassName() + "' not found");
		}
		// Null and empty configured properties are treated alike: both fall back to the empty
		// defaults instead of building a PropertyRuleList.
		if (managementRoleConfig.getManagedObjectProperties() != null && !managementRoleConfig.getManagedObjectProperties().isEmpty()) {
			managedObjectProperties = managementRoleConfig.getManagedObjectProperties();
			managedObjectPropertyRuleList = new PropertyRuleList(managedObjectClass, managedObjectProperties);
		} else {
			managedObjectProperties = EMPTY_PROPERTIES;
			managedObjectPropertyRuleList = PropertyRuleList.EMPTY_PROPERTY_RULE_LIST;
		}
		managerClassIdSet = managementRoleConfig.getManagerClassIdSet();
		if (managerClassIdSet == null) {
			managerClassIdSet = Collections.EMPTY_SET;
		}
		memberClassIdSet = managementRoleConfig.getMemberClassIdSet();
		if (memberClassIdSet == null) {
			memberClassIdSet = Collections.EMPTY_SET;
		}
	}

	public boolean checkObject(ARCAObject obj) {
		if (!managedObjectClass.isInstance(obj)) {
			return false;
		}
		return managedObjectPropertyRuleList.checkObjectProperties(obj);
	}

	public boolean checkObject(Class objectClass, Properties objectProperties) {
		// Uses isAssignableFrom so a subclass of the managed class matches, just as isInstance
		// does in the overload above; properties are compared against the raw configured
		// Properties rather than the PropertyRuleList.
		if (!managedObjectClass.isAssignableFrom(objectClass)) {
			return false;
		}
		return ARCAUtil.checkProperties(objectProperties, managedObjectProperties);
	}

	public Class getManagedObjectClass() {
		return managedObjectClass;
	}

	public Properties getManagedObjectProperties() {
		return managedObjectProperties;
	}

	public Set getManagerClassIdSet() {
		return managerClassIdSet;
	}

	public Set getMemberClassIdSet() {
		return memberClassIdSet;
	}

}
