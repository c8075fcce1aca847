/*
 * Turns one integrity-constraint element into a read-only settings holder. The name attribute is
 * read first because it forms the location string, which is used both in alert messages and as the
 * location passed to ARCACommonStringArrayCfg for the objectclasses child. Each other child tag,
 * matched case-insensitively, fills one field: text becomes an ARCAIdentifier or
 * ARCAAttributeName, and flags are parsed with Boolean.valueOf. Absent tags leave references null
 * and flags false, and a repeated tag overwrites the earlier value.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenIntegrityConstraintCfg {
	
	/********** PRIVATE ATTRIBUTES **********/
	
	private ARCAIdentifier baseId;
	private ARCAAttributeName maintainReferenceAttributeName;
	private String name;
	/**
	 * Null until an objectclasses child is read.
	 */
	private String[] objectClassArray;
	private ARCAAttributeName referenceAttributeName;
	/**
	 * These primitive flags default to false when their tag is absent.
	 */
	private boolean removeReference;
	private boolean enabled;
	private boolean singleValued;
	
	/********** STATIC ATTRIBUTES **********/
	
	private static final String XML_ATTR_NAME = "name";
	private static final String XML_TAG_BASE_DN = "base-dn";
	private static final String XML_TAG_MAINTAIN_REFERENCE_ATTRIBUTE = "maintain-reference-attribute";
	private static final String XML_TAG_OBJECTCLASSES = "objectclasses";
	private static final String XML_TAG_REFERENCE_ATTRIBUTE = "reference-attribute";
	private static final String XML_TAG_REMOVE_REFERENCE = "remove-reference";
	private static final String XML_TAG_ENABLED = "enabled";
	private static final String XML_TAG_SINGLE_VALUED = "single-valued";
		
	/********** PUBLIC METHODS **********/
	
	public ARCAGenIntegrityConstraintCfg(Element integrityConstraintElement) {
		
		// INIT OBJECT
		name = integrityConstraintElement.getAttribute(XML_ATTR_NAME);
		// For name="x" this gives /general/integrity-constraints/integrity-constraint#name=x, and
		// the objectclasses child then gets .../integrity-constraint#name=x/objectclasses.
		String integrityConstraintConfigLocation = new StringBuffer("/general/integrity-constraints/integrity-constraint#name=").append(name).toString();
		
		for(Node currentSubNode=integrityConstraintElement.getFirstChild(); currentSubNode!=null; currentSubNode=currentSubNode.getNextSibling()) {
			if (!(currentSubNode instanceof Element)) {
				continue;
			}

			Element currentSubElement = (Element)currentSubNode;
			String subElementName = currentSubElement.getNodeName();
			
			if (subElementName.equalsIgnoreCase(XML_TAG_ENABLED)) {
				// Boolean.valueOf is true only for the text true in any letter case. TRUE gives
				// true, while yes, 1 or true with surrounding spaces give false, and no parse
				// error is raised.
				enabled = Boolean.valueOf(currentSubElement.getFirstChild().getNodeValue()).booleanValue();
			}
			else if (subElementName.equalsIgnoreCase(XML_TAG_BASE_DN)) {
				baseId = new ARCAIdentifier(currentSubElement.getFirstChild().getNodeValue());
			}
			else if (subElementName.equalsIgnoreCase(XML_TAG_OBJECTCLASSES)) {
				// The objectclass string is the child tag name handed to the helper for the
				// entries. The resulting array replaces any earlier one.
				ARCACommonStringArrayCfg stringArrayConfig = new ARCACommonStringArrayCfg(
						currentSubElement, 
						new StringBuffer(integrityConstraintConfigLocation).append("/").append(XML_TAG_OBJECTCLASSES).toString(), 
						"objectclass");
				objectClassArray = stringArrayConfig.getStringArray();
			}
			else if (subElementName.equalsIgnoreCase(XML_TAG_REFERENCE_ATTRIBUTE)) {
				referenceAttributeName = new ARCAAttributeName(currentSubElement.getFirstChild().getNodeValue());
			}
			else if (subElementName.equalsIgnoreCase(XML_TAG_MAINTAIN_REFERENCE_ATTRIBUTE)) {
				maintainReferenceAttributeName = new ARCAAttributeName(currentSubElement.getFirstChild().getNodeValue());
			}
			else if (subElementName.equalsIgnoreCase(XML_TAG_SINGLE_VALUED)) {
				singleValued = Boolean.valueOf(currentSubElement.getFirstChild().getNodeValue()).booleanValue();
			}
			else if (subElementName.equalsIgnoreCase(XML_TAG_REMOVE_REFERENCE)) {
				removeReference = Boolean.valueOf(currentSubElement.getFirstChild().getNodeValue()).booleanValue();
			}
			else {
				// Unknown tags are alerted with this constraint's location and otherwise ignored.
				ARCALogService.alert(new StringBuffer("[Config] Loading ").append(integrityConstraintConfigLocation)
						.append(" - Unexpected tag: ").append(subElementName).toString());
			}
		}
	}

	/********** GETTERS **********/
	
	public ARCAIdentifier getBaseId() {
		return baseId;
	}
	
	public ARCAAttributeName getMaintainReferenceAttributeName() {
		return maintainReferenceAttributeName;
	}
	
	public String getName() {
		return name;
	}
	
	public String[] getObjectClassArray() {
		// Returns the array held by this object, not a copy.
		return objectClassArray;
	}
	
	public ARCAAttributeName getReferenceAttributeName() {
		return referenceAttributeName;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean isRemoveReference() {
		return removeReference;
	}

	public boolean isSingleValued() {
		return singleValued;
	}
}
