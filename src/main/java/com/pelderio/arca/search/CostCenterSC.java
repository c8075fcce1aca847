package com.pelderio.arca.search;

import java.util.Locale;

/**
 * Immutable object.
 * This class represents a variant of ARCASearchCriterion holding a cost center value. <br>
 *
 * Cost center values are compared case-insensitively. <br>
 *
 * @see ARCASearchCriterion
 * @see AttributeSC
 * @see AccountSuspendedSC
 */
public class CostCenterSC extends ARCASearchCriterion{

    private String costCenterValue;

    /**
      * Constructor
      *
      * @param pCostCenterValue A String object representing a cost center value
      */
    public CostCenterSC(String pCostCenterValue){
        // The value is trimmed. A null argument throws NullPointerException from trim.
        costCenterValue = pCostCenterValue.trim();
    }

    /** <code>equals</code> compares this object to the specified object <code>pObject</code><br>
      *
      * The comparison of cost center values ignores case. <br>
      *
      * @param pObject an CostCenterSC object
      * @return a boolean the value of which is true if this object is the same as the
      * <code>pObject</code> argument and false if not
      * @see #hashCode
      */
    public boolean equals(Object pObject){
        if (pObject instanceof CostCenterSC){
            return equals((CostCenterSC)pObject);
        } else{
            return false;
        }
    }

    /** Indicates whether some other ARCASearchCriterion object "is equal to" this one,
      *  ignoring its argument values. <br>
      *
      * If the ARCASearchCriterion object is of type CostCenterSC, this method returns <b>'true'</b>.
      *
      * @param pCriterion An ARCASearchCriterion object to be compared with the receiver
      * @return a boolean the value of which is true if this object is the same as the
      * ARCASearchCriterion argument and false if not
      *
      * @see ARCASearchCriterion
      * @see AttributeSC
  	   * @see CostCenterSC
  	   * @see AccountSuspendedSC
  	   * @see NameSC
  	   * @see DateRangeSC
  	   * @see GenericEntityDomainSC
      */
	   public boolean equalsIgnoreArguments(ARCASearchCriterion pCriterion){
	        // Any two CostCenterSC objects match, whatever their values.
	        if(pCriterion instanceof CostCenterSC){
	            return true;
	        }else{
	            return false;
	        }
  	    }

    /** Returns the costCenterValue of this instance (a String object) <br>
      *
      * @return a String object
      */
    public String getCostCenterValue(){
		    return costCenterValue;
    }

    private Integer hashCode;

    /**
      * Retrieves a hash code to use the SearchCriterion in hash collections (such as Set objects, etc.) <br>
      *
      * Hash codes are computed using costCenterValue.
      *
      * @return an int value
      */
    public int hashCode(){
        // Lower-cased before hashing to agree with the case-insensitive equals. "AB12" and "ab12"
        // are equal and both hash as "ab12". Computed once, since the value never changes.
        if (hashCode == null){
        	hashCode = new Integer(costCenterValue.toLowerCase(Locale.ROOT).hashCode());
        }
        return hashCode.intValue();
    }

    /**
      * Retrieves a textual and readable String description
      *
      * @return a String object
      */
    public String toString(){
        StringBuffer buffer = new StringBuffer();
        buffer.append("CostCenterSC(");
        buffer.append("CostCenterValue='");
        buffer.append(costCenterValue);
        buffer.append("')");
        return buffer.toString();
    }

    private boolean equals(CostCenterSC pCriterion){
        // Case-insensitive, with surrounding spaces already removed by the constructor, so " AB12
        // " equals "ab12".
        if(costCenterValue.equalsIgnoreCase(pCriterion.costCenterValue)){
            return true;
        }
        else{
            return false;
        }
    }
}
