/*
 * Resolves a hierarchical referential whose units are searched one level below the base id and
 * link to each other by attribute: a parent attribute holds the parent's identifier and a
 * hierarchy attribute holds the ancestors' identifiers. Children and roots are found by one-level
 * searches matching the parent attribute, and roots are the units whose parent value is the base
 * id itself. Lookups by id set or RDN values first ask the inherited cache, then fetch the misses
 * from the directory in chunks, caching each unit built. The multi-root list is refreshed after
 * the unit timeout, while the single root, once found, is kept for the life of the DAO.
 */
package com.pelderio.arca;

import com.pelderio.arca.internal.HierarchicalReferentialDescriptor;
import com.pelderio.arca.internal.SearchArgument;
import com.pelderio.arca.internal.SearchParameters;
import com.pelderio.arca.internal.cache.CacheResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.LDAPv3;

/**
 * DAO for hierarchical referentials whose parent and hierarchy are stored in attributes of each ReferentialUnit.
 */
class HierarchicalReferentialUnitDAOAttributeBased
extends HierarchicalReferentialUnitDAO {

   public HierarchicalReferentialUnitDAOAttributeBased(ARCAContextManager mgr, 
                                                       HierarchicalReferentialDescriptor hrDescriptor)
   throws ARCASystemException, ARCADirectoryException, ARCAReferentialException {
      super(mgr, hrDescriptor);
      // Roots are loaded eagerly, so directory errors surface while the DAO is being constructed
      // rather than on the first getRoots.
      if ( hrDescriptor.isLoadRoots() ) {
         loadRoots();
      }
   }


   /**
    * Return the children of the ReferentialUnit.
    * 
    * @param referentialUnit the parent ReferentialUnit
    *
    * @return List (ReferentialUnit)
    */
   public List getChildrenOf(HierarchicalReferentialUnit referentialUnit)
   throws ARCASystemException, ARCADirectoryException, ARCAReferentialException {
      checkReferentialUnitArgument(referentialUnit);
      // The search stays one level under the base id, not under the parent, because the tree lives
      // in attribute values rather than in the directory layout.
      SearchParameters searchParameters = new SearchParameters(hrDescriptor.getBaseId(), LDAPv3.SCOPE_ONE);
      searchParameters.add(hrDescriptor.getObjectClassSearchArgument());
      // Matches units whose parent attribute equals the given unit's identifier.
      searchParameters.add(new SearchArgument(hrDescriptor.getParentAttributeName(),
                                              SearchArgument.OP_EQUALS,
                                              referentialUnit.getARCAIdentifier()));
      return getHierarchicalReferentialUnitByFilter(searchParameters.getSearchBaseId(),
                                                    searchParameters.getSearchScope(),
                                                    searchParameters.toFullLDAPFilter());
   }

   /**
    * @return ReferentialUnit {@link ARCAIdentifier RDN value} = id
    */
   public HierarchicalReferentialUnit getHierarchicalReferentialUnitById(String id)
   throws ARCAReferentialException, ARCASystemException, ARCADirectoryException {
      // The string is an RDN value; it becomes base id plus RDN pair so the inherited
      // cache-then-directory lookup applies.
      return getHierarchicalReferentialUnitById(makeARCAIdentifier(id));
   }

   public List getHierarchicalReferentialUnitByIdSet(Set idSet)
   throws ARCASystemException, ARCADirectoryException {
      // Ids outside the base id are dropped here, so the result can be shorter than the set.
      List referentialUnitKeyList = makeReferentialUnitKeyList(idSet);
      CacheResponse cacheResponse = referentialUnitCache.getObjects(referentialUnitKeyList);
      List rejectedKeyList = cacheResponse.getRejectedKeys();
      List foundObjectList = cacheResponse.getFoundObjects();
      // Full hit: the cache's own found list is returned.
      if ( rejectedKeyList.isEmpty() ) {
         return foundObjectList;
      } else {
         // Cached units come first and fetched ones after, so the order does not follow the set.
         // Misses are fetched with useCache false because the cache was just checked; ids absent
         // from the directory are simply missing from the result.
         ArrayList returnList = new ArrayList(referentialUnitKeyList.size());
         returnList.addAll(foundObjectList);
         List rdnValueList = ReferentialUnitKey.createRDNValueListFromReferentialUnitKeyList(rejectedKeyList);
         returnList.addAll(getHierarchicalReferentialUnitByRDNValueList(rdnValueList, false));
         return returnList;
      }
   }

   public List getHierarchicalReferentialUnitByRDNValueList(List rdnValueList)
   throws ARCASystemException, ARCADirectoryException {
      // This public entry point always consults the cache first.
      return getHierarchicalReferentialUnitByRDNValueList(rdnValueList, true);
   }

   public List getHierarchicalReferentialUnitByRDNValueList(List rdnValueList, boolean useCache)
   throws ARCASystemException, ARCADirectoryException {
      if ( rdnValueList.isEmpty() ) {
         return Collections.EMPTY_LIST;
      }
      List rdnValueToSearchList = null;
      List returnList = new ArrayList(rdnValueList.size());
      if ( useCache ) {
         // Keys are built as base id plus RDN, so unlike the Set variant no value is filtered out.
         List referentialUnitKeyList = makeReferentialUnitKeyList(rdnValueList);
         CacheResponse cacheResponse = referentialUnitCache.getObjects(referentialUnitKeyList);
         List rejectedKeyList = cacheResponse.getRejectedKeys();
         List foundObjectList = cacheResponse.getFoundObjects();
         if ( rejectedKeyList.isEmpty() ) {
            return foundObjectList;
         } else {
            returnList.addAll(foundObjectList);
            rdnValueToSearchList = ReferentialUnitKey.createRDNValueListFromReferentialUnitKeyList(rejectedKeyList);
         }
      } else {
         // Without the cache every value is searched, and the units found are still cached below.
         rdnValueToSearchList = rdnValueList;
      }
      SearchParameters searchParameters = new SearchParameters(hrDescriptor.getBaseId(), LDAPv3.SCOPE_ONE);
      // One search per chunk of at most chunkSizeObject values, with i advanced to k inside the
      // body. Example: 250 values and a chunk size of 100 give [0,100), [100,200), [200,250),
      // since min(300,250) is 250.
      for ( int i = 0; i < rdnValueToSearchList.size(); ) {
         // Clearing, then re-adding the object-class argument, keeps each filter to its own
         // chunk's values instead of piling up earlier ones.
         searchParameters.clear();
         searchParameters.add(hrDescriptor.getObjectClassSearchArgument());
         int k = Math.min(i+chunkSizeObject, rdnValueToSearchList.size());
         List subList = rdnValueToSearchList.subList(i, k);
         i = k;
         Iterator it = subList.iterator();
         while ( it.hasNext() ) {
            searchParameters.add(
               new SearchArgument(hrDescriptor.getRDNAttributeName(), SearchArgument.OP_EQUALS, it.next()));
         }
         LDAPSearchResults res = requestController.getLDAPEntriesAllAttributes(searchParameters.getSearchBaseId(),
                                                       searchParameters.getSearchScope(),
                                                       searchParameters.toFullLDAPFilter());
         while ( res.hasMoreElements() ) {
            try {
               HierarchicalReferentialUnit hrUnit = hrFactory.getHierarchicalReferentialUnit(res.next(), false);
               returnList.add(hrUnit);
               referentialUnitCache.putObject(makeReferentialUnitKey(hrUnit), hrUnit);
            } catch (LDAPException exc) {
               // Only the size limit gets its own exception here; time and admin limits fall to
               // the default branch and are logged and wrapped.
               switch ( exc.getLDAPResultCode() ) {
                  case LDAPException.SIZE_LIMIT_EXCEEDED:
                     throw new ARCASizeLimitExceededException(sizeLimit);
                  default:
                     ARCALogService.alert(
                        new StringBuffer("HierarchicalReferentialUnitDAOAttributeBased.getHierarchicalReferentialUnitByRDNValueList() - ")
                           .append("SearchFilter '").append(searchParameters.toFullLDAPFilter()).append("' - ")
                           .append("LDAPException {").append(exc.getLDAPResultCode()).append(", ")
                           .append(exc.getLDAPErrorMessage()).append("}").toString());
                     throw new ARCAInternalException(this.getClass().getName(),
                                                     "getHierarchicalReferentialUnitByRDNValueList(List)",
                                                     exc);
               }
            }
         }
      }
      return returnList;
   }

   /**
    * @return The whole hierarchy of the ReferentialUnit, sorted with the hierarchical comparator
    */
   public HierarchicalReferentialUnit[] getHierarchyOf(HierarchicalReferentialUnit referentialUnit)
   throws ARCASystemException, ARCADirectoryException, ARCAReferentialException {
      checkReferentialUnitArgument(referentialUnit);
      // A root, a unit with no hierarchy values, or values that yield no RDN each give a
      // one-element array holding only the unit.
      if ( referentialUnit.isRoot() ) {
         return new HierarchicalReferentialUnit[]{referentialUnit};
      }
      Set hierarchyIdSet = referentialUnit.getARCAIndentifierAttributeSet(hrDescriptor.getHierarchyAttributeName());
      if ( hierarchyIdSet.isEmpty() ) {
         return new HierarchicalReferentialUnit[]{referentialUnit};
      }
      List rdnValueList = ARCAUtil.createRDNValueListFromARCAIdSet(hierarchyIdSet);
      if ( rdnValueList.isEmpty() ) {
         return new HierarchicalReferentialUnit[]{referentialUnit};
      }
      List referentialUnitList = getHierarchicalReferentialUnitByRDNValueList(rdnValueList, true);
      // If the number of units returned differs from the number of RDN values asked for, the
      // hierarchy attribute is reported as invalid rather than as a missing object.
      if ( referentialUnitList.size() != rdnValueList.size() ) {
         ARCALogService.alert(
            new StringBuffer("HierarchicalReferentialUnitDAOAttributeBased.getHierarchyOf() - ")
               .append("ReferentialUnit '").append(referentialUnit).append("' - ")
               .append("An element of hierarchy could not be found").toString());
         throw new ARCAInvalidAttributeValueException(referentialUnit.getARCAIdentifier(),
                                                      hrDescriptor.getHierarchyAttributeName());
      }
      // The unit joins its ancestors and the whole list is ordered by the shared comparator, so
      // the array order comes from the comparator, not from the attribute. Example: two ancestor
      // ids, both found, give a three-element array.
      referentialUnitList.add(0, referentialUnit);
      Collections.sort(referentialUnitList, HierarchicalReferentialUnitDAO.hierarchicalComparator);
      return (HierarchicalReferentialUnit[])referentialUnitList.toArray(new HierarchicalReferentialUnit[referentialUnitList.size()]);
   }

   /**
    * Look up the parent of the given ReferentialUnit according to its parent
    * {@link ARCAIdentifier attribute}.
    * 
    * @return the parent's ReferentialUnit, or null for a root or a ReferentialUnit without parent attribute
    * @throws ARCAReferentialException if the parent could not be found
    */
   public HierarchicalReferentialUnit getParentOf(HierarchicalReferentialUnit referentialUnit)
   throws ARCASystemException, ARCADirectoryException, ARCAReferentialException {
      checkReferentialUnitArgument(referentialUnit);
      // Roots have no parent and give null without any attribute being read.
      if ( referentialUnit.isRoot() ) {
         return null;
      }
      ARCAIdentifier parentId = referentialUnit.getARCAIndentifierAttribute(hrDescriptor.getParentAttributeName());
      // A non-root without a parent attribute is logged and then treated like a root: null.
      if ( parentId == null ) {
         ARCALogService.warning(
            new StringBuffer("HierarchicalReferentialUnitDAOAttributeBased.getParentOf() - ")
               .append("ReferentialUnit '").append(referentialUnit.getARCAIdentifier()).append("' has no parent")
               .toString());
         return null;
      }
      try {
         return getHierarchicalReferentialUnitById(parentId);
      } catch (ARCAObjectNotFoundException exc) {
         ARCALogService.alert(
            new StringBuffer("HierarchicalReferentialUnitDAOAttributeBased.getParentOf() - ")
               .append("ReferentialUnit '").append(referentialUnit.getARCAIdentifier()).append(" - ")
               .append("Parent '").append(parentId).append("' could not be found")
               .toString());
         throw new ARCAInvalidAttributeValueException(referentialUnit.getARCAIdentifier(),
                                                      hrDescriptor.getParentAttributeName(),
                                                      parentId.toString());
      }
   }

   /**
    * @return the unique root of the referential
    * @throws ARCARootNotUniqueException if the <code>referentiel</code> is not single-root
    */
   synchronized public HierarchicalReferentialUnit getRoot()
   throws ARCAReferentialException, ARCASystemException, ARCADirectoryException {
      // Once found, the root is memoized with no expiry, and this check runs before the
      // single-root assertion, so the assertion only runs until a root is stored. synchronized
      // keeps concurrent first calls from both searching.
      if ( rootReferentialUnit != null ) {
         return rootReferentialUnit;
      }
      assertReferentialIsSingleRoot();
      SearchParameters searchParameters = new SearchParameters(hrDescriptor.getBaseId(), LDAPv3.SCOPE_ONE);
      searchParameters.add(hrDescriptor.getObjectClassSearchArgument());
      // The root is the unit whose parent attribute holds the base id.
      searchParameters.add(new SearchArgument(hrDescriptor.getParentAttributeName(), SearchArgument.OP_EQUALS, hrDescriptor.getBaseId()));
      List list = getHierarchicalReferentialUnitByFilter(searchParameters.getSearchBaseId(),
                                                         searchParameters.getSearchScope(),
                                                         searchParameters.toFullLDAPFilter());
      // Zero matches give ARCAObjectNotFoundException and more than one give
      // ARCAObjectNotUniqueException; neither stores a root, so the next call searches again.
      if ( list.isEmpty() ) {
         ARCALogService.alert(
            new StringBuffer("HierarchicalReferentialUnitDAOAttributeBased.getRoot() - ")
               .append("Referentiel '").append(hrDescriptor.getReferentialName()).append("' - ")
               .append("No result").toString());
         throw new ARCAObjectNotFoundException(
            new StringBuffer("Referentiel '").append(hrDescriptor.getReferentialName()).append("' - ")
               .append("No result").toString());
      }
      if( list.size() > 1 ) {
         ARCALogService.alert(
            new StringBuffer("HierarchicalReferentialUnitDAOAttributeBased.getRoot() - ")
               .append("Referentiel '").append(hrDescriptor.getReferentialName()).append("' - ")
               .append("More than one result: ").append(list.size()).toString());
         throw new ARCAObjectNotUniqueException(
            new StringBuffer("ReferentielName : ").append(hrDescriptor.getReferentialName()).append(" - ")
               .append("More than one root").toString());
      }
      rootReferentialUnit = (HierarchicalReferentialUnit)list.get(0);
      return rootReferentialUnit;
   }

   private ARCAIdentifier makeARCAIdentifier(String rdnValue) {
      // Example: value v yields the base id extended by the pair (RDN attribute name, v).
      return hrDescriptor.getBaseId().add(
         new ARCARelativeIdentifier(hrDescriptor.getRDNAttributeName(), rdnValue));
   }

   private ReferentialUnitKey makeReferentialUnitKey(String rdnValue) {
      // Same identifier construction as makeARCAIdentifier, then handed to the inherited key
      // maker.
      return makeReferentialUnitKey(
         hrDescriptor.getBaseId().add(
            new ARCARelativeIdentifier(hrDescriptor.getRDNAttributeName(), rdnValue)));
   }

   private List makeReferentialUnitKeyList(List rdnValueList) {
      // Each element must be a String RDN value; any other element fails the cast.
      List referentialUnitKeyList = new ArrayList(rdnValueList.size());
      Iterator it = rdnValueList.iterator();
      while ( it.hasNext() ) {
         referentialUnitKeyList.add(makeReferentialUnitKey((String)it.next()));
      }
      return referentialUnitKeyList;
   }

   protected synchronized void loadRoots()
   throws ARCASystemException, ARCADirectoryException {
      // Reload when never loaded or when strictly older than the unit timeout. Example: with a
      // timeout of 60000 and a last load at 1000, a call at 61000 (age 60000) keeps the list, and
      // one at 61001 reloads.
      if ( (rootReferentialUnitList == null) ||
           (System.currentTimeMillis()-lastloadRootsTime) > referentialUnitTimeoutMS ) {
         SearchParameters searchParameters = new SearchParameters(hrDescriptor.getBaseId(), LDAPv3.SCOPE_ONE);
         searchParameters.add(hrDescriptor.getObjectClassSearchArgument());
         searchParameters.add(
            new SearchArgument(hrDescriptor.getParentAttributeName(), SearchArgument.OP_EQUALS, hrDescriptor.getBaseId()));
         rootReferentialUnitList = getHierarchicalReferentialUnitByFilter(searchParameters.getSearchBaseId(),
                                                                          searchParameters.getSearchScope(),
                                                                          searchParameters.toFullLDAPFilter());
         // Stamped only after the search returns, so a failed search leaves the old list and time
         // in place and the next call retries.
         lastloadRootsTime = System.currentTimeMillis();
      }
   }
}
