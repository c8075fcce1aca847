/*
 * Builds the context-attribute configuration as a map from attribute name to a per-attribute
 * configuration object. The constructor reads each direct child element and takes its
 * attribute-name attribute as the key, refusing a name already seen. It then chooses the
 * application, groups-set or user-session parser by tag name; unknown tags are reported on
 * standard error and skipped. getQueryString later joins the query element of every stored object
 * with ampersands.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAConfigurationException;
import com.pelderio.arca.ARCADuplicateAttributeNameException;
import com.pelderio.arca.ARCALogService;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACtxAttributesCfg {

    private static final String XML_TAG_APPLICATION ="application";
    private static final String XML_TAG_GROUPSSET ="groupsset";
    private static final String XML_TAG_USER_SESSION ="user-session";
    private static final String XML_ATTR_ATTRIBUTE_NAME ="attribute-name";
    
    private HashMap /* ARCACtxAttributesObjectCfg */ attributesObjectsConfig = new HashMap();
    
    public ARCACtxAttributesCfg(Element contextAttrElem) throws ARCAConfigurationException {
        
        for (Node childNode = contextAttrElem.getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
            
            if (!(childNode instanceof Element)) {
                continue;
            }
            
            Element childElem = (Element) childNode;

            String name = childElem.getNodeName();
            String attributeName = childElem.getAttribute(XML_ATTR_ATTRIBUTE_NAME);
            
            // The check runs before the tag kind is known, so two elements of different kinds that
            // share an attribute name still fail; elements with unknown tags are never stored and
            // so never clash.
            if (this.attributesObjectsConfig.containsKey(attributeName)) {
            	ARCALogService.alert(new StringBuffer(getClass().getName()).append(".ARCAContextAttributesConfig() - Nom d'attribut déjà présent : ").append(attributeName).toString());
            	throw new ARCADuplicateAttributeNameException(attributeName);
            }
            
            if (name.equalsIgnoreCase(XML_TAG_APPLICATION)) {
                // The application parser throws when its ARCA name or root domain is missing,
                // which aborts the whole load.
                this.attributesObjectsConfig.put(attributeName, new ARCACtxAttributesApplicationCfg(attributeName, childElem));
            } else if (name.equalsIgnoreCase(XML_TAG_GROUPSSET)) {
                this.attributesObjectsConfig.put(attributeName, new ARCACtxAttributesGroupsSetCfg(attributeName, childElem));
            } else if (name.equalsIgnoreCase(XML_TAG_USER_SESSION)) {
                this.attributesObjectsConfig.put(attributeName, new ARCACtxAttributesUserSessionCfg(attributeName, childElem));
            } else {            	
                System.err.println(getClass().getName() + ".ARCACtxAttributesCfg() - Tag inattendu : " + name);
            }
        }
    }

    /**
     * @return Iterator
     */
    public Iterator getAttributeNames() {
        return this.attributesObjectsConfig.keySet().iterator();
    }
    
    /**
     * @param attributeName
     * @return ARCACtxAttributesObjectCfg
     */
    public ARCACtxAttributesObjectCfg getObjectConfig(String attributeName) {
        return (ARCACtxAttributesObjectCfg) this.attributesObjectsConfig.get(attributeName);
    }

    /**
     * @return String
     */
    public String getQueryString() {

        StringBuffer sb = new StringBuffer();

        // HashMap iteration order is unspecified, so the order of pairs is not fixed; with pairs
        // a=1 and b=2 the result is either a=1&b=2 or b=2&a=1.
        Iterator it = this.attributesObjectsConfig.values().iterator();
        
        while (it.hasNext()) {
            ARCACtxAttributesObjectCfg config = (ARCACtxAttributesObjectCfg) it.next();
            sb.append(config.getQueryElement());
            // The separator is added only between pairs, so one attribute yields no ampersand and
            // an empty map yields an empty string.
            if (it.hasNext()) {
                sb.append('&');
            }
        }
        
        return sb.toString();
    }
}
