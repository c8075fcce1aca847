/*
 * Search criterion holding one PersonSuperDomain: equals and hashCode both delegate to that
 * domain, so two criteria for equal domains act as one key, while equalsIgnoreArguments checks
 * only the class and treats every PersonSuperDomainSC as the same kind of criterion.
 */
package com.pelderio.arca.search;

import com.pelderio.arca.PersonSuperDomain;


public class PersonSuperDomainSC extends ARCASearchCriterion
{
	private PersonSuperDomain		personSuperDomain;

	public	PersonSuperDomainSC(PersonSuperDomain personSuperDomain)
	{
		this.personSuperDomain = personSuperDomain;
	}

	public boolean	equals(Object obj)
	{
		return (obj instanceof PersonSuperDomainSC) ? equals((PersonSuperDomainSC) obj): false;
	}

	public boolean	equalsIgnoreArguments(ARCASearchCriterion searchCriterion)
	{
		return (searchCriterion instanceof PersonSuperDomainSC) ? true: false;
	}

	public PersonSuperDomain	getPersonSuperDomain()
	{
		return personSuperDomain;
	}

	public int	hashCode()
	{
		return personSuperDomain.hashCode();
	}

	public String	toString()
	{
		StringBuffer	sb = new StringBuffer();

		sb.append("PersonSuperDomainSC(PersonSuperDomain='");
		sb.append(personSuperDomain.getARCAIdentifier());
		sb.append("')");

		return sb.toString();
	}

	/**
	 * Nothing guards against null, so a criterion built with a null domain throws
	 * NullPointerException here, in hashCode and in toString.
	 */
	private boolean	equals(PersonSuperDomainSC anotherPersonSuperDomainSC)
	{
		return personSuperDomain.equals(anotherPersonSuperDomainSC.personSuperDomain);
	}
}
