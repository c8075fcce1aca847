/*
 * Reads a referential's object element. The LDAP object class and the active and inactive marker
 * values are kept as raw strings, while the name, display-name, type and activity attribute names
 * are wrapped in ARCAAttributeName. Each child tag, matched ignoring case, sets one field from the
 * value of its first child node, so a repeated tag keeps the last value and an absent one leaves
 * its field null. Unknown tags raise an alert but never stop loading.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* Configuration read access for referential object features.
*/
public class ARCAGenReferentialObjectCfg {

	/* private constants */

	private static final String XML_TAG_ACTIVITY_ATTRIBUTE = "activity-attribute";
	private static final String XML_TAG_DISPLAY_NAME_ATTRIBUTE = "display-name-attribute";
	private static final String XML_TAG_NAME_ATTRIBUTE = "name-attribute";
	private static final String XML_TAG_OBJECTCLASS_LDAP = "objectclass-ldap";
	private static final String XML_TAG_TYPE_ATTRIBUTE = "type-attribute";
	private static final String XML_TAG_VALUE_ACTIVE = "value-active";
	private static final String XML_TAG_VALUE_INACTIVE = "value-inactive";

	/* private attributes */

	private ARCAAttributeName activityAttributeName;
	private ARCAAttributeName displayNameAttributeName;
	private ARCAAttributeName nameAttributeName;
	private String objectClassLDAP;
	private ARCAAttributeName typeAttributeName;
	private String valueActive;
	private String valueInactive;

	/**
	* Constructor.
	*/
	public ARCAGenReferentialObjectCfg ( final Element rootElement, final String referentialType, final String referentialName ) {
		for ( Node currentChild = rootElement.getFirstChild() ; currentChild != null ; currentChild = currentChild.getNextSibling() ) {
			if ( currentChild instanceof Element ) {
				final Element currentElement = (Element) currentChild;
				final String elementName = currentElement.getNodeName();
				if ( elementName.equalsIgnoreCase(XML_TAG_OBJECTCLASS_LDAP) ) {
					// Kept as raw text with no trimming, so whitespace inside the element becomes
					// part of the value.
					this.objectClassLDAP = currentElement.getFirstChild().getNodeValue();
				} else if ( elementName.equalsIgnoreCase(XML_TAG_NAME_ATTRIBUTE) ) {
					this.nameAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
				} else if ( elementName.equalsIgnoreCase(XML_TAG_DISPLAY_NAME_ATTRIBUTE) ) {
					this.displayNameAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
				} else if ( elementName.equalsIgnoreCase(XML_TAG_TYPE_ATTRIBUTE) ) {
					this.typeAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
				} else if ( elementName.equalsIgnoreCase(XML_TAG_ACTIVITY_ATTRIBUTE) ) {
					this.activityAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
				} else if ( elementName.equalsIgnoreCase(XML_TAG_VALUE_ACTIVE) ) {
					// Stored as written; an empty element has no first child, and this call then
					// throws NullPointerException, as with every tag here.
					this.valueActive = currentElement.getFirstChild().getNodeValue();
				} else if ( elementName.equalsIgnoreCase(XML_TAG_VALUE_INACTIVE) ) {
					this.valueInactive = currentElement.getFirstChild().getNodeValue();
				} else {
					ARCALogService.alert(
						new StringBuffer("[Config] Loading /general/referentials/referential#type=").append(referentialType).append("#name=").append(referentialName).append("/object - Unexpected tag: ").append(elementName).toString()
					);
				}
			}
		}
	}

	/**
	 * Null when no activity-attribute tag was read.
	 */
	public ARCAAttributeName getActivityAttributeName () {
		return this.activityAttributeName;
	}

	public ARCAAttributeName getDisplayNameAttributeName () {
		return this.displayNameAttributeName;
	}

	public ARCAAttributeName getNameAttributeName () {
		return this.nameAttributeName;
	}

	public String getObjectClassLDAP () {
		return this.objectClassLDAP;
	}

	public ARCAAttributeName getTypeAttributeName () {
		return this.typeAttributeName;
	}

	/**
	 * Null when the object element had no value-active child.
	 */
	public String getValueActive () {
		return this.valueActive;
	}

	public String getValueInactive () {
		return this.valueInactive;
	}

}
