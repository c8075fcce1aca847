/*
 * Reads the schema settings for application user context entries from the configuration once, at
 * construction, and exposes them through getters. The constructor copies the object class, the two
 * element attribute names and the container and context object class arrays. It then builds one
 * search argument from the object class, so callers can reuse it without rebuilding it for each
 * search. There are no setters, so every value stays as it was read at construction.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.config.ARCAGenSchemaApplicationUserContextCfg;
import com.pelderio.arca.elements.ARCAAttributeName;

public class ApplicationUserContextSchemaInfo {
  //Informations du schéma
  //     - object classes des élements contextes
  //     - nom des attributs 'userElements' et 'administratorElements'
  private ARCAAttributeName administratorElementsAttributeName;
  private String[] containerObjectClassArray;
  private String[] contextObjectClassArray;
  private String objectClassLDAP;
  private SearchArgument objectClassSearchArgument;
  private ARCAAttributeName userElementsAttributeName;

  public ApplicationUserContextSchemaInfo(ARCAGenSchemaApplicationUserContextCfg applicationUserContextConfig) {
    objectClassLDAP = applicationUserContextConfig.getObjectClassLDAP();
    userElementsAttributeName = applicationUserContextConfig.getUserElementsAttributeName();
    administratorElementsAttributeName = applicationUserContextConfig.getAdministratorElementsAttributeName();
    containerObjectClassArray = applicationUserContextConfig.getContainerObjectClassArray();
    contextObjectClassArray = applicationUserContextConfig.getContextObjectClassArray();
    
    // Built after objectClassLDAP is assigned because it reads that field; each getter call
    // returns this same instance.
    objectClassSearchArgument = new SearchArgument(
      ARCAAttributeName.ATT_OBJECTCLASS,
      SearchArgument.OP_EQUALS,
      objectClassLDAP
    );
  }

  public ARCAAttributeName getAdministratorElementsAttributeName() {
    return administratorElementsAttributeName;
  }

  /**
   * Returns the held array itself rather than a copy, so a change made by one caller is seen by
   * every other caller.
   */
  public String[] getContainerObjectClassArray() {
    return containerObjectClassArray;
  }

  public String[] getContextObjectClassArray() {
    return contextObjectClassArray;
  }

  public String getObjectClassLDAP() {
    return objectClassLDAP;
  }

  public SearchArgument getObjectClassSearchArgument() {
    return objectClassSearchArgument;
  }

  public ARCAAttributeName getUserElementsAttributeName() {
    return userElementsAttributeName;
  }
}
