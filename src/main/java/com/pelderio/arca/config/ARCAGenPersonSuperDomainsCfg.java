/*
 * Indexes the person super domains by identifier. Each person-super-domain child is parsed into an
 * ARCAGenPersonSuperDomainCfg. Its id is entered in two maps, one for the full configuration and
 * one for just its object class, so that lookups by id need no iteration.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCALogService;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenPersonSuperDomainsCfg {

	private static final String XML_TAG_PERSON_SUPER_DOMAIN="person-super-domain";
	
	/**
	 * Derived from the configuration map at load time, so both maps always share the same key set.
	 */
	private Map personSuperDomainIdToPersonObjectClassMap;
	private Map personSuperDomainIdToPersonSuperDomainConfigMap;
	
	public ARCAGenPersonSuperDomainsCfg(Element rootElement) {
		personSuperDomainIdToPersonObjectClassMap=new HashMap();
		personSuperDomainIdToPersonSuperDomainConfigMap=new HashMap();
		String location="/general/person-super-domains";
		Node current=rootElement.getFirstChild();
		while (current!=null) {
			if (current instanceof Element) {
				Element el=(Element) current;
				String nodeName=el.getNodeName();
				if (nodeName.equalsIgnoreCase(XML_TAG_PERSON_SUPER_DOMAIN)) {
					ARCAGenPersonSuperDomainCfg cfg=new ARCAGenPersonSuperDomainCfg(el);
					// Keys are ARCAIdentifier objects compared by their equals and hashCode. A
					// repeated id overwrites the earlier entry in both maps, and the last
					// occurrence in the document wins.
					personSuperDomainIdToPersonSuperDomainConfigMap.put(cfg.getId(),cfg);
					personSuperDomainIdToPersonObjectClassMap.put(cfg.getId(),cfg.getObjectClass());
				} else
					ARCALogService.alert(new StringBuffer("[Config] Loading ").append(location).append(" - Unexpected tag: ").append(nodeName).toString());
			}
			current=current.getNextSibling();
		}
	}
	
	/**
	 * Returns null both for an unknown id and for a known domain that had no objectclass tag, so
	 * callers cannot tell these two cases apart from the result.
	 */
	public String getPersonObjectClass(ARCAIdentifier id) {
		return (String)personSuperDomainIdToPersonObjectClassMap.get(id);
	}

	public ARCAGenPersonSuperDomainCfg getPersonSuperDomainConfig(ARCAIdentifier id) {
		return (ARCAGenPersonSuperDomainCfg)personSuperDomainIdToPersonSuperDomainConfigMap.get(id);
	}
	
	public Map getPersonSuperDomainIdToPersonSuperDomainConfigMap() {
		return personSuperDomainIdToPersonSuperDomainConfigMap;
	}
}
