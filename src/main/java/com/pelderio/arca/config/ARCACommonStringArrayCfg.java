/*
 * Turns the text of child elements with a caller-given tag into a string array that keeps document
 * order and duplicates, raising an alert for other element tags.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACommonStringArrayCfg {

    // Matrice des interactions
    // Objectif : charger un tableau de chaines de caractères (String[])
    private String[] stringArray;

    public ARCACommonStringArrayCfg(Element parentElement, String configLocation, String tagName) {

        List stringList = new ArrayList();
        for (Node child = parentElement.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                Element msg = (Element)child;
                String parsedTagName = msg.getNodeName();
                if (parsedTagName.equalsIgnoreCase(tagName)) {
                    Node text = msg.getFirstChild();
                    // An element with no content adds an empty string, so the array has one slot
                    // per matching element; for example, three items with the second empty give a
                    // length-three array with an empty middle entry.
                    stringList.add(text != null ? text.getNodeValue() : "");
                } else {
                    ARCALogService.alert(new StringBuffer("[Config] Loading ").append(configLocation).append(" - Unexpected tag: ").append(parsedTagName).toString());
                }
            }
        }
        this.stringArray = (String[])stringList.toArray(new String[stringList.size()]);
    }

    public String[] getStringArray() {
        return stringArray;
    }

}
