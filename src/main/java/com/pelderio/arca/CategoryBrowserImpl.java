/*
 * Keeps an in-memory map of every category loaded from the directory and answers category lookups
 * from it, using directory queries for some criteria searches. The constructor resolves the DIT
 * and schema descriptions for Category, takes the category DAO from the context manager, then
 * loads the full map and collects root categories; loadAll must run after the DAO is set.
 * Identifier lookups (getCategory by id, getCategoriesOf, and the identifier-format branch of
 * criteria search) read only the map, while the RDN-value and plain-filter branches query through
 * the DAO.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.interfaces.CategoryBrowser;
import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectDITInfoManager;
import com.pelderio.arca.internal.ObjectSchemaInfo;
import com.pelderio.arca.internal.ObjectSchemaInfoManager;
import com.pelderio.arca.internal.RelationRule;
import com.pelderio.arca.internal.SearchParameters;
import com.pelderio.arca.search.ARCASearchCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import netscape.ldap.LDAPConnection;

class CategoryBrowserImpl extends ARCAObjectFinderImpl implements CategoryBrowser {

   
   //-----------------------------------------------------------------
   //-- INSTANCE ATTRIBUTE(S)
   //-----------------------------------------------------------------
   /* All registered categories */
   private Map categoryMap;
   /**
    * Categories from the map whose parent link is null, in the map's iteration order; filled once
    * by loadAll.
    */
   private List rootList;
     
   /* DAO */
   protected CategoryDAO categoryDAO;
   
   /**
    * Supplies the base identifier under which criteria searches run, over the whole subtree.
    */
   protected ObjectDITInfo categoryDITInfo;
   /**
    * Supplies the object-class term added to criteria searches that have no source object.
    */
   protected ObjectSchemaInfo categorySchemaInfo;

   
   /**
    * Category class resolved by name on first need and shared by all instances; each use site
    * repeats the null check before resolving.
    */
   static Class categoryClass; 
   
   
   //-----------------------------------------------------------------
   //-- CONSTRUCTOR(S)
   //-----------------------------------------------------------------
   public CategoryBrowserImpl(ARCAContextManager mgr, ARCAUserSession userSession) throws ARCASystemException, ARCADirectoryException {
      
      super(mgr, userSession);
      
      Class clazz;
      /* Object DIT */
      ObjectDITInfoManager objectDITInfoManager = mgr.getObjectDITInfoManager();
      // A missing class becomes NoClassDefFoundError, an Error, so it is not among the exceptions
      // this constructor declares.
      if ((clazz = categoryClass) == null) {
          try {
				 clazz = categoryClass = Class.forName("com.pelderio.arca.Category");
			  } catch (ClassNotFoundException e) {
				 throw new NoClassDefFoundError(e.getMessage());
			  }
      }
      categoryDITInfo = objectDITInfoManager.getObjectDITInfo(clazz);
      
      /* Object Schema */
      ObjectSchemaInfoManager objectSchemaInfoManager = mgr.getObjectSchemaInfoManager();
      // The block above has already set categoryClass, so this second check finds it resolved and
      // skips the lookup.
      if ((clazz = categoryClass) == null) {
          try {
				 clazz = categoryClass = Class.forName("com.pelderio.arca.Category");
			  } catch (ClassNotFoundException e) {
				 throw new NoClassDefFoundError(e.getMessage());
			  }
      }
      categorySchemaInfo = objectSchemaInfoManager.getObjectSchemaInfo(clazz);
      
      /* DAO */
      categoryDAO = mgr.getObjectDAOManager().getCategoryDAO();
      
      /* Load in cache */
      this.loadAll();
      
   }

   
   //-----------------------------------------------------------------
   //-- PUBLIC INSTANCE METHOD(S)
   //-----------------------------------------------------------------   	
   public List getCategoriesOf(Application application) {

     // get category id list
     ARCAIdentifier[] categoryIdArray = application.getARCAIndentifierAttributeArray(ARCAAttributeName.ATT_RENCATEGORY);
     // An application without category identifiers gets the shared immutable empty list rather
     // than a new list.
     if (categoryIdArray.length == 0) {
        ARCALogService.info("CategoryBrowser.getCategoriesOf() - Application '" + (application.getARCAIdentifier()) 
                                + "' - No category");
        return Collections.EMPTY_LIST;
     }   
     
     // create list     
     List categoryList = new ArrayList();
     for (int i=0; i<categoryIdArray.length; i++) {	  
        ARCAIdentifier categoryId = categoryIdArray[i];   
        // Identifiers absent from the map are logged and skipped, so the result can be shorter
        // than the array: three identifiers with one unknown give a two-element list.
        Category category = (Category)categoryMap.get(categoryId);
        if (category != null) {
           categoryList.add(category);
        }
        else {
           ARCALogService.warning("CategoryBrowser.getCategoriesOf()- Application '" 
                                          + (application.getARCAIdentifier()) + "' - Category '" + categoryId 
                                          + "' does not exists");
        }
     }
     
     // return list
     return categoryList;   
   }  
   
   
   //-----------------------------------------------------------------   	
   public Category getCategory(ARCAIdentifier id) throws ARCADirectoryException {

      // Reads only the map loaded at construction, since loadAll runs nowhere else; an identifier
      // missing from it raises ARCAObjectNotFoundException.
      Category category = (Category)categoryMap.get(id);
      if (category != null)  {
         return category;
      }
      else {
         ARCALogService.warning("CategoryBrowser.getCategory() - Category '"
                                + id + "' does not exists");
         throw new ARCAObjectNotFoundException(id);
      }      
   }

      
   //-----------------------------------------------------------------      
   public List getCategory(ARCASearchCriteria searchCriteria) throws ARCASearchCriteriaException, ARCASystemException, ARCADirectoryException {
     
      // check 'searchCriteria'
      if (searchCriteria.isEmpty()) {
         ARCALogService.warning("CategoryBrowser.getCategory() - Argument 'searchCriteria' is empty");
         // Empty criteria are rejected before any search parameters are built.
         throw new ARCAEmptySearchCriteriaException();
      }
      
      // create search parameters (scope 2: whole subtree)
      SearchParameters searchParameters = new SearchParameters(categoryDITInfo.getBaseId(), LDAPConnection.SCOPE_SUB);
      Class clazz;
      if ((clazz = categoryClass) == null) {
          try {
				 clazz = categoryClass = Class.forName("com.pelderio.arca.Category");
			  } catch (ClassNotFoundException e) {
				 throw new NoClassDefFoundError(e.getMessage());
			  }
      }
      // The branch below depends on what this call records in searchParameters, including whether
      // a source object and which attribute format apply.
      this.buildSearchParameters(searchParameters,searchCriteria, clazz);
      
      /*
       * Up to here, both cases (source object or not) are similar
       */
      if (searchParameters.useSourceObject()) {
         
         ARCAObject sourceObject = searchParameters.getSourceObject();
         ARCAAttributeName sourceAttributeName = searchParameters.getSourceAttributeName();
         int sourceAttributeFormat = searchParameters.getSourceAttributeFormat();
         
         // format 0: the source attribute holds category identifiers
         if (sourceAttributeFormat == RelationRule.FORMAT_DN) {  	    
            
            // get Id Set
            Set idSet = sourceObject.getARCAIndentifierAttributeSet(sourceAttributeName);                
            // A source attribute with no values yields the shared empty list without touching the
            // directory.
            if (idSet.isEmpty()) {
               return Collections.EMPTY_LIST;
            }
            
            // create category list
            List list = new ArrayList();
            Iterator idIt = idSet.iterator();
            while (idIt.hasNext()) {
               ARCAIdentifier categoryId = (ARCAIdentifier)idIt.next();   
               try {
                  // Each identifier is resolved through the map; one unknown identifier aborts the
                  // whole search with ARCAInvalidAttributeValueException naming the source object,
                  // attribute and value, instead of being skipped as in getCategoriesOf.
                  list.add(this.getCategory(categoryId));
               }
               catch (ARCAObjectNotFoundException exc) {
                  ARCALogService.warning("CategoryBrowser.getCategory() - Category '"
                                         + categoryId + "' does not exists");
                  throw new ARCAInvalidAttributeValueException(sourceObject.getARCAIdentifier(), sourceAttributeName, categoryId.toString());
               }
            }
            return list;
         }
         else { // other formats: the source attribute holds RDN values
            
            List rdnList =  Arrays.asList(sourceObject.getStringAttributeArray(sourceAttributeName));
            if (rdnList.isEmpty()) {
               return Collections.EMPTY_LIST;
            }	
            // The attribute's string values go to the DAO as RDN values, searched under the
            // computed base and scope.
            return categoryDAO.getCategoryByRDNValueList(searchParameters.getSearchBaseId(), searchParameters.getSearchScope(), rdnList);
            
         }
      }
      else {
         
         // The category object-class term is added before the filter is rendered, so it is part of
         // the query sent to the DAO.
         searchParameters.add(categorySchemaInfo.getObjectClassSearchArgument());
         return categoryDAO.getCategoryByFilter(searchParameters.getSearchBaseId(), searchParameters.getSearchScope(),searchParameters.toFullLDAPFilter());
         
      }     
   }  
   
   
   //-----------------------------------------------------------------      
   public List getRoots() {     
      // Returns the list held by this browser, not a copy, so callers see and can change the
      // shared root list.
      return this.rootList;
   }   
   
   
   //-----------------------------------------------------------------
   //-- PRIVATE INSTANCE METHOD(S)
   //-----------------------------------------------------------------   	
   private void loadAll() throws ARCASystemException, ARCADirectoryException {
      
      // Load Map 
      categoryMap = categoryDAO.getCategoryMap();
      
      // Identify root
      rootList = new ArrayList();
      // Root detection relies on parent links already being set on the categories in the map the
      // DAO returns.
      Iterator categoryIt = categoryMap.values().iterator();
      while (categoryIt.hasNext()) {
         Category category = (Category)categoryIt.next(); 
         if (category.isRoot()) {
            rootList.add(category);
         }
      }   
   }   
   
   
}
