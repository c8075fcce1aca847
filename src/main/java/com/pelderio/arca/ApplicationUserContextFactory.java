package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Fabrique pour le type {@link ApplicationUserContext}.
 */
class ApplicationUserContextFactory extends ARCAObjectFactory
{
	
	/**
	 * Fabrique de documents XML pour parser la chaine XML des attributs <tt>ApplicationUserContext.UserElements</tt> et <tt>ApplicationUserContext.AdministratorElements</tt>.
	 * @see DocumentBuilderFactory
	 */
	private DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

	/**
	 * Nom de l'attribut contenant la chaine XML des elements du contexte accessibles en gestion utilisateur.
	 * @see ApplicationUserContextElement
	 */
	private ARCAAttributeName userElementsAttributeName;
	
	/**
	 * Nom de l'attribut contenant la chaine XML des elements du contexte accessibles en gestion administrateur.
	 * @see ApplicationUserContextElement
	 */
	private ARCAAttributeName administratorElementsAttributeName;


	/**
	 * Constructeur. 
	 * @param mgr gestionnaire de contextes.
	 */
	protected ApplicationUserContextFactory(ARCAContextManager mgr)
	{
		super(mgr);
		// les entites externes ne sont pas resolues lors du parse
		try
		{
			// External general and parameter entities and the external DTD are switched off so
			// entity references in the directory values are not resolved while parsing. The three
			// calls run in order: if one feature is not supported, the exception skips the calls
			// after it and the factory keeps its defaults for those features.
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (ParserConfigurationException e)
		{
			// parseur ne supportant pas ces options : configuration par defaut conservee
		}
		// Both attribute names are read once from the schema info here. parseLDAPEntry then looks
		// up each entry by these names as strings.
		userElementsAttributeName = mgr.getObjectSchemaInfoManager().getApplicationUserContextSchemaInfo().getUserElementsAttributeName();
		administratorElementsAttributeName = mgr.getObjectSchemaInfoManager().getApplicationUserContextSchemaInfo().getAdministratorElementsAttributeName();
	}

	/**
	 * Creation d'un nouveau contexte utilisateur pour une application donnee.
	 * @param application application concernee.
	 * @param user utilisateur concerne.
	 * @return contexte utilisateur cree.
	 * @throws ARCASystemException
	 */	
	public ApplicationUserContext getApplicationUserContext(Application application, Person user) throws ARCASystemException, ARCADirectoryException
	{
		return new ApplicationUserContext(application, user, true);
	}

	/**
	 * Creation d'un nouveau contexte utilisateur alimente au depart avec une entree LDAP contenant les deux chaines XML avec les elements du contexte accessibles en gestion utilisateur et administrateur.         
	 * @param application application concernee.
	 * @param user utilisateur concerne.
	 * @param entry entree LDAP contenant les chaines XML du contexte.
	 * @return contexte utilisateur construit.
	 * @throws ARCASystemException 
	 */
	public ApplicationUserContext getApplicationUserContext(Application application, Person user, LDAPEntry entry) throws ARCASystemException, ARCADirectoryException
	{
		// Start time for the performance audit written just before returning.
		long beginTime = System.currentTimeMillis();
		
		ApplicationUserContext applicationUserContext = new ApplicationUserContext(application, user, false);
		
		// parse de la chaine contenant les elements accessibles en gestion utilisateur
		Element userElement = parseLDAPEntry(entry, userElementsAttributeName.toString());
		// An absent or empty attribute yields null, so an entry may carry the user part, the
		// administrator part, both or neither. User elements are always appended before
		// administrator elements.
		if (userElement != null)
		{
			applicationUserContext.append(userElement);
		}

		// parse de la chaine contenant les elements accessibles en gestion administrateur
		Element administratorElement = parseLDAPEntry(entry, administratorElementsAttributeName.toString());
		if (administratorElement != null)
		{
			applicationUserContext.append(administratorElement);
		}
			
		ARCAAuditService.auditPerformanceDebug(user.getIPN(), "getApplicationUserContext", new StringBuffer("Application : ").append(application.getDN()).toString(), beginTime);

		return applicationUserContext;
	}
	
	/**
	 * Parse de la chaine XML contenue dans une entree LDAP.
	 * @param entry entree LDAP contenant l'attribut.
	 * @param attributeName nom de l'attribut contenant la chaine XML a parser.
	 * @return element du document XML construit a partir de la chaine parsee.
	 * @throws ARCASystemException
	 * @throws ARCADirectoryException
	 */
	private synchronized Element parseLDAPEntry(LDAPEntry entry, String attributeName) throws ARCASystemException, ARCADirectoryException
	{
		// The method is synchronized because every call shares the one factory, which is not meant
		// for concurrent use; each call still gets its own DocumentBuilder. attributeValue is
		// declared outside the try so the SAXException handler can report the raw string.
		String attributeValue = null;
		try
		{
			LDAPAttribute attribute = entry.getAttribute(attributeName);
			// A missing attribute, or one with no values, is not an error: null is returned and
			// the caller skips that part.
			if ((attribute == null) || (attribute.size() == 0))
			{
				return null;
			}
	        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			// Only the first value of a multi-valued attribute is parsed; any others are ignored.
			attributeValue = attribute.getStringValueArray()[0];
	        Reader reader = new StringReader(attributeValue);
	        InputSource inputSource = new InputSource(reader);
	        Document document = documentBuilder.parse(inputSource);

	        // Only the root element is returned; the document itself is not kept.
	        return document.getDocumentElement();
		}
		catch (IOException e)
		{
			ARCALogService.alert(new StringBuffer(getClass().getName()).append(".parseLDAPEntry() - Entry : ").append(entry.getDN()).append(" - Attribute : ").append(attributeName).append(" - IOException : ").append(e).toString());
			// Read failures become internal errors. Malformed XML (SAXException) is reported
			// instead as an invalid value of this attribute on this entry.
			throw new ARCAInternalException(getClass().getName(), "parseLDAPEntry(LDAPEntry, String)", e, new StringBuffer("Entrée : ").append(entry.getDN()).append(" - Attribut : ").append(attributeName).append(" - Erreur lors du parse XML").toString());
		}
		catch (SAXException e)
		{
			ARCALogService.alert(new StringBuffer(getClass().getName()).append(".parseLDAPEntry() - Entry : ").append(entry.getDN()).append(" - Attribute : ").append(attributeName).append(" - SAXException : ").append(e).toString());
			throw new ARCAInvalidAttributeValueException(new ARCAIdentifier(entry.getDN()), attributeName, attributeValue);
		}
        catch (ParserConfigurationException e)
		{
			ARCALogService.alert(new StringBuffer(getClass().getName()).append(".parseLDAPEntry() - ParserConfigurationException : ").append(e).toString());
			throw new ARCAInternalException(getClass().getName(), "parseLDAPEntry(LDAPEntry, String)", e);
		}
	}

}
