/*
 * Parses the configuration of one application-type context attribute and checks that its mandatory
 * parts are present. The constructor scans the element's direct children and stores the ARCA name,
 * the root domain and two flags, matching tags case-insensitively. It then rejects the
 * configuration if the ARCA name or root domain is missing or blank. The getters expose these
 * values, and getQueryElement turns the ARCA name into a URL-encoded name=value pair that
 * ARCACtxAttributesCfg joins with the pairs of the other attributes.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAConfigurationException;
import com.pelderio.arca.ARCAMissingOrInvalidConfigurationElementException;

import java.net.URLEncoder;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACtxAttributesApplicationCfg extends ARCACtxAttributesObjectCfg {

    private static final String XML_TAG_ARCA_NAME ="arca-name";
    private static final String XML_TAG_ROOT_DOMAIN ="root-domain";
    private static final String XML_TAG_REQUIRED ="required";
    private static final String XML_TAG_LOAD_ROLES ="load-roles";

    private String arcaName;
    private String rootDomain;
    /**
     * These defaults apply when the matching tag is absent: the attribute is required and roles
     * are not loaded.
     */
    private boolean required = true;
    private boolean loadRoles = false;

    /**
     * @param attributeName
     * @param config
     * @throws ARCAConfigurationException 
     */
    public ARCACtxAttributesApplicationCfg(String attributeName, Element config) throws ARCAConfigurationException {

        super(attributeName);

        for (Node node = config.getFirstChild(); node != null; node = node.getNextSibling()) {

            if (!(node instanceof Element)) {
                continue;
            }

            Element currentElem = (Element) node;

            String currentTagName = currentElem.getNodeName();

            Node n = currentElem.getFirstChild();
            // A child element with no content is reported on standard error and otherwise ignored,
            // so its field keeps its default.
            if (n == null) {
            	System.err.println(getClass().getName() + ".ARCACtxAttributesApplicationCfg() - Tag vide : " + currentTagName);
            } else {
	
	            String currentTagValue = n.getNodeValue();
	
	            if (currentTagName.equalsIgnoreCase(XML_TAG_ARCA_NAME)) {
	                this.arcaName = currentTagValue;
	            } else if (currentTagName.equalsIgnoreCase(XML_TAG_ROOT_DOMAIN)) {
	                this.rootDomain = currentTagValue;
	            } else if (currentTagName.equalsIgnoreCase(XML_TAG_REQUIRED)) {
	                // Boolean.valueOf gives true only for the text true in any case; for example,
	                // a required tag containing yes turns required off.
	                this.required = Boolean.valueOf(currentTagValue).booleanValue();
	            } else if (currentTagName.equalsIgnoreCase(XML_TAG_LOAD_ROLES)) {
                    this.loadRoles = Boolean.valueOf(currentTagValue).booleanValue();
                } else {
	                System.err.println(getClass().getName() + ".ARCACtxAttributesApplicationCfg() - Tag inattendu : " + currentTagName); 
	            }
            }
        }

        // The path prefix used in error messages; for example, attribute name app gives
        // context-attributes/application#attribute-name=app/arca-name.
        String prefix = "context-attributes/application#attribute-name=" + attributeName;

        // Validation runs after the whole scan, so tag order does not matter, and a value made
        // only of spaces counts as missing.
        if (arcaName == null || arcaName.trim().length() == 0) {
        	System.err.println(getClass().getName() + ".ARCACtxAttributesApplicationCfg() - Tag manquant ou vide : "
                    + prefix + '/' + XML_TAG_ARCA_NAME);
            throw new ARCAMissingOrInvalidConfigurationElementException(
                    "Tag manquant ou vide : " + prefix + '/' + XML_TAG_ARCA_NAME);
        }
        if (rootDomain == null || rootDomain.trim().length() == 0) {
            System.err.println(getClass().getName() + ".ARCACtxAttributesApplicationCfg() - Tag manquant ou vide : "
                    + prefix + '/' + XML_TAG_ROOT_DOMAIN);
            throw new ARCAMissingOrInvalidConfigurationElementException(
                    "Tag manquant ou vide : " + prefix + '/' + XML_TAG_ROOT_DOMAIN);
        }
    }

    public String getARCAName() {
        return arcaName;
    }
    
    public String getQueryElement() {
        // The constructor has already ensured the ARCA name is non-blank. Encoding turns spaces
        // into plus signs, so an ARCA name of My App yields application=My+App.
        return "application=" + URLEncoder.encode(arcaName);
    }

    public String getRootDomain() {
		return rootDomain;
	}

	public boolean isRequired() {
        return required;
    }

    public boolean loadRoles() {
        return loadRoles;
    }

    /**
     * The summary leaves out the root domain and the load-roles flag.
     */
    public String toString() {
		return new StringBuffer("ARCACtxAttributesApplicationCfg [attributeName=")
					.append(this.attributeName)
					.append(" - ARCAName=").append(this.arcaName)
					.append(" - isRequired=").append(this.required)
    				.append("]").toString();
    }
}
