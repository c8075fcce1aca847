/*
 * Parses the cache section of the system configuration by handing each known child element to its
 * own configuration class: application, groups-set, person, referential-unit and user-session
 * caches. Tags are matched ignoring case, non-element nodes are skipped, and an unknown tag is
 * only logged. Each getter returns the object built from the last matching child, or null when
 * that child never appeared, so callers reading an optional cache section must allow for null.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenSysCacheCfg {
	// XML tags
	private static final String XML_TAG_APPLICATION_CACHE = "application-cache";
	private static final String XML_TAG_GROUPSSET_CACHE = "groupsset-cache";
	private static final String XML_TAG_PERSON_CACHE = "person-cache";
	private static final String XML_TAG_REFERENTIAL_UNIT_CACHE = "referential-unit-cache";
	private static final String XML_TAG_USER_SESSION_CACHE = "user-session-cache";

	/**
	 * A repeated tag builds a new object that replaces the earlier one.
	 */
	private ARCAGenSysCacheApplicationCacheCfg applicationCacheConfig;
	private ARCAGenSysCacheGroupsSetCacheCfg groupsSetCacheConfig;
	private ARCAGenSysCachePersonCacheCfg personCacheConfig;
	private ARCAGenSysCacheReferentialUnitCacheCfg referentialUnitCacheConfig;
	private ARCAGenSysCacheUserSessionCacheCfg userSessionCacheConfig;

	public ARCAGenSysCacheCfg(Element generalElement) {
		for (Node currentChild = generalElement.getFirstChild(); currentChild != null; currentChild = currentChild.getNextSibling()) {
			if (currentChild instanceof Element) {
				Element currentElement = (Element)currentChild;
				String elementName = currentElement.getNodeName();

				// Only the child element is passed on; unlike the search-rule parsers, no location
				// string is handed down.
				if (elementName.equalsIgnoreCase(XML_TAG_APPLICATION_CACHE)) {
					// Application cache
					this.applicationCacheConfig = new ARCAGenSysCacheApplicationCacheCfg(currentElement);
				} else if (elementName.equalsIgnoreCase(XML_TAG_GROUPSSET_CACHE)) {
					this.groupsSetCacheConfig = new ARCAGenSysCacheGroupsSetCacheCfg(currentElement);
				} else if (elementName.equalsIgnoreCase(XML_TAG_PERSON_CACHE)) {
					this.personCacheConfig = new ARCAGenSysCachePersonCacheCfg(currentElement);
				} else if (elementName.equalsIgnoreCase(XML_TAG_REFERENTIAL_UNIT_CACHE)) {
					// Referential unit cache
					this.referentialUnitCacheConfig = new ARCAGenSysCacheReferentialUnitCacheCfg(currentElement);
				} else if (elementName.equalsIgnoreCase(XML_TAG_USER_SESSION_CACHE)) {
					// User session cache
					this.userSessionCacheConfig = new ARCAGenSysCacheUserSessionCacheCfg(currentElement);
				} else {
					// Loading continues after an unexpected tag.
					ARCALogService.alert(
						new StringBuffer("[Config] Loading /general/system/cache")
							.append(" - Unexpected tag: ")
							.append(elementName).toString());
				}
			}
		}
	}

	/**
	 * The returned object's timeouts are already converted to milliseconds.
	 */
	public ARCAGenSysCacheApplicationCacheCfg getApplicationCacheConfig() {
		return this.applicationCacheConfig;
	}

	public ARCAGenSysCacheGroupsSetCacheCfg getGroupsSetCacheConfig() {
		return this.groupsSetCacheConfig;
	}

	public ARCAGenSysCachePersonCacheCfg getPersonCacheConfig() {
		return this.personCacheConfig;
	}

	public ARCAGenSysCacheReferentialUnitCacheCfg getReferentialUnitCacheConfig() {
		return this.referentialUnitCacheConfig;
	}

	public ARCAGenSysCacheUserSessionCacheCfg getUserSessionCacheConfig() {
		return this.userSessionCacheConfig;
	}
}
