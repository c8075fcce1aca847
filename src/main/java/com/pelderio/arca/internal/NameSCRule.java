/*
 * Describes which name search criteria are allowed for one target class and validates them. The
 * constructor resolves the class and copies the attribute name and three minimum lengths from
 * configuration. checkTarget decides whether the rule applies to a class and its identity
 * properties, and validateNameSC then checks a criterion's value and operator against the
 * minimums.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAIllegalSearchOperatorException;
import com.pelderio.arca.ARCAIllegalSearchValueException;
import com.pelderio.arca.ARCAInternalException;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASearchCriteriaException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.ARCAUtil;
import com.pelderio.arca.config.ARCAGenSearchRulesNameSCRuleCfg;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.search.ARCASearchCriterion;
import com.pelderio.arca.search.NameSC;

import java.util.Properties;

public class NameSCRule {

	private Class targetClass;
	/**
	 * Null when the configuration has none or an empty set, unlike ManagementRoleRule, which
	 * substitutes an empty Properties.
	 */
	private Properties targetIdentityProperties;
	private ARCAAttributeName attributeName;
	/**
	 * A minimum of 0 means the matching operator is forbidden, not that any length is accepted;
	 * these initial zeros are always overwritten in the constructor.
	 */
	private int startsWithMinLength = 0;
	private int endsWithMinLength = 0;
	private int containsMinLength = 0;

	public NameSCRule(ARCAGenSearchRulesNameSCRuleCfg nameSCRuleConfig) throws ARCASystemException {
		try {
			targetClass = Class.forName(nameSCRuleConfig.getTargetClassName());
		} catch (ClassNotFoundException exc) {
			ARCALogService.alert("[SearchRules] AttributeSCRule() - Class '" + nameSCRuleConfig.getTargetClassName() + " not found");
			throw new ARCAInternalException(getClass().getName(), "NameSCRule(ARCAGenSearchRulesNameSCRuleCfg)", "Class '" + nameSCRuleConfig.getTargetClassName() + "' not found");
		}
		if (nameSCRuleConfig.getTargetIdentityProperties() != null && !nameSCRuleConfig.getTargetIdentityProperties().isEmpty()) {
			targetIdentityProperties = nameSCRuleConfig.getTargetIdentityProperties();
		} else {
			targetIdentityProperties = null;
		}
		attributeName = nameSCRuleConfig.getAttributeName();
		startsWithMinLength = nameSCRuleConfig.getStartsWithMinLength();
		endsWithMinLength = nameSCRuleConfig.getEndsWithMinLength();
		containsMinLength = nameSCRuleConfig.getContainsMinLength();
	}

	public boolean checkTarget(Class objectClass, Properties identityProperties) {
		// Compares class names exactly, so a subclass of the target class never matches.
		if (!targetClass.getName().equals(objectClass.getName())) {
			return false;
		}
		return ARCAUtil.checkProperties(identityProperties, targetIdentityProperties);
	}

	public ARCAAttributeName getAttributeName() {
		return attributeName;
	}

	public int getContainsMinLength() {
		return containsMinLength;
	}

	public int getEndsWithMinLength() {
		return endsWithMinLength;
	}

	public int getStartsWithMinLength() {
		return startsWithMinLength;
	}

	public Class getTargetClass() {
		return targetClass;
	}

	/**
	 * Throws when the value is null or blank after trimming, whatever the operator; operators
	 * other than the three cases below then pass with no further check.
	 */
	public void validateNameSC(NameSC nameSC) throws ARCASearchCriteriaException {
		String nameValue = nameSC.getNameValue();
		if (nameValue == null || nameValue.trim().length() == 0) {
			ARCALogService.warning("[SearchRules] NameSCRule.validateNameSC() - Null or empty value");
			throw new ARCAIllegalSearchValueException();
		}
		switch (nameSC.getOperator()) {
		default:
			break;

		case ARCASearchCriterion.OP_STARTS_WITH:
			// Each of the three operators follows the same two steps: a zero minimum rejects the
			// operator itself with ARCAIllegalSearchOperatorException, otherwise a shorter value
			// gets ARCAIllegalSearchValueException. A negative minimum is not zero, so it allows
			// the operator with any non-blank value.
			if (startsWithMinLength == 0) {
				ARCALogService.warning("[SearchRules] NameSCRule.validateNameSC() - TargetClass '" + targetClass.getName() + "' - Operator OP_STARTS_WITH - Illegal operator");
				throw new ARCAIllegalSearchOperatorException("OP_STARTS_WITH");
			}
			// Length is taken before trimming, so surrounding spaces count. Example: with a
			// minimum of 3, 'ab' has length 2 and is rejected, while 'abc' passes.
			if (nameValue.length() < startsWithMinLength) {
				ARCALogService.warning("[SearchRules] NameSCRule.validateNameSC() - TargetClass '" + targetClass.getName() + "' - Operator OP_STARTS_WITH - NameValue '" + nameValue + "' - Insufficient length");
				throw new ARCAIllegalSearchValueException(nameValue);
			}
			break;

		case ARCASearchCriterion.OP_ENDS_WITH:
			if (endsWithMinLength == 0) {
				ARCALogService.warning("[SearchRules] NameSCRule.validateNameSC() - TargetClass '" + targetClass.getName() + "' - Operator OP_ENDS_WITH - Illegal operator");
				throw new ARCAIllegalSearchOperatorException("OP_ENDS_WITH");
			}
			if (nameValue.length() < endsWithMinLength) {
				ARCALogService.warning("[SearchRules] NameSCRule.validateNameSC() - TargetClass '" + targetClass.getName() + "' - Operator OP_ENDS_WITH - NameValue '" + nameValue + "' - Insufficient length");
				throw new ARCAIllegalSearchValueException(nameValue);
			}
			break;

		case ARCASearchCriterion.OP_CONTAINS:
			if (containsMinLength == 0) {
				ARCALogService.warning("[SearchRules] NameSCRule.validateNameSC() - TargetClass '" + targetClass.getName() + "' - Operator OP_CONTAINS - Illegal operator");
				throw new ARCAIllegalSearchOperatorException("OP_CONTAINS");
			}
			if (nameValue.length() < containsMinLength) {
				ARCALogService.warning("[SearchRules] NameSCRule.validateNameSC() - TargetClass '" + targetClass.getName() + "' - Operator OP_CONTAINS - NameValue '" + nameValue + "' - Insufficient length");
				throw new ARCAIllegalSearchValueException(nameValue);
			}
			break;
		}
	}

}
