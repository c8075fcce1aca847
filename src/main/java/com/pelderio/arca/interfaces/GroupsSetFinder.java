package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCASearchCriteriaException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.GroupsSet;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.search.ARCASearchCriteria;
import com.pelderio.arca.search.ARCASearchCriterion;

import java.util.List;

/**
 * Retrieves groups sets.
 */
public interface GroupsSetFinder {
	/**
	 * Gets the attributes of the groups set with the specified identifier corresponding to the attribute names passed as second parameter.
	 *
	 * @param identifier The identifier of the groups set.
	 * @param attributes the attributes needed -- currently, only GroupsSetModel is supported.
	 */
	public GroupsSet getGroupsSet(ARCAIdentifier identifier, ARCAAttributeName[] attributes) throws ARCASystemException, ARCADirectoryException;

	/**
	 * Retrieves the list of groups sets that match the search criteria.
	 * 
	 * Note that the search criteria is validated using {@link #validateSearchCriterion(ARCASearchCriterion)}.
	 *
	 * @param criteria The search criteria. The searched attribute must be one of:
	 * <ul>
	 * <li>any user attribute (several have the particularity of being model attributes). If an attribute list is requested, all attributes
	 * specifed are optional, and will be retrieved.
	 * </ul>
	 *
	 * @param attributeNames - the name of the attributes to retrieve / de-serialise. Only the GroupsSet elements are supported.
	 * If null, all available elements will be returned (note that this may consume large amount of
	 * download bandwidth and deserialisation resources).
	 * 
	 * @return a List of GroupsSet objects. An empty List is returned if there are no matches for the search criteria.
	 * 
	 * @throws ARCASystemException Unknown attribute name.
	 */
	public List getGroupsSet(ARCASearchCriteria criteria, ARCAAttributeName[] attributeNames) throws ARCASearchCriteriaException, ARCASystemException, ARCADirectoryException;

	/**
	 * Retrieves the list of groups sets that match the search criteria.
	 * 
	 * Note that the search criteria is validated using {@link #validateSearchCriterion(ARCASearchCriterion)}.
	 * 
	 * @param context where to search, specifically in an application's subtree
	 * @param criteria The search criteria. The searched attribute must be one of:
	 * <ul>
	 * <li>ARCAAttribute.ARCA_TYPE
	 * <li>any user attribute (several have the particularity of being model attributes). If an attribute list is requested, all attributes
	 * specifed are optional, and will be retrieved.
	 * </ul>
	 * 
	 * @param attributes The requested user attributes. Some attributes may not be available.
	 * 
	 * @return a List of GroupsSet objects. An empty List is returned if there are no matches for the search criteria.
	 * 
	 * @throws ARCASystemException Unknown attribute name.
	 */
	public List getGroupsSet(String context, ARCASearchCriteria criteria, ARCAAttributeName[] attributes) throws ARCASearchCriteriaException, ARCASystemException, ARCADirectoryException;

	/**
	 * Verifies that the search criterion is fit to the groups set finder specific syntax.
	 * 
	 * @param searchCriterion
	 * @throws ARCASystemException if the value cannot apply to the specified attribute.
	 * Note that the exception will always report 'ARCA_TYPE' as attribute
	 * @throws ARCASearchCriteriaException
	 */
	public void validateSearchCriterion(ARCASearchCriterion searchCriterion) throws ARCASystemException, ARCASearchCriteriaException;
}
