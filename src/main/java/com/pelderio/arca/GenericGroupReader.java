package com.pelderio.arca;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implementation of the operations of the {@link com.pelderio.arca.interfaces.GenericGroupReader GenericGroupReader} 
 * interface.
 *
 */
public class GenericGroupReader extends ARCAObjectReader {
	
	/** {@link com.pelderio.arca.PersonFactory Person Factory} to verify the type of a specific identifier. */
	protected PersonFactory personFactory;
	
	
	/* 
	 * CONSTRUCTORS ------------------------------------------------	
	 */

	/**
	 * Constructor.
	 * @param mgr {@link com.pelderio.arca.ARCAContextManager ARCAContextManager} object.
	 * @param userSession {@link com.pelderio.arca.ARCAUserSession ARCAUserSession} object.
	 */
	protected GenericGroupReader(ARCAContextManager mgr, ARCAUserSession userSession) { 
		super(mgr, userSession);
		try {
			// A failure to create the factory propagates unchanged, even though the constructor
			// declares no exceptions.
			personFactory = new PersonFactory(mgr);
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

	
	/*
	 * INTERFACE RELATED METHODS --------------------------
	 */

	/**
	 * Obtains the direct members of a {@link com.pelderio.arca.GenericGroup GenericGroup}
	 * object, that have been loaded and are visible and allowed.
	 * @param genericGroup {@link com.pelderio.arca.GenericGroup GenericGroup} object.
	 * @return A <b>List</b> of <b>ARCAObject</b> objects.
	 */
	public List getDirectMembers(GenericGroup genericGroup) {
		// Only members already loaded into the parent entity can be returned. Ids without a loaded
		// object are skipped silently.
		List list = new ArrayList();
		GenericEntity parentEntity = genericGroup.getParentEntity();
		Set completeMemberIdSet = genericGroup.getCompleteMemberIdSet();
		Iterator it = completeMemberIdSet.iterator();
		while (it.hasNext()) {
			ARCAIdentifier memberId = (ARCAIdentifier) it.next();
			ARCAObject member = parentEntity.getLoadedGenericGroupMember(memberId);
			// Loaded members are still dropped when the session cannot see them or when the group
			// type does not accept them.
			if ((member != null) &&
				(visibilityManager.isVisible(member)) &&
				(genericGroup.canBeMember(member))
			) {
				list.add(member);
			}
		}
		return list;
	}
	 

	/*
	 * PUBLIC METHODS -------------------------------------
	 */

	/**
	 * Obtains a <b>List</b> of <b>ARCAIdentifier</b> objects for the members of a {@link com.pelderio.arca.GenericGroup
	 * GenericGroup} object that belong to the class {@link com.pelderio.arca.Person Person}.
	 * @param genericGroup <b>GenericGroup</b>.
	 * @return <b>List</b>.
	 */
	public List getPersonMembersIds(GenericGroup genericGroup) {
		List personMembersIds = new ArrayList();
		Iterator it = genericGroup.getCompleteMemberIdSet().iterator();
		while (it.hasNext()) {
			ARCAIdentifier memberId = (ARCAIdentifier) it.next();
			// The type is decided from the identifier alone. Visibility is not checked here,
			// unlike getDirectMembers.
			if (personFactory.isPerson(memberId)) {
				personMembersIds.add(memberId);
			}
		}
		return personMembersIds;
	}

	/**
	 * Rethrows any throwable unchanged, without declaring it.
	 */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
