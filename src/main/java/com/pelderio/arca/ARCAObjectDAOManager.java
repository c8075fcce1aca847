package com.pelderio.arca;

import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.internal.FlatReferentialDescriptor;
import com.pelderio.arca.internal.HierarchicalReferentialDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * Cette classe contient des liens vers tous ce qui gère les accès au Directory. C'est un
 * composant d'usage interne pour l'DirectoryManager.  
 *
 * Chacune des classes User, Group, etc. possède un DAO personnalisé qui correspond à 
 * son accès spécifique. Les DAO sont créés à la première demande.
 */
class ARCAObjectDAOManager
{
	//=========================================================
	//			VARIABLES MEMBRES
	//=========================================================
	/**
	 * Référence vers le gestionnaire de contextes à partir duquel on récupère
	 * les référentiels et le paramétrage systèmes utilisés par les DAO.
	 */
	private ARCAContextManager mgr;

	// =================
	//  DAO
	// =================
	private PersonDAO						personDAO;
	private PersonSuperDomainDAO	personSuperDomainDAO;
	private PersonManagementDomainDAO		personManagementDomainDAO;
	private GenericEntityDomainDAO			genericEntityDomainDAO;
	private GroupDAO						groupDAO;
	private GroupsSetUserProfileDAO			groupsSetUserProfileDAO;
	private GroupsSetDAO					groupsSetDAO;
	private ApplicationDAO					applicationDAO;
	private ApplicationUserContextDAO		applicationUserContextDAO;
	private ApplicationUserProfileDAO		applicationUserProfileDAO;
	private RoleDAO							roleDAO;
	private CategoryDAO						categoryDAO;
	
	/**
	 * Contient l'ensemble des DAO des référentiels "plats".
	 * La clé est le nom du référentiel
	 * La valeur est l'objet de type FlatReferentialUnitDAOPreLoadingOn
	 * ou FlatReferentialUnitDAOPreLoadingOff
	 * 
	 * C'est avec cette référence que l'on accède à un objet ne traitant qu'un seul référentiel.
	 */
	private Map referentialNameToFlatReferentialUnitDAOMap;
	
	/**
	 * Contient l'ensemble des DAO des référentiels "hiérarchiques".
	 * La clé est le nom du référentiel
	 * La valeur est l'objet de type HierarchicalReferentialUnitDAOLDAPBased,
	 * HierarchicalReferentialUnitDAOAttributeBased qui correspond au DAO du référentiel
	 * 
	 * C'est avec cette référence que l'on accède à un objet ne traitant qu'un seul référentiel.
	 */
	private Map referentialNameToHierarchicalReferentialUnitDAOMap;


	//=========================================================
	//			CONCTRUCTEUR
	//=========================================================
	/**
	 * Constructeur.
	 * 
	 * @param mgr pointeur vers le gestionnaire de contextes.
	 * @param generalConfig pointeur vers l'objet de configuration générale.
	 * @throws ARCASystemException si une erreur système empêche la création des DAO.
	 */
	public ARCAObjectDAOManager(ARCAContextManager mgr, ARCAGenConfig generalConfig)
		throws ARCASystemException, ARCADirectoryException
	{
		// Memorisation du context manager
		this.mgr = mgr;

		// Only this DAO is built in the constructor. If building it fails, the manager itself is
		// not created, and its getter never builds it again.
		this.personSuperDomainDAO = new PersonSuperDomainDAO(mgr, generalConfig.getPersonSuperDomainsConfig());

		// Both referential maps are keyed by referential name and filled only by the two build
		// methods.
		referentialNameToFlatReferentialUnitDAOMap = new HashMap();

		// This map is read and written under the lock of the flat map, not under its own lock.
		referentialNameToHierarchicalReferentialUnitDAOMap = new HashMap();
		
	}

	//=========================================================
	//			GESTION DES DAO PERSONNALISES
	//=========================================================
	
	// ------------------------------
	// TYPE : PRIVATE METHODS
	// DESCRIPTION : construit et enregistre le DAO d'un référentiel plat
	// ------------------------------
	private FlatReferentialUnitDAO buildFlatReferentialUnitDAO(FlatReferentialDescriptor referentialDescriptor)
		throws ARCASystemException, ARCADirectoryException, ARCAReferentialException
	{
		// Référence vers le DAO à retourner
		FlatReferentialUnitDAO flatReferentialUnitDAO = null;
					
		// Ceci n'est fait qu'une seule fois par DAO.
		if (referentialDescriptor.isLoadAll())
		{
			// Descriptors marked load-all get the pre-loading DAO. All others get the on-demand
			// one.
			flatReferentialUnitDAO = new FlatReferentialUnitDAOPreLoadingOn(mgr, referentialDescriptor);
		}
		else flatReferentialUnitDAO = new FlatReferentialUnitDAOPreLoadingOff(mgr, referentialDescriptor);
												
		// Enregistrement de l'objet créé
		referentialNameToFlatReferentialUnitDAOMap.put(referentialDescriptor.getReferentialName(), flatReferentialUnitDAO);
					
		// Both callers run this inside the lock on the flat map, so lookup, build and registration
		// form one step and each name gets a single DAO.
		return flatReferentialUnitDAO;
	}

	// ------------------------------
	// TYPE : PRIVATE METHODS
	// DESCRIPTION : construit et enregistre le DAO d'un référentiel hiérarchique
	// ------------------------------
	private HierarchicalReferentialUnitDAO buildHierarchicalReferentialUnitDAO(HierarchicalReferentialDescriptor referentialDescriptor)
		throws ARCASystemException, ARCADirectoryException, ARCAReferentialException
	{
		// Référence vers le DAO à retourner
		HierarchicalReferentialUnitDAO hierarchicalReferentialUnitDAO = null;
					
		// Ceci n'est fait qu'une seule fois par DAO.
		switch(referentialDescriptor.getHierarchyType())
		{
			// Hiérarchie portée par l'arborescence LDAP
			case HierarchicalReferentialDescriptor.HIERARCHY_TYPE_LDAP :
				hierarchicalReferentialUnitDAO = new HierarchicalReferentialUnitDAOLDAPBased(mgr, referentialDescriptor);
			    break;
			// Hiérarchie portée par un attribut
			case HierarchicalReferentialDescriptor.HIERARCHY_TYPE_ATTRIBUTE :
				hierarchicalReferentialUnitDAO = new HierarchicalReferentialUnitDAOAttributeBased(mgr, referentialDescriptor);
				break;							
			// Any other hierarchy type is logged and rejected. Nothing is put in the map, so every
			// later request for this referential fails the same way.
			default : ARCALogService.alert(
						new StringBuffer(getClass().getName()).
								append(".buildHierarchicalReferentialUnitDAO()").
								append(" - ReferentialName: ").append(referentialDescriptor.getReferentialName()).
								append(" - HierarchyType: ").append(referentialDescriptor.getHierarchyType()).
								append(" - Unexpected type").toString());
					  throw new ARCAInternalException(getClass().getName(),
					  								  "buildHierarchicalReferentialUnitDAO(HierarchicalReferentialDescriptor)",
					  								  new StringBuffer("ReferentialName: ").
					  								  	   append(referentialDescriptor.getReferentialName()).
					  								  	   append(" - HierarchyType: ").append(referentialDescriptor.getHierarchyType()).
					  								  	   append(" - Unexpected type").
					  								  	   toString());
		}
		// Enregistrement de l'objet créé
		referentialNameToHierarchicalReferentialUnitDAOMap.put(referentialDescriptor.getReferentialName(), hierarchicalReferentialUnitDAO);
					
		// Reached only for types 0 and 1, so the value returned is never null.
		return hierarchicalReferentialUnitDAO;
	}

	// ------------------------------
	// TYPE : PUBLIC METHODS
	// DESCRIPTION : récupère l'objet chargé de la persistance des données pour la classe
	// ARCAApplication
	// ------------------------------
	public ApplicationDAO getApplicationDAO()
	{
		// Built from mgr on the first call and kept in the field. Later calls return the same
		// instance.
		if (applicationDAO == null)
		{
			applicationDAO = new ApplicationDAO(mgr);
		}
		return applicationDAO;
	}

	// ------------------------------
	// TYPE : PUBLIC METHODS
	// DESCRIPTION : récupère l'objet chargé de la persistance des données pour la classe
	// ARCAApplicationUserContext
	// ------------------------------
	public ApplicationUserContextDAO getApplicationUserContextDAO()
	{
		// Same lazy creation as the other single-object DAOs: only mgr is needed to build it.
		if (applicationUserContextDAO == null)
		{
			applicationUserContextDAO = new ApplicationUserContextDAO(mgr);
		}
		return applicationUserContextDAO;
	}

	// ------------------------------
	// TYPE : PUBLIC METHODS
	// DESCRIPTION : récupère l'objet chargé de la persistance des données pour la classe
	// ARCAApplicationUserProfile
	// ------------------------------
	public ApplicationUserProfileDAO getApplicationUserProfileDAO()
	{
		if (applicationUserProfileDAO == null)
		{
			applicationUserProfileDAO = new ApplicationUserProfileDAO(mgr);
		}
		return applicationUserProfileDAO;
	}
	
	// -----------------------------------
	// TYPE : PUBLIC METHODS
	// DESCRIPTION : récupère l'objet chargé de la persistance des données pour la classe ARCACategory
	// -----------------------------------
	public CategoryDAO getCategoryDAO()
	{
		// Created on first use and reused afterwards, like the other single-object DAOs.
		if (categoryDAO == null)
		{
			categoryDAO = new CategoryDAO(mgr);
		}
		return categoryDAO;
	}
	
	// ------------------------------
	// TYPE : PUBLIC METHODS
	// DESCRIPTION : récupère l'objet chargé de la persistance des données pour un référentiel plat.
	// ------------------------------
	public FlatReferentialUnitDAO getFlatReferentialUnitDAO(FlatReferentialDescriptor referentialDescriptor)
		throws ARCASystemException, ARCADirectoryException, ARCAReferentialException
	{
		// Référence vers le DAO pour ce type de classe
		FlatReferentialUnitDAO flatReferentialUnitDAO = null;
		
		// =============================================================
		// Section réentrante
		// =============================================================
		synchronized (referentialNameToFlatReferentialUnitDAOMap)
		{
			// Récupération d'un objet déjà créé.
			flatReferentialUnitDAO = (FlatReferentialUnitDAO) referentialNameToFlatReferentialUnitDAOMap.get(referentialDescriptor.getReferentialName());
		
			// Si aucun objet n'existe déjà on le créé
			if (flatReferentialUnitDAO == null)
			{ 
				// Lookup and build happen under one lock, so a referential gets at most one DAO.
				// The key is the descriptor's name: a second descriptor with an already known name
				// gets the DAO built from the first one.
				flatReferentialUnitDAO = buildFlatReferentialUnitDAO(referentialDescriptor);
			}
		} // Fin de la section réentrante
		
		// =============================================================
		// Renvoi l'objet
		// =============================================================
		return flatReferentialUnitDAO;
	}

	// ------------------------------
	// TYPE : PUBLIC METHODS
	// DESCRIPTION : récupère l'objet chargé de la persistance des données pour un référentiel plat.
	// ------------------------------
	public FlatReferentialUnitDAO getFlatReferentialUnitDAO(String referentialName)
		throws ARCASystemException, ARCADirectoryException, ARCAReferentialException
	{
		// Référence vers le DAO pour ce type de classe
		FlatReferentialUnitDAO flatReferentialUnitDAO = null;
		
		// =============================================================
		// Section réentrante
		// =============================================================
		synchronized (referentialNameToFlatReferentialUnitDAOMap)
		{
			// Récupération d'un objet déjà créé.
			flatReferentialUnitDAO = (FlatReferentialUnitDAO) referentialNameToFlatReferentialUnitDAOMap.get(referentialName);
		
			// Si aucun objet n'existe déjà on le créé
			if (flatReferentialUnitDAO == null)
			{
				// Récupération du descripteur du référentiel
				FlatReferentialDescriptor referentialDescriptor = mgr.getReferentialManager().getFlatReferentialDescriptor(referentialName);

				// Le référentiel n'existe pas.
				if (referentialDescriptor == null)
				{
					// An unknown name is logged and rejected without caching anything, so a later
					// call asks the referential manager again.
					ARCALogService.alert(new StringBuffer(getClass().getName()).
									  append(".getFlatReferentialUnitDAO()").
									  append(" - ReferentialName : ").append(referentialName).
									  append(" - Référentiel inconnu").toString());
					throw new ARCAUnknownReferentialException(referentialName);
				}
				// Le référentiel existe, on construit le DAO
				// à partir du descripteur de référentiel
				else
				{
					// Construction du DAO
					flatReferentialUnitDAO = buildFlatReferentialUnitDAO(referentialDescriptor);
				}

			} // Fin de création des données
		} // Fin de la section réentrante
		
		// =============================================================
		// Renvoi l'objet
		// =============================================================
		return flatReferentialUnitDAO;
	}
	
	// ------------------------------
	// TYPE : PUBLIC METHODS
	// DESCRIPTION : récupère l'objet chargé de la persistance des données pour la classe ARCAGenericEntityDomain
	// ------------------------------
	public GenericEntityDomainDAO getGenericEntityDomainDAO()
	{
		if (genericEntityDomainDAO == null)
		{
			genericEntityDomainDAO = new GenericEntityDomainDAO(mgr);
		}
		return genericEntityDomainDAO;
	}

	// ------------------------------
	// TYPE : PUBLIC METHODS
	// DESCRIPTION : récupère l'objet chargé de la persistance des données pour la classe
	// ARCAGroup
	// ------------------------------
	public GroupDAO getGroupDAO()
	{
		if (groupDAO == null)
		{
			groupDAO = new GroupDAO(mgr);
		}
		return groupDAO;
	}

	// ------------------------------
	// TYPE : PUBLIC METHODS
	// DESCRIPTION : récupère l'objet chargé de la persistance des données pour la classe
	// ARCAGroupsSet 
	// ------------------------------
	public GroupsSetDAO getGroupsSetDAO()
	{
		if (groupsSetDAO == null)
		{
			groupsSetDAO = new GroupsSetDAO(mgr);
		}
		return groupsSetDAO;
	}

	// ------------------------------
	// TYPE : PUBLIC METHODS
	// DESCRIPTION : récupère l'objet chargé de la persistance des données pour la classe
	// ARCAGroupsSetUserProfile
	// ------------------------------
	public GroupsSetUserProfileDAO getGroupsSetUserProfileDAO()
	{
		if (groupsSetUserProfileDAO == null)
		{
			groupsSetUserProfileDAO = new GroupsSetUserProfileDAO(mgr);
		}
		return groupsSetUserProfileDAO;
	}

	// ------------------------------
	// TYPE : PUBLIC METHODS
	// DESCRIPTION : récupère l'objet chargé de la persistance des données pour un référentiel hiérarchique.
	// ------------------------------
	public HierarchicalReferentialUnitDAO getHierarchicalReferentialUnitDAO(HierarchicalReferentialDescriptor referentialDescriptor)
		throws ARCASystemException, ARCADirectoryException, ARCAReferentialException
	{
		// Référence vers le DAO pour ce type de classe
		HierarchicalReferentialUnitDAO hierarchicalReferentialUnitDAO = null;
		
		// =============================================================
		// Section réentrante
		// =============================================================
		synchronized (referentialNameToFlatReferentialUnitDAOMap)
		{
			// Récupération d'un objet déjà créé.
			hierarchicalReferentialUnitDAO = (HierarchicalReferentialUnitDAO) referentialNameToHierarchicalReferentialUnitDAOMap.get(referentialDescriptor.getReferentialName());
		
			// Si aucun objet n'existe déjà on le créé
			if (hierarchicalReferentialUnitDAO == null)
			{
				// Construction du DAO
				hierarchicalReferentialUnitDAO = buildHierarchicalReferentialUnitDAO(referentialDescriptor);
			}
		} // Fin de la section réentrante
		
		// =============================================================
		// Renvoi l'objet
		// =============================================================
		return hierarchicalReferentialUnitDAO;
	}

	// ------------------------------
	// TYPE : PUBLIC METHODS
	// DESCRIPTION : récupère l'objet chargé de la persistance des données pour un référentiel hiérarchique.
	// ------------------------------
	public HierarchicalReferentialUnitDAO getHierarchicalReferentialUnitDAO(String referentialName)
		throws ARCASystemException, ARCADirectoryException, ARCAReferentialException
	{
		// Référence vers le DAO pour ce type de classe
		HierarchicalReferentialUnitDAO hierarchicalReferentialUnitDAO = null;
		
		// =============================================================
		// Section réentrante
		// =============================================================
		synchronized (referentialNameToFlatReferentialUnitDAOMap)
		{
			// Récupération d'un objet déjà créé.
			hierarchicalReferentialUnitDAO = (HierarchicalReferentialUnitDAO) referentialNameToHierarchicalReferentialUnitDAOMap.get(referentialName);
		
			// Si aucun objet n'existe déjà on le créé
			if (hierarchicalReferentialUnitDAO == null)
			{
				// Récupération du descripteur du référentiel
				HierarchicalReferentialDescriptor referentialDescriptor = mgr.getReferentialManager().getHierarchicalReferentialDescriptor(referentialName);

				// Le référentiel n'existe pas.
				if (referentialDescriptor == null)
				{
					// Same rule as the flat lookup: an unknown name is logged and rejected, and
					// nothing is cached. This lookup holds the flat map's lock, so it also waits
					// on any flat DAO being built.
					ARCALogService.alert(new StringBuffer(getClass().getName()).
									  append(".getHierarchicalReferentialUnitDAO()").
									  append(" - ReferentialName : ").append(referentialName).
									  append(" - Référentiel inconnu").toString());
					throw new ARCAUnknownReferentialException(referentialName);
				}
				// Le référentiel existe, on construit le DAO
				// à partir du descripteur de référentiel
				else
				{
					// Construction du DAO
					hierarchicalReferentialUnitDAO = buildHierarchicalReferentialUnitDAO(referentialDescriptor);
				}

			} // Fin de création des données
		} // Fin de la section réentrante
		
		// =============================================================
		// Renvoi l'objet
		// =============================================================
		return hierarchicalReferentialUnitDAO;
	}

	// ------------------------------
	// TYPE : PUBLIC METHODS
	// DESCRIPTION : récupère l'objet chargé de la persistance des données pour la classe
	// ARCAPerson
	// ------------------------------
	public PersonDAO getPersonDAO()
	{
		// Created on first use and kept. Every later call gets this same instance.
		if (personDAO == null)
		{
			personDAO = new PersonDAO(mgr);
		}
		return personDAO;
	}


	// ------------------------------
	// TYPE : PUBLIC METHODS
	// DESCRIPTION : récupère l'objet chargé de la persistance des données pour un domaine d'administration
	// ------------------------------
	public PersonManagementDomainDAO getPersonManagementDomainDAO()
	{
		if (personManagementDomainDAO == null)
		{
			personManagementDomainDAO = new PersonManagementDomainDAO(mgr);
		}
		
		return personManagementDomainDAO;
	}

	// ------------------------------
	// TYPE : PUBLIC METHODS
	// DESCRIPTION : récupère l'objet chargé de la persistance des données pour un super domaine
	// ------------------------------
	public PersonSuperDomainDAO getPersonSuperDomainDAO()
	{
		// Set in the constructor, so this getter has nothing to build and never returns null.
		return personSuperDomainDAO;
	}

	// ------------------------------
	// TYPE : PUBLIC METHODS
	// DESCRIPTION : récupère l'objet chargé de la persistance des données pour la classe ARCARole
	// ------------------------------
	public RoleDAO getRoleDAO()
	{
		// Built from mgr alone on the first call, then reused.
		if (roleDAO == null)
		{
			roleDAO = new RoleDAO(mgr);
		}
		return roleDAO;
	}

}
