package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCAObjectModelException;
import com.pelderio.arca.ARCASecurityException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.PersonManagementDomain;
import com.pelderio.arca.PersonManagementDomainModel;
import com.pelderio.arca.PersonSuperDomain;

/**
 * Creates person domains from a PersonManagementDomainModel. getPersonManagementDomainModel gives
 * the scheme of a person domain's fields for one person super domain, and declares only
 * ARCASystemException.
 */
public interface PersonManagementDomainManager {
	/**
	 * Creates a new Person domain with this name.
	 */
	public PersonManagementDomain createPersonManagementDomain(PersonManagementDomainModel personDomainModel) throws ARCASecurityException, ARCASystemException, ARCAObjectModelException, ARCADirectoryException;

	/**
	 * Retrieves the scheme of person domain's fields.
	 * 
	 * @throws ARCASystemException 
	 */
	public PersonManagementDomainModel getPersonManagementDomainModel(PersonSuperDomain superDomain) throws ARCASystemException;
}
