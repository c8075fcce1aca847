/*
 * Resolves one object-model configuration entry into schema data ready for use. The constructor
 * loads the model class and the object class by name, replaces each missing config value with a
 * shared empty one, and resolves every public relation into a RelationRule through the
 * RelationManager. After construction the fields are only read: checkObject decides whether a
 * request selects this schema, and the getters hand out the resolved sets, maps and arrays. A
 * class that cannot be loaded or a relation that cannot be resolved is logged as an alert and
 * stops construction with an ARCAInternalException, so every built instance has all its public
 * relations resolved.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAInternalException;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.ARCAUtil;
import com.pelderio.arca.config.ARCAGenObjectModelCfg;
import com.pelderio.arca.elements.ARCARelation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ObjectModelSchema {
  /**
   * Shared placeholders stand in for absent config values, so no getter here returns null. Every
   * instance with a missing value points at the same placeholder object.
   */
  private static final Map EMPTY_MAP = new HashMap();
  private static final Properties EMPTY_PROPERTIES = new Properties();
  private static final String[] EMPTY_STRING_ARRAY = new String[0];

  private String[] aciArray;
  /**
   * Union of the identity and sub properties, built in the constructor.
   */
  private Properties objectAllProperties;
  private Class objectClass;
  private String[] objectClassArray;
  private Properties objectIdentityProperties;
  private Class objectModelClass;
  private Properties objectModelProperties;
  private Properties objectSubProperties;
  private Set protectedRelationAttributeNameSet;
  private Set protectedStringAttributeNameSet;
  /**
   * Keyed by each rule's attribute name. It is filled in the same loop and from the same rules as
   * publicRelationToRelationRuleMap.
   */
  private Map publicAttributeNameToRelationRuleMap;
  private Set publicBinaryAttributeNameSet;
  private Map publicRelationToRelationRuleMap;
  private Set publicStringAttributeNameSet;
  private Set publicTelephoneNumberAttributeNameSet;

  public ObjectModelSchema(ARCAGenObjectModelCfg objectModelConfig, RelationManager relationManager) throws ARCASystemException {
    try {
      // The model class is loaded first. A ClassNotFoundException becomes a logged alert plus an
      // ARCAInternalException that names the class.
      objectModelClass = Class.forName(objectModelConfig.getObjectModelClassName());
    }
    catch (ClassNotFoundException exc) {
      ARCALogService.alert(new StringBuffer("[ModelSchema] ObjectModelSchema() - Class '").append(objectModelConfig.getObjectModelClassName()).append("' not found").toString());
      throw new ARCAInternalException(getClass().getName(), "ObjectModelSchema(ARCAGenObjectModelCfg, RelationManager)", new StringBuffer("Class '").append(objectModelConfig.getObjectModelClassName()).append("' not found").toString());
    }
    try {
      // objectClass must be loaded before the relation loop below, which passes it to
      // getRelationRule.
      objectClass = Class.forName(objectModelConfig.getObjectClassName());
    }
    catch (ClassNotFoundException exc) {
      ARCALogService.alert(new StringBuffer("[ModelSchema] ObjectModelSchema() - Class '").append(objectModelConfig.getObjectClassName()).append("' not found").toString());
      throw new ARCAInternalException(getClass().getName(), "ObjectModelSchema(ARCAGenObjectModelCfg, RelationManager)", new StringBuffer("Class '").append(objectModelConfig.getObjectClassName()).append("' not found").toString());
    }
    // Identity and sub properties are made non-null before they are merged, before they are passed
    // to getRelationRule, and before checkObject hands them to checkProperties.
    objectIdentityProperties = objectModelConfig.getObjectIdentityProperties();
    if (objectIdentityProperties == null) {
      objectIdentityProperties = EMPTY_PROPERTIES;
    }
    objectSubProperties = objectModelConfig.getObjectSubProperties();
    if (objectSubProperties == null) {
      objectSubProperties = EMPTY_PROPERTIES;
    }
    // When both are empty, the shared empty Properties is reused instead of allocating a new one.
    // Otherwise the sub properties are added after the identity ones, so a shared key takes the
    // sub value: identity {type=a} and sub {type=b, kind=c} give {type=b, kind=c}.
    if (objectIdentityProperties.isEmpty() && objectSubProperties.isEmpty()) {
      objectAllProperties = EMPTY_PROPERTIES;
    }
    else {
      objectAllProperties = new Properties();
      objectAllProperties.putAll(objectIdentityProperties);
      objectAllProperties.putAll(objectSubProperties);
    }
    publicStringAttributeNameSet = objectModelConfig.getPublicStringAttributeNameSet();
    if (publicStringAttributeNameSet == null) {
      publicStringAttributeNameSet = Collections.EMPTY_SET;
    }
    publicBinaryAttributeNameSet = objectModelConfig.getPublicBinaryAttributeNameSet();
    if (publicBinaryAttributeNameSet == null) {
      publicBinaryAttributeNameSet = Collections.EMPTY_SET;
    }
    publicTelephoneNumberAttributeNameSet = objectModelConfig.getPublicTelephoneNumberAttributeNameSet();
    if (publicTelephoneNumberAttributeNameSet == null) {
      publicTelephoneNumberAttributeNameSet = Collections.EMPTY_SET;
    }
    // A null relation set yields the shared empty maps, while an empty non-null set yields fresh
    // empty HashMaps.
    Set publicRelationSet = objectModelConfig.getPublicRelationSet();
    if (publicRelationSet != null) {
      publicRelationToRelationRuleMap = new HashMap();
      publicAttributeNameToRelationRuleMap = new HashMap();
      Iterator it = publicRelationSet.iterator();
      while (it.hasNext()) {
        ARCARelation relation = (ARCARelation) it.next();
        // Each relation is resolved against this object class and its identity and sub properties.
        // A null rule means no configured combination exists, and construction stops.
        RelationRule relationRule = relationManager.getRelationRule(objectClass, objectIdentityProperties, objectSubProperties, relation);
        if (relationRule == null) {
          ARCALogService.alert(new StringBuffer("[ModelSchema] ObjectModelSchema() - Relation '").append(relation).append("' - SourceClassName '").append(objectModelConfig.getObjectClassName()).append("' - Combination not found").toString());
          throw new ARCAInternalException(getClass().getName(), "ObjectModelSchema(ARCAGenObjectModelCfg, RelationManager)", new StringBuffer("Relation '").append(relation).append("' - SourceClassName '").append(objectModelConfig.getObjectClassName()).append("' - Combination not found").toString());
        }
        publicRelationToRelationRuleMap.put(relation, relationRule);
        // If two relations resolve to rules with the same attribute name, the later one in
        // iteration order replaces the earlier one here, while both stay in
        // publicRelationToRelationRuleMap.
        publicAttributeNameToRelationRuleMap.put(relationRule.getAttributeName(), relationRule);
      }
    }
    else {
      publicRelationToRelationRuleMap = EMPTY_MAP;
      publicAttributeNameToRelationRuleMap = EMPTY_MAP;
    }
    protectedStringAttributeNameSet = objectModelConfig.getProtectedStringAttributeNameSet();
    if (protectedStringAttributeNameSet == null) {
      protectedStringAttributeNameSet = Collections.EMPTY_SET;
    }
    protectedRelationAttributeNameSet = objectModelConfig.getProtectedRelationAttributeNameSet();
    if (protectedRelationAttributeNameSet == null) {
      protectedRelationAttributeNameSet = Collections.EMPTY_SET;
    }
    // The object class and ACI arrays default to a shared zero-length array, so callers can loop
    // over them without checking for null.
    objectClassArray = objectModelConfig.getObjectClassArray();
    if (objectClassArray == null) {
      objectClassArray = EMPTY_STRING_ARRAY;
    }
    aciArray = objectModelConfig.getACIArray();
    if (aciArray == null) {
      aciArray = EMPTY_STRING_ARRAY;
    }
    objectModelProperties = objectModelConfig.getObjectModelProperties();
    if (objectModelProperties == null) {
      objectModelProperties = EMPTY_PROPERTIES;
    }
  }

  /**
   * Matches a request against this schema in three steps that stop at the first failure. First the
   * model class is compared by name rather than by Class identity, then the identity properties,
   * then the sub properties. Both property checks go through ARCAUtil.checkProperties, with this
   * schema's properties as the first argument.
   */
  public boolean checkObject(Class objectModelClass, Properties identityProperties, Properties subProperties) {
    if (! this.objectModelClass.getName().equals(objectModelClass.getName())) {
      return false;
    }
    if (! ARCAUtil.checkProperties(objectIdentityProperties, identityProperties)) {
      return false;
    }
    return ARCAUtil.checkProperties(objectSubProperties,  subProperties);
  }

  /**
   * This and the other getters return the stored references themselves, so callers share the
   * configured or placeholder objects.
   */
  public String[] getACIArray() {
    return aciArray;
  }

  public Class getObjectClass() {
    return objectClass;
  }

  public String[] getObjectClassArray() {
    return objectClassArray;
  }

  public Class getObjectModelClass() {
    return objectModelClass;
  }

  public Properties getObjectModelProperties() {
    return objectModelProperties;
  }

  public Set getProtectedRelationAttributeNameSet() {
    return protectedRelationAttributeNameSet;
  }

  public Set getProtectedStringAttributeNameSet() {
    return protectedStringAttributeNameSet;
  }

  public Map getPublicAttributeNameToRelationRuleMap() {
    return publicAttributeNameToRelationRuleMap;
  }

  public Set getPublicBinaryAttributeNameSet() {
    return publicBinaryAttributeNameSet;
  }

  public Map getPublicRelationToRelationRuleMap() {
    return publicRelationToRelationRuleMap;
  }

  public Set getPublicStringAttributeNameSet() {
    return publicStringAttributeNameSet;
  }

  public Set getPublicTelephoneNumberAttributeNameSet() {
    return publicTelephoneNumberAttributeNameSet;
  }
}
