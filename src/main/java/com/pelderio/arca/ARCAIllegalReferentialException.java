/*
 * Referential exception holding two names as strings, the referential concerned and the illegal
 * referential name. Both are exposed through getters and toString, and the constructor passes no
 * message to the superclass.
 */
package com.pelderio.arca;

public class ARCAIllegalReferentialException extends ARCAReferentialException
{

   private static final long serialVersionUID = -2154057961094854891L;

   private String referentialName;
   private String illegalReferentialName;

   public ARCAIllegalReferentialException(String referentialName, String illegalReferentialName)
   {
      this.referentialName = referentialName;
      this.illegalReferentialName = illegalReferentialName;
   }

   public String getIllegalReferentialName()
   {
      return illegalReferentialName;
   }

   public String getReferentialName()
   {
      return referentialName;
   }

   public String toString()
   {
      return "[" +
         getClass().getName() +
         "] - ReferentialName : " +
         referentialName +
         " - IllegalReferentialName : " +
         illegalReferentialName;
   }

}
