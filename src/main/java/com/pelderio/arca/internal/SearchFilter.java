package com.pelderio.arca.internal;

import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Groups SearchArguments by attribute name. Arguments sharing a name are ORed together, and the
 * groups are concatenated so that toFullLDAPFilter can AND them.
 */
public class SearchFilter {
	/* a empty string */
	private static final String EMPTY_STRING = new String();
	/* the filter pieces (ARCASearchArguments sets) grouped by ARCA attribute name */
	/*
	 * ARCAAttributeName (key) -> {ARCASearchArgument, ...} (values)
	 */
	private Map attributeNameToSetMap;

	/**
	 * Instanciates a new SearchFilter.
	 */
	public SearchFilter() {
		this(null);
	}

	/**
	 * Instanciates a new SearchFilter.
	 * 
	 * @param attributeComparator
	 *            the comparator users to sort the SearchArguments by
	 *            ARCAAttributeNames
	 */
	public SearchFilter(Comparator attributeComparator) {
		// With no comparator the groups come out in HashMap order, which is not fixed. A
		// comparator gives a TreeMap, so the same arguments always produce the same filter string.
		if (attributeComparator == null) {
			attributeNameToSetMap = new HashMap();
		}
		else {
			attributeNameToSetMap = new TreeMap(attributeComparator);
		}
	}

	/**
	 * Adds a SearchArgument to this search filter.
	 * 
	 * @param searchArgument
	 *            the search argument.
	 */
	public void add(SearchArgument searchArgument) {
		// The group is a HashSet, so an argument equal to one already in its group is not added
		// again. A null argument throws NullPointerException.
		getSearchArgumentSet(searchArgument.getAttributeName()).add(searchArgument);
	}

	/**
	 * Adds a SearchArgument array to this basic search filter.
	 * 
	 * @param searchArgumentArray
	 *            the search argument array.
	 */
	public void add(SearchArgument[] searchArgumentArray) {
		// A null or empty array does nothing. A null element inside the array still throws
		// NullPointerException.
		if ((searchArgumentArray == null) || (searchArgumentArray.length <= 0)) {
			return;
		}

		for (int i = 0; i < searchArgumentArray.length; i++) {
			getSearchArgumentSet(searchArgumentArray[i].getAttributeName()).add(searchArgumentArray[i]);
		}
	}

	/**
	 * Clears this search filter : no more SearchArguments remaining.
	 */
	public void clear() {
		attributeNameToSetMap.clear();
	}

	/**
	 * Tests if this search filter has a which ARCA attribute name equals the passed parameter.
	 * 
	 * @param attributeName
	 *            the ARCA attribute name.
	 * @return true if this search filter has a which ARCA attribute name equals the passed parameter.
	 */
	public boolean containsAttributeName(ARCAAttributeName attributeName) {
		return attributeNameToSetMap.containsKey(attributeName);
	}

	/**
	 * Tests if this search filter contains no SearchArgument.
	 * 
	 * @return true if this search filter contains no SearchArgument.
	 */
	public boolean isEmpty() {
		return attributeNameToSetMap.isEmpty();
	}

	/**
	 * Returns the ARCASearchArguments of this search filter stored in a LDAP filter string. If this search filter
	 * contains only one ARCASearchArgument, that is the returned string, otherwise, the ARCASearchArguments are
	 * surrounded by a <logical expression>&</logical expression>
	 * 
	 * @return the ARCASearchArguments of this search filter stored in a LDAP filter string. If this search filter
	 *         contains only one ARCASearchArgument, that is the returned string, otherwise, the ARCASearchArguments are
	 *         surrounded by a <logical expression>&</logical expression>
	 */
	public String toFullLDAPFilter() {
		return this.toFullLDAPFilter(EMPTY_STRING);
	}

	/**
	 * Returns the ARCASearchArguments of this search filter stored in a LDAP filter string. If this search filter
	 * contains only the additionalFilterString and one ARCASearchArgument, that is the returned string, otherwise, the
	 * ARCASearchArguments are surrounded by a <logical expression>&</logical expression>
	 * 
	 * @param additionalFilter
	 *            a additional string.
	 * @return the ARCASearchArguments of this search filter stored in a LDAP filter string. If this search filter
	 *         contains only the additionalFilterString and one ARCASearchArgument, that is the returned string,
	 *         otherwise, the ARCASearchArguments are surrounded by a <logical expression>&</logical expression>
	 */
	public String toFullLDAPFilter(String additionalFilter) {
		// One group and no extra filter is already a single filter, so no "(&" wrapper is needed.
		// Example: {a:[(a=1),(a=2)], b:[(b=3)]} gives "(&(|(a=1)(a=2))(b=3))". An empty filter
		// with an empty extra string gives "(&)". A null additionalFilter throws
		// NullPointerException.
		if ((this.attributeNameToSetMap.size() == 1) && (additionalFilter.length() == 0)) {
			return this.toLDAPFilter();
		}
		else {
			StringBuffer fullLDAPFilter = new StringBuffer();

			fullLDAPFilter.append("(&");
			fullLDAPFilter.append(this.toLDAPFilter(additionalFilter));
			fullLDAPFilter.append(")");

			return fullLDAPFilter.toString();
		}
	}

	/**
	 * Returns the ARCASearchArguments of this search filter stored in a LDAP filter string.
	 * 
	 * @return the ARCASearchArguments of this search filter stored in a LDAP filter string.
	 */
	public String toLDAPFilter() {
		return toLDAPFilter(EMPTY_STRING);
	}

	/**
	 * Returns the ARCASearchArguments of this search filter stored in a LDAP filter string, concatenated after the
	 * additionalFilter string
	 * 
	 * @param additionalFilter
	 *            a LDAP filter string.
	 * @return the ARCASearchArguments of this search filter stored in a LDAP filter string, concatenated after the
	 *         additionalFilter string
	 */
	public String toLDAPFilter(String additionalFilter) {
		// With no groups, additionalFilter comes back unchanged and unwrapped.
		if (this.isEmpty()) {
			return additionalFilter;
		}

		StringBuffer ldapFilter = new StringBuffer();

		// additionalFilter goes first, with no separator. It must already be a complete
		// parenthesized filter for the result to parse.
		ldapFilter.append(additionalFilter);

		Iterator keyIterator = attributeNameToSetMap.keySet().iterator();
		ARCAAttributeName attributeName;
		Set searchArgumentSet;
		Iterator searchArgumentIterator;
		SearchArgument searchArgument;
		while (keyIterator.hasNext()) {
			attributeName = (ARCAAttributeName) keyIterator.next();
			searchArgumentSet = (Set) attributeNameToSetMap.get(attributeName);
			searchArgumentIterator = searchArgumentSet.iterator();

			// Groups are only created on add, so an empty set is never stored. Such a set would
			// add nothing.
			if (searchArgumentSet.size() == 1) {
				searchArgument = (SearchArgument) searchArgumentIterator.next();
				ldapFilter.append(searchArgument.toLDAPFilter());
			}
			else if (searchArgumentSet.size() > 1) {
				// Several values for the same attribute name are ORed.
				ldapFilter.append("(|");
				while (searchArgumentIterator.hasNext()) {
					searchArgument = (SearchArgument) searchArgumentIterator.next();
					ldapFilter.append(searchArgument.toLDAPFilter());
				}
				ldapFilter.append(')');
			}
		}

		return ldapFilter.toString();
	}

	/**
	 * Gets a search argument set from a ARCA attribute name.
	 * 
	 * @param attributeName
	 *            the ARCA attribute name.
	 * @return a search argument set from a ARCA attribute name.
	 */
	private Set getSearchArgumentSet(ARCAAttributeName attributeName) {
		// The group is created the first time its name is added. Keys match by ARCAAttributeName
		// equality, or by the comparator when one is given.
		Set searchArgumentSet = (Set) attributeNameToSetMap.get(attributeName);
		if (searchArgumentSet == null) {
			searchArgumentSet = new HashSet();
			attributeNameToSetMap.put(attributeName, searchArgumentSet);
		}
		return searchArgumentSet;
	}
}
