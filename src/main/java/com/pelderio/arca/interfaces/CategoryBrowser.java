package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCASearchCriteriaException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.Application;
import com.pelderio.arca.Category;
import com.pelderio.arca.search.ARCASearchCriteria;

import java.util.List;

/**
 * Retrieves categories.
 */
public interface CategoryBrowser {

	/**
	 * Retrieves the list of all the categories associated to an application.
	 * 
	 * @return a List of Category objects. An empty List is returned if there are no matches for the search criteria.
	 */
	public List getCategoriesOf(Application application);

	/**
	 * Retrieves a category according to the identifier.
	 * 
	 * @param identifier the category's identifier.
	 *
	 * @throws ARCADirectoryException The category does not exist.
	 */
	public Category getCategory(ARCAIdentifier identifier) throws ARCADirectoryException;

	/**
	 * Retrieves a category according to the search criteria.
	 * 
	 * @param criteria The search criteria.
	 *
	 * @return A List of Category objects. An empty List is returned if there are no matches for the search criteria.
	 */
	public List getCategory(ARCASearchCriteria criteria) throws ARCASearchCriteriaException, ARCASystemException, ARCADirectoryException;

	/**
	 * Retrieves the root categories
	 * 
	 * @return a List of Category objects.
	 */
	public List getRoots();
}
