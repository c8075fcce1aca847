/*
 * Finds people in the directory for one user session by turning search criteria into LDAP searches
 * that the person DAO runs. When the criteria point at a source object, its attribute values
 * become RDN values for a lookup. Otherwise a subtree filter is built, with the visibility
 * manager's objectClass arguments and extra filter added. When the finder is built for active
 * accounts only, the active-account argument is added as well. IPN lookups without an attribute
 * list use the person cache first, fetch misses from the directory and cache them, then drop
 * people the user may not see or whose account is suspended.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.interfaces.PersonFinder;
import com.pelderio.arca.internal.AccountSuspendedSCManager;
import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectDITInfoManager;
import com.pelderio.arca.internal.ObjectSchemaInfo;
import com.pelderio.arca.internal.ObjectSchemaInfoManager;
import com.pelderio.arca.internal.RelationRule;
import com.pelderio.arca.internal.SearchArgument;
import com.pelderio.arca.internal.SearchCriteriaValidator;
import com.pelderio.arca.internal.SearchParameters;
import com.pelderio.arca.internal.cache.Cache;
import com.pelderio.arca.internal.cache.CacheResponse;
import com.pelderio.arca.search.ARCASearchCriteria;
import com.pelderio.arca.search.ARCASearchCriterion;
import com.pelderio.arca.search.AccountSuspendedSC;
import com.pelderio.arca.search.PersonSuperDomainSC;
import com.pelderio.arca.types.CIS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import netscape.ldap.LDAPConnection;

/**
 * Implementation du service de recherche des personnes
 *
 */
class PersonFinderImpl extends ARCAObjectFinderImpl implements PersonFinder {
    
    // Attributs
    protected boolean accountActiveOnly;
    /**
     * Asked of the suspended-account manager with false; it is added to every filter and RDN
     * lookup of this finder when accountActiveOnly is set.
     */
    protected SearchArgument accountActiveSearchArgument;
    protected ObjectDITInfo personDITInfo;
    protected ObjectSchemaInfo personSchemaInfo;
    protected PersonSuperDomainManager personSuperDomainManager;
    protected PersonDAO personDAO;
    protected ARCAAttributeName ipnAttributeName;
    /**
     * Keyed by the CIS of an IPN; it may be null, and then both cache-backed IPN methods throw
     * ARCAUnavailableCacheException.
     */
    protected Cache personCache;
    /**
     * Attributes fetched for every person put into the cache, so cached entries carry this set
     * whatever the caller asked for.
     */
    protected ARCAAttributeName[] personCacheAttributeArray;
    
    
    /**
     * Constructeur
     */
    protected PersonFinderImpl(ARCAContextManager mgr, ARCAUserSession userSession, boolean accountActiveOnly) throws ARCASystemException, ARCADirectoryException {
        super(mgr, userSession);
        this.accountActiveOnly = accountActiveOnly;
        ObjectDITInfoManager objectDITInfoManager = mgr.getObjectDITInfoManager();
        this.personDITInfo = objectDITInfoManager.getObjectDITInfo(Person.class);
        ObjectSchemaInfoManager objectSchemaInfoManager = mgr.getObjectSchemaInfoManager();
        this.personSchemaInfo = objectSchemaInfoManager.getObjectSchemaInfo(Person.class);
        this.personDAO = mgr.getObjectDAOManager().getPersonDAO();
        // Attribute that getPersonByIPN(String, ARCAAttributeName[]) matches with an equality
        // filter.
        this.ipnAttributeName = mgr.getObjectSchemaInfoManager().getPersonSchemaInfo().getIPNAttributeName();
        this.personSuperDomainManager = mgr.getPersonSuperDomainManager();
        // Field inherited from the superclass, so the super constructor call must already have set
        // it.
        AccountSuspendedSCManager accountSuspendedSCManager = this.accountSuspendedSCManager;
        this.accountActiveSearchArgument = accountSuspendedSCManager.getSearchArgument(Person.class, false);
        
        // Can be null when the person cache is not activated; nothing in the constructor checks
        // it.
        this.personCache = mgr.getCacheManager().getPersonCache();
        this.personCacheAttributeArray = mgr.getCacheManager().getPersonCacheAttributeArray();
    }
    
    
    /**
     * Retourne la taille limite par defaut
     */
    public int getDefaultMaxResults() {
        // Inherited limit, also the ceiling that getPerson clamps maxResults to.
        return this.sizeLimit;
    }
    
    
    /**
     * Renvoie une liste de personnes correspondant au critere transmis.
     */
    public List getPerson(ARCASearchCriteria searchCriteria, ARCAAttributeName[] personAttributes) throws ARCASystemException, ARCADirectoryException, ARCASearchCriteriaException {
        // Passes sizeLimit itself, so the clamping warning is never logged on this path.
        return getPerson(searchCriteria, personAttributes, sizeLimit);
    }
    
    
    /**
     * Renvoie une liste de personnes correspondant au critere transmis.
     * Cette methode doit etre utilisee en cas d'arguments de recherche specifiques,
     * ou lorsqu'une recherche par reference d'objet est effectuee.
     */
    public List getPerson(ARCASearchCriteria searchCriteria, ARCAAttributeName[] personAttributes, int maxResults) throws ARCASystemException, ARCADirectoryException, ARCASearchCriteriaException {
        // Zero or negative limits are refused: maxResults 0 logs an alert and throws
        // IllegalArgumentException before any search.
        if (maxResults < 1) {
            ARCALogService.alert("PersonFinder.getPerson() - MaxResults: " + maxResults + " - Illegal value");            
            throw new IllegalArgumentException(this.getClass().getName() + ".getPerson() - MaxResults: " + maxResults + " - Illegal value");            
        }
        // Too-large limits are cut, not refused: with sizeLimit 500, a request for 1000 searches
        // for at most 500 results.
        if (maxResults > this.sizeLimit) {
            ARCALogService.warning("PersonFinder.getPerson() - MaxResults: " + maxResults + " - SizeLimit: " + this.sizeLimit + " - Value adjusted");            
            maxResults = this.sizeLimit;            
        }           
        // Empty criteria throw instead of matching every person under the base.
        if (searchCriteria.isEmpty()) {
            ARCALogService.warning("PersonFinder.getPerson() - Argument 'searchEmpty' is empty");
            throw new ARCAEmptySearchCriteriaException();
        }
        // Starts from the person base with subtree scope; buildSearchParameters may change base or
        // scope, or set a source object.
        SearchParameters searchParameters = new SearchParameters(this.personDITInfo.getBaseId(), LDAPConnection.SCOPE_SUB);
        this.buildSearchParameters(searchParameters, searchCriteria, Person.class);
        // In the source-object branch, maxResults is not applied and the visibility objectClass
        // arguments are not added; only the active-account argument is passed on, through
        // getPersonByRDNValues.
        if (searchParameters.useSourceObject()) {
            // on traite les arguments de la recherche prevenant d'un objet source
            List rdnList = null;
            ARCAObject sourceObject = searchParameters.getSourceObject();
            ARCAAttributeName sourceAttributeName = searchParameters.getSourceAttributeName();
            int sourceAttributeFormat = searchParameters.getSourceAttributeFormat();
            // format 0 : valeurs de type ARCAIdentifier
            if (sourceAttributeFormat == RelationRule.FORMAT_DN) {
                rdnList = ARCAUtil.createRDNValueListFromARCAIdArray(sourceObject.getARCAIndentifierAttributeArray(sourceAttributeName));
            }
            else {
                // Other formats read the attribute as plain strings and use each one directly as
                // an RDN value.
                rdnList = Arrays.asList(sourceObject.getStringAttributeArray(sourceAttributeName));
            }
            // A source object with no values for the attribute gives an empty list without a
            // directory call.
            if (rdnList.isEmpty()) {
                return Collections.EMPTY_LIST;
            }
            return this.getPersonByRDNValues(searchParameters.getSearchBaseId(),
                                             searchParameters.getSearchScope(),
                                             rdnList,
                                             personAttributes);
        }
        // cas general
        if (!searchParameters.containsAttributeName(ATTRIBUTE_OBJECT_CLASS)) {
            // aucun filtre sur objectClass ; on ajoute les filtres sur objectClass associes aux droits de visibilite
            searchParameters.add(this.visibilityManager.getPersonObjectClassSearchArgumentArray());
        }
        if (this.accountActiveOnly) {
            // on ajoute le filtre pour n'avoir que les comptes actifs
            searchParameters.add(this.accountActiveSearchArgument);
        }
        // The final filter joins all arguments with the visibility manager's extra filter; the DAO
        // caps the result at maxResults.
        return this.getPersonByFilter(searchParameters.getSearchBaseId(),
                                      searchParameters.getSearchScope(),
                                      searchParameters.toFullLDAPFilter(this.visibilityManager.getPersonAdditionalSearchFilter()),
                                      personAttributes,
                                      maxResults);
    }    
    
    
    /**
     * Cache-backed lookup. A cached entry and a fresh fetch both go through filterPerson, so each
     * return is checked against this user's visibility and this finder's active-only setting.
     */
    public Person getPersonByIPN(String ipn) throws ARCASystemException, ARCADirectoryException, ARCASearchCriteriaException {
        if (this.personCache == null) {
            ARCALogService.warning("PersonFinder.getPersonByIPN() - Person cache has not been activated");
            throw new ARCAUnavailableCacheException("Person");            
        }
        // Validation comes before the cache key is built, so invalid values never reach the cache.
        this.assertSearchValueIsValid(ipn);
        CIS cisIPN = new CIS(ipn);
        Person person = (Person) this.personCache.getObject(cisIPN);
        if (person != null) {
            return this.filterPerson(person);
        }
        // On a cache miss, the directory is searched with the cache attribute set; several matches
        // raise ARCAObjectNotUniqueException.
        person = this.getPersonByIPN(ipn, this.personCacheAttributeArray);
        // A person not found is not cached, so the next call for that IPN searches the directory
        // again.
        if (person == null) {
            return null;
        }
        // Stored before filtering, so a person who fails filterPerson is still cached but returned
        // as null.
        this.personCache.putObject(cisIPN, person);
        return this.filterPerson(person);
    }    
    
    
    /**
     * Always adds the visibility objectClass arguments and an equality on the trimmed IPN. It
     * searches up to sizeLimit rather than 1 so that duplicates can be seen: no result gives null,
     * two or more throw ARCAObjectNotUniqueException.
     */
    public Person getPersonByIPN(String ipn, ARCAAttributeName[] attributes) throws ARCASystemException, ARCADirectoryException, ARCASearchCriteriaException {
        this.assertSearchValueIsValid(ipn);
        SearchParameters searchParameters = new SearchParameters(this.personDITInfo.getBaseId(), LDAPConnection.SCOPE_SUB);
        searchParameters.add(this.visibilityManager.getPersonObjectClassSearchArgumentArray());
        searchParameters.add(new SearchArgument(this.ipnAttributeName, SearchArgument.OP_EQUALS, ipn.trim()));
        if (this.accountActiveOnly) {
            searchParameters.add(this.accountActiveSearchArgument);
        }
        List res = this.getPersonByFilter(searchParameters.getSearchBaseId(),
                                          searchParameters.getSearchScope(),
                                          searchParameters.toFullLDAPFilter(this.visibilityManager.getPersonAdditionalSearchFilter()),
                                          attributes,
                                          this.sizeLimit);
        if (res.isEmpty()) {
            ARCALogService.info("PersonFinder.getPersonByIPN() - IPN '" + ipn + "' - No result");
            return null;
        }
        if (res.size() > 1) {
            ARCALogService.alert("PersonFinder.getPersonByIPN() - IPN '" + ipn + "' - More than one result");
            throw new ARCAObjectNotUniqueException("IPN '" + ipn + "' - More than one result");
        }
        return (Person) res.get(0);
    }
    
    
    /**
     *  A partir d'une liste d'IPN de personnes, renvoie une liste de personnes.
     */
    public List getPersonByIPNSet(Set ipnSet) throws ARCASystemException, ARCADirectoryException {
        // The cache check comes first, so a missing cache throws even for a null or empty set.
        if (this.personCache == null) {
            // le cache n'a pas été activé
            ARCALogService.warning("PersonFinder.getPersonByIPNSet() - Person cache has not been activated");
            throw new ARCAUnavailableCacheException("Person"); 
        }
        if ((ipnSet == null) || (ipnSet.isEmpty())) {
            // Null or empty input returns the shared empty list and touches neither the cache nor
            // the directory.
            return Collections.EMPTY_LIST;
        }
        // creatioon de la liste a retourner        
        List returnList = new ArrayList(ipnSet.size());
        // la cle de recherche est l'IPN
        Set cisIPNSet = ARCAUtil.createCISSetFromObjectSet(ipnSet);
        // recherche des personnes en cache
        CacheResponse cacheResponse = this.personCache.getObjects(cisIPNSet);
        // recuperation des IPN non trouves en cache
        List rejectedIPNList = cacheResponse.getRejectedKeys();
        // recuperation des personnes trouvees en cache
        List foundPersonList = cacheResponse.getFoundObjects(); 
        // When every key is found, only the cached persons are filtered and returned, and the
        // directory is not queried.
        if (rejectedIPNList.isEmpty()) {
            // toutes les personnes ont été trouvées
            return this.filterPersonList(foundPersonList);
        }
        // ajout des personnes trouvees en cache
        returnList.addAll(foundPersonList);
        // recherche en base de donnees des non trouvees
        List rejectedPersonList = this.getPersonByRDNValues(this.personDITInfo.getBaseId(),
                                                            2,
                                                            rejectedIPNList,
                                                            this.personCacheAttributeArray);
        // ajout au resultat
        returnList.addAll(rejectedPersonList);
        // preparation de la cle de mise en cache
        Map rejectedPersonMap = new HashMap();
        // Keys come from each fetched person's own IPN, not from the requested strings.
        for (Iterator it = rejectedPersonList.iterator(); it.hasNext(); ) {
            Person rejectedPerson = (Person) it.next();
            rejectedPersonMap.put(new CIS(rejectedPerson.getIPN()), rejectedPerson);
        }
        // mise en cache pour rejectedPersonList
        this.personCache.putObjects(rejectedPersonMap);
        // Cache hits come before fetched persons, so the order does not follow the input set.
        return this.filterPersonList(returnList);
    }
    
    
    /**
     * A partir d'une liste d'IPN de personnes, renvoie une liste de personnes.
     */
    public List getPersonByIPNSet(Set ipnSet, ARCAAttributeName[] personAttributes) throws ARCASystemException, ARCADirectoryException {
        // This overload bypasses the cache, uses the caller's attributes and does not pass results
        // through filterPerson; the only filter added is the active-account argument, through
        // getPersonByRDNValues.
        if ((ipnSet == null) || (ipnSet.isEmpty())) {
            return Collections.EMPTY_LIST;
        }
        // creation de la liste RDN : ipnList
        List ipnList = ARCAUtil.createStringListFromObjectSet(ipnSet);
        return this.getPersonByRDNValues(this.personDITInfo.getBaseId(),
                                         2,
                                         ipnList,
                                         personAttributes);
    }
    
    
    /**
     * Public entry point that checks a single criterion against the Person class rules.
     */
    public void validateSearchCriterion(ARCASearchCriterion searchCriterion) throws ARCASystemException, ARCASearchCriteriaException {
        super.validateSearchCriterion(Person.class, searchCriterion);
    }
    
    
    /**
     * Returns null for null input, for a person the user may not see, or, on an active-only
     * finder, for a suspended account. Visibility is tested first, so account info is read only
     * for visible persons.
     */
    private Person filterPerson(Person person) {
        if (person == null) {
            return null;
        }
        // test s'il a le droit de voir cette personne
        if (!this.visibilityManager.isVisible(person)) {
            return null;
        }
        if (!accountActiveOnly) {
            return person;
        }
        // controle de validite
        return (person.getAccountInfo().isAccountSuspended() ? null : person);
    }
    
    
    /**
     * filtre la liste de personnes pour ne renvoyer que les personnes visibles par l'utilisateur et celles ayant leur compte actif si necessaire
     */
    private List filterPersonList(List personList) {
        // Empty input returns the shared empty list. Otherwise a new list keeps the input order
        // and leaves out every person that filterPerson turns into null.
        if (personList.isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        // liste filtree a retourner
        List filteredPersonList = new ArrayList(personList.size());
        // on filtre
        for (Iterator it = personList.iterator(); it.hasNext(); ) {
            Person p = (Person) it.next();
            // test s'il a le droit de voir cette personne
            p = this.filterPerson(p);
            // controle de validite
            if (p != null) {
                filteredPersonList.add(p);
            }
        }
        return filteredPersonList;
    }
    
    
    /**
     * Shared by every RDN-value lookup. The attribute array becomes a set that
     * clearSearchAttributes processes, and the additional argument stays null unless the finder is
     * active-only.
     */
    private List getPersonByRDNValues(ARCAIdentifier searchBaseId, int searchScope, List rdnValues, ARCAAttributeName[] attributes) throws ARCASystemException, ARCADirectoryException {
        // creation de la table des attributs
        Set attributeSet = this.asHashSet(attributes);
        this.clearSearchAttributes(attributeSet);
        // remplissage de l'argument de recherche (eventuel argument de recherche ajoute)
        SearchArgument additionalSearchArgument = null;
        if (this.accountActiveOnly) {
            // on ajoute le filtre pour n'avoir que les comptes actifs
            additionalSearchArgument = this.accountActiveSearchArgument;
        }
        return this.personDAO.getPersonByRDNValues(searchBaseId,
                                                   searchScope,
                                                   rdnValues,
                                                   additionalSearchArgument,
                                                   attributeSet,
                                                   this.userSession);
    }
    
    
    /**
     * Validates a super-domain criterion, records it in the validator and adds an objectClass
     * equality for that domain. Because of this argument, getPerson then finds
     * ATTRIBUTE_OBJECT_CLASS present and skips the visibility objectClass arguments.
     */
    protected void addSearchCriterion(SearchParameters searchParameters, SearchCriteriaValidator validator, Class targetClass, PersonSuperDomainSC personSuperDomainSC) throws ARCASystemException, ARCASearchCriteriaException {
        this.validateSearchCriterion(targetClass, personSuperDomainSC);
        // Not null here, because validateSearchCriterion just above throws when no objectClass is
        // mapped.
        String objectClass = this.personSuperDomainManager.getObjectClassOf(personSuperDomainSC.getPersonSuperDomain());
        // validation dans le validateur
        validator.addSearchCriterion(personSuperDomainSC, true, false);
        // ajout a la liste a prendre en compte
        searchParameters.add(new SearchArgument(ATTRIBUTE_OBJECT_CLASS, SearchArgument.OP_EQUALS, objectClass));
    }
    
    
    /**
     * Common end of every filter search; maxResults goes to the DAO unchanged.
     */
    protected List getPersonByFilter(ARCAIdentifier searchBaseId, int searchScope, String filter, ARCAAttributeName[] personAttributes, int maxResults) throws ARCASystemException, ARCADirectoryException {
        Set attributeSet = this.asHashSet(personAttributes);
        this.clearSearchAttributes(attributeSet);
        return this.personDAO.getPersonsByFilter(searchBaseId,
                                                 searchScope,
                                                 filter,
                                                 attributeSet,
                                                 this.userSession,
                                                 maxResults);        
    }
    
    
    /**
     * After the superclass checks, a suspended-account criterion is refused outright on an
     * active-only finder, since it would clash with the active-account filter.
     */
    protected void validateSearchCriterion(Class targetClass, AccountSuspendedSC accountSuspendedSC) throws ARCASystemException, ARCASearchCriteriaException {
        super.validateSearchCriterion(targetClass, accountSuspendedSC);
        if (this.accountActiveOnly) {
            // la personFinder est paramétré sur les comptes actifs ; impossible de rechercher les comptes suspendus
            ARCALogService.warning("PersonFinder.validateSearchCriterion() - SearchCriterion '" + accountSuspendedSC + "' - Illegal SearchCriterion");
            throw new ARCAIllegalSearchCriterionException(accountSuspendedSC);            
        }
    }
    
    
    /**
     * Two checks in order: a super domain the user may not see throws
     * ARCAUnauthorizedlSearchCriterionException, and one with no objectClass in the configuration
     * throws ARCAInternalException.
     */
    protected void validateSearchCriterion(Class targetClass, PersonSuperDomainSC personSuperDomainSC) throws ARCASystemException, ARCASearchCriteriaException {
        PersonSuperDomain personSuperDomain = personSuperDomainSC.getPersonSuperDomain();
        // controle acces a la superDomain
        if (!this.visibilityManager.isVisible(personSuperDomain)) {
            ARCALogService.warning("PersonFinder.validateSearchCriterion() - User '" + this.userSession.getUser().getARCAIdentifier() + "' - PersonSuperDomain '" + personSuperDomain.getARCAIdentifier() + "' - PersonSuperDomain is not accessible");
            throw new ARCAUnauthorizedlSearchCriterionException(personSuperDomainSC.getClass().getName());
        }
        String objectClass = this.personSuperDomainManager.getObjectClassOf(personSuperDomain);
        if (objectClass == null) {
            ARCALogService.alert("PersonFinder.validateSearchCriterion() - General configuration does not supports PersonSuperDomain '" + personSuperDomain.getName() + "'");
            throw new ARCAInternalException(this.getClass().getName(),
                                            "validateSearchCriterion(String, PersonSuperDomainSC)",
                                            "General configuration does not supports PersonSuperDomain '" + personSuperDomain.getName() + "'");
        }
    }
}
