package com.pelderio.arca;

import com.pelderio.arca.internal.HierarchicalReferentialDescriptor;
import com.pelderio.arca.internal.SearchArgument;
import com.pelderio.arca.internal.SearchParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.naming.directory.SearchControls;

import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;

/**
 * Classe permettant de récupérer les objets de type HierarchicalReferentialUnit depuis un LDAP.
 * <p>
 * Un référential de ce type contient des objets organisés de façon hiérarchique.<br>
 * L'information Id est stockée dans le DN.<br>
 * <strong>Techniques d'optimisation :</strong>
 * <ul>
 *  <li>La méthode d'obtention des objets par leurs identifiants (<tt>getHierarchicalReferentialUnitById</tt>) réalise une recherche dans l'annuaire
 *  à partir de la base du référentiel, filtrée sur la valeur du RDN.</li>
 *  <li><tt>getRoot</tt> garde en cache un objet de type racine aprés un premier chargement.<br>
 *   Ceci n'est possible que pour un réferentiel possédant une et une seule racine.</li>
 * </ul>
 */
class HierarchicalReferentialUnitDAOLDAPBased extends HierarchicalReferentialUnitDAO
{
    // *******************************************************
    // *** Constructeur et méthodes d'initialisation
    // *******************************************************
  
    /**
     * Construction d'une instance.
     * <p>On effectue une tentative de chargement des racines du réferentiel, si le paramètre <strong>loadRoots</strong> du descripteur est positionné à <strong>true</strong>.</p>
     * @param mgr                   contexte d'exécution
     * @param hrDescriptor          descripteur 
     * @throws ARCADirectoryException 
     * @throws ARCASystemException
     */
    public HierarchicalReferentialUnitDAOLDAPBased(ARCAContextManager mgr, HierarchicalReferentialDescriptor hrDescriptor)
        throws ARCASystemException, ARCADirectoryException, ARCAReferentialException
    {
        // The base constructor runs first, so loadRoots can use the descriptor, the request
        // controller and the factory it sets up. Roots are preloaded only when the descriptor's
        // loadRoots flag is true; otherwise the root list stays unloaded until loadRoots is
        // called.
        super(mgr, hrDescriptor);
        if(hrDescriptor.isLoadRoots())
            loadRoots();
    }

    
    
    // *******************************************************
    // *** Implémentation de l'interface HierarchicalReferentialUnitDAO
    // *******************************************************

        
    /**
     * Récupération des Enfants d'une Unité référentielle.
     * <p>
     * Recherche dans l'annuaire de tous les objets enfants de l'objet référentiel.
     * <br>Autrement dit, recherche à partir de la base de recherche de l'objet (son DN)
     * de tous les objets situés immédiatement en dessous (scope OneLevel): ObjectClass = <valeur_possible_1>' ObjectClass = <valeur_possible_2>' ...
     * </p>
     * @param referentialUnit   Unité référentielle dont on demande les enfants
     * @return Une liste d'objets de type HierarchicalReferentialUnit, avec tous les enfants de referentialUnit (vide si pas d'enfants)
     * @throws ARCAReferentialObjectNotManagedException si l'objet n'a pas été généré à partir du référentiel
     * @throws ARCASystemException
     * @throws ARCADirectoryException 
     */
    public List getChildrenOf(HierarchicalReferentialUnit referentialUnit)
        throws ARCASystemException, ARCADirectoryException, ARCAReferentialException
    {
        // Units not produced by this referential are rejected here, before their identifier is
        // used as a search base.
        checkReferentialUnitArgument(referentialUnit);
        // The unit's own identifier is the search base and the scope is one level, so only direct
        // children are returned, never grandchildren.
        SearchParameters searchParameters = new SearchParameters(referentialUnit.getARCAIdentifier(), SearchControls.ONELEVEL_SCOPE);
        // The object-class argument limits results to entries of this referential's object
        // classes, so other entries stored under the unit are left out.
        searchParameters.add(hrDescriptor.getObjectClassSearchArgument());
        return getHierarchicalReferentialUnitByFilter(searchParameters.getSearchBaseId(), searchParameters.getSearchScope(),
                                                      searchParameters.toFullLDAPFilter());
    }

    
    
    /**
     * Obtention d'une Unité référentielle par son Id.
     * <p>
     * Recherche dans l'annuaire à partir de la base du référentiel (SubTree) avec le filtre de recherche (Id - ObjectClass = '<valeur_possible_1>' - ObjectClass = '<valeur_possible_2>' - ...)
     * <br>Recherche <strong>réalisée uniquement pour les référentiels dont l'id est String</strong>.
     * </p>
     * @param id    Id de l'unité à rechercher
     * @return L'Unité référentielle, si elle existe
     * @throws ARCAObjectNotFoundException  si l'objet n'est pas trouvé dans l'annuaire
     * @throws ARCAObjectNotUniqueException
     */
    public HierarchicalReferentialUnit getHierarchicalReferentialUnitById(String id)
        throws ARCAReferentialException, ARCASystemException, ARCADirectoryException
    {
        // Lookup by a String id is only possible when the referential's id is a String. Any other
        // id type gets a warning and an operation-not-supported exception, and no search is run.
        if(!hrInfo.hasStringId())
        {
            ARCALogService.warning(new StringBuffer("HierarchicalReferentialUnitDAOAttributeBased.getHierarchicalReferentialUnitById() - ")
                .append("Referential '").append(hrDescriptor.getReferentialName()).append("' Operation not supported").toString());
            throw new ARCAOperationNotSupportedOnReferentialException(hrDescriptor.getReferentialName(), "getHierarchicalReferentialUnitById");
        }
        // The search starts at the referential base with subtree scope, so a matching RDN value is
        // found at any depth.
        SearchParameters searchParameters = new SearchParameters(hrDescriptor.getBaseId(), SearchControls.SUBTREE_SCOPE);
        searchParameters.add(hrDescriptor.getObjectClassSearchArgument());
        searchParameters.add(new SearchArgument(hrDescriptor.getRDNAttributeName(), SearchArgument.OP_EQUALS, id));
        List referentialUnitList = getHierarchicalReferentialUnitByFilter(searchParameters.getSearchBaseId(),
                                                                          searchParameters.getSearchScope(),
                                                                          searchParameters.toFullLDAPFilter());
        if(referentialUnitList.isEmpty())
        {
            ARCALogService.warning(new StringBuffer("HierarchicalReferentialUnitDAOAttributeBased.getHierarchicalReferentialUnitById() - ")
                .append("Referential '").append(hrDescriptor.getReferentialName()).append("' - ")
                .append("Id '").append(id).append("' - ")
                .append("Object not found").toString());
            throw new ARCAObjectNotFoundException(new StringBuffer("HierarchicalReferentialUnitId : ")
                .append(id).append(" - Objet non trouvé").toString());
        }
        // A subtree search on the RDN value can match entries in different branches. More than one
        // match makes the id ambiguous, so no unit is chosen.
        if(referentialUnitList.size() > 1)
        {
            ARCALogService.warning(new StringBuffer("HierarchicalReferentialUnitDAOAttributeBased.getHierarchicalReferentialUnitById() - ")
                .append("Referential '").append(hrDescriptor.getReferentialName()).append("' - ")
                .append("Id '").append(id).append("' - ")
                .append("Object not unique").toString());
            throw new ARCAObjectNotUniqueException(new StringBuffer("HierarchicalReferentialUnitId : ")
                .append(id).append(" - Plus d'un objet trouvé").toString());
        }
        // Exactly one element is left here, because both the empty and the multiple cases have
        // thrown.
        return (HierarchicalReferentialUnit)referentialUnitList.get(0);
    }
    
    
    
    /**
     * Obtention d'une liste de Unités référentielle par un ensemble d'Identifiants.
     * @param idSet    Ensemble d'ARCAIdentifier des Unités à retrouver sur l'annuaire
     * @return la liste des unités référentielles trouvées (liste vide si aucun objet trouvé)
     */
    public List getHierarchicalReferentialUnitByIdSet(Set idSet)
        throws ARCASystemException, ARCADirectoryException
    {
        // The shared immutable empty list is returned here, so callers must not add to it.
        // getHierarchyOf never reaches this branch because its set always holds the root id.
        if(idSet.isEmpty())
            return Collections.EMPTY_LIST;
        List idList = filterIdSet(idSet);
        // With idType 1, ids are turned into RDN values and fetched in batched searches. Every
        // other type falls back to one search per id.
        if(hrDescriptor.getIdType() == HierarchicalReferentialDescriptor.ID_TYPE_RDN)
        {
            List rdnValueList = ARCAUtil.createRDNValueListFromARCAIdList(idList);
            return getHierarchicalReferentialUnitByRDNValueList(rdnValueList);
        }
        List list = new ArrayList();
        for(Iterator it = idList.iterator() ; it.hasNext() ; )
        {
            ARCAIdentifier id = (ARCAIdentifier)it.next();
            try
            {
                // An id that is not found, or whose entry is rejected with ClassCastException, is
                // skipped without a trace. The result can therefore hold fewer units than ids.
                // Other exceptions propagate and abort the whole call.
                list.add(getHierarchicalReferentialUnitById(id));
            }
            catch(ARCAObjectNotFoundException e)
            {
            }
            catch (ClassCastException e)
            {
            }
        }
        return list;
    }
    
    
    
    
    /**
     * Obtention d'une liste de Unités référentielle par une liste de Valeurs du RDN.
     * <p>SubTree avec filtre sur le Nom '<strong>RDN</strong>' (identifiant)</p>
     * @param rdnValueList Liste des valeurs du RDN des UR dont on demande l'objet
     * @return la liste des objets (vide si nulle part)
     * @throws ARCASystemException  si problème de consistence, ou si le référentiel a un identifiant de type attribut
     * @throws ARCADirectoryException si problème de recherche dans l'annuaire
     */    
    public List getHierarchicalReferentialUnitByRDNValueList(List rdnValueList)
        throws ARCASystemException, ARCADirectoryException
    {
        // idType 0 is rejected as an internal error, so callers must route those referentials
        // elsewhere.
        if(hrDescriptor.getIdType() == HierarchicalReferentialDescriptor.ID_TYPE_DN)
        {
            ARCALogService.warning(new StringBuffer("HierarchicalReferentialUnitDAOAttributeBased.getHierarchicalReferentialUnitByRDNValueList() - ")
                .append("Referential '").append(hrDescriptor.getReferentialName()).append("' Operation not supported").toString());
            throw new ARCAInternalException(getClass().getName(), "getHierarchicalReferentialUnitByRDNValueList(List)",
                new StringBuffer("ReferentialName : ").append(hrDescriptor.getReferentialName())
                .append(" - Opération non supportée").toString());
        }
        // An empty input returns the shared immutable empty list, not a new ArrayList.
        if(rdnValueList.isEmpty())
            return Collections.EMPTY_LIST;

        List list = new ArrayList();                       
    
        // A single SearchParameters is reused for every chunk. It is cleared at the start of each
        // pass, so the object-class argument must be added again each time.
        SearchParameters searchParameters = new SearchParameters(hrDescriptor.getBaseId(), SearchControls.SUBTREE_SCOPE);
        // The values are searched in chunks of chunkSizeObject to bound the filter length. For
        // example, 250 values with a chunk of 100 give the ranges [0,100), [100,200) and
        // [200,250). chunkSizeObject must be positive, or fromIndex never advances.
        for(int fromIndex = 0 ; fromIndex < rdnValueList.size() ; fromIndex += chunkSizeObject)
        {
            searchParameters.clear();
            searchParameters.add(hrDescriptor.getObjectClassSearchArgument());
            // Math.min clamps the last chunk to the list size, so subList never gets an index past
            // the end.
            int toIndex = Math.min(fromIndex + chunkSizeObject, rdnValueList.size());
            // subList is a view of rdnValueList, so that list must not be modified while the loop
            // runs.
            List subList = rdnValueList.subList(fromIndex, toIndex);
            for(Iterator it = subList.iterator() ; it.hasNext() ; )
                searchParameters.add(new SearchArgument(hrDescriptor.getRDNAttributeName(), SearchArgument.OP_EQUALS, it.next()));
            LDAPSearchResults res = requestController.getLDAPEntriesAllAttributes(searchParameters.getSearchBaseId(),
                                                                                  searchParameters.getSearchScope(),
                                                                                  searchParameters.toFullLDAPFilter());            
            while(res.hasMoreElements())
            {
                try
                {
                    // Passing false skips the membership check, because the base and object-class
                    // filter already restrict the entries. res.next() is where a server-side LDAP
                    // error, such as a size limit, surfaces.
                    list.add(hrFactory.getHierarchicalReferentialUnit(res.next(), false));
                }
                catch(LDAPException exc)
                {
                    switch(exc.getLDAPResultCode())
                    {
                        // When the size limit is exceeded, the units collected so far are
                        // discarded and the configured sizeLimit is reported.
                        case LDAPException.SIZE_LIMIT_EXCEEDED :
                            throw new ARCASizeLimitExceededException(sizeLimit);
                        // Any other LDAP error is logged with the exact filter and result code,
                        // then wrapped, so no partial list is returned.
                        default :
                            ARCALogService.alert(new StringBuffer(getClass().getName())
                                .append(".getHierarchicalReferentialUnitByRDNValueList() - SearchFilter '")
                                .append(searchParameters.toFullLDAPFilter()).append("' - ")
                                .append("LDAPException {").append(exc.getLDAPResultCode()).append(", ").append(exc.getLDAPErrorMessage()).append("}").toString());
                            throw new ARCAInternalException(getClass().getName(), "getHierarchicalReferentialUnitByRDNValueList(List)", exc);
                    }
                }
            }
        }
        return list;
    }

    
    
    
    
    /**
     * Construction de la hiérarchie d'une Unité référentielle.
     * <p>Recherche dans l'annuaire des ascendants de <tt>referentialUnit</tt>, jusqu'à la racine</p>
     * @param referentialUnit   Unité référentielle dont on demande la hiérarchie (son père, appelé 'Parent' ...)
     * @return Un tableau d'objets de type HierarchicalReferentialUnit, contenant referentialUnit et ses ascendants, triés selon l'ordre hiérarchique
     * @throws ARCAReferentialObjectNotManagedException si l'objet n'a pas été généré à partir du référentiel
     * @throws ARCASystemException
     */
    public HierarchicalReferentialUnit[] getHierarchyOf(HierarchicalReferentialUnit referentialUnit)
        throws ARCASystemException, ARCADirectoryException, ARCAReferentialException
    {
        checkReferentialUnitArgument(referentialUnit);
        // A root is its own whole hierarchy, so no search is run.
        if(referentialUnit.isRoot())
            return new HierarchicalReferentialUnit[]{referentialUnit};
        Set hierarchyIdSet = new HashSet();
        // This walks up through parent identifiers until isRoot is true, collecting ancestor ids
        // but not the unit's own id. For a unit C under B under root A, the set ends as {B, A}.
        ARCAIdentifier currentId = referentialUnit.getARCAIdentifier();
        // Construction de la liste des Id des parents
        while(!isRoot(currentId))
        {
            if(!currentId.equals(referentialUnit.getARCAIdentifier()))          // ne pas ajouter referentialUnit
                hierarchyIdSet.add(currentId);
            currentId = currentId.getParent();
        }
        // The loop stops on the root without adding it, so it is added here. The set is therefore
        // never empty.
        hierarchyIdSet.add(currentId);  // ajouter la Root
        List referentialUnitList = getHierarchicalReferentialUnitByIdSet(hierarchyIdSet);
        // The unit is already loaded, so it is inserted rather than searched. Its index is
        // irrelevant because the sort below sets the final order. Ancestors that were not found
        // are simply absent from the array.
        referentialUnitList.add(0, referentialUnit);
        Collections.sort(referentialUnitList, hierarchicalComparator);
        return (HierarchicalReferentialUnit[])referentialUnitList.toArray(new HierarchicalReferentialUnit[referentialUnitList.size()]);
    }

    
    
    /**
     * Récupération du Parent d'une Unité référentielle.
     * <p>Recherche par l'identifiant du parent</p>
     * @param referentialUnit   Unité référentielle dont on demande le parent
     * @return L'objet parent (<strong>null</strong> si <strong>referentialUnit</strong> est l'objet racine du référentiel)
     * @throws ARCAReferentialObjectNotManagedException si l'objet n'a pas été généré à partir du référentiel
     * @throws ARCASystemException
     * @throws ARCADirectoryException 
     */
    public HierarchicalReferentialUnit getParentOf(HierarchicalReferentialUnit referentialUnit)
        throws ARCASystemException, ARCADirectoryException, ARCAReferentialException
    {
        checkReferentialUnitArgument(referentialUnit);
        // A root has no parent and yields null instead of a lookup.
        if(referentialUnit.isRoot())
            return null;
        // The parent is found by its identifier. If that entry is missing, the lookup throws
        // instead of returning null.
        return getHierarchicalReferentialUnitById(referentialUnit.getARCAIdentifier().getParent());
    }

    
    
    /**
     * Obtention de la racine du référentiel, gardée en cache après le premier chargement.
     */
    public synchronized HierarchicalReferentialUnit getRoot()
        throws ARCAReferentialException, ARCASystemException, ARCADirectoryException
    {
        // Once loaded, the root is cached for the life of this object with no expiry, unlike the
        // timed root list in loadRoots.
        if(rootReferentialUnit != null)
            return rootReferentialUnit;
        
        // The cache holds one unit, so it is filled only after the single-root assertion passes.
        assertReferentialIsSingleRoot();
        
        // In a single-root referential the root is the base entry itself, which matches isRoot
        // comparing the id to the base id.
        LDAPEntry rootEntry = requestController.getLDAPEntryAllAttributes(hrDescriptor.getBaseId());
        rootReferentialUnit = hrFactory.getHierarchicalReferentialUnit(rootEntry, false);
        return rootReferentialUnit;
    }
    
    
    
    
    // *******************************************************
    // *** Méthodes privées de la classe
    // *******************************************************

    /**
     * Méthode retournant <strong>true</strong> si l'id spécifié est celui d'une racine du référentiel.
     * @param id identifiant à tester
     * @return  <strong>true</strong> si c'est une racine<br><strong>false</strong> sinon
     */
    private boolean isRoot(ARCAIdentifier id)
    {
        // In a single-root referential only the base itself is a root. Otherwise every entry
        // directly under the base is a root, and the base is not one.
        if(hrDescriptor.isSingleRoot())
            return id.equals(hrDescriptor.getBaseId());
        return id.getParent().equals(hrDescriptor.getBaseId());
    }
    
    
    
    
    // *******************************************************
    // *** Gestion du cache des UR racine.
    // *******************************************************
    
    /**
     * Chargement de la liste des UR racines.<br>
     * Cette méthode est appellée à la construction si le descripteur de ce type de référentiel spécifie <strong>loadRoots = true</strong>.<br>
     * Recherche dans l'annuaire sur le DN formaté avec le filtre de recherche (BaseId - OneLevel - ObjectClass = '<valeur_possible_1>' - ObjectClass = '<valeur_possible_2>' - ...)
     * @throws ARCASystemException
     * @throws ARCADirectoryException
     */
    synchronized protected void loadRoots()
        throws ARCASystemException, ARCADirectoryException
    {
        // The roots are reloaded when never loaded, or when strictly more than
        // referentialUnitTimeoutMS has passed. With a timeout of 60000, a call exactly 60000 ms
        // after the last load keeps the cached list.
        if((rootReferentialUnitList == null) ||
           ((System.currentTimeMillis() - lastloadRootsTime) > referentialUnitTimeoutMS))
        {
            SearchParameters searchParameters = new SearchParameters(hrDescriptor.getBaseId(), SearchControls.ONELEVEL_SCOPE);
            searchParameters.add(hrDescriptor.getObjectClassSearchArgument());
            rootReferentialUnitList = getHierarchicalReferentialUnitByFilter(searchParameters.getSearchBaseId(), searchParameters.getSearchScope(),
                                                                             searchParameters.toFullLDAPFilter());
            // The time is taken after the search, so search duration does not count toward the
            // timeout. If the search throws, both the list and the time keep their previous
            // values.
            lastloadRootsTime = System.currentTimeMillis();
        }
    }
}
