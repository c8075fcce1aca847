/*
 * Abstract plugin that the object manager invokes on each model of its registered class, without
 * checking relations or identity and sub properties first.
 */
package com.pelderio.arca;

import java.util.Properties;

abstract class ARCAObjectModelBasicPlugin extends ARCAObjectModelPlugin {

  public ARCAObjectModelBasicPlugin(ARCAContextManager mgr, Class objectClass, Properties identityProperties, Properties subProperties) {
    super(mgr, objectClass, identityProperties, subProperties);
  }
  
  public abstract void invoke(ARCAObjectModel objectModel, ARCAUserSession userSession) throws ARCASystemException, ARCAObjectModelException, ARCADirectoryException;
}
