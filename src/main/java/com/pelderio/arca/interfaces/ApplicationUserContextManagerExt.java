package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCASecurityException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.Application;
import com.pelderio.arca.ApplicationUserContext;
import com.pelderio.arca.Person;

/**
 * Works on a given user's context and keeps the user's personal record apart from the
 * administrator's record. isManageable is only valid in the scope of getApplicationUserContext for
 * that same user. updateAllElements writes both records, and the other two update methods write
 * one each.
 */
public interface ApplicationUserContextManagerExt {
	/**
	 * Retrieves the context associated with an application, and identifies the rights as this user has on it.
	 * 
	 * @throws ARCASystemException 
	 */
	public ApplicationUserContext getApplicationUserContext(Application application, Person user) throws ARCASystemException, ARCADirectoryException, ARCASecurityException;

	/**
	 * Is this user context manageable?
	 * Note: this function is only valid in the scope of getApplicationUserContext,
	 * when the same user is involved.
	 */
	public boolean isManageable(Person object);

	/**
	 * Modifies the administrator's record.
	 */
	public void updateAdministratorElements(ApplicationUserContext applicationUserContext) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

	/**
	 * Modifies the user's personal record and Administrator's record.
	 */
	public void updateAllElements(ApplicationUserContext applicationUserContext) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

	/**
	 * Modifies the user's personal record.
	 */
	public void updateUserElements(ApplicationUserContext applicationUserContext) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;
}
