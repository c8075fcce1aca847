package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAInternalException;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.ARCAUtil;
import com.pelderio.arca.config.ARCAGenSearchRulesRelationSCRuleCfg;
import com.pelderio.arca.elements.ARCARelation;

import java.util.Properties;

/**
 * A RelationSCRule object describes a search rule on a relation between
 * a source class and a target class.
 */
public class RelationSCRule {
    /** Attribute location: target */
    public static final int LOCATION_TARGET = 0;

    /** Attribute location: source */
    public static final int LOCATION_SOURCE = 1;
    
    private ARCARelation relation;
    
    private Class sourceClass;

    /**
     * Never null: an empty or missing configuration maps to the shared EMPTY_PROPERTY_RULE_LIST,
     * so checkSource can always call it.
     */
    private PropertyRuleList sourceIdentityPropertyRuleList;

    private PropertyRuleList sourceSubPropertyRuleList;
    
    private Class targetClass;

    /**
     * Null when the configuration gives none or an empty set. It is passed to
     * ARCAUtil.checkProperties as the expected properties.
     */
    private Properties targetIdentityProperties;

    private int attributeLocation;

    private boolean combinedOnly;

    private boolean selfCombinable;

    private int weight;
    
    private Properties sourceSubProperties;
    
    private Properties sourceIdentityProperties;
    
    /**
     * Construct an object that describes the relation search rule
     * expressed by the configuration object.
     * 
     * @param relationSCRuleConfig
     *      the configuration object for a relationSCRule
     * @exception ARCASystemException
     *      thrown if there is a system error
     */
    public RelationSCRule(ARCAGenSearchRulesRelationSCRuleCfg relationSCRuleConfig) throws ARCASystemException {
        super();
        
        try {
            // A missing class is logged as an alert and rethrown as ARCAInternalException, so one
            // rule naming an unknown class stops the whole manager from being built.
            sourceClass = Class.forName(relationSCRuleConfig.getSourceClassName());
        } catch (ClassNotFoundException exc) {
            ARCALogService.alert(
                    new StringBuffer("[SearchRules]")
                    .append(" RelationSCRule()")
                    .append(" - Config location '").append(relationSCRuleConfig.getConfigLocation()).append("'")
                    .append(" - Class '").append(relationSCRuleConfig.getSourceClassName()).append("' not found").toString());
            
            throw new ARCAInternalException(
                    getClass().getName(), "RelationSCRule(ARCAGenSearchRulesRelationSCRuleCfg)",
                    new StringBuffer("Config location '").append(relationSCRuleConfig.getConfigLocation()).append("'")
                    .append(" - Class '").append(relationSCRuleConfig.getSourceClassName()).append("' not found").toString());
        }

        // In this class the relation is only read by toString.
        relation = relationSCRuleConfig.getRelation();
        
        try {
            targetClass = Class.forName(relationSCRuleConfig.getTargetClassName());
        } catch (ClassNotFoundException exc) {
            ARCALogService.alert(
                    new StringBuffer("[SearchRules]")
                    .append(" RelationSCRule()")
                    .append(" - Config location '").append(relationSCRuleConfig.getConfigLocation()).append("'")
                    .append(" - Class '").append(relationSCRuleConfig.getTargetClassName()).append("' not found").toString());
            
            throw new ARCAInternalException(
                    getClass().getName(), "RelationSCRule(ARCAGenSearchRulesRelationSCRuleCfg)",
                    new StringBuffer("Config location '").append(relationSCRuleConfig.getConfigLocation()).append("'")
                    .append(" - Class '").append(relationSCRuleConfig.getTargetClassName()).append("' not found").toString());
        }

        // Null and empty source identity properties are treated alike: no property rules are built
        // from them.
        if ((relationSCRuleConfig.getSourceIdentityProperties() != null) && (!relationSCRuleConfig.getSourceIdentityProperties().isEmpty())) {
            sourceIdentityProperties = relationSCRuleConfig.getSourceIdentityProperties();
        
            // Must run after sourceClass is resolved, because the property rules are built against
            // that class.
            sourceIdentityPropertyRuleList = new PropertyRuleList(sourceClass, sourceIdentityProperties);
        	
        } else {
        	sourceIdentityProperties = null;
        	
        	sourceIdentityPropertyRuleList = PropertyRuleList.EMPTY_PROPERTY_RULE_LIST; 
        }
        
        // Same null-or-empty handling as the identity properties, applied to the sub properties.
        if ((relationSCRuleConfig.getSourceSubProperties() != null) && (!relationSCRuleConfig.getSourceSubProperties().isEmpty())) {
            sourceSubProperties = relationSCRuleConfig.getSourceSubProperties();
        
            sourceSubPropertyRuleList = new PropertyRuleList(sourceClass, sourceSubProperties);
        } else {
        	sourceSubProperties = null;
        	
        	sourceSubPropertyRuleList = PropertyRuleList.EMPTY_PROPERTY_RULE_LIST;
        }
        
        // Empty target identity properties are normalised to null before checkTarget uses them.
        if ((relationSCRuleConfig.getTargetIdentityProperties() != null) &&(!relationSCRuleConfig.getTargetIdentityProperties().isEmpty())) {
            targetIdentityProperties = relationSCRuleConfig.getTargetIdentityProperties();
        } else {
        	targetIdentityProperties = null;
        }
        	
        // Only 0 and 1 are accepted and mapped onto the LOCATION_ constants. Any other value fails
        // rule construction.
        switch(relationSCRuleConfig.getAttributeLocation()) {
            case ARCAGenSearchRulesRelationSCRuleCfg.LOCATION_TARGET : attributeLocation = LOCATION_TARGET; break;
            case ARCAGenSearchRulesRelationSCRuleCfg.LOCATION_SOURCE : attributeLocation = LOCATION_SOURCE; break;
            default :
                ARCALogService.alert(
                        new StringBuffer("[SearchRules]")
                        .append(" RelationSCRule()")
                        .append(" - Config location '").append(relationSCRuleConfig.getConfigLocation()).append("'")
                        .append(" - Unexpected AttributeLocation value: '").append(relationSCRuleConfig.getAttributeLocation()).append("'").toString());
                
                    throw new ARCAInternalException(
                            getClass().getName(), "RelationRule(ARCAGenSearchRulesRelationSCRuleCfg)",
                            new StringBuffer("Config location '").append(relationSCRuleConfig.getConfigLocation()).append("'")
                            .append(" - Unexpected AttributeLocation value: '").append(relationSCRuleConfig.getAttributeLocation()).append("'").toString());
        }
        
        combinedOnly = relationSCRuleConfig.isCombinedOnly();

        selfCombinable = relationSCRuleConfig.isSelfCombinable();
        
        weight = relationSCRuleConfig.getWeight();
    }

    /**
     * Test if an object is of sourceClass and satisfies the source identity properties
     * and the source sub properties of this rule.
     * 
     * @param object
     *      the object to test against this relation rule
     * @return
     *          <li><code>true</code> if the object satisfies this rule.
     *          <li><code>false</code> if the object does not satisfy this rule.
     */
    public boolean checkSource(Object object) {
        // isInstance accepts subclasses of sourceClass and rejects a null object.
        if (!sourceClass.isInstance(object)) {
            return false;
        }

        // The object must pass both the identity property rules and the sub property rules.
        if (!sourceIdentityPropertyRuleList.checkObjectProperties(object) || !sourceSubPropertyRuleList.checkObjectProperties(object)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Test if a class value and the list of properties (identity properties) of the target class match.
     * 
     * @param objectClass
     *      object class (name)
     * @return
     *      <li><code>true</code> if this rule accepts this target specification
     *      <li><code>false</code> if this rule does not accept this target specification
     */
    public boolean checkTarget(Class objectClass) {
        // Convenience form that passes null identity properties to the full check.
        return checkTarget(objectClass, null);
    }
    
    /**
     * Test if a class value and the list of properties (identity properties) of the target class match.
     * 
     * @param objectClass
     *      object class (name)
     * @param identityProperties
     *      identityProperties (for a target relation)
     * @return
     *      <li><code>true</code> if this rule accepts this target specification
     *      <li><code>false</code> if this rule does not accept this target specification
     */
    public boolean checkTarget(Class objectClass, Properties identityProperties) {
        // Compared by name, not by Class identity: a subclass of targetClass does not match, while
        // a same-named class from another class loader does.
        if (!targetClass.getName().equals(objectClass.getName())) {
            return false;
        }
       
        // The caller's identity properties are checked against this rule's
        // targetIdentityProperties, which is null when none were configured.
        return ARCAUtil.checkProperties(identityProperties, targetIdentityProperties);
    }
    
    /**
     * Return the attribute location.
     * 
     * @return
     *      the attribute location
     */
    public int getAttributeLocation() {
        return attributeLocation;
    }

    /**
     * Return the source class.
     * 
     * @return
     *      the source class
     */
    public Class getSourceClass() {
        return sourceClass;
    }

    /**
     * Return the target class.
     * 
     * @return
     *      the target class
     */
    public Class getTargetClass() {
        return targetClass;
    }
    
    /**
     * Return the rule weight.
     * 
     * @return
     *      the rule weight
     */
    public int getWeight() {
        return weight;
    }
    
    /**
     * Return if the combinedOnly flag is set to <code>true</code> or <code>false</code>.
     * 
     * @return
     *      if the combinedOnly flag is set or not
     */
    public boolean isCombinedOnly() {
        return combinedOnly;
    }
    
    /**
     * Return if the selfCombinable is set to <code>true</code> or <code>false</code>.
     * 
     * @return
     *      if the selfCombinable flag is set or not
     */
    public boolean isSelfCombinable() {
        return selfCombinable;
    }
    
    /**
     * Return a String representation of this object.
     * 
     * @return
     *      the string representation of this object
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        
        sb.append("{ ");
        sb.append("SourceClass: '").append(sourceClass.getName()).append("'");
        sb.append(", Relation: '").append(relation.toString()).append("'");
        sb.append(", TargetClass: '").append(targetClass.getName()).append("'");
        sb.append(", AttributeLocation: '").append(attributeLocation).append("'");
        sb.append(", CombinedOnly: ").append(combinedOnly);
        sb.append(", SelfCombinable: ").append(selfCombinable);
        sb.append(", Weight: ").append(weight);
        sb.append(" }");

        return sb.toString();
    }
}
