package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * L'objet <i>PersonModel</i> encapsule un objet {@link Person} et fournit les méthodes
 * permettant d'en manipuler les données. Par ailleurs, un <i>PersonModel</i> contient
 * l'IPN de la personne, qui ne peut être défini que lorsque le modèle n'est associé
 * à aucun objet {@link Person} d'origine.
 * <p>
 * La modification des informations peut se faire via des <i>setters</i>.
 * <p>
 * La classe associée est <i>com.pelderio.arca.Person</i>.
 * <p>
 * Les préférences de langue sont initialisées à partir de l'attribut
 * <i>preferredlanguage</i> de l'objet {@link Person} d'origine ; les valeurs
 * illégales sont ignorées. En l'absence d'objet d'origine, la liste des
 * préférences de langues est vide.
 */
public class PersonModel extends ARCAObjectModel
{
	private PersonSuperDomain personSuperDomain;
	private String ipn;
	/**
	 * Holds Locale objects with an empty country, in preference order and without duplicates.
	 * append adds at the end, insert adds at the head.
	 */
	private List preferredLanguageList;


/**
 * Constructeur.
 * Permet de créer un objet PersonModel à partir d'un objet Person.
 * 
 * @param mgr le gestionnaire de contexte
 * @param person l'objet Person
 * @param subProperties propriétés de l'objet
 * @throws ARCASystemException erreur applicative
 */
PersonModel(ARCAContextManager mgr, Person person, Properties subProperties) throws ARCASystemException
{
	super(mgr, person, null, subProperties);
	this.personSuperDomain = person.getPersonSuperDomain();
	// init relies on sourceObject having been set by the super constructor. That value decides
	// whether data is loaded from the person or left empty.
	init();
	}


/**
 * Constructeur.
 * Crée un modèle vide pour un type de PersonSuperDomain donné.
 * 
 * @param mgr le gestionnaire de contexte
 * @param personSuperDomain référence du domaine de l'objet
 * @param subProperties propriétés de l'objet
 * @throws ARCASystemException erreur applicative
 */
PersonModel(ARCAContextManager mgr, PersonSuperDomain personSuperDomain, Properties subProperties) throws ARCASystemException
{
	super(mgr, null, subProperties);
	this.personSuperDomain = personSuperDomain;
	init();
	}


/**
 * Ajoute la langue spécifiée à la fin de la liste des préférences de langue de l'objet.
 * Si la liste contient déjà cette préférence, la liste reste inchangée.
 * 
 * @param lang préférence de langue (ISO639 - ISO639-2)
 * @throws ARCAObjectModelException erreur de modèle
 */
public void appendPreferredLanguage(String lang) throws ARCAObjectModelException
{
	// Trimming and lower-casing let " FR " match "fr" in isoLanguageSet. A null lang throws
	// NullPointerException before any check.
	lang = lang.trim().toLowerCase();
	if(!isoLanguageSet.contains(lang))
	{
		ARCALogService.warning(getClass().getName() + ".appendPreferredLanguage() - lang : " + lang + " - Valeur illégale");
		throw new ARCADataFormatException();
		}
	// The country is always empty, so contains and remove match on the language code alone.
	Locale locale = new Locale(lang, EMPTY_STRING);
	// A duplicate keeps its existing position and is not moved to the end.
	if(!preferredLanguageList.contains(locale))
		preferredLanguageList.add(locale);
	}


/**
 * {@InheritDoc}
 */
void fillFlatObjectModelFromModel(ARCAFlatObjectModel flatObjectModel) throws ARCASystemException
{
	super.fillFlatObjectModelFromModel(flatObjectModel);
	String[] preferredLanguagesArray = getPreferredLanguagesAsISO639Codes();
	String preferredLanguagesString = ARCAUtil.formatStringArray(preferredLanguagesArray, ',');
	// Writes the attribute only when the formatted string is non-null.
	if(preferredLanguagesString != null)
		flatObjectModel.addAttribute(ARCAAttributeName.ATT_PREFERREDLANGUAGE, preferredLanguagesString);
	}


/**
 * Renvoie l'IPN de l'objet.
 * 
 * @return l'IPN de l'objet, une chaîne vide si l'IPN n'est pas défini
 */
public String getIPN()
{
	// EMPTY_STRING for a model without a source until setIPN is called. Otherwise the value read
	// from the person.
	return ipn;
	}


/**
 * Renvoie une référence vers l'objet {@link Person} d'origine du modèle courant.
 * <br>
 * Remarque : l'objet retourné peut être <b>null</b>.
 * 
 * @return une référence vers l'objet {@link Person} d'origine
 */
public Person getPerson()
{
	// Null for a model built from a PersonSuperDomain until setPerson is called.
	return (Person)sourceObject;
	}


/**
 * Renvoie une référence de domaine de la personne.
 * 
 * @return une référence de domaine de la personne
 */
public PersonSuperDomain getPersonSuperDomain()
{
	return personSuperDomain;
	}


/**
 * Retourne la liste des préférences de langues sous la forme d'un tableau de codes ISO639.
 * <br>
 * Le tableau est vide si aucune préférence n'est spécifiée.
 * 
 * @return la liste des préférences de langues
 */
public String[] getPreferredLanguagesAsISO639Codes()
{
	// Returns the shared constant, not a new array.
	if(preferredLanguageList.isEmpty())
		return EMPTY_STRING_ARRAY;
	String[] preferedLanguageArray = new String[preferredLanguageList.size()];
	for(int i = 0; i < preferredLanguageList.size(); i++)
	{
		Locale locale = (Locale)preferredLanguageList.get(i);
		// Keeps list order, so preferences [fr, en] give {"fr", "en"}.
		preferedLanguageArray[i] = locale.getLanguage();
		}
	return preferedLanguageArray;
	}


/**
 * Retourne la liste des préférences de langues sous la forme d'un tableau de locales.
 * <br>
 * Le tableau est vide si aucune préférence n'est spécifiée.
 * 
 * @return la liste des préférences de langues
 */
public Locale[] getPreferredLanguagesAsLocales()
{
	if(preferredLanguageList.isEmpty())
		return EMPTY_LOCALE_ARRAY;
	Locale[] preferedLanguageArray = new Locale[preferredLanguageList.size()];
	return (Locale[])preferredLanguageList.toArray(preferedLanguageArray); 
	}


/**
 * Insère la langue spécifiée en tête de la liste des préférences de langue de l'objet.
 * Si la liste contient déjà cette préférence, la liste reste inchangée.
 * 
 * @param lang préférence de langue (ISO639 - ISO639-2)
 * @throws ARCAObjectModelException erreur de modèle
 */
public void insertPreferredLanguage(String lang) throws ARCAObjectModelException
{
	lang = lang.trim().toLowerCase();
	if(!isoLanguageSet.contains(lang))
	{
		ARCALogService.warning(getClass().getName() + ".insertPreferredLanguage() - lang : " + lang + " - Valeur illégale");
		throw new ARCADataFormatException();
		}
	Locale locale = new Locale(lang, EMPTY_STRING);
	// A duplicate is not moved to the head, so inserting an existing language does not raise its
	// priority.
	if(!preferredLanguageList.contains(locale))
		preferredLanguageList.add(0, locale);
	}


/**
 * Supprime toutes les préférences de langue de l'objet.
 * 
 * @throws ARCAObjectModelException erreur de modèle
 */
public void removeAllPreferredLanguages() throws ARCAObjectModelException
{
	preferredLanguageList.clear();
	}


/**
 * Supprime la langue spécifiée de la liste des préférences de langue de l'objet.
 * Si la liste ne contient pas cette préférence, la liste reste inchangée.
 * 
 * @param lang préférence de langue (ISO639 - ISO639-2)
 * @throws ARCAObjectModelException erreur de modèle
 */
public void removePreferredLanguage(String lang) throws ARCAObjectModelException
{
	lang = lang.trim().toLowerCase();
	// Removal also validates the code, so an unknown code throws instead of being a no-op.
	if(!isoLanguageSet.contains(lang))
	{
		ARCALogService.warning(getClass().getName() + ".removePreferredLanguage() - lang : " + lang + " - Valeur illégale");
		throw new ARCADataFormatException();
		}
	Locale locale = new Locale(lang, EMPTY_STRING);
	preferredLanguageList.remove(locale);
	}


/**
 * Définit l'IPN de l'objet. L'opération est interdite si le modèle
 * possède un objet d'origine.
 * 
 * @param ipn l'IPN de l'objet
 * @throws ARCAObjectModelException erreur de modèle
 */
public void setIPN(String ipn) throws ARCAObjectModelException
{
	// An IPN can only be set while there is no source object. A later setPerson replaces it with
	// the person's IPN.
	if(sourceObject != null)
	{
		ARCALogService.warning(getClass().getName() + ".setIPN() - Opération interdite en modification");
		throw new ARCAUnauthorizedlOperationException();
		}
	// Stored trimmed. A null ipn throws NullPointerException.
	this.ipn = ipn.trim();
	}


/**
 * {@InheritDoc}
 */
public String toString() 
{
	StringBuffer sb = new StringBuffer();
	sb.append(super.toString());
	String[] preferredLanguagesArray = getPreferredLanguagesAsISO639Codes();
	String preferredLanguagesString = ARCAUtil.formatStringArray(preferredLanguagesArray, ',');
	if(preferredLanguagesString != null)
	{
		sb.append("{ attributeName='");
		sb.append(ARCAAttributeName.ATT_PREFERREDLANGUAGE.toString());
		sb.append("' value='");
		sb.append(preferredLanguagesString);
		sb.append("' }");
		}
	return sb.toString();
	}


/** 
 * Initialise l'IPN et les préférences de langue à partir de l'objet d'origine,
 * ou avec des valeurs vides en l'absence d'objet d'origine.
 * 
 * @throws ARCASystemException erreur système
 */
private void init() throws ARCASystemException
{
	// Both branches build a new list, so re-running init from setPerson discards any preferences
	// added before.
	if(sourceObject == null)
	{
		ipn = EMPTY_STRING;
		preferredLanguageList = new ArrayList();
		}
	else
	{
		Person person = (Person)sourceObject;
		setAttributesValues();
		ipn = person.getIPN();
		preferredLanguageList = new ArrayList();
		String[] preferredLanguageISO639Array = ARCAUtil.parseStringToArray(person.getStringAttribute(ARCAAttributeName.ATT_PREFERREDLANGUAGE), ",");
		if(preferredLanguageISO639Array != null)
			for(int i = 0; i < preferredLanguageISO639Array.length; i++)
				try
				{
					// Each code goes through the same validation as the public method. Invalid
					// codes are dropped and repeated ones collapse, so "fr,xx,FR" gives [fr] if xx
					// is not a known code.
					appendPreferredLanguage(preferredLanguageISO639Array[i]);
					}
				catch(ARCAObjectModelException laoe)
				{
					// Mauvaise préférence de langue...
					}
		}
	}	


/**
 * Définit l'objet d'origine du modèle courant.
 * 
 * @throws ARCASystemException erreur système
 * @throws ARCAObjectModelException l'objet d'origine est déjà défini
 */
void setPerson(Person person) throws ARCASystemException, ARCAObjectModelException
{
	// The source can be attached only once. init then reloads the IPN and languages from the
	// person, replacing earlier values.
	if(sourceObject != null)
	{
		ARCALogService.warning(getClass().getName() + ".setPerson() - Opération interdite en modification");
		throw new ARCAUnauthorizedlOperationException();
		}
	sourceObject = person;
	init();
	}
	
	
}
