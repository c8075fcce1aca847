/*
 * Builds and holds one fully wired ARCA context from a context configuration element, given
 * directly or parsed from an XML file. init reads the context settings, fetches the general
 * configuration from a base URL (falling back to an alternate URL on I/O errors), then creates the
 * internal managers in dependency order. It also creates up to three LDAP connection pools:
 * anonymous, default (optionally bound with the context account) and an optional proxy pool.
 * Context attributes come from the directory or from authenticated sessions. Other classes in the
 * package reach the managers, pools and lazily filled referential and application caches through
 * this instance, and destroy releases the pools.
 */
package com.pelderio.arca;

import com.pelderio.arca.auth.BasicAuthenticationInfoSource;
import com.pelderio.arca.config.ARCACtxAttributesApplicationCfg;
import com.pelderio.arca.config.ARCACtxAttributesGroupsSetCfg;
import com.pelderio.arca.config.ARCACtxAttributesObjectCfg;
import com.pelderio.arca.config.ARCACtxAttributesUserSessionCfg;
import com.pelderio.arca.config.ARCACtxCfg;
import com.pelderio.arca.config.ARCACtxProxiedAuthCfg;
import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.internal.AccountSystemInfo;
import com.pelderio.arca.internal.AttributeWeightManager;
import com.pelderio.arca.internal.FlatReferentialDescriptor;
import com.pelderio.arca.internal.HierarchicalReferentialDescriptor;
import com.pelderio.arca.internal.IntegrityConstraintManager;
import com.pelderio.arca.internal.ManagementManager;
import com.pelderio.arca.internal.ObjectDITInfoManager;
import com.pelderio.arca.internal.ObjectModelManager;
import com.pelderio.arca.internal.ObjectSchemaInfoManager;
import com.pelderio.arca.internal.PermissionManager;
import com.pelderio.arca.internal.ReaderManager;
import com.pelderio.arca.internal.ReferentialManager;
import com.pelderio.arca.internal.RelationManager;
import com.pelderio.arca.internal.SearchRulesManager;
import com.pelderio.arca.internal.SystemManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ARCAContextManager {
    
    /**
     * Printed in the class-load banner and sent as the version parameter in HTTP configuration
     * URLs.
     */
    public static final String VERSION = "5.3.1.3";
    /**
     * Relative path appended to each configured base URL to locate the general configuration
     * document.
     */
    private static final String CONF_URL_SUFFIX = "xml/5.3.1.xml";
    
    static {
        // The connection is never connected; it exists only to read the SDK version property. If
        // that lookup throws LDAPException, the banner is silently skipped.
        LDAPConnection ldapc = new LDAPConnection();
        try {
            System.out.println("<< ARCA - Version API : " + VERSION + " - Version SDK LDAP Netscape : " + ldapc.getProperty("version.sdk") + " >>");
        } catch (LDAPException ex) {}
    }
    
    /* Context manager's instance variables */
    private AccountInfoFactory accountInfoFactory;
    private AccountSystemInfo accountSystemInfo;
    private AttributeWeightManager attributeWeightManager;
    private ARCAAuthenticationManager authenticationManager;
    private CacheManager cacheManager;
    /**
     * Pool built from the default pool info without credentials.
     */
    private ConnectionManager connMgrAnonymous;
    /**
     * Uses the same pool info as the anonymous manager, but binds with the context account when
     * context authentication is configured.
     */
    private ConnectionManager connMgrDefault;
    /**
     * Null unless proxied authentication is configured; useProxiedAuthControl and
     * freeLDAPConnectionFromAdaptedPool depend on that null check.
     */
    private ConnectionManager connMgrProxy;
    /**
     * Filled by loadContextAttributes with Application, GroupsSet or ARCAUserSession values, keyed
     * by the configured attribute name.
     */
    private HashMap ctxAttributes;
    private ARCACtxCfg ctxConfig;
    private IntegrityConstraintManager integrityConstraintManager;
    /**
     * Cache keyed by application ARCAIdentifier, only touched inside the synchronized
     * loadApplication.
     */
    private Map loadedApplicationMap;
    private ManagementManager managementManager;
    private ARCAObjectDAOManager objectDAOManager;
    private ObjectDITInfoManager objectDITInfoManager;
    private ObjectModelManager objectModelManager;
    private ARCAObjectModelPluginManager objectModelPluginManager;
    private ObjectSchemaInfoManager objectSchemaInfoManager;
    private PermissionManager permissionManager;
    private PersonSuperDomainManager personSuperDomainManager;
    private ReaderManager readerManager;
    private ReferentialManager referentialManager;
    /**
     * Lazy cache guarded by synchronizing on the map itself; holds only referentials that were
     * found.
     */
    private Map referentialNameToFlatReferentialInfo;
    /**
     * Same lazy caching scheme as the flat map, for hierarchical referentials.
     */
    private Map referentialNameToHierarchicalReferentialInfo;
    private RelationManager relationManager;
    private ARCARequestController requestController;
    private SearchRulesManager searchRulesManager;
    private SystemManager systemManager;
    private VisibilityManagerInstanciator visibilityManagerInstanciator;
    
    /* Context manager creators */
    
    public ARCAContextManager(Element ctxConfigElement)
    throws ARCASystemException, ARCAConfigurationException, ARCADirectoryException, ARCASecurityException
    {
        // All setup is done by init. Any configuration, directory or security failure aborts
        // construction.
        init(ctxConfigElement);
    }
    
    /**
     * The path is tried first as a file-system path, then as a resource of this class's loader,
     * then as a system resource. The first stream found wins.
     */
    public ARCAContextManager(String xmlConfigPath)
    throws ARCASystemException, ARCAConfigurationException, ARCASecurityException, ARCADirectoryException
    {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        InputStream is = null;
        // A missing file is not an error here; the null stream sends the lookup on to the
        // class-path fallbacks below.
        try {
            is = new FileInputStream(xmlConfigPath);
        } catch (FileNotFoundException exc) {
        }
        if (is == null) {
            ClassLoader clsLdr = this.getClass().getClassLoader();
            // getClassLoader can return null for classes loaded by the bootstrap loader, hence the
            // guard before the resource lookup.
            if (clsLdr != null) is = clsLdr.getResourceAsStream(xmlConfigPath);
        }
        if (is == null) is = ClassLoader.getSystemResourceAsStream(xmlConfigPath);
        // Only reached when all three lookups failed.
        if (is == null) {
            System.err.println(getClass().getName() + ".ARCAContextManager() - File not found: " + xmlConfigPath);
            throw new ARCAConfigurationFileNotFoundException(getClass().getName() + ".ARCAContextManager(String) - File not found: " + xmlConfigPath);
        }
        // Parse the XML document to create the configuration element
        try {
            // External general and parameter entities are turned off before the builder is
            // created, so the document cannot pull in outside content.
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            InputSource inputSource = new InputSource(is);
            Document doc = builder.parse(inputSource);
            Element ctxConfigElement = doc.getDocumentElement();
            // init runs inside this try, so the stream stays open until the whole context is
            // built. ARCA exceptions thrown by init pass through unchanged, since only I/O, SAX
            // and parser-setup errors are caught.
            init(ctxConfigElement);
        } catch (IOException exc) {
            System.err.println(getClass().getName() + ".ARCAContextManager() - IOException: " + exc);
            // Read errors and parser-setup errors become internal exceptions. Malformed XML
            // becomes a malformed-configuration exception that carries only the SAX message.
            throw new ARCAInternalException(getClass().getName(), "ARCAContextManager(String)", exc);
        } catch (SAXException exc) {
            System.err.println(getClass().getName() + ".ARCAContextManager() - SAXException: " + exc);
            throw new ARCAMalformedConfigurationDocumentException(exc.getMessage());
        } catch (ParserConfigurationException exc) {
            System.err.println(getClass().getName() + ".ARCAContextManager() - ParserConfigurationException: " + exc);
            throw new ARCAInternalException(getClass().getName(), "ARCAContextManager(String)", exc);
        } finally {
            // A failure to close is only logged, so it never replaces the outcome of parsing and
            // init.
            try {
                if (is != null) is.close();
            } catch (IOException exc) {
                System.err.println(getClass().getName() + ".ARCAContextManager(String) - IOException: " + exc);
            }
        }
    }
    
    /* Bootstrap helpers */
    
    private URL buildConfURL(String baseURLStr) throws ARCAConfigurationException {
        // A null base yields a null URL, which loadGeneralConfig treats as "no alternate URL
        // configured".
        if (baseURLStr == null) return null;
        StringBuffer urlBuffer = new StringBuffer(baseURLStr);
        if (!baseURLStr.endsWith("/")) {
            urlBuffer.append('/');
        }
        urlBuffer.append(CONF_URL_SUFFIX);
        URL confURL = null;
        try {
            // The suffixed address is parsed once to validate it and to read its protocol. A
            // failure is reported against the original base string.
            confURL = new URL(urlBuffer.toString());
        } catch (MalformedURLException exc) {
            System.err.println("URL: " + baseURLStr + " - MalformedURLException: " + exc);
            throw new ARCAMalformedURLException(baseURLStr, exc.getMessage());
        }
        // Only plain http, matched case-insensitively, gets the query string. Any other protocol,
        // such as file or https, is returned unchanged without parameters.
        if ((confURL.getProtocol() != null) && (confURL.getProtocol().equalsIgnoreCase("http"))) {
            urlBuffer.append('?');
            urlBuffer.append("localhost=");
            try {
                urlBuffer.append(URLEncoder.encode(InetAddress.getLocalHost().getHostName()));
            } catch (UnknownHostException exc) {
                // If the local host name cannot be resolved, a fixed placeholder is sent so the
                // parameter is still present.
                urlBuffer.append(URLEncoder.encode("UnknownHost"));
            }
            urlBuffer.append('&');
            urlBuffer.append("version=").append(URLEncoder.encode(VERSION));
            // Depends on ctxConfig already being set, which init does before calling
            // loadGeneralConfig. The attributes query string is appended as returned, with no
            // extra encoding here.
            if (ctxConfig.getAttributesConfig() != null) {
                urlBuffer.append('&').append(ctxConfig.getAttributesConfig().getQueryString());
            }
            try {
                // The URL is parsed again because the query string may have made it invalid.
                return new URL(urlBuffer.toString());
            } catch (MalformedURLException exc) {
                System.err.println("URL: " + baseURLStr + " - MalformedURLException: " + exc);
                throw new ARCAMalformedURLException(baseURLStr, exc.getMessage());
            }
        }
        else {
            // Non-http URLs keep the exact form validated above.
            return confURL;
        }
    }
    
    /**
     * Logs cache statistics, then shuts down the pools. The anonymous and default managers are
     * always created by a completed init; the proxy manager exists only when proxied
     * authentication was configured.
     */
    public void destroy() {
        cacheManager.logStats();
        connMgrAnonymous.destroy();
        connMgrDefault.destroy();
        if (connMgrProxy != null) connMgrProxy.destroy();
    }
    
    /**
     * Returns the connection to the proxy pool when one exists, otherwise to the default pool,
     * matching where callers obtain connections in that mode. A null connection is ignored.
     */
    void freeLDAPConnectionFromAdaptedPool(LDAPConnection ld) {
        if (ld == null) return;
        if (useProxiedAuthControl()) {
            connMgrProxy.freeLDAPConnection(ld);
        }
        else {
            connMgrDefault.freeLDAPConnection(ld);
        }
    }
    
    /**
     * Counterpart of getLDAPConnectionFromDefaultPool. A null connection is a no-op.
     */
    void freeLDAPConnectionFromDefaultPool(LDAPConnection ld) {
        if (ld == null) return;
        connMgrDefault.freeLDAPConnection(ld);
    }
    
    /**
     * Counterpart of getLDAPConnectionFromProxyPool. Meant for use only when useProxiedAuthControl
     * is true, since connMgrProxy is otherwise null.
     */
    void freeLDAPConnectionFromProxyPool(LDAPConnection ld) {
        if (ld == null) return;
        connMgrProxy.freeLDAPConnection(ld);
    }
    
    AccountInfoFactory getAccountInfoFactory() {
        return this.accountInfoFactory;
    }
    
    AccountSystemInfo getAccountSystemInfo() {
        return this.accountSystemInfo;
    }
    
    /**
     * Returns null for unknown names, and also for optional application or groups-set attributes
     * that were not found at bootstrap.
     */
    public Object getAttribute(String name) {
        return this.ctxAttributes.get(name);
    }
    
    AttributeWeightManager getAttributeWeightManager() {
        return this.attributeWeightManager;
    }
    
    public ARCAAuthenticationManager getAuthenticationManager() {
        return this.authenticationManager;
    }
    
    CacheManager getCacheManager() {
        return this.cacheManager;
    }
    
    /**
     * The lookup, the descriptor fetch and the insert all happen under the map's lock, so each
     * name is built at most once even under concurrent calls. An unknown name is logged and thrown
     * without caching anything, so later calls query the referential manager again.
     */
    public FlatReferentialInfo getFlatReferentialInfo(String referentialName)
    throws ARCAReferentialException {
        synchronized(referentialNameToFlatReferentialInfo) {
            FlatReferentialInfo referentialInfo = (FlatReferentialInfo) referentialNameToFlatReferentialInfo.get(referentialName);
            if (referentialInfo != null) return referentialInfo;
            FlatReferentialDescriptor referentialDescriptor = referentialManager.getFlatReferentialDescriptor(referentialName);
            if (referentialDescriptor == null) {
                ARCALogService.warning(getClass().getName() + ".getFlatReferentialInfo(String) - ReferentialName: '" + referentialName + "' - Unknown referential");
                throw new ARCAUnknownReferentialException(referentialName);
            }
            referentialInfo = new FlatReferentialInfo(referentialDescriptor);
            referentialNameToFlatReferentialInfo.put(referentialName, referentialInfo);
            return referentialInfo;
        }
    }
    
    /**
     * Same lock-and-build-once scheme as getFlatReferentialInfo, using the hierarchical descriptor
     * and its own map.
     */
    public HierarchicalReferentialInfo getHierarchicalReferentialInfo(String referentialName)
    throws ARCAReferentialException {
        synchronized(referentialNameToHierarchicalReferentialInfo) {
            HierarchicalReferentialInfo referentialInfo = (HierarchicalReferentialInfo) referentialNameToHierarchicalReferentialInfo.get(referentialName);
            if (referentialInfo != null) return referentialInfo;
            HierarchicalReferentialDescriptor referentialDescriptor = referentialManager.getHierarchicalReferentialDescriptor(referentialName);
            if (referentialDescriptor == null) {
                ARCALogService.warning(getClass().getName() + ".getHierarchicalReferentialInfo(String) - ReferentialName: '" + referentialName + "' - Unknown referential");
                throw new ARCAUnknownReferentialException(referentialName);
            }
            referentialInfo = new HierarchicalReferentialInfo(referentialDescriptor);
            referentialNameToHierarchicalReferentialInfo.put(referentialName, referentialInfo);
            return referentialInfo;
        }
    }
    
    IntegrityConstraintManager getIntegrityConstraintManager() {
        return this.integrityConstraintManager;
    }
    
    /**
     * The caller must hand the connection back through freeLDAPConnectionFromDefaultPool, or
     * through freeLDAPConnectionFromAdaptedPool when no proxy pool exists.
     */
    LDAPConnection getLDAPConnectionFromDefaultPool()
    throws ARCASystemException {
        return connMgrDefault.getLDAPConnection();
    }
    
    /**
     * Only usable when a proxy pool was configured. Return the connection through
     * freeLDAPConnectionFromProxyPool or the adapted variant.
     */
    LDAPConnection getLDAPConnectionFromProxyPool()
    throws ARCASystemException {
        return connMgrProxy.getLDAPConnection();
    }
    
    ManagementManager getManagementManager() {
        return this.managementManager;
    }
    
    ARCAObjectDAOManager getObjectDAOManager() {
        return this.objectDAOManager;
    }
    
    ObjectDITInfoManager getObjectDITInfoManager() {
        return this.objectDITInfoManager;
    }
    
    ObjectModelManager getObjectModelManager() {
        return this.objectModelManager;
    }
    
    ARCAObjectModelPluginManager getObjectModelPluginManager() {
        return this.objectModelPluginManager;
    }
    
    ObjectSchemaInfoManager getObjectSchemaInfoManager() {
        return this.objectSchemaInfoManager;
    }
    
    PermissionManager getPermissionManager() {
        return this.permissionManager;
    }
    
    PersonSuperDomainManager getPersonSuperDomainManager() {
        return this.personSuperDomainManager;
    }
    
    ReaderManager getReaderManager() {
        return this.readerManager;
    }
    
    ReferentialManager getReferentialManager() {
        return this.referentialManager;
    }
    
    RelationManager getRelationManager() {
        return this.relationManager;
    }
    
    ARCARequestController getRequestController() {
        return this.requestController;
    }
    
    SearchRulesManager getSearchRulesManager() {
        return this.searchRulesManager;
    }
    
    SystemManager getSystemManager() {
        return this.systemManager;
    }
    
    /**
     * Order matters throughout: logging before fetching the general configuration, managers that
     * need only genConfig before those that take this, and the DAO and authentication managers
     * before loading context attributes and setting up the proxy pool.
     */
    private void init(Element ctxConfigElement)
    throws ARCASystemException, ARCAConfigurationException, ARCADirectoryException, ARCASecurityException
    {
        // Must come first because buildConfURL reads ctxConfig while loadGeneralConfig runs.
        ctxConfig = new ARCACtxCfg(ctxConfigElement);
        referentialNameToFlatReferentialInfo = new HashMap();
        referentialNameToHierarchicalReferentialInfo = new HashMap();
        loadedApplicationMap = new HashMap();
        // The optional log service is created before the general configuration is loaded, because
        // that loading reports through ARCALogService.
        if(ctxConfig.getLogConfig() != null) {
            ARCALogService.createLogService(ctxConfig.getLogConfig());
        }
        // The audit service and every manager below depend on this configuration. A load failure
        // aborts construction here.
        ARCAGenConfig genConfig = loadGeneralConfig();
        ARCAAuditService.init(genConfig.getLogConfig());
        systemManager = new SystemManager(genConfig);
        
        // These managers are built from the general configuration alone and do not take this
        // context, so their relative order is free.
        accountSystemInfo = new AccountSystemInfo(genConfig);
        objectDITInfoManager = new ObjectDITInfoManager(genConfig);
        objectSchemaInfoManager = new ObjectSchemaInfoManager(genConfig);
        readerManager = new ReaderManager(genConfig);
        integrityConstraintManager = new IntegrityConstraintManager(genConfig);
        referentialManager = new ReferentialManager(genConfig);
        relationManager = new RelationManager(genConfig);
        searchRulesManager = new SearchRulesManager(genConfig);
        managementManager = new ManagementManager(genConfig);
        permissionManager = new PermissionManager(genConfig);
        attributeWeightManager = new AttributeWeightManager(genConfig);
        
        // Instanciate the connection managers (based on the default pool)
        connMgrAnonymous = ConnectionManager.getConnectionManager(systemManager, systemManager.getDefaultConnectionPoolInfo());
        if (ctxConfig.hasContextAuthConfig()) {
            String ipn = ctxConfig.getContextAuthConfig().getIPN();
            String pwd = ctxConfig.getContextAuthConfig().getPassword();
            // The bind identity is the person context-auth base followed by one relative part, the
            // Person RDN attribute set to the configured IPN.
            ARCAIdentifier authId = objectDITInfoManager.getPersonDITInfo().getContextAuthBaseId();
            authId = authId.add(new ARCARelativeIdentifier(objectDITInfoManager.getObjectDITInfo(Person.class).getRDNAttributeName(), ipn));
            connMgrDefault = ConnectionManager.getConnectionManager(systemManager, systemManager.getDefaultConnectionPoolInfo(), authId, pwd);
        }
        else {
            connMgrDefault = ConnectionManager.getConnectionManager(systemManager, systemManager.getDefaultConnectionPoolInfo());
        }
        
        // Instanciate other internal managers
        requestController = new ARCARequestController(this);
        objectDAOManager = new ARCAObjectDAOManager(this, genConfig);
        cacheManager = new CacheManager(this, genConfig, ctxConfig);
        accountInfoFactory = new AccountInfoFactory(this);
        personSuperDomainManager = new PersonSuperDomainManager(this, genConfig);
        visibilityManagerInstanciator = new VisibilityManagerInstanciator(this, genConfig);
        // Takes the visibility instanciator created just above. It must exist before
        // loadContextAttributes, which may open user sessions, and before the proxy account is
        // authenticated.
        authenticationManager = new ARCAAuthenticationManager(this, visibilityManagerInstanciator);
        // Depends on the relation manager built earlier from genConfig.
        objectModelManager = new ObjectModelManager(genConfig, relationManager);
        objectModelPluginManager = new ARCAObjectModelPluginManager(this, genConfig);
        
        // Runs while connMgrProxy is still null, so any pool choice made here through
        // useProxiedAuthControl falls on the default pool.
        loadContextAttributes();
        
        // If configured, initialize the pool based on an authenticated connection (used for proxying authentications)
        ARCACtxProxiedAuthCfg proxiedAuthCfg = ctxConfig.getProxiedAuthCfg();
        if (proxiedAuthCfg != null) {
            BasicAuthenticationInfoSource authInfoSource = new BasicAuthenticationInfoSource(proxiedAuthCfg.getIPN(), proxiedAuthCfg.getPassword());
            // The proxy account is authenticated through the normal authentication manager first,
            // so its resolved identifier can serve as the bind identity of the proxy pool.
            Person proxiedAuthPerson = this.authenticationManager.authenticateUser(authInfoSource, null, true);
            // The proxy pool uses the authenticated pool info rather than the default one, and
            // binds with the person's identifier and the configured password.
            connMgrProxy = ConnectionManager.getConnectionManager(systemManager, systemManager.getAuthenticatedConnectionPoolInfo(), proxiedAuthPerson.getARCAIdentifier(), proxiedAuthCfg.getPassword());
        }
    }
    
    /**
     * Synchronized on this instance, so concurrent first loads of the same identifier run one at a
     * time. A DAO exception leaves nothing cached. A null result is stored, but the next call sees
     * it as a miss and queries again.
     */
    synchronized Application loadApplication(ARCAIdentifier applicationId)
    throws ARCASystemException, ARCADirectoryException {
        Application application = (Application) loadedApplicationMap.get(applicationId);
        if (application == null) {
            application = getObjectDAOManager().getApplicationDAO().getApplicationById(applicationId);
            loadedApplicationMap.put(applicationId, application);
        }
        return application;
    }
    
    /**
     * Each configured attribute is resolved by the type of its object config. A missing
     * application or groups set aborts init only when marked required; otherwise a warning is
     * logged and the attribute stays unset. Unrecognized config types are logged and skipped.
     */
    private void loadContextAttributes()
    throws ARCASystemException, ARCADirectoryException, ARCASecurityException
    {
        ctxAttributes = new HashMap();
        for (Iterator it = ctxConfig.getAttributesConfig().getAttributeNames(); it.hasNext(); ) {
            String attributeName = (String) it.next();
            ARCACtxAttributesObjectCfg objectConfig = ctxConfig.getAttributesConfig().getObjectConfig(attributeName);
            if (objectConfig instanceof ARCACtxAttributesApplicationCfg) {
                ARCACtxAttributesApplicationCfg ctxAttributeApplication = (ARCACtxAttributesApplicationCfg) objectConfig;
                Application application = null;
                try {
                    // The lookup is by root domain and ARCA name. The attribute is stored only
                    // after a successful lookup, so a not-found exception leaves no entry.
                    application = getObjectDAOManager().getApplicationDAO().getApplicationByName(ctxAttributeApplication.getRootDomain(), ctxAttributeApplication.getARCAName());
                    ctxAttributes.put(attributeName, application);
                    ARCALogService.notice("[Bootstrap] Application '" + application.getARCAIdentifier() + "' loaded as attribute '" + attributeName + "'");
                } catch (ARCAObjectNotFoundException exc) {
                    if (ctxAttributeApplication.isRequired()) {
                        throw exc;
                    } else {
                        ARCALogService.warning("[Bootstrap] Application {" + ctxAttributeApplication.getRootDomain() + ", " + ctxAttributeApplication.getARCAName() + "} not found - Attribute '" + attributeName + " will not be available");
                    }
                }
                if (application != null) {
                    // Roles are loaded only when the application was found and its config asks for
                    // them. The count logged is what the application reports after loading.
                    if (ctxAttributeApplication.loadRoles()) {
                        getObjectDAOManager().getRoleDAO().loadAllRoles(application, true);
                        ARCALogService.notice("[Bootstrap] Application '" + application.getARCAIdentifier() + "' - " + application.countLoadedGenericGroups() + " role(s) loaded");
                    }
                }
            }
            else if (objectConfig instanceof ARCACtxAttributesGroupsSetCfg) {
                ARCACtxAttributesGroupsSetCfg ctxAttributeGroupsSet = (ARCACtxAttributesGroupsSetCfg) objectConfig;
                GroupsSet groupsSet = null;
                try {
                    // Same lookup, store and not-found handling as for applications, applied to
                    // groups sets.
                    groupsSet = getObjectDAOManager().getGroupsSetDAO().getGroupsSetByName(ctxAttributeGroupsSet.getRootDomain(), ctxAttributeGroupsSet.getARCAName());
                    ctxAttributes.put(attributeName, groupsSet);
                    ARCALogService.notice("[Bootstrap] GroupsSet '" + groupsSet.getARCAIdentifier() + "' loaded as attribute '" + attributeName + "'");
                } catch (ARCAObjectNotFoundException exc) {
                    if (ctxAttributeGroupsSet.isRequired()) {
                        throw exc;
                    } else {
                        ARCALogService.warning("[Bootstrap] GroupsSet {" + ctxAttributeGroupsSet.getRootDomain() + ", " + ctxAttributeGroupsSet.getARCAName() + "} not found - Attribute '" + attributeName + " will not be available");
                    }
                }
                if (groupsSet != null) {
                    // Groups are preloaded only when the set was found and loadGroups is enabled.
                    if (ctxAttributeGroupsSet.loadGroups()) {
                        getObjectDAOManager().getGroupDAO().loadAllGroups(groupsSet, true);
                        ARCALogService.notice("[Bootstrap] GroupsSet '" + groupsSet.getARCAIdentifier() + "' - " + groupsSet.countLoadedGenericGroups() + " group(s) loaded");
                    }
                }
            }
            else if (objectConfig instanceof ARCACtxAttributesUserSessionCfg) {
                ARCACtxAttributesUserSessionCfg ctxAttributeUserSession = (ARCACtxAttributesUserSessionCfg) objectConfig;
                BasicAuthenticationInfoSource authInfoSource = new BasicAuthenticationInfoSource(ctxAttributeUserSession.getIPN(), ctxAttributeUserSession.getPassword());
                // Creation failures are not caught here, so a user-session attribute that cannot
                // be created always aborts init.
                ARCAUserSession userSession = authenticationManager.createUserSession(authInfoSource, null, true);
                ctxAttributes.put(attributeName, userSession);
                ARCALogService.notice("[Bootstrap] ARCAUserSession '" + userSession.getUser().getARCAIdentifier() + "' created as attribute '" + attributeName + "'");
            }
            else {
                ARCALogService.warning("[Bootstrap] Unexpected attribute type: " + objectConfig.getClass().getName());
            }
        }
    }
    
    /**
     * Both URLs are built before any attempt, so a malformed alternate URL fails even when the
     * primary would work. Only an IOException on the primary triggers the alternate. Any other
     * exception from the primary becomes a malformed-configuration exception, without trying the
     * alternate.
     */
    private ARCAGenConfig loadGeneralConfig()
    throws ARCASystemException, ARCAConfigurationException
    {
        URL confURL = buildConfURL(ctxConfig.getGeneralConfig().getBaseURL());
        URL confURLAux = buildConfURL(ctxConfig.getGeneralConfig().getBaseURLAux());
        try {
            ARCALogService.notice("[Bootstrap] Loading general configuration using URL '" + ctxConfig.getGeneralConfig().getBaseURL() + "'");
            return loadGeneralConfig(confURL);
        } catch (IOException exc) {
            ARCALogService.alert("[Bootstrap] An I/O error occurd while loading general configuration '" + ctxConfig.getGeneralConfig().getBaseURL() + "' - IOException: " + exc.getMessage());
            // Without an alternate URL, the primary I/O failure is wrapped and rethrown.
            if (confURLAux == null) {
                ARCALogService.alert("[Bootstrap] No alternate URL has been provided");
                throw new ARCAInternalException(getClass().getName(), "loadGeneralConfig()", exc);
            }
            try {
                ARCALogService.notice("[Bootstrap] Loading general configuration using alternate URL '" + ctxConfig.getGeneralConfig().getBaseURLAux() + "'");
                // Any failure of the alternate attempt, whether I/O, parsing or system, is wrapped
                // as an internal exception.
                return loadGeneralConfig(confURLAux);
            } catch (Exception exc2) {
                ARCALogService.alert("[Bootstrap] An error occurd while loading general configuration '" + ctxConfig.getGeneralConfig().getBaseURLAux() + "' - " + exc2);
                throw new ARCAInternalException(getClass().getName(), "loadGeneralConfig()", exc2);
            }
        } catch (Exception exc) {
            ARCALogService.alert("[Bootstrap] An error occurd while loading general configuration '" + ctxConfig.getGeneralConfig().getBaseURL() + "' - " + exc.getMessage());
            throw new ARCAMalformedConfigurationDocumentException(exc.getMessage());
        }
    }
    
    /**
     * The builder fetches and parses the document directly from the URL string, with external
     * entities disabled as in the file constructor. I/O and SAX errors go to the caller, which
     * decides on fallback. Only parser-setup errors are wrapped here.
     */
    private ARCAGenConfig loadGeneralConfig(URL confURL)
    throws IOException, SAXException, ARCASystemException
    {
        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document doc = builder.parse(confURL.toString());
            Element genConfigElement = doc.getDocumentElement();
            return new ARCAGenConfig(genConfigElement);
        } catch (ParserConfigurationException exc) {
            throw new ARCAInternalException(getClass().getName(), "loadGeneralConfig(URL)", exc);
        }
    }
    
    /* Context manager's private services */
    
    /**
     * Return <code>true</code> if this context manager uses proxied connections controlled by an user account;
     * <code>false</code> otherwise.
     */
    boolean useProxiedAuthControl() {
        // Proxy mode is decided only by whether init created the proxy pool. There is no separate
        // flag.
        if (connMgrProxy != null) return true;
        else return false;
    }
    
}
