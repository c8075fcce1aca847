/*
 * Collects the distinct text values of child elements with a caller-given tag into a hash set, so
 * order is lost and duplicates collapse; other element tags raise an alert.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACommonStringSetCfg {

    // Matrice des interactions
    // Objectif : charger un ensemble de chaines de caractères (Set)
    private Set stringSet;

    public ARCACommonStringSetCfg(Element parentElement, String configLocation, String tagName) {

        // The set is created up front, so the getter returns an empty set rather than null when
        // nothing matches.
        this.stringSet = new HashSet();

        for (Node child = parentElement.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                Element msg = (Element)child;
                String parsedTagName = msg.getNodeName();
                if (parsedTagName.equalsIgnoreCase(tagName)) {
                    // An element without content is skipped, whereas the array loader records it
                    // as an empty string.
                    if (msg.getFirstChild() != null) {
                        this.stringSet.add(msg.getFirstChild().getNodeValue());
                    }
                } else {
                    ARCALogService.alert(new StringBuffer("[Config] Loading ").append(configLocation).append(" - Unexpected tag: ").append(parsedTagName).toString());
                }
            }
        }
    }

    public Set getStringSet() {
        return this.stringSet;
    }
}
