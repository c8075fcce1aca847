/*
 * Wraps directory operations on person entries so that callers get Person objects instead of raw
 * LDAP entries. The constructor caches the person DIT info, schema info, IPN attribute name,
 * factory and move attribute sets from the context manager, and every later method relies on
 * these. Each read first lets searchRulesManager complete the requested attribute names, then
 * queries through requestController, and turns each returned entry into a Person through
 * personFactory without the object-class check. LDAPException result codes raised while reading
 * results are mapped to ARCA limit exceptions or wrapped as internal errors. RDN-value lookups are
 * split into several searches of at most chunkSizeObject values each.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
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
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPSearchResults;

/**
 * Person data access built on the inherited requestController, searchRulesManager and limit
 * fields.
 */
class PersonDAO extends ARCAObjectDAO {
  /**
   * Class constructor.
   * 
   * @param mgr
   *            Reference to Context Manager
   */
  public PersonDAO(ARCAContextManager mgr) {
    super(mgr);
    // Any Throwable from these lookups, including the ClassNotFoundException that the
    // PersonFactory constructor declares, is rethrown unchanged, so the constructor needs no
    // throws clause.
    try {
      personDITInfo = mgr.getObjectDITInfoManager().getObjectDITInfo(Person.class);
      personSchemaInfo = mgr.getObjectSchemaInfoManager().getObjectSchemaInfo(Person.class);
      personFactory = new PersonFactory(mgr);
      ipnAttributeName = mgr.getObjectSchemaInfoManager().getPersonSchemaInfo().getIPNAttributeName();
      moveOperationalAttributeNameSet = mgr.getManagementManager().getPersonManagementInfo()
          .getMoveOperationalAttributeNameSet();
      moveUniqueAttributeNameSet = mgr.getManagementManager().getPersonManagementInfo()
          .getMoveUniqueAttributeNameSet();
    } catch (Throwable undeclared) {
      // rethrowUnchecked never returns; the leading throw only tells the compiler that the
      // constructor ends here.
      throw rethrowUnchecked(undeclared);
    }
  }

  /**
   * Create a new person
   */
  public Person createPerson(ARCAIdentifier personId, LDAPAttributeSet personAttributeSet,
      ARCAUserSession userSession)
      throws ARCASecurityException, ARCASystemException, ARCADirectoryException {
    // After the entry is created it is read back with all user attributes plus whatever the search
    // rules add, so the returned Person holds what the directory stored, not just the attributes
    // that were sent.
    requestController.createLDAPEntry(personId, personAttributeSet, userSession);
    Set attrNameSet = new HashSet();
    attrNameSet.add(ARCAObjectDAO.ATTRIBUTE_ALL_USER_ATTRIBUTES);
    searchRulesManager.completeRequestedAttributeNameSet(attrNameSet, Person.class);
    LDAPEntry entry = requestController.getLDAPEntry(personId, attrNameSet, userSession);
    // false skips the factory's isExpectedObject check, so no ClassCastException is raised here.
    return personFactory.getPerson(entry, false);
  }

  /**
   * Get persons that match the filter string.
   */
  public List getPersonsByFilter(ARCAIdentifier searchBaseId, int searchScope, String searchFilter,
      Set personAttrNameSet, ARCAUserSession userSession, int sizeLimit)
      throws ARCASystemException, ARCADirectoryException {
    // The requested names are completed with the Person search rules before the set is handed to
    // the search.
    searchRulesManager.completeRequestedAttributeNameSet(personAttrNameSet, Person.class);
    LDAPSearchResults res = requestController.getLDAPEntries(searchBaseId, searchScope,
        searchFilter, personAttrNameSet, userSession, sizeLimit);
    // No match returns the shared immutable Collections.EMPTY_LIST, while a match returns a new
    // ArrayList, so callers must not add to the result.
    if (!res.hasMoreElements()) {
      return Collections.EMPTY_LIST;
    }
    List list = new ArrayList();
    while (res.hasMoreElements()) {
      try {
        list.add(personFactory.getPerson(res.next(), false));
      } catch (LDAPException exc) {
        // Errors reach this loop when res.next() is called, and the persons already collected are
        // dropped. A size-limit error reports this call's sizeLimit argument, and both time-limit
        // codes report timeLimitMS.
        switch (exc.getLDAPResultCode()) {
        case LDAPException.SIZE_LIMIT_EXCEEDED:
          // The exception reports the sizeLimit argument of this call.
          throw new ARCASizeLimitExceededException(sizeLimit);
        case LDAPException.TIME_LIMIT_EXCEEDED:
        case LDAPException.LDAP_TIMEOUT:
          throw new ARCATimeLimitExceededException(timeLimitMS);
        case LDAPException.ADMIN_LIMIT_EXCEEDED:
          throw new ARCALimitExceededException();
        default:
          // Only unmapped result codes are logged before being wrapped.
          ARCALogService.alert(new StringBuffer().append("PersonDAO.getPersonsByFilter() - LDAPException {").append(
              exc.getLDAPResultCode()).append(", ").append(exc.getLDAPErrorMessage()).append("}")
              .toString());
          throw new ARCAInternalException(getClass().getName(),
              "getPersonsByFilter(String, Set)", exc);
        }
      }
    }
    return list;
  }

  /**
   * Get the person corresponding to the given IPN
   * 
   * @param ipn
   *            The given IPN
   * @param personAttributeNameSet
   *            The requested attributes
   */
  public Person getPersonByIPN(String ipn, Set personAttributeNameSet)
      throws ARCASystemException, ARCADirectoryException {
    // The search starts at the person base with subtree scope and ANDs nothing from a user
    // session: the four-argument getLDAPEntries overload is used here.
    searchRulesManager.completeRequestedAttributeNameSet(personAttributeNameSet, Person.class);
    SearchParameters searchParameters = new SearchParameters(personDITInfo.getBaseId(),
        LDAPConnection.SCOPE_SUB);
    searchParameters.add(personSchemaInfo.getObjectClassSearchArgument());
    searchParameters.add(new SearchArgument(ipnAttributeName,
        SearchArgument.OP_EQUALS, ipn));
    LDAPSearchResults res = requestController.getLDAPEntries(searchParameters.getSearchBaseId(),
        searchParameters.getSearchScope(), searchParameters.toFullLDAPFilter(),
        personAttributeNameSet);
    // An IPN with no matching entry yields null, not an exception.
    if (!res.hasMoreElements()) {
      return null;
    }
    try {
      LDAPEntry entry = res.next();
      // Reads one more element to test uniqueness. Only a second LDAPEntry counts: for example,
      // two entries with the same IPN log an alert and throw ARCAObjectNotUniqueException, while
      // any other kind of element is ignored and the first entry is returned.
      if (res.hasMoreElements()) {
        Object nextRes = res.nextElement();
        if (nextRes instanceof LDAPEntry) {
          ARCALogService.alert(new StringBuffer().append("PersonDAO.getPersonByIPN() - IPN '")
              .append(ipn).append("' - More than one result").toString());
          throw new ARCAObjectNotUniqueException(new StringBuffer().append("IPN '").append(ipn)
              .append("' is not unique").toString());
        }
      }
      return personFactory.getPerson(entry, false);
    } catch (LDAPException exc) {
      // Unlike getPersonsByFilter, every LDAPException is logged here before it is mapped.
      ARCALogService.alert(new StringBuffer().append("PersonDAO.getPersonByIPN() - LDAPException {")
          .append(exc.getLDAPResultCode()).append(", ").append(exc.getLDAPErrorMessage()).append(
              "}").toString());
      switch (exc.getLDAPResultCode()) {
      case LDAPException.SIZE_LIMIT_EXCEEDED:
        // There is no size-limit argument in this method, so the sizeLimit field is reported.
        throw new ARCASizeLimitExceededException(this.sizeLimit);
      case LDAPException.TIME_LIMIT_EXCEEDED:
      case LDAPException.LDAP_TIMEOUT:
        throw new ARCATimeLimitExceededException(timeLimitMS);
      case LDAPException.ADMIN_LIMIT_EXCEEDED:
        throw new ARCALimitExceededException();
      default:
        throw new ARCAInternalException(getClass().getName(), "getPersonByIPN(String, Set)", exc);
      }
    }
  }

  /**
   * Get all persons whose RDN corresponds to the given RDN values and which match the given search
   * argument
   * 
   * @param personRDNValueList
   *            The given RDN values
   * @param additionalSearchArgument
   *            The given additional search argument
   * @param personAttributeNameSet
   *            The requested attributes
   * @param userSession
   *            The user session
   */
  public List getPersonByRDNValues(ARCAIdentifier containerId, int searchScope,
      List personRDNValueList, SearchArgument additionalSearchArgument, Set personAttributeNameSet,
      ARCAUserSession userSession) throws ARCASystemException, ARCADirectoryException {
    // An empty value list returns at once and issues no search.
    if (personRDNValueList.isEmpty()) {
      return Collections.EMPTY_LIST;
    }
    searchRulesManager.completeRequestedAttributeNameSet(personAttributeNameSet, Person.class);
    SearchParameters searchParameters = new SearchParameters(containerId,
        searchScope);
    // The visibility filter is fetched once and appended to the filter of every chunk.
    String personAdditionalSearchFilter = userSession.getVisibilityManager()
        .getPersonAdditionalSearchFilter();
    List personList = new ArrayList();
    int fromIndex = 0;
    int toIndex = 0;
    // Search in chunks of RDN values
    while (fromIndex < personRDNValueList.size()) {
      // For example, 250 values with chunkSizeObject 100 give the ranges [0,100), [100,200) and
      // [200,250), which is three searches. The loop only advances when chunkSizeObject is
      // positive.
      toIndex = Math.min(fromIndex + chunkSizeObject, personRDNValueList.size());
      // The same SearchParameters object is reused, so it must be cleared and then refilled with
      // the visibility object-class arguments for each chunk.
      searchParameters.clear();
      searchParameters.add(userSession.getVisibilityManager()
          .getPersonObjectClassSearchArgumentArray());
      Iterator it = personRDNValueList.subList(fromIndex, toIndex).iterator();
      while (it.hasNext()) {
        // One equality argument on the person RDN attribute per value, using each element's
        // toString().
        searchParameters.add(new SearchArgument(personDITInfo.getRDNAttributeName(),
            SearchArgument.OP_EQUALS, it.next().toString()));
      }
      if (additionalSearchArgument != null) {
        searchParameters.add(additionalSearchArgument);
      }
      LDAPSearchResults res = requestController.getLDAPEntries(searchParameters.getSearchBaseId(),
          searchParameters.getSearchScope(), searchParameters
              .toFullLDAPFilter(personAdditionalSearchFilter), personAttributeNameSet, userSession);
      // The persons from all chunks are appended to one list in chunk order.
      while (res.hasMoreElements()) {
        try {
          personList.add(personFactory.getPerson(res.next(), false));
        } catch (LDAPException exc) {
          // Only the size limit is mapped here; time-limit and admin-limit codes are logged and
          // wrapped as internal errors.
          switch (exc.getLDAPResultCode()) {
          case LDAPException.SIZE_LIMIT_EXCEEDED:
            throw new ARCASizeLimitExceededException(this.sizeLimit);
          default:
            ARCALogService.alert(new StringBuffer().append(
                "PersonDAO.getPersonByRDNValues() - LDAPException {").append(
                exc.getLDAPResultCode()).append(", ").append(exc.getLDAPErrorMessage()).append("}")
                .toString());
            throw new ARCAInternalException(getClass().getName(),
                "getPersonByRDNValues(List, String, Set)", exc);
          }
        }
      }
      fromIndex = toIndex;
    }
    return personList;
  }

  /**
   * Get all persons whose RDN corresponds to the given RDN values and which match the given search
   * argument
   * 
   * @param personRDNValueList
   *            The given RDN values
   * @param additionalSearchArgument
   *            The given additional search argument
   * @param personAttributeNameSet
   *            The requested attributes
   * @param userSession
   *            The user session
   */
  public List getPersonByRDNValues(List personRDNValueList, SearchArgument additionalSearchArgument,
      Set personAttributeNameSet, ARCAUserSession userSession) throws ARCASystemException,
      ARCADirectoryException {
    // Searches from the person base in subtree scope.
    return getPersonByRDNValues(personDITInfo.getBaseId(), LDAPConnection.SCOPE_SUB,
        personRDNValueList, additionalSearchArgument, personAttributeNameSet, userSession);
  }

  /**
   * Get all persons whose RDN corresponds to the given RDN values
   * 
   * @param personRDNValueList
   *            The given RDN values
   * @param personAttributeNameSet
   *            The requested attributes
   * @param userSession
   *            The user session
   */
  public List getPersonByRDNValues(List personRDNValueList, Set personAttributeNameSet,
      ARCAUserSession userSession) throws ARCASystemException, ARCADirectoryException {
    // Same as the overload above, with no additional search argument.
    return getPersonByRDNValues(personDITInfo.getBaseId(), LDAPConnection.SCOPE_SUB,
        personRDNValueList, null, personAttributeNameSet, userSession);
  }

  /**
   * Move a person under a given container
   */
  public void movePerson(Person person, ARCAIdentifier targetContainerId,
      String[] integrityConstraintNames, ARCAUserSession userSession) throws ARCASystemException,
      ARCADirectoryException, ARCASecurityException {
    // The configured operational and unique attribute name sets are handed to the move, together
    // with the given integrity constraint names.
    LDAPEntry newEntry = requestController.moveLDAPEntry(person.getARCAIdentifier(),
        targetContainerId, moveOperationalAttributeNameSet, moveUniqueAttributeNameSet,
        integrityConstraintNames, userSession);
    // The caller's Person is changed in place to hold the entry returned for the new location.
    person.setLDAPEntry(newEntry);
  }

  /**
   * Modify a person with the modification set.
   * 
   * @param person
   *            The person to modify
   * @param modificationSet
   *            The modification set
   * @param userSession
   *            The user session
   */
  public void updatePerson(Person person, LDAPModificationSet modificationSet,
      ARCAUserSession userSession) throws ARCASecurityException, ARCASystemException,
      ARCADirectoryException {
    // The Person object is not refreshed, so its attributes can differ from the directory after
    // this call.
    requestController.updateLDAPEntry(person.getARCAIdentifier(), modificationSet, userSession);
  }

  /**
   * Modify a person with the modification set using the given connection.
   */
  public void updatePerson(Person person, LDAPModificationSet modificationSet, LDAPConnection ld)
      throws ARCASecurityException, ARCASystemException, ARCADirectoryException {
    // Uses the given connection instead of a user session; the Person is not refreshed here
    // either.
    requestController.updateLDAPEntry(person.getARCAIdentifier(), modificationSet, ld);
  }

  /**
   * Rethrows the given throwable without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original throwable propagates unchanged. The
    // RuntimeException return type lets callers write throw in front of the call.
    throw (T) thrown;
  }

  private ObjectDITInfo personDITInfo;

  private ObjectSchemaInfo personSchemaInfo;

  /**
   * Attribute compared for equality with the IPN in getPersonByIPN.
   */
  private ARCAAttributeName ipnAttributeName;

  private PersonFactory personFactory;

  /**
   * Passed with moveUniqueAttributeNameSet to every move, and both are read once at construction.
   */
  private Set moveOperationalAttributeNameSet;

  private Set moveUniqueAttributeNameSet;
}
