package com.pelderio.arca;

import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectSchemaInfo;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;
import netscape.ldap.util.DN;

/**
 * Base class for the factories. Only the two-argument constructor fills objectDITInfo,
 * objectSchemaInfo and baseDN. isExpectedObject needs all three, so it works only on factories
 * built that way.
 */
abstract class ARCAObjectFactory
{
	//=========================================================
	//			VARIABLES MEMBRES
	//=========================================================
	protected ObjectDITInfo	objectDITInfo;
	protected ObjectSchemaInfo			objectSchemaInfo;
	protected DN				baseDN;
	
	/**
	 * Référence au gestionnaire des contextes.
	 */
	protected ARCAContextManager mgr;
	
	//=========================================================
	//			CONSTRUCTEURS 
	//=========================================================
	/**
	 * Constructeur. Initialise la variable membre mgr
	 * @param mgr Référence au gestionnaire des contextes
	 */
	protected ARCAObjectFactory(ARCAContextManager mgr)
	{
		this.mgr = mgr;
	}

	/**
	 * Constructeur
	 * @param mgr Pointeur vers le gestionnaire des contextes
	 * @param objectClass Classe des objets manipulés avec cette factory 
	 */
	protected ARCAObjectFactory(ARCAContextManager mgr, Class objectClass)
	{
		this.mgr = mgr;

		// Récupération des informations DITInfo sur l'objet
		this.objectDITInfo = mgr.getObjectDITInfoManager().getObjectDITInfo(objectClass);

		// Récupération des informations SchemaInfo sur l'objet
		this.objectSchemaInfo = mgr.getObjectSchemaInfoManager().getObjectSchemaInfo(objectClass);
		
		// The base DN is parsed once here and reused by every isExpectedObject call.
		this.baseDN = new DN(objectDITInfo.getBaseId().toString());
	}

	//=========================================================
	// TYPE :	PROTECTED METHODS
	// DESCRIPTION : Renvoi true si l'entrée possède la classe
	//=========================================================
	protected boolean entryHasObjectClass(LDAPEntry entry, String objectClass)
	{
		// Récupération de l'attribut objectclass
		LDAPAttribute attr = entry.getAttribute("objectclass");
		// An entry without objectclass is logged and treated as not matching, rather than raising
		// an error.
		if (attr == null)
		{
			ARCALogService.warning(
				new StringBuffer(getClass().getName()).
					append(".entryHasObjectClass() - L'attribut objectclass n'existe pas dans l'entrée ").
					append(entry.getDN()).toString());

			return false;
		}
		// Récupération des valeurs de cet attribut
		String[] objectClasses = attr.getStringValueArray();
		if ((objectClasses == null) || (objectClasses.length == 0))
		{
			ARCALogService.warning(
				new StringBuffer(getClass().getName()).
					append(".entryHasObjectClass() - L'objet ").append(entry.getDN()).
					append(" n'a pas de valeur pour l'attribut objectclass").toString());
			return false;
		}
		for (int i = 0 ; i < objectClasses.length ; i++)
		{
			// Object class names compare case-insensitively, so "person" matches "Person".
			if (objectClasses[i].equalsIgnoreCase(objectClass))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * An entry is expected only when it has the schema's LDAP object class and its DN lies under
	 * baseDN. The DN is not checked when the class test fails.
	 */
	protected boolean isExpectedObject(LDAPEntry entry)
	{
		// L'objet ne possède pas la classe que l'on attend
		if (!entryHasObjectClass(entry, objectSchemaInfo.getObjectClassLDAP())) return false;
		// L'objet est-il sous la branche de base ?
		return new ARCAIdentifier(entry.getDN()).isDescendantOf(baseDN);
	}
}
