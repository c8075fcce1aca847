/*
 * Concrete subclass of ARCAIllegalPropertiesException that adds no data; it passes the source
 * class, relation and target class names through unchanged.
 */
package com.pelderio.arca;

public class ARCAIllegalTargetPropertiesException extends ARCAIllegalPropertiesException
{

   private static final long serialVersionUID = 4769107976511539088L;

   public ARCAIllegalTargetPropertiesException(String sourceClassName, String relationName, String targetClassName)
   {
      super(sourceClassName, relationName, targetClassName);
   }

}
