package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;

import netscape.ldap.LDAPEntry;

/**
 * Un objet <i>PersonSuperDomain</i> encapsule un domaine de personnes.
 * Les domaines de personnes peuvent être considérés comme des zones de
 * stockage des personnes dans l'annuaire. Chaque objet <i>PersonSuperDomain</i>
 * est référencé par un nom et par un identifiant (ID).
 */
public class PersonSuperDomain extends ARCAObject
{
	public static final int RENAULT=0;
	public static final int RENAULT_SUPPLIERS=1;
	public static final int DVSP_CLIENTS=2;
	public static final int NISSAN_EUROPE=3;
	public static final int RENAULT_SAMSUNG_MOTORS=4;
	public static final int NISSAN_NORTH_AMERICA=5;
	public static final int NISSAN_MOTORS_LIMITED=6;
	public static final int NISSAN=7;
	public static final int ALLIANCE=8;
	
	
	private int id;
	/**
	 * Reported by isAbstract().
	 */
	private boolean virtual;
	
	
protected PersonSuperDomain(ARCAContextManager mgr, LDAPEntry entry, boolean virtual) 
		throws ARCASystemException, ARCADirectoryException
{
	super(mgr, entry);
	ARCAAttributeName idAttributeName = mgr.getObjectSchemaInfoManager().getPersonSuperDomainSchemaInfo().getIDAttributeName();
	String idValue = getStringAttribute(idAttributeName);
	// An empty value is treated as a missing attribute and rejected.
	if(idValue.length() == 0)
	{
		ARCALogService.alert(getClass().getName() + ".PersonSuperDomain() - "
			+ "PersonSuperDomain: " + getARCAIdentifier() + " - "
			+ "Attribute " + idAttributeName + " is missing");
		throw new ARCAInvalidAttributeValueException(
			getARCAIdentifier(),
			idAttributeName);	
			}
	try
	{
		// Parses a plain decimal, so "3" gives 3. Values such as " 3", "3a" or anything beyond int
		// range throw NumberFormatException, reported with the raw value.
		id = Integer.valueOf(idValue).intValue();
		}
	catch(NumberFormatException exc)
	{
		ARCALogService.alert(getClass().getName() + ".PersonSuperDomain() - "
			+ "PersonSuperDomain: " + getARCAIdentifier() + " - "
			+ "Attribute: " + idAttributeName + " - Invalid format (" + exc.getMessage() +")");
		throw new ARCAInvalidAttributeValueException(
			getARCAIdentifier(), 
			idAttributeName, 
			idValue);
		}
	this.virtual = virtual;
	}
	

private int compareTo(PersonSuperDomain personSuperDomain)
{
	// Orders by display name ignoring case, so two different domains with names equal apart from
	// case compare as 0.
	return getDisplayName().compareToIgnoreCase(personSuperDomain.getDisplayName());
	}


/**
 * {@InheritDoc}
 */
public int compareTo(Object o)
{
	// Any argument that is not a PersonSuperDomain throws ClassCastException.
	return compareTo((PersonSuperDomain)o);
	}


/**
 * Renvoie l'identifiant du domaine de personnes.
 * 
 * @return l'identifiant du domaine de personnes
 */
public int getID()
{
	return id;
	}


/**
 * Indique si le domaine de personnes est abstrait.
 * 
 * @return un booléen indiquant si le domaine de personnes est abstrait
 */
public boolean isAbstract()
{
	return virtual;
	}


	

}
