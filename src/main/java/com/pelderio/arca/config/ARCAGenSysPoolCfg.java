package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represent a pool configuration.
 */
public class ARCAGenSysPoolCfg {
    /** Size of the connection pool */
    private int poolSize;

    /** Number of milliseconds to wait for a pool entry */
    private int poolWaitMS;

    /**
     * XML TAG (/general/system/default-pool) - size of the pool
     */
    private static final String XML_TAG_POOL_SIZE = "size";

    /**
     * XML TAG (/general/system/default-pool) - number of milliseconds to
     * wait for a pool entry
     */
    private static final String XML_TAG_POOL_WAIT_MS = "wait-ms";

    /**
     * Creates a new ARCAGenSysPoolCfg instance.
     * 
     * @param generalElement
     *            XML element for /general/system/default-pool or
     *            /general/system/authenticated-pool configuration.
     * @param location
     *            Location inside XML configuration of the given element.
     */
    public ARCAGenSysPoolCfg(Element generalElement, String location) {
        // This reads either pool element. A tag that is absent leaves its field at 0, tags are
        // matched ignoring case, and a repeated tag keeps the last value.
        for (Node currentChild = generalElement.getFirstChild(); currentChild != null; currentChild = currentChild
                .getNextSibling()) {
            if (currentChild instanceof Element) {
                Element currentElement = (Element) currentChild;
                String elementName = currentElement.getNodeName();
                // Only the first child node's text is read, so an empty tag fails here.
                // Surrounding whitespace makes parseInt throw NumberFormatException.
                String value = currentElement.getFirstChild().getNodeValue();

                if (elementName.equalsIgnoreCase(XML_TAG_POOL_SIZE)) {
                    this.poolSize = Integer.parseInt(value);
                } else if (elementName.equalsIgnoreCase(XML_TAG_POOL_WAIT_MS)) {
                    // wait-ms is already in milliseconds, so unlike the timeouts in other configs
                    // it is not multiplied by 1000.
                    this.poolWaitMS = Integer.parseInt(value);
                } else {
                    // location only names the element in this message, for example
                    // "/general/system/default-pool".
                    ARCALogService.alert(new StringBuffer("[Config] Loading /general/system/").append(location).append(
                            " - Unexpected tag: ").append(elementName).toString());
                }
            }
        }
    }

    /**
     * Getter for size of the connection pool.
     * 
     * @return size of the connection pool.
     */
    public int getPoolSize() {
        return this.poolSize;
    }

    /**
     * Getter for number of milliseconds to wait for a pool entry.
     * 
     * @return number of milliseconds to wait for a pool entry.
     */
    public int getPoolWaitMS() {
        return this.poolWaitMS;
    }
}
