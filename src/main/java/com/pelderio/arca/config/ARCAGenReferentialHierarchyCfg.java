/*
 * Parses a referential's hierarchy element into a hierarchy type, an id type, two attribute names
 * and a single-root flag. The two type tags hold text that is mapped, ignoring case, to the int
 * constants, and an unrecognised value logs an alert and throws, which aborts the enclosing
 * referential. Absent tags leave defaults: both type ints stay 0, which is HIERARCHY_TYPE_LDAP and
 * ID_TYPE_DN, the attribute names stay null and singleRoot stays false.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* Configuration read access for referential hierarchy features.
*/
public class ARCAGenReferentialHierarchyCfg {

	/* public constants */

	public static final int HIERARCHY_TYPE_LDAP = 0;
	public static final int HIERARCHY_TYPE_ATTRIBUTE = 1;
	public static final int ID_TYPE_DN = 0;
	public static final int ID_TYPE_RDN = 1;

	/* private constants */

	private static final String XML_TAG_HIERARCHY_ATTRIBUTE = "hierarchy-attribute";
	private static final String XML_TAG_HIERARCHY_TYPE = "hierarchy-type";
	private static final String XML_TAG_ID_TYPE = "id-type";
	private static final String XML_TAG_PARENT_ATTRIBUTE = "parent-attribute";
	private static final String XML_TAG_SINGLE_ROOT = "single-root";

	/* private attributes */

	private ARCAAttributeName hierarchyAttributeName;
	private int hierarchyType;
	private int idType;
	private ARCAAttributeName parentAttributeName;
	private boolean singleRoot;

	/**
	* Constructor.
	*/
	public ARCAGenReferentialHierarchyCfg ( final Element rootElement, final String referentialType, final String referentialName ) {
		// Built once and reused by every message below; it names this element by referential type
		// and name.
		final String configLocation = new StringBuffer("/general/referentials/referential#type=").append(referentialType).append("#name=").append(referentialName).append("/hierarchy").toString();
		for ( Node currentChild = rootElement.getFirstChild() ; currentChild != null ; currentChild = currentChild.getNextSibling() ) {
			if ( currentChild instanceof Element ) {
				final Element currentElement = (Element) currentChild;
				final String elementName = currentElement.getNodeName();
				if ( elementName.equalsIgnoreCase(XML_TAG_HIERARCHY_TYPE) ) {
					// For example, the text "LDAP" maps to HIERARCHY_TYPE_LDAP, while " ldap" with
					// a leading space matches neither branch and throws.
					final String hierarchyTypeStr = currentElement.getFirstChild().getNodeValue();
					if ( hierarchyTypeStr.equalsIgnoreCase("ldap") ) {
						this.hierarchyType = HIERARCHY_TYPE_LDAP;
					} else if ( hierarchyTypeStr.equalsIgnoreCase("attribute") ) {
						this.hierarchyType = HIERARCHY_TYPE_ATTRIBUTE;
					} else {
						ARCALogService.alert(
							new StringBuffer("[Config] Loading ").append(configLocation).append(" - Illegal ").append(XML_TAG_HIERARCHY_TYPE).append(" value: ").append("'").append(hierarchyTypeStr).append("'").append(" - 'ldap' or 'attribute' expected").toString()
						);
						// The exception message leaves out the "[Config] Loading " prefix that the
						// alert carries.
						throw new RuntimeException(
							new StringBuffer(configLocation).append(" - Illegal ").append(XML_TAG_HIERARCHY_TYPE).append(" value: ").append("'").append(hierarchyTypeStr).append("'").append(" - 'ldap' or 'attribute' expected").toString()
						);
					}
				} else if ( elementName.equalsIgnoreCase(XML_TAG_PARENT_ATTRIBUTE) ) {
					// Like the other text tags, the element must have a text child, or this line
					// throws NullPointerException.
					this.parentAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
				} else if ( elementName.equalsIgnoreCase(XML_TAG_HIERARCHY_ATTRIBUTE) ) {
					this.hierarchyAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
				} else if ( elementName.equalsIgnoreCase(XML_TAG_ID_TYPE) ) {
					// Same scheme as hierarchy-type: "dn" or "rdn" in any case is accepted, and
					// anything else alerts and throws.
					final String idTypeStr = currentElement.getFirstChild().getNodeValue();
					if ( idTypeStr.equalsIgnoreCase("dn") ) {
						this.idType = ID_TYPE_DN;
					} else if ( idTypeStr.equalsIgnoreCase("rdn") ) {
						this.idType = ID_TYPE_RDN;
					} else {
						ARCALogService.alert(
							new StringBuffer("[Config] Loading ").append(configLocation).append(" - Illegal ").append(XML_TAG_ID_TYPE).append(" value: ").append("'").append(idTypeStr).append("'").append(" - 'dn' or 'rdn' expected").toString()
						);
						throw new RuntimeException(
							new StringBuffer(configLocation).append(" - Illegal ").append(XML_TAG_ID_TYPE).append(" value: ").append("'").append(idTypeStr).append("'").append(" - 'dn' or 'rdn' expected").toString()
						);
					}
				} else if ( elementName.equalsIgnoreCase(XML_TAG_SINGLE_ROOT) ) {
					// True only for the text "true", ignoring case; any other text gives false
					// rather than an error.
					this.singleRoot = Boolean.valueOf(currentElement.getFirstChild().getNodeValue()).booleanValue();
				} else {
					// Unknown tags are logged and skipped; only bad type values stop loading.
					ARCALogService.alert(
						new StringBuffer("[Config] Loading ").append(configLocation).append(" - Unexpected tag: ").append(elementName).toString()
					);
				}
			}
		}
	}

	public ARCAAttributeName getHierarchyAttributeName () {
		return this.hierarchyAttributeName;
	}

	/**
	 * Returns HIERARCHY_TYPE_LDAP unless a hierarchy-type element said attribute.
	 */
	public int getHierarchyType () {
		return this.hierarchyType;
	}

	/**
	 * Returns ID_TYPE_DN unless an id-type element said rdn.
	 */
	public int getIdType () {
		return this.idType;
	}

	public ARCAAttributeName getParentAttributeName () {
		return this.parentAttributeName;
	}

	public boolean isSingleRoot () {
		return this.singleRoot;
	}

}
