package com.pelderio.arca.search;

import java.util.Locale;

/**
 * Immutable object.
 * This class represents a variant of ARCASearchCriterion.
 * <p><br>NameSC contains an Operator/Name pair used to perform a name based search. <br>
 *
 * @see ARCASearchCriterion
 */
public class NameSC extends ARCASearchCriterion{

	  private int operator;
	  private String nameValue;

	  /**
	    * Constructor
	    *
	    * @param pOperator An int value chosen among the ARCASearchCriterion.OP_... values (OP_EQUALS, OP_STARTS_WITH, OP_ENDS_WITH, OP_CONTAINS)
	    * @param pNameValue A String object representing a path object name ...
	    */
	  public NameSC(int pOperator, String pNameValue){
		    // The operator is stored as given with no range check. toString prints ??????? for
		    // values outside the four OP_ constants.
		    this.operator = pOperator;
		    // Trimmed. A null name throws NullPointerException from trim.
		    this.nameValue = pNameValue.trim();
	  }

	  /** <code>equals</code> compares this object to the specified object <code>pObject</code><br>
      *
      * @param pObject a NameSC object
      * @return a boolean the value of which is true if this object is the same as the
      * <code>pObject</code> argument and false if not
      * @see #hashCode
      */
	  public boolean equals(Object pObject){
		    if (pObject instanceof NameSC){
			       return equals((NameSC)pObject);
		    } else{
		   	     return false;
		    }
	  }

	  /** Indicates whether some other ARCASearchCriterion object "is equal to" this one,
      *  ignoring its argument values. <br>
      *
      * If the ARCASearchCriterion object is of type NameSC, this method returns <b>'true'</b>.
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
		  if(pCriterion instanceof NameSC){
			   // Any NameSC matches, whatever its operator or name.
			   return true;
		  }else{
			   return false;
		  }
	 }

	  /** Retrieves the nameValue value
	    *
	    * @return a String object
	    */
	  public String getNameValue(){
		    return nameValue;
	  }

	  /** Retrieves the operator value
	    *
	    * @return an int value
	    */
	  public int getOperator(){
		    return operator;
	  }

	  private Integer hashCode;

	  /**
	    * Retrieves a hash code to use the SearchCriterion in hash collections (such as Set objects, etc.) <br>
	    *
	    * Hash codes are computed using nameValue and operator.
	    *
	    * @return an int value
	    */
	  public int hashCode(){
		    if (hashCode == null){
			       // The operator digits followed by the lower-cased name, matching the
			       // case-insensitive equals. OP_CONTAINS with "Smith" hashes as the String
			       // "3smith", the same as with "SMITH". Cached after the first call.
			       hashCode = new Integer(new StringBuffer(String.valueOf(operator))
			    		                  .append(nameValue.toLowerCase(Locale.ROOT)).toString().hashCode());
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
		    buffer.append("NameSC(");
		    buffer.append("Operator=");
		    switch (operator) {
		      case ARCASearchCriterion.OP_EQUALS :
		          buffer.append("OP_EQUALS");
		          break;
		      case ARCASearchCriterion.OP_STARTS_WITH :
		          buffer.append("OP_STARTS_WITH");
		          break;
		      case ARCASearchCriterion.OP_ENDS_WITH :
		          buffer.append("OP_ENDS_WITH");
		          break;
		      case ARCASearchCriterion.OP_CONTAINS :
		          buffer.append("OP_CONTAINS");
		          break;

		      default :
		          buffer.append("???????");
		          break;
		    }
		    buffer.append(" NameValue='");
		    buffer.append(nameValue);
		    buffer.append("')");
		    return buffer.toString();
	  }

	  private boolean equals(NameSC pCriterion){
		    // The operator must match exactly; names are already trimmed by the constructor.
		    if (operator==pCriterion.operator && nameValue.equalsIgnoreCase(pCriterion.nameValue)){ //no case!
			      return true;
		    } else{
			      return false;
		    }
	  }

}
