package com.pelderio.arca;

import com.pelderio.arca.internal.ReferentialDescriptor;

import netscape.ldap.LDAPEntry;
import netscape.ldap.util.DN;

abstract class ReferentialUnitFactory extends ARCAObjectFactory
{
	protected ReferentialDescriptor referentialDescriptor;



	public ReferentialUnitFactory(ARCAContextManager mgr, ReferentialDescriptor referentialDescriptor)
	{
		super(mgr);

		this.referentialDescriptor   = referentialDescriptor;
		// The inherited base DN is built from the string form of the descriptor's base id.
		this.baseDN                  = new DN(referentialDescriptor.getBaseId().toString());
	}


	/**
	 * An entry belongs to this referential only if it has the referential's LDAP object class and
	 * its DN is the base DN (the root of a single-root referential) or lies below it. The cheaper
	 * object-class test runs first.
	 */
	public boolean isEntryOfReferential(LDAPEntry entry)
	{
		if (! entryHasObjectClass(entry, referentialDescriptor.getObjectClassLDAP()))
			return false;

		ARCAIdentifier id = new ARCAIdentifier(entry.getDN());
		return id.isDescendantOf(baseDN) || id.equals(referentialDescriptor.getBaseId());
	}


}
