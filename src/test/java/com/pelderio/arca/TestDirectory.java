package com.pelderio.arca;

import java.io.File;
import java.net.InetAddress;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * Starts the directory that the shipped configuration names: UnboundID's in-memory server, schema
 * checking off, on the loopback port of the shipped general document, loaded from the test LDIF.
 * The tests and the example share it. Each start reloads the LDIF, so a test class that starts it
 * sees the directory as the LDIF gives it.
 */
public final class TestDirectory {

    /** The shipped context document, as callers name it (found on the class path). */
    public static final String CONTEXT_DOCUMENT = "arca-context.xml";

    private static final String GENERAL_DOCUMENT = "src/main/resources/xml/5.3.1.xml";

    private static final String LDIF = "src/test/resources/directory.ldif";

    private static InMemoryDirectoryServer server;

    private TestDirectory() {
    }

    public static synchronized void start() throws Exception {
        if (server == null) {
            InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=pelderio,dc=com");
            config.setSchema(null);
            config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default", InetAddress.getLoopbackAddress(), port(), null));
            server = new InMemoryDirectoryServer(config);
            server.startListening();
        }
        server.importFromLDIF(true, new File(LDIF));
    }

    /** Starts the directory afresh, then a context from the shipped context document. */
    public static ARCAContextManager startContext() throws Exception {
        start();
        return new ARCAContextManager(CONTEXT_DOCUMENT);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.shutDown(true);
            server = null;
        }
    }

    /** The server, for the tests that read back what the library wrote. */
    public static InMemoryDirectoryServer server() {
        return server;
    }

    private static int port() throws Exception {
        Element general = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(GENERAL_DOCUMENT)).getDocumentElement();
        return Integer.parseInt(general.getElementsByTagName("port").item(0).getTextContent().trim());
    }
}
