package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.Properties;

class PersonModelPreferredLanguagePlugin extends ARCAObjectModelBasicPlugin
{


/**
 * Constructeur.
 * Le plug-in recopie la liste des préférences de langues du modèle dans l'attribut
 * <i>preferredlanguage</i> de l'objet. Les propriétés d'initialisation ne sont pas utilisées.
 * 
 * @param mgr le gestionnaire de contexte
 * @param objectClass classe d'application de l'objet cible de l'invocation
 * @param identityProperties identification complémentaire de l'objet
 * @param subProperties propriétés de l'objet
 * @param initProperties propriétés d'initialisation du plug-in
 */
public PersonModelPreferredLanguagePlugin(
	ARCAContextManager mgr, 
	Class objectClass,  
	Properties identityProperties, 
	Properties subProperties, 
	Properties initProperties) 
{
	// initProperties is accepted but never read.
	super(mgr, objectClass, identityProperties, subProperties);
	}


/**
 * The model must be a PersonModel, otherwise the cast throws ClassCastException. With no
 * preferences the attribute is removed. Otherwise it is written comma-separated, the separator
 * PersonModel.init parses back.
 */
public void invoke(ARCAObjectModel objectModel, ARCAUserSession userSession) 
		throws ARCASystemException, ARCAObjectModelException, ARCADirectoryException
{
	PersonModel personModel = (PersonModel)objectModel;
	String[] preferredLanguagesArray = personModel.getPreferredLanguagesAsISO639Codes();
	if(preferredLanguagesArray.length == 0)
	{
		//
		// L'objet ne possède pas de préférence de langue
		// Il faut ôter son attribut associé s'il est présent.
		//
		if(personModel.hasProtectedStringAttributeValue(ARCAAttributeName.ATT_PREFERREDLANGUAGE))
			personModel.removeProtectedStringAttribute(ARCAAttributeName.ATT_PREFERREDLANGUAGE);
		}
	 else
			personModel.setProtectedAttributeValue(
				ARCAAttributeName.ATT_PREFERREDLANGUAGE, 
				ARCAUtil.formatStringArray(preferredLanguagesArray, ','));
	}
	

}
