package com.pelderio.arca.search;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.Date;

/**
 * This class represents a variant of ARCASearchCriterion used to select a date interval on an attribute.<br>
 *
 * The begin date is mandatory; the end date may be null. <br>
 *
 * @see ARCASearchCriterion
 */
public class DateRangeSC extends ARCASearchCriterion{

	  private ARCAAttributeName attributeName;
	  private Date beginDate;
	  private Date endDate;

	  /**
	    * Constructor
	    *
	    * @param pAttributeName An ARCAAttributeName object
	    * @param pBeginDate A Date object specifying the lowest date
	    *
	    * @see ARCAAttributeName
	  	* @see ARCASearchCriterion
	    */
	  public DateRangeSC(ARCAAttributeName pAttributeName, Date pBeginDate){
		    this(pAttributeName, pBeginDate, null);
	  }

	  /** Constructor
	    *
	    * @param pAttributeName An ARCAAttributeName object
	    * @param pBeginDate A Date object specifying the lowest date
	    * @param pEndDate A Date object specifying the biggest date
	    *
	    * @see ARCAAttributeName
	   	* @see ARCASearchCriterion
  	  */
	  public DateRangeSC(ARCAAttributeName pAttributeName, Date pBeginDate, Date pEndDate){
		    super();
		    // Only the begin date is checked. A null end date is kept and handled separately in
		    // equals, hashCode and toString.
		    if(pBeginDate == null){
			     ARCALogService.alert("[DateRangeSC] DateRangeSC() - Argument 'beginDate' must not be null");
			     throw new IllegalArgumentException("DateRangeSC() - Argument 'beginDate' must not be null");
		    }
		    this.attributeName = pAttributeName;
		    this.beginDate = pBeginDate;
		    this.endDate = pEndDate;
	  }

	 /** <code>equals</code> compares this object to the specified object <code>pObject</code><br>
     *
     * @param pObject an DateRangeSC object
     * @return a boolean the value of which is true if this object is the same as the
     * <code>pObject</code> argument and false if not
     * @see #hashCode
     */
	  public boolean equals(Object pObject){
		    if (pObject instanceof DateRangeSC){
			       return equals((DateRangeSC)pObject);
		    } else{
			       return false;
		    }
	  }

	 /** Indicates whether some other ARCASearchCriterion object "is equal to" this one,
     *  ignoring its dates. <br>
     *
     * If the ARCASearchCriterion object is of type DateRangeSC, this method returns <b>'true'</b> if attributeName are equal.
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
		  if(pCriterion instanceof DateRangeSC){
			   // Compares attribute names only, so two ranges on the same attribute match whatever
			   // their dates.
			   return this.attributeName.equals(((DateRangeSC)pCriterion).attributeName);
		  }else{
			   return false;
		  }
	 }

	  /** Retrieves the attributeName value
	    *
	    * @return an ARCAAttributeName object
	    */
	  public ARCAAttributeName getAttributeName(){
		    return attributeName;
	  }

	  /** Retrieves the beginDate value
	    *
	    * @return a Date object
	    */
	  public Date getBeginDate(){
		    return beginDate;
	  }

	  /** Retrieves the endDate value
	    *
	    * @return a Date object
	    */
	  public Date getEndDate(){
		    return endDate;
	  }

	  private Integer hashCode;

	  /**
	    * Retrieves a hash code to use the SearchCriterion in hash collections (such as Set objects, etc.) <br>
	    *
	    * Hash codes are computed using attributeName, beginDate and endDate.
	    *
	    * @return an int value
	    */
	  public int hashCode(){
		    if (hashCode == null){
			      // A weighted sum, so swapping the begin and end dates changes the hash, and int
			      // overflow simply wraps. Example: name hash 10, begin hash 3 and end hash 5 give
			      // 10+6+20 = 36; with no end date the result is 16. Cached after the first call.
			      if(endDate == null){
				        hashCode = new Integer(attributeName.hashCode() + 2*beginDate.hashCode());
			      } else{
				        hashCode = new Integer(attributeName.hashCode() + 2*beginDate.hashCode() + 4*endDate.hashCode());
			      }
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
		    buffer.append("DateRangeSC(");
		    buffer.append("AttributeName='");
		    buffer.append(attributeName);
		    buffer.append("' BeginDate='");
		    buffer.append(beginDate);
		    buffer.append("' EndDate=");
		    if(endDate == null){
			     // A null end date prints as <null> without quotes, which keeps it distinct from a
			     // date.
			     buffer.append("<null>");
		    } else{
			     buffer.append("'");
			     buffer.append(endDate);
			     buffer.append("'");
		    }
		    buffer.append(")");
		    return buffer.toString();
	 }

	  private boolean equals(DateRangeSC pCriterion){
		    if(attributeName.equals(pCriterion.attributeName)){
			  if(beginDate.equals(pCriterion.beginDate)){
				// End dates match when both are null or both are equal dates. One null against one
				// set is unequal.
				if(endDate == null && pCriterion.endDate == null){
					return true;
				}
				else if(endDate != null && pCriterion.endDate != null){
				  return endDate.equals(pCriterion.endDate);
				}
				else{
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
