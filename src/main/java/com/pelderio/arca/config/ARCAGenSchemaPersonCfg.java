/*
 * Reads the IPN attribute name from the children of a person schema configuration element. Tag
 * recognition ignores case, non-element nodes are skipped, and any other tag only triggers an
 * alert.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenSchemaPersonCfg {
	
  private static final String XML_TAG_IPN_ATTRIBUTE = "ipn-attribute"; //$NON-NLS-1$

  private ARCAAttributeName ipnAttributeName;
  
  
  public ARCAGenSchemaPersonCfg(Element rootElement) {
    Node currentChild = rootElement.getFirstChild();
    while (currentChild != null){
      if (currentChild instanceof Element){
        Element currentElement = ((Element) currentChild);
        String elementName = currentElement.getNodeName();

        if (elementName.equalsIgnoreCase(ARCAGenSchemaPersonCfg.XML_TAG_IPN_ATTRIBUTE)){
          // The tag must hold text as its first child, or reading its value fails. When the tag is
          // missing, the getter returns null.
          this.ipnAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
        }else{
				  ARCALogService.alert("[Config] Loading /general/schema/person-schema - Unexpected tag: "
				      + elementName);
        }
      }
      currentChild = currentChild.getNextSibling();
    }
  }

	public ARCAAttributeName getIPNAttributeName() {
		return this.ipnAttributeName;
	}
}
