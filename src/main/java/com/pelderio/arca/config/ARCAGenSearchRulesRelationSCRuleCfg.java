/*
 * Parses one relation SC rule element: three identifying attributes (source class, relation,
 * target class) and optional child elements holding property sets, an attribute location, two
 * flags and a weight. The attributes are read first because the location string built from them is
 * stored and reused both by the child property parsers and in alert and exception messages.
 * Property sets go through ARCACommonPropertiesCfg, with 'property' elements keyed by 'name'. Tags
 * are matched ignoring case; an unknown tag is only logged, while an illegal attribute-location
 * value throws and stops the whole rule from loading.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCARelation;

import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenSearchRulesRelationSCRuleCfg {
	// Attribute location constants
	public static final int LOCATION_TARGET = 0;
	public static final int LOCATION_SOURCE = 1;

	// XML tags
	private static final String XML_TAG_SOURCE_IDENTITY_PROPERTIES = "source-identity-properties";
	private static final String XML_TAG_SOURCE_SUB_PROPERTIES = "source-sub-properties";
	private static final String XML_TAG_TARGET_IDENTITY_PROPERTIES = "target-identity-properties";
	private static final String XML_TAG_ATTRIBUTE_LOCATION = "attribute-location";
	private static final String XML_TAG_COMBINED_ONLY = "combined-only";
	private static final String XML_TAG_SELF_COMBINABLE = "self-combinable";
	private static final String XML_TAG_WEIGHT = "weight";
	// XML attributes
	private static final String XML_ATTR_SOURCE_CLASS_NAME = "source-class-name";
	private static final String XML_ATTR_RELATION = "relation";
	private static final String XML_ATTR_TARGET_CLASS_NAME = "target-class-name";

	private String sourceClassName;
	/**
	 * Built from the relation attribute text; its string form is what appears in the location
	 * string.
	 */
	private ARCARelation relation;
	private String targetClassName;
	private Properties sourceIdentityProperties;
	private Properties sourceSubProperties;
	private Properties targetIdentityProperties;
	private int attributeLocation;
	/**
	 * Both flags are parsed with Boolean.valueOf, so only the text 'true', in any case, gives
	 * true; any other text, such as 'yes', gives false.
	 */
	private boolean combinedOnly;
	private boolean selfCombinable;
	/**
	 * Parsed with Integer.parseInt, so non-numeric text throws NumberFormatException out of the
	 * constructor. Absent children leave their defaults: null property sets, false flags and a
	 * weight of 0.
	 */
	private int weight;

	// Configuration location string
	private String configLocation;

	public ARCAGenSearchRulesRelationSCRuleCfg(Element rootElement) {
		this.sourceClassName = rootElement.getAttribute(XML_ATTR_SOURCE_CLASS_NAME);
		this.relation = new ARCARelation(rootElement.getAttribute(XML_ATTR_RELATION));
		// All three attributes must be read before the location is built, since it embeds them;
		// source 'person' and target 'unit' give
		// relation-sc-rule#source-class-name=person#relation=...#target-class-name=unit.
		this.targetClassName = rootElement.getAttribute(XML_ATTR_TARGET_CLASS_NAME);

		// Compute configuration location string
		this.configLocation =
			new StringBuffer("/general/search-rules/relation-sc-rules/relation-sc-rule#")
			.append(XML_ATTR_SOURCE_CLASS_NAME)
			.append("=")
			.append(this.sourceClassName)
			.append("#")
			.append(XML_ATTR_RELATION)
			.append("=")
			.append(this.relation)
			.append("#")
			.append(XML_ATTR_TARGET_CLASS_NAME)
			.append("=")
			.append(this.targetClassName)
			.toString();

		// Parse rule items
		for (Node currentChild = rootElement.getFirstChild(); currentChild != null; currentChild = currentChild.getNextSibling()) {
			if (currentChild instanceof Element) {
				Element currentElement = (Element)currentChild;
				String elementName = currentElement.getNodeName();

				// Each property-set element replaces any earlier one with the same tag, so only
				// the last occurrence is kept.
				if (elementName.equalsIgnoreCase(XML_TAG_SOURCE_IDENTITY_PROPERTIES)) {
					// Source identity properties
					this.sourceIdentityProperties = new ARCACommonPropertiesCfg(
						currentElement,
						new StringBuffer(this.configLocation)
							.append("/")
							.append(XML_TAG_SOURCE_IDENTITY_PROPERTIES).toString(),
						"property",
						"name")
					.getProperties();
				} else if (elementName.equalsIgnoreCase(XML_TAG_SOURCE_SUB_PROPERTIES)) {
					// Source sub-properties
					this.sourceSubProperties = new ARCACommonPropertiesCfg(
						currentElement,
						new StringBuffer(this.configLocation)
							.append("/")
							.append(XML_TAG_SOURCE_SUB_PROPERTIES).toString(),
						"property",
						"name")
					.getProperties();
				} else if (elementName.equalsIgnoreCase(XML_TAG_TARGET_IDENTITY_PROPERTIES)) {
					// Target identity properties
					this.targetIdentityProperties = new ARCACommonPropertiesCfg(
						currentElement,
						new StringBuffer(this.configLocation)
							.append("/")
							.append(XML_TAG_TARGET_IDENTITY_PROPERTIES)
							.toString(),
						"property",
						"name")
					.getProperties();
				} else if (elementName.equalsIgnoreCase(XML_TAG_ATTRIBUTE_LOCATION)) {
					// Attribute location
					String attributeLocationString = currentElement.getFirstChild().getNodeValue();
					// The text comes from the element's first child node; an empty element has
					// none, so reading it fails before this check. Case is ignored, so 'Source' is
					// accepted.
					if (attributeLocationString.equalsIgnoreCase("target")) {
						this.attributeLocation = ARCAGenSearchRulesRelationSCRuleCfg.LOCATION_TARGET;
					} else if (attributeLocationString.equalsIgnoreCase("source")) {
						this.attributeLocation = ARCAGenSearchRulesRelationSCRuleCfg.LOCATION_SOURCE;
					} else {
						// An illegal value is both logged and thrown; the exception leaves this
						// constructor unfinished, along with the constructor that called it.
						ARCALogService.alert(
							new StringBuffer("[Config] Loading ")
								.append(this.configLocation)
								.append(" - Illegal ")
								.append(XML_TAG_ATTRIBUTE_LOCATION)
								.append(" value: '")
								.append(attributeLocationString)
								.append("' - 'target' or 'source' expected").toString());
						throw new RuntimeException(
							new StringBuffer(this.configLocation)
								.append(" - Illegal ")
								.append(XML_TAG_ATTRIBUTE_LOCATION)
								.append(" value: '")
								.append(attributeLocationString)
								.append("' - 'target' or 'source' expected").toString());
					}
				} else if (elementName.equalsIgnoreCase(XML_TAG_COMBINED_ONLY)) {
					// Combined only flag
					this.combinedOnly = Boolean.valueOf(currentElement.getFirstChild().getNodeValue()).booleanValue();
				} else if (elementName.equalsIgnoreCase(XML_TAG_SELF_COMBINABLE)) {
					// Self combinable flag
					this.selfCombinable = Boolean.valueOf(currentElement.getFirstChild().getNodeValue()).booleanValue();
				} else if (elementName.equalsIgnoreCase(XML_TAG_WEIGHT)) {
					// Weight
					this.weight = Integer.parseInt(currentElement.getFirstChild().getNodeValue());
				} else {
					// Unknown tags are logged only, and parsing continues with the next sibling.
					ARCALogService.alert(
						new StringBuffer("[Config] Loading ")
							.append(this.configLocation)
							.append(" - Unexpected tag: ")
							.append(elementName).toString());
				}
			}
		}
	}

	public int getAttributeLocation() {
		return this.attributeLocation;
	}

	/**
	 * Returns the same location string the constructor used in its own messages.
	 */
	public String getConfigLocation() {
		return this.configLocation;
	}

	public ARCARelation getRelation() {
		return this.relation;
	}

	public String getSourceClassName() {
		return this.sourceClassName;
	}

	public Properties getSourceIdentityProperties() {
		return this.sourceIdentityProperties;
	}

	public Properties getSourceSubProperties() {
		return this.sourceSubProperties;
	}

	public String getTargetClassName() {
		return this.targetClassName;
	}

	public Properties getTargetIdentityProperties() {
		return this.targetIdentityProperties;
	}

	public int getWeight() {
		return this.weight;
	}

	public boolean isCombinedOnly() {
		return this.combinedOnly;
	}

	public boolean isSelfCombinable() {
		return this.selfCombinable;
	}
}
