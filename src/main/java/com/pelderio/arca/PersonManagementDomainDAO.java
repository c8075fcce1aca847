package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectDITInfoManager;
import com.pelderio.arca.internal.ObjectSchemaInfo;
import com.pelderio.arca.internal.ObjectSchemaInfoManager;
import com.pelderio.arca.internal.SearchArgument;
import com.pelderio.arca.internal.SearchParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPSearchResults;

/*
 * Cette classe DAO fait la liaison entre les domaines de gestion et le LDAP.
 */
class PersonManagementDomainDAO extends ARCAObjectDAO {
    /*
     * Membres prives 
     */

    private ObjectDITInfo personManagementDomainDITInfo;
    /**
     * Supplies the object-class search argument added to every filter built here.
     */
    private ObjectSchemaInfo personManagementDomainSchemaInfo;

    /**
     * Same attribute the factory resolves to a super domain; getPersonManagementDomainsOf searches
     * on it by name.
     */
    private ARCAAttributeName superDomainAttributeName;

    private PersonManagementDomainFactory personManagementDomainFactory;

    /**
     * Constructeur specifie.
     * 
     * @param mgr contexte de l'applicaction
     */
    public PersonManagementDomainDAO(ARCAContextManager mgr) {
        // All of the constructor's work below, including the factory, is wrapped, so any checked
        // exception propagates undeclared.
        super(mgr);

        try {
            ObjectDITInfoManager objectDITInfoManager = mgr.getObjectDITInfoManager();
            Class personManagementDomainClass;
            try {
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
            superDomainAttributeName =
                mgr.getObjectSchemaInfoManager().getPersonManagementDomainSchemaInfo().getSuperDomainAttributeName();
            // The factory constructor declares ClassNotFoundException; the enclosing catch
            // rethrows it unchanged.
            personManagementDomainFactory = new PersonManagementDomainFactory(mgr);
        } catch (Throwable undeclared) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Creer un nouveau domaine de gestion dans le LDAP et le retourne.
     * 
     * @param id Identifiant unique du nouveau domaine
     * @param attrSet Liste d'attributs du nouveau domaine
     * @param userSession session de l'utilisateur ayant fait appel a l'API 
     *
     * @return <code>PersonManagementDomain</code> Nouveau domaine de gestion
     *
     * @throws ARCASecurityException Controle de securite non passe (securite Web ou securite ARCA)
     * @throws ARCASystemException Erreur systeme au cours de l'acces a l'annuaire
     * @throws ARCADirectoryException Erreur de l'annuaire au cours de l'acces
     */
    public PersonManagementDomain createPersonManagementDomain(
        ARCAIdentifier id,
        LDAPAttributeSet attrSet,
        ARCAUserSession userSession)
        throws ARCASecurityException, ARCASystemException, ARCADirectoryException {
        LDAPEntry entry = requestController.createLDAPEntry(id, attrSet, userSession);
        // false: the entry was just created under the given identifier, so its class is not
        // checked again.
        return personManagementDomainFactory.getPersonManagementDomain(entry, false);
    }

    /**
     * Retourne une liste de domaines de gestion refletant le resultat du filtre
     * utilse.
     * 
     * @param searchBaseId	ID de base de la recherche.
     * @param searchScope	Pertinence ({@link netscape.ldap.LDAPConnection#SCOPE_ONE}, {@link netscape.ldap.LDAPConnection#SCOPE_BASE} ou {@link netscape.ldap.LDAPConnection#SCOPE_SUB}).
     * @param filter		Filtre de recherche.
     *
     * @return <code>List</code> Liste de domaines de gestion (ou liste vide si aucun domaine ne correspond au filtre).
     *
     * @throws ARCASystemException Erreur systeme au cours de l'acces a l'annuaire
     * @throws ARCADirectoryException Erreur de l'annuaire au cours de l'acces
     */
    public List getPersonManagementDomainByFilter(ARCAIdentifier searchBaseId, int searchScope, String filter)
        throws ARCASystemException, ARCADirectoryException {
        LDAPSearchResults results;
        results = requestController.getLDAPEntriesAllAttributes(searchBaseId, searchScope, filter.toString());

        // Returns the immutable shared empty list, so callers must not add to it.
        if (results.hasMoreElements() == false) {
            return Collections.EMPTY_LIST;
        }

        List listPersonManagementDomain = new ArrayList();
        while (results.hasMoreElements() == true) {
            LDAPEntry entry;
            try {
                // Limit errors surface here during iteration, so entries already read are
                // discarded and only the exception reaches the caller.
                entry = results.next();
            } catch (LDAPException exc) {
                switch (exc.getLDAPResultCode()) {
                    // Both the server time limit and the client-side timeout report the configured
                    // timeLimitMS.
                    case LDAPException.TIME_LIMIT_EXCEEDED :
                    case LDAPException.LDAP_TIMEOUT : // delai d'attente du client depasse
                        throw new ARCATimeLimitExceededException(timeLimitMS);

                    case LDAPException.SIZE_LIMIT_EXCEEDED :
                        throw new ARCASizeLimitExceededException(sizeLimit);

                    case LDAPException.ADMIN_LIMIT_EXCEEDED :
                        throw new ARCALimitExceededException();

                    default :
                        ARCALogService.alert(
                            "PersonManagementDomainDAO.getPersonManagementDomainByFilter()"
                                + " - SearchBase '"
                                + searchBaseId
                                + "'"
                                + " - Scope "
                                + searchScope
                                + " - Filter '"
                                + filter
                                + "' - LDAPException {"
                                + exc.getLDAPResultCode()
                                + ", "
                                + exc.getLDAPErrorMessage()
                                + "}");
                        throw new ARCAInternalException(
                            this.getClass().getName(),
                            "getPersonManagementDomainsByFilter(ARCAIdentifier, int, String)",
                            exc);
                }
            }
            // false: callers pass filters that include the object-class argument, so entries need
            // no class check.
            PersonManagementDomain personManagementDomain = personManagementDomainFactory.getPersonManagementDomain(entry, false);
            listPersonManagementDomain.add(personManagementDomain);
        }
        return listPersonManagementDomain;
    }

    /**
     * Retourne le domaine de gestion associe a l'identifiant unique specifie.
     * 
     * @param personManagementDomainId	Identifiant unique du domaine recherche.
     *
     * @return PersonManagementDomain Domaine de gestion recherche.
     *
     * @throws ARCASystemException Erreur systeme au cours de l'acces a l'annuaire.
     * @throws ARCADirectoryException Erreur de l'annuaire au cours de l'acces.
     */
    public PersonManagementDomain getPersonManagementDomainById(ARCAIdentifier personManagementDomainId)
        throws ARCASystemException, ARCADirectoryException {
        LDAPEntry entry = requestController.getLDAPEntryAllAttributes(personManagementDomainId);
        // A missing entry is logged at warning level only, since callers may expect it; the
        // exception carries the identifier.
        if (entry == null) {
            ARCALogService.warning(
                "PersonManagementDomainDAO.getPersonManagementDomainById() - PersonManagementDomain '"
                    + personManagementDomainId
                    + "' not found");
            throw new ARCAObjectNotFoundException(personManagementDomainId);
        }

        // true: an identifier may name any entry, so the factory checks it really is a management
        // domain and throws ClassCastException otherwise.
        return personManagementDomainFactory.getPersonManagementDomain(entry, true);
    }

    /**
     * Retourne une liste de domaines de gestion dont les identifiants uniques 
     * figurent dans la liste d'identifiants spécifiée.
     * 
     * @param idSet Liste d'identifiants uniques de domaines de gestion
     *
     * @return List Liste de domaines de gestion
     *
     * @throws ARCASystemException Erreur système au cours de l'accès à l'annuaire
     * @throws ARCADirectoryException Erreur de l'annuaire au cours de l'accès
     */
    public List getPersonManagementDomainByIdSet(Set idSet) throws ARCASystemException, ARCADirectoryException {
        // Result order follows the list returned here, not the iteration order of idSet.
        List entryList = requestController.getLDAPEntriesAllAttributes(idSet);

        if (entryList.isEmpty() == true) {
            return Collections.EMPTY_LIST;
        }

        List listPersonManagementDomain = new ArrayList();
        for (int i = 0; i < entryList.size(); ++i) {
            LDAPEntry entry = (LDAPEntry)entryList.get(i);
            // true for the same reason as the lookup by identifier: any identifier in the set may
            // name a non-domain entry.
            PersonManagementDomain personManagementDomain = personManagementDomainFactory.getPersonManagementDomain(entry, true);
            listPersonManagementDomain.add(personManagementDomain);
        }

        return listPersonManagementDomain;
    }

    /**
     * @param personManagementDomainNameList	Liste des valeurs RDN des domaines de gestion.
     *
     * @return					Une liste d'objet de gestion.
     *
     * @throws ARCASystemException Erreur systeme au cours de l'acces a l'annuaire
     * @throws ARCADirectoryException Erreur de l'annuaire au cours de l'acces
     */
    public List getPersonManagementDomainByRDNValueList(ARCAIdentifier searchBaseId, int searchScope, List personManagementDomainNameList)
        throws ARCASystemException, ARCADirectoryException {
        // An empty list returns without any directory call.
        if (personManagementDomainNameList.isEmpty() == true) {
            return Collections.EMPTY_LIST;
        }

        List resultList = new ArrayList();
        int first = 0;

        SearchParameters searchParameters = new SearchParameters(searchBaseId, searchScope);
        // Names are searched in chunks of chunkSizeObject to keep each filter bounded. With 250
        // names and a chunk size of 100, three searches run with 100, 100 and 50 names.
        while (first < personManagementDomainNameList.size()) {
            // Cleared on each pass so arguments from the previous chunk do not carry over; the
            // object-class argument must then be added again.
            searchParameters.clear();
            searchParameters.add(personManagementDomainSchemaInfo.getObjectClassSearchArgument());

            // Math.min keeps the last chunk within the list size; subList's end index is
            // exclusive.
            int last = Math.min(first + chunkSizeObject, personManagementDomainNameList.size());
            List subList = personManagementDomainNameList.subList(first, last);

            Iterator it = subList.iterator();
            while (it.hasNext()) {
                searchParameters.add(
                    new SearchArgument(personManagementDomainDITInfo.getRDNAttributeName(), SearchArgument.OP_EQUALS, it.next()));
            }

            LDAPSearchResults results;
            results =
                requestController.getLDAPEntriesAllAttributes(
                    searchParameters.getSearchBaseId(),
                    searchParameters.getSearchScope(),
                    searchParameters.toFullLDAPFilter());
            while (results.hasMoreElements() == true) {
                LDAPEntry entry;
                try {
                    entry = results.next();
                } catch (LDAPException exc) {
                    switch (exc.getLDAPResultCode()) {
                        case LDAPException.SIZE_LIMIT_EXCEEDED :
                            throw new ARCASizeLimitExceededException(sizeLimit);

                        default :
                            ARCALogService.alert(
                                "PersonManagementDomainDAO.getPersonManagementDomainByRDNValueList()"
                                    + " - LDAPException {"
                                    + exc.getLDAPResultCode()
                                    + ", "
                                    + exc.getLDAPErrorMessage()
                                    + "}");
                            throw new ARCAInternalException(
                                this.getClass().getName(),
                                "getPersonManagementDomainByRDNValueList(ARCAIdentifier, int, List)",
                                exc);
                    }
                }
                PersonManagementDomain personManagementDomain = personManagementDomainFactory.getPersonManagementDomain(entry, false);
                resultList.add(personManagementDomain);
            }

            // Advancing to last ends the loop once the list is used up; results of all chunks are
            // concatenated in order.
            first = last;
        }

        return resultList;
    }

    /**
     * Retourne la liste des domaines de gestion appartenant au domaine utilisateur spécifié.
     * 
     * @param superDomain Domaine utilisateur recherché
     *
     * @return List Liste des domaines de gestion appartenant au domaine utilisateur spécifié
     *
     * @throws ARCASystemException Erreur système au cours de l'accès à l'annuaire
     * @throws ARCADirectoryException Erreur de l'annuaire au cours de l'accès
     */
    public List getPersonManagementDomainsOf(PersonSuperDomain superDomain)
        throws ARCASystemException, ARCADirectoryException {
        // Always a subtree search from the domain base.
        SearchParameters searchParameters = new SearchParameters(personManagementDomainDITInfo.getBaseId(), LDAPConnection.SCOPE_SUB);

        SearchArgument assertionObjectClass = personManagementDomainSchemaInfo.getObjectClassSearchArgument();
        searchParameters.add(assertionObjectClass);

        SearchArgument assertionSuperDomain =
            new SearchArgument(superDomainAttributeName, SearchArgument.OP_EQUALS, superDomain.getName());
        searchParameters.add(assertionSuperDomain);

        ARCAIdentifier searchBaseId = searchParameters.getSearchBaseId();
        int searchScope = searchParameters.getSearchScope();
        String filter = searchParameters.toFullLDAPFilter();

        LDAPSearchResults results;
        results = requestController.getLDAPEntriesAllAttributes(searchBaseId, searchScope, filter);

        // No matches is logged at info level and returns the immutable shared empty list.
        if (results.hasMoreElements() == false) {
            ARCALogService.info(
                "PersonManagementDomainDAO.getPersonManagementDomainsOf() - SuperDomainName '"
                    + superDomain.getARCAIdentifier()
                    + "' - No result");
            return Collections.EMPTY_LIST;
        }

        List listPersonManagementDomain = new ArrayList();
        while (results.hasMoreElements() == true) {
            LDAPEntry entry;
            try {
                entry = results.next();
            } catch (LDAPException exc) {
                switch (exc.getLDAPResultCode()) {
                    case LDAPException.SIZE_LIMIT_EXCEEDED :
                        throw new ARCASizeLimitExceededException(sizeLimit);

                    default :
                        ARCALogService.alert(
                            "PersonManagementDomainDAO.getPersonManagementDomainsOf()"
                                + " - LDAPException {"
                                + exc.getLDAPResultCode()
                                + ", "
                                + exc.getLDAPErrorMessage()
                                + "}");
                        throw new ARCAInternalException(
                            this.getClass().getName(),
                            "getPersonManagementDomainsOf(PersonSuperDomain)",
                            exc);
                }
            }

            // false: the filter includes the object-class argument, so every entry is a domain.
            PersonManagementDomain personManagementDomain = personManagementDomainFactory.getPersonManagementDomain(entry, false);
            listPersonManagementDomain.add(personManagementDomain);
        }

        return listPersonManagementDomain;
    }

    /**
     * Mettre a jour le domaine de gestion specifie avec les donnees de l'ensemble de correction specifiee.
     * 
     * @param personManagementDomain Domaine de gestion a mettre a jour
     * @param modificationSet Ensemble de donnees a corriger
     * @param userSession session de l'utilisateur ayant fait appel a l'API
     *
     * @throws ARCASecurityException Controle de securite non passe (securite Web ou securite ARCA)
     * @throws ARCASystemException Erreur systeme au cours de l'acces a l'annuaire
     * @throws ARCADirectoryException Erreur de l'annuaire au cours de l'acces
     */
    public void updatePersonManagementDomain(
        PersonManagementDomain personManagementDomain,
        LDAPModificationSet modificationSet,
        ARCAUserSession userSession)
        throws ARCASecurityException, ARCASystemException, ARCADirectoryException {
        requestController.updateLDAPEntry(personManagementDomain.getARCAIdentifier(), modificationSet, userSession);
    }

    // Relance l'exception telle quelle sans avoir a la declarer
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception leave a method that does not declare
        // it; it is rethrown as is, not wrapped.
        throw (T) thrown;
    }
}
