/*
 * Trimmed, case-sensitive string value whose ordering, equality and cached hash all come from the
 * exact characters; the no-argument constructor gives an empty value.
 */
package com.pelderio.arca.types;


public class CES implements Comparable
{
	private String			value;
	private Integer			hashCode;

	public CES()
	{
		value = new String();
		hashCode = null;
	}

	public CES(String value)
	{
		this.value = value.trim();
		hashCode = null;
	}

	private int	compareTo(CES anotherCES)
	{
		return value.compareTo(anotherCES.value);
	}

	public int compareTo(Object obj)
	{
		// Casts without a check, so comparing against a non-CES throws ClassCastException.
		return compareTo((CES)obj);
	}

	private boolean	equals(CES obj)
	{
		return value.equals(obj.value);
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof CES)) {
			return false;
		}
		return equals((CES)obj);
	}

	/**
	 * Compares with a plain String, so new CES(" a ").equals("a") is true; this overload is picked
	 * only when the argument's static type is String.
	 */
	public boolean equals(String obj)
	{
		return value.equals(obj);
	}

	public int	hashCode()
	{
		if (hashCode == null) {
			hashCode = new Integer(value.hashCode());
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
