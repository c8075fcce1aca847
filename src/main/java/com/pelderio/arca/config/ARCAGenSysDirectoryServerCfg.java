package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represent the /general/system/directory/server XML element. Server
 * information (server host and port).
 */
public class ARCAGenSysDirectoryServerCfg {
    /** Server host (can be an IP address, or the server DNS name) */
    private String host;

    /** Server port */
    private int port;

    /** String representation of (host, port) */
    private String serverString;

    /**
     * XML TAG (/general/system/directory/server) - server host (can be
     * an IP address, or the server DNS name).
     */
    private static final String XML_TAG_DIRECTORY_SERVER_HOST = "host";

    /**
     * XML TAG (/general/system/directory/server) - server port.
     */
    private static final String XML_TAG_DIRECTORY_SERVER_PORT = "port";

    /**
     * Creates a new ARCAGenSysDirectoryServerCfg instance.
     * 
     * @param generalElement
     *            XML element for /general/system/directory/server
     *            configuration.
     */
    public ARCAGenSysDirectoryServerCfg(Element generalElement) {
        // Tags are matched ignoring case, other node types are skipped, and a repeated host or
        // port keeps the last value.
        for (Node currentChild = generalElement.getFirstChild(); currentChild != null; currentChild = currentChild
                .getNextSibling()) {
            // this is an element
            if (currentChild instanceof Element) {
                Element currentElement = (Element) currentChild;
                String elementName = currentElement.getNodeName();

                if (elementName.equalsIgnoreCase(XML_TAG_DIRECTORY_SERVER_HOST)) {
                    // The host text is stored exactly as written. Only serverString is
                    // lower-cased.
                    this.host = currentElement.getFirstChild().getNodeValue();
                } else if (elementName.equalsIgnoreCase(XML_TAG_DIRECTORY_SERVER_PORT)) {
                    // The port must be a bare integer, or parseInt throws NumberFormatException. A
                    // missing port tag leaves 0.
                    this.port = Integer.parseInt(currentElement.getFirstChild().getNodeValue());
                } else {
                    ARCALogService.alert(new StringBuffer(
                            "[Config] Loading /general/system/directory/server - Unexpected tag: ").append(elementName)
                            .toString());
                }
            }
        }

        // Only the host is lower-cased, so host HostA with port 389 gives "hosta:389". Without a
        // host tag, host is null and toLowerCase throws NullPointerException.
        this.serverString = new StringBuffer(String.valueOf(host.toLowerCase())).append(':').append(port).toString();
    }

    /**
     * Getter for server host.
     * 
     * @return server host.
     */
    public String getHost() {
        return this.host;
    }

    /**
     * Getter for server port.
     * 
     * @return server port.
     */
    public int getPort() {
        return this.port;
    }

    /**
     * Getter for server information as a String formatted like
     * "serverhost:serverPort", with the host in lower case.
     * 
     * @return server information as a String
     */
    public String getServerString() {
        return this.serverString;
    }
}
