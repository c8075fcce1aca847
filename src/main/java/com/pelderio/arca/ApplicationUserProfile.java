package com.pelderio.arca;

import com.pelderio.arca.types.CIS;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import netscape.ldap.LDAPEntry;

/**
* Description du profil utilisateur à l'intérieur d'une application.
**/
public class ApplicationUserProfile
{
	private final static Role[] EMPTY_ROLE_ARRAY = new Role[0];

	/**
	* L'application concernée.
	**/
	private Application application;
	
	/**
	* L'utilisateur concerné.
	**/
	private Person user;
	
	/**
	* Les rôles affectés à cet utilisateur dans cette application.
	**/
	private List userRoleList;

	/**
	* Une factory permettant de créer le contexte utilisateur complet.
	**/
	private ApplicationUserContextFactory applicationUserContextFactory;

	/**
	* Le contexte utilisateur sous forme d'entrée LDAP (les deux balises UserElements et AdministratorElements).
	**/
	private LDAPEntry applicationUserContextEntry;

	/**
	* Le contexte utilisateur sous forme d'un objet ApplicationUserContext
	**/
	private ApplicationUserContext applicationUserContext;

	private Set userRoleNameSet;

	/**
	* Construction de l'objet.
	* @param application l'application concernée.
	* @param user l'utilisateur concerné.
	**/
	ApplicationUserProfile(Application application, Person user)
	{
		this.application = application;
		this.user = user;
		// Each profile owns its factory, so the synchronized parse only serializes calls made
		// through the same profile.
		applicationUserContextFactory = new ApplicationUserContextFactory(application.mgr);
		userRoleList = new ArrayList();
		userRoleNameSet = new HashSet();
	}

	ApplicationUserProfile(Application application, Person user, List userRoleList)
	{
		this.application = application;
		this.user = user;
		// The caller's list is kept as given. The name set is built once from it here, and
		// addUserRole keeps both in step afterwards.
		this.userRoleList = userRoleList;
		applicationUserContextFactory = new ApplicationUserContextFactory(application.mgr);
		userRoleNameSet = new HashSet();
		for (Iterator it = userRoleList.iterator(); it.hasNext(); )
		{
			// Names are wrapped in CIS so isUserInRole compares them through the same wrapper.
			userRoleNameSet.add(new CIS(((Role)it.next()).getName()));
		}
	}

	/**
	* Permet d'ajouter un rôle au profil utilisateur.
	* @param role le rôle à ajouter.
	**/
	void addUserRole(Role role)
	{
		userRoleList.add(role);
		// List and name set must both be updated, or getUserRoles and isUserInRole disagree.
		userRoleNameSet.add(new CIS(role.getName()));
	}


	/**
	* Permet l'obtention de l'application concernée.
	* @return l'application concernée.
	**/
	public Application getApplication()
	{
		return application;
	}

	/**
	* Permet l'obtention du contexte utilisateur complet spécifique à l'application.
	* @return le contexte utilisateur.
	* @throws ARCASystemException 
	**/
	public ApplicationUserContext getApplicationUserContext()  throws ARCASystemException, ARCADirectoryException
	{
		//Le contexte utilisateur a déjà été construit.
		if(applicationUserContext != null)
		{
			// Once built, the context is reused; an entry set later no longer changes it.
			return applicationUserContext;
		}
		
		// L'application ne gère pas de contexte utilisateur
		if(!application.supportsUserContexts())
		{
			// This null is not cached, so the support check runs again on each call.
			return null;
		}
		
		
		if (applicationUserContextEntry == null)
		{
			// Without an LDAP entry the context is built from the application and user alone.
			applicationUserContext = applicationUserContextFactory.getApplicationUserContext(application, user);
		}
		else
		{
			// Construction du contexte utilisateur à partir d'une entrée LDAP
			applicationUserContext = applicationUserContextFactory.getApplicationUserContext(application, user, applicationUserContextEntry);
		}
		return applicationUserContext;
	}

	/**
	* Permet l'obtention de l'utilisateur concerné.
	* @return l'utilisateur concerné.
	**/
	public Person getUser()
	{
		return user;
	}

	/**
	* Permet l'obtention des rôles affectés à l'utilisateur dans l'application concernée.
	* @return les rôles affectés à l'utilisateur dans l'application concernée.
	**/
	public Role[] getUserRoles()
	{
		if (userRoleList.isEmpty())
		{
			// The shared empty array is returned when there are no roles; otherwise a new array is
			// filled.
			return EMPTY_ROLE_ARRAY;
		}
		Role[] userRolesArray = new Role[userRoleList.size()];
		return (Role[])userRoleList.toArray(userRolesArray);
	}
	
	public boolean isUserInRole()
	{
		if (userRoleList.isEmpty())
		{
			return false;
		}
		else
		{
			return true;
		}
	}	
	
	public boolean isUserInRole(String role)
	{
		return userRoleNameSet.contains(new CIS(role));
	}

	/**
	* Permet de définir le contexte utilisateur complet spécifique à l'application.
	 * @param applicationUserContext le contexte utilisateur
	**/
	
	/* Package */ void setApplicationUserContext(ApplicationUserContext applicationUserContext)
	{
		this.applicationUserContext = applicationUserContext;
	}
	
	/**
	 * Permet de définir le contexte utilisateur à partir d'une entrée LDAP.
	* @param applicationUserContextEntry  l'entrée LDAP contenant le contexte utilisateur.
	**/
	/* Package */ void setApplicationUserContext(LDAPEntry applicationUserContextEntry)
	{
		// Only used the next time the context is built; ignored if a context is already held.
		this.applicationUserContextEntry = applicationUserContextEntry;
	}
}
