package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCASearchCriteriaException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.Application;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.search.ARCASearchCriteria;
import com.pelderio.arca.search.ARCASearchCriterion;

import java.util.List;

/**
 * Retrieves ARCA applications.
 */
public interface ApplicationFinder {
	/**
	 * Retrieves an application given its identifier.
	 * 
	 * @param identifier The application's identifier.
	 * @param attributeNames The set of attributes to retrieve.
	 * 
	 * @throws ARCADirectoryException if the application does not exist
	 * 
	 * @see com.pelderio.arca.elements.ARCAAttribute
	 */
	public Application getApplication(ARCAIdentifier identifier, ARCAAttributeName[] attributeNames) throws ARCASystemException, ARCADirectoryException;

	/**
	 * Retrieves the applications that match the search criteria.
	 * 
	 * <p>To optimize transport and treatment, only the attributes specified through the <param>attributeNames</param>
	 * parameter will be returned or accessible. ComputedGroupMembers cannot be returned using this function.</p>
	 *
	 * @param criteria - The search criteria.
	 * @param attributeNames - The set of attributes to retrieve for each application. A value of <b>null</b> is equivalent to
	 * passing {ARCAAttribute.CODE, ARCAAttribute.NAME}.
	 * 
	 * @return a List of Application objects. An empty List is returned if there are no matches for the search criteria.
	 */
	public List getApplication(ARCASearchCriteria criteria, ARCAAttributeName[] attributeNames) throws ARCASystemException, ARCADirectoryException, ARCASearchCriteriaException;

	/**
	 * Retrieves the applications that match the search criteria.
	 * 
	 * <p>To optimize transport and treatment, only the attributes specified through the <param>attributeNames</param>
	 * parameter will be returned or accessible. ComputedGroupMembers cannot be returned using this function.</p>
	 *
	 * @param domain - The name of the domain.
	 * @param criteria - The search criteria.
	 * @param attributeNames - The set of attributes to retrieve for each application. A value of <b>null</b> is equivalent to
	 * passing {ARCAAttribute.CODE, ARCAAttribute.NAME}.
	 * 
	 * @return a List of Application objects. An empty List is returned if there are no matches for the search criteria.
	 */
	public List getApplication(String domain, ARCASearchCriteria criteria, ARCAAttributeName[] attributeNames) throws ARCASystemException, ARCADirectoryException, ARCASearchCriteriaException;

	/**
	 * Retrieves an application given its domain and code. The result is case-sensitive.
	 * 
	 * @param domain application domain.
	 * @param code identifier
	 * @param attributeNames The set of attributes to retrieve.
	 * 
	 * @throws ARCADirectoryException if the containing domain does not exist
	 * 
	 * @see com.pelderio.arca.elements.ARCAAttribute
	 */
	public Application getApplication(String domain, String code, ARCAAttributeName[] attributeNames) throws ARCASystemException, ARCADirectoryException;

	/**
	 * Verifies that the search criterion is fit to the application finder specific syntax.
	 * 
	 * @throws ARCASearchCriteriaException if the criterion is incorrect
	 * @throws ARCASystemException for unexpected errors
	 */
	public void validateSearchCriterion(ARCASearchCriterion searchCriterion) throws ARCASearchCriteriaException, ARCASystemException;
}
