package com.pelderio.arca;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
* Implantation fournisseur du service Extended de gestion des contextes utilisateurs.
**/
class ApplicationUserContextManagerExtSupplierImpl extends ApplicationUserContextManagerExtImpl
{

    /**
    * Domaines de gestion de personnes gérés par l'utilisateur
     */
	protected Map managedPersonManagementDomainMap;
	
    /**
    * Data Access Object associé au donaine de personnes
     */
	protected PersonManagementDomainDAO personManagementDomainDAO;

    /**
     * Construction du gestionnaire pour l'utilisateur spécifié
     * @param mgr le gestionnaire s'itueé au dessous
     * @param userSession la session de l'utilisateur
     * @param userGroupList liste des groupes de l'utilisateur
     * @throws ARCASystemException
     * @throws ARCADirectoryException
     */
	protected ApplicationUserContextManagerExtSupplierImpl(ARCAContextManager mgr, 
			ARCAUserSession userSession, 
			List userGroupList) throws ARCASystemException, ARCADirectoryException
	{
		super(mgr, userSession, userGroupList);
		personManagementDomainDAO = mgr.getObjectDAOManager().getPersonManagementDomainDAO();
		loadManagedPersonManagementDomainMap();
	}

    /**
     * Charge les domaines de gestion de personnes désignés par les rôles de l'utilisateur dans l'application PDM.
     * Sans rôle, la table est vide.
     */
	private void loadManagedPersonManagementDomainMap() throws ARCASystemException, ARCADirectoryException
	{
		List userRoles = mgr.getObjectDAOManager().getRoleDAO().getRolesOf(pdmApplication,
				userSession.getUser().getPersonSuperDomain().getARCAIdentifier(), userSession.getUser(), userGroupList);
		Set managedPersonManagementDomainIdSet = new HashSet();
		for (Iterator it = userRoles.iterator(); it.hasNext();)
		{
			Role pdmRole = (Role) it.next();
			// L'attribut roleManagedObjectAttributeName du rôle est obligatoire
			ARCAIdentifier id = pdmRole.getARCAIndentifierAttribute(roleManagedObjectAttributeName);
			if (id == null)
			{
				throw new ARCAInvalidAttributeValueException(pdmRole.getARCAIdentifier(), roleManagedObjectAttributeName);
			}
			managedPersonManagementDomainIdSet.add(id);
		}
		managedPersonManagementDomainMap = ARCAUtil.createARCAIdentifierToARCAObjectMap(
				personManagementDomainDAO.getPersonManagementDomainByIdSet(managedPersonManagementDomainIdSet));
	}

    /**
     * Permet d'obtenir le contexte utilisateur pour une application donnée et un utilisateur spécifié
     * @see ApplicationUserContextManagerExt#getApplicationUserContext(Application, Person)
     */	 
	public ApplicationUserContext getApplicationUserContext(Application application, Person user)
		throws ARCASystemException, ARCADirectoryException, ARCASecurityException
	{
		// Reads are refused for users outside the session user's domain and the managed domains.
		// The refusal is logged as a warning before the access control exception, which names the
		// operation.
		if (! isManageable(user))
		{
			ARCALogService.warning(new StringBuffer(getClass().getName()).append(".getApplicationUserContext() - User(Session) : ").append(userSession.getUser().getDN()).append(" - User : ").append(user.getDN()).append(" - Aucun droit de gestion").toString());
			throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "GetApplicationUserContext");
		}
		return applicationUserContextDAO.getApplicationUserContext(application,user);
	}

    /**
     * Permet de vérifier si l'utilisateur spécifié est géré par l'utilisateur courant
     * @see ApplicationUserContextManagerExt#isManageable(Person)
     */		
	 public boolean isManageable(Person user)
	 {
		 // Un utilisateur peut toujours gérer les utilisateurs de son propre domaine
		 if(userSession.getUser().getARCAIdentifier().getParent().equals(user.getARCAIdentifier().getParent()))
		 {
			 // The domain is taken as the parent of each ARCA identifier, so two users with the
			 // same parent always pass. Otherwise the user's parent must be a key of
			 // managedPersonManagementDomainMap.
			 return true;
		 }
		 
		 // ou un utilisateur d'un domaine managé
		 return managedPersonManagementDomainMap.containsKey(user.getARCAIdentifier().getParent());
	 }

    /**
     * Permet de mettre à jour les éléments du contexte utilisateur accessibles en gestion administrateur 
     * @see ApplicationUserContextManagerExt#updateAdministratorElements(ApplicationUserContext)
     */	 

	 public void updateAdministratorElements(ApplicationUserContext applicationUserContext)
		throws ARCASecurityException, ARCASystemException, ARCADirectoryException
	{
		// Each update checks the user held by the context, not a separate argument, so the check
		// follows whatever user the context carries. The DAO is only reached when the check
		// passes.
		if (! isManageable(applicationUserContext.getUser()))
		{
			ARCALogService.warning(new StringBuffer(getClass().getName()).append(".getApplicationUserContext() - User(Session) : ").append(userSession.getUser().getDN()).append(" - User(Context) : ").append(applicationUserContext.getUser().getDN()).append(" - Aucun droit de gestion").toString());
			// The operation name differs per method, so the exception tells which update was
			// refused.
			throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "UpdateAdministratorElements");
		}
		applicationUserContextDAO.updateAdministratorElements(applicationUserContext, userSession);
	}

    /**
     * Permet de mettre à jour tous les éléments du contexte utilisateur accessibles en gestion utilisateur et administrateur.
     * @see ApplicationUserContextManagerExt#updateAllElements(ApplicationUserContext)
     */	 
	 public void updateAllElements(ApplicationUserContext applicationUserContext)
		throws ARCASecurityException, ARCASystemException, ARCADirectoryException
	{
		// Same check as the other updates, done once before both element sets are written.
		if (! isManageable(applicationUserContext.getUser()))
		{
			ARCALogService.warning(new StringBuffer(getClass().getName()).append(".getApplicationUserContext() - User(Session) : ").append(userSession.getUser().getDN()).append(" - User(Context) : ").append(applicationUserContext.getUser().getDN()).append(" - Aucun droit de gestion").toString());
			throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "UpdateAllElements");
		}
		applicationUserContextDAO.updateAllElements(applicationUserContext, userSession);
	}
    
    /**
     * Permet de mettre à jour les éléments du contexte utilisateur accessible en gestion utilisateur
     * @see ApplicationUserContextManagerExt#updateUserElements(ApplicationUserContext)
     */	 
	 public void updateUserElements(ApplicationUserContext applicationUserContext)
		throws ARCASecurityException, ARCASystemException, ARCADirectoryException
	{
		// Same check before writing only the user-managed elements.
		if (! isManageable(applicationUserContext.getUser()))
		{
			ARCALogService.warning(new StringBuffer(getClass().getName()).append(".getApplicationUserContext() - User(Session) : ").append(userSession.getUser().getDN()).append(" - User(Context) : ").append(applicationUserContext.getUser().getDN()).append(" - Aucun droit de gestion").toString());
			throw new ARCAServiceAccessControlException(userSession.getUser().getARCAIdentifier(), "UpdateUserElements");
		}
		applicationUserContextDAO.updateUserElements(applicationUserContext, userSession);
	}

}
