/*
 * Object-model exception holding the actual and expected class names as strings. They have no
 * getters and appear only in toString, and no message is passed to the superclass.
 */
package com.pelderio.arca;

public class ARCAIllegalObjectClassException extends ARCAObjectModelException
{

   private static final long serialVersionUID = 4973939963906608753L;
   private String className;
   private String expectedClassName;

   public ARCAIllegalObjectClassException(String className, String expectedClassName)
   {
      this.className = className;
      this.expectedClassName = expectedClassName;
   }

   public String toString()
   {
      return "[" +
         getClass().getName() +
         "] - ClassName : " +
         className +
         " - ExpectedClassName : " +
         expectedClassName;
   }

}
