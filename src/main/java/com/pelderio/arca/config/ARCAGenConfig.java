/*
 * Parses the general configuration element into up to fifteen section objects, one per recognised
 * child tag, and each section parses its own subtree in its constructor. Tag names match
 * case-insensitively, so "DIT" and "dit" both select the DIT section. Sections are built in
 * document order as they are met, not in the order of the checks. A repeated tag replaces the
 * earlier section. Sections absent from the XML leave their field null, and the getters return
 * that null.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenConfig {

	private static final String XML_TAG_ATTRIBUTE_WEIGHTS = "attribute-weights";
	private static final String XML_TAG_DIT = "dit";
	private static final String XML_TAG_INTEGRITY_CONSTRAINTS = "integrity-constraints";
	private static final String XML_TAG_LOG = "log";
	private static final String XML_TAG_MANAGEMENT = "management";
	private static final String XML_TAG_OBJECT_MODEL_PLUGINS = "object-model-plugins";
	private static final String XML_TAG_OBJECT_MODELS = "object-models";
	private static final String XML_TAG_PERSON_SUPER_DOMAINS = "person-super-domains";
	private static final String XML_TAG_READERS = "readers";
	private static final String XML_TAG_REFERENTIALS = "referentials";
	private static final String XML_TAG_RELATIONS = "relations";
	private static final String XML_TAG_SCHEMA = "schema";
	private static final String XML_TAG_SEARCH_RULES = "search-rules";
	private static final String XML_TAG_SYSTEM = "system";
	private static final String XML_TAG_VISIBILITY_RULES = "visibility-rules";
	/**
	 * Each section field is set only by the constructor loop and has no setter, so its value is
	 * fixed once construction ends.
	 */
	private ARCAGenAttributeWeightsCfg attributeWeightsCfg;
	private ARCAGenDITCfg ditConfig;
	private ARCAGenIntegrityConstraintsCfg integrityConstraintsConfig;
	private ARCAGenLogCfg logConfig;
	private ARCAGenMgt managementConfig;
	private ARCAGenObjectModelPluginsCfg objectModelPluginsConfig;
	private ARCAGenObjectModelsCfg objectModelsConfig;
	private ARCAGenPersonSuperDomainsCfg personSuperDomainsConfig;
	private ARCAGenReadersCfg readersConfig;
	private ARCAGenReferentialsCfg referentialsConfig;
	private ARCAGenRelationsCfg relationsConfig;
	private ARCAGenSchemaCfg schemaConfig;
	private ARCAGenSearchRulesCfg searchRulesConfig;
	private ARCAGenSysCfg systemConfig;
	private ARCAGenVisibilityRulesCfg visibilityRulesConfig;
	
	public ARCAGenConfig(Element generalConfigElement) {
		
		// Used only to build the alert message for unexpected tags, naming where in the
		// configuration the tag was found.
		final String configLocation = "/general";

		for (Node currentChild = generalConfigElement.getFirstChild();
		currentChild != null; currentChild = currentChild.getNextSibling()) {

			// Skips text, comment and other non-element nodes, such as whitespace between tags.
			if(!(currentChild instanceof Element)) {
				continue;
			}
			
			Element currentElement = (Element) currentChild;
			String elementName = currentElement.getNodeName();

			// The branches test distinct tag names, so their order only changes how many
			// comparisons a tag costs, not which section it selects.
			if (elementName.equalsIgnoreCase(XML_TAG_SYSTEM)) {
				systemConfig = new ARCAGenSysCfg(currentElement);
			} else if(elementName.equalsIgnoreCase(XML_TAG_LOG)) {
				logConfig = new ARCAGenLogCfg(currentElement);
			} else if (elementName.equalsIgnoreCase(XML_TAG_PERSON_SUPER_DOMAINS)) {
				personSuperDomainsConfig = new ARCAGenPersonSuperDomainsCfg(currentElement);
			} else if (elementName.equalsIgnoreCase(XML_TAG_DIT)) {
				ditConfig = new ARCAGenDITCfg(currentElement);
			} else if (elementName.equalsIgnoreCase(XML_TAG_SCHEMA)) {
				schemaConfig = new ARCAGenSchemaCfg(currentElement);
			} else if (elementName.equalsIgnoreCase(XML_TAG_REFERENTIALS)) {
				referentialsConfig = new ARCAGenReferentialsCfg(currentElement);
			} else if (elementName.equalsIgnoreCase(XML_TAG_READERS)) {
				readersConfig = new ARCAGenReadersCfg(currentElement);
			} else if (elementName.equalsIgnoreCase(XML_TAG_RELATIONS)) {
				relationsConfig = new ARCAGenRelationsCfg(currentElement);
			} else if (elementName.equalsIgnoreCase(XML_TAG_SEARCH_RULES)) {
				searchRulesConfig = new ARCAGenSearchRulesCfg(currentElement);
			} else if (elementName.equalsIgnoreCase(XML_TAG_VISIBILITY_RULES)) {
				visibilityRulesConfig = new ARCAGenVisibilityRulesCfg(currentElement);
			} else if (elementName.equalsIgnoreCase(XML_TAG_MANAGEMENT)) {
				managementConfig = new ARCAGenMgt(currentElement);
			} else if (elementName.equalsIgnoreCase(XML_TAG_OBJECT_MODELS)) {
				objectModelsConfig = new ARCAGenObjectModelsCfg(currentElement);
			} else if (elementName.equalsIgnoreCase(XML_TAG_OBJECT_MODEL_PLUGINS)) {
				objectModelPluginsConfig = new ARCAGenObjectModelPluginsCfg(currentElement);
			} else if (elementName.equalsIgnoreCase(XML_TAG_INTEGRITY_CONSTRAINTS)) {
				integrityConstraintsConfig = new ARCAGenIntegrityConstraintsCfg(currentElement);
			} else if (elementName.equalsIgnoreCase(XML_TAG_ATTRIBUTE_WEIGHTS)) {
				// Each attribute-weights element yields a fresh list, so a second such element
				// replaces the first one's entries rather than adding to them.
				attributeWeightsCfg = new ARCAGenAttributeWeightsCfg(currentElement);
			} else {
				// An unrecognised tag produces a message such as "[Config] Loading /general -
				// Unexpected tag: foo" and is otherwise ignored, so loading goes on.
				ARCALogService.alert(new StringBuffer("[Config] Loading ").append(configLocation).append(
						" - Unexpected tag: ").append(elementName).toString());
			}

		}
				
	}		

	/**
	 * These getters return the section objects held by this instance, and null for any section the
	 * XML did not contain.
	 */
	public ARCAGenAttributeWeightsCfg getAttributeWeightsConfig() {
		return attributeWeightsCfg;
	}
	
	/**
	 * The returned object holds the object-dit list and the application user context, generic
	 * entity domain and person DIT sections.
	 */
	public ARCAGenDITCfg getDITConfig() {
		return ditConfig;
	}
	
	public ARCAGenIntegrityConstraintsCfg getIntegrityConstraintsConfig() {
		return integrityConstraintsConfig;
	}
	
	public ARCAGenLogCfg getLogConfig() {
		return logConfig;
	}
	
	public ARCAGenMgt getManagementConfig() {
		return managementConfig;
	}
	
	public ARCAGenObjectModelPluginsCfg getObjectModelPluginsConfig() {
		return objectModelPluginsConfig;
	}
	
	public ARCAGenObjectModelsCfg getObjectModelsConfig() {
		return objectModelsConfig;
	}
	
	public ARCAGenPersonSuperDomainsCfg getPersonSuperDomainsConfig() {
		return personSuperDomainsConfig;
	}
	
	public ARCAGenReadersCfg getReadersConfig() {
		return readersConfig;
	}
	
	public ARCAGenReferentialsCfg getReferentialsConfig() {
		return referentialsConfig;
	}
	
	public ARCAGenRelationsCfg getRelationsConfig() {
		return relationsConfig;
	}
	
	public ARCAGenSchemaCfg getSchemaConfig() {
		return schemaConfig;
	}
	
	public ARCAGenSearchRulesCfg getSearchRulesConfig() {
		return searchRulesConfig;
	}
	
	public ARCAGenSysCfg getSystemConfig() {
		return systemConfig;
	}
	
	public ARCAGenVisibilityRulesCfg getVisibilityRulesConfig() {
		return visibilityRulesConfig;
	}

}
