/*
 * Object-model exception carrying only the rejected relation name; toString prints the class and
 * that name, and no message is passed to the superclass.
 */
package com.pelderio.arca;

public class ARCAIllegalRelationException extends ARCAObjectModelException
{

   private static final long serialVersionUID = 6905468822160025937L;
   private String relationName;

   public ARCAIllegalRelationException(String relationName)
   {
      this.relationName = relationName;
   }

   public String getRelationName()
   {
      return relationName;
   }

   public String toString()
   {
      return "[" + getClass().getName() + "] - Relation : " + relationName;
   }

}
