/*
 * Creates PersonSuperDomain objects from LDAP entries, passing on the virtual flag and, on
 * request, checking the entry's kind first.
 */
package com.pelderio.arca;

import netscape.ldap.LDAPEntry;

class PersonSuperDomainFactory extends ARCAObjectFactory {

	
	public PersonSuperDomainFactory(ARCAContextManager mgr)
		throws ClassNotFoundException
	{
		super(mgr, PersonSuperDomain.class);
	}



	public PersonSuperDomain getPersonSuperDomain(LDAPEntry entry, boolean virtual, boolean checkObject)
		throws ARCASystemException, ARCADirectoryException
	{
		// When checkObject is set, a non-matching entry is logged and rejected with an unchecked
		// ClassCastException; when it is unset, any entry is wrapped as given.
		if (checkObject && !isExpectedObject(entry)) {
			ARCALogService.warning(new StringBuffer()
										.append("[Factory ]")
										.append(" ")
										.append("Entry '")
										.append(entry.getDN())
										.append("' is not")
										.append(" ")
										.append("a PersonSuperDomain")
										.toString());
			throw new ClassCastException
						(new StringBuffer()
									.append("Entry '")
									.append(entry.getDN())
									.append("' is not")
									.append(" ")
									.append("a PersonSuperDomain")
									.toString());
		}

		return new PersonSuperDomain(mgr, entry,virtual);
	}


}
