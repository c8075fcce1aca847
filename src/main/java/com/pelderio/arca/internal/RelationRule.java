package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAInternalException;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.ARCAUtil;
import com.pelderio.arca.config.ARCAGenRelationCfg;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;

import java.util.Properties;

/**
 * The relations rules for a relation.
 */
public class RelationRule {

    /**
     * The DN format for the attribute name in relation rules.
     */
    public static final int FORMAT_DN = 0;

    /**
     * The RDN format for the attribute name in relation rules.
     */
    public static final int FORMAT_RDN = 1;

    /**
     * An empty static Properties.
     */
    private static final Properties EMPTY_PROPERTIES = new Properties();

    /**
     * The attribute name.
     */
    private ARCAAttributeName attributeName;

    /**
     * The format for the attribute name.
     */
    private int format;

    /**
     * True if the relation is defined in the object model.
     */
    private boolean objectModel;

    /**
     * The relation.
     */
    private ARCARelation relation;

    /**
     * All source properties pattern (identity properties + sub properties).
     */
    private Properties sourceAllProperties;

    /**
     * The source all properties rules.
     */
    private PropertyRuleList sourceAllPropertiesRuleList;

    /**
     * The source class.
     */
    private Class sourceClass;

    /**
     * Source identity properties pattern.
     */
    private Properties sourceIdentityProperties;

    /**
     * Source sub properties pattern.
     */
    private Properties sourceSubProperties;

    /**
     * All target properties pattern (identity properties + sub properties).
     */
    private Properties targetAllProperties;

    /**
     * The target all properties rules.
     */
    private PropertyRuleList targetAllPropertiesRuleList;

    /**
     * The target class.
     */
    private Class targetClass;

    /**
     * Target identity properties pattern.
     */
    private Properties targetIdentityProperties;

    /**
     * Target sub properties pattern.
     */
    private Properties targetSubProperties;

    /**
     * The constructor.
     *
     * @param relationConfig
     *            The configuration for the relation.
     * @throws ARCASystemException
     *             If there is a problem with the configuration.
     */
    public RelationRule(final ARCAGenRelationCfg relationConfig)
            throws ARCASystemException {

        // Relation
        relation = relationConfig.getRelation();

        // Source class
        try {
            // Resolved once at construction. An unloadable class is alerted and rethrown as
            // ARCAInternalException, which also aborts the RelationManager constructor.
            sourceClass = Class.forName(relationConfig.getSourceClassName());
        } catch (ClassNotFoundException exc) {
            ARCALogService.alert(new StringBuffer(
                "[RelationRule] RelationRule() - Config location '").append(
                relationConfig.getConfigLocation()).append("' - Class '")
                .append(relationConfig.getSourceClassName()).append(
                    "' not found").toString());
            throw new ARCAInternalException(getClass().getName(),
                "RelationRule(ARCAGenRelationCfg)",
                new StringBuffer("Config location '").append(
                    relationConfig.getConfigLocation()).append(
                    "' - Class '").append(relationConfig.getSourceClassName())
                    .append("' not found").toString());
        }

        // Target class
        try {
            targetClass = Class.forName(relationConfig.getTargetClassName());
        } catch (ClassNotFoundException exc) {
            ARCALogService.alert(new StringBuffer(
                "[RelationRule] RelationRule() - Config location '").append(
                relationConfig.getConfigLocation()).append("' - Class '")
                .append(relationConfig.getTargetClassName()).append(
                    "' not found").toString());
            throw new ARCAInternalException(getClass().getName(),
                "RelationRule(ARCAGenRelationCfg)",
                new StringBuffer("Config location '").append(
                    relationConfig.getConfigLocation()).append(
                    "' - Class '").append(relationConfig.getTargetClassName())
                    .append("' not found").toString());
        }

        // Attribute name
        attributeName = relationConfig.getAttributeName();

        // Format
        switch (relationConfig.getFormat()) {
        // Config values 0 and 1 map to the format constants, and any other value is rejected
        // below. As a result, format only ever holds FORMAT_DN or FORMAT_RDN.
        case ARCAGenRelationCfg.FORMAT_DN:
            format = FORMAT_DN;
            break;

        case ARCAGenRelationCfg.FORMAT_RDN:
            format = FORMAT_RDN;
            break;

        default:
            ARCALogService.alert(new StringBuffer(
                "[RelationRule] RelationRule() - Config location '").append(
                relationConfig.getConfigLocation()).append("' - "
                    + "Unexpected format value: '").append(
                relationConfig.getFormat()).append("'").toString());
            throw new ARCAInternalException(getClass().getName(),
                "RelationRule(ARCAGenRelationCfg)",
                new StringBuffer("Config location '").append(
                    relationConfig.getConfigLocation()).append(
                    "' - Unexpected format value: '").append(
                    relationConfig.getFormat()).append("'").toString());
        }

        // Source identity properties pattern
        if ((relationConfig.getSourceIdentityProperties() != null)
            && !relationConfig.getSourceIdentityProperties().isEmpty()) {
            // Null or empty patterns are replaced by the shared EMPTY_PROPERTIES, so the four
            // pattern fields are never null. This class only ever reads the shared instance.
            this.sourceIdentityProperties = relationConfig
                    .getSourceIdentityProperties();
        } else {
            this.sourceIdentityProperties = EMPTY_PROPERTIES;
        }

        // Source sub properties pattern
        if ((relationConfig.getSourceSubProperties() != null)
            && !relationConfig.getSourceSubProperties().isEmpty()) {
            this.sourceSubProperties = relationConfig.getSourceSubProperties();
        } else {
            this.sourceSubProperties = EMPTY_PROPERTIES;
        }

        // Target identity properties pattern
        if ((relationConfig.getTargetIdentityProperties() != null)
            && !relationConfig.getTargetIdentityProperties().isEmpty()) {
            this.targetIdentityProperties = relationConfig
                    .getTargetIdentityProperties();
        } else {
            this.targetIdentityProperties = EMPTY_PROPERTIES;
        }

        // Target sub properties pattern
        if ((relationConfig.getTargetSubProperties() != null)
            && !relationConfig.getTargetSubProperties().isEmpty()) {
            this.targetSubProperties = relationConfig.getTargetSubProperties();
        } else {
            this.targetSubProperties = EMPTY_PROPERTIES;
        }

        // Source all properties pattern
        sourceAllProperties = new Properties();
        // Identity properties are copied first, then sub properties. A key present in both
        // therefore ends up with the sub-properties value.
        sourceAllProperties.putAll(sourceIdentityProperties);
        sourceAllProperties.putAll(sourceSubProperties);
        // Built from the merged pattern and used only by checkSource(Object).
        this.sourceAllPropertiesRuleList = new PropertyRuleList(sourceClass,
                sourceAllProperties);

        // Target all properties pattern
        targetAllProperties = new Properties();
        targetAllProperties.putAll(targetIdentityProperties);
        targetAllProperties.putAll(targetSubProperties);
        this.targetAllPropertiesRuleList = new PropertyRuleList(targetClass,
                targetAllProperties);

        // Object model
        objectModel = relationConfig.isObjectModel();
    }

    /**
     * True if the relation parameters are agreeing with the Relation Rule for
     * the source.
     *
     * @param objectClass
     *            The object class.
     * @param identityProperties
     *            The identity properties of the object.
     * @return true if the source agree with the rule.
     */
    public boolean checkSource(final Class objectClass,
            final Properties identityProperties) {
        // The source must match the configured class name exactly, so subclasses are rejected,
        // while the target checks below accept subtypes. Comparing names rather than Class objects
        // also treats same-named classes from different class loaders as equal.
        if (!sourceClass.getName().equals(objectClass.getName())) {
            return false;
        }
        // Only the identity pattern is checked. Sub properties are ignored on this path.
        return ARCAUtil.checkProperties(identityProperties,
            sourceIdentityProperties);
    }

    /**
     * True if the relation parameters are agreeing with the Relation Rule for
     * the source.
     *
     * @param objectClass
     *            The object class.
     * @param identityProperties
     *            The identity properties of the object.
     * @param subProperties
     *            The sub properties of the object.
     * @return true if the source agree with the rule.
     */
    public boolean checkSource(final Class objectClass,
            final Properties identityProperties, final Properties subProperties) {
        if (!sourceClass.getName().equals(objectClass.getName())) {
            return false;
        }
        if (!ARCAUtil.checkProperties(identityProperties,
            sourceIdentityProperties)) {
            return false;
        }
        return ARCAUtil.checkProperties(subProperties, sourceSubProperties);
    }

    /**
     * True if the relation parameters are agreeing with the Relation Rule for
     * the source.
     *
     * @param object
     *            The source object.
     * @return true if the source agree with the rule.
     */
    public boolean checkSource(final Object object) {
        // A null object throws NullPointerException here.
        if (!sourceClass.getName().equals(object.getClass().getName())) {
            return false;
        }
        // Checks the merged identity-plus-sub pattern in one pass.
        return sourceAllPropertiesRuleList.checkObjectProperties(object);
    }

    /**
     * True if the relation parameters are agreeing with the Relation Rule for
     * the target.
     *
     * @param objectClass
     *            The object class.
     * @param identityProperties
     *            The identity properties of the object.
     * @return true if the target agree with the rule.
     */
    public boolean checkTarget(final Class objectClass,
            final Properties identityProperties) {
        // Subtypes of the configured target class are accepted.
        if (!targetClass.isAssignableFrom(objectClass)) {
            return false;
        }

        return ARCAUtil.checkProperties(identityProperties,
            targetIdentityProperties);
    }

    /**
     * True if the relation parameters are agreeing with the Relation Rule for
     * the target.
     *
     * @param objectClass
     *            The object class.
     * @param identityProperties
     *            The identity properties of the object.
     * @param subProperties
     *            The sub properties of the object.
     * @return true if the target agree with the rule.
     */
    public boolean checkTarget(final Class objectClass,
            final Properties identityProperties, final Properties subProperties) {
        if (!targetClass.isAssignableFrom(objectClass)) {
            return false;
        }

        // Check the identity properties
        if (!ARCAUtil.checkProperties(identityProperties,
            targetIdentityProperties)) {
            return false;
        }

        // Check the sub properties
        return ARCAUtil.checkProperties(subProperties, targetSubProperties);
    }

    /**
     * True if the relation parameters are agreeing with the Relation Rule for
     * the target.
     *
     * @param object
     *            The target object.
     * @return true if the target agree with the rule.
     */
    public boolean checkTarget(final Object object) {
        // isInstance is false for null, so a null target returns false rather than throwing.
        if (!targetClass.isInstance(object)) {
            return false;
        }

        // Checks the merged identity-plus-sub target pattern against the object.
        return targetAllPropertiesRuleList.checkObjectProperties(object);
    }

    /**
     * Fetches the Attribute Name.
     *
     * @return The Attribute Name.
     */
    public ARCAAttributeName getAttributeName() {
        return attributeName;
    }

    /**
     * Fetches the format.
     *
     * @return The format.
     */
    public int getFormat() {
        return format;
    }

    /**
     * Fetches the relation.
     *
     * @return The relation.
     */
    public ARCARelation getRelation() {
        return relation;
    }

    /**
     * Fetches the source class.
     *
     * @return The source class.
     */
    public Class getSourceClass() {
        return sourceClass;
    }

    /**
     * Fetches the target class.
     *
     * @return The target class.
     */
    public Class getTargetClass() {
        return targetClass;
    }

    /**
     * Fetches the target identity property value linked to the property name.
     *
     * @param propertyName
     *            The property name.
     * @return The target identity property value.
     */
    public String getTargetIdentityProperty(final String propertyName) {
        // Returns null when the pattern has no such key, including when no target identity
        // properties were configured.
        return targetIdentityProperties.getProperty(propertyName);
    }

    /**
     * Fetches the target sub property value linked to the property name.
     *
     * @param propertyName
     *            The property name.
     * @return The target sub property value.
     */
    public String getTargetSubProperty(final String propertyName) {
        // Returns null when the key is absent from the sub-properties pattern.
        return targetSubProperties.getProperty(propertyName);
    }

    /**
     * True if the relation is defined in the object model.
     *
     * @return true if relation is defined in the object model.
     */
    public boolean isObjectModel() {
        return objectModel;
    }

    /**
     * Fetches the object description.
     *
     * @return The object description.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{ SourceClass: '");
        sb.append(sourceClass.getName());
        sb.append("', Relation: '");
        sb.append(relation);
        sb.append("', TargetClass: '");
        sb.append(targetClass.getName());
        sb.append("', AttributeName: '");
        sb.append(attributeName.toString());
        sb.append("', Format: ");
        switch (format) {
        case FORMAT_DN:
            sb.append("'DN'");
            break;

        case FORMAT_RDN:
            sb.append("'RDN'");
            break;

        default:
            // The constructor only ever sets FORMAT_DN or FORMAT_RDN, so this branch is not
            // expected.
            sb.append("??");
        }
        sb.append(" }");
        return sb.toString();
    }
}
