/*
 * Builds one context's configuration from a DOM element. It walks the element's direct child
 * elements and hands each recognised one to the matching section class, which parses that subtree
 * itself. Tag names are compared case-insensitively. A section absent from the XML leaves its
 * field null, so callers check the has methods or null before use. A repeated tag overwrites the
 * earlier section, so the last one in document order wins.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACtxCfg {

	private static final String XML_TAG_GENERAL = "general-config";
	private static final String XML_TAG_ATTRIBUTES = "context-attributes";
	private static final String XML_TAG_CACHE = "cache";
	private static final String XML_TAG_LOG = "log";
	private static final String XML_TAG_PROXIED_AUTH = "proxied-auth";
	private static final String XML_TAG_CONTEXT_AUTH = "context-auth";
	
	private static final String XML_ATTR_LOG_TARGET = "target";

	private ARCACtxGeneralCfg generalConfig = null;
	
	private ARCACtxAttributesCfg attributesConfig = null;
	
	private ARCACtxCacheCfg cacheConfig = null;
	
	private ARCACtxLogCfg logConfig = null;
	
	private ARCACtxProxiedAuthCfg proxiedAuthConfig = null;
	
	private ARCACtxContextAuthCfg contextAuthConfig;
	
	public ARCACtxCfg(Element contextConfigElement) throws ARCAConfigurationException {

		for (Node currentChild = contextConfigElement.getFirstChild();
		currentChild != null; currentChild = currentChild.getNextSibling()) {
			
			// Text, comments and whitespace between tags are DOM nodes too; skipping them leaves
			// only element children for the tag dispatch below.
			if(!(currentChild instanceof Element)) {
				continue;
			}
			
			Element currentElement = (Element) currentChild;
			String elementName = currentElement.getNodeName();
		
			if(elementName.equalsIgnoreCase(XML_TAG_GENERAL)) {
				generalConfig = new ARCACtxGeneralCfg(currentElement);
			} else if (elementName.equalsIgnoreCase(XML_TAG_ATTRIBUTES)) {
				attributesConfig = new ARCACtxAttributesCfg(currentElement);
			} else if (elementName.equalsIgnoreCase(XML_TAG_CACHE)) {
				cacheConfig = new ARCACtxCacheCfg(currentElement);
			} else if (elementName.equalsIgnoreCase(XML_TAG_LOG)) {
				// The target attribute is read here and passed separately because the log class
				// parses only the element's children itself.
				String target = currentElement.getAttribute(XML_ATTR_LOG_TARGET);
				logConfig = new ARCACtxLogCfg(target, currentElement);
			} else if (elementName.equalsIgnoreCase(XML_TAG_PROXIED_AUTH)) {
				proxiedAuthConfig = new ARCACtxProxiedAuthCfg(currentElement);
			} else if (elementName.equalsIgnoreCase(XML_TAG_CONTEXT_AUTH)) {
				contextAuthConfig = new ARCACtxContextAuthCfg(currentElement);
			} else {
				// Unknown tags are reported on standard error and skipped, so parsing goes on with
				// the next sibling.
				System.err.println(getClass().getName() +
						".ARCACtxCfg() - Tag inattendu : " + elementName);
			}
		}			
	}
	
	public ARCACtxAttributesCfg getAttributesConfig() {
		return attributesConfig;
	}
	
	public ARCACtxCacheCfg getCacheConfig() {
		return cacheConfig;
	}
	
	public ARCACtxContextAuthCfg getContextAuthConfig() {
		return contextAuthConfig;
	}
	
	public ARCACtxGeneralCfg getGeneralConfig() {
		return generalConfig;
	}
	
	public ARCACtxLogCfg getLogConfig() {
		return logConfig;
	}

	public ARCACtxProxiedAuthCfg getProxiedAuthCfg() {
		return proxiedAuthConfig;
	}
	
	/**
	 * True only once a cache tag has been parsed; until then getCacheConfig returns null.
	 */
	public boolean hasCacheConfig() {
		if(cacheConfig == null) {
			return false;
		}
		return true;
	}

	public boolean hasContextAuthConfig() {
		if(contextAuthConfig == null) {
			return false;
		}
		return true;
	}
	
	public boolean hasLogConfig() {
		if(logConfig == null) {
			return false;
		}
		return true;
	}
	
	public boolean hasProxiedAuthConfig() {
		if(proxiedAuthConfig == null) {
			return false;
		}
		return true;
	}
	
}
