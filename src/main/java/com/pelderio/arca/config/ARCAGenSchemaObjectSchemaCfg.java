/*
 * Builds an object schema settings holder from one configuration element. The object class name
 * comes from an attribute on the element itself. The LDAP object class and the name and display
 * name attribute names come from its child tags. Tag names match ignoring case, unrecognised tags
 * are alerted and skipped, and absent tags leave their getters returning null.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenSchemaObjectSchemaCfg {

  private static final String XML_ATTR_OBJECT_CLASS_NAME = "object-class-name"; //$NON-NLS-1$
	
  private static final String XML_TAG_DISPLAY_NAME_ATTRIBUTE = "display-name-attribute"; //$NON-NLS-1$

  private static final String XML_TAG_NAME_ATTRIBUTE = "name-attribute"; //$NON-NLS-1$

  private static final String XML_TAG_OBJECTCLASS_LDAP = "objectclass-ldap"; //$NON-NLS-1$

  private ARCAAttributeName displayNameAttributeName;

  private ARCAAttributeName nameAttributeName;

  private String objectClassLDAP;

	private String objectClassName;
	
	
  public ARCAGenSchemaObjectSchemaCfg(Element rootElement) {
    // Read before the child loop so the class name is already set when an unexpected tag is
    // reported below.
    this.objectClassName = rootElement.getAttribute(ARCAGenSchemaObjectSchemaCfg.XML_ATTR_OBJECT_CLASS_NAME);
    Node currentChild = rootElement.getFirstChild();
    while (currentChild != null){
      if (currentChild instanceof Element){
        Element currentElement = ((Element) currentChild);
        String elementName = currentElement.getNodeName();

        if (elementName.equalsIgnoreCase(ARCAGenSchemaObjectSchemaCfg.XML_TAG_OBJECTCLASS_LDAP)){
          // Kept as a plain String taken from the tag's first text node, with no conversion.
          this.objectClassLDAP = currentElement.getFirstChild().getNodeValue();
        }else if (elementName.equalsIgnoreCase(ARCAGenSchemaObjectSchemaCfg.XML_TAG_NAME_ATTRIBUTE)){
          this.nameAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
        }else if (elementName.equalsIgnoreCase(ARCAGenSchemaObjectSchemaCfg.XML_TAG_DISPLAY_NAME_ATTRIBUTE)){
          this.displayNameAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
        }else{
				  // Putting the object class name in the message tells apart object-schema
				  // elements that differ only in that attribute.
				  ARCALogService.alert("[Config] Loading /general/schema/object-schema#" 
				      + ARCAGenSchemaObjectSchemaCfg.XML_ATTR_OBJECT_CLASS_NAME +"=" + this.objectClassName + " - Unexpected tag: "
				      + elementName);
        }
      }
      currentChild = currentChild.getNextSibling();
    }
  }
  public ARCAAttributeName getDisplayNameAttributeName() {
    return this.displayNameAttributeName;
  }
  public ARCAAttributeName getNameAttributeName() {
    return this.nameAttributeName;
  }
  public String getObjectClassLDAP() {
    return this.objectClassLDAP;
  }
	public String getObjectClassName() {
		return this.objectClassName;
	}

}
