package com.pelderio.arca;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import netscape.ldap.LDAPEntry;

/**
 *  <b>Category</b> est la classe permettant de gérer une catégorie de base de données d'ARCA.<br>
 *  
 *  @see CategoryBrowser
 *  @see Application
 * 
 */

public class Category extends ARCAObject {

   /**
    * Null for a root category; set through setParent().
    */
   protected Category parentCategory;
   /**
    * Null, never empty, while the category has no children. addChild() creates it on the first
    * add, and isLeaf() relies on that.
    */
   protected List     childList;
   
   protected String   fullName;
   
   protected Category(ARCAContextManager mgr, LDAPEntry entry) {
      super(mgr, entry);
   }


   protected void addChild(Category childCategory) {
      if (this.childList == null) {
         this.childList = new ArrayList();
      }
      this.childList.add(childCategory);
   }
   
   
   /**
    * Appends all direct children first, then each child's descendants, depth-first. For example, A
    * with children B and C, where B has child D, gives [B, C, D]. A cycle in the parent links
    * would recurse without end.
    */
   private void addChildCategories(List childCategories) {
      if (this.isLeaf()){
         return;
      }
      
      // add child directly
      childCategories.addAll(this.childList);
      
      // add descendant
      Iterator childListIt = this.childList.iterator();
      while (childListIt.hasNext()) {
         Category childCategory = (Category)childListIt.next();
         childCategory.addChildCategories(childCategories);
      }      
   }
   
   
   /**
    * Compares full names ignoring case, so "/App/x" and "/app/X" compare as equal.
    */
   private int compareTo(Category category) {
      return this.getFullName().compareToIgnoreCase(category.getFullName());
   }
   
   
   /**
    * Throws ClassCastException when the argument is not a Category.
    */
   public int compareTo(Object o) {
      return this.compareTo((Category)o);
   }
   
   
   /*
    * Renvoie toutes les sous-catégories, directes et indirectes.<br>
    * Renvoie null si la catégorie ne contient aucune sous-catégorie.<br>
    * 
    * @see #getChildCategories
    */
   public List getAllChildCategories() {
      
      if (this.isLeaf()) {
         return null;
      }            
      
      // create list
      List childCategoriesList = new ArrayList();
      this.addChildCategories(childCategoriesList);
      
      return childCategoriesList;
   }
   
   
   /*
    * Renvoie null si la catégorie ne contient aucune sous-catégorie.<br>
    * 
    * @see #getAllChildCategories
    */
   public List getChildCategories() {

      if (this.isLeaf()) {
         return null;
      }
      else {
         // Returns a copy, so callers cannot change this category's own child list.
         return new ArrayList(this.childList);
      }
   }
   
   /**
    * Renvoie le nom complet de la catégorie transactionnelle.<br> 
    * Exemple : /application/ARCA, où <b>/application</b> est une catégorie de base de données et <b>/ARCA</b> une sous-catégorie de base de données de la première.<br>
    * 
    * @see #getName
    */
    public String getFullName() {
       // Computed once and then cached. A later setParent() does not update it, so parents must be
       // set before the first call. A root "application" with a child "ARCA" gives
       // "/application/ARCA".
       if (this.fullName == null) {
          if (this.isRoot()) {
             this.fullName =  "/" + this.getName();
          }
          else {
             this.fullName = this.parentCategory.getFullName() + "/" + this.getName();
          }
       }
       return this.fullName;
    }
    
    
    /**
     * Renvoie la catégorie parent de la catégorie transactionnelle (la super catégorie de base de données).<br>
     * 
     */
    public Category getParent(){
       return this.parentCategory;
    }
    
    
    /**
     *  Renvoie <b>true</b> si l'identifiant de la catégorie transactionnelle descend de celui de la catégorie en argument.<br>
     *  
     */
    public boolean isDescendantOf(Category category) {   
        return this.getARCAIdentifier().isDescendantOf(category.getARCAIdentifier());
    }

    
    /**
     * Renvoie <b>true</b> si la catégorie transactionnelle ne contient aucune sous-catégorie de base de données.<br>
     * 
     */
    public boolean isLeaf() {
       if (this.childList == null) {
          return true;
       }
       else {
          return false;
       }
    }
    
    
    /**
     * Renvoie <b>true</b> si la catégorie transactionnelle n'a pas de catégorie parent.<br>
     * 
     */
    public boolean isRoot(){
       if (this.parentCategory == null ){
         return true;
       }
       else {
         return false;
       }
    }


    protected void setParent(Category parentCategory){
       this.parentCategory = parentCategory;
    }
 
 
}
