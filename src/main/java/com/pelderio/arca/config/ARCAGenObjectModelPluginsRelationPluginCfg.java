/*
 * Reads one relation plugin entry from a DOM element into read-only fields. The constructor walks
 * the element's direct children once and matches tag names case-insensitively. Text tags keep the
 * value of their first child node, and the relation text is wrapped in an ARCARelation. The three
 * property tags are handed to ARCACommonPropertiesCfg with a fixed location path, and the result
 * is stored. A tag that never appears leaves its field null, and unknown tags are reported through
 * ARCALogService.alert and skipped.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCARelation;

import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenObjectModelPluginsRelationPluginCfg {

	private static final String XML_TAG_RELATION="relation";
	private static final String XML_TAG_OBJECT_MODEL_CLASS_NAME="object-model-class-name";
	private static final String XML_TAG_OBJECT_CLASS_NAME="object-class-name";
	private static final String XML_TAG_OBJECT_IDENTITY_PROPERTIES="object-identity-properties";
	private static final String XML_TAG_OBJECT_SUB_PROPERTIES="object-sub-properties";
	private static final String XML_TAG_PLUGIN_CLASS_NAME="plugin-class-name";
	private static final String XML_TAG_INIT_PROPERTIES="init-properties";
	
	private ARCARelation relation;
	private String objectModelClassName;
	private String objectClassName;
	private Properties objectIdentityProperties;
	private Properties objectSubProperties;
	private String pluginClassName;
	private Properties initProperties;
	
	/**
	 * Each text tag expects a child node, because the value is read with
	 * getFirstChild().getNodeValue(). If a tag repeats, its later occurrence replaces the earlier
	 * value.
	 */
	public ARCAGenObjectModelPluginsRelationPluginCfg(Element root) {
		Node current=root.getFirstChild();
		while (current!=null) {
			if (current instanceof Element) {
				Element el=(Element) current;
				String nodeName=el.getNodeName();
				if (nodeName.equalsIgnoreCase(XML_TAG_RELATION)) 
					relation=new ARCARelation(el.getFirstChild().getNodeValue());
				else if (nodeName.equalsIgnoreCase(XML_TAG_OBJECT_MODEL_CLASS_NAME)) 
					objectModelClassName=el.getFirstChild().getNodeValue();
				else if (nodeName.equalsIgnoreCase(XML_TAG_OBJECT_CLASS_NAME)) 
					objectClassName=el.getFirstChild().getNodeValue();
				else if (nodeName.equalsIgnoreCase(XML_TAG_OBJECT_IDENTITY_PROPERTIES)) 
					objectIdentityProperties=new ARCACommonPropertiesCfg(el,"/general/object-model-plugins/relation-plugins/plugin/object-identity-properties","property","name").getProperties();
				else if (nodeName.equalsIgnoreCase(XML_TAG_OBJECT_SUB_PROPERTIES)) 
					objectSubProperties=new ARCACommonPropertiesCfg(el,"/general/object-model-plugins/relation-plugins/plugin/object-sub-properties","property","name").getProperties();
				else if (nodeName.equalsIgnoreCase(XML_TAG_PLUGIN_CLASS_NAME)) 
					pluginClassName=el.getFirstChild().getNodeValue();
				else if (nodeName.equalsIgnoreCase(XML_TAG_INIT_PROPERTIES)) 
					initProperties=new ARCACommonPropertiesCfg(el,"/general/object-model-plugins/relation-plugins/plugin/init-properties","property","name").getProperties();
				else
					ARCALogService.alert(new StringBuffer("[Config] Loading ").append("/general/object-model-plugins/relation-plugins/plugin").append(" Unexpected tag: ").append(nodeName).toString());
			}
			// Whitespace text and comment nodes between tags are not Elements, so the loop passes
			// over them without a warning.
			current=current.getNextSibling();
		}
	}

	public Properties getInitProperties() {
		return initProperties;
	}

	public String getObjectClassName() {
		return objectClassName;
	}

	public Properties getObjectIdentityProperties() {
		return objectIdentityProperties;
	}

	public String getObjectModelClassName() {
		return objectModelClassName;
	}

	public Properties getObjectSubProperties() {
		return objectSubProperties;
	}

	public String getPluginClassName() {
		return pluginClassName;
	}

	public ARCARelation getRelation() {
		return relation;
	}

}
