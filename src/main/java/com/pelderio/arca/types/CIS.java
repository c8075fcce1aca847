/*
 * Trimmed string value whose ordering, equality and hash all ignore case, the case-insensitive
 * counterpart of CES.
 */
package com.pelderio.arca.types;

import java.util.Locale;


public class CIS implements Comparable
{
	private String		value;
	private Integer		hashCode;

	public CIS()
	{
		value = new String();
		hashCode = null;
	}

	public CIS(String value)
	{
		// Trims the input; a null argument throws NullPointerException.
		this.value = value.trim();
		hashCode = null;
	}

	public int compareTo(Object obj)
	{
		return compareTo((CIS)obj);
	}

	private int	compareTo(CIS anotherCIS)
	{
		return value.compareToIgnoreCase(anotherCIS.value);
	}

	private boolean	equals(CIS obj)
	{
		return value.equalsIgnoreCase(obj.value);
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof CIS)) {
			return false;
		}
		return equals((CIS)obj);
	}

	public boolean equals(String obj)
	{
		return value.equalsIgnoreCase(obj);
	}

	public int	hashCode()
	{
		if (hashCode == null) {
			// Hashing the root-locale lower-case form gives equal values such as "ABC" and "abc"
			// the same hash, as equalsIgnoreCase requires; cached after the first call.
			hashCode = new Integer(value.toLowerCase(Locale.ROOT).hashCode());
		}
		return hashCode.intValue();
	}

	public boolean	isEmpty()
	{
		return (value.length() == 0) ? true: false;
	}

	public String	toString()
	{
		return value;
	}

	public int	length()
	{
		return value.length();
	}
}
