/*
 * Keeps the IPN attribute name from the person schema config, and getIPNAttributeName returns it
 * unchanged.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.config.ARCAGenSchemaPersonCfg;
import com.pelderio.arca.elements.ARCAAttributeName;

public class PersonSchemaInfo {
  private ARCAAttributeName ipnAttributeName;

  public PersonSchemaInfo(ARCAGenSchemaPersonCfg personConfig) {
    ipnAttributeName = personConfig.getIPNAttributeName();
  }

  public ARCAAttributeName getIPNAttributeName() {
    return ipnAttributeName;
  }
}
