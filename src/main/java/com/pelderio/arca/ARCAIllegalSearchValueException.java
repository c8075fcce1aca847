/*
 * Search-criteria exception for a rejected search value; the no-argument constructor leaves the
 * value null, and toString then prints it as "null".
 */
package com.pelderio.arca;

public class ARCAIllegalSearchValueException extends ARCASearchCriteriaException
{

   private static final long serialVersionUID = -6209391170257287576L;
   private String searchValue;

   public ARCAIllegalSearchValueException()
   {}

   public ARCAIllegalSearchValueException(String searchValue)
   {
      this.searchValue = searchValue;
   }

   public String getSearchValue()
   {
      return searchValue;
   }

   public String toString()
   {
      return "[" + getClass().getName() + "] - SearchValue : " + searchValue;
   }

}
