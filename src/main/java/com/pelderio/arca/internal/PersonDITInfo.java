/*
 * Keeps the context auth base identifier read from the person DIT configuration, and its getter
 * returns it unchanged.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.config.ARCAGenDITPersonDITCfg;

public class PersonDITInfo {
  private ARCAIdentifier contextAuthBaseId;

  public PersonDITInfo(ARCAGenDITPersonDITCfg personDITConfig) {
    contextAuthBaseId = personDITConfig.getContextAuthBaseId();
  }

  public ARCAIdentifier getContextAuthBaseId() {
    return contextAuthBaseId;
  }
}
