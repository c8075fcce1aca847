/*
 * Reads all domain entries below the domain base from the directory and keeps them in memory,
 * answering existence checks and list requests from that cache. Both public methods are
 * synchronized. They reload through loadAll when nothing has been loaded yet, or when more than
 * the entry timeout from the system manager has passed since the last full load.
 */
package com.pelderio.arca;

import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectDITInfoManager;
import com.pelderio.arca.internal.ObjectSchemaInfo;
import com.pelderio.arca.internal.ObjectSchemaInfoManager;
import com.pelderio.arca.internal.SearchParameters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;

class GenericEntityDomainDAO
	extends ARCAObjectDAO
{
	private ObjectDITInfo genericEntityDomainDITInfo;
    private ObjectSchemaInfo genericEntityDomainSchemaInfo;
	private List entryList;
	private Set entryIdSet;
	/**
	 * Set only after a load has finished reading every result.
	 */
	private long lastLoadAllTime = 0;
	private long genericEntityLoadAllTimeoutMS;

    static Class  genericEntityDomainClass;
	
	public GenericEntityDomainDAO(ARCAContextManager mgr)
	{
		super(mgr);

		ObjectDITInfoManager objectDITInfoManager = mgr.getObjectDITInfoManager();
        if (genericEntityDomainClass == null) {
            try {
                genericEntityDomainClass = Class.forName("com.pelderio.arca.GenericEntityDomain");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
         }
         genericEntityDomainDITInfo = objectDITInfoManager.getObjectDITInfo(genericEntityDomainClass);

		ObjectSchemaInfoManager objectSchemaInfoManager = mgr.getObjectSchemaInfoManager();
       if (genericEntityDomainClass == null) {
            try {
                genericEntityDomainClass = Class.forName("com.pelderio.arca.GenericEntityDomain");
            } catch (ClassNotFoundException exc){
                throw new NoClassDefFoundError(exc.getMessage());
            }
         }
        genericEntityDomainSchemaInfo = objectSchemaInfoManager.getObjectSchemaInfo(genericEntityDomainClass);

		
		genericEntityLoadAllTimeoutMS = mgr.getSystemManager().getEntryTimeoutMS();
	}

	/**
	 * Example with a timeout of 60000 ms and a load at time t: a call at t+60000 uses the cache,
	 * while one at t+60001 reloads, because the test is strictly greater.
	 */
	public synchronized boolean entryExists(ARCAIdentifier id) throws ARCASystemException, ARCADirectoryException
	{
		if (entryList == null ||
			System.currentTimeMillis() - lastLoadAllTime > genericEntityLoadAllTimeoutMS)
			loadAll();
		return entryIdSet.contains(id);
	}


    /**
     * Hands out the cached list itself. A later reload replaces the list rather than changing it,
     * so a caller keeps the older snapshot.
     */
    public synchronized List getLDAPEntryList() throws ARCASystemException, ARCADirectoryException
    {
        if (entryList == null ||
            System.currentTimeMillis() - lastLoadAllTime > genericEntityLoadAllTimeoutMS)
			loadAll();
        return entryList; 
    }


    /**
     * Searches the whole subtree under the base identifier, filtered by the domain object class,
     * and reads all attributes.
     */
    private void loadAll()
    throws ARCASystemException, ARCADirectoryException
    {
    	SearchParameters searchParameters =
    		new SearchParameters(genericEntityDomainDITInfo.getBaseId(),
    							 LDAPConnection.SCOPE_SUB);
    	searchParameters.add(genericEntityDomainSchemaInfo.getObjectClassSearchArgument());

        // Both collections are replaced before searching. A failure part way through leaves them
        // holding only the entries read so far, while lastLoadAllTime keeps its old value.
        entryList = new ArrayList();
        entryIdSet = new HashSet();
        LDAPSearchResults res = requestController.getLDAPEntriesAllAttributes(searchParameters);
        while( res.hasMoreElements() )
        {
            try
            {
            	LDAPEntry entry = res.next();
                ARCAIdentifier id = new ARCAIdentifier(entry.getDN());
            	// The subtree scope also returns the base entry itself, which is left out of both
            	// the list and the set.
            	if (!id.equals(genericEntityDomainDITInfo.getBaseId()))
                {
                    entryList.add(entry);
                    entryIdSet.add(id);
                }
            } 
         	catch (LDAPException exc)
		    {
		    	ARCALogService.alert(
		    		new StringBuffer("GenericEntityDomainDAO.loadAll() - LDAPException {").
		    			append(exc.getLDAPResultCode()).
			    		append(", ").
			    		append(exc.getLDAPErrorMessage()).
			    		append("}").
			    		toString());
		    	throw new ARCAInternalException(this.getClass().getName(),
		    									"loadAll()",
		    									exc);
		    }
        }
        lastLoadAllTime = System.currentTimeMillis();
    }
}
