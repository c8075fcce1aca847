/*
 * Reads two attribute names for roles, the base role and the managed object, from the child tags
 * of a role schema configuration element. Matching ignores case and nodes other than elements are
 * skipped. Each getter returns null when its tag was absent.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenSchemaRoleCfg {

  private static final String XML_TAG_BASE_ROLE__ATTRIBUTE = "base-role-attribute"; //$NON-NLS-1$

  private static final String XML_TAG_MANAGED_OBJECT_ATTRIBUTE = "managed-object-attribute"; //$NON-NLS-1$

  private ARCAAttributeName baseRoleAttributeName;

	private ARCAAttributeName managedObjectAttributeName;

  public ARCAGenSchemaRoleCfg(Element rootElement) {
    Node currentChild = rootElement.getFirstChild();
    while (currentChild != null){
      if (currentChild instanceof Element){
        Element currentElement = ((Element) currentChild);
        String elementName = currentElement.getNodeName();

        // The check order does not matter because the two tag names differ. Whichever branch
        // matches stores the first child node's text, so the tag must not be empty.
        if (elementName.equalsIgnoreCase(ARCAGenSchemaRoleCfg.XML_TAG_MANAGED_OBJECT_ATTRIBUTE)){
          this.managedObjectAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
        }else if (elementName.equalsIgnoreCase(ARCAGenSchemaRoleCfg.XML_TAG_BASE_ROLE__ATTRIBUTE)){
          this.baseRoleAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
        }else{
				  // Unknown tags are reported but do not stop loading. A misspelt tag therefore
				  // leaves its field null, with only this alert to show it.
				  ARCALogService.alert("[Config] Loading /general/schema/role-schema - Unexpected tag: "
				      + elementName);
        }
      }
      currentChild = currentChild.getNextSibling();
    }
  }

	public ARCAAttributeName getBaseRoleAttributeName() {
		return this.baseRoleAttributeName;
	}

	public ARCAAttributeName getManagedObjectAttributeName() {
		return this.managedObjectAttributeName;
	}

}
