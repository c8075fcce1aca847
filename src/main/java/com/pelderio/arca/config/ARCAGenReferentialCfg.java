/*
 * Builds the settings of one referential from its XML element. The name and type attributes are
 * read first. Each child element is then matched by tag name, ignoring case, and sent to its own
 * parser for object, DIT, hierarchy, DAO, activity-filtering-rule or type-resource settings, or to
 * shared helpers for the allowed super-domain id set and the type value list. The raw type text
 * and the name go to every parser for use in location text. Results are kept in fields read
 * through getters, and a section whose tag is absent leaves its field null.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* Configuration read access for referential generic features.
*/
public class ARCAGenReferentialCfg {

	/* public constants */

	public static final int FLAT = 0;
	/**
	 * Values stored in referentialType; the constructor sets one of them or throws, so no other
	 * value is ever held.
	 */
	public static final int HIERARCHICAL = 1;

	/* private constants */

	private static final String XML_ATTR_NAME = "name";
	private static final String XML_ATTR_TYPE = "type";
	private static final String XML_TAG_ACTIVITY_FILTERING_RULES = "activity-filtering-rules";
	private static final String XML_TAG_ALLOWED_SUPER_DOMAINS = "allowed-super-domains";
	private static final String XML_TAG_DAO = "dao";
	private static final String XML_TAG_DIT = "dit";
	private static final String XML_TAG_HIERARCHY = "hierarchy";
	private static final String XML_TAG_OBJECT = "object";
	private static final String XML_TAG_TYPE_RESOURCES = "type-resources";
	private static final String XML_TAG_TYPE_VALUES = "type-values";

	/* private attributes */

	private ARCAGenReferentialActivityFilteringRulesCfg activityFilteringRulesConfig;
	private Set allowedSuperDomainIdSet;
	private ARCAGenReferentialDAOCfg daoConfig;
	private ARCAGenReferentialDITCfg ditConfig;
	private ARCAGenReferentialHierarchyCfg hierarchyConfig;
	private ARCAGenReferentialObjectCfg objectConfig;
	private String referentialName;
	private int referentialType;
	private ARCAGenReferentialTypeResourcesCfg typeResourcesConfig;
	private String[] typeValues;

	/**
	* Constructor.
	*/
	public ARCAGenReferentialCfg ( final Element rootElement ) {

		this.referentialName = rootElement.getAttribute(XML_ATTR_NAME);

		// Matching ignores case, so "Flat" or "HIERARCHICAL" are accepted; any other text,
		// including an absent attribute, logs an alert and then throws, so no partly built object
		// is returned.
		final String referentialTypeAttr = rootElement.getAttribute(XML_ATTR_TYPE);
		if ( referentialTypeAttr.equalsIgnoreCase("flat") ) {
			this.referentialType = FLAT;
		} else if ( referentialTypeAttr.equalsIgnoreCase("hierarchical") ) {
			this.referentialType = HIERARCHICAL;
		} else {
			// The same message is built twice, once for the alert log and once for the exception,
			// so both carry the raw type text and the name.
			ARCALogService.alert(
				new StringBuffer("[Config] Loading /general/referentials/referential")
				.append("#type=").append(referentialTypeAttr)
				.append("#name=").append(this.referentialName)
				.append(" - Illegal ").append(XML_ATTR_TYPE).append(" attribute: ").append(referentialTypeAttr)
				.append(" - 'flat' or 'hierarchical' expected").toString()
			);
			throw new RuntimeException(
				new StringBuffer("[Config] Loading /general/referentials/referential")
				.append("#type=").append(referentialTypeAttr)
				.append("#name=").append(this.referentialName)
				.append(" - Illegal ").append(XML_ATTR_TYPE).append(" attribute: ").append(referentialTypeAttr)
				.append(" - 'flat' or 'hierarchical' expected").toString()
			);
		}

		// Walks direct children only and skips text, comment and other non-element nodes; if a tag
		// appears twice, the later element replaces the earlier result.
		for ( Node currentChild = rootElement.getFirstChild() ; currentChild != null ; currentChild = currentChild.getNextSibling() ) {
			if ( currentChild instanceof Element ) {
				final Element currentElement = (Element) currentChild;
				final String elementName = currentElement.getNodeName();
				if ( elementName.equalsIgnoreCase(XML_TAG_OBJECT) ) {
					this.objectConfig = new ARCAGenReferentialObjectCfg(currentElement,referentialTypeAttr,this.referentialName);
				} else if ( elementName.equalsIgnoreCase(XML_TAG_DIT) ) {
					this.ditConfig = new ARCAGenReferentialDITCfg(currentElement,referentialTypeAttr,this.referentialName);
				} else if ( elementName.equalsIgnoreCase(XML_TAG_HIERARCHY) ) {
					this.hierarchyConfig = new ARCAGenReferentialHierarchyCfg(currentElement,referentialTypeAttr,this.referentialName);
				} else if ( elementName.equalsIgnoreCase(XML_TAG_DAO) ) {
					this.daoConfig = new ARCAGenReferentialDAOCfg(currentElement,referentialTypeAttr,this.referentialName);
				} else if ( elementName.equalsIgnoreCase(XML_TAG_ALLOWED_SUPER_DOMAINS) ) {
					// The id set helper is given a path naming this referential's
					// allowed-super-domains element; only its resulting Set is kept, and the field
					// stays null when the element is absent.
					this.allowedSuperDomainIdSet = new ARCACommonIdSetCfg(
						currentElement,
						new StringBuffer("/general/referentials/referential#type=").append(referentialTypeAttr).append("#name=").append(this.referentialName).append("/").append(XML_TAG_ALLOWED_SUPER_DOMAINS).toString()
					).getIdSet();
				} else if ( elementName.equalsIgnoreCase(XML_TAG_ACTIVITY_FILTERING_RULES) ) {
					this.activityFilteringRulesConfig = new ARCAGenReferentialActivityFilteringRulesCfg(currentElement,referentialTypeAttr,this.referentialName);
				} else if ( elementName.equalsIgnoreCase(XML_TAG_TYPE_VALUES) ) {
					// Type values are read by the shared string-array helper, which is given the
					// location path and the name value; the array stays null without a type-values
					// element.
					this.typeValues = new ARCACommonStringArrayCfg(
						currentElement,
						new StringBuffer("/general/referentials/referential#type=").append(referentialTypeAttr).append("#name=").append(this.referentialName).append("/").append(XML_TAG_TYPE_VALUES).toString(),
						"value"
					).getStringArray();
				} else if ( elementName.equalsIgnoreCase(XML_TAG_TYPE_RESOURCES) ) {
					this.typeResourcesConfig = new ARCAGenReferentialTypeResourcesCfg(currentElement,referentialTypeAttr,this.referentialName);
				} else {
					// Unknown tags are only logged at debug level here and loading goes on,
					// whereas the DAO, DIT, hierarchy, object and type-resource parsers log them
					// as alerts.
					ARCALogService.debug(
						new StringBuffer("[Config] Loading /general/referentials/referential#type=").append(referentialTypeAttr).append("#name=").append(this.referentialName).append(" - Unexpected tag: ").append(elementName).toString()
					);
				}
			}
		}

	}

	public ARCAGenReferentialActivityFilteringRulesCfg getActivityFilteringRulesConfig () {
		return this.activityFilteringRulesConfig;
	}

	/**
	 * Returns the stored set itself, not a copy, so a caller's changes are seen by every later
	 * reader.
	 */
	public Set getAllowedSuperDomainIdSet () {
		return this.allowedSuperDomainIdSet;
	}

	public ARCAGenReferentialDAOCfg getDAOConfig () {
		return this.daoConfig;
	}

	public ARCAGenReferentialDITCfg getDITConfig () {
		return this.ditConfig;
	}

	public ARCAGenReferentialHierarchyCfg getHierarchyConfig () {
		return this.hierarchyConfig;
	}

	public ARCAGenReferentialObjectCfg getObjectConfig () {
		return this.objectConfig;
	}

	public String getReferentialName () {
		return this.referentialName;
	}

	/**
	 * Either FLAT or HIERARCHICAL, as the constructor guarantees.
	 */
	public int getReferentialType () {
		return this.referentialType;
	}

	public ARCAGenReferentialTypeResourcesCfg getTypeResourcesConfig () {
		return this.typeResourcesConfig;
	}

	/**
	 * Returns the stored array itself; null when the referential had no type-values element.
	 */
	public String[] getTypeValues () {
		return this.typeValues;
	}

}
