package com.pelderio.arca;

import com.pelderio.arca.internal.FlatReferentialDescriptor;
import com.pelderio.arca.internal.SearchParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;

/**
 * DAO principal pour lire les objets <code>FlatReferentialUnit</code> dans l'annuaire.<br>
 * <pre>
 * - Implementation  avec préchargement à ON
 * </pre>
 *
 * @see FlatReferentialUnit
 * @see FlatReferentialDescriptor
 */
class FlatReferentialUnitDAOPreLoadingOn extends FlatReferentialUnitDAO {
    /* Attribut de la classe FlatReferentialUnitDAOPreLoadingOn. Correspond à la liste des objets du référentiel*/
    private volatile List flatReferentialUnitList;
    /* Attribut de la classe FlatReferentialUnitDAOPreLoadingOn.
       Correspond à une Map des objets du référentiel indexée par ARCAIdentifier */
    private Map flatReferentialUnitMap;
    /* Derniere date de chargement du référentiel */
    private long lastLoadAllTime = 0L;


    //---------------------------------------------------------------------------------------------
    // Methodes
    // ---------------------------------------------------------------------------------------------

    /**
     * Constructeur
     *
     * @param  mgr           handle du module
     * @param  frDescriptor le descripteur du referentiel.
     *
     * @exception ARCASystemException En cas d'échec technique dans le constructeur ReferentialUnitDAO
     * @exception ARCADirectoryException En cas d'échec technique dans le constructeur ReferentialUnitDAO
     */
    public FlatReferentialUnitDAOPreLoadingOn(ARCAContextManager mgr, FlatReferentialDescriptor frDescriptor)
                                throws ARCASystemException, ARCADirectoryException {
        // The whole referential is loaded during construction, so a failed initial load makes
        // construction fail.
        super(mgr, frDescriptor);
        loadAll();
    }

    /**
     * Retourner la liste des objets <code>FlatReferentialUnit</code>
     *
     * @return la liste d'objets <code>FlatReferentialUnit</code>.
     *
     * @exception ARCASystemException En cas d'échec.
     * @exception ARCADirectoryException En cas de limite atteinte
     *            ou l'opération n'est pas supportée.
     */
    public List getAll() throws ARCASystemException, ARCADirectoryException, ARCAReferentialException {
        // Reloads only when the cache is missing or expired. A reload assigns a new list, so a
        // list returned earlier is not altered by it.
        loadAll();
        return  flatReferentialUnitList;
    }


    /**
     * Retourne la liste d'objets <code>FlatReferentialUnit</code>
     * répondant au filtre LDAP demandé
     *
     * @param searchFilter le filtre de la recherche (RFC LDAP)
     *
     * @return la liste d'objets <code>FlatReferentialUnit</code>
     */
    public List getFlatReferentialUnitByFilter(String searchFilter)
                    throws ARCASystemException, ARCADirectoryException {
        // Refreshes the cache first so that the identifiers returned below are matched against
        // current entries.
        loadAll();
        // Only entry identifiers are fetched, and the unit objects come from the cache. An entry
        // present in the directory but absent from the cache is logged and skipped.
        LDAPSearchResults res = requestController.getLDAPEntryIds(frDescriptor.getBaseId(),
                                        LDAPConnection.SCOPE_ONE, searchFilter);
        if (!res.hasMoreElements())  return Collections.EMPTY_LIST;

        //Recuperer les entrees au format FlatReferentialUnit
        ARCAIdentifier referentialUnitId;
        ArrayList list = new ArrayList();
        while (res.hasMoreElements())
            try {
                // The lookup hits only when the identifier built from the returned DN equals the
                // key stored by createARCAIdentifierToARCAObjectMap.
                referentialUnitId =  new ARCAIdentifier(res.next().getDN());
                if (flatReferentialUnitMap.containsKey(referentialUnitId))
                     list.add(flatReferentialUnitMap.get(referentialUnitId));
                else ARCALogService.warning(
                        new StringBuffer("FlatReferentialUnitDAOPreLoadingOn.getFlatReferentialUnitByFilter()")
                            .append(" - ReferentialUnit '").append(referentialUnitId).append("'")
                            .append(" not loaded").toString()
                    );
            }
            catch (LDAPException exc) {
                switch(exc.getLDAPResultCode()){
                    // Only the size limit is mapped. Every other LDAP error is logged and wrapped
                    // as an internal exception.
                    case LDAPException.SIZE_LIMIT_EXCEEDED :
                        throw new ARCASizeLimitExceededException(sizeLimit);
                    default :
                        ARCALogService.alert(
                            new StringBuffer("FlatReferentialUnitDAOPreLoadingOn.getFlatReferentialUnitByFilter()")
                                .append(" - SearchBase '").append(frDescriptor.getBaseId()).append("'")
                                .append(" - Scope: ").append(LDAPConnection.SCOPE_ONE)
                                .append(" - SearchFilter '").append(searchFilter).append("'")
                                .append(" - LDAPException {").append(exc.getLDAPResultCode())
                                .append(", ").append(exc.getLDAPErrorMessage()).append("}").toString()
                        );
                        throw new ARCAInternalException(
                                        getClass().getName(), "getFlatReferentialUnitByFilter(String)", exc);
                }
            }
        return list;
    }

    /**
     * Retourne l'objet <code>FlatReferentialUnit</code> identifié par
     *  son ARCAIdentifier
     *
     * @param referentialUnitId l'<code>ARCAIdentifier</code> du  <code>FlatReferentialUnit</code>
     *
     * @return l'objet <code>FlatReferentialUnit</code>
     *
     * @exception ARCASystemException En cas d'échec.
     * @exception ARCADirectoryException L'objet n'est pas trouvé.
     */
    public FlatReferentialUnit getFlatReferentialUnitById(ARCAIdentifier referentialUnitId)
                    throws ARCASystemException, ARCADirectoryException {
        loadAll();
        // A missing identifier throws here, whereas getFlatReferentialUnitByIdSet logs it and
        // skips it.
        FlatReferentialUnit flatReferentialUnit = (FlatReferentialUnit) flatReferentialUnitMap.get(referentialUnitId);
        if (flatReferentialUnit == null) {
            ARCALogService.warning(
                new StringBuffer("FlatReferentialUnitDAOPreLoadingOn.getFlatReferentialUnitById()")
                    .append(" - ReferentialUnit '").append(referentialUnitId).append("'")
                    .append(" not loaded").toString()
            );
            throw new ARCAObjectNotFoundException(referentialUnitId);
        }
        return  flatReferentialUnit;
    }

    /**
     * Retourne la liste de tous les objets <code>FlatReferentialUnit</code>
     * identifiés par une liste d'<code>ARCAIdentifier</code>
     *
     * @param idSet la liste des <code>ARCAIdentifier</code>
     *
     * @return la liste des <code>FlatReferentialUnit</code>
     *
     * @exception ARCASystemException En cas d'échec.
     * @exception ARCADirectoryException En cas de limite atteinte
     *            ou l'opération n'est pas supportée.
     */
    public List getFlatReferentialUnitByIdSet(Set idSet)
                    throws ARCASystemException, ARCADirectoryException {

        // Returns before loadAll, so an empty request never triggers a reload.
        if (idSet.isEmpty())  return Collections.EMPTY_LIST;
        loadAll();

        List list = new ArrayList();
        FlatReferentialUnit flatReferentialUnit;
        ARCAIdentifier referentialUnitId;
        for (Iterator it = idSet.iterator(); it.hasNext(); ) {
            referentialUnitId = (ARCAIdentifier)it.next();
            flatReferentialUnit = (FlatReferentialUnit) flatReferentialUnitMap.get(referentialUnitId);
            // Missing identifiers are logged and skipped, so the result can be shorter than idSet.
            // Its order follows the set's iteration order.
            if (flatReferentialUnit != null)  list.add(flatReferentialUnit);
            else ARCALogService.warning(
                    new StringBuffer("FlatReferentialUnitDAOPreLoadingOn.getFlatReferentialUnitByIdSet()")
                        .append(" - ReferentialUnit '").append(referentialUnitId).append("'")
                        .append(" not loaded").toString()
                );
        }
        return list;
    }

     /**
     * Retourne la liste de tous les objets <code>FlatReferentialUnit</code>
     * identifiés par la liste des RDN
     *
     * @param rdnValueList la liste des RDN des objets du référentiel demandés.
     * @return  la liste des <code>FlatReferentialUnit</code>
     *
     */
    public  List getFlatReferentialUnitByRDNValueList(List rdnValueList)
                    throws ARCASystemException, ARCADirectoryException {

        // An empty list returns without building identifiers or touching the cache.
        if (rdnValueList.isEmpty())  return Collections.EMPTY_LIST;

        //Traiter les RDN
        Set idSet = new HashSet();
        // The HashSet drops duplicate RDN values, and the result follows set order, not list
        // order. For example, ["A", "B", "A"] yields at most two units.
        Iterator it = rdnValueList.iterator();
        while (it.hasNext())
            idSet.add(computeARCAIdentifier((String)it.next()));

        //Recupere les <code>FlatReferentialUnit</code> à partir de leur ARCAIdentifier
        return getFlatReferentialUnitByIdSet(idSet);
    }

    /**
     * Charger les objets du referentiel si necessaire.
     */
    private synchronized void loadAll() throws ARCASystemException, ARCADirectoryException {
        /*Chargement des objets du referentiel si jamais charges ou si le delai de validite est depasse*/
        if ((flatReferentialUnitList == null) ||
            (System.currentTimeMillis() - lastLoadAllTime > referentialUnitTimeoutMS)) {

            // Reloads when nothing has been loaded yet or when strictly more than
            // referentialUnitTimeoutMS has passed. With 60000 ms and a load at time T, a call at
            // T+60000 reuses the cache and a call at T+60001 reloads. The method is synchronized,
            // so concurrent callers never run two loads at once.
            if (ARCALogService.isDebugEnabled())
                ARCALogService.debug(
                    new StringBuffer("FlatReferentialUnitDAOPreLoadingOn.loadAll()")
                        .append(" - Loading referential '").append(referentialName).append("' entries")
                        .toString()
                );

            //Parametres de recherche
            SearchParameters searchParameters = new SearchParameters(
                    frDescriptor.getBaseId(), LDAPConnection.SCOPE_ONE);
            //Filtrage sur l'objectClass du referentiel
            searchParameters.add(frDescriptor.getObjectClassSearchArgument());

            //Lancer la recherche
            List loadedList = new ArrayList();
            // The filter holds the object-class argument, so the factory below is called with
            // check false.
            LDAPSearchResults res = requestController.getLDAPEntriesAllAttributes(searchParameters.getSearchBaseId(),
                                                                                          searchParameters.getSearchScope(),
                                                        searchParameters.toFullLDAPFilter());

             //Renvoyer les entrees au format FlatReferentialUnit
             while (res.hasMoreElements())
                 try {
                    loadedList.add(referentialUnitFactory.getFlatReferentialUnit(res.next(),false));
                }
                catch(LDAPException exc){
                     // Any LDAP error during loading aborts the load. No limit is mapped to its
                     // own exception here.
                     ARCALogService.alert(
                        new StringBuffer("FlatReferentialUnitDAOPreLoadingOn.loadAll()")
                            .append(" - Referential '").append(referentialName).append("'")
                            .append(" - LDAPException {").append(exc.getLDAPResultCode()).append(", ")
                            .append(exc.getLDAPErrorMessage()).append("}").toString()
                   );
                     throw new ARCAInternalException(getClass().getName(), "loadAll()", exc);
                }

            //Mettre ‡ jour la Map des objets (si vide, ce n'est pas une erreur !!!)
            flatReferentialUnitMap = ARCAUtil.createARCAIdentifierToARCAObjectMap (loadedList);
            flatReferentialUnitList = loadedList;
            // Set only after the list and the map are built. An empty referential still counts as
            // loaded until the timeout expires.
            lastLoadAllTime = System.currentTimeMillis();
        }
    }

} // fin FlatReferentialUnitDAOPreLoadingOn
