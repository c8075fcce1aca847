/*
 * Extracts the base group attribute name from the children of a group schema configuration
 * element. Every unrecognised tag is alerted, and text and comment nodes between tags are ignored.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenSchemaGroupCfg {

	
  private static final String XML_TAG_BASE_GROUP_ATTRIBUTE = "base-group-attribute"; //$NON-NLS-1$

  private ARCAAttributeName baseGroupAttributeName;


  public ARCAGenSchemaGroupCfg(Element rootElement) {
    Node currentChild = rootElement.getFirstChild();
    while (currentChild != null){
      if (currentChild instanceof Element){
        Element currentElement = ((Element) currentChild);
        String elementName = currentElement.getNodeName();

        if (elementName.equalsIgnoreCase(ARCAGenSchemaGroupCfg.XML_TAG_BASE_GROUP_ATTRIBUTE)){
          // Reads only the first child node's value, so the tag must contain text. An absent tag
          // leaves the getter returning null, and a repeated tag keeps its last value.
          this.baseGroupAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
        }else{
				  ARCALogService.alert("[Config] Loading /general/schema/group-schema - Unexpected tag: "
				      + elementName);
        }
      }
      currentChild = currentChild.getNextSibling();
    }
  }

	public ARCAAttributeName getBaseGroupAttributeName() {
		return this.baseGroupAttributeName;
	}

}
