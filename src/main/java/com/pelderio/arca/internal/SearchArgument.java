package com.pelderio.arca.internal;

import com.pelderio.arca.elements.ARCAAttributeName;

/**
 * This class is used to create a LDAP filter.
 * The elements added to the filter are based on attributes (name, value)
 * and a state (operator).
 * 
 */
public class SearchArgument {
    /** Search operator equals */
    public static final int OP_EQUALS			= 0;
    
    /** Search operator starts with */
    public static final int OP_STARTS_WITH		= 1;
    
    /** Search operator ends with */
    public static final int OP_ENDS_WITH		= 2;
    
    /** Search operator contains */
    public static final int OP_CONTAINS			= 3;
    
    /** Search operator not equals */
    public static final int OP_NOT_EQUALS		= 4;
    
    /** Search operator lesser than or equal */
    public static final int OP_LT_OR_EQUAL		= 5;
    
    /** Search operator greater than or equal */
    public static final int OP_GT_OR_EQUAL		= 6;
    
    /** Search operator between */
    public static final int OP_BETWEEN			= 7;
    
    /**
     * Used with value for OP_EQUALS to OP_GT_OR_EQUAL, and with minValue and maxValue for
     * OP_BETWEEN.
     */
    private ARCAAttributeName attributeName;

    private int operator;

    private Object value;
    
    private Object maxValue;
    
    private Object minValue;
   
    /**
     * Cached on the first hashCode() call. Fields never change after construction, so the cached
     * value stays valid.
     */
    private Integer hashCode;

    /**
     * Construct an object that gives the possibility of adding a list of elements
     * in a LDAP filter (attribute, operator, value).
     * 
     * @param attributeName
     *      the attribut name as parameter of the instruction
     * @param operator
     *      the operator of the instruction
     * @param value
     *      the value of the instruction
     */
    public SearchArgument(ARCAAttributeName attributeName, int operator, Object value) {
        // hashCode, equals and toLDAPFilter dereference value, so value must be non-null here;
        // minValue and maxValue stay null.
        super();

        this.attributeName = attributeName;

        this.operator = operator;

        this.value = value;
    }

    /**
     * Construct an object that gives the possibility of adding a list of elements
     * in a LDAP filter (attribute, operator, value).
     * 
     * @param attributeName
     *      the attribut name as parameter of the instruction
     * @param minValue
     *      the min value of the instruction
     * @param maxValue
     *      the max value of the instruction
     */
    public SearchArgument(ARCAAttributeName attributeName, Object minValue, Object maxValue) {
        super();

        this.attributeName = attributeName;

        // The range form always uses OP_BETWEEN. Both bounds are dereferenced later and must be
        // non-null; value stays null.
        this.operator = OP_BETWEEN;

        this.minValue = minValue;
        
        this.maxValue = maxValue;
    }

    /**
     * Test if the specified object reference is equal to this SearchArgument object.
     * 
     * @param obj
     *      the object to test
     * 
     * @return
     *      <li><code>true</code> if the object specified is equal to this searcheFilter object
     *      <li><code>false</code> if he object specified is not equal to this searcheFilter object
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof SearchArgument)) {
            return false;
        }

        return equals((SearchArgument) obj);
    }

    /**
     * Return the attribute name.
     * 
     * @return
     *      the attribute name
     */
    public ARCAAttributeName getAttributeName() {
        return attributeName;
    }

    /**
     * Return the operator of this search argument.
     * 
     * @return
     *      the operator
     */
    public int getOperator() {
        return operator;
    }
    
    /**
     * Return the value sought for this search argument.
     * 
     * @return
     *      the value
     */
    public Object getValue() {
        return value;
    }

    /**
     * Compute the hash code for this instance.
     * 
     * @return
     *      the hash code for this searchArgument
     */
    public int hashCode() {
        if (hashCode == null) {
            switch (operator) {
                case OP_EQUALS :
                case OP_STARTS_WITH :
                case OP_ENDS_WITH :
                case OP_CONTAINS :
                case OP_NOT_EQUALS :
                case OP_LT_OR_EQUAL :
                case OP_GT_OR_EQUAL :
                    // The operator is added into the hash so the same attribute and value with
                    // different operators usually differ. For example, attribute hash 100, value
                    // hash 7 and OP_CONTAINS (3) give 110.
                    hashCode = new Integer(attributeName.hashCode() + operator + value.hashCode());
                    break;
                case OP_BETWEEN :
                    // The factors 2 and 4 make swapped bounds hash differently. For example,
                    // attribute 100, min 1, max 2 give 110; swapping min and max gives 108.
                    hashCode = new Integer(attributeName.hashCode() + 2 * minValue.hashCode() + 4 * maxValue.hashCode());
                    break;
            }
        }

        return hashCode.intValue();
    }

    /**
     * Return the filter in the LDAP format (encoded string).
     * 
     * @return
     *      the ldap filter
     */
    public String toLDAPFilter() {
        StringBuffer ldapFilter = new StringBuffer();
        
        // Every filter gets one outer pair of parentheses. Composite forms write their inner
        // parentheses themselves.
        ldapFilter.append('(');
        
        switch (operator) {
            case OP_EQUALS        : ldapFilter.append(attributeName.toString()).append('=').append(encodeSearchValue(value.toString())); break;
            // Wildcards appended here stay active, while a '*' inside the value is escaped. For
            // example, cn with "a*b" gives (cn=a\2Ab*).
            case OP_STARTS_WITH    : ldapFilter.append(attributeName.toString()).append('=').append(encodeSearchValue(value.toString())).append('*'); break;
            case OP_ENDS_WITH    : ldapFilter.append(attributeName.toString()).append("=*").append(encodeSearchValue(value.toString())); break;
            case OP_CONTAINS    : ldapFilter.append(attributeName.toString()).append("=*").append(encodeSearchValue(value.toString())).append('*'); break;
            // Produces, for example, (!(cn=x)).
            case OP_NOT_EQUALS    : ldapFilter.append("!(").append(attributeName.toString()).append('=').append(encodeSearchValue(value.toString())).append(')'); break;
            case OP_LT_OR_EQUAL    : ldapFilter.append(attributeName.toString()).append("<=").append(encodeSearchValue(value.toString())); break;
            case OP_GT_OR_EQUAL    : ldapFilter.append(attributeName.toString()).append(">=").append(encodeSearchValue(value.toString())); break;
            // Produces (&(cn>=min)(cn<=max)), so both bounds are inclusive.
            case OP_BETWEEN        : ldapFilter.append("&(")
                                                .append(attributeName.toString())
                                                .append(">=")
                                                .append(encodeSearchValue(minValue.toString()))
                                                .append(")(").append(attributeName.toString())
                                                .append("<=")
                                                .append(encodeSearchValue(maxValue.toString()))
                                                .append(")"); break;
        }

        ldapFilter.append(')');

        return ldapFilter.toString();
    }

    /**
     * Return the searchArgument in the LDAP format.
     * 
     * @return
     *      the LDAP filter
     */
    public String toString() {
        return toLDAPFilter();
    }
    
    /**
     * Convert a String value by converting the special characters.
     * 
     * @param searchValue
     *      the value to encode
     * @return
     *      the encoded value
     */
    private String encodeSearchValue(String searchValue) {
        // Replaces '*', '(', ')', backslash and NUL with a backslash and two hex digits, as LDAP
        // filter values require. The backslash must be escaped too, or an existing backslash would
        // be read as an escape prefix. All other characters pass unchanged.
        StringBuffer sb = new StringBuffer();

        char[] searchValueArray = searchValue.toCharArray();

      for (int i = 0; i < searchValueArray.length; i++) {
          char c = searchValueArray[i];
            switch (c) {
                case '*'  : sb.append("\\2A"); break;
                case '('  : sb.append("\\28"); break;
                case ')'  : sb.append("\\29"); break;
                case '\\' : sb.append("\\5C"); break;
                case '\0' : sb.append("\\00"); break;
                default   : sb.append(c);
            }
        }

        return sb.toString();
    }

    /**
     * Test if the specified object reference is equal to this SearchArgument object.
     * 
     * @param obj
     *      the object to test
     * 
     * @return
     *      <li><code>true</code> if the object specified is equal to this searcheFilter object
     *      <li><code>false</code> if he object specified is not equal to this searcheFilter object
     */
    private boolean equals(SearchArgument obj) {
        // For OP_BETWEEN, equality uses the attribute and both bounds, and value is ignored. The
        // other operators compare attribute, operator and value. An unknown operator is never
        // equal.
        switch (operator) {
            case OP_EQUALS:
            case OP_STARTS_WITH:
            case OP_ENDS_WITH:
            case OP_CONTAINS:
            case OP_NOT_EQUALS:
            case OP_LT_OR_EQUAL:
            case OP_GT_OR_EQUAL:
                if (!attributeName.equals(obj.attributeName)) {
                    return false;
                }
                if (operator != obj.operator) {
                    return false;
                }
                if (!value.equals(obj.value)) {
                    return false;
                }
                return true;

            case OP_BETWEEN:
                if (!attributeName.equals(obj.attributeName)) {
                    return false;
                }
                if (!minValue.equals(obj.minValue)) {
                    return false;
                }
                if (!maxValue.equals(obj.maxValue)) {
                    return false;
                }
                return true;

            default:
                return false;
        }
    }
}
