/*
 * Keeps an in-memory map of every Category entry found under the category base in the directory,
 * keyed by identifier and reloaded by loadAll once categoryTimeoutMS has passed since the last
 * load. Every public lookup calls loadAll first, then either reads the map directly or runs an
 * LDAP search and swaps each hit for the cached instance, so callers get objects from that map
 * carrying the parent and child links set by setHierarchicalRelations. CategoryFactory turns each
 * LDAP entry into a Category, and LDAP failures are mapped to ARCA limit exceptions or wrapped in
 * ARCAInternalException.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;

class CategoryDAO extends ARCAObjectDAO {

    /**
     * Supplies the search base for the full load and the RDN attribute name used by
     * getCategoryByRDNValueList.
     */
    private ObjectDITInfo categoryDITInfo;
    private CategoryFactory categoryFactory;
    /**
     * Volatile so that a map published by the synchronized loadAll is visible to the
     * unsynchronized reads in the lookup methods; it is replaced as a whole rather than edited.
     */
    private volatile Map categoryMap;
    private ObjectSchemaInfo categorySchemaInfo;
    protected long categoryTimeoutMS;
    /**
     * Time the last full load finished; with categoryMap still null, the first call to loadAll
     * always loads.
     */
    private long lastLoadAllTime = 0L;

    protected CategoryDAO(ARCAContextManager mgr)
    {
        super(mgr);

        ObjectDITInfoManager objectDITInfoManager = mgr.getObjectDITInfoManager();
        // Resolves the Category class through the static cache, loading it by name only while the
        // cache is empty; a missing class surfaces as NoClassDefFoundError.
        Class _clazz = categoryClassCache;
        if(_clazz == null)
        {
            try
            {
                _clazz = Class.forName("com.pelderio.arca.Category");
            }
            catch(ClassNotFoundException nodef)
            {
                throw new NoClassDefFoundError(nodef.getMessage());
            }
            categoryClassCache = _clazz;
        }
        
        
        categoryDITInfo = objectDITInfoManager.getObjectDITInfo(_clazz);
        ObjectSchemaInfoManager objectSchemaInfoManager = mgr.getObjectSchemaInfoManager();
        _clazz = categoryClassCache;
        if(_clazz == null)
        {
            try
            {
                _clazz = Class.forName("com.pelderio.arca.Category");
            }
            catch(ClassNotFoundException nodef)
            {
                throw new NoClassDefFoundError(nodef.getMessage());
            }
            categoryClassCache = _clazz;
        }
        
        categorySchemaInfo = objectSchemaInfoManager.getObjectSchemaInfo(_clazz);
        // This entry timeout from the system manager decides how long a loaded map is served
        // before loadAll reloads it.
        categoryTimeoutMS = mgr.getSystemManager().getEntryTimeoutMS();
        try
        {
            categoryFactory = new CategoryFactory(mgr);
        }
        catch(ClassNotFoundException exc)
        {
            // CategoryFactory declares ClassNotFoundException; rethrowUnchecked throws it
            // unchanged, so the constructor need not declare it.
            throw rethrowUnchecked(exc);
        }
    }

    /**
     * Runs the caller's filter from searchBaseId with the given scope and returns, for each hit,
     * the preloaded Category with the same identifier; hits missing from the map are logged and
     * left out, so the list can be shorter than the result set.
     */
    public List getCategoryByFilter(ARCAIdentifier searchBaseId, int scope, String filter)
        throws ARCASystemException, ARCADirectoryException
    {
        // Ensures categoryMap is non-null and current before hits are matched against it.
        loadAll();
        Set attributeSet = new HashSet();
        attributeSet.add(ARCAObjectDAO.ATTRIBUTE_ALL_USER_ATTRIBUTES);
        LDAPSearchResults res = requestController.getLDAPEntries(searchBaseId, scope, filter, attributeSet);
        List list = new ArrayList();
        
        while(res.hasMoreElements())
        {
	    try{
                // The new object is built only to learn its identifier and is then discarded in
                // favour of the cached one.
                Category category = categoryFactory.getCategory(res.next(), false);
                
                if(categoryMap.containsKey(category.getARCAIdentifier()))
                {
                    list.add(categoryMap.get(category.getARCAIdentifier()));
                } else
                {
                    ARCALogService.warning((new StringBuffer()).append("CategoryDAO.getCategoryByFilter() - Category '").append(category.getARCAIdentifier()).append("' is not pre-loaded").toString());
                }
            }
            catch(LDAPException exc){
                // Time, size and admin limit codes become specific exceptions; any other code
                // falls through to be logged and wrapped.
                switch(exc.getLDAPResultCode())
                {
                    case LDAPException.TIME_LIMIT_EXCEEDED:
                    case LDAPException.LDAP_TIMEOUT:
                        throw new ARCATimeLimitExceededException(timeLimitMS);

                    case LDAPException.SIZE_LIMIT_EXCEEDED:
                        throw new ARCASizeLimitExceededException(sizeLimit);

                    case LDAPException.ADMIN_LIMIT_EXCEEDED:
                        throw new ARCALimitExceededException();
                }
                ARCALogService.alert((new StringBuffer()).append("CategoryDAO.getCategoryByFilter() - SearchBase '").append(searchBaseId).append("' - Scope ").append(scope).append(" - Filter '").append(filter).append("' - LDAPException {").append(exc.getLDAPResultCode()).append(", ").append(exc.getLDAPErrorMessage()).append("}").toString());
                throw new ARCAInternalException(getClass().getName(), "getCategoryByFilter(ARCAIdentifier, int, String)", exc);
            }
        }
        
        return list;
    }

    /**
     * Answers from the map alone without querying the directory; an unknown identifier is logged
     * and raises ARCAObjectNotFoundException rather than returning null.
     */
    public Category getCategoryById(ARCAIdentifier categoryId)
        throws ARCASystemException, ARCADirectoryException
    {
        loadAll();
        Category category = (Category)categoryMap.get(categoryId);
        if(category == null)
        {
            ARCALogService.warning((new StringBuffer()).append("CategoryDAO.getCategoryById() - Category '").append(categoryId).append("' not found").toString());
            throw new ARCAObjectNotFoundException(categoryId);
        }
        else
        {
            return category;
        }
    }

    public List getCategoryByRDNValueList(ARCAIdentifier searchBaseId, int scope, List rdnValueList)
        throws ARCASystemException, ARCADirectoryException
    {
        // An empty list returns the shared immutable empty list without loading or searching.
        if(rdnValueList.isEmpty())
        {
            return Collections.EMPTY_LIST;
        }
        loadAll();
        Set attributeSet = new HashSet();
        attributeSet.add(ARCAObjectDAO.ATTRIBUTE_ALL_USER_ATTRIBUTES);
        List list = new ArrayList();
        SearchParameters searchParameters = new SearchParameters(searchBaseId, scope);
        // Splits the values into chunks of at most chunkSizeObject with one search per chunk, e.g.
        // 250 values and a chunk size of 100 search [0,100), [100,200) and [200,250); i moves
        // forward only at the end of the loop body.
        for(int i = 0; i < rdnValueList.size();)
        {
            // Cleared for each chunk so the previous chunk's arguments do not carry into this
            // filter, after which the object class argument is added again.
            searchParameters.clear();
            searchParameters.add(categorySchemaInfo.getObjectClassSearchArgument());
            int to = Math.min(i + chunkSizeObject, rdnValueList.size());
            List sublist = rdnValueList.subList(i, to);
            // Adds one equality argument on the RDN attribute for each value in the chunk.
            for(Iterator it = sublist.iterator(); it.hasNext(); searchParameters.add(new SearchArgument(categoryDITInfo.getRDNAttributeName(), SearchArgument.OP_EQUALS, it.next())));
            LDAPSearchResults res = requestController.getLDAPEntries(searchParameters.getSearchBaseId(), searchParameters.getSearchScope(), searchParameters.toFullLDAPFilter(), attributeSet);
            while(res.hasMoreElements()) 
            {
                try{
                    Category category = categoryFactory.getCategory(res.next(), false);
                    if(categoryMap.containsKey(category.getARCAIdentifier()))
                    {
                        list.add(categoryMap.get(category.getARCAIdentifier()));
                    } else
                    {
                        ARCALogService.warning((new StringBuffer()).append("CategoryDAO.getCategoryByRDNValueList() - Category '").append(category.getARCAIdentifier()).append("' is not pre-loaded").toString());
                    }
                }
                catch(LDAPException exc){
                    
                    switch(exc.getLDAPResultCode())
                    {
                        case LDAPException.TIME_LIMIT_EXCEEDED:
                        case LDAPException.LDAP_TIMEOUT:
                            throw new ARCATimeLimitExceededException(timeLimitMS);

                        case LDAPException.SIZE_LIMIT_EXCEEDED:
                            throw new ARCASizeLimitExceededException(sizeLimit);

                        case LDAPException.ADMIN_LIMIT_EXCEEDED:
                            throw new ARCALimitExceededException();
                    }
                    ARCALogService.alert((new StringBuffer()).append("CategoryDAO.getCategoryByRDNValueList() - LDAPException {").append(exc.getLDAPResultCode()).append(", ").append(exc.getLDAPErrorMessage()).append("}").toString());
                    throw new ARCAInternalException(getClass().getName(), "getCategoryByRDNValueList(ARCAIdentifier, int, List)", exc);
                }
            }
            i = to;
        }

        return list;
    }

    /**
     * Returns a copy so callers cannot change the cached map, though the Category objects inside
     * are the shared cached ones.
     */
    public Map getCategoryMap()
        throws ARCASystemException, ARCADirectoryException
    {
        loadAll();
        return new HashMap(categoryMap);
    }

    /**
     * Synchronized so only one thread reloads at a time; a thread that waited sees the updated
     * lastLoadAllTime and skips. With a timeout of 60000 and the last load at 1000, a call at
     * 61001 reloads (60001 > 60000) while one at 61000 does not.
     */
    private synchronized void loadAll()
        throws ARCASystemException, ARCADirectoryException
    {
        if(categoryMap == null || System.currentTimeMillis() - lastLoadAllTime > categoryTimeoutMS)
        {
            SearchParameters searchParameters = new SearchParameters(categoryDITInfo.getBaseId(), LDAPConnection.SCOPE_SUB);
            searchParameters.add(categorySchemaInfo.getObjectClassSearchArgument());
            // Built in a separate map and assigned only after links are set, so readers never see
            // a partial map; if an LDAPException occurs, the old map and load time stay in place.
            Map newMap = new HashMap();
            LDAPSearchResults res = requestController.getLDAPEntriesAllAttributes(searchParameters.getSearchBaseId(), searchParameters.getSearchScope(), searchParameters.toFullLDAPFilter());
            while(res.hasMoreElements()) 
            {
                try{
                    Category category = categoryFactory.getCategory(res.next(), false);
                    newMap.put(category.getARCAIdentifier(), category);
                }
                catch(LDAPException exc){
                    ARCALogService.alert((new StringBuffer()).append("CategoryDAO.loadAll() - LDAPException {").append(exc.getLDAPResultCode()).append(", ").append(exc.getLDAPErrorMessage()).append("}").toString());
                    throw new ARCAInternalException(getClass().getName(), "loadAll()", exc);
                }
            }
            setHierarchicalRelations(newMap);
            categoryMap = newMap;
            // Taken after the load completes, so the timeout is counted from the end of the load.
            lastLoadAllTime = System.currentTimeMillis();
        }
    }

    /**
     * Links each category in both directions to the entry in the same map whose identifier is its
     * identifier's parent; a category whose parent identifier is not in the map gets no parent
     * here. The loop ends when the iterator is exhausted.
     */
    private void setHierarchicalRelations(Map map)
    {
        Iterator categoryIt = map.values().iterator();
        do
        {
            if(!categoryIt.hasNext())
            {
                break;
            }
            Category category = (Category)categoryIt.next();
            Category parentCategory = (Category)map.get(category.getARCAIdentifier().getParent());
            if(parentCategory != null)
            {
                category.setParent(parentCategory);
                parentCategory.addChild(category);
            }
        } while(true);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // Never returns normally; the RuntimeException return type lets callers write throw, and T
        // is inferred as an unchecked type, so no declaration is required.
        throw (T) thrown;
    }
    
    /**
     * Static and shared by all instances, filled lazily by the constructor.
     */
    static Class categoryClassCache;

}
