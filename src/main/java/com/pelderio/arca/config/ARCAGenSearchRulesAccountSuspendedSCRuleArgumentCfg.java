/*
 * Holds one search argument read from the child tags of a configuration element: two boolean
 * flags, an attribute name, an operator string and a value string. The caller passes its own
 * location path, which is used only to label alerts for unrecognised tags. The flags default to
 * false and the other fields to null until their tags are seen.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenSearchRulesAccountSuspendedSCRuleArgumentCfg {

	private static final String XML_TAG_ATTRIBUTE = "attribute"; //$NON-NLS-1$

	private static final String XML_TAG_COMBINED_ONLY = "combined-only"; //$NON-NLS-1$

	private static final String XML_TAG_OPERATOR = "operator"; //$NON-NLS-1$

	private static final String XML_TAG_SELF_COMBINABLE = "self-combinable"; //$NON-NLS-1$

	private static final String XML_TAG_VALUE = "value"; //$NON-NLS-1$

	private boolean combinedOnly;

	private boolean selfCombinable;
	
	private ARCAAttributeName attributeName;
	
	private String operator;
	
	private String value;
	
	
  /**
   * parentConfigLocation should already name this element's full path, since it is printed
   * unchanged in alerts.
   */
  public ARCAGenSearchRulesAccountSuspendedSCRuleArgumentCfg(
    Element rootElement,
		String parentConfigLocation) {
		
    String configLocation = parentConfigLocation;
		
    Node currentChild = rootElement.getFirstChild();
    while (currentChild != null){
      if (currentChild instanceof Element){
        Element currentElement = ((Element) currentChild);
        String elementName = currentElement.getNodeName();

        if (elementName.equalsIgnoreCase(
						ARCAGenSearchRulesAccountSuspendedSCRuleArgumentCfg.XML_TAG_COMBINED_ONLY)){
          // Boolean.valueOf yields true only for the text true, in any letter case. The texts
          // false, yes and 1, or true with a leading space, all give false, and no parse error is
          // raised.
          this.combinedOnly = Boolean.valueOf(currentElement.getFirstChild().getNodeValue()).booleanValue();
        }else if (elementName.equalsIgnoreCase(
						ARCAGenSearchRulesAccountSuspendedSCRuleArgumentCfg.XML_TAG_SELF_COMBINABLE)){
          this.selfCombinable = Boolean.valueOf(currentElement.getFirstChild().getNodeValue()).booleanValue();
        }else if (elementName.equalsIgnoreCase(
						ARCAGenSearchRulesAccountSuspendedSCRuleArgumentCfg.XML_TAG_ATTRIBUTE)){
          this.attributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
        }else if (elementName.equalsIgnoreCase(
						ARCAGenSearchRulesAccountSuspendedSCRuleArgumentCfg.XML_TAG_OPERATOR)){
          // The operator and value are kept as raw text with no validation here. The tag must
          // still contain text, or the read fails.
          this.operator = currentElement.getFirstChild().getNodeValue();
        }else if (elementName.equalsIgnoreCase(
						ARCAGenSearchRulesAccountSuspendedSCRuleArgumentCfg.XML_TAG_VALUE)){
          this.value = currentElement.getFirstChild().getNodeValue();
        }else{
				  ARCALogService.alert(
				      "[Config] Loading " + configLocation + " - Unexpected tag: " + elementName); //$NON-NLS-1$ //$NON-NLS-2$
        }
      }
      currentChild = currentChild.getNextSibling();
    }
  }


	public ARCAAttributeName getAttributeName() {
		return this.attributeName;
	}


	public String getOperator() {
		return this.operator;
	}


	public String getValue() {
		return this.value;
	}


	public boolean isCombinedOnly() {
		return this.combinedOnly;
	}


	public boolean isSelfCombinable() {
		return this.selfCombinable;
	}

}
