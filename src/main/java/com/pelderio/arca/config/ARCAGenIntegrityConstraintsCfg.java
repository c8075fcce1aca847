/*
 * Collects every integrity-constraint child of the integrity-constraints element into a list,
 * building one ARCAGenIntegrityConstraintCfg per child in document order. Other child tags are
 * logged as alerts and skipped.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenIntegrityConstraintsCfg {
	
	/********** PRIVATE ATTRIBUTES **********/
	
	private List integrityConstraintConfigList; // <ARCAGenIntegrityConstraintCfg>
	
	/********** STATIC ATTRIBUTES **********/
	
	private static final String XML_TAG_INTEGRITY_CONSTRAINT = "integrity-constraint";
	
	/********** PUBLIC METHODS **********/
	
	public ARCAGenIntegrityConstraintsCfg(Element integrityConstraintsElement) {
		
		// Created before the loop, so the getter returns an empty list rather than null when no
		// constraint is configured.
		this.integrityConstraintConfigList = new ArrayList(); // <ARCAGenIntegrityConstraintCfg>
		
		String integrityConstraintsConfigLocation = "/general/integrity-constraints";
		
		for(Node currentSubNode=integrityConstraintsElement.getFirstChild(); currentSubNode!=null; currentSubNode=currentSubNode.getNextSibling()) {
			if (!(currentSubNode instanceof Element)) {
				continue;
			}

			Element currentSubElement = (Element)currentSubNode;
			String subElementName = currentSubElement.getNodeName();
			
			if (subElementName.equalsIgnoreCase(XML_TAG_INTEGRITY_CONSTRAINT)) {
				// Duplicates are kept: two constraints with the same name give two entries.
				integrityConstraintConfigList.add(new ARCAGenIntegrityConstraintCfg(currentSubElement));
			}
			else {
				ARCALogService.alert(new StringBuffer("[Config] Loading ").append(integrityConstraintsConfigLocation)
						.append(" - Unexpected tag: ").append(subElementName).toString());
			}
		}
	}

	/********** GETTERS **********/
	
	public List getIntegrityConstraintConfigList() {
		// Returns the internal list itself, so a caller that changes it changes this
		// configuration.
		return integrityConstraintConfigList;
	}
}
