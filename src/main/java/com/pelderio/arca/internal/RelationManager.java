package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAInternalException;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCAObject;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.config.ARCAGenRelationCfg;
import com.pelderio.arca.elements.ARCARelation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Manage the ARCA relation rules.
 */
public class RelationManager {
    /**
     * The key used to link a relation to a class name and a class name.
     */
    private static class RelationClassNameClassNameKey {

        /**
         * The relation.
         */
        private ARCARelation relation;

        /**
         * The first class name.
         */
        private String className1;

        /**
         * The second class name.
         */
        private String className2;

        /**
         * The hashcode of the object.
         */
        private Integer hashCode;

        /**
         * The constructor.
         *
         * @param relation
         *            The relation.
         * @param className1
         *            The first class name.
         * @param className2
         *            The second class name.
         */
        public RelationClassNameClassNameKey(final ARCARelation relation,
                final String className1, final String className2) {
            // Fields are set once here and never reassigned, which is what lets hashCode() cache
            // its result. All three must be non-null, because hashCode() and equals() dereference
            // every one of them.
            this.relation = relation;
            this.className1 = className1;
            this.className2 = className2;
        }

        /**
         * Comparison of objects.
         *
         * @param obj
         *            Object to compare.
         * @return true if the objects are identical.
         */
        public boolean equals(final Object obj) {
            // instanceof is false for null, so equals(null) returns false instead of throwing.
            if (!(obj instanceof RelationClassNameClassNameKey)) {
                return false;
            }
            // The cast makes the compiler pick the private typed overload below, so this does not
            // call itself again.
            return equals((RelationClassNameClassNameKey) obj);
        }

        /**
         * Generates the hashcode of the object.
         *
         * @return The hashcode of the object.
         */
        public int hashCode() {
            // Computed on first use and then cached. This holds only because the key fields never
            // change after construction.
            if (hashCode == null) {
                // Source and target are weighted differently, so swapping them usually changes the
                // hash. With relation hash 10, source hash 3 and target hash 5 this gives 10 + 6 +
                // 20 = 36, while the swapped key gives 10 + 10 + 12 = 32. Any overflow wraps in
                // int arithmetic.
                hashCode = new Integer(relation.hashCode() + 2
                        * className1.hashCode() + 4 * className2.hashCode());
            }
            return hashCode.intValue();
        }

        /**
         * Generates the string describing the key.
         *
         * @return String describing the key.
         */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("{ Class='");
            sb.append(getClass().getName());
            sb.append("' ,Relation='");
            sb.append(relation);
            sb.append("' ,ClassName1='");
            sb.append(className1);
            sb.append("' ,ClassName2='");
            sb.append(className2);
            sb.append("' }");
            return sb.toString();
        }

        /**
         * True if the current object is the same as the object gives in
         * parameter.
         *
         * @param obj
         *            The object to compare.
         * @return true if the current object is the same as the object gives in
         *         parameter.
         */
        private boolean equals(final RelationClassNameClassNameKey obj) {
            // Compares exactly the three fields the hash is built from, in the same source and
            // target order, so equal keys always hash alike.
            if (relation.equals(obj.relation)
                    && className1.equals(obj.className1)
                    && className2.equals(obj.className2)) {
                return true;
            }
            return false;
        }

    }

    /**
     * The key used to link a relation to a class name.
     */
    private static class RelationClassNameKey {

        /**
         * The class name.
         */
        private String className;

        /**
         * The hashcode of the object.
         */
        private Integer hashCode;

        /**
         * The relation.
         */
        private ARCARelation relation;

        /**
         * The constructor.
         *
         * @param relation
         *            The relation.
         * @param className
         *            The class name.
         */
        public RelationClassNameKey(final ARCARelation relation,
                final String className) {
            // Never reassigned after this, so the hash cached in hashCode() stays valid. Both
            // fields must be non-null.
            this.relation = relation;
            this.className = className;
        }

        /**
         * Comparison of objects.
         *
         * @param obj
         *            Object to compare.
         * @return true if the objects are identical.
         */
        public boolean equals(final Object obj) {
            if (!(obj instanceof RelationClassNameKey)) {
                return false;
            }
            // The cast selects the private typed overload below rather than this method.
            return equals((RelationClassNameKey) obj);
        }

        /**
         * Generates the hashcode of the object.
         *
         * @return The hashcode of the object.
         */
        public int hashCode() {
            if (hashCode == null) {
                // For example, relation hash 10 and class-name hash 3 give 10 + 2 * 3 = 16.
                hashCode = new Integer(relation.hashCode() + 2
                        * className.hashCode());
            }
            return hashCode.intValue();
        }

        /**
         * Generates the string describing the key.
         *
         * @return String describing the key.
         */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("{ Class='");
            sb.append(getClass().getName());
            sb.append("', Relation='");
            sb.append(relation);
            sb.append("', ClassName='");
            sb.append(className);
            sb.append("' }");
            return sb.toString();
        }

        /**
         * True if the current object is the same as the object gives in
         * parameter.
         *
         * @param obj
         *            The object to compare.
         * @return true if the current object is the same as the object gives in
         *         parameter.
         */
        private boolean equals(final RelationClassNameKey obj) {
            // Compares exactly the fields used by hashCode(), so equal keys always land in the
            // same bucket.
            if (relation.equals(obj.relation)
                    && className.equals(obj.className)) {
                return true;
            }
            return false;
        }

    }

    /**
     * Map to link a relation and a source class name to the List of object
     * model Relation Rules.
     */
    private Map relationObjectModelToRelationRuleListMap;

    /**
     * Map to link source/Target to a List of relation rule.
     */
    private Map relationSourceTargetToRelationRuleListMap;

    /**
     * Map to link a relation and a source class name to a List of
     * relation rule.
     */
    private Map relationSourceToRelationRuleListIndex;

    /**
     * Map to link a Target to a List of Relation Rule.
     */
    private Map relationTargetToRelationRuleListMap;

    /**
     * The constructor.
     *
     * @param generalConfig
     *            The general configuration.
     * @throws ARCASystemException
     *             If there is a problem.
     */
    public RelationManager(final ARCAGenConfig generalConfig)
            throws ARCASystemException {
        // Four indexes over the same RelationRule instances. A rule object is shared between them,
        // not copied.
        relationObjectModelToRelationRuleListMap = new HashMap();
        relationSourceTargetToRelationRuleListMap = new HashMap();
        relationSourceToRelationRuleListIndex = new HashMap();
        relationTargetToRelationRuleListMap = new HashMap();

        // Rules are added in configuration order, and that order matters. Lookups that find
        // equally specific matches keep the later rule.
        for (Iterator it = generalConfig.getRelationsConfig().
                getRelationConfigList().iterator();
            it.hasNext();) {
            ARCAGenRelationCfg relationConfig = (ARCAGenRelationCfg) it.next();

            // A rule that fails to build, for an unknown class or a bad format, throws out of this
            // loop. The manager is then never constructed with a partial set of rules.
            RelationRule relationRule = new RelationRule(relationConfig);

            ARCARelation relation = relationConfig.getRelation();
            String sourceClassName = relationConfig.getSourceClassName();
            String targetClassName = relationConfig.getTargetClassName();

            // Index on the exact relation, source and target triple. It is read only by the
            // String-based getRelationRule, which requires exactly one rule per key.
            RelationClassNameClassNameKey keyRelationSourceTarget =
                new RelationClassNameClassNameKey(relation, sourceClassName,
                    targetClassName);
            this.getRelationRuleList(relationSourceTargetToRelationRuleListMap,
                keyRelationSourceTarget, true).add(relationRule);

            // The same key instance is reused for the object-model map below. This works because
            // keys are never modified.
            RelationClassNameKey keyRelationSource = new RelationClassNameKey(
                relation, sourceClassName);
            this.getRelationRuleList(relationSourceToRelationRuleListIndex,
                keyRelationSource, true).add(relationRule);

            RelationClassNameKey keyRelationTarget = new RelationClassNameKey(
                relation, targetClassName);
            this.getRelationRuleList(relationTargetToRelationRuleListMap,
                keyRelationTarget, true).add(relationRule);

            // Object-model rules end up in two indexes: the general source index above and this
            // one.
            if (relationRule.isObjectModel()) {
                this.getRelationRuleList(
                    relationObjectModelToRelationRuleListMap,
                    keyRelationSource, true).add(relationRule);
            }

        }
    }

    /**
     * Fetches the relation config corresponding to the Source Object, the
     * relation and the Target Object.
     *
     * @param sourceObject
     *            The source object.
     * @param relation
     *            The relation.
     * @param targetObject
     *            The target object.
     * @return The relation config or null if none is found.
     */
    public RelationRule getRelationRule(final ARCAObject sourceObject,
            final ARCARelation relation, final ARCAObject targetObject) {
        // The lookup uses the source's runtime class name. An instance of a subclass of the
        // configured source class finds no list, whereas target matching below accepts subtypes.
        RelationRuleList relationRuleList = getRelationRuleList(
            relationSourceToRelationRuleListIndex,
            new RelationClassNameKey(relation, sourceObject.getClass()
                .getName()), false);

        // No rule exists at all for this relation and source class. This is logged as a warning,
        // not raised.
        if (relationRuleList == null) {
            ARCALogService.warning(new StringBuffer(
                "[RelationManager] RelationManager.getRelationRule()"
                    + " - Source '").append(sourceObject.getARCAIdentifier())
                .append("' - Relation '").append(relation).append(
                    "' - Target '").append(targetObject.getARCAIdentifier())
                .append("' - Combination not found").toString());
            return null;
        }

        RelationRule currentRelationRule = null;

        // When several rules match, the most specific target class wins. A later rule replaces the
        // current one when its target class is the same class or a subclass. A rule whose target
        // class is a superclass or unrelated never replaces an earlier match.
        for (int i = 0; i < relationRuleList.size(); i++) {
            RelationRule relationRule = relationRuleList.get(i);

            if (relationRule.checkSource(sourceObject)
                && relationRule.checkTarget(targetObject)) {
                if (currentRelationRule == null) {
                    currentRelationRule = relationRule;
                } else if (currentRelationRule.getTargetClass()
                    .isAssignableFrom(relationRule.getTargetClass())) {
                    currentRelationRule = relationRule;
                }
            }
        }

        // Null when rules exist for this source but none matches both the source and the target.
        return currentRelationRule;
    }

    /**
     * Fetches the relation config corresponding to the Source Object, the
     * relation and the Target Object.
     *
     * @param sourceObject
     *            The source object.
     * @param relation
     *            The relation.
     * @param targetClass
     *            The target class.
     * @param targetIdentityProperties
     *            The target identity properties.
     *
     * @return The relation config or null if none is found.
     */
    public RelationRule getRelationRule(final ARCAObject sourceObject,
            final ARCARelation relation, final Class targetClass,
            final Properties targetIdentityProperties) {
        // Same lookup and selection as the object-based overload. Here the target is described by
        // its class and identity properties instead of an instance.
        RelationRuleList relationRuleList = getRelationRuleList(
            relationSourceToRelationRuleListIndex,
            new RelationClassNameKey(relation, sourceObject.getClass()
                .getName()), false);

        if (relationRuleList == null) {
            ARCALogService.warning(new StringBuffer(
                "[RelationManager] RelationManager.getRelationRule()"
                    + " - Source '").append(sourceObject.getARCAIdentifier())
                .append("' - Relation '").append(relation).append(
                    "' - Target '").append(targetClass.getName()).append(
                    "' - Combination not found").toString());
            return null;
        }

        RelationRule currentRelationRule = null;

        for (int i = 0; i < relationRuleList.size(); i++) {
            RelationRule relationRule = relationRuleList.get(i);

            if (relationRule.checkSource(sourceObject)
                && relationRule.checkTarget(targetClass,
                    targetIdentityProperties)) {
                if (currentRelationRule == null) {
                    currentRelationRule = relationRule;
                } else if (currentRelationRule.getTargetClass()
                    .isAssignableFrom(relationRule.getTargetClass())) {
                    currentRelationRule = relationRule;
                }
            }
        }

        return currentRelationRule;
    }

    /**
     * Fetches the relation config corresponding to the Source Object Class,
     * the relation and the Target Object.
     *
     * @param sourceClass
     *            The source class.
     * @param relation
     *            The relation.
     * @param targetObject
     *            The target object.
     * @return The relation config or null if none is found.
     */
    public RelationRule getRelationRule(final Class sourceClass,
            final ARCARelation relation, final ARCAObject targetObject) {
        // Passes null source properties. How that null is handled depends on
        // RelationRule.checkSource(Class, Properties).
        return getRelationRule(sourceClass, null, relation, targetObject);
    }

    /**
     * Fetches the relation config corresponding to the Source Object Class,
     * the relation and the Target Object.
     *
     * @param sourceClass
     *            The source class.
     * @param relation
     *            The relation.
     * @param targetClass
     *            The target class.
     * @param targetIdentityProperties
     *            The target identity properties.
     * @return The relation config or null if none is found.
     */
    public RelationRule getRelationRule(final Class sourceClass,
            final ARCARelation relation, final Class targetClass,
            final Properties targetIdentityProperties) {
        // Passes null source properties, as in the overload above.
        return getRelationRule(sourceClass, null, relation, targetClass,
            targetIdentityProperties);
    }

    /**
     * Fetches the Relation Rule corresponding to parameter values.
     *
     * @param sourceClass
     *            source class
     * @param sourceProperties
     *            source properties
     * @param relation
     *            relation
     * @param targetObject
     *            target object
     * @return The relation rule or null if none is found.
     */
    public RelationRule getRelationRule(final Class sourceClass,
            final Properties sourceProperties, final ARCARelation relation,
            final ARCAObject targetObject) {
        // The source is given as a Class, so its exact name is the key. A subclass finds no list.
        RelationRuleList relationRuleList = this.getRelationRuleList(
            relationSourceToRelationRuleListIndex, new RelationClassNameKey(
                relation, sourceClass.getName()), false);

        if (relationRuleList == null) {
            ARCALogService.warning(new StringBuffer(
                "[RelationManager] RelationManager.getRelationRule()"
                    + " - Source '").append(sourceClass.getName()).append(
                "' - Relation '").append(relation).append("' - Target '")
                .append(targetObject.getARCAIdentifier()).append(
                    "' - Combination not found").toString());
            return null;
        }

        RelationRule currentRelationRule = null;

        for (int i = 0; i < relationRuleList.size(); i++) {
            RelationRule relationRule = relationRuleList.get(i);

            // The two-argument checkSource compares identity properties only. The rule's source
            // sub-properties pattern is not checked on this path.
            if (relationRule.checkSource(sourceClass, sourceProperties)
                && relationRule.checkTarget(targetObject)) {
                if (currentRelationRule == null) {
                    currentRelationRule = relationRule;
                } else if (currentRelationRule.getTargetClass()
                    .isAssignableFrom(relationRule.getTargetClass())) {
                    currentRelationRule = relationRule;
                }
            }
        }

        return currentRelationRule;
    }

    /**
     * Fetches the Relation Rule corresponding to parameter values.
     * @param sourceClass
     *            source class
     * @param sourceProperties
     *            source properties
     * @param relation
     *            relation
     * @param targetClass
     *            target Class
     * @param targetIdentityProperties
     *            target IdentityProperties
     * @return The relation rule or null if none is found.
     */
    public RelationRule getRelationRule(final Class sourceClass,
            final Properties sourceProperties,
            final ARCARelation relation,
            final Class targetClass,
            final Properties targetIdentityProperties) {
        RelationRuleList relationRuleList = this.getRelationRuleList(
            relationSourceToRelationRuleListIndex, new RelationClassNameKey(
                relation, sourceClass.getName()), false);

        if (relationRuleList == null) {
            ARCALogService.warning(new StringBuffer(
                "[RelationManager] RelationManager.getRelationRule()"
                    + " - Source '").append(sourceClass.getName()).append(
                "' - Relation '").append(relation).append("' - Target '")
                .append(targetClass.getName()).append(
                    "' - Combination not found").toString());
            return null;
        }

        RelationRule currentRelationRule = null;

        for (int i = 0; i < relationRuleList.size(); i++) {
            RelationRule relationRule = relationRuleList.get(i);

            // The target is accepted when it is a subtype of the rule's target class and its
            // identity properties fit the rule's target pattern.
            if (relationRule.checkSource(sourceClass, sourceProperties)
                    && relationRule.checkTarget(targetClass,
                    targetIdentityProperties)) {
                if (currentRelationRule == null) {
                    currentRelationRule = relationRule;
                } else if (currentRelationRule.getTargetClass()
                    .isAssignableFrom(relationRule.getTargetClass())) {
                    currentRelationRule = relationRule;
                }
            }
        }

        return currentRelationRule;
    }

    /**
     * Fetches the Relation Rule corresponding to parameter values.
     * @param sourceClass
     *            source class
     * @param sourceIdentityProperties
     *            source identitiy properties
     * @param sourceSubProperties
     *            source sub properties
     * @param relation
     *            relation
     * @return The relation rule or null if none is found.
     * @exception ARCASystemException
     *            If there is a problem.
     */
    public RelationRule getRelationRule(final Class sourceClass,
            final Properties sourceIdentityProperties,
            final Properties sourceSubProperties, final ARCARelation relation)
            throws ARCASystemException {
        // Search the object model relations
        RelationRuleList relationRuleList = this.getRelationRuleList(
            relationObjectModelToRelationRuleListMap, new RelationClassNameKey(
                relation, sourceClass.getName()), false);

        // Only rules flagged as object-model are searched here. A missing list is a warning,
        // whereas a present list with no matching rule raises an alert below.
        if (relationRuleList == null) {
            ARCALogService.warning(new StringBuffer(
                "[RelationManager] RelationManager.getRelationRule()"
                    + " - Source '").append(sourceClass.getName()).append(
                "' - SourceIdentityProperties '").append(
                sourceIdentityProperties).append("' - SourceSubProperties '")
                .append(sourceSubProperties).append("' - Relation '").append(
                    relation).append("' - Combination not found").toString());
            return null;
        }

        RelationRule currentRelationRule = null;

        // There is no target to rank candidates by, so a second matching rule is not resolved. It
        // is alerted and thrown as a non-unique combination.
        for (int i = 0; i < relationRuleList.size(); i++) {
            RelationRule relationRule = relationRuleList.get(i);

            if (relationRule.checkSource(sourceClass, sourceIdentityProperties,
                    sourceSubProperties)) {
                if (currentRelationRule == null) {
                    currentRelationRule = relationRule;
                } else {
                    ARCALogService
                            .alert(new StringBuffer(
                                    "[RelationManager] "
                                    + "RelationManager.getRelationRule()"
                                        + " - Source '").append(
                                    sourceClass.getName()).append(
                                    "' - SourceIdentityProperties '").append(
                                    sourceIdentityProperties).append(
                                    "' - SourceSubProperties '").append(
                                    sourceSubProperties).append(
                                    "' - Relation '")
                                    .append(relation).append(
                                        "' - Combination not unique")
                                    .toString());
                    throw new ARCAInternalException(getClass().getName(),
                            "getRelationRule"
                            + "(String, Properties, ARCARelation)",
                            new StringBuffer("Source '").append(
                                    sourceClass.getName()).append(
                                    "' - SourceIdentityProperties '").append(
                                    sourceIdentityProperties).append(
                                    "' - SourceSubProperties '").append(
                                    sourceSubProperties).append(
                                    "' - Relation '")
                                    .append(relation).append(
                                        "' - Combination not unique")
                                    .toString());
                }
            }
        }
        // Rules exist for this relation and source class, but none matches the properties. The
        // caller gets null, not an exception.
        if (currentRelationRule == null) {
            ARCALogService.alert(new StringBuffer(
                "[RelationManager] RelationManager.getRelationRule()"
                    + " - Source '").append(sourceClass.getName()).append(
                "' - SourceIdentityProperties '").append(
                sourceIdentityProperties).append("' - SourceSubProperties '")
                .append(sourceSubProperties).append("' - Relation '").append(
                    relation).append("' - Combination not found").toString());
        }

        return currentRelationRule;
    }

    /**
     * Fetches the relation config corresponding to the Source Object Class,
     * the relation and the Target Object Class.
     *
     * @param sourceClassName
     *            The source class name.
     * @param relation
     *            The relation.
     * @param targetClassName
     *            The target class name.
     * @return The relation config or null if none is found.
     */
    public RelationRule getRelationRule(final String sourceClassName,
            final ARCARelation relation, final String targetClassName) {
        // Matched on the class name strings alone. No classes are resolved and no properties are
        // checked.
        RelationRuleList relationRuleList = getRelationRuleList(
            relationSourceTargetToRelationRuleListMap,
            new RelationClassNameClassNameKey(relation, sourceClassName,
                    targetClassName), false);

        if (relationRuleList == null) {
            ARCALogService.warning(new StringBuffer(
                    "[RelationManager] RelationManager.getRelationRule()"
                    + " - Source '").append(sourceClassName).append(
                    "' - Relation '").append(relation).append("' - Target '")
                    .append(
                    targetClassName).append("' - Combination not found")
                    .toString());
            return null;
        }

        // Several configuration entries with the same relation, source and target class names make
        // the combination ambiguous. Null is returned rather than picking one of them.
        if (relationRuleList.size() != 1) {
            ARCALogService.warning(new StringBuffer(
                "[RelationManager] RelationManager.getRelationRule()"
                    + " - Source '").append(sourceClassName).append(
                "' - Relation '").append(relation).append("' - Target '")
                .append(
                targetClassName).append("' - Ambiguous combination")
                .toString());
            return null;
        }

        return relationRuleList.get(0);
    }

    /**
     * Fetches (or creates) the List of Relation Rules.
     *
     * @param relationMap
     *            The map of keys to the Lists of Relation Rules.
     * @param key
     *            The key of the List of Relation Rule.
     * @param create
     *            true if the List has to be created if it doesn't exists.
     * @return The List of Relation Rules or null if not found and not
     *         created.
     */
    private RelationRuleList getRelationRuleList(final Map relationMap,
            final Object key, final boolean create) {
        RelationRuleList relationRuleList = (RelationRuleList) relationMap
                .get(key);

        if (relationRuleList != null) {
            return relationRuleList;
        }
        // With create false the map is never modified, so lookups leave no empty entries behind.
        if (!create) {
            return null;
        }
        // Reached only with create true. The returned list is never null and is already registered
        // in the map, so later adds are visible through the map.
        relationRuleList = new RelationRuleList();
        relationMap.put(key, relationRuleList);

        return relationRuleList;
    }

}
