package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCASearchCriteriaException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.Person;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.search.ARCASearchCriteria;
import com.pelderio.arca.search.ARCASearchCriterion;

import java.util.List;
import java.util.Set;

/**
 * Retrieves persons.
 */
public interface PersonFinder {
	/**
	 * Retrieves the default maximum number of results when non null.
	 */
	public int getDefaultMaxResults();

	/**
	 * Retrieves the persons that match the search criteria without restriction on the number of results. If there could be too many results, use {@link #getPerson(ARCASearchCriteria, ARCAAttributeName[], int)}.
	 * 
	 * @param criteria The search criteria. The searched attribute must be one of:
	 * <ul>
	 * <li>ARCAAttribute.ARCA_TYPE
	 * <li>any user attribute (several have the particularity of being model attributes). If an attribute list is requested, all attributes
	 * specifed are optional, and will be retrieved.
	 * </ul>
	 * 
	 * @param attributeNames The requested user attributes. Some attributes may not be available.
	 * 
	 * @return a List of Person objects. An empty List is returned if there are no matches for the search criteria.
	 * 
	 * @throws ARCASystemException Unknown attribute name.
	 * @see #getPerson(ARCASearchCriteria, ARCAAttributeName[], int)
	 * @see #getDefaultMaxResults() 
	 */
	public List getPerson(ARCASearchCriteria criteria, ARCAAttributeName[] attributeNames) throws ARCASystemException, ARCADirectoryException, ARCASearchCriteriaException;

	/**
	 * Retrieves the persons that match the search criteria, up to a fixed number.
	 * 
	 * @param criteria The search criteria. The searched attribute must be one of:
	 * <ul>
	 * <li>ARCAAttribute.ARCA_TYPE
	 * <li>any user attribute (several have the particularity of being model attributes). If an attribute list is requested, all attributes
	 * specifed are optional, and will be retrieved.
	 * </ul>
	 * 
	 * @param attributeNames The requested user attributes. Some attributes may not be available.
	 * @param maxResults The maximum number of results.
	 * 
	 * @return a List of Person objects. An empty List is returned if there are no matches for the search criteria.
	 * 
	 * @throws ARCASystemException Unknown attribute name.
	 */
	public List getPerson(ARCASearchCriteria criteria, ARCAAttributeName[] attributeNames, int maxResults) throws ARCASystemException, ARCADirectoryException, ARCASearchCriteriaException;

	/**
	 * Retrieves the person with the matching IPN.
	 * 
	 * @param ipn a personnel identifier as seen in IPA
	 */
	public Person getPersonByIPN(String ipn) throws ARCASystemException, ARCADirectoryException, ARCASearchCriteriaException;

	/**
	 * Retrieves the person with the matching IPN, returning the specified attributes.
	 * 
	 * @param ipn a personnel identifier as seen in IPA
	 * @param attrNames the list of attributes to retrieve (null is equivalent to retrieving all model attributes)
	 * 
	 * @return can return null
	 * 
	 * @throws ARCADirectoryException if this IPN is not the current user, and was not found
	 */
	public Person getPersonByIPN(String ipn, ARCAAttributeName[] attrNames) throws ARCASystemException, ARCADirectoryException, ARCASearchCriteriaException;
	/**
	 * Retrieves the persons with the matching IPNs.
	 * 
	 * @param ipns personnel identifiers as seen in IPA
	 * 
	 * @return A list that corresponds to what getPerson would return for each entry at that time, excluding possible
	 * errors. Repeated and erroneous entries are never filled.
	 * 
	 * Note that this is not an exact correspondance even for the empty set, as searches are based on LDAP
	 * setups that prevent this, and return a value anyway for the empty set.
	 */
	public List getPersonByIPNSet(Set ipns) throws ARCASystemException, ARCADirectoryException;
	/**
	 * Retrieves the persons with the matching IPNs, returning the specified attributes.
	 * 
	 * @param ipns the list of IPNs to look for
	 * @param attrNames the list of attributes to retrieve (null is equivalent to retrieving all model attributes, and slows down severely the search)
	 */
	public List getPersonByIPNSet(Set ipns, ARCAAttributeName[] attrNames) throws ARCASystemException, ARCADirectoryException;

	/**
	 * Verifies that the search criterion is fit to the person finder specific syntax.
	 * 
	 * @throws ARCASearchCriteriaException if the criterion is incorrect
	 * @throws ARCASystemException for unexpected errors
	 */
	public void validateSearchCriterion(ARCASearchCriterion searchCriterion) throws ARCASystemException, ARCASearchCriteriaException;
}
