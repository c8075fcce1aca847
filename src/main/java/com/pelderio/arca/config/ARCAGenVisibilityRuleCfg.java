/*
 * Builds one visibility rule from an XML element. It reads the person-super-domain-id attribute
 * into an identifier, then walks the element's direct children. A visibility-manager child is
 * handed to ARCAGenVisibilityRuleManagerCfg, and a visible-person-super-domains child is handed to
 * ARCACommonIdSetCfg, whose id set is kept. Other child elements are logged as alerts and skipped,
 * and non-element nodes such as text are ignored.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCALogService;

import java.util.Collections;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenVisibilityRuleCfg {
  private ARCAIdentifier personSuperDomainId;

  private ARCAGenVisibilityRuleManagerCfg visibilityRuleManagerConfig;

  private Set visiblePersonSuperDomainIdSet;

  /**
   * XML TAG (/general/visibility-rules/visibility-rule) - attribute
   * person-super-domain-id
   */
  private static final String XML_ATTR_PERSON_SUPER_DOMAIN_ID = "person-super-domain-id";

  /**
   * XML TAG (/general/visibility-rules/visibility-rule) - visibility rule manager
   */
  private static final String XML_TAG_VISIBILITY_MANAGER = "visibility-manager";

  /**
   * XML TAG (/general/visibility-rules/visibility-rule) - list of visible person super domains
   */
  private static final String XML_TAG_VISIBLE_PERSON_SUPER_DOMAINS = "visible-person-super-domains";

  public ARCAGenVisibilityRuleCfg(Element rootElement) {
    // Preset to the immutable empty set so the getter returns an empty set, not null, when no
    // visible-person-super-domains child appears.
    this.visiblePersonSuperDomainIdSet = Collections.EMPTY_SET;

    this.personSuperDomainId = new ARCAIdentifier(rootElement.getAttribute(XML_ATTR_PERSON_SUPER_DOMAIN_ID));
    // This location string carries the identifier's string form and serves both as the prefix in
    // alert messages and as the base of the location passed to the id-set parser.
    String configLocation = new StringBuffer()
        .append("/general/visibility-rules/visibility-rule#person-super-domain-id=")
        .append(this.personSuperDomainId).toString();

    for (Node currentChild = rootElement.getFirstChild(); currentChild != null; currentChild = currentChild
        .getNextSibling()) {
      // this is an element
      if (currentChild instanceof Element) {
        Element currentElement = (Element) currentChild;
        String elementName = currentElement.getNodeName();

        if (elementName.equalsIgnoreCase(XML_TAG_VISIBILITY_MANAGER)) {
          // If the child repeats, the last one read replaces earlier ones; the domain id is passed
          // only so the manager config can name this rule in its own alerts.
          this.visibilityRuleManagerConfig = new ARCAGenVisibilityRuleManagerCfg(currentElement, this.personSuperDomainId);
        } else if (elementName.equalsIgnoreCase(XML_TAG_VISIBLE_PERSON_SUPER_DOMAINS)) {
          // The location handed on ends in /visible-person-super-domains; a repeated child
          // replaces the earlier set instead of merging with it.
          ARCACommonIdSetCfg setConfig = new ARCACommonIdSetCfg(currentElement, new StringBuffer(
              configLocation).append("/").append(XML_TAG_VISIBLE_PERSON_SUPER_DOMAINS)
              .toString(), "id");
          this.visiblePersonSuperDomainIdSet = setConfig.getIdSet();
        } else {
          ARCALogService.alert(new StringBuffer().append("[Config] Loading ").append(configLocation)
              .append(" - Unexpected tag: ").append(elementName).toString());
        }
      }
    }

  }

  public ARCAIdentifier getPersonSuperDomainId() {
    return personSuperDomainId;
  }

  public ARCAGenVisibilityRuleManagerCfg getVisibilityRuleManagerConfig() {
    return visibilityRuleManagerConfig;
  }

  /**
   * Returns the stored set itself, not a copy.
   */
  public Set getVisiblePersonSuperDomainIdSet() {
    return this.visiblePersonSuperDomainIdSet;
  }
}
