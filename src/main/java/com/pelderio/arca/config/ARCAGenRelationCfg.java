package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;

import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Service de génération de la configuration d'une relation :
 *   - objet définissant un nom de relation
 *   - format, attribut et propriétés source / cible
 *   
 */
public class ARCAGenRelationCfg {
	
	/** Attribut name */
	private static final String XML_ATTR_NAME = "name";
	
	/** Tag de déclaration des propriétés représentant les identifiants <CODE>source-identity-properties</CODE> */
	private static final String XML_TAG_SOURCE_IDENTITY_PROPERTIES = "source-identity-properties";
	/** Tag de déclaration des sous-propriétés source <CODE>source-sub-properties</CODE> */
	private static final String XML_TAG_SOURCE_SUB_PROPERTIES = "source-sub-properties";
	/** Tag de déclaration des propriétés représentant les identifiants <CODE>target-identity-properties</CODE> */
	private static final String XML_TAG_TARGET_IDENTITY_PROPERTIES = "target-identity-properties";
	/** Tag de déclaration des sous-propriétés cible <CODE>target-sub-properties</CODE> */
	private static final String XML_TAG_TARGET_SUB_PROPERTIES = "target-sub-properties";
	
	/** Tag de format */
	private static final String XML_TAG_FORMAT = "format";
	
	/** Attribut OBJECT_MODEL */
	private static final String XML_ATTR_OBJECT_MODEL = "object-model";
	
	/** Attribut SOURCE_CLASS */
	private static final String XML_ATTR_SOURCE_CLASS_NAME = "source-class-name";
	
	/** Attribut TARGET_CLASS */
	private static final String XML_ATTR_TARGET_CLASS_NAME = "target-class-name";
	
	/** Format DN */
	public static final int FORMAT_DN = 0;
	
	/** Format RDN */
	public static final int FORMAT_RDN = 1;
	
	/** Tag attribute */
	private static final String XML_TAG_ATTRIBUTE = "attribute";
	
	
	/** Chemin de la configuration */
	private String configLocation;
	
	
	/** Propriétés représentant les identifiants source */
	private Properties sourceIdentityProperties = null;
	
	/** Sous-propriétés source */
	private Properties sourceSubProperties = null;
	
	/** Propriétés représentant les identifiants cible */
	private Properties targetIdentityProperties = null;
	
	/** Sous-propriétés cible */
	private Properties targetSubProperties = null;
	
	/** Format de la relation */
	private int format;
	
	/** Objet de relation */
	private ARCARelation relation;
	
	/** Source class name */
	private String sourceClassName;
	
	/** Object model */
	private boolean objectModel;
	
	/** Target class name */
	private String targetClassName;
	
	/** attributeName */
	private ARCAAttributeName attributeName;
	
	/**
	 * Constructeur
	 * 
	 * @param rootElement : élément racine
	 */
	public ARCAGenRelationCfg(final Element 	rootElement) {
		
		
		// Each attribute read here is an empty string, not null, when it is absent from the
		// element, as DOM getAttribute does. All four must be read before configLocation is built
		// because it embeds them; reading them later would embed null or false instead.
		relation = new ARCARelation(rootElement.getAttribute(XML_ATTR_NAME));
		
		sourceClassName = rootElement.getAttribute(XML_ATTR_SOURCE_CLASS_NAME);
		
		targetClassName = rootElement.getAttribute(XML_ATTR_TARGET_CLASS_NAME);
		
		// Only "true", ignoring case, gives true; "yes", "1" or a missing attribute all give
		// false.
		objectModel = Boolean.valueOf(rootElement.getAttribute(XML_ATTR_OBJECT_MODEL)).booleanValue();
		
		// Chemin de la configuration
		configLocation = new StringBuffer("/general/relations/relation")
				.append("#")
				.append(XML_ATTR_NAME)
				.append("=")
				.append(relation)
				.append("#")
				.append(XML_ATTR_SOURCE_CLASS_NAME)
				.append("=")
				.append(sourceClassName)
				.append("#")
				.append(XML_ATTR_TARGET_CLASS_NAME)
				.append("=")
				.append(targetClassName)
				.append("#")
				.append(XML_ATTR_OBJECT_MODEL)
				.append("=")
				.append(objectModel)
				.toString();
		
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
				if (elementName.equalsIgnoreCase(XML_TAG_ATTRIBUTE)) {

					// Ajout de l'attributeName
					attributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());

				} else if (elementName.equalsIgnoreCase(XML_TAG_FORMAT)) {
	
					// Valeur du format
					final String formatString = currentElement.getFirstChild() == null
							? "" : currentElement.getFirstChild().getNodeValue();
					
					// Values are matched case-sensitively, unlike the tag names, so "DN" is
					// rejected. With no format tag the field keeps its default 0, which is
					// FORMAT_DN.
					if (formatString.equals("dn")) {
						format = FORMAT_DN;
					} else if (formatString.equals("rdn")) {
						format = FORMAT_RDN;
					} else {
						// Format inconnu : alerte et interruption
						ARCALogService.alert("[Config] Loading " 
								+ configLocation + " - Illegal " 
								+ XML_TAG_FORMAT + " value: '" 
								+ formatString + "' - 'dn' or 'rdn' expected");
						// Throwing aborts this constructor, and with it the ARCAGenRelationsCfg
						// that is building the relation list. The alert is logged first so the
						// cause also reaches the log service.
						throw new RuntimeException(configLocation + " - Illegal " 
								+ XML_TAG_FORMAT + " value: '" 
								+ formatString + "' - 'dn' or 'rdn' expected");
					}
	
				} else if (elementName.equalsIgnoreCase(XML_TAG_SOURCE_IDENTITY_PROPERTIES)) {
					
					// Ajout des sources-identity-properties
					sourceIdentityProperties = new ARCACommonPropertiesCfg(
							currentElement, 
							new StringBuffer(configLocation)
									.append("/")
									.append(XML_TAG_SOURCE_IDENTITY_PROPERTIES)
									.toString(),
							"property", "name").getProperties();
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_SOURCE_SUB_PROPERTIES)) {
					
					// Ajout du source-sub-properties
					sourceSubProperties = new ARCACommonPropertiesCfg(
							currentElement, 
							new StringBuffer(configLocation)
									.append("/")
									.append(XML_TAG_SOURCE_SUB_PROPERTIES)
									.toString(),
							"property", "name").getProperties();
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_TARGET_IDENTITY_PROPERTIES)) {
					
					// Ajout des target-identity-properties
					targetIdentityProperties = new ARCACommonPropertiesCfg(
							currentElement, 
							new StringBuffer(configLocation)
									.append("/")
									.append(XML_TAG_TARGET_IDENTITY_PROPERTIES)
									.toString(),
							"property", "name").getProperties();
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_TARGET_SUB_PROPERTIES)) {
					
					// Ajout des target-sub-properties
					targetSubProperties = new ARCACommonPropertiesCfg(
							currentElement, 
							new StringBuffer(configLocation)
									.append("/")
									.append(XML_TAG_TARGET_SUB_PROPERTIES)
									.toString(),
							"property", "name").getProperties();
					
				} else {
					// Enfant inconnu : alerte, mais continue
					ARCALogService.alert("[Config] Loading " 
							+ configLocation + " - Unexpected tag: " 
							+ elementName);
				}
			}
		}
	}
	
	/**
	 * Accesseur
	 * 
	 * @return Returns the targetClassName
	 */
	public String getTargetClassName() {
		
		// Empty string, not null, when target-class-name is absent.
		return targetClassName;
	}
	
	/**
	 * Accesseur
	 * 
	 * @return Returns the sourceClassName
	 */
	public String getSourceClassName() {
		
		// Empty string, not null, when source-class-name is absent.
		return sourceClassName;
	}
	
	/**
	 * Accesseur
	 * 
	 * @return Returns the relation
	 */
	public ARCARelation getRelation() {
	
		return relation;
	}
	
	/**
	 * Accesseur
	 * 
	 * @return Returns the objectModel
	 */
	public boolean isObjectModel() {
		
		// False unless object-model was "true" in any case.
		return objectModel;
	}
	
	/**
	 * Accesseur
	 * 
	 * @return Returns the attributeName
	 */
	public ARCAAttributeName getAttributeName() {
		
		// Null if no attribute tag was read; when several are present, the last one wins.
		return attributeName;
	}
	
	/**
	 * Accesseur
	 * 
	 * @return Returns the format
	 */
	public int getFormat() {
		
		// Always FORMAT_DN or FORMAT_RDN. It is also FORMAT_DN when the format tag is absent.
		return format;
	}
	
	/**
	 * Accesseur
	 * 
	 * @return Returns the configLocation
	 */
	public String getConfigLocation() {
		
		// Example: source-class-name "A", target-class-name "B" and no object-model give
		// /general/relations/relation#name=<relation>#source-class-name=A#target-class-name=B#object-model=false,
		// where <relation> is the relation's string form. Child property paths add "/" and the tag
		// name.
		return configLocation;
	}
	
	/**
	 * Accesseur
	 * 
	 * @return Returns the sourceIdentityProperties
	 */
	public Properties getSourceIdentityProperties() {
		
		// Null when the tag is absent, never an empty Properties. The object is returned as held,
		// so changes made by a caller affect this configuration.
		return sourceIdentityProperties;
	}
	
	/**
	 * Accesseur
	 * 
	 * @return Returns the sourceSubProperties
	 */
	public Properties getSourceSubProperties() {
		
		// Null when source-sub-properties is absent; a repeated tag replaces the earlier one.
		return sourceSubProperties;
	}
	
	/**
	 * Accesseur
	 * 
	 * @return Returns the targetIdentityProperties
	 */
	public Properties getTargetIdentityProperties() {
		
		// Null when target-identity-properties is absent; a repeated tag replaces the earlier one.
		return targetIdentityProperties;
	}
	
	/**
	 * Accesseur
	 * 
	 * @return Returns the targetSubProperties
	 */
	public Properties getTargetSubProperties() {
		
		// Null when target-sub-properties is absent; a repeated tag replaces the earlier one.
		return targetSubProperties;
	}
}
