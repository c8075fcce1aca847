/*
 * Reads the children of one configuration element and keeps the management application attribute
 * name found there, exposed through a single getter. Child elements are matched by tag name
 * ignoring case. Text, comment and other non-element nodes are skipped. Any other tag is reported
 * through an alert, and loading goes on.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenSchemaGenericEntityDomainCfg {

	
  private static final String XML_TAG_MANAGEMENT_APPLICATION_ATTRIBUTE = "management-application-attribute"; //$NON-NLS-1$

  private ARCAAttributeName managementApplicationAttributeName;


  public ARCAGenSchemaGenericEntityDomainCfg(Element rootElement) {
    Node currentChild = rootElement.getFirstChild();
    while (currentChild != null){
      if (currentChild instanceof Element){
        Element currentElement = ((Element) currentChild);
        String elementName = currentElement.getNodeName();

        if (elementName.equalsIgnoreCase(ARCAGenSchemaGenericEntityDomainCfg.XML_TAG_MANAGEMENT_APPLICATION_ATTRIBUTE)){
          // Only the first child node's text is used, so the tag must hold text. If the tag
          // repeats, the last occurrence wins.
          this.managementApplicationAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
        }else{
				  ARCALogService.alert("[Config] Loading /general/schema/generic-entity-domain-schema"
				      + " - Unexpected tag: " + elementName);
        }
      }
      currentChild = currentChild.getNextSibling();
    }
  }
	
	public ARCAAttributeName getManagementApplicationAttributeName() {
		return this.managementApplicationAttributeName;
	}
	
	
	
}
