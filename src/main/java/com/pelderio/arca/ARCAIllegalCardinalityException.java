/*
 * Object-model exception described only by the message given to the superclass, which toString
 * echoes after the class name.
 */
package com.pelderio.arca;

public class ARCAIllegalCardinalityException extends ARCAObjectModelException
{

   private static final long serialVersionUID = -9208531738697980710L;

   public ARCAIllegalCardinalityException(String message)
   {
      super(message);
   }

   public String toString()
   {
      return "[" + getClass().getName() + "] - Message : " + getMessage();
   }

}
