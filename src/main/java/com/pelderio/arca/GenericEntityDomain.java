/*
 * Models a node in a tree of domains. Parent and child links are set from outside through
 * setParent and addChild, and the node derives its slash-separated full name by walking up to the
 * root. Roots are nodes without a parent, and leaves are nodes whose child list was never created.
 * Ordering compares full names ignoring case.
 */
package com.pelderio.arca;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import netscape.ldap.LDAPEntry;

public abstract class GenericEntityDomain 
	extends ARCAObject
{
	protected GenericEntityDomain parentDomain;
	protected List childList;
	protected String fullName;
	
	protected GenericEntityDomain(ARCAContextManager mgr, LDAPEntry entry)
	{
       super(mgr, entry);
	}
	
	/**
	 * Presets nameValue, which getName then returns without the root check or the superclass
	 * lookup.
	 */
	protected GenericEntityDomain(ARCAContextManager mgr, LDAPEntry entry, String nameValue)
	{
       super(mgr, entry);
	   this.nameValue = nameValue;
	}
		
	protected void addChild(GenericEntityDomain childCategory)
	{
		getChildList().add(childCategory);
	}

    /**
     * Appends the direct children first and then recurses into each. For a root R with children a
     * and b, where a has child c, the list reads a, b, c.
     */
    private void addChildDomains(List childDomains)
    {
        if (isLeaf())
            return;
            
        childDomains.addAll(childList);
        Iterator childListIt = childList.iterator();
        while (childListIt.hasNext())
		{
			GenericEntityDomain childDomain = (GenericEntityDomain) childListIt.next();
			childDomain.addChildDomains(childDomains);
		}
    }

	private int compareTo(GenericEntityDomain category) 
	{
		return getFullName().compareToIgnoreCase(category.getFullName());
	}

	public int compareTo(Object o) 
	{
		return compareTo((GenericEntityDomain)o);
	}

	public List getAllChildDomains() 
	{
		if (isLeaf())
			return null;

		List childDomainsList = new ArrayList();
		addChildDomains(childDomainsList);
		return childDomainsList;
	}
	
	public List getChildDomains()
	{
	    if (isLeaf())
	        return null;
	    return new ArrayList(childList);
	}

	private List getChildList() 
	{
		if (childList == null)
			childList = new ArrayList();
		return childList;
	}

	/**
	 * Computed once and cached, so parent links must be in place before the first call. Example: a
	 * root named R with child a gives "/R" for the root and "/R/a" for the child.
	 */
	public String getFullName() 
	{
		if (fullName == null) 
			if (isRoot())
				fullName = new StringBuffer("/").append(getName()).toString();
			else
				fullName = 
					new StringBuffer(parentDomain.getFullName()).append("/").append(getName()).toString();
		return fullName;
	}

	public String getName() 
	{
		if (nameValue == null)
			if(isRoot())
				nameValue = ARCAObject.EMPTY_STRING;
			else
				nameValue = super.getName();
		return nameValue;
	}

	protected GenericEntityDomain getParentDomain()
	{
		return parentDomain;
	}

	protected GenericEntityDomain getRootDomain()
	{ 
		GenericEntityDomain currentDomain=this;
		while (!currentDomain.isRoot())
			currentDomain = currentDomain.getParentDomain(); 
		return currentDomain;
	}

    public boolean isDescendantOf(GenericEntityDomain domain)
	{
        return getARCAIdentifier().isDescendantOf(domain.getARCAIdentifier());
	}

	public boolean isLeaf()
	{
		if (childList==null)
			return true;
		else
			return false;
	}

	public boolean isRoot() 
	{
		if (parentDomain == null)
			return true;
		else
			return false;
	}

	protected void setParent(GenericEntityDomain parentDomain) 
	{
		this.parentDomain = parentDomain;
	}	
}
