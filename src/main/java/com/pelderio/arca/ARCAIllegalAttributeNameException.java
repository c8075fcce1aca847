/*
 * Object-model exception carrying only the rejected attribute name as a string; no message goes to
 * the superclass, and toString shows just the class and the attribute.
 */
package com.pelderio.arca;

public class ARCAIllegalAttributeNameException extends ARCAObjectModelException
{

   private static final long serialVersionUID = -2485273309575487047L;
   private String attributeName;

   public ARCAIllegalAttributeNameException(String attributeName)
   {
      this.attributeName = attributeName;
   }

   public String getAttributeName()
   {
      return attributeName;
   }

   public String toString()
   {
      return "[" + getClass().getName() + "] - Attribut : " + attributeName;
   }

}
