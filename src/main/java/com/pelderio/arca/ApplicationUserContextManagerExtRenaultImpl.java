package com.pelderio.arca;

import java.util.List;

/**
* Implantation sans restriction de gestion du service Extended de gestion des contextes utilisateurs.
**/
class ApplicationUserContextManagerExtRenaultImpl extends ApplicationUserContextManagerExtImpl
{

    /**
     * Construction du gestionnaire pour l'utilisateur spécifié
     * @param mgr le gestionnaire s'itueé au dessous
     * @param userSession la session de l'utilisateur
     * @param userGroupList liste des groupes de l'utilisateur
     * @throws ARCASystemException
     * @throws ARCADirectoryException
     */
	protected ApplicationUserContextManagerExtRenaultImpl(ARCAContextManager mgr, 
			ARCAUserSession userSession, 
			List userGroupList) 
					throws ARCASystemException, ARCADirectoryException
	{
		super(mgr, userSession, userGroupList);
	}

    /**
     * Permet d'obtenir le contexte utilisateur pour une application donnée et un utilisateur spécifié
     * @see ApplicationUserContextManagerExt#getApplicationUserContext(Application, Person)
     */	 
	public ApplicationUserContext getApplicationUserContext(Application application, Person user)
		throws ARCASystemException, ARCADirectoryException
	{
		// There is no manageability check here, unlike the supplier implementation. The throws
		// clause is narrower than the abstract method's, so this method never raises
		// ARCASecurityException itself.
		return applicationUserContextDAO.getApplicationUserContext(application,user);
	}

    /**
     * Permet de vérifier si l'utilisateur spécifié est géré par l'utilisateur courant
     * @see ApplicationUserContextManagerExt#isManageable(Person)
     */		
	 public boolean isManageable(Person user)
	 {
		 // Every user is manageable, so the update methods below delegate straight to the DAO.
		 return true;
	 }

    /**
     * Permet de mettre à jour les éléments du contexte utilisateur accessibles en gestion administrateur 
     * @see ApplicationUserContextManagerExt#updateAdministratorElements(ApplicationUserContext)
     */	 
	 public void updateAdministratorElements(ApplicationUserContext applicationUserContext)
		throws ARCASecurityException, ARCASystemException, ARCADirectoryException
	{
		 // The caller's session goes to the DAO with the context; no check is made at this level.
		 applicationUserContextDAO.updateAdministratorElements(applicationUserContext, userSession);
	}

    /**
     * Permet de mettre à jour tous les éléments du contexte utilisateur accessibles en gestion utilisateur et administrateur.
     * @see ApplicationUserContextManagerExt#updateAllElements(ApplicationUserContext)
     */	 
	 public void updateAllElements(ApplicationUserContext applicationUserContext)
		throws ARCASecurityException, ARCASystemException, ARCADirectoryException
	{
		 // Writes user and administrator elements in one DAO call.
		 applicationUserContextDAO.updateAllElements(applicationUserContext, userSession);
	}
    
    /**
     * Permet de mettre à jour les éléments du contexte utilisateur accessible en gestion utilisateur
     * @see ApplicationUserContextManagerExt#updateUserElements(ApplicationUserContext)
     */	 
	 public void updateUserElements(ApplicationUserContext applicationUserContext)
		throws ARCASecurityException, ARCASystemException, ARCADirectoryException
	{
		 applicationUserContextDAO.updateUserElements(applicationUserContext, userSession);
	}
	

}
