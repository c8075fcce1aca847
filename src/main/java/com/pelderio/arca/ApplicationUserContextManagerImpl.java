package com.pelderio.arca;

import com.pelderio.arca.interfaces.ApplicationUserContextManager;

import java.util.List;

/**
 * Implantation de base du service de gestion des contextes utilisateurs.
 */
class ApplicationUserContextManagerImpl extends ARCAObjectManagerImpl implements ApplicationUserContextManager
{
	
	/**
	 * Taken from the DAO manager in the constructor and used for every call.
	 */
	protected ApplicationUserContextDAO applicationUserContextDAO;


	/**
	 * Construction du gestionnaire pour l'utilisateur specifie

	 * @param mgr le gestionnaire s'itueé au dessous

	 * @param userSession la session de l'utilisateur

	 * @param userGroupList liste des groupes de l'utilisateur

	 */
	public ApplicationUserContextManagerImpl(ARCAContextManager mgr, ARCAUserSession userSession, List userGroupList)
	{
		super(mgr, userSession, userGroupList);
		applicationUserContextDAO = mgr.getObjectDAOManager().getApplicationUserContextDAO();
	}


	/**
	 * Obtention du contexte utilisateur de l'application specifie.
	 * @param application application concernee.
	 * @return le contexte utilisateur de l'application specifiee.
	 * @throws ARCASystemException 
	 * @throws ARCADirectoryException 
	 */
	public ApplicationUserContext getApplicationUserContext(Application application) throws ARCASystemException, ARCADirectoryException
	{
		// Always the session user's own context; this manager offers no way to name another user.
		return applicationUserContextDAO.getApplicationUserContext(application, userSession.getUser());
	}


	/**
	 * Mise a jour des elements du contexte utilisateur accessibles en gestion utilisateur uniquement.
	 * @param applicationUserContext
	 * @throws ARCASecurityException 
	 * @throws ARCASystemException 
	 * @throws ARCADirectoryException 
	 */
	public void updateApplicationUserContext(ApplicationUserContext applicationUserContext) throws ARCASystemException, ARCADirectoryException, ARCASecurityException
	{
		// Only the user-managed elements are written; administrator elements are never changed
		// through this manager.
		applicationUserContextDAO.updateUserElements(applicationUserContext, userSession);
	}
	
	
}
