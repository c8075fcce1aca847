/*
 * Finds application entries in an LDAP directory, either one at a time by identifier or by name
 * within a root domain, or as lists that match search criteria. The constructor takes the
 * directory placement, schema info and two DAOs for Application from the context manager. Each
 * lookup turns the caller's attribute array into a set, passes it through clearSearchAttributes
 * and hands it to applicationDAO. Criteria searches first let buildSearchParameters fold the
 * criteria into a SearchParameters object; a domain criterion is handled by addSearchCriterion
 * here, which checks that the domain is an application domain and moves the search to one level
 * below it.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.interfaces.ApplicationFinder;
import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectDITInfoManager;
import com.pelderio.arca.internal.ObjectSchemaInfo;
import com.pelderio.arca.internal.ObjectSchemaInfoManager;
import com.pelderio.arca.internal.RelationRule;
import com.pelderio.arca.internal.SearchCriteriaValidator;
import com.pelderio.arca.internal.SearchParameters;
import com.pelderio.arca.search.ARCASearchCriteria;
import com.pelderio.arca.search.ARCASearchCriterion;
import com.pelderio.arca.search.GenericEntityDomainSC;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import netscape.ldap.LDAPConnection;

/**
 * Relies on asHashSet, clearSearchAttributes, buildSearchParameters and the class-based
 * validateSearchCriterion, none of which is defined here.
 */
class ApplicationFinderImpl extends ARCAObjectFinderImpl implements ApplicationFinder
{
  /**
   * Its base identifier is the default search base for criteria searches that name no root domain.
   */
  protected ObjectDITInfo applicationDITInfo;

  /**
   * Supplies the object-class condition that is added to the filter of each filter-based search.
   */
  protected ObjectSchemaInfo applicationSchemaInfo;
  
  protected ApplicationDAO applicationDAO;

  /**
   * Used only to check that a named root domain exists before a search under it.
   */
  protected GenericEntityDomainDAO genericEntityDomainDAO;

  protected ApplicationFinderImpl(
    ARCAContextManager arcaContextManager,
    ARCAUserSession arcaUserSession)
    throws ARCASystemException
  {
    super(arcaContextManager, arcaUserSession);
    
    // Instance variable initialization
    // From DIT Manager
    ObjectDITInfoManager ditmgr = arcaContextManager.getObjectDITInfoManager();
    // The same class token keys both the DIT and schema lookups, so both describe Application.
    Class klass = com.pelderio.arca.Application.class;
    this.applicationDITInfo =
        ditmgr.getObjectDITInfo(klass);
    
    // From Schema Manager
    ObjectSchemaInfoManager schemamgr = arcaContextManager.getObjectSchemaInfoManager();
    this.applicationSchemaInfo =
        schemamgr.getObjectSchemaInfo(klass);
      
    // From Object Management System
    this.genericEntityDomainDAO =
        arcaContextManager.getObjectDAOManager().getGenericEntityDomainDAO();

    this.applicationDAO =
       arcaContextManager.getObjectDAOManager().getApplicationDAO();        
  }
  
  /**
   * Fetches one application by identifier; only attributes left in the set after
   * clearSearchAttributes are requested.
   */
  public Application getApplication(
    ARCAIdentifier applicationId, 
    ARCAAttributeName[] arcaAttributeNameTable)
    throws ARCASystemException,
           ARCADirectoryException
  {
    
    Set arcaAttributeNameSet = asHashSet(arcaAttributeNameTable);
    
    clearSearchAttributes(arcaAttributeNameSet);
    
    return applicationDAO.getApplicationById(
      applicationId,
      arcaAttributeNameSet);
  }

  public List getApplication(
    ARCASearchCriteria applicationSearchCriteria,
    ARCAAttributeName[] arcaAttributeNameTable)
    throws ARCASearchCriteriaException,
           ARCASystemException,
           ARCADirectoryException
  {
    // Empty criteria are rejected with a logged warning before any search parameters are built.
    if(applicationSearchCriteria.isEmpty())
    {
      ARCALogService.warning("ApplicationFinder.getApplication() - Argument 'searchCriteria' is empty");
      throw new ARCAEmptySearchCriteriaException();
    }

    // Initialize search parameters with default values (scope 2: subtree)
    SearchParameters sp = new SearchParameters(
        applicationDITInfo.getBaseId(), 
        LDAPConnection.SCOPE_SUB);

    // Analyze application search criteria and update
    // search parameters consequently
    Class klass = com.pelderio.arca.Application.class;
    // The base and scope set just above are only defaults: a domain criterion handled by
    // addSearchCriterion in this class replaces them with that domain and scope 1.
    buildSearchParameters(
        sp,
        applicationSearchCriteria,
        klass);
  
    // Initialize searchable attributes define by caller as a set
    Set arcaAttributeNameSet = asHashSet(arcaAttributeNameTable);
    
    //clear extended fields 
    clearSearchAttributes(arcaAttributeNameSet);
    
    // Does search criteria embed a source object (eg ARCA role in security domain 
    // as source of an application search
    if(sp.useSourceObject()){
      // A source object turns the search into a lookup of the values that object holds, so the
      // LDAP filter is not used on this path.
      ARCAObject sourceObject = sp.getSourceObject();
      
      ARCAAttributeName sourceAttribute =
          sp.getSourceAttributeName();
      
      int sourceAttributeFormat =
          sp.getSourceAttributeFormat();
            
      // Format 0: the source attribute holds ARCA identifiers
      if(sourceAttributeFormat == RelationRule.FORMAT_DN){
        // FORMAT_DN case: the attribute already holds identifiers, so applications are fetched
        // directly by id and the search base and scope are ignored.
        Set arcaIdentifierSet = sourceObject
            .getARCAIndentifierAttributeSet(
                sourceAttribute);
        // An empty identifier set returns the shared immutable empty list without a directory
        // call.
        if(arcaIdentifierSet.isEmpty())
          return Collections.EMPTY_LIST;
        
        // Invoke ARCA subsystem to perform the search
        return applicationDAO
          .getApplicationByIdSet(
            arcaIdentifierSet, 
            arcaAttributeNameSet);
      }
      else{
        // Any other format means the attribute holds RDN values, which are looked up under the
        // current search base and scope.
        String[] rdnValue = sourceObject.getStringAttributeArray(
            sourceAttribute);
        List rdnValueList = Arrays.asList(rdnValue);
        // No values means nothing can match, so the DAO is skipped.
        if(rdnValueList.isEmpty())
          return Collections.EMPTY_LIST;
        return applicationDAO
          .getApplicationByRDNValueList(
            sp.getSearchBaseId(),
            sp.getSearchScope(),
            rdnValueList,
            arcaAttributeNameSet);
      }
    }
    else{
      // Add STI condition into search parameters filter
      sp.add(applicationSchemaInfo.getObjectClassSearchArgument());
  
      // The full filter now joins the criteria with the object-class condition, so entries of
      // other classes under the base are excluded.
      return applicationDAO.getApplicationByFilter(
        sp.getSearchBaseId(),
        sp.getSearchScope(),
        sp.toFullLDAPFilter(),
        arcaAttributeNameSet);
    }
  }
  
  /**
   * Same flow as the overload above, except that the default search base is the named root domain
   * instead of the application base.
   */
  public List getApplication(
    String rootDomain,
    ARCASearchCriteria applicationSearchCriteria,
    ARCAAttributeName[] arcaAttributeNameTable)
    throws ARCASearchCriteriaException,
           ARCASystemException,
           ARCADirectoryException
  {
    if(applicationSearchCriteria.isEmpty()){
      ARCALogService.warning("ApplicationFinder.getApplication() - Argument 'searchCriteria' is empty");
      throw new ARCAEmptySearchCriteriaException();
    }
    // The name is resolved to an identifier and then checked, so an unknown domain raises
    // ARCAObjectNotFoundException rather than returning an empty list.
    ARCAIdentifier applicationDomainId = applicationDAO.getRootDomainId(rootDomain);
    
    if(!genericEntityDomainDAO.entryExists(applicationDomainId)){
      ARCALogService.warning(
          "ApplicationFinder.getApplication() - RootDomain '"
          + rootDomain
          + "' does not exists");
      throw new ARCAObjectNotFoundException(applicationDomainId);
    }
    // Initialize search parameters with default values (scope 2: subtree)
    SearchParameters sp = new SearchParameters(
        applicationDomainId, 
        LDAPConnection.SCOPE_SUB);

    // Analyze application search criteria and update
    // search parameters consequently
    Class klass = com.pelderio.arca.Application.class;
    // A domain criterion can still narrow the base from the root domain to a child domain with
    // scope 1.
    buildSearchParameters(
      sp,
      applicationSearchCriteria,
      klass);
  
    // Initialize searchable attributes define by caller as a set
    Set arcaAttributeNameSet = asHashSet(arcaAttributeNameTable);
    
    // clear extended fields 
    clearSearchAttributes(arcaAttributeNameSet);
     
    // Does search criteria embed a source object (eg ARCA role in security domain 
    // as source of an application search
    if(sp.useSourceObject()){
      ARCAObject sourceObject = sp.getSourceObject();
      
      ARCAAttributeName sourceAttribute =
          sp.getSourceAttributeName();
      
      int sourceAttributeFormat =
          sp.getSourceAttributeFormat();
            
      // Format 0: the source attribute holds ARCA identifiers
      if(sourceAttributeFormat == RelationRule.FORMAT_DN){
    
        Set arcaIdentifierSet = sourceObject
            .getARCAIndentifierAttributeSet(
                sourceAttribute);
        if(arcaIdentifierSet.isEmpty())
          return Collections.EMPTY_LIST;
        return applicationDAO
          .getApplicationByIdSet(
            arcaIdentifierSet, 
            arcaAttributeNameSet);
      }
      else{
        String[] rdnValue = sourceObject.getStringAttributeArray(
            sourceAttribute);
        List rdnValueList = Arrays.asList(rdnValue);
        if(rdnValueList.isEmpty())
          return Collections.EMPTY_LIST;
        return applicationDAO
          .getApplicationByRDNValueList(
            sp.getSearchBaseId(),
            sp.getSearchScope(),
            rdnValueList,
            arcaAttributeNameSet);
      }
    }
    else{
      // Add STI condition into search parameters filter
      sp.add(applicationSchemaInfo.getObjectClassSearchArgument());
    
      return applicationDAO.getApplicationByFilter(
        sp.getSearchBaseId(),
        sp.getSearchScope(),
        sp.toFullLDAPFilter(),
        arcaAttributeNameSet);
    }
  }
  
  /**
   * The root domain and name go straight to the DAO; no existence check or criteria handling
   * happens here.
   */
  public Application getApplication(
    String rootDomain,
    String applicationName,
    ARCAAttributeName[] arcaAttributeNameTable)
    throws ARCASystemException,
           ARCADirectoryException
  {
    Set arcaAttributeNameSet = asHashSet(arcaAttributeNameTable);
    
    //clear extended fields 
    clearSearchAttributes(arcaAttributeNameSet);
    
    return applicationDAO.getApplicationByName(
      rootDomain, 
      applicationName, 
      arcaAttributeNameSet);
  }
  
  /**
   * Fixes the class to Application and hands the criterion to the inherited class-based check.
   */
  public void validateSearchCriterion(ARCASearchCriterion searchCriterion)
    throws ARCASearchCriteriaException,
           ARCASystemException
  {
    Class klass = com.pelderio.arca.Application.class;
    super.validateSearchCriterion(klass, searchCriterion);
  }
  
  /**
   * Validation runs first, so a criterion that is not an application domain, or that asks for a
   * subtree, throws before the validator or sp is changed.
   */
  protected void addSearchCriterion(
    SearchParameters sp,
    SearchCriteriaValidator validator,
    Class usedClass,
    GenericEntityDomainSC genericEntityDomainSC)
    throws ARCASearchCriteriaException,
           ARCASystemException
  {
    validateSearchCriterion(
        usedClass,
        genericEntityDomainSC);

    validator.addSearchCriterion(
        genericEntityDomainSC,
        false,
        false);
    
    // Example: a criterion naming application domain D sets the base to D's identifier and the
    // scope to 1, so only D's direct children are searched and any earlier base is overwritten.
    sp.setSearchBaseId(
        genericEntityDomainSC
            .getGenericEntityDomain()
            .getARCAIdentifier());
    // Scope 1: one level below the domain
    sp.setSearchScope(1);
  }
  
  /**
   * Accepts only an ApplicationDomain with subtree off; usedClass is not consulted here.
   */
  protected void validateSearchCriterion(
    Class usedClass,
    GenericEntityDomainSC genericEntityDomainSC)
    throws ARCASearchCriteriaException,
           ARCASystemException
  {
    GenericEntityDomain gedObject =
        genericEntityDomainSC.getGenericEntityDomain();
    if(!(gedObject instanceof ApplicationDomain))
    {
      ARCALogService.warning("ApplicationFinder.validateSearchCriterion() - SearchCriterion '"
          + genericEntityDomainSC
          + "' - GenericEntityDomain property is not an application domain");
      
      throw new ARCAIllegalSearchCriterionException(genericEntityDomainSC);
    }
    // Subtree is refused because addSearchCriterion always searches exactly one level below the
    // domain.
    if(genericEntityDomainSC.getSubTree())
    {
      ARCALogService.warning("ApplicationFinder.validateSearchCriterion() - SearchCriterion '"
          + genericEntityDomainSC
          + "' - Scope 'sub' is unauthorized");
      
      throw new ARCAIllegalSearchCriterionException(genericEntityDomainSC);
    }
  }
}
