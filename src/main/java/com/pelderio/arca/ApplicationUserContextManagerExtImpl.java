package com.pelderio.arca;

import com.pelderio.arca.interfaces.ApplicationUserContextManagerExt;

import java.util.List;

/**
* Implantation de base du service Extended de gestion des contextes utilisateurs.
**/
abstract class ApplicationUserContextManagerExtImpl extends ARCAObjectManagerImpl implements ApplicationUserContextManagerExt
{
	
    /**
    * Data Access Object associé au gestionnaire
     */
	protected ApplicationUserContextDAO applicationUserContextDAO;

    /**
    * L'application PDM
     */
	protected Application pdmApplication;

    /**
     * Construction du gestionnaire pour l'utilisateur spécifié
     * @param mgr le gestionnaire s'itueé au dessous
     * @param userSession la session de l'utilisateur
     * @param userGroupList liste des groupes de l'utilisateur
     * @throws ARCASystemException
     * @throws ARCADirectoryException
     */
	protected ApplicationUserContextManagerExtImpl(ARCAContextManager mgr, 
			ARCAUserSession userSession, 
			List userGroupList) 
					throws ARCASystemException, ARCADirectoryException
	{
		super(mgr, userSession, userGroupList);
		// Both subclasses share this DAO and pass the session to every update call.
		applicationUserContextDAO = 
			mgr.getObjectDAOManager().getApplicationUserContextDAO();
		// Both the DAO and the PDM application are fetched once per manager; if loading the PDM
		// application throws, construction fails. Subclasses decide who may be managed: the
		// unrestricted one accepts every user, while the supplier one checks the person management
		// domain before each read and update.
		pdmApplication = mgr.loadApplication(managementManager.getPDMApplicationId());
	}

    /**
     * Permet de vérifier si l'utilisateur spécifié est géré par l'utilisateur courant
     * @see ApplicationUserContextManagerExt#isManageable(Person)
     */		
	 public abstract boolean isManageable(Person user);

    /**
     * Permet de mettre à jour les éléments du contexte utilisateur accessible en gestion utilisateur
     * @see ApplicationUserContextManagerExt#updateUserElements(ApplicationUserContext)
     */	 
	 public abstract void updateUserElements(ApplicationUserContext applicationUserContext)
		throws ARCASecurityException, ARCASystemException, ARCADirectoryException;
	
    /**
     * Permet de mettre à jour les éléments du contexte utilisateur accessibles en gestion administrateur 
     * @see ApplicationUserContextManagerExt#updateAdministratorElements(ApplicationUserContext)
     */	 
	 public abstract void updateAdministratorElements(ApplicationUserContext applicationUserContext)
		throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

    /**
     * Permet de mettre à jour tous les éléments du contexte utilisateur accessibles en gestion utilisateur et administrateur.
     * @see ApplicationUserContextManagerExt#updateAllElements(ApplicationUserContext)
     */	 
	 public abstract void updateAllElements(ApplicationUserContext applicationUserContext)
		throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

    /**
     * Permet d'obtenir le contexte utilisateur pour une application donnée et un utilisateur spécifié
     * @see ApplicationUserContextManagerExt#getApplicationUserContext(Application, Person)
     */	 
	 public abstract ApplicationUserContext getApplicationUserContext(Application application, Person user)
		throws ARCASystemException, ARCADirectoryException, ARCASecurityException;

	}
