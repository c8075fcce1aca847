package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.Group;

/**
 * For computed groups getGroup retrieves only the reference; preload computed or live members
 * afterwards with a GroupLoader.
 */
public interface GroupFinder {
	/**
	 * Gets the group with the specified identifier.
	 * 
	 * <p>Note that only the reference of computed groups is retrieved by default. Preload the computed or live members with a GroupLoader.
	 */
	public Group getGroup(ARCAIdentifier identifier, boolean loadDirectMembers) throws ARCASystemException, ARCADirectoryException;
}
