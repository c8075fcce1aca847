/*
 * Builds a Properties table from child elements whose tag matches a caller-given name. Each match
 * adds one entry, keyed by the value of a caller-given attribute and valued by the element's text,
 * while other element tags raise an alert.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACommonPropertiesCfg {

    // Matrice des interactions
    // Objectif : charger une liste de propriétés (Properties)
    private Properties properties;

    public ARCACommonPropertiesCfg(Element parentElement, String configLocation, String tagPropertyName, String tagPropertyAttribute) {

        for (Node child = parentElement.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                Element msg = (Element)child;
                String tagName = msg.getNodeName();
                if (tagName.equalsIgnoreCase(tagPropertyName)) {
                   
                    String key = msg.getAttribute(tagPropertyAttribute);
                    String value = msg.getFirstChild().getNodeValue();
                    // The table is created only on the first match, so when no element matches,
                    // getProperties returns null rather than an empty table.
                    if (this.properties == null) {
                        this.properties = new Properties();
                    }
                    // When a key repeats, the value of the later element wins.
                    this.properties.setProperty(key, value);
                    
                } else {
                    ARCALogService.alert(new StringBuffer("[Config] Loading ").append(configLocation).append(" - Unexpected tag: ").append(tagName).toString());
                }
            }
        }
    }

    public Properties getProperties() {
        return properties;
    }
}
