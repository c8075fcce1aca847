package com.pelderio.arca;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Classe representant les meta data d'un contexte technique d'une application pour un utilisateur.
 * <p>
 * Les meta data d'un contexte technique sont definis sous une forme de chaine formatee en XML.
 */
public class ApplicationUserContextMetaData extends ContextMetaData
{


/**
 * The TAG_NAME for ApplicationUserContextMetaData.
 */
private static final String XML_TAG_CONTEXT_META_DATA = "context-meta-data";

/**
 * DTD interne des meta data du contexte.
 */
private static final String metaDataDTDStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE context-meta-data [<!ELEMENT code (#PCDATA)><!ELEMENT description (#PCDATA)><!ELEMENT context-element-meta-data (default-presentation, presentation*)><!ATTLIST context-element-meta-data\tname CDATA #REQUIRED\ttype (string | integer) #REQUIRED\tuser-modify (false | true) #REQUIRED><!ELEMENT context-meta-data (context-element-meta-data+)><!ELEMENT default-presentation (code, description)><!ELEMENT presentation (code, description)><!ATTLIST presentation\txml:lang NMTOKEN #REQUIRED>]>";

/**
 * Les elements du contexte accessibles en gestion utilisateur.
 */	
private List userElements;

/**
 * Les elements du contexte accessibles en gestion administrateur.
 */	
private List administratorElements;

	/**
	 * Constructeur.
	 * @param xmlStr meta data d'un contexte technique d'une application pour un utilisateur au format XML.
	 */
	public ApplicationUserContextMetaData(String xmlStr) throws ARCASystemException,ARCAObjectModelException 
	{
	    // The internal DTD is handed to the base parser together with the expected root tag. The
	    // two lists are only set after the base constructor returns, so parseElement must not rely
	    // on them.
	    super (xmlStr, metaDataDTDStr, XML_TAG_CONTEXT_META_DATA);
	    
		administratorElements = new ArrayList();
		userElements = new ArrayList();
		
		for (Iterator it = metaDataElements.values().iterator(); it.hasNext(); )
		{
			// The cast holds because parseElement creates every entry of metaDataElements.
			ApplicationUserContextElementMetaData elementMetaData = (ApplicationUserContextElementMetaData)it.next();
			// The required user-modify attribute splits the elements: true goes to the user list,
			// false to the administrator list. Each element lands in exactly one list, and
			// getAllElements returns their union.
			if (elementMetaData.isUserModify())
			{
				userElements.add(elementMetaData);
			}
			else
			{
				administratorElements.add(elementMetaData);
			}
		}
	}


    /**
	 * Obtention de toutes les elements du contexte accessibles en gestion administrateur.
	 * @return toutes les elements du contexte accessibles en gestion administrateur.
	 */
	public ApplicationUserContextElementMetaData[] getAdministratorElements()
	{
		// A new array is built on each call, so changes to it do not reach the lists.
		return(ApplicationUserContextElementMetaData[])administratorElements.toArray(new ApplicationUserContextElementMetaData[0]);
	}


	/**
	 * Obtention de toutes les elements du contexte accessibles en lecture utilisateur et administrateur.
	 * @return toutes les elements du contexte accessibles en lecture utilisateur et administrateur.
	 */
	public ApplicationUserContextElementMetaData[] getAllElements()
	{
		return (ApplicationUserContextElementMetaData[])metaDataElements.values().toArray(new ApplicationUserContextElementMetaData[0]);
	}
	

	/**
	 * Obtention d'un element du contexte.
	 * @param applicationContextElementName nom de l'element du contexte.
	 * @return null si aucun element trouve avec ce nom.
	 * @see ContextElementMetaData
	 */
	public ApplicationUserContextElementMetaData getElement(String applicationContextElementName)
	{
		// Returns null when no element has this name.
		return (ApplicationUserContextElementMetaData)getContextElementMetaData(applicationContextElementName);
	}

	
	/**
	 * Obtention de toutes les elements du contexte accessibles en gestion utilisateur.
	 * @return toutes les elements du contexte accessibles en gestion utilisateur.
	 */
	public ApplicationUserContextElementMetaData[] getUserElements()
	{
		return(ApplicationUserContextElementMetaData[])userElements.toArray(new ApplicationUserContextElementMetaData[0]);
	}

    /**
	 * Parse a value element from dom document to create a ContextElementMetaData object.
	 * @param element the dom element which represents the element of document.
	 */
    protected ContextElementMetaData parseElement(Element element) 
    {
        // This override makes every entry of metaDataElements an
        // ApplicationUserContextElementMetaData; the casts in the constructor and getters depend
        // on it.
        return new ApplicationUserContextElementMetaData(element);
    }

}
