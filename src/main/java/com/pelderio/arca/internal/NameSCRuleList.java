/*
 * Holds the name search criterion rules for one target class in insertion order; looking up by
 * class and properties returns the first rule whose checkTarget accepts them, or null.
 */
package com.pelderio.arca.internal;

import java.util.Properties;

public class NameSCRuleList {

	private NameSCRule nameSCRuleArray[];

	public NameSCRuleList() {
		nameSCRuleArray = new NameSCRule[0];
	}

	/**
	 * Copies into an array one slot longer on every add.
	 */
	public void add(NameSCRule nameSCRule) {
		NameSCRule[] extendedNameSCRuleArray = new NameSCRule[nameSCRuleArray.length + 1];
		System.arraycopy(nameSCRuleArray, 0, extendedNameSCRuleArray, 0, nameSCRuleArray.length);
		extendedNameSCRuleArray[nameSCRuleArray.length] = nameSCRule;
		nameSCRuleArray = extendedNameSCRuleArray;
	}

	/**
	 * Later rules that would also match are never consulted, so order decides between overlapping
	 * rules.
	 */
	public NameSCRule get(Class targetClass, Properties targetProperties) {
		for (int i = 0; i < nameSCRuleArray.length; i++) {
			NameSCRule nameSCRule = nameSCRuleArray[i];
			if (nameSCRule.checkTarget(targetClass, targetProperties)) {
				return nameSCRule;
			}
		}
		return null;
	}

	public NameSCRule get(int index) {
		return nameSCRuleArray[index];
	}

	public boolean isEmpty() {
		if (size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public int size() {
		return nameSCRuleArray.length;
	}

}
