package com.pelderio.arca;

import com.pelderio.arca.internal.FlatReferentialDescriptor;
import com.pelderio.arca.internal.SearchArgument;
import com.pelderio.arca.internal.SearchParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;

/**
 * DAO pour les objets <code>FlatReferentialUnit</code>.
 * ImplÈmentation avec prÈchargement Ó OFF.
 *
 * @see FlatReferentialUnit
 * @see FlatReferentialUnitDAO
 */
class FlatReferentialUnitDAOPreLoadingOff extends FlatReferentialUnitDAO {

    // ---------------------------------------------------------------------------------------------
    // Methodes
    // ---------------------------------------------------------------------------------------------

    /**
     * Constructeur
     *
     * @param  mgr le gestionnaire
     * @param  frDescriptor le descripteur du referentiel.
     *
     * @exception ARCASystemException En cas d'ÈchÈ technique dans le constructeur ReferentialUnitDAO
     * @exception ARCADirectoryException En cas d'ÈchÈ technique dans le constructeur ReferentialUnitDAO
     */
    public FlatReferentialUnitDAOPreLoadingOff(ARCAContextManager mgr, FlatReferentialDescriptor frDescriptor)
                                throws ARCASystemException, ARCADirectoryException {
        super(mgr, frDescriptor);
    }

    /**
     * Retourne la liste de tous les objets du referentiel
     * <p>
     *
     * @return la liste de <code>FlatReferential</code>
     * @exception ARCASystemException
     * @exception ARCADirectoryException
     * @exception ARCAReferentialException
     *            En cas d'ÈchÈ.
     **/
    public List getAll() throws ARCASystemException, ARCADirectoryException, ARCAReferentialException{
        // This DAO never holds the whole referential, so getAll always fails.
        // FlatReferentialUnitBrowserImpl.loadAll turns this into an internal exception when
        // preloading is requested.
        ARCALogService.warning(
            new StringBuffer("FlatReferentialUnitDAOPreLoadingOff.getAll()")
                .append(" - ReferentialName '").append(frDescriptor.getReferentialName()).append("'")
                .append(" - Operation is not supported").toString()
        );
        throw new ARCAOperationNotSupportedOnReferentialException(frDescriptor.getReferentialName(), "getAll");
    }

    /**
     * Retourne la liste d'objets <code>FlatReferentialUnit</code>
     * en fonction d'un critËre de recherche spÈcifique
     * <p>
     * <b>PRECONDITIONS</b> :<br>
     *  - searchFilter est valide (format LDAP: AND des one level)
     *  - searchFilter contient objectClass=flatReferentialObjectClassName (effectuÈ par l'Helper)
     * <p>
     * Si une erreur concernant le volume de retour des donnÈes est dÈclarÈe :
     * <dl>
     * <dd>ARCALimitExceededException</dd>
     * <dd>ARCASizeLimitExceededException</dd>
     * <dd>ARCATimeLimitExceededException</dd>
     * </dl>
     * alors l'exception correspondante est levÈe.
     *
     * @param searchFilter le filtre de la recherche (RFC LDAP)
     *
     * @return la liste d'objets <code>FlatReferentialUnit</code>
     *
     * @exception ARCASystemException En cas d'ÈchÈ.
     * @exception ARCADirectoryException En cas de limite atteinte ou
     * l'opÈration n'est pas supportÈe.
     */
    public List getFlatReferentialUnitByFilter(String searchFilter)
                            throws ARCASystemException, ARCADirectoryException {

        // Searches only one level below the base. The filter must already contain the object-class
        // condition, which is why the factory is called below with check false.
        LDAPSearchResults res = requestController.getLDAPEntriesAllAttributes(
                                            frDescriptor.getBaseId(),
                                            LDAPConnection.SCOPE_ONE, searchFilter);
        // Retourner si vide
        if (!res.hasMoreElements()) {
            // No match is only a warning, not an error. The returned Collections.EMPTY_LIST is
            // immutable.
            ARCALogService.warning(
                new StringBuffer("FlatReferentialUnitDAOPreLoadingOff.getFlatReferentialUnitByFilter()")
                    .append(" - ReferentialName '").append(frDescriptor.getReferentialName()).append("'")
                    .append(" - SearchBase '").append(frDescriptor.getBaseId()).append("'")
                    .append(" - SearchScope '").append(LDAPConnection.SCOPE_ONE).append("'")
                    .append(" - SearchFilter '").append(searchFilter).append("'")
                    .append(" - No result").toString()
            );
            return Collections.EMPTY_LIST;
        }

        // Renvoyer les entrees au format FlatReferentialUnit
        List list = new ArrayList();
        while (res.hasMoreElements()) {
            // Server limits are reported while results are iterated, not by the search call, so
            // the exception is caught around next(). Units converted before the exception are
            // dropped with the list.
            try {
                list.add(referentialUnitFactory.getFlatReferentialUnit(res.next(),false));
            }
            catch(LDAPException exc){
                switch(exc.getLDAPResultCode()){
                    // Each limit maps to its own ARCA exception carrying the configured limit. Any
                    // other result code is logged as an alert and wrapped in an internal
                    // exception.
                    case LDAPException.TIME_LIMIT_EXCEEDED :
                    case LDAPException.LDAP_TIMEOUT :
                        throw new ARCATimeLimitExceededException(timeLimitMS);

                    case LDAPException.SIZE_LIMIT_EXCEEDED :
                        throw new ARCASizeLimitExceededException(sizeLimit);

                    case LDAPException.ADMIN_LIMIT_EXCEEDED :
                        throw new ARCALimitExceededException();

                    default :
                        ARCALogService.alert(
                            new StringBuffer("FlatReferentialUnitDAOPreLoadingOff.getFlatReferentialUnitByFilter()")
                                .append(" - LDAPException {").append(exc.getLDAPResultCode()).append(", ")
                                .append(exc.getLDAPErrorMessage()).append("}").toString()
                        );
                        throw new ARCAInternalException(getClass().getName(), "getFlatReferentialUnitByFilter(String)",exc);
                }
            }
        }
        return list;
    }

    /**
     * Retourne l'objet <code>FlatReferentialUnit</code> identifiÈ par
     *  son ARCAIdentifier
     *
     * @param referentialUnitId l'<code>ARCAIdentifier</code> du  <code>FlatReferentialUnit</code>
     *
     * @return l'objet <code>FlatReferentialUnit</code>
     *
     * @exception ARCASystemException En cas d'ÈchÈ.
     * @exception ARCADirectoryException L'objet n'est pas trouvÈ.
     */
    public FlatReferentialUnit getFlatReferentialUnitById(ARCAIdentifier referentialUnitId)
                            throws ARCASystemException, ARCADirectoryException {

        //Recherche l'entree LDAP (BaseDN)
        LDAPEntry entry = requestController.getLDAPEntryAllAttributes(referentialUnitId);
        // The entry is read directly by its identifier, not through an object-class filter. The
        // factory call below therefore verifies membership and throws ClassCastException for an
        // entry of another kind. A null entry is reported as not found rather than returned.
        if (entry == null) {
                ARCALogService.alert(
                    new StringBuffer("FlatReferentialUnitDAOPreLoadingOff.getFlatReferentialUnitById()")
                        .append(" - Entry '").append(referentialUnitId)
                        .append("' could not be found").toString()
                );
            throw new ARCAObjectNotFoundException(referentialUnitId);
        }
        // Renvoyer les entrees au format FlatReferentialUnit
        return referentialUnitFactory.getFlatReferentialUnit(entry, true);
    }

    /**
     * Retourne la liste de tous les objets <code>FlatReferentialUnit</code>
     * identifiÈs par une liste d'<code>ARCAIdentifier</code>
     *
     * @param idSet la liste des <code>ARCAIdentifier</code>
     *
     * @return la liste des <code>FlatReferentialUnit</code>
     *
     * @exception ARCASystemException En cas d'ÈchÈ.
     * @exception ARCADirectoryException En cas de limite atteinte
     *            ou l'opÈration n'est pas supportÈe.
     */
    public List getFlatReferentialUnitByIdSet(Set idSet)
                            throws ARCASystemException, ARCADirectoryException {

        // An empty set returns without converting identifiers or querying the directory.
        if (idSet.isEmpty())  return Collections.EMPTY_LIST;

        //Computation de la liste des RDN
        List rdnValueList = ARCAUtil.createRDNValueListFromARCAIdSet(idSet);

        //Recupere les <code>ReferentialUnit</code> ‡ partir de leur RDN Value
        return getFlatReferentialUnitByRDNValueList(rdnValueList);
    }

    /**
     * Retourne la liste de tous les objets <code>FlatReferentialUnit</code>
     *
     * @param rdnValueList la Liste des RDN
     *
     * @return la liste des objets <code>FlatReferentialUnit</code>
     *
     * @exception ARCASystemException En cas d'ÈchÈ.
     * @exception ARCADirectoryException En cas de limite atteinte
     *            ou l'opÈration n'est pas supportÈe.
     */
    public List getFlatReferentialUnitByRDNValueList(List rdnValueList)
                            throws ARCASystemException, ARCADirectoryException {

        if (rdnValueList.isEmpty()) return Collections.EMPTY_LIST;

        //Liste des resultats
        List list = new ArrayList();

        //Decoupage de la liste des RDN en paquets de chunkSizeObject objets
        // => une requete LDAP par paquet
        SearchParameters searchParameters = new SearchParameters(frDescriptor.getBaseId(),
                                                                        LDAPConnection.SCOPE_ONE);
        // One LDAP query per chunk of at most chunkSizeObject values. For example, 250 values with
        // a chunk size of 100 give three queries of 100, 100 and 50. Each pass moves fromIndex to
        // toIndex, so the loop ends only when chunkSizeObject is positive.
        for (int fromIndex = 0; fromIndex < rdnValueList.size(); ) {

            //Arguments de recherche
            searchParameters.clear();
            // Clearing first keeps each query's filter limited to the object class and this
            // chunk's RDN values; otherwise the arguments of earlier chunks would accumulate.
            searchParameters.add(frDescriptor.getObjectClassSearchArgument());

            //Set de RDN ‡ traiter
            int toIndex = Math.min(fromIndex + chunkSizeObject, rdnValueList.size());
            // subList is a view of the caller's list, so that list must not be structurally
            // modified while the loop runs.
            List subList = rdnValueList.subList(fromIndex, toIndex);

            //Definition des RDN comme arguments de recherche
            for (Iterator it = subList.iterator(); it.hasNext(); )
                searchParameters.add(new SearchArgument(
                                                frDescriptor.getRDNAttributeName(),
                                                SearchArgument.OP_EQUALS,
                                                it.next()));

            // Recherhce dans le referentiel
            LDAPSearchResults res = requestController.getLDAPEntriesAllAttributes(
                                                            searchParameters.getSearchBaseId(),
                                                            searchParameters.getSearchScope(),
                                                            searchParameters.toFullLDAPFilter());

            // Renvoyer les entrees au format FlatReferentialUnit
            while (res.hasMoreElements())
                try {
                    // check is false because the filter already includes the object-class
                    // argument.
                    list.add(referentialUnitFactory.getFlatReferentialUnit(res.next(), false));
                }
                catch(LDAPException exc){
                    switch(exc.getLDAPResultCode()){
                        // Only the size limit gets its own exception here. Time and administrative
                        // limits fall to the default branch and become internal exceptions.
                        case LDAPException.SIZE_LIMIT_EXCEEDED :
                            throw new ARCASizeLimitExceededException(sizeLimit);
                        default :
                            ARCALogService.alert(
                                new StringBuffer("FlatReferentialUnitDAOPreLoadingOff.getFlatReferentialUnitByRDNValueList()")
                                    .append(" - LDAPException {").append(exc.getLDAPResultCode()).append(", ")
                                    .append(exc.getLDAPErrorMessage()).append("}").toString()
                            );
                            throw new ARCAInternalException(getClass().getName(), "getFlatReferentialUnitByRDNValueList(List)", exc);
                    }
                }

            // Recherche du prochain paquet de RDN
            fromIndex = toIndex;
        } // Fin Decoupage for..
        // Units are in chunk order, and within a chunk in the order the server returns them.
        return list;
    }

} // fin FlatReferentialUnitDAOPreLoadingOff
