package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Service de génération de la configuration des
 * informations d'application user context.
 * 
 */
public class ARCAGenSchemaApplicationUserContextCfg {

	/** Attribut objectClassLDAP */
	private static final String XML_TAG_OBJECTCLASS_LDAP = "objectclass-ldap";

	/** Attribut userElementsAttribute */
	private static final String XML_TAG_USER_ELEMENTS_ATTRIBUTE = "user-elements-attribute";
	
	/** Attribut administratorElementsAttribute */
	private static final String XML_TAG_ADMINISTRATOR_ELEMENTS_ATTRIBUTE = "administrator-elements-attribute";
	
	/** Tag de déclaration des containerObjectClasses */
	private static final String XML_TAG_CONTAINER_OBJECTCLASSES = "container-objectclasses";
	
	/** Tag de déclaration des contextObjectClasses */
	private static final String XML_TAG_CONTEXT_OBJECTCLASSES = "context-objectclasses";
	
	/** ObjectClass LDAP */
	private String objectClassLDAP;
	
	/** Attributs userElements */
	private ARCAAttributeName userElementsAttributeName;
	
	/** Attributs administratorElements */
	private ARCAAttributeName administratorElementsAttributeName;
	
	/** Tableau des ObjectClasses pour les containers */
	private String[] containerObjectClassArray;
	
	/** Tableau des ObjectClasses pour les contextes */
	private String[] contextObjectClassArray;

	/**
	 * Constructeur.
	 * 
	 * @param rootElement : Element de la configuration.
	 */
	public ARCAGenSchemaApplicationUserContextCfg(final Element rootElement) {

		// Récupération des enfants
		for (Node currentChild = rootElement.getFirstChild();
		currentChild != null;
		currentChild = currentChild.getNextSibling()) {
			// Elément du niveau
			if (currentChild instanceof Element) {
				// Récupération du noeud cibles
				final Element currentElement = (Element)currentChild;
				// Nom du node
				final String elementName = currentElement.getNodeName();

				// Traitement en fonction du nom du node
				if (elementName.equalsIgnoreCase(XML_TAG_OBJECTCLASS_LDAP)) {

					// ObjectClass LDAP
					objectClassLDAP = currentElement.getFirstChild().getNodeValue();
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_USER_ELEMENTS_ATTRIBUTE)) {

					// Attribut userElements
					userElementsAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_ADMINISTRATOR_ELEMENTS_ATTRIBUTE)) {
					
					// Attribut administratorElements
					administratorElementsAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_CONTAINER_OBJECTCLASSES)) {
					
					// ObjectCLasses pour les containers
					containerObjectClassArray = new ARCACommonStringArrayCfg(
							currentElement, 
							"/general/schema/application-user-context-schema/" + XML_TAG_CONTAINER_OBJECTCLASSES,
							"objectclass").getStringArray();
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_CONTEXT_OBJECTCLASSES)) {
					
					// ObjectCLasses pour les contextes
					contextObjectClassArray = new ARCACommonStringArrayCfg(
							currentElement, 
							"/general/schema/application-user-context-schema/" + XML_TAG_CONTEXT_OBJECTCLASSES,
							"objectclass").getStringArray();
					
				} else {
					
					// Enfant inconnu : alerte, mais continue
					ARCALogService.alert("[Config] Loading /general/schema/application-user-context-schema - Unexpected tag: " + elementName);
					
				}
			}
		}
	}

	/**
	 * @return Returns the objectClassLDAP.
	 */
	public String getObjectClassLDAP() {
		
		// Raw text of the objectclass-ldap tag, null when the tag is absent, and not checked here.
		return objectClassLDAP;
	}
	
	/**
	 * @return Returns the userElementsAttributeName.
	 */
	public ARCAAttributeName getUserElementsAttributeName() {
		
		// Null when user-elements-attribute is absent; a repeated tag replaces the earlier one.
		return userElementsAttributeName;
	}
	
	/**
	 * @return Returns the administratorElementsAttributeName.
	 */
	public ARCAAttributeName getAdministratorElementsAttributeName() {
		
		// Null when administrator-elements-attribute is absent; a repeated tag replaces the
		// earlier one.
		return administratorElementsAttributeName;
	}
	
	/**
	 * @return Returns the containerObjectClassArray.
	 */
	public String[] getContainerObjectClassArray() {
		
		// Built from the objectclass children of container-objectclasses. It is null, not an empty
		// array, when that tag is absent. The array itself is returned, so writes made by a caller
		// change this configuration.
		return containerObjectClassArray;
	}
	
	/**
	 * @return Returns the contextObjectClassArray.
	 */
	public String[] getContextObjectClassArray() {
		
		// Same rules as the container array, built from context-objectclasses; a repeated tag
		// replaces the earlier array.
		return contextObjectClassArray;
	}
	
}
