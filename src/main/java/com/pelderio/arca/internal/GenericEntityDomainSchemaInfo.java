package com.pelderio.arca.internal;

import com.pelderio.arca.config.ARCAGenSchemaGenericEntityDomainCfg;
import com.pelderio.arca.elements.ARCAAttributeName;

/**
 * The attribute name is copied from configuration at construction and returned as is, so a null
 * from configuration stays null.
 */
public class GenericEntityDomainSchemaInfo {
	// Name of the LDAP field hosting the management application identifier
	private ARCAAttributeName managementApplicationAttributeName;
	
	public GenericEntityDomainSchemaInfo(ARCAGenSchemaGenericEntityDomainCfg genericEntityDomainConfig) {
		managementApplicationAttributeName = genericEntityDomainConfig.getManagementApplicationAttributeName();
	}
	
	/**
	 * @return Returns the managementApplicationAttributeName.
	 */
	public ARCAAttributeName getManagementApplicationAttributeName() {
		return managementApplicationAttributeName;
	}

}
