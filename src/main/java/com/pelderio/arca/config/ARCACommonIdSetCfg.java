/*
 * Gathers identifiers from the child elements of a configuration element into a hash set. Both
 * constructors walk the direct children, wrap the text of each matching element in an identifier
 * object and raise an alert for every other element tag. They differ only in whether the matched
 * tag is the fixed id tag or one given by the caller.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCALogService;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACommonIdSetCfg {

    private static final String XML_TAG_ID ="id";
    
    // Matrice des interactions
    // Objectif : charger une liste d'objets ARCAIdentifier : identifiants des rôles
    private Set /*ARCAIdentifier*/ idSet = new HashSet();   

    public ARCACommonIdSetCfg(Element parentElement, String configLocation) {    	
        
        for (Node child = parentElement.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                Element msg = (Element)child;
                String tagName = msg.getNodeName();
            	if (tagName.equalsIgnoreCase(XML_TAG_ID)) {  
                    idSet.add(new ARCAIdentifier(msg.getFirstChild().getNodeValue()));
                } else {
                    ARCALogService.alert(new StringBuffer("[Config] Loading ").append(configLocation).append(" - Unexpected tag: ").append(tagName).toString());
                }
            }
        }
    }
    
      /**
       * Works like the other constructor but matches the caller-supplied tag name,
       * case-insensitively, instead of the fixed id tag; for example, with a tag of role, each
       * role element adds its text and id elements raise alerts.
       */
      public ARCACommonIdSetCfg(Element parentElement, String configLocation, String myTagId) {    	
        
        for (Node child = parentElement.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                Element msg = (Element)child;
                String tagName = msg.getNodeName();
                if (tagName.equalsIgnoreCase(myTagId)) {
                    idSet.add(new ARCAIdentifier(msg.getFirstChild().getNodeValue()));
                } else {
                    ARCALogService.alert(new StringBuffer("[Config] Loading ").append(configLocation).append(" - Unexpected tag: ").append(tagName).toString());
                }
            }
        }
    }

    public Set getIdSet() {
        return idSet;
    }
    
}
