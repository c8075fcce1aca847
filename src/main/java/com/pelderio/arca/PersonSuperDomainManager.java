/*
 * Indexes the person super domains loaded by PersonSuperDomainDAO so they can be found by
 * identifier, by name, or by the object class of a person. The constructor reuses the DAO's
 * identifier and name maps and adds two maps of its own from the general configuration. The first
 * maps each domain's identifier to its configured object class, for every domain. The second maps
 * object class to domain, for non-virtual domains only. getSuperDomainOf uses the second map to
 * match a Person's objectclass values, so it never returns a virtual domain.
 */
package com.pelderio.arca;

import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.config.ARCAGenPersonSuperDomainCfg;
import com.pelderio.arca.config.ARCAGenPersonSuperDomainsCfg;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.types.CIS;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class PersonSuperDomainManager {

	/**
	 * The attribute read from a Person in getSuperDomainOf.
	 */
	private static final ARCAAttributeName ATTRIBUTE_OBJECT_CLASS =
		new ARCAAttributeName("objectclass");


	private ARCAContextManager mgr;
	private PersonSuperDomainDAO personSuperDomainDAO;
	private Map cisNameToPersonSuperDomainMap;
	private Map idToPersonSuperDomainMap;
	private Map cisObjectClassToPersonSuperDomainMap;
	private Map idToObjectClassMap;


	public PersonSuperDomainManager
					(ARCAContextManager mgr, ARCAGenConfig generalConfig)
		throws ARCASystemException, ARCADirectoryException
	{
		this.mgr = mgr;
		this.personSuperDomainDAO
				= mgr.getObjectDAOManager().getPersonSuperDomainDAO();

		this.cisNameToPersonSuperDomainMap =
			personSuperDomainDAO.getCISNameToPersonSuperDomainMap();
		this.idToPersonSuperDomainMap =
			personSuperDomainDAO.getIdToPersonSuperDomainMap();

		this.cisObjectClassToPersonSuperDomainMap = new HashMap();
		this.idToObjectClassMap = new HashMap();

		ARCAGenPersonSuperDomainsCfg personSuperDomainsConfig =
			generalConfig.getPersonSuperDomainsConfig();

		ARCAIdentifier personSuperDomainId;
		PersonSuperDomain personSuperDomain;
		ARCAGenPersonSuperDomainCfg personSuperDomainConfig;
		// Every domain loaded by the DAO must be declared in the configuration; the first one that
		// is not aborts construction with ARCAInternalException.
		Iterator itAll = idToPersonSuperDomainMap.entrySet().iterator();
		while (itAll.hasNext()) {
			Map.Entry mapEntry = (Map.Entry)itAll.next();

			personSuperDomainId =
				(ARCAIdentifier)mapEntry.getKey();
			personSuperDomain =
				(PersonSuperDomain)mapEntry.getValue();

			personSuperDomainConfig =
				personSuperDomainsConfig.getPersonSuperDomainConfig(personSuperDomainId);
			if (personSuperDomainConfig == null) {
				ARCALogService.alert
							(new StringBuffer()
										.append(this.getClass().getName())
										.append(".PersonSuperDomainManager()")
										.append(" - ")
										.append("PersonSuperDomain : ")
										.append(personSuperDomainId)
										.append(" - ")
										.append("PersonSuperDomain absent de la configuration")
										.toString());
				throw new ARCAInternalException
									(this.getClass().getName(),
										"PersonSuperDomainManager(ARCAContextManager, ARCAGenConfig)",
										new StringBuffer()
													.append("PersonSuperDomain : ")
													.append(personSuperDomainId)
													.append(" - ")
													.append("PersonSuperDomain absent de la configuration")
													.toString());
			}

			// Keyed by the domain's own identifier, which equals the map key because the DAO
			// stored each domain under getARCAIdentifier().
			idToObjectClassMap.put(personSuperDomain.getARCAIdentifier(),personSuperDomainConfig.getObjectClass());

			// Only non-virtual domains can be reached by object class: a virtual domain's object
			// class is still in idToObjectClassMap, but getSuperDomainOf cannot return it. If two
			// non-virtual domains are configured with equal object classes, only the one put last
			// remains.
			if (!personSuperDomainConfig.isVirtual()) {
				cisObjectClassToPersonSuperDomainMap.put(new CIS(personSuperDomainConfig.getObjectClass()), personSuperDomain);
			}
		}

	}



	/**
	 * Returns null for a domain the constructor did not see, since HashMap.get yields null for an
	 * absent key.
	 */
	public String getObjectClassOf(PersonSuperDomain personSuperDomain) {
		return (String)idToObjectClassMap.get(personSuperDomain.getARCAIdentifier());
	}

	/**
	 * For an unknown identifier, logs a warning with the identifier in lowercase, then throws
	 * ARCAObjectNotFoundException.
	 */
	public PersonSuperDomain getSuperDomainById(ARCAIdentifier id)
		throws ARCADirectoryException
	{
		PersonSuperDomain personSuperDomain =
			(PersonSuperDomain)idToPersonSuperDomainMap.get(id);

		if (personSuperDomain == null) {
			ARCALogService.warning(new StringBuffer()
										.append("PersonSuperDomainManager.getSuperDomainByName()")
										.append(" - ")
										.append("PersonSuperDomain")
										.append(" '")
										.append(id.toString().toLowerCase())
										.append("'")
										.append(" ")
										.append("could not be found")
										.toString());
			throw new ARCAObjectNotFoundException(id);
		}
		else {
			return personSuperDomain;
		}

	}

	/**
	 * Takes a CIS that is already built, so callers must wrap the name the same way the DAO did.
	 */
	public PersonSuperDomain getSuperDomainByName(CIS name)
		throws ARCADirectoryException
	{
		PersonSuperDomain personSuperDomain =
			(PersonSuperDomain)cisNameToPersonSuperDomainMap.get(name);

		if (personSuperDomain == null) {
			ARCALogService.warning(new StringBuffer()
										.append("PersonSuperDomainManager.getSuperDomainByName()")
										.append(" - ")
										.append("PersonSuperDomain")
										.append(" '")
										.append(name)
										.append("'")
										.append(" ")
										.append("could not be found")
										.toString());
			throw new ARCAObjectNotFoundException(
				new StringBuffer()
						.append("PersonSuperDomain")
						.append(" '")
						.append(name)
						.append("'")
						.append(" ")
						.append("could not be found")
						.toString());
		}
		else {
			return personSuperDomain;
		}

	}

	public PersonSuperDomain getSuperDomainOf(Person person)
		throws ARCASystemException, ARCADirectoryException
	{
		CIS cisObjectClass;
		Set cisObjectClassSet = person.getCISAttributeSet(ATTRIBUTE_OBJECT_CLASS);

		// Returns the first entry whose object class is among the person's. HashMap iteration
		// order is unspecified, so if a person carries the object classes of two domains, which
		// one is returned is not defined. Example: with domains keyed by classes A and B, a person
		// whose set is {top, B} gets B's domain.
		Iterator itAll = cisObjectClassToPersonSuperDomainMap.entrySet().iterator();
		while (itAll.hasNext()) {
			Map.Entry mapEntry = (Map.Entry)itAll.next();
			cisObjectClass = (CIS)mapEntry.getKey();

			if (cisObjectClassSet.contains(cisObjectClass)) {
				return (PersonSuperDomain)mapEntry.getValue();
			}
		}

		// Reached only when no object class matched, including a person whose objectclass set is
		// empty; this is reported as a bad objectclass value on that person.
		ARCALogService.alert(new StringBuffer()
									.append("PersonSuperDomainManager.getSuperDomainOf()")
									.append(" - ")
									.append("Unable to associate person")
									.append(" '")
									.append(person.getARCAIdentifier().toString().toLowerCase())
									.append("' to a ")
									.append("PersonSuperDomain")
									.toString());
		throw new ARCAInvalidAttributeValueException
						(person.getARCAIdentifier(),"objectclass");
	}


}
