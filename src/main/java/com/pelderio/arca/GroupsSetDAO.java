package com.pelderio.arca;

import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectSchemaInfo;
import com.pelderio.arca.internal.SearchArgument;
import com.pelderio.arca.internal.SearchParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.LDAPv2;

/**
 * GroupsSetDAO is the data access object for all GroupsSet specific operations.
 */
class GroupsSetDAO extends GenericEntityDAO {
    private GroupDAO groupDAO;
    private ObjectDITInfo groupsSetDITInfo;
    private GroupsSetFactory groupsSetFactory;
    private ARCARelativeIdentifier groupsSetRDN;
    private ObjectSchemaInfo groupsSetSchemaInfo;

    /**
     * Constructor with the ARCAContextManager
     * 
     * @param mgr ARCAContextManager
     */
    public GroupsSetDAO(ARCAContextManager mgr) {
        super(mgr);

        try {
            //----- Cached data
            groupsSetDITInfo = mgr.getObjectDITInfoManager()
                .getObjectDITInfo(GroupsSet.class);
            groupsSetSchemaInfo = mgr.getObjectSchemaInfoManager()
                .getObjectSchemaInfo(GroupsSet.class);

            //----- DAOs and Factories
            groupDAO = mgr.getObjectDAOManager().getGroupDAO();
            groupsSetFactory = new GroupsSetFactory(mgr);

            //----- RDN
            groupsSetRDN = new ARCARelativeIdentifier(mgr
                .getObjectDITInfoManager().getGenericEntityDomainDITInfo()
                .getGroupsSetRDN());
        } catch (Throwable exc) {
            // Rethrows any failure, checked or not, unchanged, so this constructor need not
            // declare the checked ClassNotFoundException the GroupsSetFactory constructor can
            // throw.
            throw sneakyThrow(exc);
        }
    }

    /**
     * Creates a GroupsSet.
     * 
     * @param groupsSetId   id of GroupsSet
     * @param attributeSet attributeSet of new GroupsSet
     * @param userSession ARCAUserSession
     * @return the new GroupsSet
     * @throws ARCASecurityException ARCASecurityException
     * @throws ARCASystemException ARCASystemException
     * @throws ARCADirectoryException ARCADirectoryException
     */
    public GroupsSet createGroupsSet(ARCAIdentifier groupsSetId,
            LDAPAttributeSet attributeSet, ARCAUserSession userSession)
            throws ARCASecurityException,
            ARCASystemException, ARCADirectoryException {

        // false skips the objectClass check on the entry just created.
        return groupsSetFactory.getGroupsSet(requestController.createLDAPEntry(
            groupsSetId, attributeSet, userSession), false);
    }

    /**
     * Deletes a GroupsSet.
     * 
     * @param groupsSet GroupsSet to be deleted
     * @param userSession ARCAUserSession
     * @throws ARCASystemException ARCASystemException
     * @throws ARCADirectoryException ARCADirectoryException
     * @throws ARCASecurityException ARCASecurityException
     */
    public void deleteGroupsSet(GroupsSet groupsSet,
            ARCAUserSession userSession) throws ARCASystemException,
            ARCADirectoryException, ARCASecurityException {

        //----- Deletes all Groups of this GroupsSet
        groupDAO.deleteAllGroups(groupsSet, userSession);

        //----- Deletes this GroupsSet
        requestController.deleteLDAPEntry(groupsSet.getARCAIdentifier(),
            userSession);

        //----- Removes from cache (IfAny)
        if (mgr.getCacheManager().useGroupsSetCache()) {
            // Runs only after the groups and then the GroupsSet entry were deleted, in that order;
            // if either deletion throws, the cached object is left in place.
            mgr.getCacheManager().getGroupsSetCache().removeObject(groupsSet);
        }
    }

    /**
     * Returns a List of GroupsSets matching the specified filter.
     * 
     * @param searchBaseId search base id
     * @param searchScope search scope
     * @param ldapFilter ldap filter
     * @param attributeSet attribute set
     * @return list of GroupsSets
     * 
     * @throws ARCASystemException ARCASystemException
     * @throws ARCADirectoryException ARCADirectoryException
     */
    public List getGroupsSetByFilter(ARCAIdentifier searchBaseId,
            int searchScope, String ldapFilter, Set attributeSet)
            throws ARCASystemException,
            ARCADirectoryException {

        //----- Completes the requested attributeSet
        searchRulesManager.completeRequestedAttributeNameSet(attributeSet,
            GroupsSet.class);

        //----- List of GroupsSets to be returned
        List groupsSetList = new ArrayList();

        //----- Retrieves the GroupsSets
        LDAPSearchResults results = requestController.getLDAPEntries(
            searchBaseId, searchScope, ldapFilter, attributeSet);

        // Failures surface per entry from results.next(); the first one aborts the whole call and
        // entries already collected are discarded.
        while (results.hasMoreElements()) {
            try {
                // false skips the objectClass check, so the filter alone decides which entries
                // become GroupsSets.
                groupsSetList.add(groupsSetFactory.getGroupsSet(
                    results.next(), false));
            } catch (LDAPException exc) {
                // Result codes 3, 4, 11 and 85 map to limit exceptions; any other code is logged
                // with base, scope and filter, then wrapped as an internal error.
                switch (exc.getLDAPResultCode()) {
                    case LDAPException.TIME_LIMIT_EXCEEDED: //3
                        throw new ARCATimeLimitExceededException(timeLimitMS);

                    case LDAPException.SIZE_LIMIT_EXCEEDED: //4
                        throw new ARCASizeLimitExceededException(sizeLimit);

                    case LDAPException.ADMIN_LIMIT_EXCEEDED: //11
                        throw new ARCALimitExceededException();

                    // Code 85 is reported as a time-limit failure, the same as code 3.
                    case LDAPException.LDAP_TIMEOUT:
                        throw new ARCATimeLimitExceededException(timeLimitMS);

                    default:
                        ARCALogService.alert(
                            new StringBuffer("GroupsSetDAO.getGroupsSetByFilter() - SearchBase '")
                                .append(searchBaseId)
                                .append("' - Scope ")
                                .append(searchScope)
                                .append(" - Filter '")
                                .append(ldapFilter)
                                .append("' - LDAPException {")
                                .append(exc.getLDAPResultCode())
                                .append(", ")
                                .append(exc.getLDAPErrorMessage()).append("}")
                                .toString());
                        throw new ARCAInternalException(getClass().getName(),
                            "getGroupsSetByFilter(ARCAIdentifier, int, String, Set)",
                            exc);
                }
            }
        }

        return groupsSetList;
    }

    /**
     * Returns a GroupsSet. throws ARCAObjectNotFound exception if not found
     * 
     * @param groupsSetId the groupsSetId to get
     * @param attributeSet attribute set
     * @return GroupsSet
     * 
     * @throws ARCASystemException ARCASystemException
     * @throws ARCADirectoryException ARCADirectoryException
     */
    public GroupsSet getGroupsSetById(ARCAIdentifier groupsSetId,
            Set attributeSet) throws ARCASystemException,
            ARCADirectoryException {

        //----- Completes the requested attributeSet
        searchRulesManager.completeRequestedAttributeNameSet(attributeSet,
            GroupsSet.class);

        // A null result means no entry exists at this identifier.
        LDAPEntry ldapEntry = requestController.getLDAPEntry(groupsSetId,
            attributeSet);

        if (ldapEntry == null) {
            ARCALogService
                .warning(new StringBuffer("GroupsSetDAO.getGroupsSetById() - GroupsSet '")
                    .append(groupsSetId).append("' not found").toString());
            throw new ARCAObjectNotFoundException(groupsSetId);
        }

        // true checks the objectClass, so an entry at this id that is not a GroupsSet throws
        // ClassCastException from the factory.
        return groupsSetFactory.getGroupsSet(ldapEntry, true);
    }

    /**
     * Returns the List of GroupsSets that matches the GroupsSetId contained in
     * the GroupsSetIdSet
     * 
     * @param searchBaseId ARCAIdentifier
     * @param groupsSetIdSet the groupsSetIdSet
     * @param attributeSet attributeSet
     * @return Return List<GroupsSet>
     * 
     * @throws ARCASystemException exception
     * @throws ARCADirectoryException exception
     */
    public List getGroupsSetByIdSet(ARCAIdentifier searchBaseId,
            Set groupsSetIdSet, Set attributeSet) throws ARCASystemException,
            ARCADirectoryException {

        // Returns the shared immutable empty list, so callers must not add to the result; the same
        // holds for every empty return below.
        if (groupsSetIdSet.isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        // ----- Single GroupsSet
        if (groupsSetIdSet.size() == 1) {
            // One id is fetched directly by identifier instead of by an RDN search.
            try {
                return ARCAUtil.createListFromObject(getGroupsSetById(
                    (ARCAIdentifier) groupsSetIdSet.iterator().next(),
                    attributeSet));
            } catch (ClassCastException exc) {
                // Covers both a set element that is not an ARCAIdentifier and an entry that fails
                // the objectClass check; like not-found, it yields an empty list instead of an
                // exception.
                return Collections.EMPTY_LIST;
            } catch (ARCAObjectNotFoundException exc) {
                return Collections.EMPTY_LIST;
            }
        }

        // ----- Constructs List of GroupsSet ID RDN Value
        List groupsSetRDNValueList = ARCAUtil
            .createRDNValueListFromARCAIdSet(groupsSetIdSet);

        // ----- List of GroupsSet
        List groupsSetList = getGroupsSetByRDNValueList(searchBaseId,
            LDAPv2.SCOPE_SUB, groupsSetRDNValueList,
            attributeSet);

        if (groupsSetList.isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        // ----- Checks Id Set
        Set groupsSetSet = new HashSet();
        GroupsSet groupsSet;
        // The search matches RDN values only, so entries with a requested value but another full
        // identifier can be returned; only identifiers present in groupsSetIdSet are kept.
        for (int i = 0; i < groupsSetList.size(); i++) {
            groupsSet = (GroupsSet) groupsSetList.get(i);
            if (groupsSetIdSet.contains(groupsSet.getARCAIdentifier())) {
                groupsSetSet.add(groupsSet);
            }
        }

        // The HashSet drops duplicates returned by separate chunks; the order of the returned list
        // is unspecified.
        return new ArrayList(groupsSetSet);
    }

    /**
     * Returns a List of GroupsSets and within a specified groupsSetIdSet
     * 
     * @param groupsSetIdSet Set a set of id
     * @param attributeSet the requested attributes
     * 
     * @return GroupsSetList
     * @throws ARCADirectoryException ARCADirectoryException
     * @throws ARCASystemException ARCASystemException
     * 
     */
    public List getGroupsSetByIdSet(Set groupsSetIdSet, Set attributeSet)
            throws ARCASystemException, ARCADirectoryException {

        // Searches from the GroupsSet base identifier held in groupsSetDITInfo.
        return getGroupsSetByIdSet(groupsSetDITInfo.getBaseId(),
            groupsSetIdSet, attributeSet);
    }

    /**
     * 
     * @param rootDomain
     *            String
     * @param groupsSetName
     *            String
     * @return GroupsSet
     * @throws ARCASystemException
     * @throws ARCADirectoryException
     */
    public GroupsSet getGroupsSetByName(String rootDomain, String groupsSetName)
            throws ARCASystemException, ARCADirectoryException {

        //----- Default attributeSet to return
        Set attributeSet = new HashSet();
        // By default all user attributes are requested.
        attributeSet.add(ARCAObjectDAO.ATTRIBUTE_ALL_USER_ATTRIBUTES);

        return getGroupsSetByName(rootDomain, groupsSetName, attributeSet);
    }

    /**
     * Retrieve a GroupsSet by Name.
     * 
     * @param rootDomain root domain
     * @param groupsSetName groupsSet name
     * @param attributeSet attribute set
     * @return retrieves a GroupsSet
     * @throws ARCASystemException ARCASystemException
     * @throws ARCADirectoryException ARCADirectoryException
     */
    public GroupsSet getGroupsSetByName(String rootDomain,
            String groupsSetName, Set attributeSet) throws ARCASystemException,
            ARCADirectoryException {

        //----- Completes the requested attributeSet
        searchRulesManager.completeRequestedAttributeNameSet(attributeSet,
            GroupsSet.class);

        // Searches the whole subtree under the root domain's groups-set node.
        SearchParameters searchParameters = new SearchParameters(
            getRootDomainId(rootDomain), LDAPv2.SCOPE_SUB);
        LDAPSearchResults results;

        //----- Search rules for object class
        searchParameters.add(groupsSetSchemaInfo
            .getObjectClassSearchArgument());

        //----- Search rule for groupsSet name
        searchParameters.add(new SearchArgument(groupsSetDITInfo
            .getRDNAttributeName(), SearchArgument.OP_EQUALS,
            groupsSetName));

        //----- Retrieves the GroupsSet
        results = requestController.getLDAPEntries(searchParameters
            .getSearchBaseId(), searchParameters.getSearchScope(),
            searchParameters.toFullLDAPFilter(), attributeSet);

        //----- Checks if retrieves exactly one GroupsSet
        if (!results.hasMoreElements()) {
            ARCALogService
                .alert(
                    new StringBuffer("GroupsSetDAO.getGroupsSetByName() - RootDomain '")
                        .append(rootDomain).append(
                            "' - GroupsSetName ' ").append(groupsSetName)
                        .append("' - Not found").toString());
            // Zero matching entries is reported as not found.
            throw new ARCAObjectNotFoundException(new StringBuffer(
                "RootDomain '").append(rootDomain).append(
                "' - GroupsSetName '").append(groupsSetName).append(
                "' - Not found").toString());
        }

        // Exactly one entry is read before checking for a second; a failure while reading it maps
        // result codes as in getGroupsSetByFilter, but every code is logged first.
        LDAPEntry ldapEntry = null;
        try {
            ldapEntry = (LDAPEntry) results.next();
        } catch (LDAPException exc) {
            ARCALogService.alert(new StringBuffer(
                "GroupsSetDAO.getGroupsSetByName() - LDAPException {").append(
                exc.getLDAPResultCode()).append(", ").append(
                exc.getLDAPErrorMessage()).append("}").toString());

            switch (exc.getLDAPResultCode()) {
                case LDAPException.TIME_LIMIT_EXCEEDED: //3
                    throw new ARCATimeLimitExceededException(timeLimitMS);

                case LDAPException.SIZE_LIMIT_EXCEEDED: //4
                    throw new ARCASizeLimitExceededException(sizeLimit);

                case LDAPException.ADMIN_LIMIT_EXCEEDED: //11
                    throw new ARCALimitExceededException();

                case LDAPException.LDAP_TIMEOUT:
                    throw new ARCATimeLimitExceededException(timeLimitMS);

                default:
                    throw new ARCAInternalException(this.getClass().getName(),
                        "getGroupsSetByName(String, String, ARCAAttributeName[])",
                        exc);
            }
        }
        // A further element counts as a duplicate only when it is an LDAPEntry; any other element
        // type is ignored.
        if (results.hasMoreElements()
            && (results.nextElement() instanceof LDAPEntry)) {
            ARCALogService
                .alert(
                    new StringBuffer("GroupsSetDAO.getGroupsSetByName() - RootDomain '")
                        .append(rootDomain).append(
                            "' - GroupsSetName ' ").append(groupsSetName)
                        .append("' - More than one result").toString());
            // Two or more matching entries for one name are reported as not unique rather than
            // choosing one.
            throw new ARCAObjectNotUniqueException(new StringBuffer(
                "RootDomain '").append(rootDomain).append(
                "' - GroupsSetName '").append(groupsSetName).append(
                "' - More than one result").toString());
        }

        //----- Returns the retrieved GroupsSet
        return groupsSetFactory.getGroupsSet(ldapEntry, false);
    }

    /**
     * Returns the List of GroupsSets that matches the GroupsSetId contained in
     * the GroupsSetRDNValueList
     * 
     * @param searchBaseId
     *            ARCAIdentifier
     * @param searchScope
     *            int
     * @param groupsSetRDNValueList
     *            List
     * @param attributeSet
     *            Set
     * 
     * @return List<GroupsSet>
     * 
     * @throws ARCASystemException
     *             exception
     * @throws ARCADirectoryException
     *             exception
     */
    public List getGroupsSetByRDNValueList(ARCAIdentifier searchBaseId,
            int searchScope, List groupsSetRDNValueList, Set attributeSet)
            throws ARCASystemException, ARCADirectoryException {

        // Returns before completing attributeSet, so the caller's set is left untouched on empty
        // input.
        if (groupsSetRDNValueList.isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        //----- Completes the requested attributeSet
        searchRulesManager.completeRequestedAttributeNameSet(attributeSet,
            GroupsSet.class);

        List groupsSetList = new ArrayList();
        LDAPSearchResults results;

        //----- Search parameters
        SearchParameters searchParameters = new SearchParameters(
            searchBaseId, searchScope);
        List chunkList;
        int maxIndex;

        //----- Search GroupsSets by chunk
        for (int fromIndex = 0; fromIndex < groupsSetRDNValueList.size(); fromIndex = maxIndex) {
            // Cleared every round so arguments from the previous chunk are not carried into this
            // search; the objectClass argument is therefore added again.
            searchParameters.clear();

            //----- Searchs rule for object class
            searchParameters.add(groupsSetSchemaInfo
                .getObjectClassSearchArgument());

            //----- Searchs rules for the GroupsSet RDN value list
            maxIndex = Math.min(fromIndex + chunkSizeObject,
                groupsSetRDNValueList.size());

            // With chunkSizeObject 50 and 120 values the chunks are 0-50, 50-100 and 100-120,
            // giving three searches. chunkSizeObject must be positive, otherwise maxIndex equals
            // fromIndex and the loop never advances.
            chunkList = groupsSetRDNValueList.subList(fromIndex, maxIndex);

            for (Iterator values = chunkList.iterator(); values.hasNext();) {
                searchParameters.add(new SearchArgument(groupsSetDITInfo
                    .getRDNAttributeName(), SearchArgument.OP_EQUALS,
                    values.next()));
            }

            //----- Retrieves the GroupsSets
            results = requestController.getLDAPEntries(searchParameters
                .getSearchBaseId(), searchParameters.getSearchScope(),
                searchParameters.toFullLDAPFilter(), attributeSet);

            // Results of all chunks are appended in search order; no duplicates are removed here.
            while (results.hasMoreElements()) {
                try {
                    groupsSetList.add(groupsSetFactory.getGroupsSet(results
                        .next(), false));
                } catch (LDAPException exc) {
                    // Result codes are mapped as in getGroupsSetByFilter; the first failure aborts
                    // all remaining chunks.
                    switch (exc.getLDAPResultCode()) {
                        case LDAPException.TIME_LIMIT_EXCEEDED: //3
                            throw new ARCATimeLimitExceededException(timeLimitMS);

                        case LDAPException.SIZE_LIMIT_EXCEEDED: //4
                            throw new ARCASizeLimitExceededException(sizeLimit);

                        case LDAPException.ADMIN_LIMIT_EXCEEDED: //11
                            throw new ARCALimitExceededException();

                        case LDAPException.LDAP_TIMEOUT:
                            throw new ARCATimeLimitExceededException(timeLimitMS);

                        default:
                            ARCALogService
                                .alert(new StringBuffer("GroupsSetDAO.getGroupsSetByRDNValueList() - LDAPException {")
                                    .append(exc.getLDAPResultCode()).append(
                                        ", ").append(exc.getLDAPErrorMessage())
                                    .append("}").toString());
                            throw new ARCAInternalException(this.getClass()
                                .getName(),
                                "getGroupsSetByRDNValueList(List, Set)", exc);
                    }
                }
            }
        }

        return groupsSetList;
    }

    /**
     * Returns the List of GroupsSets that matches the GroupsSetRDNValueList.
     * The research starts on the base domain
     * 
     * @param groupsSetRDNValueList
     *            List<String>
     * @param attributeSet
     *            Set
     * @return List List<GroupsSet>
     * @throws ARCASystemException
     *             exception
     * @throws ARCADirectoryException
     *             exception
     */
    public List getGroupsSetByRDNValueList(List groupsSetRDNValueList,
            Set attributeSet) throws ARCASystemException,
            ARCADirectoryException {

        // Always searches the whole subtree below the GroupsSet base identifier.
        return getGroupsSetByRDNValueList(groupsSetDITInfo.getBaseId(),
            LDAPv2.SCOPE_SUB, groupsSetRDNValueList,
            attributeSet);
    }

    /**
     * Returns the RootDomainId (CV) for the specified rootName.
     * 
     * @param rootName String
     */
    public ARCAIdentifier getRootDomainId(String rootName) {
        // The identifier is the generic entity domain base, then the RDN naming the root, then
        // groupsSetRDN; GroupsSetDomainBrowserImpl.getDomainByRootName builds the same identifier.
        ARCAIdentifier parentId = genericEntityDomainDITInfo.getBaseId();
        ARCAIdentifier groupsSetDomainId = parentId
            .add(new ARCARelativeIdentifier(genericEntityDomainDITInfo
                .getRDNAttributeName(), rootName));
        groupsSetDomainId = groupsSetDomainId.add(groupsSetRDN);
        return groupsSetDomainId;
    }

    /**
     * Allows to modify a groupsSet attributes
     * 
     * @param groupsSet the groupsSet to modify
     * @param modificationSet LDAPModificationSet
     * @param userSession ARCAUserSession
     */
    public void updateGroupsSet(GroupsSet groupsSet,
            LDAPModificationSet modificationSet, ARCAUserSession userSession)
            throws ARCASecurityException,
            ARCASystemException, ARCADirectoryException {

        requestController.updateLDAPEntry(groupsSet.getARCAIdentifier(),
            modificationSet, userSession);

        //----- Removes from cache (IfAny)
        if (mgr.getCacheManager().useGroupsSetCache()) {
            // Invalidated only after the directory update succeeded, so the next read reloads the
            // entry; a failed update leaves the cache unchanged.
            mgr.getCacheManager().getGroupsSetCache().removeObject(groupsSet);
        }
    }

    /**
     * Rethrows the given throwable unchanged, even if it is a checked
     * exception not declared by the caller.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(
            Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)"; this
        // method never returns.
        throw (T) thrown;
    }
}
