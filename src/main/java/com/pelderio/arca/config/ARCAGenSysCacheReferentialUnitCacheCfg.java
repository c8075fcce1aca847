package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represent the
 * /general/system/cache/referential-unit-cache XML element.
 * Configuration of cache for referential unit.
 */
public class ARCAGenSysCacheReferentialUnitCacheCfg {
    /** Default size for referential-unit-cache */
    private int defaultSize;

    /** Minimal size for referential-unit-cache */
    private int minSize;

    /** Default timeout for a referential-unit-cache entry */
    private int defaultEntryTimeoutMS;

    /** Minimum timeout for a referential-unit-cache entry */
    private int minEntryTimeoutMS;

    /**
     * XML TAG (/general/system/cache/referential-unit-cache) Default
     * size for referential-unit-cache
     */
    private static final String XML_TAG_DEFAULT_SIZE = "default-size";

    /**
     * XML TAG (/general/system/cache/referential-unit-cache) Minimal
     * size for referential-unit-cache
     */
    private static final String XML_TAG_MIN_SIZE = "min-size";

    /**
     * XML TAG (/general/system/cache/referential-unit-cache) Default
     * timeout for a referential-unit-cache entry
     */
    private static final String XML_TAG_DEFAULT_ENTRY_TIMEOUT = "default-entry-timeout";

    /**
     * XML TAG (/general/system/cache/referential-unit-cache) Minimum
     * timeout for a referential-unit-cache entry
     */
    private static final String XML_TAG_MIN_ENTRY_TIMEOUT = "min-entry-timeout";

    /**
     * Creates a new ARCAGenSysCacheReferentialUnitCacheCfg instance.
     * 
     * @param generalElement
     *            XML element for
     *            /general/system/cache/referential-unit-cache
     *            configuration.
     */
    public ARCAGenSysCacheReferentialUnitCacheCfg(Element generalElement) {
        // Non-element nodes such as whitespace text are skipped, and tags are compared ignoring
        // case. An absent tag leaves its field at 0, and a repeated tag replaces the value read
        // before it.
        for (Node currentChild = generalElement.getFirstChild(); currentChild != null; currentChild = currentChild
                .getNextSibling()) {
            if (currentChild instanceof Element) {
                Element currentElement = (Element) currentChild;
                String elementName = currentElement.getNodeName();
                // The value is the text of the first child node only. An empty element has no
                // child and fails here, and any whitespace around the number makes parseInt throw
                // NumberFormatException.
                String value = currentElement.getFirstChild().getNodeValue();

                if (elementName.equalsIgnoreCase(XML_TAG_DEFAULT_SIZE)) {
                    // Both sizes are entry counts and are not scaled.
                    this.defaultSize = Integer.parseInt(value);
                } else if (elementName.equalsIgnoreCase(XML_TAG_MIN_SIZE)) {
                    this.minSize = Integer.parseInt(value);
                } else if (elementName.equalsIgnoreCase(XML_TAG_DEFAULT_ENTRY_TIMEOUT)) {
                    // Both timeouts are converted from seconds to milliseconds, so 120 becomes
                    // 120000. Any figure over 2147483 seconds exceeds the int range.
                    this.defaultEntryTimeoutMS = (1000 * Integer.parseInt(value));
                } else if (elementName.equalsIgnoreCase(XML_TAG_MIN_ENTRY_TIMEOUT)) {
                    this.minEntryTimeoutMS = (1000 * Integer.parseInt(value));
                } else {
                    ARCALogService
                            .alert(new StringBuffer(
                                    "[Config] Loading /general/system/cache/referential-unit-cache - Unexpected tag: ")
                                    .append(elementName).toString());
                }
            }
        }
    }

    /**
     * Getter for default timeout for a referential-unit-cache entry.
     * 
     * @return default timeout (in milliseconds) for a
     *         referential-unit-cache entry.
     */
    public int getDefaultEntryTimeoutMS() {
        return defaultEntryTimeoutMS;
    }

    /**
     * Getter for default size for the referential-unit-cache.
     * 
     * @return default size for the referential-unit-cache.
     */
    public int getDefaultSize() {
        return defaultSize;
    }

    /**
     * Getter for minimum timeout for a referential-unit-cache entry.
     * 
     * @return minimum timeout (in milliseconds) for a
     *         referential-unit-cache entry.
     */
    public int getMinEntryTimeoutMS() {
        return minEntryTimeoutMS;
    }

    /**
     * Getter for minimum size for the referential-unit-cache.
     * 
     * @return minimum size for the referential-unit-cache.
     */
    public int getMinSize() {
        return minSize;
    }
}
