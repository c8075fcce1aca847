package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.interfaces.ApplicationManager;
import com.pelderio.arca.interfaces.RoleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

/** Gestionnaire de rôles. */
abstract class RoleManagerImpl extends GenericGroupManagerImpl implements RoleManager {

	/** Tableau de chaînes de caractère vide. */
	private static final String[] EMPTY_STRING_ARRAY = new String[0];
	/** Nombre maximum de membres du rôle, */
	private int roleSizeLimit;
	/** Nom de l'attribut désignant le rôle de base d'une extension. */
	private ARCAAttributeName baseRoleAttributeName;
	/** Gestionnaire d'application. */
	private ApplicationManager applicationManager;
	/** DAO. */
	private RoleDAO roleDAO;
	
	/**
	 * Création du gestionnaire de rôles.
	 * <br>Travaille sur le contexte du ContextManager donné en argument.
	 * @param mgr ContextManager
	 * @param userSession utilisateur
	 * @param userGroups groupes ARCA de l'utilisateur
	 * @throws ARCASystemException en cas d'erreur de l'utilisateur
	 * @throws ARCADirectoryException en cas d'erreur directory
	 */
	protected RoleManagerImpl(ARCAContextManager mgr, ARCAUserSession userSession, List userGroups)throws ARCASystemException, ARCADirectoryException {
		// The superclass constructor must run first because the size limit below is read through
		// managementManager, which is not declared in this class.
		super(mgr,userSession,userGroups);
		// Extension roles are created through this manager, with the same context, session and
		// user groups as this one.
		applicationManager = new ApplicationManagerImpl(mgr,userSession,userGroups);
		roleDAO = mgr.getObjectDAOManager().getRoleDAO();
		// The limit is read once. This instance keeps using this value for its whole lifetime.
		roleSizeLimit = managementManager.getGenericEntityManagementInfo().getRoleSizeLimit();
		baseRoleAttributeName = mgr.getObjectSchemaInfoManager().getRoleSchemaInfo().getBaseRoleAttributeName();
	}

	/**
	 * Ajout des membres dans le rôle.
	 * <br>Supprime ceux qui sont déjà membre direct.
	 * <br>Ajoute les autres.
	 * @param role rôle
	 * @param memberSet membres à ajouter
	 * @return membres ajoutés
	 * @throws ARCASecurityException en cas d'utilisateur inconnu
	 * @throws ARCASystemException en cas d'erreur de l'utilisateur
	 * @throws ARCADirectoryException en cas d'erreur directory
	 */
	public Set addMembers(Role role, Set memberSet)	throws ARCASecurityException,ARCASystemException, ARCADirectoryException {
		
		// The role itself must be manageable by the session user. Otherwise nothing is written and
		// the caller gets an access-control exception for "modify".
		if ( ! isManageable(role) ) {
			ARCALogService.warning(
				new StringBuffer("RoleManager.addMembers() - ")
					.append("User '")
					.append(userSession.getUser().getARCAIdentifier())
					.append(" cannot manage role '")
					.append(role.getARCAIdentifier())
					.append("'")
					.toString()
			);
			throw new ARCADirectoryAccessControlException(
				userSession.getUser().getARCAIdentifier(),
				role.getARCAIdentifier(),
				"modify"
			);
		}
		
		// récupération des identifiants des membres du role
		roleDAO.loadMembersIds(role,userSession);
			
		// élimination des tolets-membres
		Set memberToAddSet = new HashSet();
		// The member ids were reloaded just above, so isDirectMember reflects the directory. A
		// candidate is kept only if it is not yet a direct member, is manageable and is accepted
		// by canBeMember. Duplicates collapse in the HashSet.
		ARCAObject arcaObject;
		Iterator memberIt = memberSet.iterator();
		while ( memberIt.hasNext() ) {
			arcaObject = (ARCAObject) memberIt.next();
			if (
				! role.isDirectMember(arcaObject)
					&& isManageable(arcaObject)
					&& role.canBeMember(arcaObject)
			) {
				memberToAddSet.add(arcaObject);
			}
		}
		// If nothing passes the filter, the empty set is returned and the directory is not
		// touched.
		if ( memberToAddSet.isEmpty() ) {
			ARCALogService.info(
				new StringBuffer("RoleManager.addMembers() - ")
					.append("Role '")
					.append(role.getARCAIdentifier())
					.append("' - ")
					.append("No member to add")
					.toString()
			);
			return memberToAddSet;
		}
		// distribution
		ARCALogService.info(
			new StringBuffer("RoleManager.addMembers() - ")
				.append("Role '")
				.append(role.getARCAIdentifier())
				.append("' - ")
				.append(memberToAddSet.size())
				.append(" member(s) to add")
				.toString()
		);
		// Extensible roles spread members over the base entry and its extensions, so there is no
		// overall limit. Normal roles reject the whole batch if the limit would be passed.
		if ( role.isExtensible() ) {
			return addMembersToExtensibleRole(role,memberToAddSet); 
		} else {
			return addMembersToNormalRole(role,memberToAddSet);
		}
	}
	
	/**
	 * Nombre d'extensions pour le rôle donné.
	 * <br>Zéro si le rôle n'est pas extensible ou si il n'est pas étendu.
	 * @param role rôle
	 * @return nombre d'extensions 
	 */
	public int countExtensions(Role role) {
		// role.extensions may be null. isExtended covers that before size() is called.
		if ( ! role.isExtensible() )
			return 0;
		if ( ! isExtended(role) ) 
			return 0;
		return role.extensions.size();
	}

	/**
	 * Tableau des objets membres d'une extension donnée du rôle.
	 * <br>Si l'extension a pour numéro 0, on obtient les membres du rôle lui-même.
	 * @param role rôle
	 * @param extensionNumber numéro de l'extension
	 * @return liste d'objets membres
	 * @throws IllegalArgumentException si numéro d'extension négatif
	 */
	public List getDirectMembers(Role role, int extensionNumber) {
		if (extensionNumber < 0)
			throw new IllegalArgumentException(
					"Argument 'extensionNumber' must be greater or equal to zero"
			);
		List list = new ArrayList();
		Application application = role.getApplication();
		// For a non-extensible role the extension number is ignored, and the base members are
		// returned for any value.
		if ( ! role.isExtensible() || extensionNumber == 0 ) {
			// role non extensible
			// ou membre-natif demandé
			Iterator it = role.getEntryMemberIdSet().iterator();
			while ( it.hasNext() ) {
				// récupération dans l'ApplicationContext
				ARCAIdentifier memberId = (ARCAIdentifier) it.next();
				// Only members already loaded in the application context are returned. Ids with no
				// loaded object, invisible members and rejected types are skipped without notice.
				ARCAObject member = application.getLoadedGenericGroupMember(memberId);
				// visibilité + type
				if ( member != null && visibilityManager.isVisible(member) && role.canBeMember(member) ) {
					list.add(member);
				}
			}
		} else {
			// Members of the extension are still filtered with the base role's canBeMember.
			ARCAIdentifier extensionId = role.generateGenericGroupId(extensionNumber);
			// extension
			Role extension = (Role) role.getExtension(extensionId);
			// An unknown extension number gives a warning and an empty list, not an exception.
			if ( extension != null ) {
				Iterator it = extension.getEntryMemberIdSet().iterator();
				// récupération dans l'ApplicationContext
				while ( it.hasNext() ) {
					ARCAIdentifier memberId = (ARCAIdentifier) it.next();
					ARCAObject member = application.getLoadedGenericGroupMember(memberId);
					// visibilité + type
					if (
						member != null
							&& visibilityManager.isVisible(member)
							&& role.canBeMember(member)
					) {
						list.add(member);
					}
				}
			} else {
				ARCALogService.warning(
					new StringBuffer("RoleManager.getDirectMembers() - ")
						.append("Role '")
						.append(role.getARCAIdentifier())
						.append("' - ")
						.append("Extension #")
						.append(extensionNumber)
						.append(" could not be found")
						.toString()
				);
			}
		}
		if ( ARCALogService.isDebugEnabled() ) {
			ARCALogService.debug(
				new StringBuffer("RoleManager.getDirectMembers() - ")
					.append("Role '")
					.append(role.getARCAIdentifier())
					.append("' - ")
					.append("Extension #")
					.append(extensionNumber)
					.append(" - ")
					.append(list.size())
					.append(" member(s) returned")
					.toString()
			);
		}
		return list;
	}

	/**
	 * Tableau des noms d'extension du rôle.
	 * @param role rôle
	 * @return tableau de noms de rôle
	 * @throws ARCADirectoryException en cas d'erreur directory
	 */
	public String[] getExtensionNames(Role role) throws ARCADirectoryException {
		// Null for a non-extensible role, but an empty array for an extensible role without
		// extensions. Callers can tell these apart.
		if ( ! role.isExtensible() ) return null;
		if ( ! isExtended(role) ) return EMPTY_STRING_ARRAY;
		
		// construction d'un map counter / extension
		SortedMap counterToExtensionMap = new TreeMap();
		// Keyed by the numeric counter, so the order is 1, 2, 10, whatever the names compare to as
		// text.
		Iterator it = role.extensions.values().iterator();
		Role extension;
		while ( it.hasNext() ) {
			extension = (Role) it.next();
			counterToExtensionMap.put(new Integer(extension.extractExtensionCounter()),extension);
		}
		
		// tableau de cn
		String[] extensionNames = new String[role.extensions.size()];
		// The array is sized from role.extensions. Counters must be distinct, or the TreeMap keeps
		// only the last one and trailing slots stay null.
		it = counterToExtensionMap.values().iterator();
		int extensionNameIndex = 0;
		while ( it.hasNext() ) {
			extensionNames[extensionNameIndex++] = ((Role) it.next()).getName();
		}
		
		return extensionNames;
	}

	/**
	 * Est-ce que le rôle possède des extensions.
	 * @param role rôle
	 * @return oui/non
	 */
	public boolean isExtended(Role role) {
		// True only for an extensible role whose extension map is non-null and non-empty.
		if (
			role.isExtensible()
				&& role.extensions != null
				&& ! role.extensions.isEmpty()
		) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Chargement des membres du rôle.
	 * @param role rôle concerné
	 * @param extensionNumber numéro de l'extension
	 * @param personAttributes attributs à récupérer pour les membres
	 * @throws ARCASystemException en cas d'erreur de l'utilisateur
	 * @throws ARCADirectoryException en cas d'erreur directory
	 * @throws IllegalArgumentException si le numéro d'extension est négatif
	 */
	public void loadDirectMembers(
			Role role,
			int extensionNumber,
			ARCAAttributeName[] personAttributes
	) throws ARCASystemException, ARCADirectoryException {
		if (extensionNumber < 0)
			throw new IllegalArgumentException(
					"Argument 'extensionNumber' must be greater or equal to zero"
			);
		// The two special markers are not real attribute names. They are removed so that only
		// concrete attributes reach the DAO.
		Set personAttributesSet = asHashSet(personAttributes);
		personAttributesSet.remove(ARCAObjectManagerImpl.ATTRIBUTE_ALL_USER_ATTRIBUTES);
		personAttributesSet.remove(ARCAObjectManagerImpl.ATTRIBUTE_NO_ATTRIBUTE);
		roleDAO.loadDirectMembers(
			role,
			extensionNumber,
			personAttributesSet,
			true,
			userSession
		);
	}

	/**
	 * Retrait de membres du role.
	 * <br>En extensible, fera le tour des extensions pour trouver le membre et le supprimer.
	 * @param role role concerné
	 * @param memberSet membres à raser
	 * @throws ARCASecurityException en cas d'erreur sur l'utilisateur.
	 * @throws ARCASystemException en cas d'erreur de l'utilisateur
	 * @throws ARCADirectoryException en cas d'erreur directory
	 * @return l'ensemble des membres supprimés
	 */
	public Set removeMembers(Role role, Set memberSet) throws ARCASecurityException,ARCASystemException,	ARCADirectoryException {
			
		// Same access rule as addMembers: nothing is changed on a role the user cannot manage.
		if ( ! isManageable(role) ) {
			ARCALogService.warning(
				new StringBuffer("RoleManager.removeMembers() - ")
					.append("User '")
					.append(userSession.getUser().getARCAIdentifier())
					.append("' cannot manage role '")
					.append(role.getARCAIdentifier())
					.append("'")
					.toString()
			);
			throw new ARCADirectoryAccessControlException(
				userSession.getUser().getARCAIdentifier(),
				role.getARCAIdentifier(),
				"modify"
			);
		}

		// récupération des identifiants des membres du role
		roleDAO.loadMembersIds(role,userSession);

		// traitement
		if (role.isExtensible() ) {
			// Extensible: each member is removed from whichever entry holds it. Normal: only
			// direct members that are manageable are removed.
			return removeMembersFromExtensibleRole(role,memberSet); 
		} else {
			return removeMembersFromNormalRole(role,memberSet);
		}
	}
	
	/**
	 * Validation de l'ajout de membres dans le rôle.
	 * <br>Supprime ceux qui sont déjà membre direct.
	 * <br>Pas d'ajout sur les autres.
	 * @param role rôle
	 * @param memberSet membres
	 * @return Set des membres validés
	 * @throws ARCASecurityException en cas d'utilisateur inconnu.
	 * @throws ARCASystemException en cas d'erreur de l'utilisateur
	 * @throws ARCADirectoryException en cas d'erreur directory
	 */
	public Set validateAddMembers(Role role, Set memberSet)	throws ARCASecurityException,ARCASystemException, ARCADirectoryException {

		// Same checks and filtering as addMembers, but nothing is written to the directory.
		if ( ! isManageable(role) ) {
			ARCALogService.warning(
					new StringBuffer("RoleManager.validateAddMembers() - ")
						.append("User '")
						.append(userSession.getUser().getARCAIdentifier())
						.append("' cannot manage role '")
						.append(role.getARCAIdentifier())
						.append("'")
						.toString()
			);
			throw new ARCADirectoryAccessControlException(
					userSession.getUser().getARCAIdentifier(),
					role.getARCAIdentifier(),
					"modify"
				);
		}

		// récupération des identifiants des membres du role
		roleDAO.loadMembersIds(role,userSession);

		// élimination des tolets-membres
		Set memberToAddSet = new HashSet();
		ARCAObject arcaObject;
		Iterator memberIt = memberSet.iterator();
		while ( memberIt.hasNext() ) {
			arcaObject = (ARCAObject)memberIt.next();
			if (
					! role.isDirectMember(arcaObject)
						&& isManageable(arcaObject)
						&& role.canBeMember(arcaObject)
			) {
				memberToAddSet.add(arcaObject);
			}
		}
		if ( memberToAddSet.isEmpty() ) {
			ARCALogService.info(
					new StringBuffer("RoleManager.validateAddMembers() - ")
						.append("Role '")
						.append(role.getARCAIdentifier())
						.append("' - ")
						.append("No member to add").toString()
			);
			return memberToAddSet;
		}

		// contrôle de la limite
		if ( ! role.isExtensible() ) {
			// The limit applies only to non-extensible roles and counts entry members. With limit
			// 100 and 97 present, 3 to add gives 100 and passes, while 4 gives 101 and throws.
			if ( role.countEntryMembers() + memberToAddSet.size() > roleSizeLimit ) {
				ARCALogService.notice(
						new StringBuffer("RoleManager.validateAddMembers() - ")
							.append("Role '")
							.append(role.getARCAIdentifier())
							.append("' - ")
							.append("Current size=")
							.append(role.countEntryMembers())
							.append(" - ")
							.append(memberToAddSet.size())
							.append(" members(s) to add - ")
							.append("Size limit (")
							.append(roleSizeLimit)
							.append(") exceeded")
							.toString()
				);
				throw new ARCALimitExceededException();
			}
			ARCALogService.info(
					new StringBuffer("RoleManager.validateAddMembers() - ")
						.append("Role '")
						.append(role.getARCAIdentifier())
						.append("' - ")
						.append("Current size=")
						.append(role.countEntryMembers())
						.append(" - ")
						.append(memberToAddSet.size())
						.append(" membre(s) to add - ")
						.append("Size limit (")
						.append(roleSizeLimit)
						.append(") not reached")
						.toString()
			);
		} else {
			// No limit is checked for extensible roles; overflow goes into extensions when members
			// are added.
			ARCALogService.info(
					new StringBuffer("RoleManager.validateAddMembers() - ")
						.append("Role '")
						.append(role.getARCAIdentifier())
						.append("' - ")
						.append("Current size=")
						.append(role.countCompleteMembers())
						.append(" - ")
						.append(memberToAddSet.size())
						.append(" membre(s) to add - ")
						.append("Role is extensible")
						.toString()
			);
		}
		return memberToAddSet;
	}

	/**
	 * Validation du retrait de membres du role.
	 * <br>Ne retient que les membres directs du rôle.
	 * @param role role concerné
	 * @param memberSet membres à raser
	 * @throws ARCASecurityException en cas d'erreur sur l'utilisateur.
	 * @throws ARCASystemException en cas d'erreur de l'utilisateur
	 * @throws ARCADirectoryException en cas d'erreur directory
	 * @return l'ensemble des membres validés
	 */
	public Set validateRemoveMembers(Role role, Set memberSet) throws ARCASecurityException,ARCASystemException,	ARCADirectoryException {

		if ( ! isManageable(role) ) {
			ARCALogService.warning(
					new StringBuffer("RoleManager.validateRemoveMembers() - ")
						.append("User '")
						.append(userSession.getUser().getARCAIdentifier())
						.append("' cannot manage role '")
						.append(role.getARCAIdentifier())
						.append("'")
						.toString()
			);
			throw new ARCADirectoryAccessControlException(
					userSession.getUser().getARCAIdentifier(),
					role.getARCAIdentifier(),
					"modify"
			);
		}

		// récupération des identifiants des membres du role
		roleDAO.loadMembersIds(role,userSession);

		// validation des membres
		Set memberToRemoveSet = new HashSet();
		ARCAObject arcaObject;
		Iterator memberIt = memberSet.iterator();
		while ( memberIt.hasNext() ) {
			arcaObject = (ARCAObject)memberIt.next();
			// role possède-t-il le membre ?
			if (  role.isDirectMember(arcaObject) ) {
				memberToRemoveSet.add(arcaObject);
			}
		}
		if ( memberToRemoveSet.isEmpty() ) {
			ARCALogService.info(
					new StringBuffer("RoleManager.validateRemoveMembers() - ")
						.append("Role '")
						.append(role.getARCAIdentifier())
						.append("' - ")
						.append("No member to remove").toString()
			);
		} else {
			ARCALogService.info(
				new StringBuffer("RoleManager.validateRemoveMembers() - ")
					.append("Role '")
					.append(role.getARCAIdentifier())
					.append("' - ")
					.append(memberToRemoveSet.size())
					.append(" member(s) to remove")
					.toString()
			);
		}
		return memberToRemoveSet;
	}

	/**
	 * Ajout des membres du rôle étendu dans le rôle.
	 * <br>Hypothèse: les tolets-membres ont été vérifiés.
	 * @param role rôle
	 * @param memberToAddSet membres 
	 * @throws ARCASecurityException en cas d'erreur sur l'utilisateur.
	 * @throws ARCASystemException en cas d'erreur de l'utilisateur
	 * @throws ARCADirectoryException en cas d'erreur directory
	 * @return ensemble des membres à ajouts
	 */
	private Set addMembersToExtensibleRole(Role role, Set memberToAddSet) throws ARCASecurityException, ARCASystemException, ARCADirectoryException {
		// construction du complet des roles
		Map roleMap = new HashMap();
		// The base role is stored under its own identifier. Counter 0 is later looked up through
		// generateGenericGroupId(0), so that call must yield the base identifier.
		roleMap.put(role.getARCAIdentifier(),role);
		if ( role.extensions != null )
			roleMap.putAll(role.extensions);

		// ajout prioritaires au natif aui n'est pas plein
		int currentCounter = getNextFreeRole(role,roleMap,0);
		Role currentRole = (Role) roleMap.get(role.generateGenericGroupId(currentCounter));
		// distribution des membres
		ARCAObject arcaObject;
		List currentMemberIdList = new ArrayList();
		Iterator memberToAddIt = memberToAddSet.iterator();
		LDAPModificationSet modificationSet;
		while ( memberToAddIt.hasNext() ) {
			arcaObject = (ARCAObject) memberToAddIt.next();
			currentMemberIdList.add(arcaObject.getARCAIdentifier());

			// Ids are flushed exactly when the entry reaches the limit. getNextFreeRole returns an
			// entry below the limit and the buffer grows by one per pass, so equality is reached
			// before the limit is passed. Example: limit 100, base holds 98, 5 members: after 2
			// ids the base is written at 100, counter 1 becomes current, and the last 3 are
			// written after the loop.
			if ( currentRole.countEntryMembers() + currentMemberIdList.size() == roleSizeLimit ) {
				if ( ARCALogService.isDebugEnabled() ) {
					ARCALogService.debug(
						new StringBuffer("RoleManager.addMembersToExtensibleRole() - ")
							.append("Entry '")
							.append(currentRole.getARCAIdentifier())
							.append("' - ")
							.append(currentMemberIdList.size())
							.append(" member(s) to add")
							.toString()
					);
				}
				// update en base si pleine
				modificationSet = new LDAPModificationSet();
				modificationSet.add(LDAPModification.ADD, buildMemberAttribute(currentMemberIdList));
				roleDAO.updateRole(currentRole,modificationSet,userSession);
				currentMemberIdList.clear();
				// passage à l'extension suivante si il reste des membres à ajouter
				if ( memberToAddIt.hasNext() ) {
					// The search starts at counter + 1, so the entry just filled is not looked at
					// again.
					currentCounter = getNextFreeRole(role,roleMap,currentCounter + 1);
					currentRole = (Role) roleMap.get(role.generateGenericGroupId(currentCounter));
				}
			} 

		}
		// The ids for the partly filled current entry go out in one ADD.
		if ( currentMemberIdList.size() > 0 ) {
			modificationSet = new LDAPModificationSet();
			modificationSet.add(LDAPModification.ADD, buildMemberAttribute(currentMemberIdList));
			roleDAO.updateRole(currentRole,modificationSet,userSession);
		}
		// rafraîchissement de la liste des membres
		roleDAO.loadMembersIds(role,userSession);
		// The whole filtered set is returned, since every member in it was written to some entry.
		return memberToAddSet;
	}

	/**
	 * Ajout des membres dans un rôle non étendu.
	 * <br>Contrôle de la limite du rôle.
	 * @param role rôle
	 * @param memberToAddSet membres
	 * @return membres ajoutés
	 * @throws ARCASecurityException en cas d'utilisateur non trouvé
	 * @throws ARCASystemException en cas d'erreur fonctionnelle
	 * @throws ARCADirectoryException en cas d'erreur annuaire
	 */
	private Set addMembersToNormalRole(Role role, Set memberToAddSet)
		throws ARCASecurityException, ARCASystemException, ARCADirectoryException {
		// All or nothing: with limit 100 and 97 present, a batch of 4 is refused entirely and
		// nothing is added.
		if ( role.countEntryMembers() + memberToAddSet.size() > roleSizeLimit ) {
			ARCALogService.notice(
				new StringBuffer("RoleManager.addMembersToNormalRole()")
					.append("- Role '")
					.append(role.getARCAIdentifier())
					.append("' - Current size=")
					.append(role.countEntryMembers())
					.append(" - ")
					.append(memberToAddSet.size())
					.append(" member(s) to add")
					.append(" - Maximum size (")
					.append(roleSizeLimit)
					.append(") exceeded")
					.toString()
			);
			throw new ARCALimitExceededException();
		}
		// ajout des membres
		LDAPModificationSet modificationSet = new LDAPModificationSet();
		// All ids are sent as a single ADD on the role entry.
		modificationSet.add(LDAPModification.ADD, buildMemberAttributeFromMembers(memberToAddSet));

		// update en base
		roleDAO.updateRole(role,modificationSet, userSession);
		// rafraîchissement de la liste des membres
		roleDAO.loadMembersIds(role,userSession);
		return memberToAddSet;
	}

	/**
	 * Création d'un rôle-extension à partir du rôle donné.
	 * @param baseRole rôle
	 * @param extensionCounter numéro de l'extension
	 * @return extension créée
	 * @throws ARCASecurityException en cas d'utilisateur inconhu
	 * @throws ARCADirectoryException en cas d'erreur directory
	 * @throws ARCASystemException en cas d'erreur fonctionnelle
	 */
	private Role createExtension(Role baseRole, int extensionCounter)
		throws ARCASecurityException,ARCASystemException,ARCADirectoryException {
		
		try {
			// création de l'extension
			RoleModel baseModel = applicationManager.getRoleModel(baseRole);
			// A fresh model comes from the application, the base model is copied onto it, and then
			// the name and the base relation are overridden.
			RoleModel extensionModel = applicationManager.getRoleModel(
					baseRole.getApplication()
			);
			// recopie du model
			baseModel.copyTo(extensionModel);
			// paramètres complémentaires
			extensionModel.setName(baseRole.generateExtensionName(extensionCounter));
			// This protected relation points the extension at its base role's identifier in the
			// directory.
			extensionModel.setProtectedRelationAttributeValue(
				baseRoleAttributeName,
				baseRole.getARCAIdentifier()
			);
			
			Role extension = applicationManager.createRole(extensionModel);
			if ( ARCALogService.isDebugEnabled() ) {
				ARCALogService.debug(
					new StringBuffer("RoleManager.createExtension() - ")
						.append("Role '")
						.append(baseRole.getARCAIdentifier())
						.append("' - Extension '")
						.append(extension.getARCAIdentifier())
						.append("' created")
						.toString()
				);
			}
			// Links the new extension to its base in memory as well.
			extension.setBase(baseRole);
			
			return extension;

		} catch ( ARCAObjectModelException exc ) {
			// Model errors are wrapped as an internal error, so only the declared exceptions
			// escape.
			throw new ARCAInternalException(this.getClass().getName(),"createExtension(Role, int)",exc);
		} 
	}

	/**
	 * Recherche du premier rôle (natif ou extension) non plein à partir du numéro donné.
	 * <br>Crée l'extension si elle n'existe pas et l'ajoute au map.
	 * @param baseRole rôle de base
	 * @param roleMap map identifiant / rôle du rôle et de ses extensions
	 * @param currentCounter numéro de départ
	 * @return numéro du rôle libre
	 * @throws ARCASecurityException en cas d'utilisateur inconhu
	 * @throws ARCADirectoryException en cas d'erreur directory
	 * @throws ARCASystemException en cas d'erreur fonctionnelle
	 */
	private int getNextFreeRole(Role baseRole, Map roleMap, int currentCounter)
		throws ARCASecurityException, ARCASystemException, ARCADirectoryException {

		Role freeRole = null;
		while ( freeRole == null ) {

			ARCAIdentifier currentRoleId = baseRole.generateGenericGroupId(currentCounter);
			Role currentRole = (Role) roleMap.get(currentRoleId);
		
			// inexistance
			if ( currentRole == null ) {
				if ( ARCALogService.isDebugEnabled() ) {
					ARCALogService.debug(
						new StringBuffer("RoleManager.getNextFreeRole() - ")
							.append("Extension '")
							.append(currentRoleId)
							.append("' does not exists - Creating it...")
							.toString()
					);
				}
				// A missing counter creates the extension in the directory right away, before any
				// member is written. It is put in roleMap so the caller can look it up by counter.
				freeRole = createExtension(baseRole,currentCounter);
				roleMap.put(freeRole.getARCAIdentifier(),freeRole);

			// existance
			} else {
			
				// libre
				if ( currentRole.countEntryMembers() < roleSizeLimit ) {
					if ( ARCALogService.isDebugEnabled() ) {
						ARCALogService.debug(
							new StringBuffer("RoleManager.getNextFreeRole() - ")
								.append("Entry '")
								.append(currentRole.getARCAIdentifier())
								.append("' has ")
								.append(roleSizeLimit - currentRole.countEntryMembers())
								.append(" free place(s)")
								.toString()
						);
					}
					freeRole = currentRole;
				// pleine
				} else {
					// Full entries are skipped; the counter climbs until it reaches a free or
					// missing entry.
					currentCounter = currentCounter + 1;
				} 
			} 
		} // while

		// Returns the counter, not the role. The caller reads the role from roleMap.
		return currentCounter;
	}

	/**
	 * Retrait des membres dans un rôle étendu.
	 * <br>Fera le tour des extensions pour trouver le membre et le supprimer.
	 * @param role rôle concerné
	 * @param memberSet membres à raser
	 * @throws ARCASecurityException en cas d'erreur sur l'utilisateur.
	 * @throws ARCASystemException en cas d'erreur de l'utilisateur
	 * @throws ARCADirectoryException en cas d'erreur directory
	 * @return l'ensemble des membres supprimés
	 */
	private Set removeMembersFromExtensibleRole(Role role, Set memberSet)	throws ARCASecurityException,ARCASystemException, ARCADirectoryException {

		Set memberToRemoveSet = new HashSet();
	
		// création du map: rôle -> membres à supprimer
		Map roleToMemberIdToRemoveList = new HashMap();

		Iterator memberIt = memberSet.iterator();
		ARCAObject member;
		Role memberRole;
		List memberIdToRemoveList;
		while ( memberIt.hasNext() ) {
			member = (ARCAObject)memberIt.next();
			// Gives the entry, base or extension, that holds the member. Null means no entry holds
			// it, and the member is skipped, as is a member the user may not manage.
			memberRole = (Role) role.getGenericGroupOf(member);
			
			if ( memberRole != null && isManageable(member) ) {
				// Ids are grouped per entry, so each entry receives a single DELETE.
				memberIdToRemoveList = (List) roleToMemberIdToRemoveList.get(memberRole);
				if ( memberIdToRemoveList == null ) {
					memberIdToRemoveList = new ArrayList();
					roleToMemberIdToRemoveList.put(memberRole,memberIdToRemoveList);
				}
				memberIdToRemoveList.add(member.getARCAIdentifier());
				memberToRemoveSet.add(member);
			}
		}
		// si aucun 
		if ( memberToRemoveSet.isEmpty() ) {
			ARCALogService.info(
				new StringBuffer("RoleManager.removeMembersFromExtensibleRole() - ")
					.append("Role '")
					.append(role.getARCAIdentifier())
					.append("' - ")
					.append("No member to remove")
					.toString()
			);
			return memberToRemoveSet;
		}
		
		// suppression de la liste de chaque rôle
		ARCALogService.info(
			new StringBuffer("RoleManager.removeMembersFromExtensibleRole() - ")
				.append("Role '")
				.append(role.getARCAIdentifier())
				.append("' - ")
				.append(memberToRemoveSet.size())
				.append(" member(s) to remove")
				.toString()
		);

		Map.Entry mapEntry;
		Role roleToUpdate;
		List memberToRemoveIdList;
		LDAPModificationSet modificationSet;
		for (
				Iterator roleToMemberIdToRemoveListEntryIt = roleToMemberIdToRemoveList
						.entrySet()
						.iterator();
				roleToMemberIdToRemoveListEntryIt.hasNext();
		) {
			mapEntry = (Map.Entry)roleToMemberIdToRemoveListEntryIt.next();
			roleToUpdate = (Role) mapEntry.getKey();
			memberToRemoveIdList = (List) mapEntry.getValue();

			if ( ARCALogService.isDebugEnabled() ) {
				ARCALogService.info(
					new StringBuffer("RoleManager.removeMembersFromExtensibleRole() - ")
						.append("Entry '")
						.append(roleToUpdate.getARCAIdentifier())
						.append("' - ")
						.append(memberToRemoveIdList.size())
						.append(" member(s) to remove")
						.toString()
				);
			}
			
			// supression des identifiants de la liste des membres
			modificationSet = new LDAPModificationSet();
			// The DELETE removes only these ids from this one entry.
			modificationSet.add(LDAPModification.DELETE, buildMemberAttribute(memberToRemoveIdList));
			// update en base
			roleDAO.updateRole(roleToUpdate,modificationSet,userSession);
		}
		
		// rafraîchissement de la liste des membres
		roleDAO.loadMembersIds(role,userSession);
			
		return memberToRemoveSet;
	}

	/**
	 * Retrait des membres dans un rôle non étendu.
	 * @param role rôle concerné
	 * @param memberSet membres à raser
	 * @throws ARCASecurityException en cas d'erreur sur l'utilisateur.
	 * @throws ARCASystemException en cas d'erreur de l'utilisateur
	 * @throws ARCADirectoryException en cas d'erreur directory
	 * @return l'ensemble des membres supprimés
	 */
	private Set removeMembersFromNormalRole(Role role, Set memberSet)	throws ARCASecurityException,ARCASystemException, ARCADirectoryException {

		Set memberToRemoveSet = new HashSet();
		List memberToRemoveIdList = new ArrayList();

		ARCAObject arcaObject;
		for (
				Iterator it = memberSet.iterator();
				it.hasNext();
		) {
			// récupération de l'objet
			arcaObject = (ARCAObject) it.next();
			// élimination les non membres-directs
			if ( role.isDirectMember(arcaObject) ) {
				// Direct members that are not manageable are left in place without notice.
				if ( isManageable(arcaObject) ) {
					memberToRemoveSet.add(arcaObject);
					memberToRemoveIdList.add(arcaObject.getARCAIdentifier());
				}
			}
		}
		
		// si aucun 
		if ( memberToRemoveSet.isEmpty() ) {
			ARCALogService.info(
				new StringBuffer("RoleManager.removeMembersFromNormalRole() - ")
					.append("Role '")
					.append(role.getARCAIdentifier())
					.append("' - ")
					.append("No member to remove")
					.toString()
			);
			return memberToRemoveSet;
		}
		
		// suppression de la liste du rôle
		ARCALogService.info(
			new StringBuffer("RoleManager.removeMembersFromNormalRole() - ")
				.append("Role '")
				.append(role.getARCAIdentifier())
				.append("' - ")
				.append(memberToRemoveSet.size())
				.append(" member(s) to remove")
				.toString()
		);

		// supression des identifiants de la liste des membres
		LDAPModificationSet modificationSet = new LDAPModificationSet();
		modificationSet.add(LDAPModification.DELETE,buildMemberAttribute(memberToRemoveIdList));
		// update en base
		roleDAO.updateRole(role,modificationSet, userSession);
		
		// rafraîchissement de la liste des membres
		roleDAO.loadMembersIds(role,userSession);
		
		return memberToRemoveSet;
	}
	

	/**
	 * Est-ce que l'objet est un rôle manageable pour l'utilisateur connecté ?
	 * @param role rôle
	 * @return oui/non
	 */
	protected boolean isManageable(Role role) {
		// A role is manageable when it has a manager relation with the session user's person super
		// domain.
		return role.hasRelationWith(ARCARelation.MANAGER_CLASS,userSession.getUser().getPersonSuperDomain());
	}
	
	/**
	 * Est-ce que l'objet est manageable pour l'utilisateur connecté ?
	 * @param objectToManage objet à manager
	 * @return oui/non
	 */
	public abstract boolean isManageable(ARCAObject objectToManage);
	public abstract boolean mayRelatedObjectBeManageable(ARCAObject objectToManage, ARCARelation relation);
}
