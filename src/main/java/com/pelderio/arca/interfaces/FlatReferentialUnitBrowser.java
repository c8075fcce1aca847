package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCAObject;
import com.pelderio.arca.ARCAReferentialException;
import com.pelderio.arca.ARCASearchCriteriaException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.FlatReferentialInfo;
import com.pelderio.arca.FlatReferentialUnit;
import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.search.ARCASearchCriteria;
import com.pelderio.arca.search.ARCASearchCriterion;

import java.util.List;

/**
 * getAll is optional, so check isGetAllSupported before calling it, because living systems may not
 * offer a full listing. Search by criteria needs a from criterion naming a single order of related
 * objects. Examples are getAttrRelOrder() of criteria that can be simplified (isSimpleSearch), or
 * an ObjectName as typeName with a null relation. The relation-based lookup returns an empty List
 * when the object's relation is null. getFlatReferentialUnitById throws ARCADirectoryException
 * when no unit has that id. Search results are raw Lists of FlatReferentialUnit, and empty when
 * nothing matches.
 */
public interface FlatReferentialUnitBrowser extends ReferentialUnitBrowser {
	/**
	 * Retrieves the list of all the referential units of a FlatRef.
	 * 
	 * @return a List of FlatReferentialUnit objects. An empty List is returned if there are no matches for the search criteria.
	 */
	public List getAll() throws ARCASystemException, ARCADirectoryException, ARCAReferentialException;

	/**
	 * @return The description of the flat referential described by this.
	 */
	public FlatReferentialInfo getFlatReferentialInfo();

	/**
	 * Retrieves a list of the flat ref units referenced by a related object's relation
	 * 
	 * @param object the related object
	 * @param relation the relation
	 * 
	 * @return an empty List if the relation in the object is null
	 */
	public List getFlatReferentialUnit(ARCAObject object, ARCARelation relation) throws ARCASearchCriteriaException, ARCASystemException, ARCADirectoryException;
	/**
	 * <p>Retrieves the list of flat referential units referenced in a set of objects according to the search criteria.</p>
	 * 
	 * <p>The <i>from</i> parameter of the search criteria must only specify a single order of related objects,
	 * e.g. the result of calling {@link ARCASearchCriteria#getAttrRelOrder()} if the search criteria can be {@link ARCASearchCriteria#isSimpleSearch() simplified}.
	 * One may also simply pass some ObjectName as "typeName" with the <b>null</b> relation as "from" criterion.
	 * 
	 * @param criteria The search criteria.
	 *
	 * @return a List of FlatReferentialUnit objects. An empty List is returned if there are no matches for the search criteria.
	 */
	public List getFlatReferentialUnit(ARCASearchCriteria criteria) throws ARCASystemException, ARCADirectoryException, ARCASearchCriteriaException;

	/**
	 * Retrieves a flat referential unit according to identifier.
	 * 
	 * @param id - The unit's identifier.
	 * @throws ARCADirectoryException if referentialUnit is not found
	 */
	public FlatReferentialUnit getFlatReferentialUnitById(String id) throws ARCASystemException, ARCADirectoryException;

	/**
	 * For flat referential units, "getAll" is optional, since they might not be
	 * available in living systems
	 */
	boolean isGetAllSupported();

	/**
	 * Verifies that the search criterion is fit to the flat referential unit browser specific syntax.
	 * 
	 * @throws ARCASearchCriteriaException if the criterion is incorrect
	 * @throws ARCASystemException for unexpected errors
	 */
	public void validateSearchCriterion(ARCASearchCriterion searchCriterion) throws ARCASystemException, ARCASearchCriteriaException;
}
