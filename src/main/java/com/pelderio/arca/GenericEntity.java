/*
 * Caches, per entity, the generic groups it has loaded and the objects loaded as members of those
 * groups, in two Hashtables that subclasses fill and query. Groups are keyed by a CIS built from
 * the group name and members by their ARCAIdentifier. Every group lookup, test and removal must
 * wrap the name the same way for the keys to match.
 */
package com.pelderio.arca;

import com.pelderio.arca.types.CIS;

import java.util.Collection;
import java.util.Hashtable;

import netscape.ldap.LDAPEntry;

public abstract class GenericEntity 
	extends ARCAObject
{
    protected GenericEntityContext context;

	protected Hashtable loadedGenericGroups = new Hashtable();
	protected Hashtable loadedGenericGroupsMembers = new Hashtable();

	
	protected GenericEntity( ARCAContextManager mgr, LDAPEntry entry )
	{
       super(mgr, entry);
	}

	/**
	 * If a group is already cached under the same key, that instance is kept and only receives the
	 * new LDAP entry, so callers holding the old object see the refresh. Otherwise the given group
	 * is stored.
	 */
	protected void addLoadedGenericGroup(GenericGroup genericGroup)
	{
		GenericGroup loadedGenericGroup = getLoadedGenericGroup(genericGroup.getName());
		if (loadedGenericGroup != null)
			loadedGenericGroup.setLDAPEntry(genericGroup.getLDAPEntry());
		else
			loadedGenericGroups.put(new CIS(genericGroup.getName()), genericGroup);
	}
	
	/**
	 * A second member with an equal identifier replaces the first.
	 */
	protected void addLoadedGenericGroupMember(ARCAObject arcaObject)
	{
		loadedGenericGroupsMembers.put(arcaObject.getARCAIdentifier(), arcaObject);
	}

	protected void clearLoadedGenericGroupsMembers()
	{
		loadedGenericGroupsMembers.clear();
	}
	
	public int countLoadedGenericGroups() { 		
		return loadedGenericGroups.size(); 
	}

	protected GenericGroup getLoadedGenericGroup(String genericGroupName)
	{
		return (GenericGroup) loadedGenericGroups.get(new CIS(genericGroupName));
	}
	
	protected ARCAObject getLoadedGenericGroupMember(ARCAIdentifier id)
	{
		return (ARCAObject) loadedGenericGroupsMembers.get(id);
	}

	/**
	 * Returns null rather than an empty collection when no group is cached; otherwise it returns a
	 * live view of the table's values.
	 */
	protected Collection getLoadedGenericGroups()
	{
		if(isGenericGroupLoaded())
			return loadedGenericGroups.values();
		else
			return null;	
	}
	
	protected boolean isGenericGroupLoaded()
	{
		if (!loadedGenericGroups.isEmpty())
			return true;
		else
			return false;
	}
	
	protected boolean isGenericGroupLoaded(String genericGroupName)
	{
		return loadedGenericGroups.containsKey(new CIS(genericGroupName));
	}

	protected boolean isGenericGroupMemberLoaded(ARCAIdentifier id)
	{
		return loadedGenericGroupsMembers.containsKey(id);
	}

	protected void unloadGenericGroup(GenericGroup genericGroup)
	{
		loadedGenericGroups.remove(new CIS(genericGroup.getName()));
	}
	
	protected void unLoadGenericGroups()
	{
		loadedGenericGroups.clear();
	}
	
	protected void unLoadGenericGroupsMembers()
	{
		loadedGenericGroupsMembers.clear();
	}
}
