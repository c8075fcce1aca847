package com.pelderio.arca;

/**
 * Abstract implementation of the operations of the {@link com.pelderio.arca.interfaces.GenericGroupLoader 
 * GenericGroupLoader} interface.
 *
 */
abstract class GenericGroupLoaderImpl extends ARCAObjectFinderImpl {

	/*
	 * CONSTRUCTORS ------------------------------------------------------
	 */

	/**
	 * Constructor.
	 * @param mgr ARCAContextManager.
	 * @param userSession User session.
	 */
	protected GenericGroupLoaderImpl(
		ARCAContextManager mgr,
		ARCAUserSession userSession
	) {
		// This class adds no state. Concrete loaders obtain their own DAO.
		super(mgr, userSession);
	}

	
}
