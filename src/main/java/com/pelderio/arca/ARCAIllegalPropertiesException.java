/*
 * Abstract base for object-model exceptions about a relation between two classes, storing the
 * source class, relation name and target class as strings. The relation name has no getter and
 * shows only through toString, which lists all three. The constructor passes no message to the
 * superclass.
 */
package com.pelderio.arca;

public abstract class ARCAIllegalPropertiesException extends ARCAObjectModelException
{

   private String sourceClassName;
   private String relationName;
   private String targetClassName;

   public ARCAIllegalPropertiesException(String sourceClassName, String relationName, String targetClassName)
   {
      this.sourceClassName = sourceClassName;
      this.relationName = relationName;
      this.targetClassName = targetClassName;
   }

   public String getSourceClassName()
   {
      return sourceClassName;
   }

   public String getTargetClassName()
   {
      return targetClassName;
   }

   public String toString()
   {
      return "[" +
         getClass().getName() +
         "] - SourceClassName : " +
         sourceClassName +
         " - RelationName : " +
         relationName +
         " - TargetClassName : " +
         targetClassName;
   }

}
