package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represent the /general/system/cache/groupsset-cache XML element.
 * Configuration of cache for groups sets.
 */
public class ARCAGenSysCacheGroupsSetCacheCfg {
    /** Default timeout for a groupsset-cache entry */
    private int defaultEntryTimeoutMS;

    /** Minimum timeout for a groupsset-cache entry */
    private int minEntryTimeoutMS;

    /**
     * XML TAG (/general/system/cache/groupsset-cache) Default timeout
     * for a groupsset-cache entry
     */
    private static final String XML_TAG_DEFAULT_ENTRY_TIME_OUT = "default-entry-timeout";

    /**
     * XML TAG (/general/system/cache/groupsset-cache) Minimum timeout
     * for a groupsset-cache entry
     */
    private static final String XML_TAG_MIN_ENTRY_TIMEOUT = "min-entry-timeout";

    /**
     * Creates a new ARCAGenSysCacheGroupsSetCacheCfg instance.
     * 
     * @param generalElement
     *            XML element for /general/system/cache/groupsset-cache
     *            configuration.
     */
    public ARCAGenSysCacheGroupsSetCacheCfg(Element generalElement) {
        // Only element children are read, so text and comment nodes between tags are skipped. Tag
        // names are matched ignoring case. A missing tag leaves its field at 0, and a repeated tag
        // overwrites the earlier value.
        for (Node currentChild = generalElement.getFirstChild(); currentChild != null; currentChild = currentChild
                .getNextSibling()) {
            if (currentChild instanceof Element) {
                Element currentElement = (Element) currentChild;
                String elementName = currentElement.getNodeName();
                // Only the first child node's text is read, so the tag must hold a bare number
                // without surrounding whitespace or parseInt throws NumberFormatException. An
                // empty tag has no child, so this line fails.
                String value = currentElement.getFirstChild().getNodeValue();

                if (elementName.equalsIgnoreCase(XML_TAG_DEFAULT_ENTRY_TIME_OUT)) {
                    // Timeouts are configured in seconds and stored in milliseconds, so 30 becomes
                    // 30000. More than 2147483 seconds overflows the int.
                    this.defaultEntryTimeoutMS = (1000 * Integer.parseInt(value));
                } else if (elementName.equalsIgnoreCase(XML_TAG_MIN_ENTRY_TIMEOUT)) {
                    this.minEntryTimeoutMS = (1000 * Integer.parseInt(value));
                } else {
                    ARCALogService
                            .alert(new StringBuffer(
                                    "[Config] Loading /general/system/cache/groupsset-cache - Unexpected tag: ")
                                    .append(elementName).toString());
                }
            }
        }
    }

    /**
     * Getter for default timeout for a groupsset-cache entry.
     * 
     * @return default timeout (in milliseconds) for a groupsset-cache entry
     */
    public int getDefaultEntryTimeoutMS() {
        return defaultEntryTimeoutMS;
    }

    /**
     * Getter for minimum timeout for a groupsset-cache entry.
     * 
     * @return minimum timeout (in milliseconds) for a groupsset-cache entry
     */
    public int getMinEntryTimeoutMS() {
        return minEntryTimeoutMS;
    }
}
