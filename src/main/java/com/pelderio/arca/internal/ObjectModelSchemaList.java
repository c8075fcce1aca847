/*
 * Holds the ObjectModelSchema entries registered for one model class and picks the single entry
 * that matches a request's identity and sub properties. add appends entries, and
 * getObjectModelSchema tests each one with checkObject against the list's own model class.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAInternalException;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASystemException;

import java.util.Properties;

public class ObjectModelSchemaList {
  private Class objectModelClass;
  private ObjectModelSchema[] objectModelSchemaArray;

  public ObjectModelSchemaList(Class objectModelClass) {
    objectModelSchemaArray = new ObjectModelSchema[0];
    this.objectModelClass = objectModelClass;
  }

  /**
   * Appends by copying into an array one slot longer, so each add copies all existing entries.
   * Insertion order is kept.
   */
  public void add(ObjectModelSchema objectModelSchema) {
    ObjectModelSchema[] extendedObjectModelSchemaArray = new ObjectModelSchema[objectModelSchemaArray.length + 1];
    System.arraycopy(objectModelSchemaArray, 0, extendedObjectModelSchemaArray, 0, objectModelSchemaArray.length);
    extendedObjectModelSchemaArray[objectModelSchemaArray.length] = objectModelSchema;
    objectModelSchemaArray = extendedObjectModelSchemaArray;
  }

  /**
   * Scans every entry instead of stopping at the first hit, so an overlap is detected. No match
   * returns null and one match returns that entry. A second match, for example entries 2 and 3 of
   * three, logs an alert and throws.
   */
  public ObjectModelSchema getObjectModelSchema(Properties identityProperties, Properties subProperties) throws ARCASystemException {
    ObjectModelSchema currentObjectModelSchema = null;
    for (int i = 0; i < objectModelSchemaArray.length; i++) {
      ObjectModelSchema objectModelSchema = objectModelSchemaArray[i];
      if (objectModelSchema.checkObject(objectModelClass, identityProperties, subProperties)) {
        if (currentObjectModelSchema != null) {
          ARCALogService.alert(new StringBuffer("[ModelSchema] ObjectModelSchemaList.getObjectModelSchema() - ObjectModelClass  '").append(objectModelClass.getName()).append("' - IdentityProperties '").append(identityProperties).append("' - SubProperties '").append(subProperties).append("' - Ambiguous request").toString());
          throw new ARCAInternalException(getClass().getName(), "getObjectModelSchema(Properties)", new StringBuffer("ObjectModelClass  '").append(objectModelClass.getName()).append("' - IdentityProperties '").append(identityProperties).append("' - SubProperties '").append(subProperties).append("' - Ambiguous request").toString());
        }
        currentObjectModelSchema = objectModelSchema;
      }
    }
    return currentObjectModelSchema;
  }
}
