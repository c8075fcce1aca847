/*
 * Reads the ID attribute name from a person super domain configuration element by scanning its
 * direct children once. It alerts on unknown tags and skips text and comment nodes.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenSchemaPersonSuperDomainCfg {

  private static final String XML_TAG_ID_ATTRIBUTE = "id-attribute"; //$NON-NLS-1$

  private ARCAAttributeName idAttributeName;


  public ARCAGenSchemaPersonSuperDomainCfg(Element rootElement) {
    Node currentChild = rootElement.getFirstChild();
    while (currentChild != null){
      if (currentChild instanceof Element){
        Element currentElement = ((Element) currentChild);
        String elementName = currentElement.getNodeName();

        if (elementName.equalsIgnoreCase(ARCAGenSchemaPersonSuperDomainCfg.XML_TAG_ID_ATTRIBUTE)){
          // Relies on the tag holding text, since an empty tag throws here. A missing tag leaves
          // getIDAttributeName returning null.
          this.idAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
        }else{
				  ARCALogService.alert(
				      "[Config] Loading /general/schema/person-super-domain-schema - Unexpected tag: " + elementName);
        }
      }
      currentChild = currentChild.getNextSibling();
    }
  }
	
	
	public ARCAAttributeName getIDAttributeName(){
		return this.idAttributeName;
	}
	
	
}
