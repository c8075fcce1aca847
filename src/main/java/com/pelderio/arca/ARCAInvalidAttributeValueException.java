/*
 * Directory exception locating an invalid value by object identifier and, optionally, attribute
 * name and offending value. Apart from the identifier, these are stored as plain strings. The
 * ARCAAttributeName overloads convert the name with toString and delegate to the string forms, so
 * a null name there throws NullPointerException before the exception exists. A field a constructor
 * leaves out is set to null and prints as "null" in toString.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;

public class ARCAInvalidAttributeValueException extends ARCADirectoryException
{

   private static final long serialVersionUID = -8269783804056157019L;

   private ARCAIdentifier objectId;

   private String attributeName;

   private String attributeValue;

   /**
    * Identifier-only form, used when neither the attribute nor the value is known.
    */
   public ARCAInvalidAttributeValueException(ARCAIdentifier objectId)
   {
      this.objectId = objectId;
      attributeName = null;
      attributeValue = null;
   }

   public ARCAInvalidAttributeValueException(ARCAIdentifier objectId, ARCAAttributeName attributeName)
   {
      // Converts the name to its string form so every constructor stores the same field type.
      this(objectId, attributeName.toString());
   }

   public ARCAInvalidAttributeValueException(ARCAIdentifier objectId, ARCAAttributeName attributeName, String attributeValue)
   {
      this(objectId, attributeName.toString(), attributeValue);
   }

   public ARCAInvalidAttributeValueException(ARCAIdentifier objectId, String attributeName)
   {
      this.objectId = objectId;
      this.attributeName = attributeName;
      attributeValue = null;
   }

   public ARCAInvalidAttributeValueException(ARCAIdentifier objectId, String attributeName, String attributeValue)
   {
      this.objectId = objectId;
      this.attributeName = attributeName;
      this.attributeValue = attributeValue;
   }

   public String getAttributeName()
   {
      return attributeName;
   }

   public String getAttributeValue()
   {
      return attributeValue;
   }

   public ARCAIdentifier getObjectId()
   {
      return objectId;
   }

   public String toString()
   {
      return "[" +
         getClass().getName() +
         "] - ObjectId : " +
         objectId +
         " - AttributeName : " +
         attributeName +
         " - AttributeValue : " +
         attributeValue;
   }

}
