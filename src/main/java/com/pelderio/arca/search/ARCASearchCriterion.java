package com.pelderio.arca.search;

/** ARCASearchCriterion is an abstract class regrouping all the ARCA search criteria.
  *
  * @see AttributeSC
  * @see CostCenterSC
  * @see AccountSuspendedSC
  * @see NameSC
  * @see DateRangeSC
  * @see GenericEntityDomainSC
  * @see ARCASearchCriteria
  */
public abstract class ARCASearchCriterion{

  /** The table attribute value must be equal to the value sent by
    *  the search criterion.
    */
  public static final int OP_EQUALS = 0;

  /** The table attribute value must begin with the value sent by
    *  the search criterion.
    */
  public static final int OP_STARTS_WITH = 1;

  /** The table attribute value must end with the value sent by
    *  the search criterion.
    */
  public static final int OP_ENDS_WITH = 2;

  /** The table attribute value must contain the value sent by
    *  the search criterion.
    */
  public static final int OP_CONTAINS = 3;

  /** Indicates whether some other ARCASearchCriterion object "is equal to" this one, not
    *  by comparing the field values of both objects, but by comparing ONLY the arguments
    *  that completely identify the object instance. <br>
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
  public abstract boolean equalsIgnoreArguments(ARCASearchCriterion pCriterion);

}
