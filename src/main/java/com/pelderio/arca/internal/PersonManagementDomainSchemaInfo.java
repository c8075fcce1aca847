/*
 * Captures two attribute names from the person management domain schema config: the one for the
 * super domain link and the one for the structural attachment. Both are read once at construction
 * and returned unchanged by the two getters.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.config.ARCAGenSchemaPersonManagementDomainCfg;
import com.pelderio.arca.elements.ARCAAttributeName;

public class PersonManagementDomainSchemaInfo {
  private ARCAAttributeName superDomainAttributeName;
  private ARCAAttributeName structuralAttachmentAttributeName;

  public PersonManagementDomainSchemaInfo(ARCAGenSchemaPersonManagementDomainCfg personManagementDomainConfig) {
    superDomainAttributeName = personManagementDomainConfig.getSuperDomainAttributeName();
    structuralAttachmentAttributeName = personManagementDomainConfig.getStructuralAttachmentAttributeName();
  }

  public ARCAAttributeName getStructuralAttachmentAttributeName() {
    return structuralAttachmentAttributeName;
  }

  public ARCAAttributeName getSuperDomainAttributeName() {
    return superDomainAttributeName;
  }
}
