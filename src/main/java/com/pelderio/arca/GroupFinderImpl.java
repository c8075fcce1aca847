package com.pelderio.arca;

import com.pelderio.arca.interfaces.GroupFinder;

/**
 * Implementation of the operations of the {@link com.pelderio.arca.interfaces.GroupFinder
 * GroupFinder} interface.
 *
 */
class GroupFinderImpl extends ARCAObjectFinderImpl implements GroupFinder {

	/** {@link com.pelderio.arca.GroupDAO GroupDAO} to make the necessary queries in DB. */
	protected GroupDAO groupDAO;

	
	/*
	 * CONSTRUCTORS -------------------------------------------------
	 */
	
	/**
	 * Constructor.
	 * @param  mgr {@link com.pelderio.arca.ARCAContextManager ARCAContextManager} object.
	 * @param userSession {@link com.pelderio.arca.ARCAUserSession ARCAUserSession} object.
	 * @throws ARCASystemException
	 */
	public GroupFinderImpl(
		ARCAContextManager mgr,
		ARCAUserSession userSession
	)
		throws	ARCASystemException {
		
		super(mgr, userSession);
		// The DAO is taken once from the context manager and shared by every call on this finder.
		this.groupDAO = mgr.getObjectDAOManager().getGroupDAO();
	}

	
	/*
	 * PUBLIC METHODS -------------------------------------------------
	 */
	
	/**
	 * Obtains the {@link com.pelderio.arca.Group Group} object associated to a specific identifier in the DB.
	 * @param id Group identifier.
	 * @param withMembershipInformation <b>true</b> to include the complete set of members identifiers in the
	 * {@link com.pelderio.arca.Group Group} object
	 * @return {@link com.pelderio.arca.Group Group} object.
	 * @throws ARCASystemException
	 * @throws ARCADirectoryException
	 */
	public Group getGroup(
			ARCAIdentifier id,
			boolean withMembershipInformation
		)
		throws 	ARCASystemException,
				ARCADirectoryException {
		// The flag is passed through unchanged. When false, the returned Group does not carry the
		// complete set of member identifiers.
		return groupDAO.getGroupById(id, userSession, withMembershipInformation);
	}

	
}
