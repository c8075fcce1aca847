/*
 * Keeps an ordered list of ManagementRoleRule objects and finds the single rule that applies to an
 * object, or to a class and properties pair. Both lookups scan every rule rather than stopping at
 * the first match, so a candidate matching two rules is reported as a configuration error instead
 * of silently taking one.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAInternalException;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCAObject;
import com.pelderio.arca.ARCASystemException;

import java.util.Properties;

public class ManagementRoleRuleList {

	private ManagementRoleRule[] managementRoleRuleArray;

	public ManagementRoleRuleList() {
		managementRoleRuleArray = new ManagementRoleRule[0];
	}

	/**
	 * Each call allocates an array one slot longer and copies the existing rules into it, keeping
	 * insertion order.
	 */
	public void add(ManagementRoleRule managementRoleRule) {
		ManagementRoleRule[] extendedManagementRoleRuleArray = new ManagementRoleRule[managementRoleRuleArray.length + 1];
		System.arraycopy(managementRoleRuleArray, 0, extendedManagementRoleRuleArray, 0, managementRoleRuleArray.length);
		extendedManagementRoleRuleArray[managementRoleRuleArray.length] = managementRoleRule;
		managementRoleRuleArray = extendedManagementRoleRuleArray;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException for an index outside 0 to size() - 1.
	 */
	public ManagementRoleRule get(int index) {
		return managementRoleRuleArray[index];
	}

	/**
	 * Returns null when no rule matches. For example, with one rule for a class and another for
	 * its subclass, a subclass instance can pass checkObject on both; the second match logs an
	 * alert and raises ARCAInternalException.
	 */
	public ManagementRoleRule getManagementRoleRule(ARCAObject obj) throws ARCASystemException {
		ManagementRoleRule currentManagementRoleRule = null;
		for (int i = 0; i < managementRoleRuleArray.length; i++) {
			ManagementRoleRule managementRoleRule = managementRoleRuleArray[i];
			if (managementRoleRule.checkObject(obj)) {
				if (currentManagementRoleRule != null) {
					ARCALogService.alert("[Manager] ManagementRoleRuleList.getManagementRoleRule() - ARCAObject '" + obj.getARCAIdentifier() + "' is conforming to more than one rule");
					throw new ARCAInternalException(getClass().getName(), "getManagementRoleRule(ARCAObject)", "ARCAObject '" + obj.getARCAIdentifier() + "' is conforming to more than one rule");
				}
				currentManagementRoleRule = managementRoleRule;
			}
		}
		return currentManagementRoleRule;
	}

	/**
	 * Applies the same ambiguity rule as the object overload, for use before an object exists; the
	 * error message carries the class name and the properties' string form.
	 */
	public ManagementRoleRule getManagementRoleRule(Class objectClass, Properties objectProperties) throws ARCASystemException {
		ManagementRoleRule currentManagementRoleRule = null;
		for (int i = 0; i < managementRoleRuleArray.length; i++) {
			ManagementRoleRule managementRoleRule = managementRoleRuleArray[i];
			if (managementRoleRule.checkObject(objectClass, objectProperties)) {
				if (currentManagementRoleRule != null) {
					ARCALogService.alert("[Manager] ManagementRoleRuleList.getManagementRoleRule - ObjectClass '" + objectClass.getName() + "' - ObjectProperties '" + objectProperties + "' - This combination is conforming to more than one rule");
					throw new ARCAInternalException(getClass().getName(), "getManagementRoleRule(ARCAObject)", "ObjectClass '" + objectClass.getName() + "' - ObjectProperties '" + objectProperties + "' - This combination is conforming to more than one rule");
				}
				currentManagementRoleRule = managementRoleRule;
			}
		}
		return currentManagementRoleRule;
	}

	public boolean isEmpty() {
		if (size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public int size() {
		return managementRoleRuleArray.length;
	}

}
