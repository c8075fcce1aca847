/*
 * Models a group whose parent entity is an application. It accepts persons (through the inherited
 * check) and groups as members, tests membership at most one group level deep, and can be tied to
 * an extensible base role. The base-role attribute name comes from the role schema info.
 */
package com.pelderio.arca;

import java.util.Iterator;

import netscape.ldap.LDAPEntry;

public class Role extends GenericGroup
{

	protected Role(ARCAContextManager mgr, Application application, LDAPEntry entry)
	{
		super(mgr, 
				mgr.getObjectSchemaInfoManager().getRoleSchemaInfo().getBaseRoleAttributeName(),
				application, 
				entry);
	}

	protected Role(ARCAContextManager mgr, LDAPEntry entry)
	{
		// Leaves the application null, so getApplication returns null for such roles.
		this(mgr, null, entry);
	}


	/**
	 * Persons go through the inherited person rule, any Group is accepted, and every other object
	 * is refused.
	 */
	public boolean canBeMember(ARCAObject arcaObject) 
	{
		if (arcaObject instanceof Person)
		{
			return super.canBeMember((Person)arcaObject);
		}
		if (arcaObject instanceof Group)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public Application getApplication()
	{
		return (Application) parentEntity;
	}

	/**
	 * The object counts as a member if it is a direct member, or a direct member of a Group in the
	 * complete member set that the parent application has loaded. Members the application has not
	 * loaded are skipped, and nesting deeper than one level is not followed.
	 */
	public boolean isFinalMember(ARCAObject object)
	{
		if (isDirectMember(object)) 
			return true;

		Application parentApplication = getApplication();

		Iterator it = getCompleteMemberIdSet().iterator();
		while (it.hasNext()) 
		{
			ARCAIdentifier memberId = (ARCAIdentifier) it.next();

			ARCAObject member = 
				parentApplication.getLoadedGenericGroupMember(memberId);

			if (member != null)
			{
				if (member instanceof Group) 
				{
					if (((Group)member).isDirectMember(object)) 
						return true;
				}
			}
		}

		return false;
	}


	/**
	 * Three checks run in order: this role is an extension, its base id equals baseRole's id, and
	 * baseRole is extensible. The first two failures throw an internal exception, and the third
	 * throws an invalid-value exception on the base role's base attribute. Only after all three
	 * pass does the superclass attach the base.
	 */
	void setBase(Role baseRole)
	throws ARCADirectoryException, ARCASystemException
	{
		if (! isExtension())
		{
			ARCALogService.alert
			("Role.setBase() - " +
					"Entry '"+ getARCAIdentifier()+"' is not an extension");
			throw new ARCAInternalException
			(getClass().getName(), "setBase(com.pelderio.arca.Role)", 
					"Entry '"+ getARCAIdentifier()+"' is not an extension");
		}

		if (! baseRole.getARCAIdentifier().equals(getBaseId()))
		{
			ARCALogService.alert
			("Role.setBase() - " +
					"Entry '"+ getARCAIdentifier()+"' is not an extension of role '"+baseRole.getARCAIdentifier()+"'");
			throw new ARCAInternalException
			(getClass().getName(), "setBase(com.pelderio.arca.Role)", 
					"Entry '"+ getARCAIdentifier()+"' is not an extension of role '"+baseRole.getARCAIdentifier()+"'");
		}


		if (! baseRole.isExtensible())
		{
			ARCALogService.alert
			("Role.setBase() - " +
					"Role '"+baseRole.getARCAIdentifier()+"' is not extensible");
			throw new ARCAInvalidAttributeValueException
			( baseRole.getARCAIdentifier(), baseGenericGroupAttributeName );
		}

		super.setBase(baseRole);
	}
}
