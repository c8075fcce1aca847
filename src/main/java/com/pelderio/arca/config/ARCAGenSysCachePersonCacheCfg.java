package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represent the /general/system/cache/person-cache XML element.
 * Configuration of cache for person.
 */
public class ARCAGenSysCachePersonCacheCfg {
    /** Default size for person-cache */
    private int defaultSize;

    /** Minimal size for person-cache */
    private int minSize;

    /** Default timeout for a person-cache entry */
    private int defaultEntryTimeoutMS;

    /** Minimum timeout for a person-cache entry */
    private int minEntryTimeoutMS;

    /**
     * XML TAG (/general/system/cache/person-cache) Default size for
     * person-cache
     */
    private static final String XML_TAG_DEFAULT_SIZE = "default-size";

    /**
     * XML TAG (/general/system/cache/person-cache) Minimal size for
     * person-cache
     */
    private static final String XML_TAG_MIN_SIZE = "min-size";

    /**
     * XML TAG (/general/system/cache/person-cache) Default timeout for
     * a person-cache entry
     */
    private static final String XML_TAG_DEFAULT_ENTRY_TIMEOUT = "default-entry-timeout";

    /**
     * XML TAG (/general/system/cache/person-cache) Minimum timeout for
     * a person-cache entry
     */
    private static final String XML_TAG_MIN_ENTRY_TIMEOUT = "min-entry-timeout";

    /**
     * Creates a new ARCAGenSysCachePersonCacheCfg instance.
     * 
     * @param generalElement
     *            XML element for /general/system/cache/person-cache
     *            configuration.
     */
    public ARCAGenSysCachePersonCacheCfg(Element generalElement) {
        // Only element children are read, and tag names are matched ignoring case. A tag that is
        // absent leaves its field at 0, and when a tag appears twice the last value wins.
        for (Node currentChild = generalElement.getFirstChild(); currentChild != null; currentChild = currentChild
                .getNextSibling()) {
            if (currentChild instanceof Element) {
                Element currentElement = (Element) currentChild;
                String elementName = currentElement.getNodeName();
                // Only the first child node's text is read, so an empty tag fails here. Whitespace
                // around the number makes parseInt throw NumberFormatException.
                String value = currentElement.getFirstChild().getNodeValue();

                if (elementName.equalsIgnoreCase(XML_TAG_DEFAULT_SIZE)) {
                    // Sizes are counts and are stored as given, unlike the timeouts below.
                    this.defaultSize = Integer.parseInt(value);
                } else if (elementName.equalsIgnoreCase(XML_TAG_MIN_SIZE)) {
                    this.minSize = Integer.parseInt(value);
                } else if (elementName.equalsIgnoreCase(XML_TAG_DEFAULT_ENTRY_TIMEOUT)) {
                    // Timeouts are given in seconds and stored in milliseconds, so 45 becomes
                    // 45000. Values above 2147483 seconds overflow the int product.
                    this.defaultEntryTimeoutMS = (1000 * Integer.parseInt(value));
                } else if (elementName.equalsIgnoreCase(XML_TAG_MIN_ENTRY_TIMEOUT)) {
                    this.minEntryTimeoutMS = (1000 * Integer.parseInt(value));
                } else {
                    ARCALogService
                            .alert(new StringBuffer("[Config] Loading /general/system/cache/person-cache - Unexpected tag: ")
                                    .append(elementName).toString());
                }
            }
        }
    }

    /**
     * Getter for default timeout for a person-cache entry.
     * 
     * @return default timeout (in milliseconds) for a person-cache entry
     */
    public int getDefaultEntryTimeoutMS() {
        return defaultEntryTimeoutMS;
    }

    /**
     * Getter for default size for the person-cache.
     * 
     * @return default size for the person-cache.
     */
    public int getDefaultSize() {
        return defaultSize;
    }

    /**
     * Getter for minimum timeout for a person-cache entry.
     * 
     * @return minimum timeout (in milliseconds) for a person-cache entry.
     */
    public int getMinEntryTimeoutMS() {
        return minEntryTimeoutMS;
    }

    /**
     * Getter for minimum size for the person-cache.
     * 
     * @return minimum size for the person-cache.
     */
    public int getMinSize() {
        return minSize;
    }
}
