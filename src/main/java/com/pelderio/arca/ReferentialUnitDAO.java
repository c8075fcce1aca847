/*
 * Serves as the base for data-access objects bound to one referential by name. It builds cache
 * keys scoped to that referential and refuses units from any other. The constructor takes the
 * referential-unit cache and entry timeout from the context's managers rather than creating its
 * own, and keys pair name with id so that units of different referentials stay distinct.
 */
package com.pelderio.arca;

import com.pelderio.arca.internal.ReferentialDescriptor;
import com.pelderio.arca.internal.cache.Cache;

abstract class ReferentialUnitDAO extends ARCAObjectDAO
{
	protected String referentialName;
	
	protected Cache  referentialUnitCache;
	protected long   referentialUnitTimeoutMS;


	public ReferentialUnitDAO(ARCAContextManager mgr, ReferentialDescriptor referentialDescriptor) 
	throws ARCASystemException, ARCADirectoryException
	{
		super(mgr);

		referentialName           = referentialDescriptor.getReferentialName();

		referentialUnitCache      = mgr.getCacheManager().getReferentialUnitCache();
		referentialUnitTimeoutMS  = mgr.getSystemManager().getEntryTimeoutMS();
	}


	/**
	 * On a name mismatch it logs an alert and throws an exception that carries both referential
	 * names.
	 */
	protected void checkReferentialUnitArgument(ReferentialUnit referentialUnit)
	throws ARCAReferentialException
	{
		if (! referentialName.equals(referentialUnit.getReferentialName()))
		{
			ARCALogService.alert
			("ReferentialUnitDAO.checkReferentialUnitArgument() - " +
					"Referential(DAO) '"+referentialName+"' - " +
					"Referential(Unit) '"+referentialUnit.getReferentialName()+"' - " +
			"Illegal ReferentialUnit");

			throw new ARCAIllegalReferentialException( referentialName, referentialUnit.getReferentialName() );
		}
	}
	
	/**
	 * Pairs this DAO's referential name with the id. A null id makes the key constructor throw
	 * NullPointerException.
	 */
	protected ReferentialUnitKey makeReferentialUnitKey(ARCAIdentifier referentialUnitId)
	{
		return new ReferentialUnitKey( referentialName, referentialUnitId );
	}

	protected ReferentialUnitKey makeReferentialUnitKey(ReferentialUnit referentialUnit)
	{
		return makeReferentialUnitKey( referentialUnit.getARCAIdentifier() );
	}
}
