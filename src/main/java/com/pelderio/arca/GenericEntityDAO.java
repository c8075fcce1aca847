/*
 * Base for the data access objects of generic entities. At construction each one looks up the
 * directory placement info for the domain class and takes the shared domain DAO from the manager.
 */
package com.pelderio.arca;

import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectDITInfoManager;

abstract class GenericEntityDAO
	extends ARCAObjectDAO
{
	protected ObjectDITInfo genericEntityDomainDITInfo;
	protected GenericEntityDomainDAO genericEntityDomainDAO;

    static Class  genericEntityDomainClass;

	protected GenericEntityDAO(ARCAContextManager mgr)
	{
		super(mgr);

		ObjectDITInfoManager objectDITInfoManager = mgr.getObjectDITInfoManager();
        // The domain class is resolved once and kept in a static field shared by all instances. A
        // missing class surfaces as NoClassDefFoundError.
        if (genericEntityDomainClass == null) {
            try {
                genericEntityDomainClass = Class.forName("com.pelderio.arca.GenericEntityDomain");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }
        genericEntityDomainDITInfo = objectDITInfoManager.getObjectDITInfo(genericEntityDomainClass);

		genericEntityDomainDAO = mgr.getObjectDAOManager().getGenericEntityDomainDAO();
	}


}
