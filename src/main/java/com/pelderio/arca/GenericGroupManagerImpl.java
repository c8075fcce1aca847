package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import netscape.ldap.LDAPAttribute;

/**
 * Implementation of the operations of the {@link com.pelderio.arca.interfaces.GenericGroupManager 
 * GenericGroupManager} interface.
 *
 */
class GenericGroupManagerImpl extends ARCAObjectManagerImpl {

	/** {@link com.pelderio.arca.elements.ARCAAttributeName ARCAAttributeName} object for the member attribute 
	 * (according to the schema). */
	protected ARCAAttributeName memberAttributeName;
    
	/** Array (of a single element) that stores the name of the member attribute (according to the schema).
	 * This name is as a <b>String</b> object instead of a {@link com.pelderio.arca.elements.ARCAAttributeName 
	 * ARCAAttributeName} object. */
	protected String[] memberAttributeStringArray;
    
	/** PDM Application object. */
	protected Application pdmApplication;
        

	/*
	 * CONSTRUCTORS ------------------------------------------------------
	 */

	/**
	 * Constructor.
	 * @param mgr ARCAContextManager object.
	 * @param userSession User session (requester).
	 * @param userGroups User groups.
	 * @throws ARCASystemException 
	 * @throws ARCADirectoryException 
	 */
	protected GenericGroupManagerImpl(
		ARCAContextManager mgr,
		ARCAUserSession userSession,
		List userGroups
	)
		throws 	ARCASystemException, 
				ARCADirectoryException {
		
		super(mgr, userSession, userGroups);
		memberAttributeName = 
			mgr.getObjectSchemaInfoManager().getGenericGroupSchemaInfo().getMemberAttributeName();
		// This holds the same name as memberAttributeName, kept as a String array for calls that
		// take attribute names in that form.
		memberAttributeStringArray = new String[] {memberAttributeName.toString()};
		// Construction reads the PDM application, so creating a manager can fail with directory or
		// system errors.
		pdmApplication = 
			mgr.loadApplication(managementManager.getPDMApplicationId());
	}

	
	/*
	 * PROTECTED METHODS ------------------------------------------------------
	 */
	
	/**
	 * Creates an LDAPAttribute object that will contain the member ids.
	 * @param memberIds Collection with the member ids (ARCAIdentifier objects).
	 * @return LDAPAttribute object.
	 */
	protected LDAPAttribute buildMemberAttribute(Collection memberIds) {
		// An empty collection yields an attribute with a name and no values.
		LDAPAttribute attribute = new LDAPAttribute(memberAttributeName.toString());
		Iterator it = memberIds.iterator();
		while (it.hasNext()) {
			// Ids are stored in lower case, so the same id in a different case produces the same
			// value. Elements must be ARCAIdentifier, or the cast fails.
			attribute.addValue(((ARCAIdentifier) it.next()).toString().toLowerCase());
		}
		return attribute;
	}


	/**
	 * Creates an LDAPAttribute object that will contain the member ids.
	 * @param members Collection with the member objects (ARCAObject objects).
	 * @return LDAPAttribute object.
	 */
	protected LDAPAttribute buildMemberAttributeFromMembers(Collection members) {
		LDAPAttribute attribute = new LDAPAttribute(memberAttributeName.toString());
		Iterator it = members.iterator();
		while (it.hasNext()) {
			// This is the same as buildMemberAttribute, except the id is taken from each member
			// object.
			attribute.addValue(((ARCAObject) it.next()).getARCAIdentifier().toString().toLowerCase());
		}
		return attribute;
	}

	
}
