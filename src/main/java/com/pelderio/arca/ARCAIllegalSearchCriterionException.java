/*
 * Search-criteria exception holding the rejected criterion object itself, exposed by its getter.
 */
package com.pelderio.arca;

import com.pelderio.arca.search.ARCASearchCriterion;

public class ARCAIllegalSearchCriterionException extends ARCASearchCriteriaException
{

   private static final long serialVersionUID = -6675952154276795508L;

   private ARCASearchCriterion searchCriterion;

   public ARCAIllegalSearchCriterionException(ARCASearchCriterion searchCriterion)
   {
      this.searchCriterion = searchCriterion;
   }

   public ARCASearchCriterion getSearchCriterion()
   {
      return searchCriterion;
   }

   public String toString()
   {
      // The criterion's toString is called directly, so an exception built with a null criterion
      // throws NullPointerException here.
      return "[" +
         getClass().getName() +
         "] - SearchCriterion : " +
         searchCriterion.toString();
   }

}
