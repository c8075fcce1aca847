/*
 * Search criterion holding a referential unit type string, trimmed on construction and compared
 * case-insensitively; equalsIgnoreArguments matches any instance of this class.
 */
package com.pelderio.arca.search;

import java.util.Locale;


public class ReferentialUnitTypeSC extends ARCASearchCriterion
{
	private String			referentialUnitTypeValue;
	private Integer			hashCode;

	public	ReferentialUnitTypeSC(String referentialUnitTypeValue)
	{
		// Trimming makes " X " and "X" equal criteria; a null argument throws NullPointerException
		// here.
		this.referentialUnitTypeValue = referentialUnitTypeValue.trim();
	}

	public boolean	equals(Object obj)
	{
		return (obj instanceof ReferentialUnitTypeSC) ? equals((ReferentialUnitTypeSC)obj): false;
	}

	public boolean	equalsIgnoreArguments(ARCASearchCriterion searchCriterion)
	{
		return (searchCriterion instanceof ReferentialUnitTypeSC) ? true: false;
	}

	public String	getReferentialUnitTypeValue()
	{
		return referentialUnitTypeValue;
	}

	public int	hashCode()
	{
		if (hashCode == null) {
			// Lower-casing with the root locale before hashing keeps hash codes in line with
			// equalsIgnoreCase, so "ABC" and "abc" hash alike; the result is cached because the
			// value cannot change after construction.
			hashCode = new Integer(referentialUnitTypeValue.toLowerCase(Locale.ROOT).hashCode());
		}
		return hashCode.intValue();
	}

	public String	toString()
	{
		StringBuffer	sb = new StringBuffer();

		sb.append("ReferentialUnitTypeSC(ReferentialUnitTypeValue='");
		sb.append(referentialUnitTypeValue);
		sb.append("')");

		return sb.toString();
	}

	private boolean	equals(ReferentialUnitTypeSC anotherReferentialUnitTypeSC)
	{
		return referentialUnitTypeValue.equalsIgnoreCase(anotherReferentialUnitTypeSC.referentialUnitTypeValue);
	}
}
