package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.GroupsSet;
import com.pelderio.arca.GroupsSetDomain;

import java.util.List;

/**
 * getDomain and getDomainByRootName return null when nothing matches, and the root name match is
 * case-sensitive. getRoots lists only the groups set domains the calling user is allowed to
 * browse.
 */
public interface GroupsSetDomainBrowser {
	/**
	 * @return The groups set domain referenced by the identifier, or null otherwise.
	 */
	public GroupsSetDomain getDomain(ARCAIdentifier identifier) throws ARCADirectoryException;

	/**
	 * @return The groups set domain with the specified root name, or null otherwise.
	 * The rootname is case sensitive
	 */
	public GroupsSetDomain getDomainByRootName(String rootName) throws ARCADirectoryException;

	/**
	 * @return The groups set domain containing the specified groups set.
	 */
	public GroupsSetDomain getDomainOf(GroupsSet groupsSet) throws ARCADirectoryException;

	/**
	 * Retrieves the groups set domains that the calling user is allowed to browse.
	 * 
	 * @return a List of GroupsSetDomain objects
	 */
	public List getRoots();
}
