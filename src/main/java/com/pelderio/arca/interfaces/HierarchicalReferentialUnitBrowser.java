package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCAObject;
import com.pelderio.arca.ARCAReferentialException;
import com.pelderio.arca.ARCASearchCriteriaException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.HierarchicalReferentialInfo;
import com.pelderio.arca.HierarchicalReferentialUnit;
import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.search.ARCASearchCriteria;
import com.pelderio.arca.search.ARCASearchCriterion;

import java.util.List;

/**
 * getRoots is optional, so check isGetRootsSupported before calling it, because living systems may
 * not provide it. getRoot expects exactly one root and throws ARCAReferentialException when there
 * is none or more than one, while getRoots throws only when there is none. getHierarchyOf returns
 * the unit's ancestors, possibly ordered from the root, and an empty array for a root unit. A
 * missing intermediate node raises an exception rather than giving a shorter array. getChildrenOf
 * may run asynchronously because a unit can have many children, and it throws
 * ARCAReferentialException if the unit does not exist. Search by criteria needs a from criterion
 * naming a single order of related objects, such as getAttrRelOrder() of simplifiable criteria, or
 * an ObjectName with a null relation. The relation-based lookup returns an empty List when the
 * object's relation is null. getHierarchicalReferentialUnitById looks up by the unit's code.
 */
public interface HierarchicalReferentialUnitBrowser extends ReferentialUnitBrowser {

	/**
	 * Retrieves the children of a hierarchical referential unit.
	 * 
	 * @param unit - The referential unit.
	 *
	 * <p>Note: it may be chosen by the implementation to perform this operation asynchronously, due to the potentially large number of objects involved.</p>
	 * 
	 * @throws ARCAReferentialException The hierarchical referential unit does not exist (duplicate operation).
	 */
	public List getChildrenOf(HierarchicalReferentialUnit unit) throws ARCASystemException, ARCADirectoryException, ARCAReferentialException;

	/**
	 * @return The description of the hierarchical referential described by this.
	 */
	public HierarchicalReferentialInfo getHierarchicalReferentialInfo();

	/**
	 * Retrieves a hierarchical referential unit according to the id.
	 * 
	 * @return a HierarchicalReferentialUnit object
	 */
	public HierarchicalReferentialUnit getHierarchicalReferentialUnit(ARCAIdentifier identifier) throws ARCASystemException, ARCADirectoryException;
	
	/**
	 * Retrieves a list of the hierarchical referential units referenced by a related object's relation
	 * 
	 * @param object the related object
	 * @param relation the relation
	 * 
	 * @return an empty List if the relation in the object is null
	 */
	public List getHierarchicalReferentialUnit(ARCAObject object, ARCARelation relation) throws ARCASystemException, ARCADirectoryException, ARCASearchCriteriaException;
	/**
	 * <p>Retrieves the list of HierarchicalReferentialUnits according to the search criteria.</p>
	 * 
	 * <p>The <i>from</i> parameter of the search criteria must only specify a single order of related objects,
	 * e.g. the result of calling {@link ARCASearchCriteria#getAttrRelOrder()} if the search criteria can be {@link ARCASearchCriteria#isSimpleSearch() simplified}.
	 * One may also simply pass some ObjectName as "typeName" with the <b>null</b> relation as "from" criterion.
	 * 
	 * 
	 * @param criteria The search criteria.
	 *
	 * @return a List of HierarchicalReferentialUnit objects. An empty List is returned if there are no matches for the search criteria.
	 */
	public List getHierarchicalReferentialUnit(ARCASearchCriteria criteria) throws ARCASystemException, ARCADirectoryException, ARCASearchCriteriaException;
	
	/**
	 * Retrieves a hierarchical referential unit according to its code.
	 *
	 * @param id the unit's code.
	 *
	 * @throws ARCAReferentialException The hierarchical referential unit does not exist.
	 */
	public HierarchicalReferentialUnit getHierarchicalReferentialUnitById(String id) throws ARCASystemException, ARCADirectoryException, ARCAReferentialException;

	/**
	 * Retrieves the complete hierarchy of a hierarchical referential unit.
	 * 
	 * @param unit - The referential unit.
	 *
	 * @return an array of HierarchicalReferentialUnit objects (order from root allowed). An empty array is returned if this unit is the root of a tree.
	 * 
	 * <p>The function will throw an exception if some intermediate node is not found</p>
	 */
	public HierarchicalReferentialUnit[] getHierarchyOf(HierarchicalReferentialUnit unit) throws ARCASystemException, ARCADirectoryException, ARCAReferentialException;
	
	/**
	 * Retrieves the parent of a hierarchical referential unit.
	 * 
	 * @param unit - The referential unit.
	 *
	 * @throws ARCAReferentialException The hierarchical referential unit does not exist.
	 */
	public HierarchicalReferentialUnit getParentOf(HierarchicalReferentialUnit unit) throws ARCASystemException, ARCADirectoryException, ARCAReferentialException;
	
	/**
	 * Gets the unique root.
	 * 
	 * @throws ARCAReferentialException The hierarchical referential does not exist, or has no root, or it has more than one root.
	 */
	public HierarchicalReferentialUnit getRoot() throws ARCAReferentialException, ARCASystemException, ARCADirectoryException;

	/**
	 * Gets the roots of a hierarchical referential.
	 * 
	 * @throws ARCAReferentialException The hierarchical referential does not exist, or has no root.
	 */
	public List getRoots() throws ARCAReferentialException, ARCASystemException, ARCADirectoryException;
	
	/**
	 * For hierarchical referential units, "getRoots" is optional, since they might not be
	 * available in living systems
	 */
	boolean isGetRootsSupported();

	/**
	 * Verifies that the search criterion is fit to the hierarchical referential unit browser specific syntax.
	 * 
	 * @throws ARCASearchCriteriaException if the criterion is incorrect
	 * @throws ARCASystemException for unexpected errors
	 */
	public void validateSearchCriterion(ARCASearchCriterion searchCriterion) throws ARCASystemException, ARCASearchCriteriaException;
}
