/*
 * Holds what every object model plugin shares: the context manager, the model class it applies to,
 * its identity and sub properties, and a date formatter tied to the schema's pattern and time
 * zone.
 */
package com.pelderio.arca;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

abstract class ARCAObjectModelPlugin {

  protected final static Properties EMPTY_PROPERTIES = new Properties();

  protected ARCAContextManager mgr;

  protected Class objectClass;
  protected Properties identityProperties, subProperties;
  protected DateFormat dateFormat;

  public ARCAObjectModelPlugin(ARCAContextManager mgr, Class objectClass, Properties identityProperties, Properties subProperties) {
    this.mgr = mgr;
    this.objectClass = objectClass;

    // A null argument is replaced by one empty Properties shared by all plugins, so both getters
    // return a non-null object; subclasses must not add entries to it.
    if (identityProperties == null)
      this.identityProperties = EMPTY_PROPERTIES;
    else
      this.identityProperties = identityProperties;

    if (subProperties == null)
      this.subProperties = EMPTY_PROPERTIES;
    else
      this.subProperties = subProperties;

    this.dateFormat = new SimpleDateFormat(this.mgr.getObjectSchemaInfoManager().getDatePattern());
    this.dateFormat.setCalendar(new GregorianCalendar(this.mgr.getObjectSchemaInfoManager().getTimeZone()));
  }

  /**
   * Null gives null; otherwise the schema's pattern and time zone apply.
   */
  protected String formatDate(Date date) {
    if (date == null)
      return null;
    
    return this.dateFormat.format(date);
  }

  public Properties getIdentityProperties() {
    return this.identityProperties;
  }

  public Properties getSubProperties() {
    return this.subProperties;
  }
}
