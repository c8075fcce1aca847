/*
 * Object-model exception carrying no data; toString prints only its class name in brackets.
 */
package com.pelderio.arca;

public class ARCAIllegalDocTypeException extends ARCAObjectModelException
{

   private static final long serialVersionUID = 2685147719239016341L;

   public ARCAIllegalDocTypeException()
   {}

   public String toString()
   {
      return "[" + getClass().getName() + "]";
   }

}
