package com.pelderio.arca.internal;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.config.ARCAGenSearchRulesRelationSCRuleCfg;
import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.search.RelationSC;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * This class manages a map to access to the appropriate RelationSCRule object for
 * a provided RelationSCKey object (Relation & TargetClassName).
 * <p>A RelationSCKey object makes the link between the relation declared in a RelationSC
 * object and the name of the target class.
 * <p>RelationSCRule.checkSource() and RelationSCRule.checkTarget() methods
 * are then called to select the rule to apply among the rules of the matching key.
 */
public class RelationSCManager {
    /**
     * Keys are RelationSCKey values (relation plus target class name). Each value is a
     * RelationSCRuleList holding every configured rule for that pair, in configuration order.
     */
    private Map keyToRelationSCRuleListMap = new HashMap();
    
    /**
     * Construct an object that manages the search rules.
     * 
     * @param generalConfig
     *      the configuration object that contains the search rules definitions
     * @exception ARCASystemException
     *      thrown if there is a system error
     */
    public RelationSCManager(ARCAGenConfig generalConfig)
    throws ARCASystemException {
        super();

        // Each configured rule is grouped under its (relation, target class name) key. Several
        // rules with the same key accumulate in one list instead of replacing each other.
        for (Iterator relationSCRuleConfigList = generalConfig.getSearchRulesConfig().getRelationSCRulesConfig().getRelationSCRuleConfigList().iterator(); relationSCRuleConfigList.hasNext(); ) {
            ARCAGenSearchRulesRelationSCRuleCfg relationSCRuleConfig = (ARCAGenSearchRulesRelationSCRuleCfg) relationSCRuleConfigList.next();

            RelationSCKey key = new RelationSCKey(relationSCRuleConfig.getRelation(), relationSCRuleConfig.getTargetClassName());
            
            // create is true so the first rule for a key allocates its list. A failing
            // RelationSCRule constructor (unknown class, bad attribute location) propagates and
            // aborts building the whole manager.
            getRelationSCRuleList(key, true).add(new RelationSCRule(relationSCRuleConfig));
        }
    }

    /**
     * Return the RelationSCRule associated to the provided relation.
     * 
     * @param targetClass
     *      target class
     * @param targetProperties
     *      target identity properties
     * @param relationSC
     *      relation that indicates the relation to navigate
     * @return
     *      a RelationSCRule object that matches this relation, or <code>null</code> if none matches
     * @exception ARCASystemException
     *      thrown if there is a system error
     */
    public RelationSCRule getRelationSCRule(
            Class targetClass,
            Properties targetProperties,
            RelationSC relationSC)
    throws ARCASystemException {
        // The key uses targetClass.getName() to match the class name string stored from
        // configuration. A subclass of a configured target class gives a different key and finds
        // nothing.
        RelationSCKey key = new RelationSCKey(relationSC.getRelation(), targetClass.getName());
        
        // create is false so a lookup never adds empty lists to the map.
        RelationSCRuleList relationSCRuleList = getRelationSCRuleList(key, false);
        
        // No rule is configured at all for this relation and target class name.
        if (relationSCRuleList == null) {
            ARCALogService.warning(
                    new StringBuffer("[Relations]")
                    .append(" RelationSCManager.getRelationSCRule()")
                    .append(" - TargetClass '").append(targetClass.getName()).append("'")
                    .append(" - TargetProperties: '").append(targetProperties).append("'")
                    .append(" - RelationSC: '").append(relationSC).append("' - Combination not found").toString());
            
            return null;
        }
        
        // The key matched, but no rule in its list accepts the source object and target identity
        // properties. Both null cases log the same warning.
        RelationSCRule relationSCRule = relationSCRuleList.get(targetClass, targetProperties, relationSC);
        
        if (relationSCRule == null) {
            ARCALogService.warning(
                    new StringBuffer("[Relations]")
                    .append(" RelationSCManager.getRelationSCRule()")
                    .append(" - TargetClass '").append(targetClass.getName()).append("'")
                    .append(" - TargetProperties: '").append(targetProperties).append("'")
                    .append(" - RelationSC: '").append(relationSC).append("' - Combination not found").toString());
            
            return null;
        }
        
        return relationSCRule;
    }
    
    /**
     * Returns the list stored for key. When there is none, returns null if create is false,
     * otherwise stores and returns a new empty list.
     */
    private RelationSCRuleList getRelationSCRuleList(RelationSCKey key, boolean create) {
        RelationSCRuleList relationSCRuleList = (RelationSCRuleList) keyToRelationSCRuleListMap.get(key);
        
        if (relationSCRuleList != null) {
            return relationSCRuleList;
        }
        
        if (!create) {
            return null;
        }

        relationSCRuleList = new RelationSCRuleList();
        
        keyToRelationSCRuleListMap.put(key, relationSCRuleList);
        
        return relationSCRuleList;
    }
    
    /**
     * Map key pairing a relation with a target class name. Fields are set only in the constructor,
     * so the cached hash code stays valid. Both fields must be non-null, since hashCode and equals
     * dereference them.
     */
    private static class RelationSCKey {
        private ARCARelation relation;

        private String targetClassName;

        /**
         * Computed on the first hashCode() call and reused afterwards.
         */
        private Integer hashCode;
        
        /**
         * The class constructor.
         * 
         * @param relation
         *      the relation 
         * @param targetClassName
         *      the target class name
         */
        public RelationSCKey(ARCARelation relation, String targetClassName) {
            super();

            this.relation = relation;
            this.targetClassName = targetClassName;
        }
        
        /**
         * Test if a generic object equals another.
         * 
         * @param obj
         *      the object to test
         * @return
         *     <li><code>true</code> if the generic objects are equal 
         *     <li><code>false</code> if the generic objects are not equal 
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof RelationSCKey)) {
                return false;
            }
            
            // The cast argument makes overload resolution pick the private typed equals below.
            return equals((RelationSCKey) obj);
        }

        /**
         * Compute the hash code for this instance.
         * 
         * @return
         *      the hash code for this instance
         */
        public int hashCode() {
            if (hashCode == null) {
                // Relation hash plus twice the class name hash, wrapping silently on int overflow.
                // For example, hashes 10 and 7 give 10 + 2 * 7 = 24.
                hashCode = new Integer(relation.hashCode() + 2 * targetClassName.hashCode());
            }
            
            return hashCode.intValue();
        }

        /**
         * Return a String representation of this object
         * 
         * @return
         *      the String representation of this object
         */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            
            sb.append("{ Class :'").append(getClass().getName()).append("'");
            sb.append(", Relation: '").append(relation).append("'");
            sb.append(", TargetClassName: '").append(targetClassName).append("'");
            sb.append(" }");

            return sb.toString();
        }

        /**
         * Test if the specified object reference is equal to this object.
         * 
         * @param obj
         * @return
         *     <li><code>true</code> if the specified object reference is equal to this object
         *     <li><code>false</code> if the specified object reference is not equal to this object
         */
        private boolean equals(RelationSCKey obj) {
            if (!relation.equals(obj.relation)) {
                return false;
            }

            if (!targetClassName.equals(obj.targetClassName)) {
                return false;
            }

            return true;
        }
    }
}
