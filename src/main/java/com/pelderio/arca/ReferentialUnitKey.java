/*
 * Acts as a value key that pairs a referential name with a unit identifier, so units can be looked
 * up in hash-based collections. Equality and hashing both use the two fields. A static helper
 * turns a list of keys into the values of each identifier's first relative part.
 */
package com.pelderio.arca;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class ReferentialUnitKey
{
	private String          referentialName;
	private ARCAIdentifier  referentialUnitId;

	/**
	 * Both fields are required non-null, so equals and hashCode can use them without null checks.
	 */
	public ReferentialUnitKey(String referentialName, ARCAIdentifier referentialUnitId)
	{
		if (referentialName == null)
			throw new NullPointerException( "Argument 'referentialName' must not be null" );

		if (referentialUnitId == null)
			throw new NullPointerException( "Argument 'referentialUnitId' must not be null" );

		this.referentialName     = referentialName;
		this.referentialUnitId   = referentialUnitId;					
	}

	public boolean equals(Object obj)
	{
		if (! (obj instanceof ReferentialUnitKey))
			return false;

		return equals( (ReferentialUnitKey) obj );
	}

	/**
	 * Two keys are equal only when both the identifier and the referential name match.
	 */
	private boolean equals(ReferentialUnitKey obj)
	{
		if (this.referentialUnitId.equals(obj.referentialUnitId) &&
				this.referentialName.equals(obj.referentialName))
			return true;
		else 
			return false;
	}

	public String getReferentialName()
	{
		return referentialName;
	}
	public ARCAIdentifier getReferentialUnitId()
	{
		return referentialUnitId;
	}
	public int hashCode()
	{
		// With id hash 10 and name hash 4 the result is 10 + 12 = 22. Int overflow simply wraps.
		// Equal keys have equal parts, so they hash alike.
		return referentialUnitId.hashCode() + 3 * referentialName.hashCode();
	}
	/**
	 * Formats as "(name, id)".
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append( "(" );
		sb.append( referentialName );
		sb.append( ", " );
		sb.append( referentialUnitId );
		sb.append( ")" );

		return sb.toString();
	}

	/**
	 * A null or empty input yields the shared immutable empty list. Otherwise it keeps input order
	 * and drops the referential name, keeping only the value of each id's first relative
	 * identifier. Elements must be keys, or the cast fails.
	 */
	public static List createRDNValueListFromReferentialUnitKeyList(List referentialUnitKeyList)
	{
		if ((referentialUnitKeyList == null) ||
				referentialUnitKeyList.isEmpty())
			return Collections.EMPTY_LIST;

		List list = new ArrayList( referentialUnitKeyList.size() );

		Iterator referentialUnitKeyIt = referentialUnitKeyList.iterator();

		while (referentialUnitKeyIt.hasNext())
			list.add( ((ReferentialUnitKey) referentialUnitKeyIt.next()).getReferentialUnitId().getFirstRelativeIdentifier().getValue() );

		return list;
	}
}
