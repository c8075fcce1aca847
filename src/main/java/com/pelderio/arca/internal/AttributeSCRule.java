/*
 * Holds one configured rule for searching on an attribute of a target class, and checks search
 * criteria against it. The constructor resolves the configured class name with Class.forName and
 * fails with an internal exception when the class cannot be loaded. It keeps the identity
 * properties and the minimum value lengths for the starts-with, ends-with and contains operators.
 * A rule list calls checkTarget to pick this rule for a given class and property set.
 * validateAttributeSC then rejects empty values, operators whose minimum length is zero, and
 * values shorter than that minimum.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAIllegalSearchOperatorException;
import com.pelderio.arca.ARCAIllegalSearchValueException;
import com.pelderio.arca.ARCAInternalException;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASearchCriteriaException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.ARCAUtil;
import com.pelderio.arca.config.ARCAGenSearchRulesAttributeSCRuleCfg;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.search.ARCASearchCriterion;
import com.pelderio.arca.search.AttributeSC;

import java.util.Properties;

public class AttributeSCRule {
  private ARCAAttributeName attributeName;
  /**
   * A minimum of zero means the matching operator is refused for this attribute; a positive value
   * is the shortest value length accepted.
   */
  private int containsMinLength = 0;
  private int endsWithMinLength = 0;
  private int startsWithMinLength = 0;
  private Class targetClass;
  /**
   * Null both when the config gives no properties and when it gives an empty set, so the property
   * check sees those two cases the same way.
   */
  private Properties targetIdentityProperties;

  /**
   * Construit une instance de la classe <code>AttributeSCRule</code>.
   */
  public AttributeSCRule(ARCAGenSearchRulesAttributeSCRuleCfg attributeSCRuleConfig)
    throws ARCASystemException
  {
    attributeName = attributeSCRuleConfig.getAttributeName();
    try {
      // Loading the class here means a class name in the config that cannot be loaded fails when
      // the rules are built, not at search time.
      targetClass = Class.forName(attributeSCRuleConfig.getTargetClassName());
    } catch (ClassNotFoundException exc) {
      ARCALogService.alert(new StringBuffer("[SearchRules] AttributeSCRule() - Class '").append(attributeSCRuleConfig.getTargetClassName()).append("' not found").toString());
      throw new ARCAInternalException(
        this.getClass().getName(),
        "AttributeSCRule(ARCAGenSearchRulesAttributeSCRuleCfg)",
        new StringBuffer("Class '").append(attributeSCRuleConfig.getTargetClassName()).append("' not found").toString()
      );
    }
    if (
      (attributeSCRuleConfig.getTargetIdentityProperties() != null)
      && (!attributeSCRuleConfig.getTargetIdentityProperties().isEmpty())
    ) {
      targetIdentityProperties = attributeSCRuleConfig.getTargetIdentityProperties();
    } else {
      targetIdentityProperties = null;
    }
    // Only zero refuses an operator. A negative minimum allows the operator and never rejects on
    // length, because no string length is below it.
    startsWithMinLength = attributeSCRuleConfig.getStartsWithMinLength();
    endsWithMinLength = attributeSCRuleConfig.getEndsWithMinLength();
    containsMinLength = attributeSCRuleConfig.getContainsMinLength();
  }

  /**
   * Retourne <code>true</code> si la classe et la propriété d'indentification spécifiées
   * correspondent à celle de la règle de recherche.<br>
   * Retourne <code>false</code> dans le cas contraire.
   */
  public boolean checkTarget(Class targetClass, Properties targetProperties) {
    // Compared by name rather than by Class identity, so only the exact fully qualified name
    // matches; a subclass of the target class has a different name and returns false.
    if (!this.targetClass.getName().equals(targetClass.getName())) {
      return false;
    }
    // The caller's properties are checked against this rule's identity properties, which are null
    // when none were configured.
    return(
      ARCAUtil.checkProperties(
        targetProperties,
        this.targetIdentityProperties
      )
    );
  }

  /**
   * Retourne la valeur de la propriété 'attributeName'.
   */
  public ARCAAttributeName getAttributeName() {
    return attributeName;
  }

  /**
   * Retourne la valeur de la propriété 'containsMinLength'.
   */
  public int getContainsMinLength() {
    return containsMinLength;
  }

  /**
   * Retourne la valeur de la propriété 'endsWithMinLength'.
   */
  public int getEndsWithMinLength() {
    return endsWithMinLength;
  }

  /**
   * Retourne la valeur de la propriété 'startsWithMinLength'.
   */
  public int getStartsWithMinLength() {
    return startsWithMinLength;
  }

  /**
   * Retourne la valeur de la propriété 'targetClass'.
   */
  public Class getTargetClass() {
    return targetClass;
  }

  /**
   * Valide un attribut du critère de recherche spécifié.<br>
   * Lève une exception si l'attribut n'est pas valide, et ne fait rien dans le cas contraire.
   */
  public void validateAttributeSC(AttributeSC attributeSC)
    throws ARCASearchCriteriaException
  {
    // Null or empty value
    String attributeValue = attributeSC.getAttributeValue();
    // Values made only of whitespace count as empty: for example '   ' trims to length 0 and is
    // rejected before any operator is looked at.
    if ((attributeValue == null) || (attributeValue.trim().length() == 0)) {
      ARCALogService.warning(new StringBuffer("[SearchRules] AttributeSCManager.validateAttributeSC() - TargetClass '").append(targetClass.getName()).append("' - AttributeName '").append(attributeSC.getAttributeName()).append("' - Null or empty value").toString());
      throw new ARCAIllegalSearchValueException();
    }

    // Any operator other than the three below passes once the value is non-empty.
    switch (attributeSC.getOperator()) {
      // Starts with
      case ARCASearchCriterion.OP_STARTS_WITH:
        // A zero minimum refuses the operator outright, whatever the value.
        if (startsWithMinLength == 0) {
          ARCALogService.warning(new StringBuffer("[SearchRules] AttributeSCManager.validateAttributeSC() - TargetClass '").append(targetClass.getName()).append("' - AttributeName '").append(attributeSC.getAttributeName()).append("' - Operator OP_STARTS_WITH - Illegal operator").toString());
          throw new ARCAIllegalSearchOperatorException("OP_STARTS_WITH");
        }
        // Length is measured on the untrimmed value: with a minimum of 3, 'ab' (length 2) is
        // rejected while 'abc' (length 3) passes.
        if (attributeValue.length() < startsWithMinLength) {
          ARCALogService.warning(new StringBuffer("[SearchRules] AttributeSCManager.validateAttributeSC() - TargetClass '").append(targetClass.getName()).append("' - AttributeName '").append(attributeSC.getAttributeName()).append("' - Operator OP_STARTS_WITH - AttributeValue '").append(attributeValue).append("' - Insufficient length").toString());
          throw new ARCAIllegalSearchValueException(attributeValue);
        }
        break;

      // Ends with
      case ARCASearchCriterion.OP_ENDS_WITH:
        if (endsWithMinLength == 0) {
          ARCALogService.warning(new StringBuffer("[SearchRules] AttributeSCManager.validateAttributeSC() - TargetClass '").append(targetClass.getName()).append("' - AttributeName '").append(attributeSC.getAttributeName()).append("' - Operator OP_ENDS_WITH - Illegal operator").toString());
          throw new ARCAIllegalSearchOperatorException("OP_ENDS_WITH");
        }
        // Same rule as for starts-with: with endsWithMinLength set to 4, a value of length 3 is
        // rejected and a value of length 4 passes.
        if (attributeValue.length() < endsWithMinLength) {
          ARCALogService.warning(new StringBuffer("[Manager   ] AttributeSCManager.validateAttributeSC() - TargetClass '").append(targetClass.getName()).append("' - AttributeName '").append(attributeSC.getAttributeName()).append("' - Operator OP_ENDS_WITH - AttributeValue '").append(attributeValue).append("' - Insufficient length").toString());
          throw new ARCAIllegalSearchValueException(attributeValue);
        }
        break;

      // Contains
      case ARCASearchCriterion.OP_CONTAINS:
        if (containsMinLength == 0) {
          ARCALogService.warning(new StringBuffer("[SearchRules] AttributeSCManager.validateAttributeSC() - TargetClass '").append(targetClass.getName()).append("' - AttributeName '").append(attributeSC.getAttributeName()).append("' - Operator OP_CONTAINS - Illegal operator").toString());
          throw new ARCAIllegalSearchOperatorException("OP_CONTAINS");
        }
        // With containsMinLength set to 2, 'a' (length 1) is rejected and 'ab' passes.
        if (attributeValue.length() < containsMinLength) {
          ARCALogService.warning(new StringBuffer("[SearchRules] AttributeSCManager.validateAttributeSC() - TargetClass '").append(targetClass.getName()).append("' - AttributeName '").append(attributeSC.getAttributeName()).append("' - Operator OP_CONTAINS - AttributeValue '").append(attributeValue).append("' - Insufficient length").toString());
          throw new ARCAIllegalSearchValueException(attributeValue);
        }
        break;

      default:
        break;
    }
  }
}
