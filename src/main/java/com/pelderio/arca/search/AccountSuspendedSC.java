package com.pelderio.arca.search;

/**
 * Immutable object.
 * This class represents a variant of ARCASearchCriterion.<br>
 *
 * AccountSuspendedSC is used through the shared instances {@link #ACCOUNT_SUSPENDED_SC_FALSE} and
 * {@link #ACCOUNT_SUSPENDED_SC_TRUE}. <br>
 *
 * @see ARCASearchCriterion
 * @see CostCenterSC
 */
public class AccountSuspendedSC extends ARCASearchCriterion{
	
	public static final AccountSuspendedSC ACCOUNT_SUSPENDED_SC_FALSE = new AccountSuspendedSC(false);

	public static final AccountSuspendedSC ACCOUNT_SUSPENDED_SC_TRUE = new AccountSuspendedSC(true);
	
	private int hashCode;
	private boolean accountSuspended;
	
	/**
	 * Private, so the two shared constants are the only instances. equals still compares the flag
	 * rather than identity.
	 */
	private AccountSuspendedSC(boolean pAccountSuspended){
		this.accountSuspended = pAccountSuspended;
		// Computed once from the class name plus "true" or "false". The two constants hash
		// differently, and equal objects hash the same.
		hashCode = new StringBuffer(getClass().getName()).append(new Boolean(pAccountSuspended).toString()).toString().hashCode();
	}
	
    /** <code>equals</code> compares this object to the specified object <code>pObject</code><br>
      *
      * @param pObject an AccountSuspendedSC object
      * @return a boolean the value of which is true if this object is the same as the
      * <code>pObject</code> argument and false if not
      * @see #hashCode
      */
	public boolean equals(Object pObject){
		if (pObject instanceof AccountSuspendedSC){
			return equals((AccountSuspendedSC)pObject);
		}
		return false;
	}

    /** Indicates whether some other ARCASearchCriterion object "is equal to" this one,
      *  ignoring its argument values. <br>
      *
      * If the ARCASearchCriterion object is of type AccountSuspendedSC, this method returns <b>'true'</b>.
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
		// Any AccountSuspendedSC matches, so TRUE and FALSE count as the same kind of criterion
		// here even though they are not equal.
		if(pCriterion instanceof AccountSuspendedSC){
			return true;
		}
		return false;
	}
	
	/** Retrieves the Suspended identifier
	 * 
	 * @return a boolean value 
	 */
	public boolean getAccountSuspended(){
		return this.accountSuspended;
	}
	
	public int hashCode(){
		return hashCode;
	}
	
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("AccountSuspendedSC(");
		buffer.append("AccountSuspended=");
		buffer.append(accountSuspended);
		buffer.append(")");
		return buffer.toString();
	}
	
	/**
	 * Only the flag is compared; hashCode depends on nothing else apart from the fixed class name.
	 */
	private boolean equals(AccountSuspendedSC pCriterion){
		if(this.accountSuspended==pCriterion.accountSuspended)
			return true;
		return false;
	}
	
}
