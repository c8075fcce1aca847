/*
 * Collects two attribute names, for the super domain and the structural attachment, from the child
 * tags of a person management domain configuration element. The constructor makes one pass over
 * the direct children, matching tag names without regard to case. It ignores non-element nodes and
 * alerts on any tag it does not know. The getters then return whatever was found, or null.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenSchemaPersonManagementDomainCfg {

  private static final String XML_TAG_STRUCTURAL_ATTACHMENT_ATTRIBUTE = "structural-attachment-attribute"; //$NON-NLS-1$

	private static final String XML_TAG_SUPER_DOMAIN_ATTRIBUTE = "super-domain-attribute"; //$NON-NLS-1$

	private ARCAAttributeName structuralAttachmentAttributeName;

  private ARCAAttributeName superDomainAttributeName;


  /**
   * Tags may appear in either order, since each branch writes its own field. A tag given twice
   * keeps its last value.
   */
  public ARCAGenSchemaPersonManagementDomainCfg(Element rootElement) {
    Node currentChild = rootElement.getFirstChild();
    while (currentChild != null){
      if (currentChild instanceof Element){
        Element currentElement = ((Element) currentChild);
        String elementName = currentElement.getNodeName();

        if (elementName.equalsIgnoreCase(ARCAGenSchemaPersonManagementDomainCfg.XML_TAG_SUPER_DOMAIN_ATTRIBUTE)){
          this.superDomainAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
        }else if (elementName.equalsIgnoreCase(ARCAGenSchemaPersonManagementDomainCfg.XML_TAG_STRUCTURAL_ATTACHMENT_ATTRIBUTE)){
          // As in the other branch, only the first child node's value is read, so an empty tag
          // makes this step throw.
          this.structuralAttachmentAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
        }else{
				  ARCALogService.alert("[Config] Loading /general/schema/person-management-domain-schema"
				      + " - Unexpected tag: " + elementName);
        }
      }
      currentChild = currentChild.getNextSibling();
    }
  }

	public ARCAAttributeName getStructuralAttachmentAttributeName() {
		return this.structuralAttachmentAttributeName;
	}

	public ARCAAttributeName getSuperDomainAttributeName() {
		return this.superDomainAttributeName;
	}
}
