package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCAObject;
import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.Comparator;

/**
 * Describes one directory search: base, scope, filter and an optional source. The filter methods
 * only delegate to the SearchFilter.
 */
public class SearchParameters {
	/* a empty string */
	private static final String EMPTY_STRING = new String();
	/* the related search base id */
	private ARCAIdentifier searchBaseId;
	/* the related search scope */
	private int searchScope;
	/* the filter */
	private SearchFilter searchFilter;
	/* the source objectClass */
	private ARCAObject sourceObject;
	/* the source attributeName */
	private ARCAAttributeName sourceAttributeName;
	/* the source attribute format */
	private int sourceAttributeFormat;

	/**
	 * Instanciates a new SearchParameters.
	 * 
	 * @param searchBaseId
	 *            the related search base id
	 * @param searchScope
	 *            the related search scope
	 */
	public SearchParameters(ARCAIdentifier searchBaseId, int searchScope) {
		// Uses a filter without a comparator, so the order of attribute groups in the generated
		// string is not fixed.
		searchFilter = new SearchFilter();
		this.searchBaseId = searchBaseId;
		// Neither the base id nor the scope is checked here, so both are kept exactly as passed.
		this.searchScope = searchScope;
	}

	/**
	 * Instanciates a new SearchParameters
	 * 
	 * @param searchBaseId
	 *            the related search base id
	 * @param searchScope
	 *            the related search scope
	 * @param attributeComparator
	 *            the comparator used to sort the search arguments
	 */
	public SearchParameters(ARCAIdentifier searchBaseId, int searchScope, Comparator attributeComparator) {
		// A null comparator behaves like the two-argument constructor. A non-null one sorts the
		// groups, which gives a stable filter string.
		searchFilter = new SearchFilter(attributeComparator);
		this.searchBaseId = searchBaseId;
		this.searchScope = searchScope;
	}

	/**
	 * Adds a SearchArgument to the SearchFilter of this SearchParameters.
	 * 
	 * @param searchArgument
	 *            the SearchArgument added
	 */
	public void add(SearchArgument searchArgument) {
		searchFilter.add(searchArgument);
	}

	/**
	 * Adds a SearchArgument array to the SearchFilter of this SearchParameters.
	 * 
	 * @param searchArgumentArray
	 *            the SearchArgument array added
	 */
	public void add(SearchArgument[] searchArgumentArray) {
		searchFilter.add(searchArgumentArray);
	}

	/**
	 * Clears the SearchFilter of this SearchParameter
	 */
	public void clear() {
		// Only the filter arguments are removed. The base, scope and source stay as they were.
		searchFilter.clear();
	}

	/**
	 * Tests if the SearchFilter of this SearchParameters containing a which ARCA attribute name equals the passed
	 * parameter.
	 * 
	 * @param attributeName
	 *            the ARCA attribute name.
	 * @return true if the SearchFilter of this SearchParameters containing a which ARCA attribute name equals the
	 *         passed parameter.
	 */
	public boolean containsAttributeName(ARCAAttributeName attributeName) {
		return searchFilter.containsAttributeName(attributeName);
	}

	/**
	 * Gets the related search base id
	 * 
	 * @return the related search base id
	 */
	public ARCAIdentifier getSearchBaseId() {
		return searchBaseId;
	}

	/**
	 * Gets the related search scope
	 * 
	 * @return the related search scope
	 */
	public int getSearchScope() {
		return searchScope;
	}

	/**
	 * Gets the source attribute format
	 * 
	 * @return the source attribute format
	 */
	public int getSourceAttributeFormat() {
		// Stays 0 until setSource is called.
		return sourceAttributeFormat;
	}

	/**
	 * Gets the source attribute name
	 * 
	 * @return the source attribute name
	 */
	public ARCAAttributeName getSourceAttributeName() {
		// Null until setSource is called.
		return sourceAttributeName;
	}

	/**
	 * Gets the source object
	 * 
	 * @return the source object
	 */
	public ARCAObject getSourceObject() {
		// Null until setSource is called. useSourceObject tests this field.
		return sourceObject;
	}

	/**
	 * Sets the related search base id
	 * 
	 * @param searchBaseId
	 *            the related search base id
	 */
	public void setSearchBaseId(ARCAIdentifier searchBaseId) {
		this.searchBaseId = searchBaseId;
	}

	/**
	 * Sets the related search scope
	 * 
	 * @param searchScope
	 *            the related search scope
	 */
	public void setSearchScope(int searchScope) {
		this.searchScope = searchScope;
	}

	/**
	 * Sets the source (originating object), the source attribute name and the source attribute format
	 * 
	 * @param sourceObject
	 *            the source (objectClass)
	 * @param sourceAttributeName
	 *            the source attribute name
	 * @param sourceAttributeFormat
	 *            the source attribute format
	 */
	public void setSource(ARCAObject sourceObject, ARCAAttributeName sourceAttributeName, int sourceAttributeFormat) {
		// All three source fields are replaced together. Passing a null object turns
		// useSourceObject off even when a name and format are given.
		this.sourceObject = sourceObject;
		this.sourceAttributeName = sourceAttributeName;
		this.sourceAttributeFormat = sourceAttributeFormat;
	}

	/**
	 * Returns the SearchArguments of the SearchFilter of this SearchParameters stored in a LDAP filter If this
	 * SearchFilter contains only one SearchArgument, that is the returned string, otherwise the SearchArguments are
	 * surrounded by a <logical expression>&</logical expression>
	 * 
	 * @return the SearchArguments of the SearchFilter of this SearchParameters stored in a LDAP filter If this
	 *         SearchFilter contains only one SearchArgument, that is the returned string, otherwise the SearchArguments
	 *         are surrounded by a <logical expression>&</logical expression>
	 */
	public String toFullLDAPFilter() {
		// With an empty extra string, a filter holding a single attribute group is returned
		// without the "(&" wrapper.
		return toFullLDAPFilter(EMPTY_STRING);
	}

	/**
	 * Returns the SearchArguments of the SearchFilter of this SearchParameters stored in a LDAP filter If this
	 * SearchFilter contains only the additionalFilterString and one SearchArgument, that is the returned string,
	 * otherwise the SearchArguments are surrounded by a <logical expression>&</logical expression>
	 * 
	 * @param additionalFilter
	 *            a additional string.
	 * @return the SearchArguments of the SearchFilter of this SearchParameters stored in a LDAP filter If this
	 *         SearchFilter contains only the additionalFilterString and one SearchArgument, that is the returned string,
	 *         otherwise the SearchArguments are surrounded by a <logical expression>&</logical expression>
	 */
	public String toFullLDAPFilter(String additionalFilter) {
		// The additionalFilter string is placed before the arguments inside the "(&" wrapper.
		return searchFilter.toFullLDAPFilter(additionalFilter);
	}

	/**
	 * Returns the SearchArguments of the SearchFilter of this SearchParameters stored in a LDAP filter.
	 * 
	 * @return the SearchArguments of the SearchFilter of this SearchParameters stored in a LDAP filter
	 */
	public String toLDAPFilter() {
		return this.toLDAPFilter(EMPTY_STRING);
	}

	/**
	 * Returns the SearchArguments of the SearchFilter of this SearchParameters stored in a LDAP filter, concatenated
	 * after the additionalFilter string.
	 * 
	 * @param additionalFilter
	 *            a LDAP filter string.
	 * @return the SearchArguments of the SearchFilter of this SearchParameters stored in a LDAP filter, concatenated
	 *         after the additionalFilter string.
	 */
	public String toLDAPFilter(String additionalFilter) {
		return searchFilter.toLDAPFilter(additionalFilter);
	}

	/**
	 * Tests if the search source is set and so if the source object is available
	 * 
	 * @return true if the search source is set and so if the source object is available
	 */
	public boolean useSourceObject() {
		// Only the source object is tested. The source attribute name and format play no part in
		// the answer.
		if (sourceObject != null) {
			return true;
		}
		return false;
	}
}
