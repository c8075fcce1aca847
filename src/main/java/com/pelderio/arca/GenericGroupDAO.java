package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.internal.SearchArgument;
import com.pelderio.arca.internal.SearchParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPSearchResults;

/**
 * Implementation of all {@link com.pelderio.arca.GenericGroup GenericGroup} DAO operations.
 *
 */
class GenericGroupDAO extends ARCAObjectDAO {
	
    /** {@link com.pelderio.arca.PersonFactory PersonFactory} to manage Person members. */
	protected PersonFactory personFactory;
	
    /** {@link com.pelderio.arca.GroupFactory GroupFactory} to manage GenericGroup objects. */
	protected GroupFactory groupFactory;
 	
	/** Number of GenericGroup objects to load together in a search (depending on rules). */
	protected int chunkSizeGroup;	// search rule

	/** Member attribute name (depending on schema). */
	protected ARCAAttributeName memberAttributeName;
	
	/** Member class attribute name (depending on schema). */
	protected ARCAAttributeName memberClassAttributeName;
		

	/*
	 * CONSTRUCTORS ---------------------------------------------------------
	 */
	
	/**
	 * Constructor.
	 * @param mgr ARCAContextManager object (context).
	 */
	protected GenericGroupDAO(
		ARCAContextManager mgr
	) {
		// The DAO keeps no connection of its own. The factories and the schema and search-rule
		// values are read once here and reused by every call on this instance.
		super(mgr);
		try {
			personFactory = new PersonFactory(mgr);
			groupFactory = new GroupFactory(mgr);
			chunkSizeGroup = mgr.getSearchRulesManager().getChunkSizeGroup();
			memberAttributeName = mgr.getObjectSchemaInfoManager().getGenericGroupSchemaInfo().getMemberAttributeName();
			memberClassAttributeName = mgr.getObjectSchemaInfoManager().getGenericGroupSchemaInfo().getMemberClassAttributeName();
		} catch (Throwable t) {
			// Any failure, checked or not, passes through unchanged rather than wrapped, because
			// the constructor declares no checked exceptions.
			throw rethrow$(t);
		}
	}

	/*
	 * PROTECTED METHODS ----------------------------------------------------
	 */

	/**
	 * Deletes all {@link com.pelderio.arca.GenericGroup GenericGroup} entries (objects) belonging to a {@link 
	 * com.pelderio.arca.GenericEntity GenericEntity}.
	 * @param genericEntity
	 * @param genericGroupObjectClass
	 * @param userSession
	 * @throws ARCADirectoryException
	 * @throws ARCASystemException
	 * @throws ARCASecurityException
	 */
	protected void deleteAllGenericGroups(
		GenericEntity genericEntity,
		String genericGroupObjectClass,
		ARCAUserSession userSession
	)
		throws ARCASystemException,
				ARCADirectoryException,
				ARCASecurityException {

		// The one-level scope means only groups that are direct children of the entity are found
		// and deleted. Deeper descendants are not touched.
		LDAPSearchResults res = requestController
				.getLDAPEntryIds(
					genericEntity.getARCAIdentifier(),
					1,	// one level scope
					new StringBuffer("(objectclass=").
						append(genericGroupObjectClass).
						append(")").
						toString()
				);
		// When there are no groups, only an info message is logged and the delete request is never
		// issued.
		if (!res.hasMoreElements()) {
			ARCALogService.info (
					new StringBuffer("GenericGroupDAO.deleteAllGenericGroups() - ").
						append("GenericEntity '").
						append(genericEntity.getARCAIdentifier()).
						append("' has no GenericGroup").
						toString()
			);
			return;
		}
		// The result count only sizes the list. The loop below still decides how many ids are
		// collected.
		List genericGroupIdList = new ArrayList(res.getCount());
		while(res.hasMoreElements()) {
			try {
				// Every DN is converted before anything is deleted. A single bad entry therefore
				// aborts the whole operation with nothing removed.
				genericGroupIdList.add(new ARCAIdentifier(res.next().getDN()));
			} catch (LDAPException exc) {
				ARCALogService.alert (
						new StringBuffer("GenericGroupDAO.deleteAllGenericGroups()").
							append("- GenericEntity ' ").
							append(genericEntity.getARCAIdentifier()).
							append("' - LDAPException {").
							append(exc.getLDAPResultCode()).
							append(", ").
							append(exc.getLDAPErrorMessage()).
							append("}").
							toString()
				);
				throw new ARCAInternalException(
						getClass().getName(),
						"deleteAllGenericGroups(GenericEntity, String)",
						exc
				);				
				
			}
		}
		ARCAIdentifier[] genericGroupIdArray = (ARCAIdentifier[]) 
				genericGroupIdList.toArray(new ARCAIdentifier[genericGroupIdList.size()]);
		// All collected groups are deleted in one request, under the caller's session.
		requestController.deleteLDAPEntries(genericGroupIdArray, userSession);
	}


	/**
	 * Obtains the identifiers of all the GenericGroup objects that have a specific member.
	 * @param searchBaseId
	 * @param searchScope
	 * @param searchObjectClass
	 * @param baseGenericGroupAttributeName 
	 * @param memberClassId Class identifier of the member (null if the member class is unknown).
	 * @param member Member object.
	 * @return A List of ARCAIdentifier.
	 * @throws ARCASystemException
	 * @throws ARCADirectoryException
	 */
	protected List getGenericGroupIdOf(
				ARCAIdentifier searchBaseId, 
				int searchScope,
				String searchObjectClass,
				ARCAAttributeName baseGenericGroupAttributeName,
				ARCAIdentifier memberClassId,
				ARCAObject member
			)
			throws ARCASystemException,
					ARCADirectoryException {
		
		SearchParameters searchParameters = 
			new SearchParameters(
					searchBaseId, 
					searchScope, 
					mgr.getAttributeWeightManager().getComparator()
			);
		
		// Object class always filters the search. The member class is added only when it is known.
		searchParameters.add(new SearchArgument(
				ARCAAttributeName.ATT_OBJECTCLASS,
				SearchArgument.OP_EQUALS,
				searchObjectClass
			));
		
		if (memberClassId != null) {
			searchParameters.add(new SearchArgument(
					memberClassAttributeName,
					SearchArgument.OP_EQUALS,
					memberClassId
			));
		}
			
		searchParameters.add(new SearchArgument(
				memberAttributeName,
				SearchArgument.OP_EQUALS,
				member.getARCAIdentifier()
		));
			
		// Only the base-group attribute is requested, because the caller needs identifiers rather
		// than full groups.
		Set attributeSet = new HashSet();
		attributeSet.add(baseGenericGroupAttributeName);
			
		LDAPSearchResults res = 
				requestController.getLDAPEntries(
						searchParameters.getSearchBaseId(),
						searchParameters.getSearchScope(),
						searchParameters.toFullLDAPFilter(),
						attributeSet
					);
			
		// The returned empty list is the shared immutable constant, so callers must not add to the
		// result.
		if (!res.hasMoreElements()) return Collections.EMPTY_LIST;
			
		// No exception has been raised.
		List list = new ArrayList();
			
		try {
			while (res.hasMoreElements()) {
				LDAPEntry groupEntry = res.next();
				list.add(new ARCAIdentifier(groupEntry));
			}	
			return list;
		} catch(LDAPException exc) {
			ARCALogService.alert (
					new StringBuffer("GenericGroupDAO.getGenericGroupIdOf() - ").
						append("MemberClassId '").
						append(memberClassId).
						append("' - Member '").
						append(member.getARCAIdentifier()).
						append("' - LDAPException {").
						append(exc.getLDAPResultCode()).
						append(", ").
						append(exc.getLDAPErrorMessage()).
						append("}").
						toString()
			);
			// Every failure is logged first. A size-limit result becomes its own exception
			// carrying the configured limit, and any other code becomes an internal error.
			switch(exc.getLDAPResultCode()) {
			
				case LDAPException.SIZE_LIMIT_EXCEEDED :
					throw new ARCASizeLimitExceededException(sizeLimit);
					
				default :
					throw new ARCAInternalException(
							getClass().getName(),
							"getGenericGroupIdOf(ARCAIdentifier, int, String, ARCAIdentifier, ARCAObject)",
							exc
					);
			}
		}
	}

	
	/**
	 * Builds a list with all the GenericGroup objects that have as member the indicated member and that have as parent
	 * the indicated base {@link com.pelderio.arca.RenaultBase RenaultBase}.
	 * @param searchBaseId
	 * @param searchScope
	 * @param searchObjectClass
	 * @param memberClassId Class identifier of the member (null if the member class is unknown).
	 * @param member Member object.
	 * @param extraMemberIdList List with extra member ids (identifiers of ascendants of member).
	 * @param attributeSet Set with the attributes to load for each GenericGroup object (null if all attributes). 
	 * @return List with LDAPEntry objects. This List does not contain GenericGroup objects due to the fact that other
	 * DAO operations can obtain the identifiers of groups without these groups having the parent entities (base
	 * entities) necessary for the instantiation, and the instantiation would fail with an exception (which parent
	 * entity to assign?).
	 * @throws ARCASystemException
	 * @throws ARCADirectoryException
	 */
	protected List getGenericGroupOf(
			ARCAIdentifier searchBaseId, 
			int searchScope,
			String searchObjectClass,
			ARCAIdentifier memberClassId,
			ARCAObject member,
			List extraMemberIdList,
			Set attributeSet
		)
		throws ARCASystemException,
				ARCADirectoryException {

		// The member's own id always comes first. A null or empty extra list adds nothing.
		List memberIdList = new ArrayList();
		memberIdList.add(member.getARCAIdentifier());
		if ((extraMemberIdList != null) && (!extraMemberIdList.isEmpty())) {
			memberIdList.addAll(extraMemberIdList);
		}

		List entryList = new ArrayList();
		// This holds DNs already returned. A group matched through several ids, or in several
		// chunks, is listed once, at the position where it was first seen.
		Set entryIdSet = new HashSet();
		
		// One SearchParameters object is reused for every chunk and cleared at the start of each
		// pass. That is why the object-class and member-class arguments are built once and added
		// again each time.
		SearchParameters searchParameters =
			new SearchParameters(
					searchBaseId,
					searchScope,
					mgr.getAttributeWeightManager().getComparator()
			);
		
		SearchArgument objectClassSearchArgument = 
			new SearchArgument(
					ARCAAttributeName.ATT_OBJECTCLASS,
					SearchArgument.OP_EQUALS,
					searchObjectClass
			);
				
		SearchArgument memberClassSearchArgument = null;
		if (memberClassId != null) {
			memberClassSearchArgument = 
				new SearchArgument(
						memberClassAttributeName,
						SearchArgument.OP_EQUALS,
						memberClassId
				);
		}

		// Ids are searched in chunks of chunkSizeGroup, which must be positive for the loop to
		// advance. With a size of 3 and 7 ids, the chunks are [0,3), [3,6) and [6,7).
		for (int i = 0; i < memberIdList.size(); i = (i + chunkSizeGroup)) {
			
			searchParameters.clear();
			
			searchParameters.add(objectClassSearchArgument);
			
			if (memberClassSearchArgument != null) {
				searchParameters.add(memberClassSearchArgument);
			}

			// Math.min clamps the final chunk so subList never runs past the end of the list.
			int lastChunkPersonIndex = Math.min(i + chunkSizeGroup, memberIdList.size());
			List personIdSubList = memberIdList.subList(i, lastChunkPersonIndex);
			Iterator it = personIdSubList.iterator();
			while (it.hasNext()) {
				searchParameters.add(
						new SearchArgument(
								memberAttributeName,
								SearchArgument.OP_EQUALS,
								it.next()
						)
				);
			}
				
			LDAPSearchResults res =
				requestController.getLDAPEntries(searchParameters, attributeSet);

			// Results come from the directory one entry at a time, so limit errors surface here
			// while iterating rather than when the search is issued.
			while (res.hasMoreElements()) {
				try {
					LDAPEntry entry = res.next();
					ARCAIdentifier entryId = new ARCAIdentifier(entry.getDN());
					if (!entryIdSet.contains(entryId)) {
						entryIdSet.add(entryId);
						entryList.add(entry);
					}
				} catch (LDAPException exc) {
					// Size, time and admin limits map to dedicated exceptions and are not logged.
					// Only unexpected codes are logged before being wrapped.
					switch(exc.getLDAPResultCode()) {
						case LDAPException.SIZE_LIMIT_EXCEEDED : 
							throw new ARCASizeLimitExceededException(sizeLimit);
						case LDAPException.TIME_LIMIT_EXCEEDED : 
						case LDAPException.LDAP_TIMEOUT :	// LDAP timeout
							throw new ARCATimeLimitExceededException(timeLimitMS);
						case LDAPException.ADMIN_LIMIT_EXCEEDED : 
							throw new ARCALimitExceededException();
						default :
							ARCALogService.alert (
									new StringBuffer("[GenericGroupDAO.getGenericGroupOf() - ").
										append("LDAPException {").
										append(exc.getLDAPResultCode()).
										append(", ").
										append(exc.getLDAPErrorMessage()).
										append("}").
										toString()
							);
							throw new ARCAInternalException(
									getClass().getName(),
									"getGenericGroupOf(ARCAIdentifier, int , String, ARCAIdentifier, ARCAObject, List, Set)",
									exc
							);
					}
				}
			}
		}

		// No exception has been raised
		return entryList;
	}

	 
	/**
	 * Builds a list with all the GenericGroup objects that have as member the indicated member and that have as parent
	 * the indicated base {@link com.pelderio.arca.RenaultBase RenaultBase}.
	 * @param searchBaseId
	 * @param searchScope
	 * @param searchObjectClass
	 * @param memberClassId Class identifier of the member (null if the member class is unknown).
	 * @param member Member object.
	 * @param attributeSet Set with the attributes to load for each GenericGroup object (null if all attributes)
	 * @return List with LDAPEntry objects. This List does not contain GenericGroup objects due to the fact that other
	 * DAO operations can obtain the identifiers of groups without these groups having the parent entities (base
	 * entities) necessary for the instantiation, and the instantiation would fail with an exception (which parent
	 * entity to assign?).
	 * @throws ARCASystemException
	 * @throws ARCADirectoryException
	 */
	protected List getGenericGroupOf(
			ARCAIdentifier searchBaseId, 
			int searchScope,
			String searchObjectClass,
			ARCAIdentifier memberClassId,
			ARCAObject member,
			Set attributeSet
		)
		throws 	ARCASystemException,
				ARCADirectoryException {
				
		// This is the same search with no extra member ids, so only the member itself is matched.
		return getGenericGroupOf(
				searchBaseId,
				searchScope,
				searchObjectClass,
				memberClassId,
				member, 
				null, 	// Extra member identifier list.
				attributeSet
		);
	}

	
	/**
	 * Loads the member identifiers of a {@link com.pelderio.arca.GenericGroup GenericGroup} object.
	 * @param genericGroup GenericGroup object whose member identifiers are going to be loaded.
	 * @param userSession {@link com.pelderio.arca.ARCAUserSession ARCAUserSession} object.
	 * @throws ARCASystemException
	 * @throws ARCADirectoryException
	 */
	protected void loadMembersIds(
			GenericGroup genericGroup,
			ARCAUserSession userSession
		)
		throws 	ARCASystemException,
				ARCADirectoryException {
		
		// Only the member attribute is requested. Other attributes already held by the group are
		// left as they are.
		Set attributesSet = new HashSet();
		attributesSet.add(memberAttributeName);
		LDAPEntry entry = 
			requestController.getLDAPEntry(
					genericGroup.getARCAIdentifier(), 
					attributesSet, 
					userSession
				);
		// A group that no longer exists in the directory is treated as an internal error, not as
		// an empty group.
		if (entry == null) {
			ARCALogService.warning(
					new StringBuffer("GenericGroupDAO.loadMembersIds() - ").
						append("GenericGroup '").
						append(genericGroup.getARCAIdentifier()).
						append("' - Entry not found").
						toString()
				);
			throw new ARCAInternalException(
					getClass().getName(),
					"loadMembersIds(Role)",
					new StringBuffer("Entry '").
						append(genericGroup.getARCAIdentifier()).
						append("' not found").
						toString()
				);
		}
		
		LDAPAttribute attribute = entry.getAttribute(memberAttributeName.toString());
		// If the entry has no member attribute, the value cached on the object is removed so that
		// no stale members remain.
		if (attribute != null) {
			genericGroup.setAttribute(attribute);
		} else {
			genericGroup.removeAttribute(memberAttributeName);
		}
	}

	
	/**
	 * Loads the members ({@link com.pelderio.arca.Person Person} objects) of a specific {@link 
	 * com.pelderio.arca.GenericGroup GenericGroup} object.
	 * @param genericGroup GenericGroup object whose members are going to be loaded.
	 * @param personsToLoad Set with the ARCAIdentifier objects that locate all the Person objects that become members 
	 * of this GenericGroup.
	 * @param attributesSet Set with the Person attributes to load as members.
	 * @param userSession ARCAUserSession object.
	 * @throws ARCASystemException
	 * @throws ARCADirectoryException
	 */
	protected void loadMembersPerson (
			GenericGroup genericGroup,
			Set personsToLoad,
			Set attributesSet,
			ARCAUserSession userSession
		)
		throws 	ARCASystemException,
				ARCADirectoryException {
		
		// Loaded members are stored on the parent entity, not on the group, so the group must have
		// a parent entity.
		GenericEntity parentEntity = genericGroup.getParentEntity();
			
		// Persons are fetched in one query by their RDN values, built from the identifier set.
		List rdnValues = 
			ARCAUtil.createRDNValueListFromARCAIdSet(personsToLoad);
		List results = 
			mgr.getObjectDAOManager().
				getPersonDAO().
					getPersonByRDNValues(
						rdnValues,
						attributesSet,
						userSession
					);
			
		Iterator it = results.iterator();
		while (it.hasNext()) {
			parentEntity.addLoadedGenericGroupMember((Person) it.next());
		}
	}


	/**
	 * Updates a {@link com.pelderio.arca.GenericGroup GenericGroup} entry (object).
	 * @param genericGroup Object to modify.
	 * @param modificationSet LDAPModificationSet object.
	 * @param userSession ARCAUserSession.
	 * @throws ARCASecurityException
	 * @throws ARCASystemException
	 * @throws ARCADirectoryException
	 */
	protected void updateGenericGroup(
		GenericGroup genericGroup,
		LDAPModificationSet modificationSet,
		ARCAUserSession userSession
	)
		throws 	ARCASecurityException, 
				ARCASystemException, 
				ARCADirectoryException {
		
		requestController.updateLDAPEntry(genericGroup.getARCAIdentifier(), modificationSet, userSession);
	}

	/**
	 * Rethrows any throwable unchanged, without declaring it.
	 */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
