/*
 * Copies one object schema config entry's class name, LDAP object class, and name and display-name
 * attribute names. At construction it also builds the search argument that matches entries whose
 * objectClass attribute equals that LDAP object class.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.config.ARCAGenSchemaObjectSchemaCfg;
import com.pelderio.arca.elements.ARCAAttributeName;

public class ObjectSchemaInfo {
  private ARCAAttributeName displayNameAttributeName;
  private ARCAAttributeName nameAttributeName;
  private String objectClassLDAP;
  private String objectClassName;
  private SearchArgument objectClassSearchArgument;

  public ObjectSchemaInfo(ARCAGenSchemaObjectSchemaCfg objectSchemaConfig) {
    objectClassName = objectSchemaConfig.getObjectClassName();
    objectClassLDAP = objectSchemaConfig.getObjectClassLDAP();
    nameAttributeName = objectSchemaConfig.getNameAttributeName();
    displayNameAttributeName = objectSchemaConfig.getDisplayNameAttributeName();
    // Built once from objectClassLDAP, so getObjectClassSearchArgument returns the same argument
    // on every call.
    objectClassSearchArgument = new SearchArgument(ARCAAttributeName.ATT_OBJECTCLASS, SearchArgument.OP_EQUALS, objectClassLDAP);
  }

  public ARCAAttributeName getDisplayNameAttributeName() {
    return displayNameAttributeName;
  }

  public ARCAAttributeName getNameAttributeName() {
    return nameAttributeName;
  }

  public String getObjectClassLDAP() {
    return objectClassLDAP;
  }

  public String getObjectClassName() {
    return objectClassName;
  }

  public SearchArgument getObjectClassSearchArgument() {
    return objectClassSearchArgument;
  }
}
