package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represent the /general/system/directory XML element.
 * Configuration of the directory part of the application.
 */
public class ARCAGenSysDirectoryCfg {
    /** Connection timeout, in milliseconds */
    private int connectionTimeoutMS;

    /** Alternative connection duration, in milliseconds */
    private long alternativeConnectionDurationMS;

    /** Maximum number of entries for a request result */
    private int sizeLimit;

    /** Maximum number of milliseconds for a request to be processed */
    private int timeLimitMS;

    /** Servers list delimited by spaces */
    private String serverListString;

    /**
     * List of servers in String[] format
     */
    private String[] serverListArray;

    /**
     * XML TAG (/general/system/directory) - connection timeout (in
     * seconds)
     */
    private static final String XML_TAG_CONNECTION_TIMEOUT = "connection-timeout";

    /**
     * XML TAG (/general/system/directory) - duration for an alternative
     * connection (in seconds)
     */
    private static final String XML_TAG_ALTERNATIVE_CONNECTION_DURATION = "alternative-connection-duration";

    /**
     * XML TAG (/general/system/directory) - maximum number of results
     */
    private static final String XML_TAG_SIZE_LIMIT = "size-limit";

    /**
     * XML TAG (/general/system/directory) - maximum delay for a request
     * (in seconds)
     */
    private static final String XML_TAG_TIME_LIMIT = "time-limit";

    /**
     * XML TAG (/general/system/directory) - server information (server
     * host and port).
     */
    private static final String XML_TAG_SERVER = "server";

    /**
     * Creates a new ARCAGenSysDirectoryCfg instance.
     * 
     * @param generalElement
     *            XML element for /general/system/directory
     *            configuration.
     */
    public ARCAGenSysDirectoryCfg(Element generalElement) {
        // Servers are collected in document order. They are turned into the string and array forms
        // only after every child has been read.
        List serverList = new ArrayList();

        for (Node currentChild = generalElement.getFirstChild(); currentChild != null; currentChild = currentChild
                .getNextSibling()) {
            // this is an element
            if (currentChild instanceof Element) {
                Element currentElement = (Element) currentChild;
                String elementName = currentElement.getNodeName();

                if (elementName.equalsIgnoreCase(XML_TAG_SERVER)) {
                    // Each server tag adds an entry, so repeating the tag lists several servers.
                    // Duplicates are kept.
                    serverList.add(new ARCAGenSysDirectoryServerCfg(currentElement));
                } else if (elementName.equalsIgnoreCase(XML_TAG_SIZE_LIMIT)) {
                    // The size limit is a count of entries and is not scaled.
                    this.sizeLimit = Integer.parseInt(currentElement.getFirstChild().getNodeValue());
                } else if (elementName.equalsIgnoreCase(XML_TAG_TIME_LIMIT)) {
                    // time-limit and connection-timeout are given in seconds and stored as int
                    // milliseconds, so 5 becomes 5000. More than 2147483 seconds overflows.
                    this.timeLimitMS = (1000 * Integer.parseInt(currentElement.getFirstChild().getNodeValue()));
                } else if (elementName.equalsIgnoreCase(XML_TAG_CONNECTION_TIMEOUT)) {
                    this.connectionTimeoutMS = (1000 * Integer.parseInt(currentElement.getFirstChild().getNodeValue()));
                } else if (elementName.equalsIgnoreCase(XML_TAG_ALTERNATIVE_CONNECTION_DURATION)) {
                    // Long arithmetic is used here, so this duration in milliseconds may exceed
                    // the int range.
                    this.alternativeConnectionDurationMS = (1000L * Long.parseLong(currentElement.getFirstChild()
                            .getNodeValue()));
                } else {
                    ARCALogService
                            .alert(new StringBuffer("[Config] Loading /general/system/directory - Unexpected tag: ")
                                    .append(elementName).toString());
                }
            }
        }

        // Compute the String for the server part of the connection
        // strings
        StringBuffer sb = new StringBuffer();
        // With no server tags, both forms are empty: a zero-length array and an empty string.
        this.serverListArray = new String[serverList.size()];

        int idx = 0;

        for (Iterator it = serverList.iterator(); it.hasNext();) {
            ARCAGenSysDirectoryServerCfg serverConfig = (ARCAGenSysDirectoryServerCfg) it.next();

            sb.append(serverConfig.getServerString());

            // The separator goes only between entries, so there is no trailing space. Two servers
            // give "a:389 b:636".
            if (it.hasNext()) {
                sb.append(' ');
            }

            // The array holds the same strings, in the same order, as the space-separated form.
            this.serverListArray[idx++] = serverConfig.getServerString();
        }

        this.serverListString = sb.toString();
    }

    /**
     * Getter for duration (in milliseconds) for an alternative server
     * connection.
     * 
     * @return duration (in milliseconds) for an alternative server
     *         connection
     */
    public long getAlternativeConnectionDurationMS() {
        return alternativeConnectionDurationMS;
    }

    /**
     * Getter for connection timeout (in milliseconds).
     * 
     * @return connection timeout (in milliseconds)
     */
    public int getConnectionTimeoutMS() {
        return connectionTimeoutMS;
    }

    /**
     * Getter for list of servers, as a String[].
     * 
     * @return list of servers, as a String[]
     */
    public String[] getServerListArray() {
        // This returns the internal array itself, so a caller that changes an element changes it
        // for every later caller.
        return this.serverListArray;
    }

    /**
     * Getter for list of servers, as a String delimited by spaces.
     * 
     * @return list of servers, as a String delimited by spaces.
     */
    public String getServerListString() {
        return this.serverListString;
    }

    /**
     * Getter for maximum number of entries for a request result.
     * 
     * @return maximum number of entries for a request result
     */
    public int getSizeLimit() {
        return sizeLimit;
    }

    /**
     * Getter for maximum number of milliseconds for a request to be
     * processed.
     * 
     * @return maximum number of milliseconds for a request to be
     *         processed
     */
    public int getTimeLimitMS() {
        return timeLimitMS;
    }
}
