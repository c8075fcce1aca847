/*
 * Builds the directory placement info for each configured object class at construction, plus three
 * dedicated infos for application user contexts, generic entity domains and persons, and serves
 * them afterwards. Lookups for general object classes go through a map keyed by class name.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.config.ARCAGenDITObjectDITCfg;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ObjectDITInfoManager {

	private ApplicationUserContextDITInfo applicationUserContextDITInfo;
	private GenericEntityDomainDITInfo genericEntityDomainDITInfo;
	private PersonDITInfo personDITInfo;
	private Map objectClassNameToObjectDITInfoMap;

	public ObjectDITInfoManager(ARCAGenConfig generalConfig) {
		objectClassNameToObjectDITInfoMap = new HashMap();
		for (Iterator it = generalConfig.getDITConfig().getObjectDITConfigList().iterator(); it.hasNext(); ) {
			ARCAGenDITObjectDITCfg objectDITConfig = (ARCAGenDITObjectDITCfg)it.next();
			ObjectDITInfo objectDITInfo = new ObjectDITInfo(objectDITConfig);
			// HashMap.put keeps only the last entry when two configuration entries share an object
			// class name.
			objectClassNameToObjectDITInfoMap.put(objectDITInfo.getObjectClassName(), objectDITInfo);
		}
		applicationUserContextDITInfo = new ApplicationUserContextDITInfo(generalConfig.getDITConfig().getApplicationUserContextDITConfig());
		genericEntityDomainDITInfo = new GenericEntityDomainDITInfo(generalConfig.getDITConfig().getGenericEntityDomainDITConfig());
		personDITInfo = new PersonDITInfo(generalConfig.getDITConfig().getPersonDITConfig());
	}

	public ApplicationUserContextDITInfo getApplicationUserContextDITInfo() {
		return applicationUserContextDITInfo;
	}

	public GenericEntityDomainDITInfo getGenericEntityDomainDITInfo() {
		return genericEntityDomainDITInfo;
	}

	/**
	 * Matches on the exact class name. An unknown class is logged as an alert and raises an
	 * unchecked RuntimeException, so unlike the other managers here this lookup never returns
	 * null.
	 */
	public ObjectDITInfo getObjectDITInfo(Class objectClass) {
		ObjectDITInfo objectDITInfo = (ObjectDITInfo)objectClassNameToObjectDITInfoMap.get(objectClass.getName());
		if (objectDITInfo == null) {
			ARCALogService.alert("[DIT] ObjectDITInfoManager.getObjectDITInfo() - ObjectClass '" + objectClass.getName() + "' - ObjectDITInfo not found");
			throw new RuntimeException("ObjectClass '" + objectClass.getName() + "' - ObjectDITInfo not found");
		}
		return objectDITInfo;
	}

	public PersonDITInfo getPersonDITInfo() {
		return personDITInfo;
	}

}
