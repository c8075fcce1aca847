/*
 * Builds Role objects from directory entries, with or without a parent application and optionally
 * with a base role attached. When checkObject is true, each entry is first checked to be a role,
 * and a failed check throws ClassCastException after a warning.
 */
package com.pelderio.arca;

import netscape.ldap.LDAPEntry;

class RoleFactory extends GenericGroupFactory
{
	static Class roleClass;


	public RoleFactory(ARCAContextManager mgr)
	throws ClassNotFoundException
	{
		super(mgr, getRoleClass());
	}

	/**
	 * Resolves the class once and stores it in the static field. The access is unsynchronized, so
	 * concurrent first calls may each resolve it, with the same result. A ClassNotFoundException
	 * is rethrown as NoClassDefFoundError, so the declared exception never escapes.
	 */
	private static Class getRoleClass()
	throws ClassNotFoundException
	{	
		Class cachedClass = roleClass;
		if (cachedClass == null)
		{
			try
			{
				cachedClass = Class.forName("com.pelderio.arca.Role");
			}
			catch (ClassNotFoundException exception)
			{
				throw new NoClassDefFoundError(exception.getMessage());
			}

			roleClass = cachedClass;
		}

		return cachedClass;
	}


	public Role getRole(Application application, LDAPEntry entry, boolean checkObject)
	{
		if (checkObject)
		{
			if (! this.isExpectedObject(entry))
			{
				ARCALogService.warning("[Factory ] Entry '"+entry.getDN()+"' is not a Role");

				throw new ClassCastException("Entry '"+entry.getDN()+"' is not a Role");
			}
		}

		return new Role(mgr, application, entry);
	}		

	public Role getRole(LDAPEntry entry, Application application, Role baseRole, boolean checkObject)
	throws ARCADirectoryException, ARCASystemException
	{
		if (checkObject)
		{
			if (! this.isExpectedObject(entry))
			{
				ARCALogService.warning("[Factory ] Entry '"+entry.getDN()+"' is not a Role");

				throw new ClassCastException("Entry '"+entry.getDN()+"' is not a Role");
			}
		}

		// setBase runs after construction, and any failure in its checks propagates to the caller
		// without returning the role.
		Role role = new Role(mgr, application, entry);
		role.setBase(baseRole);
		return role;
	}

	/**
	 * Produces a role with no parent application.
	 */
	public Role getRole(LDAPEntry entry, boolean checkObject)
	{
		return getRole(null, entry, checkObject);
	}
		
}
