/*
 * Shared base for DAOs over hierarchical referentials: it reads units from the directory through
 * the inherited request controller, turns entries into units with the factory and stores every
 * unit it builds in the inherited unit cache. Lookups by id read that cache before the directory.
 * Tree navigation (children, parent, hierarchy, root, id-set and RDN lookups, root loading) is
 * left abstract, and subclasses reuse the filter search, the id lookup and the base-id filtering
 * of id sets. getRoots relies on loadRoots filling rootReferentialUnitList, and
 * assertReferentialIsSingleRoot guards operations that need exactly one root.
 */
package com.pelderio.arca;

import com.pelderio.arca.internal.HierarchicalReferentialDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;

abstract class HierarchicalReferentialUnitDAO extends ReferentialUnitDAO {
   /**
    * Static, so one comparator instance is shared by every DAO instance; subclasses use it to sort
    * hierarchy arrays.
    */
   protected static HierarchicalReferentialUnitComparator hierarchicalComparator =
      new HierarchicalReferentialUnitComparator();

   protected HierarchicalReferentialDescriptor hrDescriptor;
   protected HierarchicalReferentialUnitFactory hrFactory;
   protected HierarchicalReferentialInfo hrInfo;
   /**
    * Starts at 0; subclasses set it from System.currentTimeMillis() after loading roots and
    * compare its age with the unit timeout.
    */
   protected long lastloadRootsTime = 0;
   /**
    * Memoized single root, null until a subclass's getRoot stores it.
    */
   protected HierarchicalReferentialUnit rootReferentialUnit;
   /**
    * Roots of a multi-root referential, handed out as the same list instance by getRoots; null
    * until loadRoots has run.
    */
   protected List rootReferentialUnitList;

   protected HierarchicalReferentialUnitDAO(ARCAContextManager mgr, HierarchicalReferentialDescriptor hrDescriptor)
   throws ARCASystemException, ARCADirectoryException, ARCAReferentialException {
      super(mgr, hrDescriptor);
      this.hrDescriptor = hrDescriptor;
      this.hrInfo = mgr.getHierarchicalReferentialInfo(hrDescriptor.getReferentialName());
      this.hrFactory = new HierarchicalReferentialUnitFactory(mgr, hrDescriptor);
   }

   public abstract List getChildrenOf(HierarchicalReferentialUnit referentialUnit)
   throws ARCASystemException, ARCADirectoryException, ARCAReferentialException;

   public List getHierarchicalReferentialUnitByFilter(ARCAIdentifier searchBaseId, int searchScope, String searchFilter)
   throws ARCASystemException, ARCADirectoryException {
      // Errors from the search can surface per entry through res.next(), which is why the loop
      // below catches LDAPException.
      LDAPSearchResults res = requestController.getLDAPEntriesAllAttributes(searchBaseId, searchScope, searchFilter);
      if ( !res.hasMoreElements() ) {
         ARCALogService.info(
            new StringBuffer("HierarchicalReferentialUnitDAO.getHierarchicalReferentialUnitByFilter() - ")
               .append("SearchBase '").append(searchBaseId).append("' - ")
               .append("SearchScope: ").append(searchScope).append(" - ")
               .append("SearchFilter '").append(searchFilter).append("' - ")
               .append("No result").toString());
         // No match is not an error: it is logged at info level and the shared immutable empty
         // list is returned, so callers must not add to it.
         return Collections.EMPTY_LIST;
      }
      List list = new ArrayList();
      while ( res.hasMoreElements() ) {
         try {
            HierarchicalReferentialUnit hrUnit = hrFactory.getHierarchicalReferentialUnit(res.next(), false);
            list.add(hrUnit);
            // Every built unit is cached under its key, so a later lookup by id can skip the
            // directory.
            referentialUnitCache.putObject(makeReferentialUnitKey(hrUnit), hrUnit);
         } catch (LDAPException exc) {
            // Limit result codes become specific exceptions carrying the configured limit; any
            // other code is logged with its message and wrapped. Units built before the failure
            // stay cached, but the partial list is dropped.
            switch ( exc.getLDAPResultCode() ) {
               case LDAPException.SIZE_LIMIT_EXCEEDED:
                  throw new ARCASizeLimitExceededException(sizeLimit);
               case LDAPException.TIME_LIMIT_EXCEEDED:
               // A server time limit and a client-side timeout are reported the same way.
               case LDAPException.LDAP_TIMEOUT:
                  throw new ARCATimeLimitExceededException(timeLimitMS);
               case LDAPException.ADMIN_LIMIT_EXCEEDED:
                  throw new ARCALimitExceededException();
               default:
                  ARCALogService.alert(
                     new StringBuffer("HierarchicalReferentialUnitDAO.getHierarchicalReferentialUnitByFilter() - ")
                        .append("SearchBase '").append(searchBaseId).append("' - ")
                        .append("SearchScope: ").append(searchScope).append(" - ")
                        .append("SearchFilter: ").append(searchFilter).append(" - ")
                        .append("LDAPException {").append(exc.getLDAPResultCode()).append(", ")
                        .append(exc.getLDAPErrorMessage()).append("}").toString());
                  throw new ARCAInternalException(this.getClass().getName(),
                                                  "getHierarchicalReferentialUnitByFilter(ARCAIdentifier, int ,String)",
                                                  exc);
            }
         }
      }
      return list;
   }

   public HierarchicalReferentialUnit getHierarchicalReferentialUnitById(ARCAIdentifier referentialUnitId)
   throws ARCASystemException, ARCADirectoryException {
      // Cache first: a hit returns without touching the directory.
      HierarchicalReferentialUnit hrUnit =
         (HierarchicalReferentialUnit)referentialUnitCache.getObject(makeReferentialUnitKey(referentialUnitId));
      if ( hrUnit != null ) {
         return hrUnit;
      }
      LDAPEntry entry = requestController.getLDAPEntryAllAttributes(referentialUnitId);
      // A null entry means the id is absent from the directory; it is logged as a warning and
      // raised as ARCAObjectNotFoundException, which the subclass's getParentOf catches.
      if ( entry == null ) {
         ARCALogService.warning(
            new StringBuffer("HierarchicalReferentialUnitDAO.getHierarchicalReferentialUnitById() - ")
               .append("ReferentialUnit '").append(referentialUnitId).append("' does not exists").toString());
         throw new ARCAObjectNotFoundException(referentialUnitId);
      }
      hrUnit = hrFactory.getHierarchicalReferentialUnit(entry, true);
      referentialUnitCache.putObject(makeReferentialUnitKey(hrUnit), hrUnit);
      return hrUnit;
   }

   public abstract HierarchicalReferentialUnit getHierarchicalReferentialUnitById(String id)
   throws ARCASystemException, ARCADirectoryException, ARCAReferentialException;

   public abstract List getHierarchicalReferentialUnitByIdSet(Set idSet)
   throws ARCASystemException, ARCADirectoryException;

   public abstract List getHierarchicalReferentialUnitByRDNValueList(List rdnValueList)
   throws ARCASystemException, ARCADirectoryException;

   public abstract HierarchicalReferentialUnit[] getHierarchyOf(HierarchicalReferentialUnit referentialUnit)
   throws ARCASystemException, ARCADirectoryException, ARCAReferentialException;

   public abstract HierarchicalReferentialUnit getParentOf(HierarchicalReferentialUnit referentialUnit)
   throws ARCASystemException, ARCADirectoryException, ARCAReferentialException;

   public abstract HierarchicalReferentialUnit getRoot()
   throws ARCASystemException, ARCADirectoryException, ARCAReferentialException;

   public List getRoots()
   throws ARCASystemException, ARCADirectoryException, ARCAReferentialException {
      // Only multi-root referentials configured to load roots support this; loadRoots may refresh
      // the list before it is returned.
      if ( !hrDescriptor.isSingleRoot() && hrDescriptor.isLoadRoots() ) {
         loadRoots();
         return rootReferentialUnitList;
      } else {
         ARCALogService.warning(
            new StringBuffer("HierarchicalReferentialUnitDAO.getRoots() - Referential '")
               .append(hrDescriptor.getReferentialName()).append("' - Operation not supported").toString());
         throw new ARCAOperationNotSupportedOnReferentialException(hrDescriptor.getReferentialName(), "getRoots");
      }
   }

   /**
    * Throws ARCARootNotUniqueException unless the descriptor marks the referential single-root;
    * getRoot calls it before searching.
    */
   protected void assertReferentialIsSingleRoot()
   throws ARCAReferentialException {
      if ( !hrDescriptor.isSingleRoot() ) {
         ARCALogService.warning(
            new StringBuffer("HierarchicalReferentialUnitDAO.assertReferentialIsSingleRoot() - Referential '")
               .append(hrDescriptor.getReferentialName()).append("' is not a single-root").toString());
         throw new ARCARootNotUniqueException(hrDescriptor.getReferentialName());
      }
   }

   /**
    * Keeps only identifiers at or under the referential's base id (the base is the root of a
    * single-root referential) and silently drops the rest, so the result can be shorter than the
    * set. An empty set gives the immutable empty list.
    */
   protected List filterIdSet(Set idSet) {
      if ( idSet.isEmpty() ) {
         return Collections.EMPTY_LIST;
      }
      List idList = new ArrayList(idSet.size());
      Iterator it = idSet.iterator();
      while ( it.hasNext() ) {
         ARCAIdentifier id = (ARCAIdentifier)it.next();
         if ( id.isDescendantOf(hrDescriptor.getBaseId()) || id.equals(hrDescriptor.getBaseId()) ) {
            idList.add(id);
         }
      }
      return idList;
   }

   protected abstract void loadRoots()
   throws ARCASystemException, ARCADirectoryException;

   /**
    * Same base-id filter as filterIdSet, but yields cache keys. Example: with base B, an id under
    * B and B itself are kept and an id elsewhere is dropped, so a 3-id set can give 2 keys.
    */
   protected List makeReferentialUnitKeyList(Set idSet) {
      if ( idSet.isEmpty() ) {
         return Collections.EMPTY_LIST;
      }
      List referentialUnitKeyList = new ArrayList(idSet.size());
      Iterator it = idSet.iterator();
      while ( it.hasNext() ) {
         ARCAIdentifier id = (ARCAIdentifier)it.next();
         if ( id.isDescendantOf(hrDescriptor.getBaseId()) || id.equals(hrDescriptor.getBaseId()) ) {
            referentialUnitKeyList.add(makeReferentialUnitKey(id));
         }
      }
      return referentialUnitKeyList;
   }
}
