/*
 * Parses the dit section. Every object-dit child is appended to a list in document order. Each of
 * application-user-context-dit, generic-entity-domain-dit and person-dit fills a single field, and
 * a later duplicate replaces the earlier one. Tags match case-insensitively, unexpected ones go to
 * ARCALogService.alert, and absent single sections stay null.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenDITCfg {

	private static final String XML_TAG_OBJECT_DIT = "object-dit";
	private static final String XML_TAG_APPLICATION_USER_CONTEXT_DIT = "application-user-context-dit";
	private static final String XML_TAG_GENERIC_ENTITY_DOMAIN_DIT = "generic-entity-domain-dit";
	private static final String XML_TAG_PERSON_DIT = "person-dit";

	/**
	 * Raw list whose entries are all ARCAGenDITObjectDITCfg. It stays empty, not null, when no
	 * object-dit tag is present.
	 */
	private List objectDITConfigList = new ArrayList();	
	private ARCAGenDITApplicationUserContextDITCfg applicationUserContextDITConfig;
	private ARCAGenDITGenericEntityDomainDITCfg genericEntityDomainDITConfig;
	private ARCAGenDITPersonDITCfg personDITConfig;

	public ARCAGenDITCfg(Element dITConfigElement) {

		for (Node currentChild = dITConfigElement.getFirstChild();
		currentChild != null; currentChild = currentChild.getNextSibling()) {

			if(!(currentChild instanceof Element)) {
				continue;
			}

			Element currentElement = (Element) currentChild;
			String elementName = currentElement.getNodeName();

			// Object DIT entries accumulate instead of replacing each other, so two object-dit
			// tags give a list of two.
			if (elementName.equalsIgnoreCase(XML_TAG_OBJECT_DIT)) {
				objectDITConfigList.add(new ARCAGenDITObjectDITCfg(
						currentElement));
			} else if (elementName.equalsIgnoreCase(XML_TAG_APPLICATION_USER_CONTEXT_DIT)) {
				applicationUserContextDITConfig = new ARCAGenDITApplicationUserContextDITCfg(currentElement);
			} else if (elementName.equalsIgnoreCase(XML_TAG_GENERIC_ENTITY_DOMAIN_DIT)) {
				genericEntityDomainDITConfig = new ARCAGenDITGenericEntityDomainDITCfg(currentElement);
			} else if (elementName.equalsIgnoreCase(XML_TAG_PERSON_DIT)) {
				personDITConfig = new ARCAGenDITPersonDITCfg(currentElement);
			} else {
				ARCALogService.alert(new StringBuffer("[Config] Loading /general/dit - Unexpected tag: ").append(elementName).toString());
			}

		}
	}

	public ARCAGenDITApplicationUserContextDITCfg getApplicationUserContextDITConfig() {
		return applicationUserContextDITConfig;
	}

	public ARCAGenDITGenericEntityDomainDITCfg getGenericEntityDomainDITConfig() {
		return genericEntityDomainDITConfig;
	}


	/**
	 * Returns the list field itself, so a caller's edits change this configuration.
	 */
	public List getObjectDITConfigList() {
		return objectDITConfigList;
	}

	public ARCAGenDITPersonDITCfg getPersonDITConfig() {
		return personDITConfig;
	}

}
