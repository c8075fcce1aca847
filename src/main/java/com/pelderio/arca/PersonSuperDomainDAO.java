/*
 * Loads every person super domain from the directory once, at construction, and keeps them in two
 * maps: one keyed by a CIS of the domain name, one keyed by its ARCAIdentifier. The constructor
 * looks up the DIT and schema info for PersonSuperDomain and builds a PersonSuperDomainFactory. It
 * then runs loadAll, which searches the subtree, pairs each entry with its declaration in the
 * general configuration and turns the entry into a domain object. The getters return the maps
 * themselves, not copies, so PersonSuperDomainBrowserImpl and PersonSuperDomainManager read the
 * same objects.
 */
package com.pelderio.arca;

import com.pelderio.arca.config.ARCAGenPersonSuperDomainCfg;
import com.pelderio.arca.config.ARCAGenPersonSuperDomainsCfg;
import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectDITInfoManager;
import com.pelderio.arca.internal.ObjectSchemaInfo;
import com.pelderio.arca.internal.ObjectSchemaInfoManager;
import com.pelderio.arca.internal.SearchParameters;
import com.pelderio.arca.types.CIS;

import java.util.HashMap;
import java.util.Map;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;

class PersonSuperDomainDAO extends ARCAObjectDAO {

	private ObjectDITInfo personSuperDomainDITInfo;
	private ObjectSchemaInfo personSuperDomainSchemaInfo;
	private PersonSuperDomainFactory personSuperDomainFactory;
	private Map cisNameToPersonSuperDomainMap;
	private Map idToPersonSuperDomainMap;



	public PersonSuperDomainDAO(ARCAContextManager mgr,
							ARCAGenPersonSuperDomainsCfg personSuperDomainsConfig)
		throws ARCASystemException, ARCADirectoryException
	{
		super(mgr);

		ObjectDITInfoManager objectDITInfoManager =
			mgr.getObjectDITInfoManager();
		this.personSuperDomainDITInfo =
			objectDITInfoManager.getObjectDITInfo(PersonSuperDomain.class);

		ObjectSchemaInfoManager objectSchemaInfoManager =
			mgr.getObjectSchemaInfoManager();
		this.personSuperDomainSchemaInfo =
			objectSchemaInfoManager.getObjectSchemaInfo(PersonSuperDomain.class);

		try {
			this.personSuperDomainFactory =
				new PersonSuperDomainFactory(mgr);
		} catch (ClassNotFoundException exc) {
			// rethrow passes the ClassNotFoundException on as it is, though the constructor does
			// not declare it; the throw keyword only satisfies the compiler, because rethrow never
			// returns.
			throw rethrow(exc);
		}

		loadAll(personSuperDomainsConfig);

	}


	public Map getCISNameToPersonSuperDomainMap() {
		return cisNameToPersonSuperDomainMap;
	}

	public Map getIdToPersonSuperDomainMap() {
		return idToPersonSuperDomainMap;
	}

	private void loadAll(ARCAGenPersonSuperDomainsCfg personSuperDomainsConfig)
		throws ARCASystemException, ARCADirectoryException
	{
		// New maps are made on each call; an exception part-way through the results leaves in them
		// the entries already put.
		cisNameToPersonSuperDomainMap = new HashMap();
		idToPersonSuperDomainMap = new HashMap();

		PersonSuperDomain personSuperDomain;
		LDAPEntry entry;
		ARCAIdentifier personSuperDomainId;
		ARCAGenPersonSuperDomainCfg personSuperDomainCfg;

		// The search starts at the DIT base for PersonSuperDomain with subtree scope, and the
		// schema's object-class argument is the only filter term added.
		SearchParameters searchParameters =
			new SearchParameters(personSuperDomainDITInfo.getBaseId(), LDAPConnection.SCOPE_SUB);
		searchParameters.add(personSuperDomainSchemaInfo.getObjectClassSearchArgument());

		LDAPSearchResults res =
			requestController.getLDAPEntriesAllAttributes										(searchParameters.getSearchBaseId(),
										searchParameters.getSearchScope(),
										searchParameters.toFullLDAPFilter());
		while (res.hasMoreElements()) {
			try {
				entry = (LDAPEntry)res.next();

				personSuperDomainId = new ARCAIdentifier(entry.getDN());

				personSuperDomainCfg =
					personSuperDomainsConfig.getPersonSuperDomainConfig(personSuperDomainId);

				// A directory entry with no matching declaration in the configuration stops the
				// whole load; it is not skipped.
				if (personSuperDomainCfg == null) {
					ARCALogService.alert
						(new StringBuffer()
								.append("PersonSuperDomainDAO.loadAll()")
								.append(" - ")
								.append("PersonSuperDomain '")
								.append(personSuperDomainId)
								.append("' has not been declared in general configuration")
								.toString());
					throw new ARCAInternalException
									(getClass().getName(),
										"loadAll(ARCAGenPersonSuperDomainsCfg)",
										new StringBuffer()
													.append("Unknown PersonSuperDomain: ")
													.append(personSuperDomainId)
													.toString());
				}

				// checkObject is false, so the factory skips its isExpectedObject test; the
				// virtual flag comes from the configuration, not from the entry.
				personSuperDomain = personSuperDomainFactory.getPersonSuperDomain(entry,
																						personSuperDomainCfg.isVirtual(),
																						false);

				// Because HashMap.put replaces, a later entry whose key equals an earlier one
				// overwrites it in that map.
				cisNameToPersonSuperDomainMap.put(
					new CIS(personSuperDomain.getName()),
					personSuperDomain);
				idToPersonSuperDomainMap.put(
					personSuperDomain.getARCAIdentifier(),
					personSuperDomain);

			} catch (LDAPException exc) {
				// An LDAPException from reading or converting an entry is logged with its result
				// code and message, then wrapped, which ends the loop.
				ARCALogService.alert(
					new StringBuffer()
								.append("PersonSuperDomainDAO.loadAll()")
								.append(" - ")
								.append("LDAPException {")
								.append(exc.getLDAPResultCode())
								.append(", ")
								.append(exc.getLDAPErrorMessage())
								.append("}")
								.toString());
				throw new ARCAInternalException
								(getClass().getName(),
									"loadAll(ARCAGenPersonSuperDomainsCfg)",
									exc);
			}
		}

	}

	// Rethrows the given exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original Throwable is thrown as it is; the
		// caller infers T as an unchecked type, which is why it needs no throws clause.
		throw (T)thrown;
	}


}
