package com.pelderio.arca;

import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectDITInfoManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class GroupsSetUserProfileDAO extends
		GenericEntityUserProfileDAO {
	private GroupsSetDAO groupsSetDAO;
	private GroupDAO groupDAO;
	
	/**
	 * Its base identifier is the default search base for the load overloads that take no domain.
	 */
	private ObjectDITInfo groupsSetDITInfo;
	
	/////////////////////////////////////////////////////////////
	public GroupsSetUserProfileDAO(ARCAContextManager mgr){
		super(mgr);
		
		// Recuperation des informations DIT utiles
		ObjectDITInfoManager objectDITInfoManager = mgr.getObjectDITInfoManager();
		this.groupsSetDITInfo = objectDITInfoManager.getObjectDITInfo(GroupsSet.class);

		// Objet d'acces aux données GroupsSet
		this.groupsSetDAO = mgr.getObjectDAOManager().getGroupsSetDAO();

		this.groupDAO = mgr.getObjectDAOManager().getGroupDAO();
	}
	/**
	 * Retourne le GroupsSetUserProfile d'un GroupsSet donne pour un utilisateur donne
	 *
	 * @param groupsSet Groups-set
	 * @param user Utilisateur
	 *
	 * @return Renvoie le profil du groups-set
	 *
	 * @throws ARCASystemException
	 * @throws ARCADirectoryException
	 */

	public GroupsSetUserProfile getGroupsSetUserProfile(GroupsSet groupsSet,
			Person user)
			throws ARCASystemException, ARCADirectoryException {
		List userGroupList = this.groupDAO.getGroupsOf(groupsSet,
				user.getPersonSuperDomain().getARCAIdentifier(),
				user);
		// Les groups recoivent leur groups-set parent, comme dans buildGroupsSetIdToGroupsSetUserProfileMap
		for (int i=0; i<userGroupList.size(); i++)
			((Group) userGroupList.get(i)).setParentEntity(groupsSet);
		// Cree l'objet GroupsSetUserProfile avec les groups du groups-set dont l'utilisateur est membre
		return new GroupsSetUserProfile(groupsSet,
				user,
				userGroupList);	
				
	}
	/**
	 * Charge toutes les profils groups-set d'un utilisateur
	 *
	 * @param groupsSetUserProfileSet Ensemble des profils groups-set de l'utilisateur
	 *
	 * @throws ARCASystemException
	 * @throws ARCADirectoryException
	 */

	public void loadGroupsSetUserProfileSet(GroupsSetUserProfileSet groupsSetUserProfileSet)
			throws ARCASystemException, ARCADirectoryException {
		// Charge les groups-set dont l'utilisateur est membre
		this.loadGroupsSetUserProfileSet(groupsSetUserProfileSet,this.groupsSetDITInfo.getBaseId());	
		
	}
	/**
	 * Charge toutes les profils groups-set d'un utilisateur dans un domaine
	 *
	 * @param groupsSetUserProfileSet Ensemble des profils groups-set de l'utilisateur
	 * @param groupsSetDomain Domaine de groups-set
	 *
	 * @throws ARCASystemException
	 * @throws ARCADirectoryException
	 */
	public void loadGroupsSetUserProfileSet(GroupsSetUserProfileSet groupsSetUserProfileSet,
			GroupsSetDomain groupsSetDomain)
			throws ARCASystemException, ARCADirectoryException {
		// Charge les groups-set dont l'utilisateur est membre
		this.loadGroupsSetUserProfileSet(groupsSetUserProfileSet,
				groupsSetDomain.getARCAIdentifier());
		
	}

	/**
	 * Charge toutes les profils groups-set d'un utilisateur dans un domaine
	 *
	 * @param groupsSetUserProfileSet Ensemble des profils groups-set de l'utilisateur
	 * @param groupsSetDomain Domaine de groups-set
	 * @param groupsSetAttributeSet Attributs a charger pour les groups-set
	 *
	 * @throws ARCASystemException
	 * @throws ARCADirectoryException
	 */
	public void loadGroupsSetUserProfileSet(GroupsSetUserProfileSet groupsSetUserProfileSet,
			GroupsSetDomain groupsSetDomain,
			Set groupsSetAttributeSet)
			throws ARCASystemException, ARCADirectoryException {
		// Charge les groups-set dont l'utilisateur est membre
		this.loadGroupsSetUserProfileSet(groupsSetUserProfileSet,
				groupsSetDomain.getARCAIdentifier(),
				groupsSetAttributeSet);
		
	}


	/**
	 * Charge toutes les profils groups-set d'un utilisateur
	 *
	 * @param groupsSetUserProfileSet Ensemble des profils groups-set de l'utilisateur
	 * @param groupsSetAttributeSet Attributs a charger pour les groups-set
	 *
	 * @throws ARCASystemException
	 * @throws ARCADirectoryException
	 */
	public void loadGroupsSetUserProfileSet(GroupsSetUserProfileSet groupsSetUserProfileSet,
			Set groupsSetAttributeSet)
			throws ARCASystemException, ARCADirectoryException {
		// Charge les groups-set dont l'utilisateur est membre
		this.loadGroupsSetUserProfileSet(groupsSetUserProfileSet,
				this.groupsSetDITInfo.getBaseId(),
				groupsSetAttributeSet);
	}

	/**
	 * Construit le Map des profils de groups-set de l'utilisateur,
	 * indexe par l'identifiant du groups-set
	 *
	 * @param user Utilisateur
	 * @param userGroupsSetList Groups-sets dont l'utilisateur est membre
	 * @param userGroupList Groups dont l'utilisateur est membre
	 *
	 * @return le Map identifiant de groups-set -> GroupsSetUserProfile
	 */
	private Map buildGroupsSetIdToGroupsSetUserProfileMap(Person user,
			List userGroupsSetList,
			List userGroupList) {
		// There are two passes. Every groups-set first gets an empty profile, so the second pass
		// can attach each group to the profile of its parent.
		GroupsSet userGroupsSet;
		GroupsSetUserProfile groupsSetUserProfile;
		ARCAIdentifier groupsSetId;

		Group userGroup;

		// Cree la liste des profils de groups-set (GroupsSetUserProfile)
		// dont l'utilisateur est membre
		// La Map prend l'identifiant du groups-set comme clé
		Map groupsSetIdToGroupsSetUserProfileMap = new HashMap();

		for (int i=0; i<userGroupsSetList.size(); i++) {
			userGroupsSet = (GroupsSet) userGroupsSetList.get(i);
			groupsSetUserProfile = new GroupsSetUserProfile(userGroupsSet,
					user);
			// The map is keyed by identifier, so a groups-set listed twice keeps only the later
			// profile.
			groupsSetIdToGroupsSetUserProfileMap.put(userGroupsSet.getARCAIdentifier(),
					groupsSetUserProfile);
		}
		
		// Ajoute les groups aux profils de groups-set
		// Il faut associer le groupsUserProfile au groupsSet qui est son
		// parent
		for (int i=0; i<userGroupList.size(); i++) {
			userGroup = (Group) userGroupList.get(i);
			// A group's groups-set is the parent of its identifier in the tree. The lookup relies
			// on that parent being among the groups-sets loaded from this same group list.
			groupsSetId = userGroup.getARCAIdentifier().getParent();
			groupsSetUserProfile = (GroupsSetUserProfile) groupsSetIdToGroupsSetUserProfileMap.get(groupsSetId);
			
			// Le groups recoit son groups-set parent puis est ajoute au profil
			userGroup.setParentEntity(groupsSetUserProfile.getGroupsSet());
			// setParentEntity changes the group objects returned by the DAO, not copies of them.
			groupsSetUserProfile.addUserGroup(userGroup);
		}
		
		// Groups-sets without a group keep an empty profile in the map.
		return groupsSetIdToGroupsSetUserProfileMap;
	}

	/**
	 * Charge tous les profils d'un GroupsSet pour un utilisateur
	 * sous l'identifiant de base passé en parametre
	 * @param groupsSetUserProfileSet Ensemble des profils groups-set de l'utilisateur
	 * @param searchBaseId Base de recherche des groups utilisateur
	 * @throws ARCASystemException
	 * @throws ARCADirectoryException
	 */

	private void loadGroupsSetUserProfileSet(GroupsSetUserProfileSet groupsSetUserProfileSet,
			ARCAIdentifier searchBaseId)
			throws ARCASystemException, ARCADirectoryException {
		List userGroupsSetList;
		
		long beginTime;
		List userGroupList;
		// The label tells the two loaders apart in the audit. This one reads groups-sets from the
		// cache and takes no attribute set.
		String strCategory = "getGroupsSetUserProfileSet (Cache : yes)";

		Person user = groupsSetUserProfileSet.getUser();

		// Recherche les groups utilisateur dans le domaine de recherche fourni
		beginTime = System.currentTimeMillis();
		// Timing starts before the group search, so the audited time covers both reads. Scope 2
		// searches the whole subtree under searchBaseId, and membership is resolved relative to
		// the user's super domain.
		userGroupList = this.groupDAO.getGroupsOf(searchBaseId,
				2,
				user.getPersonSuperDomain().getARCAIdentifier(),
				user);

		// With no group there can be no groups-set, so the audit reports zeros and the profile set
		// is left unchanged.
		if (userGroupList.isEmpty()) {
			ARCAAuditService.auditPerformanceInfo(user.getIPN(),
					strCategory,
					"Group(s) : 0 - GroupsSet(s) : 0",
					beginTime);
			return;
		}

		// Recherche des groups-sets dont l'utilisateur est membre
		// Une cle de recherche est creee a partir des identifiants des groups-sets
		Set userGroupsSetIdSet = this.getGenericEntityIdSetFromGenericGroupList(userGroupList);
		// utilise le cache des groups-set
		userGroupsSetList = this.mgr.getCacheManager().getGroupsSetCache().getGroupsSetByIdSet(searchBaseId,
				userGroupsSetIdSet);

		// Construit le Map permettant de retrouver le groups-set associe au groups
		// il faut associer le groupsUserProfile au groupsSet qui est son
		// parent
		Map groupsSetIdToGroupsSetUserProfileMap = this.buildGroupsSetIdToGroupsSetUserProfileMap(user,
				userGroupsSetList,
				userGroupList);

		// Ajoute les profils de groups-set a l'ensemble
		groupsSetUserProfileSet.addGroupsSetUserProfileCollection(groupsSetIdToGroupsSetUserProfileMap.values());	
		
		// Profiles were added in HashMap iteration order, not list order. For example, 5 groups in
		// 2 groups-sets are logged as "Group(s) : 5 - GroupsSet(s) : 2".
		ARCAAuditService.auditPerformanceInfo(user.getIPN(),
				strCategory,
				"Group(s) : " + userGroupList.size() + " - GroupsSet(s) : " + userGroupsSetList.size(),
				beginTime);
	}



	/**
	 * Charge tous les profils d'un GroupsSet pour un utilisateur
	 * sous l'identifiant de base passé en parametre
	 * en chargeant l'ensemble d'attributs specifie
	 *
	 * @param groupsSetUserProfileSet Ensemble des profils groups-set de l'utilisateur
	 * @param searchBaseId Base de recherche des groups utilisateur
	 * @param groupsSetAttributeSet Attributs a charger pour les groups-set
	 * @throws ARCASystemException
	 * @throws ARCADirectoryException
	 */

	private void loadGroupsSetUserProfileSet(GroupsSetUserProfileSet groupsSetUserProfileSet,
			ARCAIdentifier searchBaseId,
			Set groupsSetAttributeSet)
			throws ARCASystemException, ARCADirectoryException {
		long beginTime;
		List userGroupList;
		List userGroupsSetList;
		// This loader bypasses the cache and asks the DAO for the given attribute set; its steps
		// otherwise match the cached loader.
		String strCategory = "getGroupsSetUserProfileSet (Cache : no)";

		Person user = groupsSetUserProfileSet.getUser();

		// Recherche les groups utilisateur dans le domaine de recherche fourni
		beginTime = System.currentTimeMillis();
		userGroupList = this.groupDAO.getGroupsOf(searchBaseId,
				2,
				user.getPersonSuperDomain().getARCAIdentifier(),
				user);

		if (userGroupList.isEmpty()) {
			ARCAAuditService.auditPerformanceInfo(user.getIPN(),
					strCategory,
					"Group(s) : 0 - GroupsSet(s) : 0",
					beginTime);
			return;
		}

		// Recherche des groups-sets dont l'utilisateur est membre
		// Une cle de recherche est creee a partir des identifiants des groups-sets
		Set userGroupsSetIdSet = this.getGenericEntityIdSetFromGenericGroupList(userGroupList);
		// n'utilise pas de cache des groups-set
		userGroupsSetList = this.groupsSetDAO.getGroupsSetByIdSet(searchBaseId,
				userGroupsSetIdSet,
				groupsSetAttributeSet);

		// Construit le Map permettant de retrouver le groups-set associe au groups
		// il faut associer le groupsUserProfile au groupsSet qui est son
		// parent
		Map groupsSetIdToGroupsSetUserProfileMap = this.buildGroupsSetIdToGroupsSetUserProfileMap(user,
				userGroupsSetList,
				userGroupList);

		// Ajoute les profils de groups-set a l'ensemble
		groupsSetUserProfileSet.addGroupsSetUserProfileCollection(groupsSetIdToGroupsSetUserProfileMap.values());

		ARCAAuditService.auditPerformanceInfo(user.getIPN(),
				strCategory,
				"Group(s) : " + userGroupList.size() + " - GroupsSet(s) : " + userGroupsSetList.size(),
				beginTime);
	}
}
