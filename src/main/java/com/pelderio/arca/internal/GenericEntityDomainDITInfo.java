package com.pelderio.arca.internal;

import com.pelderio.arca.config.ARCAGenDITGenericEntityDomainDITCfg;

/**
 * Both RDNs are copied from configuration once and returned unchanged. Nothing here checks them
 * for null or format.
 */
public class GenericEntityDomainDITInfo {
	// Relative distinguished name of the management application to which you attach the generic entity
	private String applicationRDN;
	// Relative distinguished name of the groups set to which you are attaching the generic entity
	private String groupsSetRDN;
	
	public GenericEntityDomainDITInfo(ARCAGenDITGenericEntityDomainDITCfg genericEntityDomainDITConfig) {
		applicationRDN = genericEntityDomainDITConfig.getApplicationRDN();
		groupsSetRDN = genericEntityDomainDITConfig.getGroupsSetRDN();
	}
	
	/**
	 * @return  Returns the applicationRDN.
	 */
	public String getApplicationRDN() {
		return applicationRDN;
	}
	
	/**
	 * @return Returns the groupsSetRDN.
	 */
	public String getGroupsSetRDN() {
		return groupsSetRDN;
	}

}
