package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAIllegalSearchValueException;
import com.pelderio.arca.ARCAInternalException;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASearchCriteriaException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.ARCAUtil;
import com.pelderio.arca.config.ARCAGenSearchRulesDateRangeSCRuleCfg;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.search.DateRangeSC;

import java.util.Properties;

/**
 * Search rule limiting DateRangeSC criteria for one target class and, optionally, a set of
 * identity properties. All settings are fixed at construction.
 */
public class DateRangeSCRule {
	private ARCAAttributeName attributeName;
	private Class targetClass;
	private Properties targetIdentityProperties;
	
	// Max range (in ms) 
	private long rangeMaxMS;
	
	// If true, only using beginDate allowed
	private boolean beginDateOnly;
	
	// A single DateRangeSC can't be used
	private boolean combinedOnly;

	// Self combination allowed
	private boolean selfCombinable;

	public DateRangeSCRule(ARCAGenSearchRulesDateRangeSCRuleCfg dateRangeSCRuleConfig) throws ARCASystemException {
		attributeName = dateRangeSCRuleConfig.getAttributeName();
		try {
			// An unknown class name is logged as an alert and rethrown as ARCAInternalException,
			// so no rule is created for a misconfigured class.
			targetClass = Class.forName(dateRangeSCRuleConfig.getTargetClassName());
		} catch (ClassNotFoundException exc) {
			ARCALogService.alert(
				new StringBuffer("[SearchRules] DateRangeSCRule() - Class '")
					.append(dateRangeSCRuleConfig.getTargetClassName())
					.append("' not found")
					.toString());
			throw new ARCAInternalException(
				this.getClass().getName(),
				"DateRangeSCRule(ARCAGenSearchRulesDateRangeSCRuleCfg)",
				new StringBuffer("Class '")
					.append(dateRangeSCRuleConfig.getTargetClassName())
					.append("' not found")
					.toString());
		}
		// Null and empty identity properties are both stored as null, so checkTarget gets a single
		// form meaning no property filter.
		if (dateRangeSCRuleConfig.getTargetIdentityProperties() != null && !dateRangeSCRuleConfig.getTargetIdentityProperties().isEmpty()) {
			targetIdentityProperties = dateRangeSCRuleConfig.getTargetIdentityProperties();
		} else {
			targetIdentityProperties = null;
		}
		// One day in milliseconds times the configured number of days
		rangeMaxMS = 86400000L * dateRangeSCRuleConfig.getRangeMaxDays();
		beginDateOnly = dateRangeSCRuleConfig.isBeginDateOnly();
		combinedOnly = dateRangeSCRuleConfig.isCombinedOnly();
		selfCombinable = dateRangeSCRuleConfig.isSelfCombinable();
	}
	
	/**
	 * Checks if the specified Property set matches the Property set on which the rule applies.
	 */
	public boolean checkTarget(Class objectClass, Properties identityProperties) {
		// Test targetClass
		if (!targetClass.getName().equals(objectClass.getName())) {
			// Classes are compared by name, not by inheritance, so a subclass of targetClass does
			// not match.
			return false;
		}
		// Test targetIdentityProperties
		return ARCAUtil.checkProperties(identityProperties, targetIdentityProperties);
	}

	public ARCAAttributeName getAttributeName() {
		return attributeName;
	}
	
	public long getRangeMaxMS() {
		return rangeMaxMS;
	}

	public Class getTargetClass() {
		return targetClass;
	}

	public boolean isBeginDateOnly() {
		return beginDateOnly;
	}

	public boolean isCombinedOnly() {
		return combinedOnly;
	}

	public boolean isSelfCombinable() {
		return selfCombinable;
	}

	/**
	 * Validates the DateRangeSC using the search rule.
	 */
	public void validateDateRangeSC(DateRangeSC dateRangeSC) throws ARCASearchCriteriaException {
		// Check if period end date is present when unauthorized
		if (dateRangeSC.getEndDate() != null && isBeginDateOnly()) {
			// The begin-date-only check runs before any range is computed, so an end date is
			// rejected even when the range would fit.
			ARCALogService.warning(
				new StringBuffer("[SearchRules] DateRangeSCRule.validateDateRangeSC() - TargetClass '")
					.append(targetClass.getName())
					.append("' - AttributeName '")
					.append(dateRangeSC.getAttributeName())
					.append("' - Using EndDate is illegal")
					.toString());
			throw new ARCAIllegalSearchValueException();
		}
		long dateRangeMS = 0L;
		// If period end date is null, the period end is the current time
		if (dateRangeSC.getEndDate() == null) {
			// With no end date the range grows with the clock, so a criterion accepted now can be
			// rejected later. The begin date is dereferenced without a null check in both
			// branches.
			dateRangeMS = System.currentTimeMillis() - dateRangeSC.getBeginDate().getTime();
		} else {
			dateRangeMS = dateRangeSC.getEndDate().getTime() - dateRangeSC.getBeginDate().getTime();
		}
		// Check the range of period
		if (dateRangeMS > rangeMaxMS) {
			// Only a range strictly greater than rangeMaxMS is rejected; a range equal to it
			// passes.
			ARCALogService.warning(
				new StringBuffer("[Manager   ] DateRangeSCRule.validateDateRangeSC() - TargetClassName '")
					.append(targetClass.getName())
					.append("' - AttributeName '")
					.append(dateRangeSC.getAttributeName())
					.append("' - Excessive range")
					.toString());
			throw new ARCAIllegalSearchValueException();
		}
	}

}
