/*
 * Keeps DateRangeSCRule objects in insertion order in a plain array and looks one up by target
 * class and identity properties.
 */
package com.pelderio.arca.internal;

import java.util.Properties;

public class DateRangeSCRuleList {
	
	private DateRangeSCRule[] dateRangeSCRuleArray;
	
	public DateRangeSCRuleList() {
		dateRangeSCRuleArray = new DateRangeSCRule[0];
	}
	
	public void add(DateRangeSCRule dateRangeSCRule) {
		// Each add copies the whole array into a new one that is one slot longer and puts the new
		// rule in the last slot, so adding n rules copies O(n²) elements.
		DateRangeSCRule[] extendedDateRangeSCRuleArray = new DateRangeSCRule[dateRangeSCRuleArray.length + 1];
		System.arraycopy(dateRangeSCRuleArray, 0, extendedDateRangeSCRuleArray, 0, dateRangeSCRuleArray.length);
		extendedDateRangeSCRuleArray[dateRangeSCRuleArray.length] = dateRangeSCRule;
		dateRangeSCRuleArray = extendedDateRangeSCRuleArray;
	}
	
	public DateRangeSCRule get(Class targetClass, Properties targetProperties) {
		for (int i = 0 ; i < dateRangeSCRuleArray.length ; i++) {
			DateRangeSCRule dateRangeSCRule = dateRangeSCRuleArray[i];
			// The first matching rule wins, so insertion order decides between overlapping rules;
			// null is returned when none matches.
			if (dateRangeSCRule.checkTarget(targetClass, targetProperties)) {
				return dateRangeSCRule;
			}
		}
		return null;
	}
	
	public DateRangeSCRule get(int index) {
		return dateRangeSCRuleArray[index];
	}
	
	public boolean isEmpty() {
		if (size() == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public int size() {
		return dateRangeSCRuleArray.length;
	}

}
