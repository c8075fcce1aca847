/*
 * Reads one attribute search rule. The attribute name and target class name come from attributes
 * of the element. Child tags supply a set of target identity properties and three minimum lengths,
 * for starts-with, ends-with and contains matching. A location path built from both attributes
 * labels alerts and is passed to the properties parser. The properties stay null without their
 * tag.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenSearchRulesAttributeSCRuleCfg {

	private static final String XML_ATTR_ATTRIBUTE = "attribute"; //$NON-NLS-1$

	private static final String XML_ATTR_TARGET_CLASS_NAME = "target-class-name"; //$NON-NLS-1$

	private static final String XML_TAG_CONTAINS_WITH_MIN_LENGTH = "contains-min-length"; //$NON-NLS-1$

	private static final String XML_TAG_ENDS_WITH_MIN_LENGTH = "ends-with-min-length"; //$NON-NLS-1$

	private static final String XML_TAG_STARTS_WITH_MIN_LENGTH = "starts-with-min-length"; //$NON-NLS-1$

	private static final String XML_TAG_TARGET_IDENTITY_PROPERTIES = "target-identity-properties"; //$NON-NLS-1$

	private ARCAAttributeName attributeName;

	/**
	 * All three lengths start at 0. That value is kept when a tag is missing, or present but
	 * empty.
	 */
	private int containsMinLength = 0;
		
	private int endsWithMinLength = 0;
		
	private int startsWithMinLength = 0;
		
	private String targetClassName;
	
	private Properties targetIdentityProperties;
	
	
  public ARCAGenSearchRulesAttributeSCRuleCfg(Element rootElement) {
		
		// Built before the location string, because that string embeds it through its string
		// conversion.
		this.attributeName = new ARCAAttributeName(rootElement.getAttribute(
				ARCAGenSearchRulesAttributeSCRuleCfg.XML_ATTR_ATTRIBUTE));

		this.targetClassName = rootElement.getAttribute(
				ARCAGenSearchRulesAttributeSCRuleCfg.XML_ATTR_TARGET_CLASS_NAME);

    // Joins both identifying attributes. For target class Foo this gives
    // /general/search-rules/attribute-sc-rules/attribute-sc-rule#attribute=...#target-class-name=Foo,
    // where the attribute part is the name object's string form.
    String configLocation =
			"/general/search-rules/attribute-sc-rules/" //$NON-NLS-1$
			+ "attribute-sc-rule" //$NON-NLS-1$
			+ "#" + ARCAGenSearchRulesAttributeSCRuleCfg.XML_ATTR_ATTRIBUTE //$NON-NLS-1$
			+ "=" + this.attributeName //$NON-NLS-1$
			+ "#" + ARCAGenSearchRulesAttributeSCRuleCfg.XML_ATTR_TARGET_CLASS_NAME //$NON-NLS-1$
			+ "=" + this.targetClassName; //$NON-NLS-1$

		
    Node currentChild = rootElement.getFirstChild();
    while (currentChild != null){
      if (currentChild instanceof Element){
        Element currentElement = ((Element) currentChild);
        String elementName = currentElement.getNodeName();

        if (elementName.equalsIgnoreCase(
						ARCAGenSearchRulesAttributeSCRuleCfg.XML_TAG_TARGET_IDENTITY_PROPERTIES)){
					// Parsing is handed to ARCACommonPropertiesCfg with the extended location and
					// the names property and name, and only its resulting Properties are kept. A
					// repeated tag replaces the earlier set.
					ARCACommonPropertiesCfg targetIdentityPropertiesConfig = new ARCACommonPropertiesCfg(
							currentElement,
							configLocation + "/" + ARCAGenSearchRulesAttributeSCRuleCfg.XML_TAG_TARGET_IDENTITY_PROPERTIES, //$NON-NLS-1$
							"property", //$NON-NLS-1$
							"name"); //$NON-NLS-1$
					this.targetIdentityProperties = targetIdentityPropertiesConfig.getProperties();
        }else if (elementName.equalsIgnoreCase(
						ARCAGenSearchRulesAttributeSCRuleCfg.XML_TAG_STARTS_WITH_MIN_LENGTH)){
					// Unlike the text fields in the other classes, an empty tag is tolerated here
					// and leaves the length at 0. Text such as 3 sets it to 3, while non-numeric
					// text or text padded with spaces makes Integer.parseInt throw
					// NumberFormatException.
					if (currentElement.getFirstChild() != null) {
						this.startsWithMinLength = Integer.parseInt(currentElement.getFirstChild().getNodeValue());
					}
        }else if (elementName.equalsIgnoreCase(
						ARCAGenSearchRulesAttributeSCRuleCfg.XML_TAG_ENDS_WITH_MIN_LENGTH)){
					if (currentElement.getFirstChild() != null) {
						this.endsWithMinLength = Integer.parseInt(currentElement.getFirstChild().getNodeValue());
					}
        }else if (elementName.equalsIgnoreCase(
						ARCAGenSearchRulesAttributeSCRuleCfg.XML_TAG_CONTAINS_WITH_MIN_LENGTH)){
					if (currentElement.getFirstChild() != null) {
						this.containsMinLength = Integer.parseInt(currentElement.getFirstChild().getNodeValue());
					}
        }else{
				  // Unknown tags only raise an alert, so a misspelt length tag leaves that length
				  // at 0.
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

	public int getContainsMinLength() {
		return this.containsMinLength;
	}

	public int getEndsWithMinLength() {
		return this.endsWithMinLength;
	}

	public int getStartsWithMinLength() {
		return this.startsWithMinLength;
	}

	public String getTargetClassName() {
		return this.targetClassName;
	}

	/**
	 * Returns null when no target-identity-properties tag was present.
	 */
	public Properties getTargetIdentityProperties() {
		return this.targetIdentityProperties;
	}
}
