/*
 * Walks the direct children of one configuration element once and fills four settings from the
 * tags it recognises: three attribute names and a plain extension suffix string. Tag names are
 * compared ignoring case, so member-attribute and MEMBER-ATTRIBUTE both match. Non-element nodes
 * are passed over and unknown tags are only alerted. A tag that never appears leaves its getter
 * returning null.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenSchemaGenericGroupCfg {

	
	private static final String XML_TAG_EXTENSION_SUFFIX = "extension-suffix"; //$NON-NLS-1$

  private static final String XML_TAG_MEMBER_ATTRIBUTE = "member-attribute"; //$NON-NLS-1$

	
  private static final String XML_TAG_MEMBER_CLASS_ATTRIBUTE = "member-class-attribute"; //$NON-NLS-1$

  private static final String XML_TAG_MANAGER_CLASS_ATTRIBUTE = "manager-class-attribute"; //$NON-NLS-1$

  private ARCAAttributeName memberAttributeName;
	private ARCAAttributeName memberClassAttributeName;

  private ARCAAttributeName managerClassAttributeName;

  private String extensionSuffix;


  /**
   * Each recognised tag must carry text as its first child. An empty tag has no first child, and
   * the constructor then throws. A repeated tag overwrites the value read earlier.
   */
  public ARCAGenSchemaGenericGroupCfg(Element generalElement) {
    Node currentChild = generalElement.getFirstChild();
    while (currentChild != null){
      if (currentChild instanceof Element){
        Element currentElement = ((Element) currentChild);
        String elementName = currentElement.getNodeName();

        if (elementName.equalsIgnoreCase(ARCAGenSchemaGenericGroupCfg.XML_TAG_MEMBER_ATTRIBUTE)){
          this.memberAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
        }else if (elementName.equalsIgnoreCase(ARCAGenSchemaGenericGroupCfg.XML_TAG_MEMBER_CLASS_ATTRIBUTE)){
          this.memberClassAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
        }else if (elementName.equalsIgnoreCase(ARCAGenSchemaGenericGroupCfg.XML_TAG_MANAGER_CLASS_ATTRIBUTE)){
          this.managerClassAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
        }else if (elementName.equalsIgnoreCase(ARCAGenSchemaGenericGroupCfg.XML_TAG_EXTENSION_SUFFIX)){
          // Unlike the other three settings, the suffix stays a raw String. It is stored exactly
          // as the text node holds it, including any surrounding whitespace.
          this.extensionSuffix = currentElement.getFirstChild().getNodeValue();
        }else{
          ARCALogService.alert("[Config] Loading /general/schema/generic-group-schema" +
              " - Unexpected tag: " + elementName);
        }
      }
      currentChild = currentChild.getNextSibling();
    }
  }
	public String getExtensionSuffix() {
		return this.extensionSuffix;
	}
	public ARCAAttributeName getManagerClassAttributeName() {
		return this.managerClassAttributeName;
	}
	
	public ARCAAttributeName getMemberAttributeName() {
		return this.memberAttributeName;
	}
	public ARCAAttributeName getMemberClassAttributeName() {
		return this.memberClassAttributeName;
	}

}
