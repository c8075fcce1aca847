package com.pelderio.arca.internal;

import com.pelderio.arca.search.RelationSC;

import java.util.Properties;

/**
 * This class manages an array of <code>RelationSCRule</code>objects.
 * <p>The class ensures that its methods return the correct RelationSCRule
 * configuration to apply for a provided filter.
 * <p>Elements can be added in the internal list by using the add() method.
 * <pre>
 * <code>
 * 
 *  |<---  configuration objects <br />
 *  |          ARCAGenSearchRulesRelationSCRuleCfg[i] <br />
 *  |          |            | <br />
 *  |         RelationSCRule[0] ... RelationSCRule[i]
 * 
 * </code>
 * </pre>
 * 
 */
public class RelationSCRuleList {
    /**
     * Grows by exactly one slot per add(). Insertion order is kept and decides ties in get().
     */
    private RelationSCRule[] relationSCRuleArray;

    /**
     * Construct an object that is detailed by elements added after.
     */
    public RelationSCRuleList() {
        super();

        relationSCRuleArray = new RelationSCRule[0];
    }

    /**
     * Add the element in this RelationSCRuleList.
     * 
     * @param relationSCRule
     *      the rule to add
     */
    public void add(RelationSCRule relationSCRule) {
        // Each add copies into a new array one slot longer, which costs O(n) per add.
        RelationSCRule[] extendedRelationSCRuleArray = new RelationSCRule[relationSCRuleArray.length + 1];
        
        System.arraycopy(relationSCRuleArray, 0, extendedRelationSCRuleArray, 0, relationSCRuleArray.length);
        
        extendedRelationSCRuleArray[relationSCRuleArray.length] = relationSCRule;
        
        relationSCRuleArray = extendedRelationSCRuleArray;
    }
    
    /**
     * Return the rule applicable to the class and the list of properties.
     * 
     * @param targetClass
     *      target class
     * @param targetIdentityProperties
     *      target identity properties
     * @param relationSC
     *      relation object that corresponds to the object to test
     * @return
     *      the matching rule with the highest weight
     */
    public RelationSCRule get(Class targetClass, Properties targetIdentityProperties, RelationSC relationSC) {
        // Stays null, and is returned as null, when the list is empty or no rule matches.
        RelationSCRule currentRule = null;

        for (int i = 0; i < relationSCRuleArray.length; i++) {
            RelationSCRule relationSCRule = relationSCRuleArray[i];

            if (!relationSCRule.checkSource(relationSC.getObject())) {
                continue;
            }
            
            if (!relationSCRule.checkTarget(targetClass, targetIdentityProperties)) {
                continue;
            }
            
            if (currentRule == null) {
                currentRule = relationSCRule;
                
                continue;
            }

            // Strict comparison, so among equal weights the earliest added rule wins. For example,
            // matching weights 3, 5, 5 in that order select the second rule.
            if (currentRule.getWeight() < relationSCRule.getWeight()) {
                currentRule = relationSCRule;
                
                continue;
            } 
        }

        return currentRule;
    }

    /**
     * Return the element with the specified index.
     * 
     * @param index
     *      the index
     * @return
     *      the element
     */
    public RelationSCRule get(int index) {
        // Throws ArrayIndexOutOfBoundsException outside 0 to size() - 1.
        return relationSCRuleArray[index];
    }

    /**
     * Return if the list is empty.
     * 
     * @return
     *      <li>true if there is no element in this object
     *      <li>false in other cases
     */
    public boolean isEmpty() {
        if (size() == 0) {
            return true;
        }

        return false;
    }

    /**
     * Return the number of elements in the list.
     * 
     * @return
     *      the number of elements in the list
     */
    public int size() {
        return relationSCRuleArray.length;
    }
}
