package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represent the /general/system/cache/user-session-cache XML element.
 * Configuration of cache for user session.
 */
public class ARCAGenSysCacheUserSessionCacheCfg {
    /** Default size for user-session-cache */
    private int defaultSize;

    /** Minimal size for user-session-cache */
    private int minSize;

    /** Default timeout for a user-session-cache entry */
    private int defaultEntryTimeoutMS;

    /** Minimum timeout for a user-session-cache entry */
    private int minEntryTimeoutMS;

    /**
     * XML TAG (/general/system/cache/user-session-cache) Default size
     * for user-session-cache
     */
    private static final String XML_TAG_DEFAULT_SIZE = "default-size";

    /**
     * XML TAG (/general/system/cache/user-session-cache) Minimal size
     * for user-session-cache
     */
    private static final String XML_TAG_MIN_SIZE = "min-size";

    /**
     * XML TAG (/general/system/cache/user-session-cache) Default
     * timeout for a user-session-cache entry
     */
    private static final String XML_TAG_DEFAULT_ENTRY_TIMEOUT = "default-entry-timeout";

    /**
     * XML TAG (/general/system/cache/user-session-cache) Minimum
     * timeout for a user-session-cache entry
     */
    private static final String XML_TAG_MIN_ENTRY_TIMEOUT = "min-entry-timeout";

    /**
     * Creates a new ARCAGenSysCacheUserSessionCacheCfg instance.
     * 
     * @param generalElement
     *            XML element for /general/system/cache/user-session-cache
     *            configuration.
     */
    public ARCAGenSysCacheUserSessionCacheCfg(Element generalElement) {
        // Each element child is matched against the four tags ignoring case, and other node types
        // are skipped. An absent tag leaves 0 in its field, and a duplicate overwrites the earlier
        // one.
        for (Node currentChild = generalElement.getFirstChild(); currentChild != null; currentChild = currentChild
                .getNextSibling()) {
            if (currentChild instanceof Element) {
                Element currentElement = (Element) currentChild;
                String elementName = currentElement.getNodeName();
                // Only the first child node supplies the value. An empty tag therefore fails here,
                // and a number with surrounding whitespace makes parseInt throw
                // NumberFormatException.
                String value = currentElement.getFirstChild().getNodeValue();

                if (elementName.equalsIgnoreCase(XML_TAG_DEFAULT_SIZE)) {
                    // Sizes are plain counts and are kept unchanged.
                    this.defaultSize = Integer.parseInt(value);
                } else if (elementName.equalsIgnoreCase(XML_TAG_MIN_SIZE)) {
                    this.minSize = Integer.parseInt(value);
                } else if (elementName.equalsIgnoreCase(XML_TAG_DEFAULT_ENTRY_TIMEOUT)) {
                    // Seconds are turned into milliseconds, so 600 becomes 600000. A value above
                    // 2147483 seconds overflows the int.
                    this.defaultEntryTimeoutMS = (1000 * Integer.parseInt(value));
                } else if (elementName.equalsIgnoreCase(XML_TAG_MIN_ENTRY_TIMEOUT)) {
                    this.minEntryTimeoutMS = (1000 * Integer.parseInt(value));
                } else {
                    ARCALogService
                            .alert(new StringBuffer(
                                    "[Config] Loading /general/system/cache/user-session-cache - Unexpected tag: ")
                                    .append(elementName).toString());
                }
            }
        }
    }

    /**
     * Getter for default timeout for a user-session-cache entry.
     * 
     * @return default timeout (in milliseconds) for a user-session-cache
     *         entry.
     */
    public int getDefaultEntryTimeoutMS() {
        return defaultEntryTimeoutMS;
    }

    /**
     * Getter for default size for the user-session-cache.
     * 
     * @return default size for the user-session-cache.
     */
    public int getDefaultSize() {
        return defaultSize;
    }

    /**
     * Getter for minimum timeout for a user-session-cache entry.
     * 
     * @return minimum timeout (in milliseconds) for a user-session-cache
     *         entry.
     */
    public int getMinEntryTimeoutMS() {
        return minEntryTimeoutMS;
    }

    /**
     * Getter for minimum size for the user-session-cache.
     * 
     * @return minimum size for the user-session-cache.
     */
    public int getMinSize() {
        return minSize;
    }
}
