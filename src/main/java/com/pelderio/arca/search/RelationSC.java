/*
 * Search criterion pairing an ARCAObject with an ARCARelation and an optional owner flag. Full
 * equality and hashCode use only the object and relation, so the owner flag never affects
 * equality, and equalsIgnoreArguments compares only the relation. The two-argument constructor
 * leaves the owner null, which hasRelationOwner reports and toString omits.
 */
package com.pelderio.arca.search;

import com.pelderio.arca.ARCAObject;
import com.pelderio.arca.elements.ARCARelation;


public class RelationSC extends ARCASearchCriterion
{
	/**
	 * Owner codes accepted by the three-argument constructor and named in toString.
	 */
	public static final int OWNER_OBJECT = 1;
	public static final int OWNER_TARGET = 0;

	private ARCAObject	object;
	private ARCARelation	relation;
	private Integer	relationOwner;

	private Integer	hashCode;

	public	RelationSC(ARCAObject object, ARCARelation relation)
	{
		this.object = object;
		this.relation = relation;
		this.relationOwner = null;
	}

	public	RelationSC(ARCAObject object, ARCARelation relation, int relationOwner)
	{
		this.object = object;
		this.relation = relation;

		// Any value other than 0 or 1 is rejected, so a non-null relationOwner always holds one of
		// the two constants.
		if ((relationOwner == OWNER_TARGET) || (relationOwner == OWNER_OBJECT)) {
			this.relationOwner = new Integer(relationOwner);
		} else {
			throw new IllegalArgumentException("Illegal relationOwner value: " + relationOwner);
		}
	}

	public boolean	equals(Object obj)
	{
		return (obj instanceof RelationSC) ? equals((RelationSC)obj): false;
	}

	public boolean	equalsIgnoreArguments(ARCASearchCriterion searchCriterion)
	{
		return (searchCriterion instanceof RelationSC) ?
		 equalsIgnoreArguments((RelationSC)searchCriterion): false;
	}

	public ARCAObject	getObject()
	{
		return object;
	}

	public ARCARelation	getRelation()
	{
		return relation;
	}

	public Integer	getRelationOwner()
	{
		return relationOwner;
	}

	public int	hashCode()
	{
		if (hashCode == null) {
			// Summing the two hash codes matches equals, which compares the same two fields; int
			// overflow simply wraps, and the result is cached because neither field can change.
			hashCode = new Integer(object.hashCode() + relation.hashCode());
		}
		return hashCode.intValue();
	}

	public boolean	hasRelationOwner()
	{
		return (relationOwner != null) ? true: false;
	}

	public String	toString()
	{
		StringBuffer	sb = new StringBuffer();

		sb.append("RelationSC(");
		sb.append("Object='");
		sb.append(object.getARCAIdentifier());
		sb.append("' ");
		sb.append("Relation='");
		sb.append(relation.toString());
		sb.append("'");
		if (relationOwner != null) {
			sb.append(" ");
			sb.append("RelationOwner=");
			int ownerValue = relationOwner.intValue();
			switch (ownerValue) {
				case OWNER_OBJECT:
					sb.append("OWNER_OBJECT");
					break;
				case OWNER_TARGET:
					sb.append("OWNER_TARGET");
					break;
				default:
					sb.append("????????????");
					break;
			}
		}
		sb.append(")");

		return sb.toString();
	}

	private boolean	equals(RelationSC anotherRelationSC)
	{
		if (object.equals(anotherRelationSC.object) && relation.equals(anotherRelationSC.relation)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Matches another RelationSC on the relation alone, ignoring both the object and the owner.
	 */
	private boolean	equalsIgnoreArguments(RelationSC anotherRelationSC)
	{
		return relation.equals(anotherRelationSC.relation);
	}
}
