package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represent the /general/system XML element.
 * Configuration of system part of the application.
 */
public class ARCAGenSysCfg {
    /** Config for default pool */
    private ARCAGenSysPoolCfg defaultPoolConfig;

    /** Config for authenticated pool */
    private ARCAGenSysPoolCfg authenticatedPoolConfig;

    /** Config for directory */
    private ARCAGenSysDirectoryCfg directoryConfig;

    /** Config for cache */
    private ARCAGenSysCacheCfg cacheConfig;

    /** Config for account */
    private ARCAGenSysAccountCfg accountConfig;

    /** Timeout in milliseconds for directory entries (cache and pool) */
    private long entryTimeoutMS;

    /**
     * XML TAG (/general/system) - entry timeout (in seconds) of
     * system entries (cache and pool)
     */
    private static final String XML_TAG_ENTRY_TIMEOUT = "entry-timeout";

    /**
     * XML TAG (/general/system) - default pool configuration
     */
    private static final String XML_TAG_DEFAULT_POOL = "default-pool";

    /**
     * XML TAG (/general/system) - authenticated pool configuration
     */
    private static final String XML_TAG_AUTHENTICATED_POOL = "authenticated-pool";

    /**
     * XML TAG (/general/system) - directory configuration
     */
    private static final String XML_TAG_DIRECTORY = "directory";

    /**
     * XML TAG (/general/system) - cache configuration
     */
    private static final String XML_TAG_CACHE = "cache";

    /**
     * XML TAG (/general/system) - account configuration
     */
    private static final String XML_TAG_ACCOUNT = "account";

    /**
     * Creates a new ARCAGenSysCfg instance.
     * 
     * @param generalElement
     *            XML element for /general/system configuration.
     */
    public ARCAGenSysCfg(Element generalElement) {
        // Each recognised child is handed to its own config class, with tags matched ignoring
        // case. When a sub-element is absent its getter returns null, and a repeated one replaces
        // the object built earlier.
        for (Node currentChild = generalElement.getFirstChild(); currentChild != null; currentChild = currentChild
                .getNextSibling()) {
            // this is an element
            if (currentChild instanceof Element) {
                Element currentElement = (Element) currentChild;
                String elementName = currentElement.getNodeName();

                if (elementName.equalsIgnoreCase(XML_TAG_DIRECTORY)) {
                    this.directoryConfig = new ARCAGenSysDirectoryCfg(currentElement);
                } else if (elementName.equalsIgnoreCase(XML_TAG_DEFAULT_POOL)) {
                    // Both pools share ARCAGenSysPoolCfg. The tag name is passed along so that its
                    // log messages say which pool they concern.
                    this.defaultPoolConfig = new ARCAGenSysPoolCfg(currentElement, elementName);
                } else if (elementName.equalsIgnoreCase(XML_TAG_AUTHENTICATED_POOL)) {
                    this.authenticatedPoolConfig = new ARCAGenSysPoolCfg(currentElement, elementName);
                } else if (elementName.equalsIgnoreCase(XML_TAG_ENTRY_TIMEOUT)) {
                    // This uses long arithmetic, so large values do not overflow the way the int
                    // timeouts do: 3000000 seconds gives 3000000000 ms. The text of the first
                    // child must be a bare number, or parseLong throws NumberFormatException.
                    this.entryTimeoutMS = (1000L * Long.parseLong(currentElement.getFirstChild().getNodeValue()));
                } else if (elementName.equalsIgnoreCase(XML_TAG_CACHE)) {
                    this.cacheConfig = new ARCAGenSysCacheCfg(currentElement);
                } else if (elementName.equalsIgnoreCase(XML_TAG_ACCOUNT)) {
                    this.accountConfig = new ARCAGenSysAccountCfg(currentElement);
                } else {
                    ARCALogService
                            .alert(new StringBuffer("[Config] Loading /general/system/cache - Unexpected tag: ")
                                    .append(elementName).toString());
                }
            }
        }
    }

    /**
     * Getter for config for accounts.
     * 
     * @return config for accounts.
     */
    public ARCAGenSysAccountCfg getAccountConfig() {
        return accountConfig;
    }

    /**
     * Getter for config for authenticated pool.
     * 
     * @return config for authenticated pool.
     */
    public ARCAGenSysPoolCfg getAuthenticatedPoolConfig() {
        return authenticatedPoolConfig;
    }

    /**
     * Getter for config for cache.
     * 
     * @return config for cache.
     */
    public ARCAGenSysCacheCfg getCacheConfig() {
        return cacheConfig;
    }

    /**
     * Getter for config for default pool.
     * 
     * @return config for default pool.
     */
    public ARCAGenSysPoolCfg getDefaultPoolConfig() {
        return defaultPoolConfig;
    }

    /**
     * Getter for config for directory.
     * 
     * @return config for directory.
     */
    public ARCAGenSysDirectoryCfg getDirectoryConfig() {
        return directoryConfig;
    }

    /**
     * Getter for timeout (in milliseconds) for system entries (cache and
     * pool).
     * 
     * @return timeout (in milliseconds) for system entries.
     */
    public long getEntryTimeoutMS() {
        // Returns 0 when no entry-timeout tag was present.
        return entryTimeoutMS;
    }
}
