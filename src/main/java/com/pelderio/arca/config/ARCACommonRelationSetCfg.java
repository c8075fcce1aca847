/*
 * Loads the relations tied to a role from a configuration element. Each direct child tagged
 * relation, compared case-insensitively, has its text wrapped in a relation object and added to a
 * hash set. Any other element tag raises an alert naming the configuration location.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCARelation;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACommonRelationSetCfg {

    private static final String XML_TAG_RELATION = "relation";

    // Matrice des interactions
    // Objectif : charger une liste d'objets ARCARelation (= relations liées à un rôle)
    private Set ARCARelationSet = new HashSet();

    public ARCACommonRelationSetCfg(Element parentElement, String configLocation) {

        for (Node child = parentElement.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                Element msg = (Element) child;
                String tagName = msg.getNodeName();
                if (tagName.equalsIgnoreCase(XML_TAG_RELATION)) {
                    ARCARelationSet.add(new ARCARelation(msg.getFirstChild().getNodeValue()));
                } else {
                    ARCALogService.alert(new StringBuffer("[Config] Loading ").append(configLocation).append(
                            " - Unexpected tag: ").append(tagName).toString());
                }
            }
        }
    }

    /**
     * Hands out the internal set itself, so changes made by the caller are seen here too.
     */
    public Set getRelationSet() {
        return ARCARelationSet;
    }

}
