/*
 * Gives directory access to Application entries: it creates, updates and deletes them, and finds
 * them by id, id set, name, filter or list of RDN values. The constructor collects the Application
 * DIT and schema info, the role DAO, an ApplicationFactory and the application RDN used to build
 * root domain paths. Each lookup first completes the requested attribute set through
 * searchRulesManager, then queries requestController and wraps every returned entry as an
 * Application through the factory. LDAP errors raised while reading results become time-limit,
 * size-limit, admin-limit or internal ARCA exceptions. Delete and update remove the application
 * from the application cache when that cache is enabled.
 */
package com.pelderio.arca;

import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectDITInfoManager;
import com.pelderio.arca.internal.ObjectSchemaInfo;
import com.pelderio.arca.internal.ObjectSchemaInfoManager;
import com.pelderio.arca.internal.SearchArgument;
import com.pelderio.arca.internal.SearchParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPSearchResults;

class ApplicationDAO extends GenericEntityDAO {
    /**
     * Its base id is the default search base for the overloads that take no searchBaseId, and its
     * RDN attribute name is the attribute compared with application names and RDN values.
     */
    private ObjectDITInfo       applicationDITInfo;
    private ApplicationFactory  applicationFactory;
    /**
     * Appended after the root domain's relative identifier by getRootDomainId to reach the node
     * that holds a root domain's applications.
     */
    private ARCARelativeIdentifier applicationRDN;
    /**
     * Supplies the object class argument that limits name and RDN-list searches to Application
     * entries.
     */
    private ObjectSchemaInfo    applicationSchemaInfo;
    /**
     * Used by deleteApplication to remove an application's roles before the entry itself is
     * removed.
     */
    private RoleDAO             roleDAO ;

    public ApplicationDAO(ARCAContextManager mgr) {
        super(mgr);

        // Any failure, checked or not, is passed on unchanged to the caller.
        try {
            ObjectDITInfoManager objectDITInfoManager = mgr.getObjectDITInfoManager();
            applicationDITInfo = objectDITInfoManager.getObjectDITInfo(Application.class);
            ObjectSchemaInfoManager objectSchemaInfoManager = mgr.getObjectSchemaInfoManager();
            applicationSchemaInfo = objectSchemaInfoManager.getObjectSchemaInfo(Application.class);

            roleDAO = mgr.getObjectDAOManager().getRoleDAO() ;
        // ApplicationFactory's constructor declares the checked ClassNotFoundException, which this
        // constructor does not declare; the surrounding catch lets it escape through sneakyThrow.
        applicationFactory = new ApplicationFactory(mgr);
        applicationRDN = new ARCARelativeIdentifier(mgr.getObjectDITInfoManager().getGenericEntityDomainDITInfo().getApplicationRDN());
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only tells the compiler that this path
            // ends here.
            throw sneakyThrow(thrown);
        }
    }

/*************************************************
 * METHODE createApplication                     *
 *************************************************/

/**
 * Get new Application from attributeSet and add him to global Tree.
 * @param applicationId indentifier of New ARCA Application.
 * @param attributeSet Set Of new attribute for ARCA Application.
 * @param userSession User session.
 * @return new ARCA Application.
 */
public Application createApplication(ARCAIdentifier applicationId, LDAPAttributeSet attributeSet, ARCAUserSession userSession) throws ARCASecurityException, ARCASystemException, ARCADirectoryException
{
    // The entry returned by the controller is wrapped with checkObject false, so the factory does
    // not test its object class.
    return applicationFactory.getApplication(requestController.createLDAPEntry(applicationId, attributeSet, userSession), false);
}

/**********************************************
 * METHODE deleteApplication                  *
 **********************************************/
/**
 * Delete ARCA Application from Directory.
 * Delete all Application roles.
 * @param applicationToDelete ARCA Application to delete.
 * @param userSession User Session.
 */
public void deleteApplication(Application applicationToDelete, ARCAUserSession userSession) throws ARCASecurityException, ARCASystemException, ARCADirectoryException
{
    // Roles are removed first; if that call throws, the application entry and the cache are left
    // as they were.
    roleDAO.deleteAllRoles(applicationToDelete, userSession) ;
    requestController.deleteLDAPEntry(applicationToDelete.getARCAIdentifier(), userSession);
    // The cache is cleared only after the directory delete has returned without throwing; when the
    // cache is off, the delete is the only effect.
    if (mgr.getCacheManager().useApplicationCache())
    {
        mgr.getCacheManager().getApplicationCache().removeApplication(applicationToDelete);
    }
}

/***************************************************
 * METHODE getApplicationByFilter                 *
 ***************************************************/
/**
 * Perform a Search by filter on Directory.
 * @param searchBaseId search base.
 * @param searchScope search scope.
 * @param filter search filter.
 * @param attributeNameSet attributes to retrieved in result.
 * @return List of Application objects.
 */
public List getApplicationByFilter(ARCAIdentifier searchBaseId,int searchScope, String filter, Set attributeNameSet) throws ARCASystemException, ARCADirectoryException
{
    LDAPEntry        ldapEntry = null;
    List             applicationList = new ArrayList();

    // Runs before the search so that the set handed to the controller is the completed one.
    searchRulesManager.completeRequestedAttributeNameSet(attributeNameSet, Application.class);

    LDAPSearchResults results = requestController.getLDAPEntries(searchBaseId, searchScope, filter, attributeNameSet);

    while (results.hasMoreElements())
    {
        try
        {
            // Limit and server errors surface here from next() while results are read; when one is
            // thrown, the entries already collected are discarded with the list.
            ldapEntry = (LDAPEntry)results.next();
            // checkObject is false because the filter alone decides which entries come back; they
            // are not tested against the Application class.
            applicationList.add(applicationFactory.getApplication(ldapEntry, false));
        }
        catch (LDAPException ldapException)
        {
            switch (ldapException.getLDAPResultCode())
            {
                // A server time limit and a client timeout both map to the same exception, which
                // carries the configured timeLimitMS.
                case LDAPException.TIME_LIMIT_EXCEEDED:
                case LDAPException.LDAP_TIMEOUT:
                {
                    throw new ARCATimeLimitExceededException(timeLimitMS);
                }
                case LDAPException.SIZE_LIMIT_EXCEEDED:
                {
                    throw new ARCASizeLimitExceededException(sizeLimit);
                }
                case LDAPException.ADMIN_LIMIT_EXCEEDED:
                {
                    throw new ARCALimitExceededException();
                }
                default:
                {
                    // Only this default branch logs before throwing; the limit cases throw without
                    // logging.
                    ARCALogService.alert(  "ApplicationDAO.getApplicationByFilter() - SearchBase '" + searchBaseId
                                           + "' - Scope " + searchScope + " - Filter '" + filter + "' - LDAPException {"
                                           + ldapException.getLDAPResultCode() + ", " + ldapException.getLDAPErrorMessage() + "}");
                    throw new ARCAInternalException(getClass().getName(), "getApplicationByFilter(ARCAIdentifier, int, String, Set)", ldapException);
                }
            }
        }
    }

    return applicationList;
}

/**********************************************
 * METHODE getApplicationById                 *
 **********************************************/
/**
 * Get Application by his Identifier.
 * @param applicationId Id of Application to search.
 * @return ARCA Application.
 */
public Application getApplicationById(ARCAIdentifier applicationId) throws ARCASystemException, ARCADirectoryException
{
    // A new set is built because the two-argument variant hands it to the rules manager to be
    // completed.
    Set attributeNameSet = new HashSet();

    attributeNameSet.add ( (Object) ARCAObjectDAO.ATTRIBUTE_ALL_USER_ATTRIBUTES );
    return getApplicationById ( applicationId, attributeNameSet );
}

/**
 * Get Application by his Identifier.
 * @param attributeNameSet List of needed attributes.
 * @param applicationId ARCA Application identifier.
 * @return ARCA Application.
 */
public Application getApplicationById(ARCAIdentifier applicationId, Set attributeNameSet) throws ARCASystemException, ARCADirectoryException
{
    // Unlike the search methods, this read wraps with checkObject true, so an entry at this id
    // that is not an Application makes the factory throw ClassCastException.
    searchRulesManager.completeRequestedAttributeNameSet(attributeNameSet, Application.class);
    LDAPEntry ldapEntry = requestController.getLDAPEntry(applicationId, attributeNameSet);
    // A null entry means nothing exists at the id; this is reported as ARCAObjectNotFoundException
    // after a warning, not returned as null.
    if(ldapEntry==null) {
        ARCALogService.warning("ApplicationDAO.getApplicationById() - Application '"
                              +applicationId+"' not found");
        throw new ARCAObjectNotFoundException(applicationId);
    } else
        return applicationFactory.getApplication(ldapEntry, true);
}


/**
 * Get the Applications whose identifiers belong to the given set.
 * @param searchBaseId search base.
 * @param applicationIdSet identifiers of the Applications to retrieve.
 * @param attributeNameSet attributes requested for results.
 * @return List of Application objects.
 */
public List getApplicationByIdSet(ARCAIdentifier searchBaseId, Set applicationIdSet, Set attributeNameSet) throws ARCASystemException,ARCADirectoryException {
    // An empty id set returns the shared immutable empty list at once, without any directory call.
    if(applicationIdSet.isEmpty())
        return Collections.EMPTY_LIST;
    else if(applicationIdSet.size()==1)
        try {
            // A single id is read directly with getApplicationById, so searchBaseId is not used on
            // this path. A non-ARCAIdentifier element, an entry that is not an Application, or a
            // missing entry each give an empty list.
            return ARCAUtil.createListFromObject(getApplicationById((ARCAIdentifier)(applicationIdSet.iterator().next()), attributeNameSet));
        } catch(ClassCastException cce){
                return Collections.EMPTY_LIST;
        } catch(ARCAObjectNotFoundException aonfe) {
                return Collections.EMPTY_LIST;
      }

    // Several ids are turned into RDN values and searched in the subtree under searchBaseId.
    List applicationRDNValueList = ARCAUtil.createRDNValueListFromARCAIdSet(applicationIdSet);
    List applicationList = getApplicationByRDNValueList(searchBaseId,LDAPConnection.SCOPE_SUB,applicationRDNValueList,attributeNameSet);
    if(applicationList.isEmpty())
        return Collections.EMPTY_LIST;
    // An RDN value can match entries other than the requested ones, for example an entry with the
    // same RDN value elsewhere in the subtree. Such entries are dropped here because their
    // identifier is not in applicationIdSet.
    Set tmp = new HashSet();
    for(int i=0;i<applicationList.size();i++) {
        Application application = (Application)applicationList.get(i) ;
        if(applicationIdSet.contains(application.getARCAIdentifier())) {
            tmp.add(application) ;
        }
    }
    // Results come from a HashSet, so they are in no set order.
    return new ArrayList(tmp) ;
}

public List getApplicationByIdSet(Set applicationIdSet, Set attributeNameSet) throws ARCASystemException, ARCADirectoryException {
    // Uses the Application DIT base id as the search base.
    return getApplicationByIdSet(applicationDITInfo.getBaseId(), applicationIdSet, attributeNameSet);
}

/****************************************************
 * METHODE  getApplicationByName                    *
 ****************************************************/
/**
 * Get Application By Name in the specified domain.
 * @param rootDomainName name of Root domain.
 * @param applicationName Application Name.
 * @return ARCA Application.
 */
public Application getApplicationByName(String rootDomainName, String applicationName) throws ARCASystemException, ARCADirectoryException
{
    Set attributesSet = new HashSet();

    attributesSet.add ( (Object) ARCAObjectDAO.ATTRIBUTE_ALL_USER_ATTRIBUTES );
    return getApplicationByName(rootDomainName, applicationName, attributesSet);
}

public Application getApplicationByName(String rootDomainName, String applicationName, Set attributeNameSet) throws ARCASystemException, ARCADirectoryException
{
    searchRulesManager.completeRequestedAttributeNameSet(attributeNameSet, Application.class);
    Application application = null;
    LDAPSearchResults results;

    // Searches the whole subtree below the root domain's application node.
    SearchParameters searchParameters = new SearchParameters(getRootDomainId(rootDomainName), LDAPConnection.SCOPE_SUB);
    searchParameters.add(applicationSchemaInfo.getObjectClassSearchArgument());
    // The RDN attribute is matched with equality on applicationName, next to the object class
    // argument.
    searchParameters.add(new SearchArgument(applicationDITInfo.getRDNAttributeName(), SearchArgument.OP_EQUALS, applicationName));

    results = requestController.getLDAPEntries(searchParameters, attributeNameSet);

    // No match is logged as an alert and reported as ARCAObjectNotFoundException, not returned as
    // null.
    if (!results.hasMoreElements())
    {
        ARCALogService.alert( "ApplicationDAO.getApplicationByName() - RootDomain '" + rootDomainName + "' - ApplicationName ' " + applicationName
                              + "' - Not found");
        throw new ARCAObjectNotFoundException("RootDomain '" + rootDomainName + "' - ApplicationName '" + applicationName + "' - Not found");
    }

    try
    {
        // The first entry is wrapped before the uniqueness test, so a second match still throws
        // and this object is never returned.
        application = applicationFactory.getApplication((LDAPEntry)results.next(), false);

        // nextElement may yield a non-entry element, which this test does not count as a second
        // match. Only a second LDAPEntry raises ARCAObjectNotUniqueException.
        if ((results.hasMoreElements()) && (results.nextElement() instanceof LDAPEntry))
        {
            ARCALogService.alert(  "ApplicationDAO.getApplicationByName() - RootDomain '" + rootDomainName + "' - ApplicationName ' " + applicationName
                                   + "' - More than one result");
            throw new ARCAObjectNotUniqueException("RootDomain '" + rootDomainName + "' - ApplicationName '" + applicationName + "' - More than one result");
        }
    }
    catch (LDAPException ldapException)
    {
        // Every LDAPException is logged here before it is mapped, unlike in
        // getApplicationByFilter, which logs only in its default branch.
        ARCALogService.alert("ApplicationDAO.getApplicationByName() - LDAPException {" + ldapException.getLDAPResultCode() + ", " + ldapException.getLDAPErrorMessage() + "}");

        switch (ldapException.getLDAPResultCode())
        {
            case LDAPException.TIME_LIMIT_EXCEEDED:
            case LDAPException.LDAP_TIMEOUT:
            {
                throw new ARCATimeLimitExceededException(timeLimitMS);
            }
            case LDAPException.SIZE_LIMIT_EXCEEDED:
            {
                throw new ARCASizeLimitExceededException(sizeLimit);
            }
            case LDAPException.ADMIN_LIMIT_EXCEEDED:
            {
                throw new ARCALimitExceededException();
            }
            default:
            {
                throw new ARCAInternalException(getClass().getName(), "getApplicationByName(String, String, ARCAAttributeName[])", ldapException);
            }
        }
    }
    return application;
}

/**
 * Get applications by comparing specified attribute value to a set of values.
 * @param searchBaseId Scope of search.
 * @param searchScope Search scope.
 * @param rdnValueList Values of the rdn to retrieve.
 * @param attributeNameSet Attributes requested for results.
 * @return List of Application objects.
 */
public List getApplicationByRDNValueList(ARCAIdentifier searchBaseId, int searchScope, List rdnValueList, Set attributeNameSet) throws ARCASystemException, ARCADirectoryException
{
    // An empty list returns the immutable empty list before the attribute set is completed or any
    // search is made.
    if (rdnValueList.isEmpty())
    {
        return Collections.EMPTY_LIST;
    }
    else
    {
        searchRulesManager.completeRequestedAttributeNameSet(attributeNameSet, Application.class);
        List               applicationList = new ArrayList();
        SearchParameters   searchParameters = new SearchParameters(searchBaseId, searchScope);
        List               tempRDNValueList;
        LDAPEntry          ldapEntry = null;

        // Values are searched in chunks of chunkSizeObject, one search per chunk. Example: 25
        // values with a chunk size of 10 give the ranges 0 to 10, 10 to 20 and 20 to 25, which is
        // three searches.
        for (int chunkStartIndex = 0, chunkEndIndex; chunkStartIndex < rdnValueList.size(); chunkStartIndex = chunkEndIndex)
        {
            // The same SearchParameters object is reused for every chunk, so it must be cleared
            // first. Without this, arguments from earlier chunks would pile up in later filters.
            searchParameters.clear();
            searchParameters.add(applicationSchemaInfo.getObjectClassSearchArgument());

            chunkEndIndex = Math.min(chunkStartIndex + chunkSizeObject, rdnValueList.size());
            tempRDNValueList = rdnValueList.subList(chunkStartIndex, chunkEndIndex);

            for (Iterator rdnValueIterator = tempRDNValueList.iterator(); rdnValueIterator.hasNext();)
            {
                // Adds one equality argument on the RDN attribute for each value in the current
                // chunk.
                searchParameters.add(new SearchArgument(applicationDITInfo.getRDNAttributeName(), SearchArgument.OP_EQUALS, rdnValueIterator.next()));
            }

            LDAPSearchResults results = requestController.getLDAPEntries(searchParameters.getSearchBaseId(), searchParameters.getSearchScope(),
                                                                         searchParameters.toFullLDAPFilter(), attributeNameSet);

            while (results.hasMoreElements())
            {
                try
                {
                    ldapEntry = (LDAPEntry)results.next();
                    // Results from every chunk are appended to one list, with no removal of
                    // duplicates.
                    applicationList.add(applicationFactory.getApplication(ldapEntry, false));
                }
                catch (LDAPException ldapException)
                {
                    switch (ldapException.getLDAPResultCode())
                    {
                        case LDAPException.TIME_LIMIT_EXCEEDED:
                        case LDAPException.LDAP_TIMEOUT:
                        {
                            throw new ARCATimeLimitExceededException(timeLimitMS);
                        }
                        case LDAPException.SIZE_LIMIT_EXCEEDED:
                        {
                            throw new ARCASizeLimitExceededException(sizeLimit);
                        }
                        case LDAPException.ADMIN_LIMIT_EXCEEDED:
                        {
                            throw new ARCALimitExceededException();
                        }
                        default:
                        {
                            ARCALogService.alert("ApplicationDAO.getApplicationByRDNValueList() - LDAPException {" + ldapException.getLDAPResultCode() + ", " + ldapException.getLDAPErrorMessage() + "}");
                            throw new ARCAInternalException(getClass().getName(), "getApplicationByRDNValues(List, Set)", ldapException);
                        }
                    }
                }
            }
        }
        return applicationList;
    }
}

public List getApplicationByRDNValueList(List rdnValueList, Set attributeNameSet) throws ARCASystemException, ARCADirectoryException {
    // Defaults to the Application DIT base id and a subtree search.
    return getApplicationByRDNValueList(applicationDITInfo.getBaseId(), LDAPConnection.SCOPE_SUB, rdnValueList, attributeNameSet);
}

/**********************************************
 * METHODE  getRootDomainId                   *
 **********************************************/
/**
 * Get Identifier of Tree Domain by Name.
 * @param rootDomainName Name of Domain.
 * @return ARCA Identifier of Domain.
 */
public ARCAIdentifier getRootDomainId(String rootDomainName)
{
    ARCAIdentifier id;

    // Builds the id from three steps: the domain base id, then a child whose RDN attribute equals
    // rootDomainName, then applicationRDN below it. For example, root name Sales gives base, then
    // Sales, then the application node. This is the same path
    // ApplicationDomainBrowserImpl.getDomainByRootName builds.
    id = genericEntityDomainDITInfo.getBaseId();
    id = id.add(new ARCARelativeIdentifier(genericEntityDomainDITInfo.getRDNAttributeName(), rootDomainName));
    id = id.add(applicationRDN);
    return id;
}
/*************************************************
 * METHODE updateApplication                    *
 *************************************************/
/**
 * Update Modified Application.
 * @param applicationToUpdate Application to update.
 * @param ldapModificationSet Modification of new Attributes of Application.
 * @param userSession User session.
 */
public void updateApplication(Application applicationToUpdate, LDAPModificationSet ldapModificationSet, ARCAUserSession userSession) throws ARCASecurityException, ARCASystemException, ARCADirectoryException
{
    requestController.updateLDAPEntry(applicationToUpdate.getARCAIdentifier(), ldapModificationSet, userSession);
    // The cache is cleared only after updateLDAPEntry returns without throwing; if the update
    // throws, the cached application stays.
    if (mgr.getCacheManager().useApplicationCache())
    {
        mgr.getCacheManager().getApplicationCache().removeApplication(applicationToUpdate);
    }
}

/**
 * Rethrows any throwable, checked ones included, without declaring it.
 */
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is erased at run time, so this cast checks nothing and the original throwable, checked or
    // not, is thrown unchanged. The RuntimeException return type only lets callers write throw
    // sneakyThrow(...).
    throw (T) thrown;
}
}
