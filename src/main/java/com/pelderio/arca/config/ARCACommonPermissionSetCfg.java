/*
 * Loads a set of permission objects, one per permission child element, from a configuration
 * element, with the tag matched case-insensitively.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAPermission;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACommonPermissionSetCfg {

    private static final String XML_TAG_PERMISSION ="permission";
    
    // Matrice des interactions
    // Objectif : charger une liste d'objets ARCAPermission
    private Set /*ARCAPermission*/ permissionSet = new HashSet();   	

    public ARCACommonPermissionSetCfg(Element parentElement, String configLocation) {    	
        
        // Only direct children are examined; nested elements and text or comment nodes are
        // ignored.
        for (Node child = parentElement.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                Element msg = (Element)child;
                String tagName = msg.getNodeName();
                if (tagName.equalsIgnoreCase(XML_TAG_PERMISSION)) { 
                    permissionSet.add(new ARCAPermission(msg.getFirstChild().getNodeValue()));
                } else {
                	// Unlike the sibling loaders, this one logs an unexpected tag only at debug
                	// level rather than as an alert.
                	ARCALogService.debug(new StringBuffer("[Config] Loading ").append(configLocation).append(" - Unexpected tag: ").append(tagName).toString());
                		
                }
            }
        }
    }

    /**
     * Returns the internal set directly rather than a copy.
     */
    public Set getPermissionSet() {
        return permissionSet;
    }
    
}
