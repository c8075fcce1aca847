/*
 * Holds the domains a browser has read, indexed by ARCAIdentifier, and turns them into a tree.
 * Subclasses register each domain with addDomain and then call setHierarchicalRelations, which
 * links every domain to the registered domain whose identifier is its own identifier's parent.
 * Lookups by identifier, or by a generic entity's parent identifier, log a warning and throw
 * ARCAObjectNotFoundException when nothing is registered.
 */
package com.pelderio.arca;

import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectDITInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

abstract class GenericEntityDomainBrowserImpl
	extends ARCAObjectFinderImpl
{
	protected GenericEntityDomainDAO genericEntityDomainDAO;
	protected ObjectDITInfo genericEntityDomainDITInfo;

    static Class  genericEntityDomainClass;

	protected Map idToGenericEntityDomainMap;
	protected List rootList;
	
	protected GenericEntityDomainBrowserImpl( ARCAContextManager mgr, ARCAUserSession userSession )
	{
		super(mgr, userSession);

		ObjectDITInfoManager objectDITInfoManager = mgr.getObjectDITInfoManager();
        if (genericEntityDomainClass == null) {
            try {
                genericEntityDomainClass = Class.forName("com.pelderio.arca.GenericEntityDomain");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }
        genericEntityDomainDITInfo = objectDITInfoManager.getObjectDITInfo(genericEntityDomainClass);
        

		genericEntityDomainDAO = mgr.getObjectDAOManager().getGenericEntityDomainDAO();

		rootList = new ArrayList();
		idToGenericEntityDomainMap = new HashMap();
	}

    /**
     * Returns the list held by the browser itself, not a copy, so a caller's changes affect later
     * calls.
     */
    public List getRoots()
    {
    	return rootList;
    }

    /**
     * Registering two domains with equal identifiers keeps only the later one.
     */
    protected void addDomain(GenericEntityDomain domain)
	{
		idToGenericEntityDomainMap.put(domain.getARCAIdentifier(), domain);
	}

    protected GenericEntityDomain getDomainById(ARCAIdentifier id)
		throws ARCADirectoryException
	{
		GenericEntityDomain domain = (GenericEntityDomain) idToGenericEntityDomainMap.get(id);
		if (domain == null)
		{
			ARCALogService.warning(
		   	    new StringBuffer("GenericEntityDomainBrowser.getDomainById() - Domain '").
		   	    	append(id).
			   	    append("' could not be found").
			   	    toString());
			throw new ARCAObjectNotFoundException(id);
		}
		return domain;
	}

	/**
	 * An entity's domain is the one registered under the parent of the entity's identifier.
	 */
	protected GenericEntityDomain getDomainOf(GenericEntity genericEntity)
		throws ARCADirectoryException
	{
		GenericEntityDomain domain = (GenericEntityDomain) 
			idToGenericEntityDomainMap.get(genericEntity.getARCAIdentifier().getParent());
		if (domain == null)
		{
			ARCALogService.warning(
				new StringBuffer("GenericEntityDomainBrowser.getDomainOf() - GenericEntity '").
					append(genericEntity.getARCAIdentifier()).
					append("' - Domain '").
					append(genericEntity.getARCAIdentifier().getParent()).
					append("' could not be found").
					toString());
			throw new ARCAObjectNotFoundException(genericEntity.getARCAIdentifier().getParent());
		}
		return domain;
	}

    /**
     * A domain whose parent identifier is not registered keeps a null parent and so counts as a
     * root. Running this again appends each child to its parent's list a second time.
     */
    protected void setHierarchicalRelations()
    {
    	Iterator domainIt = idToGenericEntityDomainMap.values().iterator();
		while (domainIt.hasNext())
		{
		    GenericEntityDomain domain = (GenericEntityDomain) domainIt.next();
			ARCAIdentifier domainId = domain.getARCAIdentifier();
			GenericEntityDomain parentDomain = (GenericEntityDomain) idToGenericEntityDomainMap.get(domainId.getParent());
			if (parentDomain != null)
			{
				domain.setParent(parentDomain);
				parentDomain.addChild(domain);	
			}
		}
	}
}
