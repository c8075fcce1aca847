package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.interfaces.FlatReferentialUnitBrowser;
import com.pelderio.arca.internal.FlatReferentialDescriptor;
import com.pelderio.arca.internal.RelationRule;
import com.pelderio.arca.internal.SearchParameters;
import com.pelderio.arca.search.ARCASearchCriteria;
import com.pelderio.arca.search.ARCASearchCriterion;
import com.pelderio.arca.search.RelationSC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import netscape.ldap.LDAPConnection;

/**
 * Browser pour un <code>FlatReferentialUnit</code>
 * <p>
 * Les recherches retournent un objet de type <code>FlatReferentialUnit</code>
 * ou une liste d'objets de type <code>FlatReferentialUnit</code>
 * <p>
 * Le m√©canisme de visibilit√© est appliqu√© aux <code>FlatReferentialUnit</code> retourn√©s.
 * Les objets qui ne sont pas accessibles ne sont pas retourn√©s.
 *
 * @see FlatReferentialUnitBrowser
 * @see FlatReferentialUnit
 * @see ReferentialUnit
 * @see ReferentialUnitManager
 * @see UserVisibility
 */
class FlatReferentialUnitBrowserImpl extends ReferentialUnitBrowserImpl
        implements FlatReferentialUnitBrowser {

    /**
     * Looked up once by referential name in the constructor and returned unchanged by
     * getFlatReferentialInfo.
     */
    private FlatReferentialInfo frInfo;
    private FlatReferentialDescriptor frDescriptor;
    private FlatReferentialUnitDAO flatReferentialUnitDAO;

    /* Attribut de la classe FlatReferentialUnitBrowser. Correspond }
       la liste des objets du referentiel si preloadAll est VRAI      */
    private List flatReferentialUnitList;
    /* Attribut de la classe FlatReferentialUnitBrowser. Correspond }
       la Map s>objets du referentiel si preloadAll est VRAI          */
    private Map flatReferentialUnitMap;

    /**
     * Cr√©er une instance
     *
     * @param mgr le gestionnaire de contexte du b√©n√©ficiaire.
     * @param userSession session d'un utilisateur.
     * @param frDescriptor le descripteur du flatReferential.
     * @param activeOnly TRUE pour ne consid√©rer que les objets actifs
     *
     * @exception ARCASystemException En cas d'√©chec li√© au ReferentialUnitDAO.
     * @exception ARCADirectoryException En cas d'√©chec li√© √  l'implementation
     * @exception ARCAReferentialException Si Referential de type autre que FlatReferential
     */
    public FlatReferentialUnitBrowserImpl(ARCAContextManager mgr,
                                          ARCAUserSession userSession,
                                          FlatReferentialDescriptor frDescriptor,
                                          boolean activeOnly)
                                   throws ARCASystemException, ARCADirectoryException, ARCAReferentialException {

        // The activeOnly and visibilityManager fields read by the search methods are inherited, so
        // activeOnly must reach the superclass here.
        super(mgr, userSession, frDescriptor, activeOnly);
        this.frDescriptor = frDescriptor;
        this.frInfo =  mgr.getFlatReferentialInfo(frDescriptor.getReferentialName());
        flatReferentialUnitDAO = mgr.getObjectDAOManager().getFlatReferentialUnitDAO(frDescriptor);

        // Only a load-all descriptor fills the list and the map. Otherwise both stay null, and
        // getAll and getFlatReferentialUnitById test the same isLoadAll flag through
        // isGetAllSupported before reading them.
        if (frDescriptor.isLoadAll())
            loadAll();
    }

    /**
     * Retourne la liste de tous les objets de ce referentiel.
     * <p>
     *
     * @return la liste de <code>FlatReferentialUnit</code>
     * @exception ARCASystemException
     * @exception ARCADirectoryException
     * @exception ARCAReferentialException
     *            En cas d'√©chec.
     **/
    public List getAll() throws ARCASystemException, ARCADirectoryException, ARCAReferentialException {
        // Without preloading there is no list to hand out, so the call fails instead of returning
        // null.
        if (!isGetAllSupported()) {
            ARCALogService.warning(
                new StringBuffer("FlatReferentialUnitBrowser.getAll() - Referential '")
                    .append(frDescriptor.getReferentialName())
                    .append("' - Operation not supported").toString()
            );
            throw new ARCAOperationNotSupportedOnReferentialException(frDescriptor.getReferentialName(), "getAll");
        }

        // The entries read at construction, which this class never reloads, with the active and
        // visibility filters applied as for the searches. Neither filter changes the list it is
        // given.
        List referentialUnitList = flatReferentialUnitList;
        if (activeOnly) referentialUnitList = filterActiveReferentialUnits(referentialUnitList);
        return visibilityManager.filterObjectList(referentialUnitList);
    }

    public FlatReferentialInfo getFlatReferentialInfo() {
        return frInfo;
    }

    /**
     * Retourne la liste d'objets <code>FlatReferentialUnit</code>
     * respectant la relation sp√©cifi√©e √  partir d'un objet <code>ARCAObject</code>
     *
     * @param object l'objet source.
     * @param relation la relation a suivre √  partir de l'origine.
     *
     * @return la liste d'objets <code>FlatReferentialUnit</code>
     *
     * @exception ARCASystemException
     * @exception ARCADirectoryException
     * @exception ARCASearchCriteriaException
     *            En cas d'√©chec.
     */
    public List getFlatReferentialUnit(ARCAObject object, ARCARelation relation)
                    throws ARCASystemException, ARCADirectoryException, ARCASearchCriteriaException {

        // Delegates so that the empty-criteria check, the active filter and the visibility filter
        // apply exactly as for explicit criteria.
        ARCASearchCriteria searchCriteria = new ARCASearchCriteria();
        searchCriteria.add(new RelationSC(object, relation));
        return getFlatReferentialUnit(searchCriteria);
    }

    /**
     * Retourne la liste d'objets <code>FlatReferentialUnit</code>
     * satisfaisant un crit√©re de recherche.
     * <p>
     * Les crit√©res de recherche permettent de filtrer une recherche.
     *
     * @param searchCriteria les crit√©res de recherche
     *
     * @return la liste d'objets <code>FlatReferentialUnit</code>
     *
     * @exception ARCASearchCriteriaException
     *            En cas d'un crit√©re de recherche invalide
     * @exception ARCASystemException En cas d'√©chec technique
     * @exception ARCADirectoryException En cas d'√©chec li√© √  l'impl√©mentation
     */
    public List getFlatReferentialUnit(ARCASearchCriteria searchCriteria)
                    throws ARCASearchCriteriaException, ARCASystemException, ARCADirectoryException {

        // Si les crit√©res de recherche de sont pas sp√©cifi√©s -> Exception.
        if (searchCriteria.isEmpty()) {
            // An empty criteria set is rejected before any search parameters are built, so this
            // method never searches the whole base unfiltered.
            ARCALogService.warning(
                "FlatReferentialUnitBrowser.getFlatReferentialUnit() - Argument 'searchCriteria' is empty"
            );
            throw new ARCAEmptySearchCriteriaException();
        }

        //Param√®tres de recherche par defaut (base, scope, searchArguments)
        SearchParameters searchParameters = new SearchParameters(
                frDescriptor.getBaseId(),
                LDAPConnection.SCOPE_ONE);
        //OpÈration de recherche dÈcrite par les searchCriteria
        buildSearchParameters(searchParameters, searchCriteria,
                    FlatReferentialUnit.class);

        // Recherche dans base nominative
        if (searchParameters.useSourceObject()) {
            // When the criteria resolve to a source object, the related units are found from that
            // object's attribute values through the DAO, not through an LDAP filter on this
            // referential.
            List referentialUnitList = null;
            ARCAObject sourceObject = searchParameters.getSourceObject();
            ARCAAttributeName sourceAttributeName = searchParameters.getSourceAttributeName();
            int sourceAttributeFormat = searchParameters.getSourceAttributeFormat();

            // Format de l'attribut source : 0 = ARCAIdentifier, sinon valeur de RDN
            if (sourceAttributeFormat == RelationRule.FORMAT_DN) {
                Set idSet = sourceObject.getARCAIndentifierAttributeSet(sourceAttributeName);
                // No identifiers on the source object means no related units, and the DAO is not
                // called. Collections.EMPTY_LIST is immutable, so callers must not add to it.
                if (idSet.isEmpty()) return Collections.EMPTY_LIST;
                referentialUnitList = flatReferentialUnitDAO.getFlatReferentialUnitByIdSet(idSet);
            }
            else {
                List rdnValueList = sourceObject.getStringAttributeList(sourceAttributeName);
                if (rdnValueList.isEmpty()) return Collections.EMPTY_LIST;
                referentialUnitList = flatReferentialUnitDAO.getFlatReferentialUnitByRDNValueList(rdnValueList);
            }

            // Returns before the active and visibility filters, which would have nothing to
            // filter.
            if (referentialUnitList.isEmpty()) return Collections.EMPTY_LIST;

            // Ne retenir que les objets actifs si demande
            if (activeOnly) referentialUnitList = filterActiveReferentialUnits(referentialUnitList);

            // Appliquer la visibilit√©
            return visibilityManager.filterObjectList(referentialUnitList);
        } // Fin if(searchParameters.useSourceObject())

        // Rajouter au filtre LDAP (DAO)
        searchParameters.add(frDescriptor.getObjectClassSearchArgument());
        // On this path the active condition goes into the LDAP filter. On the source-object path,
        // active units are filtered in memory after loading.
        if (activeOnly) searchParameters.add(frDescriptor.getSearchArgumentActive());

        // Appliquer la visibilit√©
        return visibilityManager.filterObjectList(flatReferentialUnitDAO.
                getFlatReferentialUnitByFilter(searchParameters.toFullLDAPFilter()));
    }

    /**
     * Retourne l'objet <code>FlatReferentialUnit</code> correspondant
     *
     * @param flatReferentialUnitId Id de l'objet (RDN uniquement sans la base)
     *
     * @return l'objet <code>FlatReferentialUnit</code> cherchÈ
     *
     * @exception ARCASystemException
     * @exception ARCADirectoryException
     *            En cas d'√©chec (i.e l'objet recherch√© n'est pas trouv√©).
     */
    public FlatReferentialUnit getFlatReferentialUnitById(String flatReferentialUnitId)
                    throws ARCASystemException, ARCADirectoryException {

        //Computation de l'id ARCA avec le rdnValue
        ARCAIdentifier id = flatReferentialUnitDAO.computeARCAIdentifier(flatReferentialUnitId);

        /*preLoadAll NON -> appel direct au DAO*/
        if (!isGetAllSupported()) return flatReferentialUnitDAO.getFlatReferentialUnitById(id);

        /*preLoadAll OUI -> recherche dans Map*/
        FlatReferentialUnit flatReferentialUnit =
                                (FlatReferentialUnit) flatReferentialUnitMap.get(id);
        // In preload mode the lookup sees only the snapshot taken at construction. An entry
        // created later is reported as not found, and the DAO is not asked.
        if (flatReferentialUnit == null) {
            ARCALogService.warning(
                new StringBuffer("FlatReferentialUnitBrowser.getFlatReferentialUnitById()")
                        .append(" - Id '").append(flatReferentialUnitId).append("'")
                        .append(" - Objet not found").toString()
            );
            throw new ARCAObjectNotFoundException(id);
        }
        return flatReferentialUnit;
    }

    /**
     * Retourne la liste d'objets <code>FlatReferentialUnit</code>
     * visible par l'objet <code>ARCAObject</code> suivant la relation sp√©cifi√©e.
     * Ce filtre est √  utiliser dans les cas ou les objets du r√©f√©rentiel
     * sont dans la m√™me base LDAP que les objets nominatifs.
     *
     * @param object l'objet <code>ARCAObject</code> ownder
     * @param relation la relation.
     *
     * @return la liste d'objets <code>FlatReferentialUnit</code>
     *
     * @exception ARCASystemException
     * @exception ARCADirectoryException
     * @exception ARCASearchCriteriaException
     *            En cas d'√©chec.
     */
    public List getFlatReferentialUnitByObjectOwner(ARCAObject object, ARCARelation relation)
        throws ARCASystemException, ARCADirectoryException, ARCASearchCriteriaException {

        ARCASearchCriteria searchCriteria = new ARCASearchCriteria();
        // Differs from getFlatReferentialUnitByTargetOwner only in the third RelationSC argument.
        // Both go through the same search and filters.
        searchCriteria.add(new RelationSC(object, relation, 1));
        return getFlatReferentialUnit(searchCriteria);
    }

    /**
     * Retourne la liste d'objets <code>FlatReferentialUnit</code>
     * visible par l'objet <code>ARCAObject</code> suivant la relation sp√©cifi√©e.
     * Ce filtre est √  utiliser dans les cas ou les objets du r√©f√©rentiel
     * sont dans la m√™me base LDAP que les objets nominatifs.
     *
     * @param object l'objet <code>ARCAObject</code> target.
     * @param relation la relation.
     *
     * @return la liste d'objets <code>FlatReferentialUnit</code>
     *
     * @exception ARCASystemException
     * @exception ARCADirectoryException
     * @exception ARCASearchCriteriaException
     *            En cas d'√©chec.
     */
    public List getFlatReferentialUnitByTargetOwner(ARCAObject object, ARCARelation relation)
        throws ARCASystemException, ARCADirectoryException, ARCASearchCriteriaException {

        ARCASearchCriteria searchCriteria = new ARCASearchCriteria();
        searchCriteria.add(new RelationSC(object, relation, 0));
        return getFlatReferentialUnit(searchCriteria);
    }

    /**
     * Indique si la m√©thode <code>getAll</code> est support√©.
     *
     * @return TRUE si la m√©thode <code>getAll</code> est support√©, FALSE sinon.
     */
    public boolean isGetAllSupported() { return frDescriptor.isLoadAll(); }

    /**
     * V√©rifie si l'attribut appartient √  la classe d'objets et si l'assertion est
     * valide pour cet attribut.
     *
     * @param searchCriterion Le crit√©re √  v√©rifier.
     *
     * @exception ARCASystemException En cas d'√©chec technique
     * @exception ARCASearchCriteriaException
     * 			En cas d'attribut invalide pour cette classe d'objets
     * 			ou l'assertion n'est pas accept√©e pour l'attribut ou la
     *        	valeur est invalide pour cet attribut.
     */
    public void validateSearchCriterion(ARCASearchCriterion searchCriterion)
                    throws ARCASystemException, ARCASearchCriteriaException {
         // Passes FlatReferentialUnit.class so the criterion is checked against the attributes of
         // this object class.
         super.validateSearchCriterion(FlatReferentialUnit.class,searchCriterion);
    }

    // ---------------------------------------------------------------------------------------------
    // Utils
    // ---------------------------------------------------------------------------------------------

    /**
     *  Charger tous les objets du referentiel
     */
    private void loadAll() throws ARCASystemException, ARCADirectoryException, ARCAReferentialException {
        try {
            // The DAO result is copied, so this list does not share structure with a list the DAO
            // keeps and may replace on reload.
            flatReferentialUnitList = new ArrayList(flatReferentialUnitDAO.getAll());
            // Built from the copy, so the list and the map hold the same unit objects.
            flatReferentialUnitMap = ARCAUtil.createARCAIdentifierToARCAObjectMap(flatReferentialUnitList);
        }
        catch (ARCAOperationNotSupportedOnReferentialException exc) {
            // A load-all descriptor combined with a DAO that refuses getAll
            // (FlatReferentialUnitDAOPreLoadingOff always does) is a configuration mismatch. It
            // surfaces from the constructor as an internal exception, not as the referential
            // exception.
            ARCALogService.warning(
                new StringBuffer("FlatReferentialUnitBrowser.loadAll()")
                    .append(" - Referential '").append(frDescriptor.getReferentialName()).append("'")
                    .append(" - Operation not supported").toString()
            );
            throw new ARCAInternalException(getClass().getName(), "loadAll()",
                    new StringBuffer("Referential '").append(frDescriptor.getReferentialName())
                                            .append("' - Operation not supported").toString());
        }
    }

} // fin classe FlatReferentialUnitBrowserImpl
