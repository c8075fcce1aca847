/*
 * Finds management domains in the directory through the DAO, then narrows each result to what the
 * session may manage. The constructor resolves DIT, schema and DAO helpers once, and takes the two
 * scope collections together or not at all. Every lookup runs the DAO first and then filterObject
 * or filterList, which keep a domain when its super domain is fully managed or the domain itself
 * is listed. When both collections are null, nothing is filtered. Criteria searches either resolve
 * a source object's attribute values or build one LDAP filter under the domain base.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.interfaces.PersonManagementDomainBrowser;
import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectDITInfoManager;
import com.pelderio.arca.internal.ObjectSchemaInfo;
import com.pelderio.arca.internal.ObjectSchemaInfoManager;
import com.pelderio.arca.internal.PersonManagementDomainSearchRulesManager;
import com.pelderio.arca.internal.RelationRule;
import com.pelderio.arca.internal.SearchArgument;
import com.pelderio.arca.internal.SearchCriteriaValidator;
import com.pelderio.arca.internal.SearchParameters;
import com.pelderio.arca.search.ARCASearchCriteria;
import com.pelderio.arca.search.ARCASearchCriterion;
import com.pelderio.arca.search.PersonSuperDomainSC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import netscape.ldap.LDAPConnection;

/*
 * Cette classe s'occupe de la recherche specifique des Domaines de Gestion.
 */
class PersonManagementDomainBrowserImpl extends ARCAObjectFinderImpl implements PersonManagementDomainBrowser {

    /**
     * Loads directory entries and turns them into PersonManagementDomain objects through the
     * factory.
     */
    protected PersonManagementDomainDAO personManagementDomainDAO;
    protected ObjectDITInfo personManagementDomainDITInfo;
    protected ObjectSchemaInfo personManagementDomainSchemaInfo;

    protected PersonManagementDomainSearchRulesManager personManagementDomainSearchRulesManager;

    /**
     * Identifiers of super domains whose every management domain is visible; null, together with
     * managedDomainMap, means the session is unrestricted.
     */
    protected Set managedSuperDomainIdSet;
    /**
     * Maps a management domain identifier to its PersonManagementDomain; a key grants access to
     * that single domain even when its super domain is not in managedSuperDomainIdSet.
     */
    protected Map managedDomainMap;

    /**
     * Directory attribute that holds a domain's super domain name; the super domain criterion
     * matches on it by equality.
     */
    protected ARCAAttributeName personSuperDomainAttributeName;


    /**
     * Both scope arguments may be null, which gives an unrestricted browser; passing only one of
     * them is rejected.
     */
    public PersonManagementDomainBrowserImpl(
        ARCAContextManager mgr,
        ARCAUserSession userSession,
        Map managedDomainMap,
        Set managedSuperDomainIdSet)
        throws ARCASystemException {
        super(mgr, userSession);

        ObjectDITInfoManager objectDITInfoManager = mgr.getObjectDITInfoManager();
        Class personManagementDomainClass;
        try {
            // A missing class is rethrown as an error rather than a checked exception, so callers
            // never have to handle it.
            personManagementDomainClass = Class.forName("com.pelderio.arca.PersonManagementDomain");
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

        personManagementDomainDITInfo = objectDITInfoManager.getObjectDITInfo(personManagementDomainClass);
        ObjectSchemaInfoManager objectSchemaInfoManager = mgr.getObjectSchemaInfoManager();
        try {
            personManagementDomainClass = Class.forName("com.pelderio.arca.PersonManagementDomain");
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

        personManagementDomainSchemaInfo = objectSchemaInfoManager.getObjectSchemaInfo(personManagementDomainClass);
        personManagementDomainDAO = mgr.getObjectDAOManager().getPersonManagementDomainDAO();

        personSuperDomainAttributeName =
            mgr.getObjectSchemaInfoManager().getPersonManagementDomainSchemaInfo().getSuperDomainAttributeName();

        personManagementDomainSearchRulesManager =
            mgr.getSearchRulesManager().getPersonManagementDomainSearchRulesManager();

        // This both-or-neither rule is what lets filterObject dereference both fields as soon as
        // either one is non-null.
        if ((managedDomainMap != null) && (managedSuperDomainIdSet != null)) {
            this.managedDomainMap = managedDomainMap;
            this.managedSuperDomainIdSet = managedSuperDomainIdSet;
        } else if ((managedDomainMap == null) && (managedSuperDomainIdSet == null)) {
            this.managedDomainMap = null;
            this.managedSuperDomainIdSet = null;
        } else {
            // Probleme grave : un des deux parametres manque 
            ARCALogService.alert(
                "PersonManagementDomainBrowser.PersonManagementDomainBrowser() - (managedDomainMap == null): "
                    + (managedDomainMap == null)
                    + " - (managedSuperDomainIdSet == null): "
                    + (managedSuperDomainIdSet == null));
            throw new IllegalArgumentException();
        }
    }

    /** 
     * Retourne le domaine correspondant à l'identifiant unique spécifié.
     * 
     * @param personManagementDomainId Identifiant du domaine recherché
     * 
     * @return PersonManagementDomain Domaine de gestion
     * 
     * @throws ARCASystemException Erreur système au cours de l'accès à l'annuaire
     * @throws ARCADirectoryException Erreur de l'annuaire au cours de l'accès
     */
    public PersonManagementDomain getPersonManagementDomain(ARCAIdentifier personManagementDomainId)
        throws ARCASystemException, ARCADirectoryException {
        // The DAO throws ARCAObjectNotFoundException for an absent entry and ClassCastException
        // when the entry is not a management domain, so a null result only arises from filtering.
        PersonManagementDomain personManagementDomain =
            personManagementDomainDAO.getPersonManagementDomainById(personManagementDomainId);

        personManagementDomain = filterObject(personManagementDomain);

        // An existing domain outside the session's scope is reported exactly like a nonexistent
        // one, so the caller cannot tell the two apart.
        if (personManagementDomain == null) {
            ARCALogService.alert(
                "PersonManagementDomainBrowser.getPersonManagement()"
                    + " - User '"
                    + userSession.getUser().getARCAIdentifier()
                    + "' - Management domain '"
                    + personManagementDomainId
                    + "' is not accessible");
            throw new ARCAObjectNotFoundException(personManagementDomainId);
        }

        return personManagementDomain;
    }

    /**
     * Retourne la liste des domaines correspondants aux criteres de recherche specifie.
     * 
     * @param searchCriteria Criteres de recherche de domaines de gestion.
     * Si vide, une exception est levee.
     * 
     * @return List Liste des domaines de gestion verifiant les criteres de recherche (vide si pas de resultat).
     * 
     * @throws ARCASystemException Erreur systeme au cours de l'acces a l'annuaire.
     * @throws ARCADirectoryException Erreur de l'annuaire au cours de l'acces.
     * @throws ARCASearchCriteriaException Criteres de recherche incorrects (invalides ou non supportes).
     */
    public List getPersonManagementDomain(ARCASearchCriteria searchCriteria)
        throws ARCASystemException, ARCADirectoryException, ARCASearchCriteriaException {
        List personManagementDomainList;

        // Empty criteria are rejected before any directory access, so a search never lists the
        // whole tree by accident.
        if (searchCriteria.isEmpty()) {
            ARCALogService.warning(
                "PersonManagementDomainBrowser.getPersonManagementDomain() - Argument 'searchCriteria' is empty");
            throw new ARCAEmptySearchCriteriaException();
        }

        // The search starts as a subtree search under the management domain base; later steps read
        // the base and scope back from searchParameters rather than reusing these values.
        SearchParameters searchParameters =
            new SearchParameters(personManagementDomainDITInfo.getBaseId(), LDAPConnection.SCOPE_SUB);

        Class personManagementDomainClass;
        try {
            personManagementDomainClass = Class.forName("com.pelderio.arca.PersonManagementDomain");
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        // The inherited builder turns each criterion into search arguments and may instead
        // designate a source object whose attribute names the wanted domains.
        buildSearchParameters(searchParameters, searchCriteria, personManagementDomainClass);

        // With a source object, no filter is run: the domains are exactly those named by the
        // values of the source attribute.
        if (searchParameters.useSourceObject() == true) {
            ARCAObject sourceObject = searchParameters.getSourceObject();
            ARCAAttributeName sourceAttributeName = searchParameters.getSourceAttributeName();
            int sourceAttributeFormat = searchParameters.getSourceAttributeFormat();

            // DN-format values are full identifiers, fetched one by one; the DAO checks each
            // fetched entry really is a management domain.
            if (sourceAttributeFormat == RelationRule.FORMAT_DN) {
                Set idSet = sourceObject.getARCAIndentifierAttributeSet(sourceAttributeName);

                // The immutable shared empty list is returned when the attribute has no values, so
                // callers must not add to the result.
                personManagementDomainList = Collections.EMPTY_LIST;
                if (idSet.isEmpty() == false) {
                    personManagementDomainList = personManagementDomainDAO.getPersonManagementDomainByIdSet(idSet);
                    personManagementDomainList = filterList(personManagementDomainList);
                }

                return personManagementDomainList;
            } else { // valeurs RDN
                // RDN values are matched by searching under the current base and scope. The DAO
                // batches them by chunkSizeObject: with a chunk of 100, 250 values give three
                // searches covering 0–100, 100–200 and 200–250.
                List rdnList = Arrays.asList(sourceObject.getStringAttributeArray(sourceAttributeName));

                personManagementDomainList = Collections.EMPTY_LIST;
                if (rdnList.isEmpty() == false) {
                    personManagementDomainList =
                        personManagementDomainDAO.getPersonManagementDomainByRDNValueList(
                            searchParameters.getSearchBaseId(),
                            searchParameters.getSearchScope(),
                            rdnList);
                    personManagementDomainList = filterList(personManagementDomainList);
                }

                return personManagementDomainList;
            }
        }
        // The objectClass argument is added only on the filter path, so the combined filter
        // matches management domain entries alone.
        searchParameters.add(personManagementDomainSchemaInfo.getObjectClassSearchArgument());

        ARCAIdentifier searchBaseId = searchParameters.getSearchBaseId();
        int searchScope = searchParameters.getSearchScope();
        String fullLDAPFilter = searchParameters.toFullLDAPFilter();
        personManagementDomainList =
            personManagementDomainDAO.getPersonManagementDomainByFilter(searchBaseId, searchScope, fullLDAPFilter);

        personManagementDomainList = filterList(personManagementDomainList);
        return personManagementDomainList;
    }

    /**
     * Retourne le domaine administrateur auquel appartient la personne spécifiée.
     * 
     * @param person Personne dont on recherche le domaine administrateur
     * 
     * @return PersonManagementDomain Domaine administrateur de la personne spécifiée
     * 
     * @throws ARCASystemException Erreur système au cours de l'accès à l'annuaire
     * @throws ARCADirectoryException Erreur de l'annuaire au cours de l'accès
     */
    public PersonManagementDomain getPersonManagementDomainOf(Person person)
        throws ARCASystemException, ARCADirectoryException {
        // A person's management domain is the parent entry of the person's identifier in the
        // directory tree.
        ARCAIdentifier personManagementDomainId = person.getARCAIdentifier().getParent();

        PersonManagementDomain personManagementDomain;
        try {
            // Here a missing parent is treated as an internal inconsistency, not as a not-found
            // result for the caller.
            personManagementDomain = personManagementDomainDAO.getPersonManagementDomainById(personManagementDomainId);
        } catch (ARCAObjectNotFoundException exc) {
            ARCALogService.alert(
                "PersonManagementDomainBrowser.getPersonManagementDomainOf() - Person '"
                    + person.getARCAIdentifier()
                    + "' - Management domain could not be found");
            throw new ARCAInternalException(this.getClass().getName(), "getPersonManagementDomainOf(Person)", exc);
        }

        // Unlike the lookup by identifier, a domain outside the session's scope yields null here
        // instead of an exception.
        personManagementDomain = filterObject(personManagementDomain);
        return personManagementDomain;
    }

    /**
     * Retourne la liste des domaines administrateurs appartenant au domaine
     * utilisateur specifie.
     * 
     * @param personSuperDomain Domaine utilisateur.
     * 
     * @return List Liste des domaines administrateurs (vide si pas de resultat).
     * 
     * @throws ARCASystemException Erreur systeme au cours de l'acces a l'annuaire.
     * @throws ARCADirectoryException Erreur de l'annuaire au cours de l'acces.
     * @throws ARCASearchCriteriaException Criteres de recherche incorrects (invalides ou non supportes).
     */
    public List getPersonManagementDomainOf(PersonSuperDomain personSuperDomain)
        throws ARCASystemException, ARCADirectoryException, ARCASearchCriteriaException {
        List arcaObjectList;

        // An unrestricted session, or one managing this whole super domain, queries the directory,
        // but only after the rules manager allows listing everything in it.
        if (managedSuperDomainIdSet == null || managedSuperDomainIdSet.contains(personSuperDomain.getARCAIdentifier())) {
            if (personManagementDomainSearchRulesManager.isGetAllAllowed(personSuperDomain) == false) {
                ARCALogService.warning(
                    "PersonManagementDomainBrowser.getPersonManagementDomainsOf() - PersonSuperDomain '"
                        + personSuperDomain.getARCAIdentifier()
                        + "' - Complete search is unauthorized");
                throw new ARCAUnauthorizedSearchException(
                    this.getClass().getName(),
                    "getPersonManagementDomainsOf(PersonSuperDomain)",
                    "PersonSuperDomain '"
                        + personSuperDomain.getARCAIdentifier()
                        + "' - Complete search is unauthorized");
            }

            // These directory results are not filtered, since every domain of a fully managed
            // super domain is visible anyway.
            arcaObjectList = personManagementDomainDAO.getPersonManagementDomainsOf(personSuperDomain);
        } else {
            // A partially restricted session gets only the individually managed domains whose
            // super domain equals the given one. The list is built from memory with no directory
            // access and no rules check, in the map's iteration order.
            arcaObjectList = new ArrayList();
            Iterator it = managedDomainMap.values().iterator();
            while (it.hasNext()) {
                PersonManagementDomain personManagementDomain = (PersonManagementDomain)it.next();
                if (personManagementDomain.getPersonSuperDomain().equals(personSuperDomain)) {
                    arcaObjectList.add(personManagementDomain);
                }
            }

        }

        return arcaObjectList;
    }

    /**
     * Applique les vérifications ARCA aux critères de recherche spécifiés à
     * l'attribut valeur des critères de recherche spécifiés.
     * 
     * @param searchCriterion Critère de recherche (à vérifier)
     * 
     * @throws ARCASearchCriteriaException En cas d'échec de la vérification
     * @throws ARCASystemException Erreur système au cours de l'accès à l'annuaire
     */
    public void validateSearchCriterion(ARCASearchCriterion searchCriterion)
        throws ARCASearchCriteriaException, ARCASystemException {
        Class personManagementDomainClass;
        try {
            personManagementDomainClass = Class.forName("com.pelderio.arca.PersonManagementDomain");
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        // The inherited validation is run against the management domain class, so criteria are
        // judged by that type's schema and rules.
        super.validateSearchCriterion(personManagementDomainClass, searchCriterion);
    }

    /**
     * Keeps the input order and copies only the accepted domains into a new list; an unrestricted
     * browser returns the very same list instance.
     */
    private List filterList(List personManagementDomainList) {
        if (managedSuperDomainIdSet != null || managedDomainMap != null) {
            List arcaObjectList = new ArrayList();
            Iterator it = personManagementDomainList.iterator();
            while (it.hasNext()) {
                PersonManagementDomain personManagementDomain = (PersonManagementDomain)it.next();
                if (filterObject(personManagementDomain) != null) {
                    arcaObjectList.add(personManagementDomain);
                }
            }

            return arcaObjectList;
        } else {
            return personManagementDomainList;
        }
    }

    /**
     * Expects a non-null domain. Example: domain D belongs to super domain S. If S is in the
     * managed set, D is kept; if the set is empty but D is a key of the map, D is kept; otherwise
     * null is returned.
     */
    private PersonManagementDomain filterObject(PersonManagementDomain personManagementDomain) {
        if (managedSuperDomainIdSet != null || managedDomainMap != null) {
            PersonSuperDomain personSuperDomain = personManagementDomain.getPersonSuperDomain();
            if (managedSuperDomainIdSet.contains(personSuperDomain.getARCAIdentifier())) {
                return personManagementDomain;
            } else if (managedDomainMap.containsKey(personManagementDomain.getARCAIdentifier())) {
                return personManagementDomain;
            } else {
                return null;
            }
        } else {
            return personManagementDomain;
        }
    }

    /**
     * Performs no check, so every super domain criterion passes this stage.
     */
    protected void validateSearchCriterion(Class objectClass, PersonSuperDomainSC searchCriterion)
        throws ARCASearchCriteriaException {
    }

    protected void addSearchCriterion(
        SearchParameters searchParameters,
        SearchCriteriaValidator searchCriteriaValidator,
        Class objectClass,
        PersonSuperDomainSC searchCriterion)
        throws ARCASearchCriteriaException {

        // Validation runs first, so an invalid criterion adds nothing to the validator or to the
        // search parameters.
        validateSearchCriterion(objectClass, searchCriterion);

        boolean isNot = true;
        boolean isStartWith = false;
        searchCriteriaValidator.addSearchCriterion(searchCriterion, isNot, isStartWith);

        // Domains are tied to a super domain by name, matching the equality used by the DAO's
        // getPersonManagementDomainsOf and the factory's lookup by name.
        String superDomainName = searchCriterion.getPersonSuperDomain().getName();
        SearchArgument searchArgument =
            new SearchArgument(personSuperDomainAttributeName, SearchArgument.OP_EQUALS, superDomainName);
        searchParameters.add(searchArgument);
    }

}
