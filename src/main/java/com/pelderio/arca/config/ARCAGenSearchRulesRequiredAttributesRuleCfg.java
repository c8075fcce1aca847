/*
 * Parses one required-attributes rule: an optional target class name plus two attribute-name sets,
 * user and operational, each read by ARCACommonAttributeSetCfg from its child element. Through
 * readTargetClassName, the caller decides whether the element carries a target-class-name
 * attribute. When it does, the name is also appended to the location string that is handed to the
 * set parsers and used in alerts.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenSearchRulesRequiredAttributesRuleCfg {
	// XML tags
	private static final String XML_TAG_REQUIRED_USER_ATTRIBUTES = "required-user-attributes";
	private static final String XML_TAG_REQUIRED_OPERATIONAL_ATTRIBUTES = "required-operational-attributes";
	// XML attributes
	private static final String XML_ATTR_TARGET_CLASS_NAME = "target-class-name";

	private String targetClassName;
	private Set requiredUserAttributeNameSet;
	/**
	 * Either set stays null when its child element is absent; a repeated element replaces the
	 * earlier set.
	 */
	private Set requiredOperationalAttributeNameSet;

	public ARCAGenSearchRulesRequiredAttributesRuleCfg(Element rootElement, String configLocation, boolean readTargetClassName) {
		// When false, as for a default rule, targetClassName stays null and the location is used
		// unchanged. When true with class 'person', '/x/required-attributes-rule' becomes
		// '/x/required-attributes-rule#target-class-name=person'.
		if (readTargetClassName) {
			this.targetClassName = rootElement.getAttribute(XML_ATTR_TARGET_CLASS_NAME);
			configLocation = new StringBuffer(configLocation)
				.append("#")
				.append(XML_ATTR_TARGET_CLASS_NAME)
				.append("=")
				.append(this.targetClassName)
				.toString();
		}

		// Parse rule items
		for (Node currentChild = rootElement.getFirstChild(); currentChild != null; currentChild = currentChild.getNextSibling()) {
			if (currentChild instanceof Element) {
				Element currentElement = (Element)currentChild;
				String elementName = currentElement.getNodeName();

				if (elementName.equalsIgnoreCase(XML_TAG_REQUIRED_USER_ATTRIBUTES)) {
					// Required user attributes
					this.requiredUserAttributeNameSet = new ARCACommonAttributeSetCfg(
						currentElement,
						new StringBuffer(configLocation)
							.append("/")
							.append(XML_TAG_REQUIRED_USER_ATTRIBUTES)
							.toString()
						)
					.getAttributeNameSet();
				} else if (elementName.equalsIgnoreCase(XML_TAG_REQUIRED_OPERATIONAL_ATTRIBUTES)) {
					// Required operational attributes
					this.requiredOperationalAttributeNameSet = new ARCACommonAttributeSetCfg(
						currentElement,
						new StringBuffer(configLocation)
							.append("/")
							.append(XML_TAG_REQUIRED_OPERATIONAL_ATTRIBUTES)
							.toString()
					)
					.getAttributeNameSet();
				} else {
					// Unknown tags are logged only; the other children still load.
					ARCALogService.alert(
						new StringBuffer("[Config] Loading ")
							.append(configLocation)
							.append(" - Unexpected tag: ")
							.append(elementName)
							.toString());
				}
			}
		}
	}

	public Set getRequiredOperationalAttributeNameSet() {
		return this.requiredOperationalAttributeNameSet;
	}

	public Set getRequiredUserAttributeNameSet() {
		return this.requiredUserAttributeNameSet;
	}

	public String getTargetClassName() {
		return this.targetClassName;
	}
}
