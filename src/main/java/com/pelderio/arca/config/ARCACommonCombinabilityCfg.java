/*
 * Reads the two combinability flags of an authorization from the child elements of a configuration
 * element. Each combined-only or self-combinable element, with tag names compared
 * case-insensitively, sets its flag from its text. Any other element tag raises an alert naming
 * the configuration location.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACommonCombinabilityCfg {

    private static final String XML_TAG_COMBINED_ONLY ="combined-only";
    private static final String XML_TAG_SELF_COMBINABLE ="self-combinable";
    
    // Matrice des interactions
    // Objectif : définir la combinabilité d'une autorisation           
    private boolean combinedOnly;                   // Cette autorisation ne peut être combinée qu'à d'autres
    private boolean selfCombinable;                 // Indique si l'autorisation est combinable à elle-même 

    public ARCACommonCombinabilityCfg(Element parentElement, String configLocation) {
        
        // A flag whose tag is absent keeps its default of false.
        for (Node child = parentElement.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                Element msg = (Element)child;
                String tagName = msg.getNodeName();
                if (tagName.equalsIgnoreCase(XML_TAG_COMBINED_ONLY)) {
                    // Boolean.valueOf yields true only for the text true in any case, so yes, 1 or
                    // padded text give false; a repeated tag overwrites the earlier value.
                    combinedOnly = Boolean.valueOf(msg.getFirstChild().getNodeValue()).booleanValue();                   
                } else if (tagName.equalsIgnoreCase(XML_TAG_SELF_COMBINABLE)) {
                    selfCombinable = Boolean.valueOf(msg.getFirstChild().getNodeValue()).booleanValue();                   
                } else {
                    ARCALogService.alert(new StringBuffer("[Config] Loading ").append(configLocation).append(" - Unexpected tag: ").append(tagName).toString());
                }
            }
        }      
        
    }

    public boolean isCombinedOnly() {
        return combinedOnly;
    }

    public boolean isSelfCombinable() {
        return selfCombinable;
    }
    
}
