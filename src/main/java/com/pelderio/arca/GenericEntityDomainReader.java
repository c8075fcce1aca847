/*
 * Renders domain names for display and sorts domains by those names. Full names are built
 * recursively from the root down with a chosen separator, and the comparator orders domains by the
 * default full name ignoring case.
 */
package com.pelderio.arca;

import java.util.Comparator;

public class GenericEntityDomainReader
	extends ARCAObjectReader
{
	private class GenericEntityDomainComparator
	    implements Comparator
	{
		GenericEntityDomainComparator() {}

		public int compare(Object o1, Object o2)
		{
			return compare((GenericEntityDomain)o1, (GenericEntityDomain)o2);
		}

		private int compare(GenericEntityDomain o1, GenericEntityDomain o2)
		{
			return getFullNameOf(o1).compareToIgnoreCase(getFullNameOf(o2));
		}
	}
	
    protected GenericEntityDomainReader(ARCAContextManager mgr, ARCAUserSession userSession)
	{
		super(mgr, userSession);
	}

	public Comparator getComparator()
	{
		if (comparator == null)
			comparator = new GenericEntityDomainComparator();
		return comparator;
	}

	public String getFullNameOf(GenericEntityDomain domain) 
	{
		return getFullNameOf(domain, "/");
	}

	public String getFullNameOf(GenericEntityDomain domain, String separator) 
	{
		return getFullNameOf(domain, separator, true);
	}

	/**
	 * With root R, child a and grandchild b, withRoot true gives "R/a/b" and false gives "a/b".
	 * For the root itself, false yields ARCAReader.EMPTY_STRING. Unlike
	 * GenericEntityDomain.getFullName, no leading separator is added.
	 */
	public String getFullNameOf(GenericEntityDomain domain, String separator, boolean withRoot) 
	{
		if (domain.isRoot())
			if (withRoot)
				return getNameOf(domain);
			else
				return ARCAReader.EMPTY_STRING;
		else 
			if (withRoot)
			{
				return new StringBuffer(getFullNameOf(domain.getParentDomain(), separator, withRoot)).
					append(separator).
					append(getNameOf(domain)).
					toString();
			}
			else 
			{
			    // A root's child starts the name without a separator, since the root contributes
			    // nothing here.
			    if (domain.getParentDomain().isRoot())
			    	return getNameOf(domain);
			    else
					return new StringBuffer(getFullNameOf(domain.getParentDomain(), separator, withRoot)).
						append(separator).
						append(getNameOf(domain)).
						toString();
			}
	}
	
	public String getNameOf(GenericEntityDomain domain)
	{
		// A root domain is named by the root name that the domain browsers give it.
		if (domain.isRoot())
			return domain.getName();
		return super.getNameOf(domain);
	}
}
