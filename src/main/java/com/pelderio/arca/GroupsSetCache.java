package com.pelderio.arca;

import com.pelderio.arca.config.ARCACtxCacheGroupsSetCfg;
import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectDITInfoManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Gestion du cache des ensembles de groupes.
 */
class GroupsSetCache extends ARCAObjectCache {

    /** Informations DIT de classe pour le type ensemble de groupes */
    private ObjectDITInfo groupsSetDITInfo;

    /** Liste des attributs à charger pour les ensembles de groupes */
    private Set attributeToLoadSet;

    /** Gestionnaire de DAO pour les ensembles de groupes
     */
    private GroupsSetDAO groupsSetDAO;


	/** Construction du cache des ensembles de groupes.
	 * Le temps d'expiration dans le cache est celui défini dans la configuration
     * ou défini par les paramètres spécifiques pour le type ensemble de groupes.
     * La liste des attributs à charger lors du chargement des ensembles de groupes est éventuellement
     * définie pour le type.
	 * @param mgr Gestionnaire de contexte.
	 * @param generalConfig Configuration générale ARCA.
     * @param cacheGroupsSetConfig Configuration du cache d'ensembles de groupes.
	 * @exception ARCASystemException Une exception système a été levée.
	 */
	public GroupsSetCache (ARCAContextManager mgr,
			ARCAGenConfig generalConfig, ARCACtxCacheGroupsSetCfg cacheGroupsSetConfig) throws ARCASystemException {

		// Starts with the general default timeout; a valid per-type value below may replace it.
		super(mgr, "GroupsSetCache", 
				generalConfig.getSystemConfig().getCacheConfig().getGroupsSetCacheConfig().getDefaultEntryTimeoutMS());

        ObjectDITInfoManager objectDITInfoManager = mgr.getObjectDITInfoManager();

        // The lookup also sets the static groupsSetClass as a side effect.
        groupsSetDITInfo = objectDITInfoManager.getObjectDITInfo(groupsSetClass = getGroupsSetClass());

        // Zero or a negative value keeps the default. A positive value below the minimum is
        // ignored with a warning; for example, 500 ms with a 1000 ms minimum keeps the default.
        if (cacheGroupsSetConfig.getTimeoutMS() > 0) {
            int minTimeout =
                generalConfig.getSystemConfig().getCacheConfig().getGroupsSetCacheConfig().getMinEntryTimeoutMS();
            if (cacheGroupsSetConfig.getTimeoutMS() < minTimeout) {
                ARCALogService.warning(getClass().getName() +
                    ".GroupsSetCache() - " +
                    "Timeout illégal : " +
                    cacheGroupsSetConfig.getTimeoutMS() +
                    " ms - Valeur minimale : " +
                    minTimeout +
                    " ms - Paramètre ignoré");
            } else {
                entryTimeoutMS = cacheGroupsSetConfig.getTimeoutMS();
            }
        }

        // Copy, so the removals below do not alter the configuration's set.
        attributeToLoadSet = new HashSet(cacheGroupsSetConfig.getAttributeSet());
        // The two marker values are dropped so that only explicit attribute names are requested.
        if (attributeToLoadSet.remove(ARCAObjectCache.ATTRIBUTE_ALL_USER_ATTRIBUTES)) {
            ARCALogService.warning(getClass().getName() +
                ".GroupsSetCache() - " +
                "Attribut illégal : " +
                ARCAObjectCache.ATTRIBUTE_ALL_USER_ATTRIBUTES +
                " - Attribut supprimé");
        }
        if (attributeToLoadSet.remove(ARCAObjectCache.ATTRIBUTE_NO_ATTRIBUTE)) {
            ARCALogService.warning(getClass().getName() +
                ".GroupsSetCache() - " +
                "Attribut illégal : " +
                ARCAObjectCache.ATTRIBUTE_NO_ATTRIBUTE +
                " - Attribut supprimé");
        }

        groupsSetDAO = mgr.getObjectDAOManager().getGroupsSetDAO();
    }

    /** Classe java associée aux ensembles de groupes */
    static Class groupsSetClass = null;
    /** Utilitaire de chargement de la classe java associée aux ensembles de groupes */
    private static Class getGroupsSetClass() {

        // Resolved lazily on first use; a ClassNotFoundException is turned into
        // NoClassDefFoundError, which is an Error and not a checked exception.
        if (groupsSetClass == null) {
            try {
                groupsSetClass = Class.forName("com.pelderio.arca.GroupsSet");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return groupsSetClass;
    }

    /** Retourne l'ensemble de groupes dont l'identificateur est passé en paramètre.
     * Retourne toujours null à ce niveau.
     * @param id Identificateur de l'ensembles de groupes.
     */
    public GroupsSet getGroupsSetById(ARCAIdentifier id) throws ARCASystemException, ARCADirectoryException {

        // Always null at this level, whatever the id.
        return null;
    }

    /** Retourne la liste des ensembles de groupes dont les identificateurs sont passés en paramètres.
     * @param searchBaseId Identificateur de la base de recherche.
     * @param groupsSetIdSet Ensemble d'identificateurs.
     * @exception ARCASystemException Une exception système a été levée.
     * @exception ARCADirectoryException Une exception annuaire a été levée.
     */
	public List getGroupsSetByIdSet (ARCAIdentifier searchBaseId,
            Set groupsSetIdSet) throws ARCASystemException, ARCADirectoryException {

        // An empty request returns the shared immutable empty list without touching the directory,
        // so callers must not add to the result.
        if (groupsSetIdSet.isEmpty()) return Collections.EMPTY_LIST;

        Set unloadedGroupsSetIdSet = new HashSet();
        List loadedGroupsSetList = new ArrayList();   // Cache

        // Suppression des ensembles de groupes en cache et préparation des objets
        filterObjectIdToLoadSet(groupsSetIdSet, unloadedGroupsSetIdSet, loadedGroupsSetList);

        // The directory is queried only for ids not found in the cache, and each call gets a fresh
        // copy of the attribute set.
        if (!unloadedGroupsSetIdSet.isEmpty()) {

            // Ens. de groupes manquants, on les charge
            List groupsSetList = groupsSetDAO.
                    getGroupsSetByIdSet(searchBaseId, unloadedGroupsSetIdSet, new HashSet(attributeToLoadSet));

            // Mise à jour du cache
            updateLoadedObjectMap(groupsSetList);

            // The result lists cached entries first, then newly loaded ones; ids not found in the
            // directory are simply absent.
            loadedGroupsSetList.addAll(groupsSetList);
        }

        return (loadedGroupsSetList);
    }

    /** Retourne la liste des ensembles de groupes dont les identificateurs sont passés en paramètres.
     * La base de recherche est celle définie pour le type dans le fichier de configuration.
     * @param groupsSetIdSet Ensemble d'identificateurs.
     * @exception ARCASystemException Une exception système a été levée.
     * @exception ARCADirectoryException Une exception annuaire a été levée.
     */
	public List getGroupsSetByIdSet (Set groupsSetIdSet) throws ARCASystemException, ARCADirectoryException {

        // Uses the search base configured for the groups set type.
        return (getGroupsSetByIdSet(groupsSetDITInfo.getBaseId(), groupsSetIdSet));
    }
}
