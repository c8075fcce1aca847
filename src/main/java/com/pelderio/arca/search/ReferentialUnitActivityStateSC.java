/*
 * Search criterion carrying a single boolean activity state; two criteria are equal when their
 * flags match, while equalsIgnoreArguments accepts any instance of this class whatever its flag.
 */
package com.pelderio.arca.search;


public class ReferentialUnitActivityStateSC extends ARCASearchCriterion
{
	private boolean		activityStateValue;

	public	ReferentialUnitActivityStateSC(boolean activityStateValue)
	{
		this.activityStateValue = activityStateValue;
	}

	public boolean	equals(Object obj)
	{
		return (obj instanceof ReferentialUnitActivityStateSC) ? equals((ReferentialUnitActivityStateSC)obj): false;
	}

	public boolean	equalsIgnoreArguments(ARCASearchCriterion searchCriterion)
	{
		return (searchCriterion instanceof ReferentialUnitActivityStateSC) ? true: false;
	}

	public boolean	getActivityStateValue()
	{
		return activityStateValue;
	}

	public int	hashCode()
	{
		// With only two possible states, two fixed codes suffice: false hashes to 1 and true to 2,
		// which stays consistent with equals comparing the flag alone.
		return (activityStateValue == false) ? 1: 2;
	}

	public String	toString()
	{
		StringBuffer	sb = new StringBuffer();

		sb.append("ReferentialUnitActivityStateSC(ActivityStateValue=");
		sb.append(activityStateValue);
		sb.append(")");

		return sb.toString();
	}

	private boolean	equals(ReferentialUnitActivityStateSC anotherReferentialUnitActivityStateSC)
	{
		if (activityStateValue == anotherReferentialUnitActivityStateSC.activityStateValue) {
			return true;
		} else {
			return false;
		}
	}
}
