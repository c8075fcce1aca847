package com.pelderio.arca.search;

import com.pelderio.arca.elements.ARCAAttributeName;

/**
 * AttributeSC is a variant of ARCASearchCriterion.
 * <p><br>AttributeSC contains an attribute (see the ARCAAttributeName class) and an Operator/Value pair. <br>
 *
 * @see ARCASearchCriterion
 */
public class AttributeSC extends ARCASearchCriterion{

	  private ARCAAttributeName attributeName;
	  private String attributeValue;
	  private int operator;

	  /**
	    * Constructor
	    *
	    * @param   pAttributeName An instance of the ARCAAttributeName class
	    * @param   pOperator an int value chosen among the ARCASearchCriterion.OP_... values (OP_EQUALS, OP_STARTS_WITH, OP_ENDS_WITH, OP_CONTAINS)
	    * for the description of the different Operator values define in the ARCASearchCriterion class
	    * @param   pAttributeValue A String object representing the association operator value for the attribute
	    * @throws  IllegalArgumentException Operator can be only OP_EQUALS ... OP_CONTAINS
	    *
	    * @see ARCAAttributeName
	    * @see ARCASearchCriterion
	    */
	  public AttributeSC(ARCAAttributeName pAttributeName, int pOperator, String pAttributeValue){
		    super();
		    // Only the four OP_ constants, 0 to 3, are accepted. Any other value throws before a
		    // field is set.
		    switch(pOperator){
		      case ARCASearchCriterion.OP_EQUALS :
		      case ARCASearchCriterion.OP_STARTS_WITH :
		      case ARCASearchCriterion.OP_ENDS_WITH :
		      case ARCASearchCriterion.OP_CONTAINS :
		          attributeName = pAttributeName;
		          operator = pOperator;
		          // The value is trimmed, so " abc " and "abc" give equal criteria. A null value
		          // throws NullPointerException from trim.
		          attributeValue = pAttributeValue.trim();
		          break;
		      default :
		          throw new IllegalArgumentException("Illegal operator value: "+pOperator);
		    }
	  }

	  /** <code>equals</code> compares this object to the specified object <code>pObject</code><br>
	    *
	    * @param pObject an AttributeSC object
	    * @return a boolean the value of which is true if this object is the same as the
	    * <code>pObject</code> argument and false if not
	    * @see #hashCode
	    */
	  public boolean equals(Object pObject){
		    if (pObject instanceof AttributeSC){
			      return equals((AttributeSC)pObject);
		    } else{
			      return false;
		    }
	  }

	  /** Indicates whether some other ARCASearchCriterion object "is equal to" this one,
	    *  ignoring its operator and value. <br>
	    *
	    * If the ARCASearchCriterion object is of type AttributeSC, this method returns <b>'true'</b> if attributeName are equal.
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
		  if(pCriterion instanceof AttributeSC){
			 // Only attribute names are compared; operator and value are ignored.
			 return this.attributeName.equals(((AttributeSC)pCriterion).attributeName);
		  }else{
			 return false;
		  }
	  }

	  /**
	    * Retrieves the attributeName value
	    *
	    * @return a ARCAAttributeName object
	    */
	  public ARCAAttributeName getAttributeName(){
		    return attributeName;
	  }

	  /**
	    * Retrieves the operator value
	    *
	    * @return an int value
	    */
	  public int getOperator(){
		    return operator;
	  }

	  /**
	    * Retrieves the attributeValue value
	    *
	    * @return a String object
	    */
	  public String getAttributeValue(){
		    return this.attributeValue;
	  }

	  private Integer hashCode;

	  /**
	    * Retrieves a hash code to use the SearchCriterion in hash collections (such as Set objects, etc.) <br>
	    *
	    * Hash codes are computed using attributeName, operator and attributeValue.
	    *
	    * @return an int value
	    */
	  public int hashCode(){
	      // The fields never change after construction, so the hash is computed once and cached.
	      // Example: a name whose toString is "CN", with OP_STARTS_WITH and value "ab", hashes as
	      // the String "cn1ab".
	      if (hashCode == null){
	      	hashCode = new Integer(new StringBuffer(attributeName.toString().toLowerCase())
	                              .append(String.valueOf(operator))
	                              .append(attributeValue).toString().hashCode());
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
	        buffer.append("AttributeSC(");
	        buffer.append("AttributeName='");
	        buffer.append(attributeName);
	        buffer.append("' Operator=");
	        switch (operator) {
	           case ARCASearchCriterion.OP_EQUALS : buffer.append("OP_EQUALS");
	                        break;
	            case ARCASearchCriterion.OP_STARTS_WITH : buffer.append("OP_STARTS_WITH");
	                        break;
	            case ARCASearchCriterion.OP_ENDS_WITH : buffer.append("OP_ENDS_WITH");
	                        break;
	            case ARCASearchCriterion.OP_CONTAINS : buffer.append("OP_CONTAINS");
	                        break;
	            // The constructor rejects other operators, so this branch is not reached.
	            default : buffer.append("???????");
	                           break;
	         }
	         buffer.append(" AttributeValue='");
	         buffer.append(attributeValue);
	         buffer.append("')");
	        return buffer.toString();
	  }

	  /**
	   * All three fields must match, and the value comparison is case-sensitive.
	   */
	  private boolean equals(AttributeSC pCriterion){
	    if(attributeName.equals(pCriterion.attributeName)){
		    if(attributeValue.equals(pCriterion.attributeValue)){
			    if(operator == pCriterion.operator){
				      return true;
			    }else{
				      return false;
			    }
		    }else{
			      return false;
		    }
	    }else{
		    return false;
  	  }
  }

}
