/*
 * Declares how the context an application holds for the current user is read with
 * getApplicationUserContext and written back with updateApplicationUserContext.
 */
package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCASecurityException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.Application;
import com.pelderio.arca.ApplicationUserContext;

/**
 * Unlike the getter, the update also declares ARCASecurityException, so callers must handle a
 * security refusal when writing but not when reading.
 */
public interface ApplicationUserContextManager {
	/**
	 * Retrieves the context associated with the application.
	 * 
	 * @throws ARCASystemException 
	 */
	public ApplicationUserContext getApplicationUserContext(Application application) throws ARCASystemException, ARCADirectoryException;

	/**
	 * Modifies the user's context.
	 */
	public void updateApplicationUserContext(ApplicationUserContext applicationUserContext) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;
}
