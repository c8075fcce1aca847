package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.internal.ObjectSchemaInfo;
import com.pelderio.arca.types.ByteArray;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import netscape.ldap.LDAPAttribute;

/**
 * Lecteur d'attributs d'objets du modèle objet ARCA.
 */
public abstract class ARCAObjectReader extends ARCAReader {

	/**
	 * Case-insensitive order on display names; any non-ARCAObject element throws
	 * ClassCastException.
	 */
	private static class ARCAObjectComparator implements Comparator {
		
		ARCAObjectComparator() {
			super();
		}
		
		private int compare(ARCAObject object1, ARCAObject object2) {
			return object1.getDisplayName().compareToIgnoreCase(object2.getDisplayName());
		}

		public int compare(Object o1, Object o2) {
			return compare((ARCAObject) o1, (ARCAObject) o2);
		}
		
	}
	
	/**
	 * Only attribute subtypes starting with this exact, case-sensitive prefix count as languages.
	 */
	private static final String LANG_PREFIXE = "lang-";
	
	/**
	 * L'object qui gère les droits.
	 */
	protected VisibilityManager visibilityManager;
	
	/**
	 * Seule instanciation possible avec les paramètres d'initialisation.
	 * @param mgr Pour gérer l'objet dans le contexte demandé.
	 * @param userSession Pour gérer les droits dans le contexte demandé.
	 */
	protected ARCAObjectReader(ARCAContextManager mgr, ARCAUserSession userSession) {
		super(mgr, userSession);
		visibilityManager = userSession.getVisibilityManager();
	}
	
	/**
	 * Retourne la liste des langues pour lesquelles l'attribut demandé est connu.
	 * Liste vide si l'attribut n'est pas défini pour des langues.
	 * @param attributeName Nom de l'attribut multi-langues.
	 * @return La liste des langues.
	 */
	public String[] getAvailableLanguagesOf(ARCAObject object, ARCAAttributeName attributeName) {
		
		// Created only when a language is found, so the no-language case returns the shared
		// EMPTY_STRING_ARRAY.
		List languageList = null;
		
		Enumeration attributes = object.getAttributeSet().getAttributes();
		while (attributes.hasMoreElements()) {
			LDAPAttribute attribute = (LDAPAttribute) attributes.nextElement();
			// Matches on the base name so every language variant of the attribute is seen;
			// variants without values are skipped.
			if (attributeName.equals(new ARCAAttributeName(attribute.getBaseName())) && attribute.size() > 0) {
				// Subtypes such as "lang-fr" and "lang-fr-ca" both give "fr", so the result can
				// hold duplicates.
				String lang = getLangFromSubType(attribute.getLangSubtype());
				if (lang != null) {
					if (languageList == null)
						languageList = new ArrayList();
					languageList.add(lang);
				}
			}
		}
		
		// non, il n'y a pas de langue pour l'objet
		if (languageList == null)
			return EMPTY_STRING_ARRAY;
		
		// oui, l'attribut possède des langues
		String[] languageArray = new String[languageList.size()];
		return (String[]) languageList.toArray(languageArray);
		
	}
	
	/**
	 * Retourne la valeur de l'attributeName demandé.
	 * @param attributeName Nom de l'attribut dont il faut retourner la valeur.
	 * @return La valeur de l'attribut.
	 */
	public ByteArray getBinaryAttributeOf(ARCAObject object, ARCAAttributeName attributeName) {
		return object.getBinaryAttribute(attributeName);
	}
	
	/**
	 * Retourne un comparator sur le display name des objets.
	 * @return Un comparator sur le display name.
	 */
	public Comparator getComparator() {
		// Built once and cached in the inherited field.
		if (comparator == null)
			comparator = new ARCAObjectComparator();
		return comparator;
	}
	
	/**
	 * Retourne le DisplayName pour l'objet désigné.
	 * En prenant en compte la langue transitoire, sinon les langues préférées de l'utilisateur,
	 * sinon la valeur sans langue, sinon le Name.
	 * @param object un ARCAObject
	 * @return Le DisplayName de l'objet.
	 */
	protected String getDisplayNameOf(ARCAObject object) {

		ObjectSchemaInfo objectSchemaInfo = mgr.getObjectSchemaInfoManager().getObjectSchemaInfo(object.getClass());

		// With a transient language, the user's preferred languages are never consulted, not even
		// as a fallback.
		if (userSession.hasTransientPreferredLanguage()) {
			// Mise à jour de résultats locaux transitoirement
			// avec la preference utilisateur de langue
			String value = object.getStringAttribute(objectSchemaInfo.getDisplayNameAttributeName(), userSession.getTransientPreferredLanguage(), false);
			// An empty string counts as absent; the calls here need a non-null result.
			if (value.length() > 0)
				return value;

			// Mise à jour de résultats locaux transitoirement
			// avec l'absence de langue ou AU DEFAULT
			value = getNoLangValue(object, objectSchemaInfo.getDisplayNameAttributeName());
			if (value.length() > 0)
				return value;
			
			// récupération de la valeur AU DEFAULT
			return getNameOf(object);

		}
		
		// When disabled, lookup goes straight to the no-language value.
		if (useUserPreferredLanguages) {
			// Comportement par défaut
			String[] userPreferredLanguages = userSession.getUser().getPreferredLanguages();
			// Earlier languages in the array take priority; the first non-empty value wins.
			if (userPreferredLanguages != null && userPreferredLanguages.length > 0) {
				for (int i = 0; i < userPreferredLanguages.length; i++) {
					String value = object.getStringAttribute(objectSchemaInfo.getDisplayNameAttributeName(), userPreferredLanguages[i], false);
					if (value.length() > 0)
						return value;
				}
			}
		}
		
		// tenter de récupérer une valeur sans langue spécifiée
		String value = getNoLangValue(object, objectSchemaInfo.getDisplayNameAttributeName());
		if (value.length() > 0)
			return value;
		
		// récupération de la valeur AU DEFAULT
		return getNameOf(object);
		
	}
	
	/**
	 * Retourne le DisplayName pour l'objet désigné et la langue.
	 * @param lang Une langue ISO-639.
	 * @return Le DisplayName de l'objet.
	 */
	protected String getDisplayNameOf(ARCAObject object, String lang) {
		
		// A null lang falls back to the object's own display name; otherwise only that language is
		// tried, with no fallback chain.
		if (lang == null)
			return object.getDisplayName();
		
		ObjectSchemaInfo objectSchemaInfo = mgr.getObjectSchemaInfoManager().getObjectSchemaInfo(object.getClass());
		
		return object.getStringAttribute(objectSchemaInfo.getDisplayNameAttributeName(), lang);

	}
	
	/**
	 * Returns a lowercase two-letter code or null. Examples: "lang-fr" gives "fr", "lang-EN-us"
	 * gives "en", "lang-f" gives null with a warning, "Lang-fr" gives null.
	 */
	private String getLangFromSubType(String langSubType) {
		
		if (langSubType == null)
			return null;
		
		if (!langSubType.startsWith(LANG_PREFIXE)) {
			ARCALogService.warning(this.getClass().getName() + ".getLangFromSubType() - langSubType n'a pas le pr\u00e9fixe " + LANG_PREFIXE + " : " + langSubType);
			return null;
		}
		
		final int langCodeLength = 2;
		final int langSubTypeCodePrefixe = LANG_PREFIXE.length();
		
		String lang = langSubType.substring(langSubTypeCodePrefixe);
		
		if (lang.length() < langCodeLength) {
			ARCALogService.warning(this.getClass().getName() + ".getLangFromSubType() - Longueur du code lang incorrecte - lang=" + lang);
			return null;
		}
		
		// Keeps only the first two characters, dropping any region part.
		if (lang.length() > langCodeLength)
			return lang.substring(0, langCodeLength).toLowerCase();
		
		return lang.toLowerCase();

	}
	
	/**
	 * Retourne le Name pour l'objet désigné.
	 * En prenant en compte la langue transitoire, sinon les langues préférées de l'utilisateur,
	 * sinon la valeur sans langue.
	 * @param object un ARCAObject
	 * @return Le Name de l'objet.
	 */
	protected String getNameOf(ARCAObject object) {

		ObjectSchemaInfo objectSchemaInfo = mgr.getObjectSchemaInfoManager().getObjectSchemaInfo(object.getClass());

		// Unlike getDisplayNameOf, there is no further fallback here, so the result may be
		// EMPTY_STRING.
		if (userSession.hasTransientPreferredLanguage()) {

			// Mise à jour de résultats locaux transitoirement
			// avec la preference utilisateur de langue
			String value = object.getStringAttribute(objectSchemaInfo.getNameAttributeName(), userSession.getTransientPreferredLanguage(), false);
			if (value.length() > 0)
				return value;
			
			// Mise à jour de résultats locaux transitoirement
			// avec l'absence de langue ou AU DEFAULT
			return getNoLangValue(object, objectSchemaInfo.getNameAttributeName());

		}
		
		if (useUserPreferredLanguages) {
			// Comportement par défaut
			String[] userPreferredLanguages = userSession.getUser().getPreferredLanguages();
			if (userPreferredLanguages != null && userPreferredLanguages.length > 0) {
				for (int i = 0; i < userPreferredLanguages.length; i++) {
					String value = object.getStringAttribute(objectSchemaInfo.getNameAttributeName(), userPreferredLanguages[i], false);
					if (value.length() > 0)
						return value;
				}
			}
		}

		
		// tenter de récupérer une valeur sans langue spécifiée (peut être AU DEFAULT)
		return getNoLangValue(object, objectSchemaInfo.getNameAttributeName());
			
	}
	
	/**
	 * Retourne le Name pour l'objet désigné et la langue.
	 * @param object un ARCAObject
	 * @param lang Une langue ISO-639.
	 * @return Le Name de l'objet.
	 */
	protected String getNameOf(ARCAObject object, String lang) {
		
		// A null lang defers to the object's own name; otherwise only that language is read.
		if (lang == null)
			return object.getName();
		
		ObjectSchemaInfo objectSchemaInfo = mgr.getObjectSchemaInfoManager().getObjectSchemaInfo(object.getClass());
		
		return object.getStringAttribute(objectSchemaInfo.getNameAttributeName(), lang);

	}
	
	/**
	 * <p>
	 * Renvoi, une chaine de caraceteres, contenue dans un attribut mono valué de l'objet
	 * </p>
	 * <p>
	 * Sans valeur sans langue, recherche une valeur dans les langues spéciales.
	 * </p>
	 * @param object : L'objet dont on doit lire la chaine de caractéres.
	 * @param attributeName : Le nom de l'attribut associé à la chaine de caractères.
	 */
	protected String getNoLangValue(ARCAObject object, ARCAAttributeName attributeName) {
		
		// Fallback sans donner la langue
		
		String noLangValue = object.getStringAttribute(attributeName);
		
		// Extra languages are tried only when no plain value exists, in array order, and the first
		// non-empty one wins.
		if (noLangValue.length() == 0) {
			
			// recherche d'une valeur langue spéciale
			for (int i = 0; i < extraLanguageArray.length; i++) {
				String value = object.getStringAttribute(attributeName, extraLanguageArray[i], false);
				if (value.length() > 0)
					return value;
			}
			
			return EMPTY_STRING;

		}
		
		return noLangValue;
		
	}
	
	/**
	 * <p>
	 * Renvoi les chaines de caracteres contenues dans un attribut multi valué de l'objet
	 * </p>
	 * <p>
	 * Sans valeur sans langue, recherche des valeurs dans les langues spéciales.
	 * </p>
	 * @param object : L'objet dont on doit lire les chaines de caractéres.
	 * @param attributeName : Le nom de l'attribut associé aux chaines de caractères.
	 */
	private String[] getNoLangValues(ARCAObject object, ARCAAttributeName attributeName) {
		
		// Fallback sans donner la langue
		
		String[] noLangValues = object.getStringAttributeArray(attributeName);
		
		// Same order as getNoLangValue, but a language counts only if it has at least one value.
		if (noLangValues.length == 0) {
			
			// recherche d'une valeur langue spéciale
			for (int i = 0; i < extraLanguageArray.length; i++) {
				String[] values = object.getStringAttributeArray(attributeName, extraLanguageArray[i], false);
				if (values.length > 0)
					return values;
			}
			
			return EMPTY_STRING_ARRAY;

		}
		
		return noLangValues;
		
	}
	
	/**
	 * <p>
	 * Retourne un tableau de chaines de caractères, représentant une propriété multivaluée de l'objet courant.<br>
	 * Ne retourne aucun objet s'il n'y a pas de valeur pour l'objet courant pour l'attribut demandé.
	 * Jamais d'exception.
	 * </p>
	 * <p>
	 * La langue transitoire de la session est utilisée en priorité, sinon les langues préférées de l'utilisateur.
	 * </p>
	 * @param attributeName Nom de l'attribut multi-valué dont il faut retourner les valeurs.
	 * @return Le tableau des valeurs de l'attribut multi-valué du genre &lt;'a.b.c', 'a.b.d'>.
	 */
	public String[] getStringAttributeArrayOf(ARCAObject object, ARCAAttributeName attributeName) {
		
		// The transient language replaces the user's preferred languages entirely; it does not
		// precede them.
		if (userSession.hasTransientPreferredLanguage()) {
			// Mise à jour de résultats locaux transitoirement
			// avec la preference utilisateur de langue
			String[] values = object.getStringAttributeArray(attributeName, userSession.getTransientPreferredLanguage(), false);
			if (values.length > 0)
				return values;
			
			// Mise à jour de résultats locaux transitoirement
			// avec l'absence de langue ou AU DEFAULT
			return getNoLangValues(object, attributeName);
		}
		
		if (useUserPreferredLanguages) {
			// Comportement par défaut
			// récupération des langues en fonction de la localisation
			String[] userPreferredLanguages = userSession.getUser().getPreferredLanguages();
			if (userPreferredLanguages != null && userPreferredLanguages.length > 0) {
				for (int i = 0; i < userPreferredLanguages.length; i++) {
					String[] values = object.getStringAttributeArray(attributeName, userPreferredLanguages[i], false);
					if (values.length > 0)
						return values;
				}
			}
		}
		
		// tenter de récupérer une valeur sans langue spécifiée
		return getNoLangValues(object, attributeName);
		
	}
	
	/**
	 * Retourne un ensemble de chaine de caractères, représentant un attribut multivalué.
	 * Ne retourne aucun objet s'il n'y a pas de valeur pour l'objet courant
	 * pour l'attribut demandé.
	 * Jamais d'exception.
	 * @param attributeName Nom de l'attribut multi-valué dont il faut retourner les valeurs.
	 * @return Un tableau des valeurs de l'attribut multi-valué.
	 */
	public String[] getStringAttributeArrayOf(ARCAObject object, ARCAAttributeName attributeName, String lang) {
		// A null lang reads the plain values, with no extra-language fallback.
		if (lang == null)
			return object.getStringAttributeArray(attributeName);
		else
			return object.getStringAttributeArray(attributeName, lang);
	}

	/**
	 * <p>
	 * Retourne la valeur de l'attribut multi-langue demandé pour l'objet.<br>
	 * Jamais d'exception.
	 * </p>
	 * <p>
	 * Prends en compte l'absence d'indication de langue pour la recherche.<br>
	 * Peut retourner une récupération avec plusieurs tentatives de trouver un attribut.<br>
	 * Utilise la langue de l'utilisateur transitoire plutot que la langue par défaut de la session.
	 * </p>
	 * @param attributeName Nom de l'attribut multi-langues.
	 * @return La valeur de l'attribut.
	 */
	public String getStringAttributeOf(ARCAObject object, ARCAAttributeName attributeName) {
		
		// Same lookup order as getStringAttributeArrayOf, applied to a single value.
		if (userSession.hasTransientPreferredLanguage()) {
			// récupération de la valeur associée à la langue préférée de l'utilisateur
			String value = object.getStringAttribute(attributeName, userSession.getTransientPreferredLanguage(), false);
			if (value.length() > 0)
				return value;
			// récupération de la valeur AU DEFAULT ou langue spéciale
			return getNoLangValue(object, attributeName);
		}
		
		if (useUserPreferredLanguages) {
			// récupération des langues en fonction de la localisation
			String[] userPreferredLanguages = userSession.getUser().getPreferredLanguages();
			if (userPreferredLanguages != null && userPreferredLanguages.length > 0) {
				for (int i = 0; i < userPreferredLanguages.length; i++) {
					String value = object.getStringAttribute(attributeName, userPreferredLanguages[i], false);
					if (value.length() > 0)
						return value;
				}
			}
		}
		
		// Comportement de repli attendu
		return getNoLangValue(object, attributeName);
		
	}
	
	/**
	 * Retourne la valeur de l'attribut multi-langue demandé pour l'objet.<br>
	 * Sans langue, retourne la valeur de l'attribut sans langue.
	 * @param attributeName Nom de l'attribut multi-langues.
	 * @param lang Une langue ISO-639.
	 * @return La valeur de l'attribut.
	 */
	public String getStringAttributeOf(ARCAObject object, ARCAAttributeName attributeName, String lang) {
		// A null lang reads only the plain value, without the extra-language fallback of
		// getNoLangValue.
		if (lang == null)
			return object.getStringAttribute(attributeName);
		else
			return object.getStringAttribute(attributeName, lang);
	}

	/**
	 * @param attributeName Nom de l'attribut dont il faut retourner la valeur.
	 * @return La valeur de l'attribut date.
	 */
	public Date getDateAttributeOf(ARCAObject object, ARCAAttributeName attributeName) {
		return object.getDateAttribute(attributeName);
	}
	
}
