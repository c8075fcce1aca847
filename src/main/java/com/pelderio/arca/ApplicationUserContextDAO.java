/*
 * Reads and writes per-user, per-application context entries in an LDAP directory through the
 * inherited requestController. An application's contexts sit under a container entry, whose id is
 * the application's identifier plus containerRDN. Each context's id adds an RDN pairing
 * contextRDNAttributeName with the user's IPN. A context's user elements and administrator
 * elements are each serialized to an XML string and stored in their own attribute. The three
 * update methods choose createEntry or updateEntry from the context's isNew flag: createEntry
 * clears the flag and deleteApplicationUserContext sets it again, so the flag tracks whether the
 * entry is in the directory.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectDITInfoManager;
import com.pelderio.arca.internal.SearchArgument;
import com.pelderio.arca.internal.SearchParameters;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPSearchResults;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ApplicationUserContextDAO extends ARCAObjectDAO
{


    /**
     * Turns a directory entry, or just an application and a user, into ApplicationUserContext
     * objects.
     */
    private ApplicationUserContextFactory applicationUserContextFactory;
    /**
     * Shared JAXP factories used by the two build...LDAPAttribute methods, which are synchronized
     * so no two threads use a factory at once.
     */
    private DocumentBuilderFactory        documentBuilderFactory;
    private TransformerFactory            transformerFactory;
    /**
     * RDN added to an application's identifier to name its container entry; it is also written as
     * an attribute of the container when the container is created.
     */
    private ARCARelativeIdentifier        containerRDN;
    private String[]                      containerObjectClassArray;
    /**
     * Attribute of a context entry's RDN; its value is the user's IPN, which is also the value
     * getApplicationUserContext(Person) searches for.
     */
    private ARCAAttributeName             contextRDNAttributeName;
    /**
     * Attribute names holding the serialized XML of the user elements and of the administrator
     * elements.
     */
    private ARCAAttributeName             contextUserElementsAttributeName;
    private ARCAAttributeName             contextAdministratorElementsAttributeName;
    private String[]                      contextObjectClassArray;
    /**
     * Object-class condition added to the search in getApplicationUserContext(Person) so that only
     * context entries match.
     */
    private SearchArgument                contextObjectClassSearchArgument;
    /**
     * DIT information for the Application class; its base id is the search base for all of a
     * user's contexts.
     */
    private ObjectDITInfo                 applicationDITInfo;


    /**
     * Application class, loaded by name on the first construction and reused afterwards; it is
     * static, so every instance shares it.
     */
    static Class                          applicationClassCache;


    ApplicationUserContextDAO(ARCAContextManager contextManager)
    {
        super(contextManager);

        ObjectDITInfoManager odim = contextManager.getObjectDITInfoManager();
        Class                cls;

        // The assignment inside the test reuses the cached class when present; otherwise the class
        // is loaded by name, and a missing class becomes a NoClassDefFoundError.
        if( (cls = applicationClassCache) == null )
        {
            try
            {
                cls = Class.forName("com.pelderio.arca.Application");
            }
            catch(ClassNotFoundException cnfexc)
            {
                throw new NoClassDefFoundError(cnfexc.getMessage());
            }

            applicationClassCache = cls;
        }

        applicationDITInfo               = odim.getObjectDITInfo(cls);
 
        documentBuilderFactory		 = DocumentBuilderFactory.newInstance();
        transformerFactory		 = TransformerFactory.newInstance();
        applicationUserContextFactory	 = new ApplicationUserContextFactory(contextManager);
        // The container RDN is wrapped as an ARCARelativeIdentifier so getContainerId can add it
        // to an application's identifier.
        containerRDN			 = new ARCARelativeIdentifier(contextManager.getObjectDITInfoManager().getApplicationUserContextDITInfo().getContainerRDN());
        containerObjectClassArray        = contextManager.getObjectSchemaInfoManager().getApplicationUserContextSchemaInfo().getContainerObjectClassArray();
        contextRDNAttributeName		 = contextManager.getObjectDITInfoManager() .getApplicationUserContextDITInfo() .getContextRDNAttributeName();
        contextUserElementsAttributeName = contextManager.getObjectSchemaInfoManager().getApplicationUserContextSchemaInfo().getUserElementsAttributeName();
        contextAdministratorElementsAttributeName  = contextManager.getObjectSchemaInfoManager().getApplicationUserContextSchemaInfo().getAdministratorElementsAttributeName();
        contextObjectClassArray          = contextManager.getObjectSchemaInfoManager().getApplicationUserContextSchemaInfo().getContextObjectClassArray();
        contextObjectClassSearchArgument = contextManager.getObjectSchemaInfoManager().getApplicationUserContextSchemaInfo().getObjectClassSearchArgument();
    }

    /**
     * Tests for the container by fetching its entry without attributes; a non-null entry means it
     * exists.
     */
    public boolean containerExists(Application application)
        throws  ARCASystemException,
                ARCADirectoryException
    {
        if( requestController.getLDAPEntryNoAttribute(getContainerId(application)) != null )
        {
            return true;
        }

        return false;
    }

    /**
     * Adds the container entry under the application, with the object classes, every owner
     * identifier of the application and the container RDN attribute. An application with no owner
     * is refused with ARCAInvalidAttributeValueException after a warning, and nothing is written.
     * An ARCAObjectAlreadyExistsException from the directory is only logged as a notice, so
     * calling this for an existing container does not fail.
     */
    public void createContainer(Application application
                               ,ARCAUserSession    userSession)
        throws  ARCASystemException
               ,ARCADirectoryException
               ,ARCASecurityException
    {
        try
        {
            ARCAIdentifier      containerId    = getContainerId(application);
            LDAPAttributeSet    attributeSet   = new LDAPAttributeSet();
            LDAPAttribute       attribute;
            ARCAIdentifier[]    ownerIds;

            attributeSet.add(new LDAPAttribute("objectclass", containerObjectClassArray));

            // All owner values go into one multi-valued attribute; for example, two owner
            // identifiers give one owner attribute with two values.
            if( (ownerIds = application.getARCAIndentifierAttributeArray(ARCAAttributeName.ATT_OWNER)).length > 0 )
            {
                attribute  = new LDAPAttribute(ARCAAttributeName.ATT_OWNER.toString());

                for(int i = 0 ; i < ownerIds.length ; i++)
                {
                    attribute.addValue(ownerIds[i].toString());
                }

                attributeSet.add(attribute);
                // The RDN pair is also stored as an attribute, so the entry holds the value that
                // names it.
                attributeSet.add(new LDAPAttribute(containerRDN.getAttribute(), containerRDN.getValue()));

                requestController.createLDAPEntry(containerId
                                                 ,attributeSet
                                                 ,userSession);
            }
            else
            {
                ARCALogService.warning(new StringBuffer("ApplicationUserContextDAO.createContainer() - Application '")
                                           .append(application.getARCAIdentifier())
                                           .append("' - Attribute '")
                                           .append(ARCAAttributeName.ATT_OWNER)
                                           .append("' is missing")
                                           .toString());
                throw new  ARCAInvalidAttributeValueException(application.getARCAIdentifier()
                                                             ,ARCAAttributeName.ATT_OWNER);
            }
        }
        catch(ARCAObjectAlreadyExistsException exc)
        {
            ARCALogService.notice(new StringBuffer("ApplicationUserContextDAO.createContainer() - Application '")
                                      .append(application.getARCAIdentifier())
                                      .append("' - Container already exists")
                                      .toString());
        }
    }

    /**
     * Removes the context entry from the directory, then empties the in-memory context and marks
     * it new, so a later update call creates the entry again through createEntry. A context that
     * is already new has no entry and is left untouched.
     */
    public void deleteApplicationUserContext(ApplicationUserContext applicationUserContext
                                            ,ARCAUserSession        userSession)
        throws  ARCAException
    {
        if( applicationUserContext.isNew() == false )
        {
            ARCAIdentifier contextId = getARCAIdentifierForContext(applicationUserContext.getApplication()
                                                                  ,applicationUserContext.getUser());

            requestController.deleteLDAPEntry(contextId
                                             ,userSession);

            // Clearing runs only after the delete call returns, so a failed delete leaves the
            // object as it was.
            applicationUserContext.removeAll();
            applicationUserContext.setNew(true);
        }
    }

    /**
     * Returns null when the application does not support user contexts. Otherwise it reads the
     * context entry with all attributes and builds the context from that entry; when no entry
     * exists, it builds the context from the application and user alone. Each case is logged at
     * info level.
     */
    public ApplicationUserContext getApplicationUserContext(Application application
                                                           ,Person      user)
        throws  ARCASystemException
               ,ARCADirectoryException
    {
        ARCAIdentifier contextId;

        if( application.supportsUserContexts() == false )
        {
            ARCALogService.info(new StringBuffer("ApplicationUserContextDAO.getApplicationUserContext() - Application '")
                                    .append(application.getARCAIdentifier())
                                    .append("' does not support contexts")
                                    .toString());
            return null;
        }

        contextId = getARCAIdentifierForContext(application
                                               ,user);

        // The id comes from getARCAIdentifierForContext, the same derivation createEntry uses, so
        // a context written earlier is found here.
        LDAPEntry entry = requestController.getLDAPEntryAllAttributes(contextId);

        if( entry != null )
        {
            ARCALogService.info(new StringBuffer("ApplicationUserContextDAO.getApplicationUserContext() - Application '")
                                   .append(application.getARCAIdentifier())
                                   .append("' - User '")
                                   .append(user.getARCAIdentifier())
                                   .append("' - Context already exists")
                                   .toString());
            return applicationUserContextFactory.getApplicationUserContext(application
                                                                          ,user
                                                                          ,entry);
        }
        else
        {
            ARCALogService.info(new StringBuffer("ApplicationUserContextDAO.getApplicationUserContext() - Application '")
                                   .append(application.getARCAIdentifier())
                                   .append("' - User '")
                                   .append(user.getARCAIdentifier())
                                   .append("' - Context does not exist")
                                   .toString());
            return applicationUserContextFactory.getApplicationUserContext(application
                                                                          ,user);
        }
    }

    /**
     * Finds a user's context entries by searching below the application base id for entries that
     * match the context object class and whose context RDN attribute equals the user's IPN. The
     * list holds the directory entries returned by the search, not ApplicationUserContext objects.
     * No match gives the shared immutable Collections.EMPTY_LIST, so callers must not add to the
     * result. Elapsed time and the number of entries found are audited.
     */
    public List getApplicationUserContext(Person user)
    	throws ARCASystemException
              ,ARCADirectoryException
    {
        LDAPSearchResults        res;
        ArrayList                list;
        // Start time for the performance audit, which is written on both return paths.
        long                     beginTime = System.currentTimeMillis();

        SearchParameters searchParameters = new
	SearchParameters( applicationDITInfo.getBaseId()
                         ,2);
        searchParameters.add(contextObjectClassSearchArgument);
        searchParameters.add(
	new SearchArgument( contextRDNAttributeName
                                              ,SearchArgument.OP_EQUALS
                                              ,user.getIPN()));

        res = requestController.getLDAPEntriesAllAttributes(searchParameters);
        if (res.hasMoreElements() == false)
        {
            ARCAAuditService.auditPerformanceDebug(user.getIPN()
                                                  ,"getApplicationUserContext"
                                                  ,"UserContext(s) : " + 0
                                                  ,beginTime);

            return Collections.EMPTY_LIST;
        }

        list = new ArrayList();

        while(res.hasMoreElements())
        {
            try
            {
                // next() can throw while iterating, for example when the server's size limit is
                // reached; in that case the entries collected so far are dropped and an exception
                // is thrown instead.
                list.add(res.next());
            }
            catch(LDAPException exc)
            {
                switch( exc.getLDAPResultCode() )
                {
                    // A size-limit overflow gets its own exception, carrying the inherited
                    // sizeLimit, so callers can tell it apart from other directory failures.
                    case LDAPException.SIZE_LIMIT_EXCEEDED:
                        throw new ARCASizeLimitExceededException(sizeLimit);

                    default:
                        ARCALogService.alert(new StringBuffer("ApplicationUserContextDAO.getApplicationUserContext() - User '")
                                                 .append(user.getARCAIdentifier())
                                                 .append("' - LDAPException {")
                                                 .append(exc.getLDAPResultCode())
                                                 .append(", ")
                                                 .append(exc.getLDAPErrorMessage())
                                                 .append("}")
                                                 .toString());
                        // Any other result code is logged as an alert and wrapped, with the
                        // LDAPException kept as the cause.
                        throw new ARCAInternalException(getClass().getName()
                                                       ,"getApplicationUserContext(Person)"
                                                       ,exc);
                }
            }
        }

        ARCAAuditService.auditPerformanceDebug(user.getIPN()
                                              ,"getApplicationUserContext"
                                              ,"UserContext(s) : " + list.size()
                                              ,beginTime);

        return list;
    }

    /**
     * Derives the container id by adding containerRDN to the application's identifier;
     * getARCAIdentifierForContext builds on this, so creation and lookup use the same path.
     */
    public ARCAIdentifier getContainerId(Application application)
    {
        ARCAIdentifier containerId = application.getARCAIdentifier();

        containerId = containerId.add(containerRDN);

        return containerId;
    }

    /**
     * Writes only the administrator elements: a new context is created with just that XML
     * attribute besides the fixed ones, and an existing one has that attribute replaced.
     */
    public void updateAdministratorElements(ApplicationUserContext applicationUserContext
                                           ,ARCAUserSession        userSession)
        throws  ARCASystemException
               ,ARCADirectoryException
               ,ARCASecurityException
    {
        if( applicationUserContext.isNew() )
        {
            createEntry(applicationUserContext
                       ,userSession
                       ,false
                       ,true);
        }
        else
        {
            updateEntry(applicationUserContext
                       ,userSession
                       ,false
                       ,true);
        }
    }

    /**
     * Writes both XML attributes, creating the entry when the context is new and replacing both
     * attributes otherwise.
     */
    public void updateAllElements(ApplicationUserContext applicationUserContext
                                 ,ARCAUserSession        userSession)
        throws  ARCASystemException
               ,ARCADirectoryException
               ,ARCASecurityException
    {
        if( applicationUserContext.isNew() )
        {
            createEntry(applicationUserContext
                       ,userSession
                       ,true
                       ,true);
        }
        else
        {
            updateEntry(applicationUserContext
                       ,userSession
                       ,true
                       ,true);
        }
    }

    /**
     * Writes only the user elements, the counterpart of updateAdministratorElements.
     */
    public void updateUserElements(ApplicationUserContext applicationUserContext
                                  ,ARCAUserSession        userSession)
        throws  ARCASystemException
               ,ARCADirectoryException
               ,ARCASecurityException
    {
        if( applicationUserContext.isNew() )
        {
            createEntry(applicationUserContext
                       ,userSession
                       ,true
                       ,false);
        }
        else
        {
            updateEntry(applicationUserContext
                       ,userSession
                       ,true
                       ,false);
        }
    }




    /**
     * Serializes the context's administrator elements into one attribute value. A fresh document
     * receives the root element that the context builds from the application's metadata, and an
     * identity transformer writes the document to a string. Each call makes a new builder and
     * transformer from the shared factories. Transformer and parser configuration errors are
     * logged as alerts and rethrown as ARCAInternalException.
     */
    private synchronized LDAPAttribute buildAdministratorLDAPAttribute(ApplicationUserContext applicationUserContext)
        throws  ARCASystemException
               ,ARCADirectoryException
    {
        try
        {
            DocumentBuilder				documentBuilder;
            Transformer                 		transformer;
            Document 					xmlDocument;
            Element                     		xmlRootElement;
            ApplicationUserContextMetaData 		applicationUserContextMetaData;
            StringWriter 				stringWriter;

            documentBuilder		= documentBuilderFactory.newDocumentBuilder();
            transformer			= transformerFactory.newTransformer();
            xmlDocument			= documentBuilder.newDocument();
            applicationUserContextMetaData	= applicationUserContext.getApplication().getApplicationUserContextMetaData();
            xmlRootElement	= applicationUserContext.administratorElementsToXML(applicationUserContextMetaData, xmlDocument);

            // The element is built against xmlDocument but must still be attached as its root;
            // without this, the transformer would write a document with no content.
            xmlDocument.appendChild(xmlRootElement);

            stringWriter = new StringWriter();
            transformer.transform(new DOMSource(xmlDocument)
                                 ,new StreamResult(stringWriter));

            // The whole serialized document becomes the single value of the administrator-elements
            // attribute.
            return new LDAPAttribute(contextAdministratorElementsAttributeName.toString(), stringWriter.toString());
        }
        catch(TransformerException exc)
        {
            ARCALogService.alert(new StringBuffer("ApplicationUserContextDAO.buildAdministratorLDAPAttribute() - TransformerException {")
                                     .append(exc.getMessage())
                                     .append("}")
                                     .toString());
            throw new ARCAInternalException(getClass().getName()
                                           ,"buildAdministratorLDAPAttribute(ApplicationUserContext)"
                                           ,exc);
        }
        catch(ParserConfigurationException exc)
        {
            ARCALogService.alert(new StringBuffer("ApplicationUserContextDAO.buildAdministratorLDAPAttribute() - ParserConfigurationException {")
                                     .append(exc.getMessage())
                                     .append("}")
                                     .toString());
            throw new ARCAInternalException(getClass().getName()
                                           ,"buildAdministratorLDAPAttribute(ApplicationUserContext)"
                                           ,exc);
        }
    }

    /**
     * Same steps as buildAdministratorLDAPAttribute, but for the user elements and the
     * user-elements attribute name.
     */
    private synchronized LDAPAttribute buildUserLDAPAttribute(ApplicationUserContext applicationUserContext)
        throws  ARCASystemException
               ,ARCADirectoryException
    {
        try
        {
            DocumentBuilder				documentBuilder;
            Transformer 				transformer;
            Document 					xmlDocument;
            Element 					xmlRootElement;
            ApplicationUserContextMetaData 		applicationUserContextMetaData;
            StringWriter 				stringWriter;

            documentBuilder		= documentBuilderFactory.newDocumentBuilder();
            transformer			= transformerFactory.newTransformer();
            xmlDocument			= documentBuilder.newDocument();
            applicationUserContextMetaData	= applicationUserContext.getApplication().getApplicationUserContextMetaData();
            xmlRootElement	= applicationUserContext.userElementsToXML(applicationUserContextMetaData, xmlDocument);

            xmlDocument.appendChild(xmlRootElement);

            stringWriter = new StringWriter();
            transformer.transform(new DOMSource(xmlDocument)
                                 ,new StreamResult(stringWriter));

            return new LDAPAttribute(contextUserElementsAttributeName.toString(), stringWriter.toString());
        }
        catch(TransformerException exc)
        {
            ARCALogService.alert(new StringBuffer("ApplicationUserContextDAO.buildUserLDAPAttribute() - TransformerException {")
                                     .append(exc.getMessage())
                                     .append("}")
                                     .toString());
            throw new ARCAInternalException(getClass().getName()
                                           ,"buildAdministratorLDAPAttribute(ApplicationUserContext)"
                                           ,exc);
        }
        catch(ParserConfigurationException exc)
        {
            ARCALogService.alert(new StringBuffer("ApplicationUserContextDAO.buildUserLDAPAttribute() - ParserConfigurationException {")
                                     .append(exc.getMessage())
                                     .append("}")
                                     .toString());
            throw new ARCAInternalException(getClass().getName()
                                           ,"buildAdministratorLDAPAttribute(ApplicationUserContext)"
                                           ,exc);
        }
    }

    /**
     * Creates the context entry with the object classes, the user's name as description, the
     * user's identifier as uniquemember and the application's owner, plus the XML attributes
     * selected by the two flags. The owner check runs before anything is sent, so an application
     * without an owner leaves both the directory and the isNew flag unchanged. The flag is cleared
     * only after createLDAPEntry returns, so a failed create leaves the context new and a retry
     * creates it again.
     */
    private void createEntry(ApplicationUserContext applicationUserContext
                            ,ARCAUserSession        userSession
                            ,boolean                userElements
                            ,boolean                administratorElements)
        throws  ARCASystemException
               ,ARCADirectoryException
               ,ARCASecurityException
    {
        Application 		application	= applicationUserContext.getApplication();
        Person 			user		= applicationUserContext.getUser();
        ARCAIdentifier 		contextId	= getARCAIdentifierForContext(application, user);
        LDAPAttributeSet 	set;

        set = new LDAPAttributeSet();
        set.add(new LDAPAttribute("objectclass", contextObjectClassArray));
        set.add(new LDAPAttribute("description", user.getName()));
        set.add(new LDAPAttribute("uniquemember", user.getARCAIdentifier().toString()));

        // Unlike createContainer, only a single owner value is read here and copied to the context
        // entry.
        ARCAIdentifier ownerId=application.getARCAIndentifierAttribute(ARCAAttributeName.ATT_OWNER);
        if (ownerId==null)
        {
            ARCALogService.warning(new StringBuffer("ApplicationUserContextDAO.createEntry() - Application '")
                                       .append(application.getARCAIdentifier())
                                       .append("' - Attribute '")
                                       .append(ARCAAttributeName.ATT_OWNER)
                                       .append("' is missing")
                                       .toString());
            throw new  ARCAInvalidAttributeValueException(application.getARCAIdentifier(),"owner");
        }
        set.add(new LDAPAttribute(ARCAAttributeName.ATT_OWNER.toString(), ownerId.toString()));

        // Only the attributes selected by the flags are built, so the XML work is skipped for the
        // other set of elements.
        if( userElements == true )
        {
            set.add(buildUserLDAPAttribute(applicationUserContext));
        }

        if( administratorElements == true )
        {
            set.add(buildAdministratorLDAPAttribute(applicationUserContext));
        }

        requestController.createLDAPEntry(contextId
                                         ,set
                                         ,userSession);

        applicationUserContext.setNew(false);
    }

    /**
     * Builds the context id as the container id plus an RDN of contextRDNAttributeName equal to
     * the user's IPN, so each user has at most one context per application.
     */
    private ARCAIdentifier getARCAIdentifierForContext(Application application
                                                      ,Person 	  user)
    {
        ARCAIdentifier contextId = getContainerId(application);

        contextId = contextId.add(new ARCARelativeIdentifier(contextRDNAttributeName.toString(), user.getIPN()));

        return contextId;
    }

    /**
     * Replaces the selected XML attributes of an existing entry in one modification request. Every
     * caller in this class sets at least one flag, so the set is never empty. The isNew flag is
     * not changed.
     */
    private void updateEntry(ApplicationUserContext applicationUserContext
                            ,ARCAUserSession        userSession
                            ,boolean                userElements
                            ,boolean                administratorElements)
        throws  ARCASystemException
               ,ARCADirectoryException
               ,ARCASecurityException
    {
        ARCAIdentifier 		contextId = getARCAIdentifierForContext(applicationUserContext.getApplication(), applicationUserContext.getUser());
        LDAPModificationSet	modificationSet;

        modificationSet = new LDAPModificationSet();

        if( userElements == true )
        {
            // REPLACE drops any previous value of the attribute and stores the freshly built XML
            // in its place.
            modificationSet.add(LDAPModification.REPLACE, buildUserLDAPAttribute(applicationUserContext));
        }

        if( administratorElements == true )
        {
            modificationSet.add(LDAPModification.REPLACE, buildAdministratorLDAPAttribute(applicationUserContext));
        }

        requestController.updateLDAPEntry(contextId, modificationSet, userSession);
    }
}
