/*
 * System exception that records which class and method rejected which argument, with the message
 * passed on to the superclass. toString joins the exception class, class name, method signature,
 * argument and message into one French-labelled line; a null argument prints as "null".
 */
package com.pelderio.arca;

public class ARCAIllegalArgumentException extends ARCASystemException
{

   private static final long serialVersionUID = -3021473106832528203L;
   private String className;
   private String methodSignature;
   private Object argument;

   public ARCAIllegalArgumentException(String className, String methodSignature, Object argument, String message)
   {
      super(message);
      this.className = className;
      this.methodSignature = methodSignature;
      this.argument = argument;
   }

   public Object getArgument()
   {
      return argument;
   }

   public String getClassName()
   {
      return className;
   }

   public String getMethodSignature()
   {
      return methodSignature;
   }

   public String toString()
   {
      return "[" +
         getClass().getName() +
         "]" +
         " - Classe : " +
         getClassName() +
         " - Méthode : " +
         getMethodSignature() +
         " - Argument : " +
         getArgument() +
         " - Message : " +
         getMessage();
   }

}
