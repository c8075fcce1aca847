package com.pelderio.arca.search;

import com.pelderio.arca.GenericEntityDomain;

/**
 * This class represents a variant of ARCASearchCriterion used to filter results by Domain. <br>
 * It holds a GenericEntityDomain object and a flag telling whether the domain subtree is included. <br>
 *
 * @see ARCASearchCriterion
 */
public class GenericEntityDomainSC extends ARCASearchCriterion{

	  private GenericEntityDomain genericEntityDomain;
    private boolean subTree;

	  /**
	    * Constructor
	    *
	    * @param pGenericEntityDomain A GenericEntityDomain object instance
	    *
	    * @see GenericEntityDomain
	  	* @see ARCASearchCriterion
	    */
	  public GenericEntityDomainSC(GenericEntityDomain pGenericEntityDomain){
		    // Defaults to excluding the subtree.
		    this(pGenericEntityDomain, false);
	  }

	  /**
	    * Constructor
	    *
	    * @param pGenericEntityDomain A GenericEntityDomain object instance
	    * @param pSubTree A boolean object constraining the scope domain to subtree or not
	    *
	    * @see GenericEntityDomain
	  	* @see ARCASearchCriterion
	    */
    public GenericEntityDomainSC(GenericEntityDomain pGenericEntityDomain, boolean pSubTree){
	  	this.genericEntityDomain = pGenericEntityDomain;
      this.subTree = pSubTree;
    }

    /** <code>equals</code> compares this object to the specified object <code>pObject</code><br>
      *
      * @param pObject an GenericEntityDomainSC object
      * @return a boolean the value of which is true if this object is the same as the
      * <code>pObject</code> argument and false if not
      *
      * @see #hashCode
      */
    public boolean equals(Object pObject){
		    if (pObject instanceof GenericEntityDomainSC){
		  	    return equals((GenericEntityDomainSC)pObject);
		     } else{
			       return false;
		     }
	   }

	  /** Indicates whether some other ARCASearchCriterion object "is equal to" this one,
	    *  ignoring the domain instance and the subTree flag. <br>
	    *
	    * If the ARCASearchCriterion object is of type GenericEntityDomainSC, this method returns <b>'true'</b> if both domains are of the same class.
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
		    if(pCriterion instanceof GenericEntityDomainSC){
			      // Compares the runtime class names of the two domains. Any two domains of the
			      // same class match, whatever the instance or subTree flag.
			      return (this.getGenericEntityDomain().getClass().getName()).equals(
			    		   ((GenericEntityDomainSC)pCriterion).getGenericEntityDomain().getClass().getName());
		    }else{
			      return false;
		    }
	   }

	  /**
	    * Retrieves the genericEntityDomain value
	    *
	    * @return a GenericEntityDomain object
	    */
	  public GenericEntityDomain getGenericEntityDomain(){
		    return genericEntityDomain;
	  }

    /**
	    * Retrieves the subTree value
	    *
	    * @return a boolean object
	    */
    public boolean getSubTree(){
        return subTree;
      }

	  private Integer hashCode;

	  /**
	    * Retrieves a hash code to use the SearchCriterion in hash collections (such as Set objects, etc.) <br>
	    *
	    * Hash codes are computed using genericEntityDomain and subTree.
	    *
	    * @return an int value
	    */
	  public int hashCode(){
		    if (hashCode == null){
			      // Boolean hash codes are 1231 for true and 1237 for false, so the same domain
			      // hashes 6 lower with subTree set. Cached after the first call.
			      hashCode = new Integer((genericEntityDomain).hashCode()+(new Boolean(subTree).hashCode()));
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
		    buffer.append("GenericEntityDomainSC(");
		    buffer.append("GenericEntityDomain='");
		    // Shows the domain's ARCA identifier rather than its full toString.
		    buffer.append(genericEntityDomain.getARCAIdentifier());
        buffer.append("' SubTree=");
		    buffer.append(subTree);
		    buffer.append(")");
		    return buffer.toString();
	 }

    private boolean equals(GenericEntityDomainSC pCriterion){
      // Both the domain, by its equals, and the subTree flag must match. The same domain with and
      // without subtree counts as two criteria in a set.
      if(genericEntityDomain.equals(pCriterion.genericEntityDomain) && subTree == pCriterion.subTree){
          return true;
      }
      else{
          return false;
      }
  }

}
