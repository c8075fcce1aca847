package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Service de génération de la configuration des
 * informations d'account.
 * 
 */
public class ARCAGenSchemaAccountCfg {

	/** Attributs accountExpirationDate */
	private static final String XML_TAG_ACCOUNT_EXPIRATION_DATE_ATTRIBUTE = "account-expiration-date-attribute";
	
	/** Attributs accountSuspended */
	private static final String XML_TAG_ACCOUNT_SUSPENDED_ATTRIBUTE = "account-suspended-attribute";
	
	/** Attributs accountSuspensionDate */
	private static final String XML_TAG_ACCOUNT_SUSPENSION_DATE_ATTRIBUTE = "account-suspension-date-attribute";
	
	/** Attributs accountSuspensionReason */
	private static final String XML_TAG_ACCOUNT_SUSPENSION_REASON_ATTRIBUTE = "account-suspension-reason-attribute";
	
	/** Attributs accountSuspensionWho */
	private static final String XML_TAG_ACCOUNT_SUSPENSION_WHO_ATTRIBUTE = "account-suspension-who-attribute";
	
	/** Attributs accountUnlockDate */
	private static final String XML_TAG_ACCOUNT_UNLOCK_DATE_ATTRIBUTE = "account-unlock-date-attribute";
	
	/** Attributs password */
	private static final String XML_TAG_PASSWORD_ATTRIBUTE = "password-attribute";
	
	/** Attributs passwordExpirationDate */
	private static final String XML_TAG_PASSWORD_EXPIRATION_DATE_ATTRIBUTE = "password-expiration-date-attribute";
	
	/** Attributs passwordHistory */
	private static final String XML_TAG_PASSWORD_HISTORY_ATTRIBUTE = "password-history-attribute";

	/** Attribut accountTypeReferential */
	private static final String XML_TAG_ACCOUNT_TYPE_REFERENTIAL = "account-type-referential";

	/** Attribut accountTypeRelation */
	private static final String XML_TAG_ACCOUNT_TYPE_RELATION = "account-type-relation";

	/** Attribut accountTypeIdAttribute */
	private static final String XML_TAG_ACCOUNT_TYPE_ID_ATTRIBUTE = "account-type-id-attribute";

	/** Date d'expiration des comptes */
	private ARCAAttributeName accountExpirationDateAttributeName;
	
	/** Compte suspendu */
	private ARCAAttributeName accountSuspendedAttributeName;
	
	/** Date de suspension */
	private ARCAAttributeName accountSuspensionDateAttributeName;
	
	/** Raison de la suspension */
	private ARCAAttributeName accountSuspensionReasonAttributeName;
	
	/** Acteur de la suspension */
	private ARCAAttributeName accountSuspensionWhoAttributeName;
	
	/** Date de fin de suspension */
	private ARCAAttributeName accountUnlockDateAttributeName;

	/** Password */
	private ARCAAttributeName passwordAttributeName;
	
	/** Date d'expiration du mot de passe */
	private ARCAAttributeName passwordExpirationDateAttributeName;
	
	/** Liste des mots de passe utilisés */
	private ARCAAttributeName passwordHistoryAttributeName;

	/** Référentiel des types de compte */
	private String accountTypeReferentialName;

	/** Relation entre compte et type */
	private ARCARelation accountTypeRelation;

	/** Identifiant du type de compte */
	private ARCAAttributeName accountTypeIdAttributeName;

	/**
	 * Constructeur.
	 * 
	 * @param rootElement : Element de la configuration.
	 */
	public ARCAGenSchemaAccountCfg(final Element rootElement) {
		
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
				if (elementName.equalsIgnoreCase(XML_TAG_ACCOUNT_EXPIRATION_DATE_ATTRIBUTE)) {
					
					// Date d'expiration des comptes
					accountExpirationDateAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_ACCOUNT_SUSPENDED_ATTRIBUTE)) {
					
					// Compte suspendu?
					accountSuspendedAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_ACCOUNT_SUSPENSION_DATE_ATTRIBUTE)) {
					
					// Date de la suspension
					accountSuspensionDateAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_ACCOUNT_SUSPENSION_REASON_ATTRIBUTE)) {
					
					// Raison de la suspension
					accountSuspensionReasonAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_ACCOUNT_SUSPENSION_WHO_ATTRIBUTE)) {
					
					// Acteur de la suspension
					accountSuspensionWhoAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_ACCOUNT_UNLOCK_DATE_ATTRIBUTE)) {
					
					// Date de fin de suspension
					accountUnlockDateAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_PASSWORD_ATTRIBUTE)) {
					
					// Mot de passe
					passwordAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_PASSWORD_EXPIRATION_DATE_ATTRIBUTE)) {
					
					// Date d'expiration du mot de passe
					passwordExpirationDateAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_PASSWORD_HISTORY_ATTRIBUTE)) {
					
					// Liste des mots de passe utilisés
					passwordHistoryAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_ACCOUNT_TYPE_REFERENTIAL)) {

					// Référentiel des types de compte
					accountTypeReferentialName = currentElement.getFirstChild().getNodeValue();

				} else if (elementName.equalsIgnoreCase(XML_TAG_ACCOUNT_TYPE_RELATION)) {

					// Relation entre compte et type
					accountTypeRelation = new ARCARelation(currentElement.getFirstChild().getNodeValue());
					
				} else if (elementName.equalsIgnoreCase(XML_TAG_ACCOUNT_TYPE_ID_ATTRIBUTE)) {

					// Identifiant du type de compte
					accountTypeIdAttributeName = new ARCAAttributeName(currentElement.getFirstChild().getNodeValue());
					
				} else {
					// Enfant inconnu : alerte, mais continue
					ARCALogService.alert("[Config] Loading /general/schema/account-schema - Unexpected tag: " + elementName);
				}
			}
		}
	}

	/**
	 * @return Returns the accountExpirationDateAttributeName.
	 */
	public ARCAAttributeName getAccountExpirationDateAttributeName() {
		// Null when the tag is absent; when a tag repeats, the last one wins. The name comes from
		// the element's first child node only, so surrounding whitespace in the text is kept. The
		// same rules apply to every getter of this class.
		return accountExpirationDateAttributeName;
	}
	
	/**
	 * @return Returns the accountSuspendedAttributeName.
	 */
	public ARCAAttributeName getAccountSuspendedAttributeName() {
		// Null when account-suspended-attribute is absent.
		return accountSuspendedAttributeName;
	}
	
	/**
	 * @return Returns the accountSuspensionDateAttributeName.
	 */
	public ARCAAttributeName getAccountSuspensionDateAttributeName() {
		// Null when account-suspension-date-attribute is absent.
		return accountSuspensionDateAttributeName;
	}
	
	/**
	 * @return Returns the accountSuspensionReasonAttributeName.
	 */
	public ARCAAttributeName getAccountSuspensionReasonAttributeName() {
		// Null when account-suspension-reason-attribute is absent.
		return accountSuspensionReasonAttributeName;
	}
	
	/**
	 * @return Returns the accountSuspensionWhoAttributeName.
	 */
	public ARCAAttributeName getAccountSuspensionWhoAttributeName() {
		// Null when account-suspension-who-attribute is absent.
		return accountSuspensionWhoAttributeName;
	}

	/**
	 * @return Returns the accountTypeIdAttributeName.
	 */
	public ARCAAttributeName getAccountTypeIdAttributeName() {
		// Null when account-type-id-attribute is absent; it is read together with the referential
		// and relation below.
		return accountTypeIdAttributeName;
	}

	/**
	 * @return Returns the accountTypeReferentialName.
	 */
	public String getAccountTypeReferentialName() {
		// Unlike the other values, this is the raw text of the tag, not wrapped in
		// ARCAAttributeName, and it is not checked here.
		return accountTypeReferentialName;
	}
	
	/**
	 * @return Returns the accountTypeRelation.
	 */
	public ARCARelation getAccountTypeRelation() {
		// Built from the tag text with the same type as ARCAGenRelationCfg.getRelation, so it can
		// be compared with the names declared under /general/relations.
		return accountTypeRelation;
	}
	
	/**
	 * @return Returns the accountUnlockDateAttributeName.
	 */
	public ARCAAttributeName getAccountUnlockDateAttributeName() {
		// Null when account-unlock-date-attribute is absent.
		return accountUnlockDateAttributeName;
	}
	
	/**
	 * @return Returns the passwordAttributeName.
	 */
	public ARCAAttributeName getPasswordAttributeName() {
		// Holds only the name of the attribute, never a password value.
		return passwordAttributeName;
	}
	
	/**
	 * @return Returns the passwordExpirationDateAttributeName.
	 */
	public ARCAAttributeName getPasswordExpirationDateAttributeName() {
		// Null when password-expiration-date-attribute is absent.
		return passwordExpirationDateAttributeName;
	}
	
	/**
	 * @return Returns the passwordHistoryAttributeName.
	 */
	public ARCAAttributeName getPasswordHistoryAttributeName() {
		// Null when password-history-attribute is absent.
		return passwordHistoryAttributeName;
	}
	
}
