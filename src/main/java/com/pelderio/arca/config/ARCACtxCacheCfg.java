/*
 * Gathers the optional per-object cache settings for a context: each recognised child tag of the
 * given element is handed to its own parser, whose result is kept in the matching field. Tags are
 * matched case-insensitively, and unknown ones are only logged on standard error. A cache section
 * whose tag is absent stays null, so callers test it with the matching has method before using the
 * getter. Parsing errors from the section parsers propagate out of the constructor.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACtxCacheCfg {

	/**
	 * Every section field stays null unless its tag appears; if a tag appears twice, the later
	 * parse replaces the earlier one.
	 */
	private ARCACtxCacheApplicationCfg	cacheApplicationConfig	= null;
	private ARCACtxCacheGroupsSetCfg		cacheGroupsSetConfig;
	private ARCACtxCachePersonCfg			cachePersonConfig;
	private ARCACtxCacheReferentialUnitCfg	cacheReferentialUnitConfig;
	private ARCACtxCacheUserSessionCfg		cacheUserSessionConfig;

	private static final String XML_TAG_APPLICATION_CACHE		= "application-cache";
	private static final String XML_TAG_GROUPSSET_CACHE			= "groupsset-cache";
	private static final String XML_TAG_PERSON_CACHE			= "person-cache";
	private static final String XML_TAG_REFERENTIAL_UNIT_CACHE	= "referential-unit-cache";
	private static final String XML_TAG_USER_SESSION_CACHE		= "user-session-cache";

	public ARCACtxCacheCfg (Element contextElement) throws ARCAConfigurationException {
		// Sections are parsed in document order, so a failure in one section aborts the
		// constructor before later sections are read.
		for (Node currentChild = contextElement.getFirstChild() ; currentChild != null ; currentChild = currentChild.getNextSibling()) {
			if (currentChild instanceof Element) {
				Element currentElement = (Element)currentChild;
				String elementName = currentElement.getNodeName();
				if (elementName.equalsIgnoreCase(XML_TAG_APPLICATION_CACHE)) {
					// Each section parser receives the whole section element and reads its own
					// children.
					cacheApplicationConfig = new ARCACtxCacheApplicationCfg(currentElement);
				} else if (elementName.equalsIgnoreCase(XML_TAG_GROUPSSET_CACHE)) {
					cacheGroupsSetConfig = new ARCACtxCacheGroupsSetCfg(currentElement);
				} else if (elementName.equalsIgnoreCase(XML_TAG_PERSON_CACHE)) {
					cachePersonConfig = new ARCACtxCachePersonCfg(currentElement);
				} else if (elementName.equalsIgnoreCase(XML_TAG_REFERENTIAL_UNIT_CACHE)) {
					cacheReferentialUnitConfig = new ARCACtxCacheReferentialUnitCfg(currentElement);
				} else if (elementName.equalsIgnoreCase(XML_TAG_USER_SESSION_CACHE)) {
					cacheUserSessionConfig = new ARCACtxCacheUserSessionCfg(currentElement);
				} else {
					System.err.println(getClass().getName() + ".ARCACtxCacheCfg() - Tag inattendu : " + elementName);
				}
			}
		}
	}

	public ARCACtxCacheApplicationCfg getCacheApplicationConfig() {
		return cacheApplicationConfig;
	}

	public ARCACtxCacheGroupsSetCfg getCacheGroupsSetConfig() {
		return cacheGroupsSetConfig;
	}

	public ARCACtxCachePersonCfg getCachePersonConfig() {
		return cachePersonConfig;
	}

	public ARCACtxCacheReferentialUnitCfg getCacheReferentialUnitConfig() {
		return cacheReferentialUnitConfig;
	}

	public ARCACtxCacheUserSessionCfg getCacheUserSessionConfig() {
		return cacheUserSessionConfig;
	}

	/**
	 * Each has method returns true exactly when the matching getter would return a non-null
	 * section.
	 */
	public boolean hasCacheApplicationConfig() {
		if (cacheApplicationConfig != null)
			return true;
		return false;
	}

	public boolean hasCacheGroupsSetConfig() {
		if (cacheGroupsSetConfig != null)
			return true;
		return false;
	}

	public boolean hasCachePersonConfig() {
		if (cachePersonConfig != null)
			return true;
		return false;
	}

	public boolean hasCacheReferentialUnitConfig() {
		if (cacheReferentialUnitConfig != null)
			return true;
		return false;
	}

	public boolean hasCacheUserSessionConfig() {
		if (cacheUserSessionConfig != null)
			return true;
		return false;
	}
}
