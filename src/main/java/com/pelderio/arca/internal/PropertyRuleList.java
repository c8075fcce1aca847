package com.pelderio.arca.internal;

import com.pelderio.arca.ARCASystemException;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * This class represents a list of property rule.
 */
public class PropertyRuleList {

    //------------------------------------------------------------
    // Constants
    //------------------------------------------------------------
	public static final PropertyRuleList EMPTY_PROPERTY_RULE_LIST = new PropertyRuleList();

    //------------------------------------------------------------
    // Fields
    //------------------------------------------------------------
    /** Property rule array */
    private PropertyRule[] propertyRuleArray;

    //------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------
    public PropertyRuleList() {
        // Shared by EMPTY_PROPERTY_RULE_LIST. With no rules, checkObjectProperties always returns
        // true.
        this.propertyRuleArray = new PropertyRule[0];
    }

    public PropertyRuleList(Class beanClass,
    						Properties properties)
    																throws ARCASystemException {
        // Sized from the entries the Properties table itself holds. The loop below fills every
        // slot, because it walks the same entry set.
        this.propertyRuleArray = new PropertyRule[properties.size()];
        Map.Entry entry;
        int i = 0;
        // Iteration order follows the hash table, so the rules have no defined order. Since every
        // rule must match, order only decides which getter runs first.
        for (Iterator propertyIt = properties.entrySet().iterator(); propertyIt.hasNext();) {
            entry = (Map.Entry) propertyIt.next();
            this.propertyRuleArray[i++] = new PropertyRule(beanClass,
                    										(String) entry.getKey(),
                                                            (String) entry.getValue());
        }
    }

    //------------------------------------------------------------
    // Service methods
    //------------------------------------------------------------
    /**
     * Add given property rule in this property rule list.
     * @param propertyRule the property rule to add.
     */
    public void add(PropertyRule propertyRule) {
        // Each add copies into a new array one slot longer, so adding n rules costs O(n²) copying.
        // Null is not rejected here.
        PropertyRule[] newPropertyRuleArray = new PropertyRule[this.propertyRuleArray.length + 1];
        System.arraycopy(this.propertyRuleArray, 0, newPropertyRuleArray, 0, this.propertyRuleArray.length);
        newPropertyRuleArray[this.propertyRuleArray.length] = propertyRule;
        this.propertyRuleArray = newPropertyRuleArray;
    }

    /**
     * Checks whether or not given object properties match all
     * the property rules of this property rule list.
     * @param obj the checked object.
     * @return <code>true</code> if given object properties match all
     *         the property rules, <code>false</code> otherwise.
     */
    public boolean checkObjectProperties(Object obj) {
        // Stops at the first rule that fails, so later getters are not invoked for that object. A
        // rule that throws propagates its RuntimeException.
        for (int i = 0; i < this.propertyRuleArray.length; i++) {
            if (!this.propertyRuleArray[i].checkObjectProperty(obj)) {
                return false;
            }
        }
        return true;
    }
}
