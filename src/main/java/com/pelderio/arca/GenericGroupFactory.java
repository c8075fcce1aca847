package com.pelderio.arca;

/**
 * Abstract class that is a factory of (is able to build) {@link com.pelderio.arca.GenericGroup GenericGroup} objects.
 *
 */
abstract class GenericGroupFactory extends ARCAObjectFactory {
	
	/*
	 * CONSTRUCTORS ------------------------------------------------
	 */ 

	/**
	 * Constructor.
	 * @param mgr ARCAContextManager.
	 * @param objectClass Class (subclass of GenericGroup) that this factory is able to instantiate.
	 */
	protected GenericGroupFactory(ARCAContextManager mgr, Class objectClass) {
		super(mgr, objectClass);
	}
		
	
	/*
	 * PUBLIC METHODS -----------------------------------------------
	 */
	
	/**
	 * Verifies if an entry is an object of the type returned by this factory.
	 * @param id Object identifier.
	 * @return <b>true</b> if the object is of the type supported by the factory, <b>false</b> otherwise.
	 */
	public boolean isGenericGroup(ARCAIdentifier id) {
		// This check uses only the identifier and reads nothing from the directory. The first RDN
		// attribute must match the configured one, ignoring case.
		if (!id.getFirstRelativeIdentifier().getAttribute().equalsIgnoreCase(
				objectDITInfo.getRDNAttributeName().toString()
			)
		) {
			return false;
		}
		// An id with the right RDN attribute is still rejected when it lies outside this factory's
		// base DN.
		if (!id.isDescendantOf(baseDN)) {
			return false;
		}
		return true;
	}

	
}
