package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCASearchCriteriaException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.Person;
import com.pelderio.arca.PersonManagementDomain;
import com.pelderio.arca.PersonSuperDomain;
import com.pelderio.arca.search.ARCASearchCriteria;
import com.pelderio.arca.search.ARCASearchCriterion;

import java.util.List;

/** 
 * Retrieves the corresponding Person domain(s).
 */
public interface PersonManagementDomainBrowser {

	/**
	 * Retrieves the person domain matching this identifier.
	 * 
	 * @throws ARCASystemException 
	 */
	public PersonManagementDomain getPersonManagementDomain(ARCAIdentifier identifier) throws ARCASystemException, ARCADirectoryException;

	/**
	 * Retrieves the person domains specified by the search criteria.
	 * 
	 * @throws ARCASystemException 
	 */
	public List getPersonManagementDomain(ARCASearchCriteria criteria) throws ARCASearchCriteriaException, ARCASystemException, ARCADirectoryException;

	/**
	 * Retrieves the person domain specified by the user profile.
	 * 
	 * @throws ARCASystemException 
	 * @throws ARCADirectoryException 
	 */
	public PersonManagementDomain getPersonManagementDomainOf(Person person) throws ARCASystemException, ARCADirectoryException;

	/**
	 * Retrieves the person domains specified by the super domain.
	 * 
	 * @throws ARCASystemException 
	 * @throws ARCADirectoryException 
	 */
	public List getPersonManagementDomainOf(PersonSuperDomain superDomain) throws ARCASystemException, ARCADirectoryException, ARCASearchCriteriaException;

	/**
	 * Verifies that the search criterion is fit to the ARCA object search operations.
	 * 
	 * @throws ARCASearchCriteriaException if the criterion is incorrect
	 * @throws ARCASystemException for unexpected errors
	 */
	public void validateSearchCriterion(ARCASearchCriterion criteria) throws ARCASystemException, ARCASearchCriteriaException;
}
