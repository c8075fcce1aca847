package com.pelderio.arca.search;

import com.pelderio.arca.ARCAEmptySearchCriteriaException;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASearchCriteriaException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class is a container of ARCASearchCriterion.
 * <p><br>ARCASearchCriterion(s) are added to an ARCASearchCriteria using method add(ARCASearchCriterion). <br>
 *
 * @see ARCASearchCriterion
 * @see AttributeSC
 * @see DateRangeSC
 * @see GenericEntityDomainSC
 */
public class ARCASearchCriteria{

	/**
	 * A HashSet, so criteria equal by equals and hashCode are stored once. equalsIgnoreArguments
	 * plays no part here, and iteration order is unspecified.
	 */
	private Set searchCriterionSet;

    public ARCASearchCriteria(){
		  this.searchCriterionSet=new HashSet();
    }

	  /** Adds an ARCASearchCriterion to the receiver
      *
      * @param pARCASearchCriterion An ARCASearchCriterion object to be added to the receiver
      * @see ARCASearchCriterion
      * @see AttributeSC
  	  * @see DateRangeSC
  	  * @see GenericEntityDomainSC
      */
    public void add(ARCASearchCriterion pARCASearchCriterion){
        // Adding a criterion equal to one already held leaves the set unchanged.
        searchCriterionSet.add(pARCASearchCriterion);
    }

    /** Removes all ARCASearchCriteria
      */
    public void clear(){
	    searchCriterionSet.clear();
    }

    public Iterator getAll(){
	    return searchCriterionSet.iterator();
    }

    public boolean isEmpty(){
          return searchCriterionSet.isEmpty();
    }

    public int size(){
	    return searchCriterionSet.size();
    }

    public String toString(){
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append("Size=");
        buffer.append(size());
        buffer.append(", Elements={");
	      // Elements are joined by ", " in set iteration order.
	      for(Iterator iterator=searchCriterionSet.iterator();iterator.hasNext();){
		        buffer.append(iterator.next().toString());
		        if(iterator.hasNext()){
	          	buffer.append(", ");
            }
	      }
	      buffer.append("}}");
	      return buffer.toString();
    }

    /**
     * Non-emptiness is the only rule checked. An empty container logs a warning, then throws
     * ARCAEmptySearchCriteriaException.
     */
    public void validate() throws ARCASearchCriteriaException{
	      if (isEmpty()){
		        ARCALogService.warning("[SearchRules] ARCASearchCriteria.validate() - Empty ARCASearchCriteria object");
		        throw new ARCAEmptySearchCriteriaException();
	      }
    }
}
