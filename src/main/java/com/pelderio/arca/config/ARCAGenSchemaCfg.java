package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Service de génération de la configuration des
 * informations de schéma.
 * 
 */
public class ARCAGenSchemaCfg {

	/** Attribut creationDate */
	private static final String XML_TAG_CREATION_DATE_ATTRIBUTE = "creation-date-attribute";
	
	/** Attribut lastModificationDate */
	private static final String XML_TAG_LAST_MODIFICATION_DATE_ATTRIBUTE = "last-modification-date-attribute";
	
	/** Attribut timeZone */
	private static final String XML_TAG_TIME_ZONE = "time-zone";
	
	/** Attribut datePattern */
	private static final String XML_TAG_DATE_PATTERN = "date-pattern";
	
	/** Tag de déclaration des object-schema */
	private static final String XML_TAG_OBJECT_SCHEMA = "object-schema";

	/** Tag de déclaration d'account-schema */
	private static final String XML_TAG_ACCOUNT_SCHEMA = "account-schema";
	
	/** Tag de déclaration des application-user-context-schema */
	private static final String XML_TAG_APPLICATION_USER_CONTEXT_SCHEMA = "application-user-context-schema";

	/** Tag de déclaration des generic-entity-domain-schema */
	private static final String XML_TAG_GENERIC_ENTITY_DOMAIN_SCHEMA = "generic-entity-domain-schema";

	/** Tag de déclaration des generic-group-schema */
	private static final String XML_TAG_GENERIC_GROUP_SCHEMA = "generic-group-schema";
	
	/** Tag de déclaration des person-schema */
	private static final String XML_TAG_PERSON_SCHEMA = "person-schema";

	/** Tag de déclaration de person-management-domain-schema */
	private static final String XML_TAG_PERSON_MANAGEMENT_DOMAIN_SCHEMA = "person-management-domain-schema";
	
	/** Tag de déclaration de person-super-domain-schema */
	private static final String XML_TAG_PERSON_SUPER_DOMAIN_SCHEMA = "person-super-domain-schema";
	
	/** Tag de déclaration de role-schema */
	private static final String XML_TAG_ROLE_SCHEMA = "role-schema";

	/** Tag de déclaration de group-schema */
	private static final String XML_TAG_GROUP_SCHEMA = "group-schema";
	
	/** Attributs creationDate */
	private ARCAAttributeName creationDateAttributeName;
	
	/** Attributs lastModificationDate */
	private ARCAAttributeName lastModificationDateAttributeName;
	
	/** TimeZone utilisé */
	private TimeZone timeZone;
	
	/** Date pattern */
	private String datePattern;
	
	/** Service de configuration des objectSchema */
	private List objectSchemaConfigList = new ArrayList();
	
	/** Service de configuration d'account-schema */
	private ARCAGenSchemaAccountCfg accountConfig;
	
	/** Service de configuration d'application-user-context-schema */
	private ARCAGenSchemaApplicationUserContextCfg applicationUserContextConfig;
	
	/** Service de configuration des generic-entity-domain-schema */
	private ARCAGenSchemaGenericEntityDomainCfg genericEntityDomainConfig;
	
	/** Service de configuration des generic-group-schema */
	private ARCAGenSchemaGenericGroupCfg genericGroupConfig;
	
	/** Service de configuration des person-schema */
	private ARCAGenSchemaPersonCfg personConfig;

	/** Service de configuration de person-management-domain-schema */
	private ARCAGenSchemaPersonManagementDomainCfg personManagementDomainConfig;
	
	/** Service de configuration de person-super-domain-schema */
	private ARCAGenSchemaPersonSuperDomainCfg personSuperDomainConfig;
	
	/** Service de configuration de role-schema */
	private ARCAGenSchemaRoleCfg roleConfig;

	/** Service de configuration de group-schema */
	private ARCAGenSchemaGroupCfg groupConfig;
	
	/**
	 * Constructeur.
	 * 
	 * @param rootElement : Element de la configuration.
	 */
	public ARCAGenSchemaCfg(final Element rootElement) {
		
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
				if (elementName.equalsIgnoreCase(XML_TAG_CREATION_DATE_ATTRIBUTE)) {

					// Date de création
					creationDateAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_LAST_MODIFICATION_DATE_ATTRIBUTE)) {
					
					// Date de dernière modification
					lastModificationDateAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_TIME_ZONE)) {
					
					// TimeZone utilisé
					timeZone = TimeZone.getTimeZone(currentElement.getFirstChild().getNodeValue());
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_DATE_PATTERN)) {
					
					// Date pattern
					datePattern = currentElement.getFirstChild().getNodeValue();
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_OBJECT_SCHEMA)) {
					
					// Ajout du objectSchema
					objectSchemaConfigList.add(new ARCAGenSchemaObjectSchemaCfg(currentElement));
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_ACCOUNT_SCHEMA)) {
					
					// Account-schema
					accountConfig = new ARCAGenSchemaAccountCfg(currentElement);
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_APPLICATION_USER_CONTEXT_SCHEMA)) {
					
					// Application-user-context-schema
					applicationUserContextConfig = new ARCAGenSchemaApplicationUserContextCfg(currentElement);
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_GENERIC_ENTITY_DOMAIN_SCHEMA)) {
					
					// Generic-entity-domain-schema
					genericEntityDomainConfig = new ARCAGenSchemaGenericEntityDomainCfg(currentElement);
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_GENERIC_GROUP_SCHEMA)) {
					
					// Generic-group-schema
					genericGroupConfig = new ARCAGenSchemaGenericGroupCfg(currentElement);
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_PERSON_SCHEMA)) {
					
					// Person-schema
					personConfig = new ARCAGenSchemaPersonCfg(currentElement);
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_PERSON_MANAGEMENT_DOMAIN_SCHEMA)) {
					
					// Person-management-domain-schema
					personManagementDomainConfig = new ARCAGenSchemaPersonManagementDomainCfg(currentElement);
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_PERSON_SUPER_DOMAIN_SCHEMA)) {
					
					// Person-super-domain-schema
					personSuperDomainConfig = new ARCAGenSchemaPersonSuperDomainCfg(currentElement);
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_ROLE_SCHEMA)) {
					
					// Role-schema
					roleConfig = new ARCAGenSchemaRoleCfg(currentElement);
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_GROUP_SCHEMA)) {
					
					// Group-schema
					groupConfig = new ARCAGenSchemaGroupCfg(currentElement);
					
				} else {
					// Enfant inconnu : alerte, mais continue
					ARCALogService.alert("[Config] Loading /general/schema - Unexpected tag: " + elementName);
					
				}
			}
		}
	}

	/**
	 * @return Returns the accountConfig.
	 */
	public ARCAGenSchemaAccountCfg getAccountConfig() {
		
		// Null when account-schema is absent. A repeated tag builds a new sub-configuration that
		// replaces the earlier one, and all other single sub-configurations here follow the same
		// rule.
		return accountConfig;
	}
	
	/**
	 * @return Returns the applicationUserContextConfig.
	 */
	public ARCAGenSchemaApplicationUserContextCfg getApplicationUserContextConfig() {
		
		// Null when application-user-context-schema is absent.
		return applicationUserContextConfig;
	}
	
	/**
	 * @return Returns the creationDateAttributeName.
	 */
	public ARCAAttributeName getCreationDateAttributeName() {
		
		// Null when creation-date-attribute is absent; the last tag wins.
		return creationDateAttributeName;
	}
	
	/**
	 * @return Returns the datePattern.
	 */
	public String getDatePattern() {
		
		// Raw text of date-pattern. It is not compiled or checked here, so a bad pattern only
		// fails where it is used, and the value is null when the tag is absent.
		return datePattern;
	}
	
	/**
	 * @return Returns the genericEntityDomainConfig.
	 */
	public ARCAGenSchemaGenericEntityDomainCfg getGenericEntityDomainConfig() {
		
		// Null when generic-entity-domain-schema is absent.
		return genericEntityDomainConfig;
	}
	
	/**
	 * @return Returns the genericGroupConfig.
	 */
	public ARCAGenSchemaGenericGroupCfg getGenericGroupConfig() {
		
		// Null when generic-group-schema is absent.
		return genericGroupConfig;
	}
	
	/**
	 * @return Returns the groupConfig.
	 */
	public ARCAGenSchemaGroupCfg getGroupConfig() {
		
		// Null when group-schema is absent; it is distinct from the generic-group-schema
		// configuration.
		return groupConfig;
	}
	
	/**
	 * @return Returns the lastModificationDateAttributeName.
	 */
	public ARCAAttributeName getLastModificationDateAttributeName() {
		
		// Null when last-modification-date-attribute is absent; the last tag wins.
		return lastModificationDateAttributeName;
	}
	
	/**
	 * @return Returns the objectSchemaConfigList.
	 */
	public List getObjectSchemaConfigList() {
		
		// The only repeatable schema: one ARCAGenSchemaObjectSchemaCfg per object-schema tag, in
		// document order. The list is empty, not null, when there are none, and it is returned as
		// held.
		return objectSchemaConfigList;
	}
	
	/**
	 * @return Returns the personConfig.
	 */
	public ARCAGenSchemaPersonCfg getPersonConfig() {
		
		// Null when person-schema is absent.
		return personConfig;
	}
	
	/**
	 * @return Returns the personManagementDomainConfig.
	 */
	public ARCAGenSchemaPersonManagementDomainCfg getPersonManagementDomainConfig() {
		
		// Null when person-management-domain-schema is absent.
		return personManagementDomainConfig;
	}
	
	/**
	 * @return Returns the personSuperDomainConfig.
	 */
	public ARCAGenSchemaPersonSuperDomainCfg getPersonSuperDomainConfig() {
		
		// Null when person-super-domain-schema is absent.
		return personSuperDomainConfig;
	}
	
	/**
	 * @return Returns the roleConfig.
	 */
	public ARCAGenSchemaRoleCfg getRoleConfig() {
		
		// Null when role-schema is absent.
		return roleConfig;
	}
	
	/**
	 * @return Returns the timeZone.
	 */
	public TimeZone getTimeZone() {
		
		// Null when the time-zone tag is absent. TimeZone.getTimeZone gives GMT rather than
		// failing for an unrecognised ID, so a misspelt zone silently becomes GMT.
		return timeZone;
	}
}
