/*
 * Phone number value that keeps the trimmed input for display but compares and hashes by a
 * canonical form with spaces, plus and minus signs removed and letters lower-cased; null or blank
 * input yields an empty number.
 */
package com.pelderio.arca.types;


public class TelephoneNumber
{

	private static final String	EMPTY_STRING = new String();

	private String			objectValue;
	private String			canonicalValue;
	private Integer			hashCode;

	// value: the string comprising the raw phone number
	public TelephoneNumber(String value)
	{
		if ((value == null) || (value.trim().length() == 0)) {
			objectValue = EMPTY_STRING;
			canonicalValue = EMPTY_STRING;
		} else {
			objectValue = value.trim();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < objectValue.length(); i++) {
				char c = objectValue.charAt(i);
				if ((c != ' ') && (c != '+') && (c != '-')) {
					sb.append(c);
				}
			}
			// Example: " +33 1-23 " is trimmed to "+33 1-23" and canonicalizes to "33123", so it
			// equals a number built from "33123".
			canonicalValue = sb.toString().toLowerCase();
		}
	}
	  
	private boolean	equals(TelephoneNumber anotherTelephoneNumber)
	{
		return canonicalValue.equals(anotherTelephoneNumber.canonicalValue);
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof TelephoneNumber)) {
			return false;
		}
		return equals((TelephoneNumber)obj);
	}

	public int	hashCode()
	{
		if (hashCode == null) {
			hashCode = new Integer(canonicalValue.hashCode());
		}
		return hashCode.intValue();
	}

	/**
	 * Tests the canonical form, so input made only of separators such as "+ -" also counts as
	 * empty.
	 */
	public boolean	isEmpty()
	{
		return (canonicalValue.length() == 0) ? true: false;
	}

	public String	toString()
	{
		return objectValue;
	}
}
